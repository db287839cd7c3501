/*
 * Robolectric tests that drive the tournament list, create and detail screens against the
 * in-process backend, seeding tours, teams, matches and balls through post() before each screen
 * opens. Each test signs in first, so the returned player id becomes the owner the screens filter
 * on. Screens load their data asynchronously, so every check on a list waits with waitUntil for
 * the expected count before reading rows. Results from child screens are handed back by hand with
 * receiveResult, which is what makes the list and detail screens reload.
 */
package com.gardatec.tournament;

import static com.gardatec.TestSupport.post;
import static com.gardatec.TestSupport.signIn;
import static com.gardatec.TestSupport.waitForToast;
import static com.gardatec.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardatec.AppTestRunner;
import com.gardatec.R;
import com.gardatec.match.MatchCreateActivity;
import com.gardatec.team.Team;
import com.gardatec.team.TeamDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(AppTestRunner.class)
public class TournamentTest {

    /**
     * Measures and lays out the whole tree at a fixed 1080x1920 on every call before the lookup,
     * so views placed by a layout pass are found in their current state, for example after the
     * detail pager has switched pages.
     */
    private static <T extends View> T view(View root, int id) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading attached children, so a row can
     * be read whether or not it is laid out on screen.
     */
    private static String rowTitle(ListView list, int i, int id) {
        return text(list.getAdapter().getView(i, null, list), id);
    }

    /**
     * Only id and title are set, which is all the detail tests need the screen to read from the
     * "Tournament" extra.
     */
    private static Tournament tour(String id, String title) {
        Tournament t = new Tournament();
        t.setTourId(id);
        t.setTourTitle(title);
        return t;
    }

    /**
     * The id is derived from the name, so "Reds" gives "MC_T_tour_Reds"; the owner is both creator
     * and the only player.
     */
    private static String seedTeam(String owner, String name) {
        post("player/team_create", "team_id", "MC_T_tour_" + name, "team_name", name, "creater_id", owner, "playerids", owner);
        return "MC_T_tour_" + name;
    }

    /**
     * Match ids follow the same rule ("Opener" gives "MC_M_tour_Opener", which the add_ball post
     * in the detail test relies on); overs "20" later shows as "20.0 Overs".
     */
    private static void seedMatch(String owner, String tourId, String name, String one, String two) {
        post("player/match_create", "match_id", "MC_M_tour_" + name, "owner_id", owner, "tour_id", tourId,
                "match_name", name, "match_date", "2024-03-05 09:05", "team_one_id", one, "team_two_id", two,
                "match_overs", "20", "match_venue", "Oval");
    }

    /**
     * setup() runs the activity through create, start and resume; the wait also covers the adapter
     * still being null before the first load returns.
     */
    private static TournamentDetailActivity openDetail(Tournament t, int matches) {
        TournamentDetailActivity detail = Robolectric.buildActivity(TournamentDetailActivity.class,
                new Intent().putExtra("Tournament", t)).setup().get();
        waitUntil(() -> matchList(detail).getAdapter() != null && matchList(detail).getAdapter().getItemCount() == matches);
        return detail;
    }

    private static RecyclerView matchList(Activity detail) {
        return view(detail.getWindow().getDecorView(), R.id.match_recycler);
    }

