/*
 * Robolectric tests for the team screens: create, list and search, detail and edit, plus their row
 * adapters. Teams, players and matches are seeded by posting to the in-process backend, some
 * through the app's own HttpRequest so an uploaded logo is stored as the app would store it.
 * Multi-screen flows follow one pattern: the caller starts a screen for a result, the test builds
 * that screen from the started intent, drives it, and hands its result code and intent back with
 * receiveResult. Player helpers come from PlayerTest. Store.Team fields are read back to check
 * titles, member order and logo images.
 */
package com.gardatec.team;

import static com.gardatec.TestSupport.post;
import static com.gardatec.TestSupport.signIn;
import static com.gardatec.TestSupport.waitForToast;
import static com.gardatec.TestSupport.waitUntil;
import static com.gardatec.player.PlayerTest.addPlayer;
import static com.gardatec.player.PlayerTest.fromHome;
import static com.gardatec.player.PlayerTest.row;
import static com.gardatec.player.PlayerTest.seedPlayer;
import static com.gardatec.player.PlayerTest.shown;
import static com.gardatec.player.PlayerTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatec.AppTestRunner;
import com.gardatec.R;
import com.gardatec.crop.CropImageActivity;
import com.gardatec.match.MatchCreateActivity;
import com.gardatec.player.LinkedPlayerActivity;
import com.gardatec.player.Player;
import com.gardatec.player.PlayerProfileActivity;
import com.gardatec.utility.Constents;
import com.gardatec.utility.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(AppTestRunner.class)
public class TeamTest {

    private static void seedTeam(String id, String title, String creator, String members) {
        // playerids is a comma-separated list of member ids, kept in the given order as the team's
        // members.
        post("player/team_create", "team_id", id, "team_name", title, "creater_id", creator, "playerids", members);
    }

    /** Seeds a team whose logo is a 24x24 JPEG (multipart, as the app uploads it). */
    private static void seedTeamWithLogo(String id, String title, String creator, String members) throws Exception {
        // The 24x24 JPEG goes in a "file" part named "profile", and the key/value pairs become
        // string parts. The loop steps by two, so kv must hold pairs.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        MultipartEntity e = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        e.addPart("file", new ByteArrayBody(jpeg.toByteArray(), "profile"));
        String[] kv = {"team_id", id, "team_name", title, "creater_id", creator, "playerids", members};
        for (int i = 0; i < kv.length; i += 2) e.addPart(kv[i], new StringBody(kv[i + 1]));
        // Posting through HttpRequest to the team-create endpoint stores the logo the same way the
        // app's upload does.
        HttpRequest.getInstance().doPost(e, Constents.TEAM_CREATE);
    }

    /** A match of teams a and b: upcoming (type null), live (""), or with a result and innings totals. */
    private static void seedMatch(String id, String a, String b, String type, String winner, int runsA, int runsB) {
        // Every match is created first. A null type stops here (upcoming), and an empty type stops
        // after the start post (live).
        post("player/match_create", "match_id", id, "owner_id", "P0", "match_name", id, "match_date", "2024-03-05 09:05:00",
                "team_one_id", a, "team_two_id", b, "match_overs", "20", "match_venue", "Oval");
        if (type == null) return;
        post("player/strat_match", "json_post", "{\"match_id\":\"" + id + "\",\"toss_won\":\"" + a + "\",\"batting_team\":\""
                + a + "\",\"players\":[{\"player_id\":\"P0\",\"team_id\":\"" + a + "\"}]}");
        if (type.isEmpty()) return;
        // One ball carries the innings totals in match_data. Overs are 20 when a side has runs and
        // 0 otherwise, so seedMatch(id, a, b, "Finished", a, 120, 95) gives team one 120 in 20
        // overs and team two 95 in 20 overs. The result post uses type as both result text and
        // result type.
        post("player/add_ball", "match_id", id, "score_id", id + "_s", "bat_team_id", a, "bat_player_id", "P0",
                "ball_player_id", "P0", "ball_no", "1", "ball_type", "Normal Ball", "runs", "1", "run_type", "Normal Run",
                "player_data", "[]", "striker_json", "{}", "match_data", String.format("{\"team_one_score\":%d,\"team_one_extra\":0,"
                        + "\"team_one_wkts\":0,\"team_one_overs\":%d,\"team_two_score\":%d,\"team_two_extra\":0,\"team_two_wkts\":0,"
                        + "\"team_two_overs\":%d}", runsA, runsA > 0 ? 20 : 0, runsB, runsB > 0 ? 20 : 0));
        post("player/update_result", "match_id", id, "match_result", type, "man_match", "P0", "wining_team", winner,
                "result_type", type);
    }