    /**
     * Creates and binds a holder of view type 0 directly, so a row is available without the
     * RecyclerView having laid out its children.
     */
    private static View matchRow(Activity detail, int i) {
        RecyclerView list = matchList(detail);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static ListView teamList(Activity detail) {
        return view(detail.getWindow().getDecorView(), R.id.team_listview);
    }

    @Test
    public void listShowsOwnToursRefreshesAndOpensDetail() {
        String me = signIn("tour.list@example.com", "pw");
        post("player/create_tour", "tour_id", me + "_L1", "tour_title", "Summer Cup", "creater_id", me);
        // A tour with a different creator is seeded so the count of 1 below shows the list holds
        // only the signed-in player's tours.
        post("player/create_tour", "tour_id", "other_L1", "tour_title", "Not Mine", "creater_id", "other");
        TournamentListActivity list = Robolectric.buildActivity(TournamentListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.tour_listview);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Summer Cup", rowTitle(rows, 0, R.id.tour_title));

        post("player/create_tour", "tour_id", me + "_L2", "tour_title", "Winter Cup", "creater_id", me);
        // The refresh menu item reloads from the server; the tour added after the first load
        // appears only after this.
        shadowOf(list).clickMenuItem(R.id.refresh_icon);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Winter Cup", rowTitle(rows, 1, R.id.tour_title));

        // The started intent must carry the clicked tour as a parcelable under "Tournament", the
        // same key openDetail uses.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(TournamentDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(me + "_L2", ((Tournament) opened.getParcelableExtra("Tournament")).getTourId());

        // Clearing the active network makes the screen see no connection for the refresh that
        // follows.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(2, rows.getChildCount());
        shadowOf(list).clickMenuItem(R.id.refresh_icon); // offline: the list empties and nothing reloads
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void createFromListNeedsTitleAndThenShowsInList() {
        String me = signIn("tour.create@example.com", "pw");
        TournamentListActivity list = Robolectric.buildActivity(TournamentListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.tour_listview);
        // The create form is started for a result, so the list only reloads once that result is
        // delivered back below.
        list.findViewById(R.id.create_tour_btn).performClick();
        Intent form = shadowOf(list).getNextStartedActivityForResult().intent;
        TournamentCreateActivity create = Robolectric.buildActivity(TournamentCreateActivity.class, form).setup().get();
        EditText title = create.findViewById(R.id.tour_title);
        // Clicking with an empty title must set the field error and must not finish the screen.
        create.findViewById(R.id.create_btn).performClick();
        assertEquals("Required", title.getError().toString());

        title.setText("Monsoon League");
        create.findViewById(R.id.create_btn).performClick();
        assertEquals("Tournament created successfully!", waitForToast());
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // Hands the create screen's result back to the list, which triggers the reload awaited
        // next.
        shadowOf(list).receiveResult(form, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Monsoon League", rowTitle(rows, 0, R.id.tour_title));
        // Reads the stored tour directly to check the creator id sent with the form is the
        // signed-in player.
        assertEquals(me, Backend.current.store.tours.values().stream()
                .filter(t -> t.title.equals("Monsoon League")).findFirst().get().createrId);
    }

    @Test
    public void detailListsMatchesWithScoresAndResultAndTeamsAndRefreshes() {
        String me = signIn("tour.detail@example.com", "pw");
        String reds = seedTeam(me, "Reds"), blues = seedTeam(me, "Blues"), greens = seedTeam(me, "Greens");
        post("player/create_tour", "tour_id", me + "_D1", "tour_title", "Derby Trophy", "creater_id", me);
        seedMatch(me, me + "_D1", "Opener", reds, blues);
        // The match_data string sets both innings totals; the row below must show team one as "57
        // /4" and team two as "58/2" with its overs "18.3".
        post("player/add_ball", "match_id", "MC_M_tour_Opener", "score_id", "S_Opener", "bat_team_id", blues,
                "bat_player_id", me, "ball_player_id", me, "ball_no", "1", "ball_type", "Normal Ball", "runs", "4",
                "run_type", "Four", "player_data", "[]", "striker_json", "{}", "match_data",
                "{team_one_score:57,team_one_extra:0,team_one_wkts:4,team_one_overs:20,"
                        + "team_two_score:58,team_two_extra:0,team_two_wkts:2,team_two_overs:18.3}");
        post("player/update_result", "match_id", "MC_M_tour_Opener", "match_result", "Blues won by 8 wickets",
                "result_type", "Finished", "wining_team", blues, "man_match", me);

        TournamentDetailActivity detail = openDetail(tour(me + "_D1", "Derby Trophy"), 1);
        assertEquals("Derby Trophy", detail.getSupportActionBar().getTitle().toString());
        View row = matchRow(detail, 0);
        assertEquals("REDS VS BLUES (20.0 Overs)", text(row, R.id.match_team_label));
        assertEquals("57 /4", text(row, R.id.team_one_score));
        assertEquals("58/2", text(row, R.id.team_two_score));
        assertEquals("18.3", text(row, R.id.team_two_over));
        assertEquals("Blues won by 8 wickets", text(row, R.id.match_result_label));

        // Page 1 of the pager holds the teams list.
        detail.viewPager.setCurrentItem(1);
        ListView teams = teamList(detail);
        // Two teams, Reds and Blues, since Greens is in no match of this tour yet.
        assertEquals(2, teams.getAdapter().getCount());
        teams.performItemClick(teams.getAdapter().getView(1, null, teams), 1, 1);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(TeamDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(blues, ((Team) opened.getParcelableExtra("team")).getTeamId());

        seedMatch(me, me + "_D1", "Second", blues, greens);
        shadowOf(detail).clickMenuItem(R.id.refresh_icon);
        waitUntil(() -> matchList(detail).getAdapter().getItemCount() == 2);
        assertEquals("BLUES VS GREENS (20.0 Overs)", text(matchRow(detail, 1), R.id.match_team_label));
        // After the second match Blues vs Greens, the distinct teams are Reds, Blues and Greens,
        // so 3, with Blues counted once.
        waitUntil(() -> teamList(detail).getAdapter().getCount() == 3);
    }

    @Test
    public void matchCreatedFromDetailJoinsTheTournament() {
        String me = signIn("tour.match@example.com", "pw");
        String hawks = seedTeam(me, "Hawks"), owls = seedTeam(me, "Owls");
        post("player/create_tour", "tour_id", me + "_M0", "tour_title", "Other Cup", "creater_id", me);
        post("player/create_tour", "tour_id", me + "_M1", "tour_title", "Bird Cup", "creater_id", me);
        // Two tours are seeded so the spinner check can show the match form preselects the tour it
        // came from, not simply the first one.
        TournamentDetailActivity detail = openDetail(tour(me + "_M1", "Bird Cup"), 0);

        detail.findViewById(R.id.create_match_btn).performClick();
        Intent form = shadowOf(detail).getNextStartedActivityForResult().intent;
        MatchCreateActivity create = Robolectric.buildActivity(MatchCreateActivity.class, form).setup().get();
        Spinner tours = create.findViewById(R.id.tournament);
        // Three entries are expected although only two tours are seeded for this player.
        waitUntil(() -> tours.getAdapter() != null && tours.getAdapter().getCount() == 3);
        assertEquals("Bird Cup", tours.getSelectedItem());
        ((EditText) create.findViewById(R.id.match_name_txt)).setText("Final");
        ((EditText) create.findViewById(R.id.match_venue_txt)).setText("Lords");
        ((EditText) create.findViewById(R.id.match_date_txt)).setText("5 Mar 2024 9:5 IST");
        ((EditText) create.findViewById(R.id.match_over_txt)).setText("10");
        // Each pick clicks the select button and then answers the started picker with a Team under
        // "team", standing in for a real selection.
        String[] picked = {hawks, owls}, titles = {"Hawks", "Owls"};
        for (int i = 0; i < 2; i++) {
            create.findViewById(i == 0 ? R.id.select_team_one_btn : R.id.select_team_two_btn).performClick();
            Team team = new Team();
            team.setTeamId(picked[i]);
            team.setTeamTitle(titles[i]);
            team.setTeamLogo("");
            shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().putExtra("team", team));
        }
        // Clears toasts shown so far so waitForToast reports the one raised by the create click.
        ShadowToast.reset();
        create.findViewById(R.id.create_match_btn).performClick();
        assertEquals("Match is created.", waitForToast());
        // Delivering the result to the detail screen makes it reload its matches and teams.
        shadowOf(detail).receiveResult(form, Activity.RESULT_OK, shadowOf(create).getResultIntent());

        waitUntil(() -> matchList(detail).getAdapter().getItemCount() == 1);
        assertEquals("HAWKS VS OWLS (10.0 Overs)", text(matchRow(detail, 0), R.id.match_team_label));
        detail.viewPager.setCurrentItem(1);
        ListView teams = teamList(detail);
        // The new match's two teams make up the whole team list, with Owls, team two, second.
        assertEquals(2, teams.getAdapter().getCount());
        assertEquals("Owls", rowTitle(teams, 1, R.id.search_team_title));
    }

    @Test
    public void screensLeftWhileLoadingCloseTheirDialog() {
        // create() without start or resume leaves the screen mid-load; destroying it must dismiss
        // the loading dialog it showed.
        Robolectric.buildActivity(TournamentListActivity.class).create().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(TournamentDetailActivity.class, new Intent().putExtra("Tournament", tour("none", "None"))).create().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