    /**
     * This uses the player search field, so it suits the create and edit screens, not the team
     * list.
     */
    private static void search(Activity a, String keyword) {
        ((EditText) a.findViewById(R.id.player_search_txt)).setText(keyword);
        ShadowToast.reset();
        a.findViewById(R.id.search_player_btn).performClick();
    }

    /** Starts the team list from home and waits until it shows n teams. */
    private static TeamSearchActivity teamList(Intent start, int n) {
        TeamSearchActivity a = Robolectric.buildActivity(TeamSearchActivity.class, start).setup().get();
        // Waits on the adapter count, so n must match exactly or the wait never ends.
        waitUntil(() -> ((ListView) a.findViewById(R.id.team_listview)).getAdapter().getCount() == n);
        return a;
    }

    /** Taps row i of the list and returns the screen it starts. */
    private static Intent tap(Activity a, int listId, int i) {
        ListView list = a.findViewById(listId);
        // The row is laid out first because performItemClick passes the row view. The next started
        // intent is null when the tap finishes the screen instead.
        list.performItemClick(row(list, i), i, i);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the linked-player screen from a team screen, ticks every row and comes back with "done". */
    private static void addAllLinked(Activity a, int n) {
        a.findViewById(R.id.show_linked_btn).performClick();
        // The linked list is started for a result, every one of its n rows is ticked, and "done"
        // returns the selection to the team screen.
        Intent start = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity l = Robolectric.buildActivity(LinkedPlayerActivity.class, start).setup().get();
        ListView list = l.findViewById(R.id.player_listview);
        waitUntil(() -> list.getAdapter().getCount() == n);
        for (int i = 0; i < n; i++) row(list, i).findViewById(R.id.selected_player).performClick();
        l.findViewById(R.id.selection_done).performClick();
        shadowOf(a).receiveResult(start, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
    }

    /** Adds a new player through the add-player screen started by the team screen; returns its id. */
    private static String addNewPlayer(Activity a, String first, String email) {
        a.findViewById(R.id.add_player_btn).performClick();
        Intent start = shadowOf(a).getNextStartedActivityForResult().intent;
        // This reuses PlayerTest.addPlayer with the team screen's intent and forwards the result.
        // A refused player leaves no result intent, so the id read fails with a
        // NullPointerException.
        Activity p = addPlayer(start, first, email);
        shadowOf(a).receiveResult(start, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return ((Player) shadowOf(p).getResultIntent().getParcelableExtra("player")).getPlayerId();
    }

    @Test
    public void createTeamFromMatchForm() throws Exception {
        String me = signIn("tcreate.owner@example.com", "pw");
        String mate = seedPlayer(me + "_tcm", "Zorrotc", "P0"), linked = seedPlayer(me + "_tcl", "Linktc", me);
        MatchCreateActivity form = Robolectric.buildActivity(MatchCreateActivity.class).setup().get();
        form.findViewById(R.id.create_team).performClick();
        Intent start = shadowOf(form).getNextStartedActivityForResult().intent;
        TeamCreateActivity a = Robolectric.buildActivity(TeamCreateActivity.class, start).setup().get();
        ListView list = a.findViewById(R.id.player_listview);
        // A new team starts with only the signed-in user as its member.
        assertEquals(Arrays.asList(me), shown(list));
        EditText name = a.findViewById(R.id.team_name_txt);
        a.findViewById(R.id.create_team_btn).performClick();
        assertEquals("Required", name.getError());
        // Searching adds the found player straight into the member list and confirms with a toast.
        // An unknown keyword gives "No record found!".
        search(a, "zorrotc");
        assertEquals("Player is added to team", waitForToast());
        search(a, "nobody-tc");
        assertEquals("No record found!", waitForToast());
        String added = addNewPlayer(a, "Newtc", "newtc@example.com");
        // Two linked players exist at this point, Linktc and the player just added, because the
        // add screen records the signed-in user as creator. The already-added player is not listed
        // twice.
        addAllLinked(a, 2);
        assertEquals(Arrays.asList(me, mate, added, linked), shown(list));
        // Row 1 is the searched mate, so it is missing from the stored members.
        row(list, 1).findViewById(R.id.remove_player_btn).performClick();
        takePhoto(a, a.findViewById(R.id.img));
        name.setText("Tc Lions");
        a.findViewById(R.id.create_team_btn).performClick();
        waitUntil(a::isFinishing);
        // The created team goes back to the match form, which shows its title in the team-one
        // slot.
        shadowOf(form).receiveResult(start, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        Store.Team t = Backend.current.store.teams.get(((Team) shadowOf(a).getResultIntent().getParcelableExtra("team")).getTeamId());
        assertEquals("Tc Lions", t.title);
        assertEquals(Arrays.asList(me, added, linked), t.members);
        assertTrue(Backend.current.store.images.containsKey("teams/" + t.logo));
        assertEquals("Tc Lions", ((TextView) form.findViewById(R.id.match_team_one_txt)).getText().toString());
    }

    @Test
    public void teamWithoutMembersIsRefused() {
        signIn("tcreate.empty@example.com", "pw");
        TeamCreateActivity a = Robolectric.buildActivity(TeamCreateActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.team_name_txt)).setText("Tc Nobody");
        // Removing row 0, the creator, leaves no members. The create button must then refuse with
        // a toast and store no team of that title.
        row(a.findViewById(R.id.player_listview), 0).findViewById(R.id.remove_player_btn).performClick();
        a.findViewById(R.id.create_team_btn).performClick();
        assertEquals("Please add at least one player.", waitForToast());
        for (Store.Team t : Backend.current.store.teams.values()) assertTrue(!t.title.equals("Tc Nobody"));
    }

    @Test
    public void teamListSearchResetAndTapByCaller() {
        String me = signIn("tsearch.owner@example.com", "pw");
        seedTeam(me + "_tsa", "Tsq Alpha", me, me);
        seedTeam(me + "_tsb", "Tsq Beta", "P0", "P0," + me);
        seedTeam(me + "_tsg", "Tsq Gamma", "P0", "P0");
        // From the home menu the list holds teams the user created (Alpha) or belongs to (Beta),
        // not Gamma.
        TeamSearchActivity a = teamList(fromHome(R.id.nav_teams), 2);
        ListView list = a.findViewById(R.id.team_listview);
        assertEquals(Arrays.asList("Tsq Alpha", "Tsq Beta"), shown(list));
        ((EditText) a.findViewById(R.id.team_search_txt)).setText("tsq gam");
        a.findViewById(R.id.search_player_btn).performClick();
        waitUntil(() -> shown(list).equals(Arrays.asList("Tsq Gamma")));
        ((EditText) a.findViewById(R.id.team_search_txt)).setText("tsq none");
        a.findViewById(R.id.search_player_btn).performClick();
        assertEquals("Unable to find this team", waitForToast());
        a.findViewById(R.id.reset).performClick();
        assertEquals(Arrays.asList("Tsq Alpha", "Tsq Beta"), shown(list));
        // Opened from navigation, a tap starts the detail screen with the team under "team".
        Intent detail = tap(a, R.id.team_listview, 0);
        assertEquals(TeamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(me + "_tsa", ((Team) detail.getParcelableExtra("team")).getTeamId());

        MatchCreateActivity form = Robolectric.buildActivity(MatchCreateActivity.class).setup().get();
        form.findViewById(R.id.select_team_one_btn).performClick();
        Intent start = shadowOf(form).getNextStartedActivityForResult().intent;
        TeamSearchActivity pick = teamList(start, 2);
        // Opened from the match form, a tap instead finishes the list with the team as its result,
        // so no screen is started.
        tap(pick, R.id.team_listview, 1);
        assertTrue(pick.isFinishing());
        shadowOf(form).receiveResult(start, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("Tsq Beta", ((TextView) form.findViewById(R.id.match_team_one_txt)).getText().toString());
    }

    /** Opens the detail of the player's only team as the team list does on a tap, and waits for its roster. */
    private static TeamDetailActivity detail(int roster) {
        // The team list must hold exactly one team for the user, and its first row is opened as a
        // tap would open it.
        return detail(tap(teamList(fromHome(R.id.nav_teams), 1), R.id.team_listview, 0), roster);
    }

    private static TeamDetailActivity detail(Intent start, int roster) {
        TeamDetailActivity d = Robolectric.buildActivity(TeamDetailActivity.class, start).setup().get();
        // player_listview is read as a field of the activity. The wait ends only when the roster
        // reaches the expected size.
        waitUntil(() -> d.player_listview.getAdapter().getCount() == roster);
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void teamDetailShowsStatsRosterAndOpensProfile() throws Exception {
        String me = signIn("tdetail.owner@example.com", "pw");
        String mate = seedPlayer(me + "_tdm", "Matetd", "P0");
        String a = me + "_tda", b = me + "_tdb";
        seedTeamWithLogo(a, "Td Lions", me, me + "," + mate);
        seedTeam(b, "Td Tigers", "P0", "P0");
        // For Td Lions, matches 1 to 3 have results (1 win, 1 loss, 1 tie), match 4 is live and
        // match 5 is upcoming, giving a total of 3. High is 120 from match 1, and low is 80 from
        // match 2; the tie's 0 runs in 0 overs is not taken as the low score.
        seedMatch(a + "1", a, b, "Finished", a, 120, 95);
        seedMatch(a + "2", b, a, "Finished", b, 81, 80);
        seedMatch(a + "3", a, b, "Tie", a, 0, 0);
        seedMatch(a + "4", a, b, "", null, 0, 0);
        seedMatch(a + "5", b, a, null, null, 0, 0);
        TeamDetailActivity d = detail(2);
        assertEquals("Td Lions", d.getSupportActionBar().getTitle());
        assertEquals("Td Lions", text(d, R.id.team_name_txt));
        assertEquals(Arrays.asList(me, mate), shown(d.player_listview));
        assertEquals("2", text(d, R.id.player_count));
        ImageView logo = d.findViewById(R.id.team_logo);
        waitUntil(() -> { // Picasso batches its results on a delay: let the clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 24;
        });
        assertEquals(Arrays.asList("3", "1", "1", "1", "1", "1", "120", "80"), Arrays.asList(text(d, R.id.total_matches),
                text(d, R.id.won_matches), text(d, R.id.loss_matches), text(d, R.id.tie_matches), text(d, R.id.live_matches),
                text(d, R.id.upcoming_matches), text(d, R.id.high_score), text(d, R.id.low_score)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.edit_team).getVisibility());
        // Row 1 is the mate, whose Player parcel goes to the profile screen.
        Intent profile = tap(d, R.id.player_listview, 1);
        assertEquals(PlayerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(mate, ((Player) profile.getParcelableExtra("player")).getPlayerId());
    }

    @Test
    public void editButtonOnlyForCreatorOrMember() {
        String me = signIn("tdetail.member@example.com", "pw");
        String other = seedPlayer(me + "_tdo", "Othertd", "P0");
        seedTeam(me + "_tdx", "Td Member", other, other + "," + me);
        // The user is a member but not the creator and still gets the edit button. Td Outsider is
        // seeded only afterwards, so the home list still holds one team.
        assertEquals(View.VISIBLE, detail(2).findViewById(R.id.edit_team).getVisibility());
        seedTeam(me + "_tdy", "Td Outsider", other, other);
        Team outsider = new Team();
        outsider.setTeamId(me + "_tdy");
        outsider.setCreaterId(other);
        outsider.setTeamTitle("Td Outsider");
        // The outsider team is passed in by hand. The roster still loads from the backend (1
        // member), and the edit button is hidden because the user is neither creator nor member.
        TeamDetailActivity d = detail(new Intent().putExtra("team", outsider), 1);
        assertEquals(View.GONE, d.findViewById(R.id.edit_team).getVisibility());
    }

    @Test
    public void editTeamFromDetail() throws Exception {
        String me = signIn("tedit.owner@example.com", "pw");
        String mate = seedPlayer(me + "_tem", "Matete", "P0"), found = seedPlayer(me + "_tes", "Searchte", "P0");
        String linked = seedPlayer(me + "_tel", "Linkte", me);
        seedTeam(me + "_te", "Te Old", me, me + "," + mate);
        TeamDetailActivity d = detail(2);
        d.findViewById(R.id.edit_team).performClick();
        TeamEditActivity e = Robolectric.buildActivity(TeamEditActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        ListView list = e.findViewById(R.id.player_listview);
        EditText name = e.findViewById(R.id.team_name_txt);
        assertEquals("Te Old", name.getText().toString());
        assertEquals(Arrays.asList(me, mate), shown(list));
        name.setText("Te New");
        search(e, "searchte");
        assertEquals("Player is added to team", waitForToast());
        String added = addNewPlayer(e, "Newte", "newte@example.com");
        // Two linked players (Linkte and the just-added player) are ticked. Removing row 1 then
        // drops the mate, giving members me, found, added, linked.
        addAllLinked(e, 2);
        row(list, 1).findViewById(R.id.remove_player_btn).performClick();
        takePhoto(e, e.findViewById(R.id.img));
        e.findViewById(R.id.edit_team_btn).performClick();
        waitUntil(e::isFinishing);
        // Saving finishes the edit screen and starts the team list with From set to "Navigation".
        Intent next = shadowOf(e).getNextStartedActivity();
        assertEquals(TeamSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Navigation", next.getStringExtra("From"));
        Store.Team t = Backend.current.store.teams.get(me + "_te");
        assertEquals("Te New", t.title);
        assertEquals(Arrays.asList(me, found, added, linked), t.members);
        assertTrue(Backend.current.store.images.containsKey("teams/" + t.logo));
    }

    /** Reuses item 0's row for item 1, which has no image, while item 0's image still loads. */
    private static void recycle(ArrayAdapter<?> adapter, int image) {
        ListView parent = new ListView(adapter.getContext());
        // The row first bound to item 0 starts its image load and is then rebound to item 1. A
        // fresh row for item 0 is waited on until its 24-wide bitmap arrives, so by the final
        // check the old load has finished and must not have reached the reused row.
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        ImageView loaded = adapter.getView(0, null, parent).findViewById(image);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return loaded.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth() == 24;
        });
        assertNotEquals(24, ((BitmapDrawable) ((ImageView) row.findViewById(image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void reusedRowsKeepNoImageOfTheirFormerItem() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The same JPEG is stored under both the "players/" and "teams/" prefixes, so each adapter
        // finds "reused.jpg" on its own path.
        Backend.current.store.images.put("players/reused.jpg", jpeg.toByteArray());
        Backend.current.store.images.put("teams/reused.jpg", jpeg.toByteArray());
        Activity a = Robolectric.buildActivity(TeamCreateActivity.class).setup().get();
        Player withImage = new Player();
        withImage.setImgUrl("reused.jpg");
        recycle(new PlayerAdapter(a, 0, new ArrayList<>(Arrays.asList(withImage, new Player())), false, false), R.id.player_image);
        Team withLogo = new Team();
        withLogo.setTeamLogo("reused.jpg");
        recycle(new TeamSearchAdapter(a, 0, new ArrayList<>(Arrays.asList(withLogo, new Team())), "Navigation"), R.id.team_logo);
    }

    @Test
    public void cameraPhotoIsCroppedAfterTheScreenIsRecreated() {
        // The camera result arrives at a recreated instance on both the create and the edit
        // screen, and each must still start the crop screen.
        for (ActivityController<?> c : Arrays.asList(Robolectric.buildActivity(TeamCreateActivity.class).setup(),
                Robolectric.buildActivity(TeamEditActivity.class).setup())) {
            c.get().findViewById(R.id.img).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
            c.recreate();
            shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
            Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
            assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        }
    }

    /** Leaves a screen while its request runs (a search, if a search field is given). */
    private static void leaveWhileLoading(ActivityController<?> c, int searchField) {
        // A zero field id skips the search, so the screen is left during whatever load its
        // creation started.
        if (searchField != 0) {
            ((EditText) c.get().findViewById(searchField)).setText("tleave");
            c.get().findViewById(R.id.search_player_btn).performClick();
        }
        c.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screensLeftWhileLoadingCloseTheirDialog() {
        Intent teams = new Intent().putExtra("From", "Navigation");
        // Only create() runs, so the screen is destroyed while its first list load is still
        // running.
        leaveWhileLoading(Robolectric.buildActivity(TeamSearchActivity.class, teams).create(), 0);
        ActivityController<TeamSearchActivity> list = Robolectric.buildActivity(TeamSearchActivity.class, teams).setup();
        // The second list waits for its first load to finish, so the dialog checked after leaving
        // belongs to the search.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        leaveWhileLoading(list, R.id.team_search_txt);
        leaveWhileLoading(Robolectric.buildActivity(TeamCreateActivity.class).setup(), R.id.player_search_txt);
        leaveWhileLoading(Robolectric.buildActivity(TeamEditActivity.class).setup(), R.id.player_search_txt);
    }
}
