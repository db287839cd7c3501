/*
 * Drives the match screens under Robolectric from start to finish. Helper methods seed players,
 * teams and matches by posting to backend routes, open activities and wait for their loading
 * dialogs to close, and flatten list rows into bar-separated text for comparison. Each test signs
 * in its own user and walks a screen by clicking views. It hands results between activities
 * through the shadow activity, because Robolectric does not deliver them itself. It then checks
 * both the displayed text and the records in Backend.current.store. The static seq counter is
 * shared by every id-making helper, so the ids they generate do not collide.
 */
package com.gardatec.match;

import static com.gardatec.TestSupport.post;
import static com.gardatec.TestSupport.signIn;
import static com.gardatec.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardatec.AppTestRunner;
import com.gardatec.R;
import com.gardatec.home.HomeActivity;
import com.gardatec.team.TeamCreateActivity;
import com.gardatec.team.TeamSearchActivity;
import com.gardatec.tournament.Tournament;
import com.gardatec.tournament.TournamentDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** Create, edit, list and start matches through the screens, against the stand-in. */
@RunWith(AppTestRunner.class)
public class MatchSetupTest {

    /**
     * Pre-incremented before each use, so the first id gets 1. No test here resets it, so player,
     * team and match ids stay distinct across the whole class.
     */
    private static int seq;

    /**
     * Returns an id built as owner plus _p plus the next counter value. For example, owner U with
     * seq at 2 gives U_p3. The email is made from that id, so it is as unique as the id, and every
     * player gets last name X.
     */
    private static String player(String owner, String name) {
        String id = owner + "_p" + ++seq;
        post("player/add_player", "player_id", id, "creater_id", owner, "first_name", name, "last_name", "X",
                "email", id + "@example.com", "mobile", "-");
        return id;
    }

    /**
     * The members are joined with commas into playerids. With no members the list is empty, as for
     * the second team in the edit test.
     */
    private static String team(String owner, String name, String... members) {
        String id = "MS_T_" + ++seq;
        post("player/team_create", "team_id", id, "team_name", name, "creater_id", owner, "playerids", String.join(",", members));
        return id;
    }

    /**
     * Creates a match with a fixed date, two overs and venue Oval. Any extra name-value pairs in
     * more are appended after these defaults, which is how the edit test adds a tour_id.
     */
    private static String match(String owner, String name, String one, String two, String... more) {
        String id = "MS_M_" + ++seq;
        List<String> f = new ArrayList<>(Arrays.asList("match_id", id, "owner_id", owner, "match_name", name,
                "match_date", "2024-03-05 09:05:00", "team_one_id", one, "team_two_id", two, "match_overs", "2", "match_venue", "Oval"));
        f.addAll(Arrays.asList(more));
        post("player/match_create", f.toArray(new String[0]));
        return id;
    }

    /**
     * Polls until the newest toast has exactly this text. Calling equals on the expected text
     * keeps a missing toast from throwing.
     */
    private static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * setup runs create, start and resume. The wait then assumes the screen showed a loading
     * dialog and returns once the newest dialog is no longer showing.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // its loading task finished
        return a;
    }

    /** Row i of the list page of that class (home's pages sit inside TabFragment), laid out. */
    private static View row(FragmentActivity a, Class<? extends Fragment> page, int i) {
        return row(a, page, R.id.match_recycler, i);
    }

    /**
     * Visits fragments breadth-first. Each fragment's children are appended to the list being
     * iterated, so nested pages such as those inside a tab container are reached without
     * recursion. The first instance of page that has a view is measured and laid out at a fixed
     * 1080 by 1920 size, because a recycler adds no row views before layout. getChildAt then gives
     * row i, or null when fewer rows exist.
     */
    private static View row(FragmentActivity a, Class<? extends Fragment> page, int listId, int i) {
        List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        for (int k = 0; k < all.size(); k++) {
            Fragment f = all.get(k);
            all.addAll(f.getChildFragmentManager().getFragments());
            // Fragments of another class, or pager pages not yet given a view, are skipped here,
            // but their children were already queued above.
            if (!page.isInstance(f) || f.getView() == null) continue;
            ViewGroup list = f.getView().findViewById(listId);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildAt(i);
        }
        // Reached only when no fragment of the requested class had a view, which fails the calling
        // test.
        throw new AssertionError("no page " + page);
    }

    /**
     * Flattens a view tree depth-first into each TextView's text followed by a bar. EditText and
     * buttons count as TextViews. Other leaf views add nothing, so a row with a title and a Start
     * button reads TITLE|Start|.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // The instanceof check in the loop condition ends the loop at once for a plain View, which
        // then yields an empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static FragmentActivity home() {
        return open(HomeActivity.class, null);
    }

    /**
     * Presses the positive button of the newest dialog, then idles the main looper so the click
     * listener, and any dialog it opens, has run before the next step. The picker sequence relies
     * on this to find the time picker straight after confirming the date.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createMatchRefusesEachMissingFieldThenShowsUnderUpcoming() {
        String pid = signIn("ms.create@example.com", "pw");
        String lions = team(pid, "Create Lions", pid);
        post("player/create_tour", "tour_id", pid + "_tour", "tour_title", "Create Cup", "creater_id", pid);
        FragmentActivity home = home();
        home.findViewById(R.id.create_match_btn).performClick();
        // The intent is kept so the create screen's result can be handed back to home at the end,
        // making home reload.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        MatchCreateActivity c = open(MatchCreateActivity.class, started);
        Spinner tours = c.findViewById(R.id.tournament);
        // The spinner lists a no-tournament entry first and the user's tournaments after it, and
        // starts on that first entry.
        assertEquals("No Tournament", tours.getItemAtPosition(0));
        assertEquals("Create Cup", tours.getItemAtPosition(1));
        assertEquals(0, tours.getSelectedItemPosition());

        // Each press of create must flag exactly the next empty field in this order. Filling the
        // fields one at a time therefore walks the check through all six.
        int[] fields = {R.id.match_name_txt, R.id.match_venue_txt, R.id.match_date_txt, R.id.match_over_txt,
                R.id.match_team_one_txt, R.id.match_team_two_txt};
        // Typed text for the first four fields. The null at index 2 stands for the date field,
        // which is filled through pickers instead.
        String[] values = {"Create Final", "Lords", null, "2"};
        for (int k = 0; k < fields.length; k++) {
            c.findViewById(R.id.create_match_btn).performClick();
            assertEquals("Required", String.valueOf(((TextView) c.findViewById(fields[k])).getError()));
            // The k below 4 guard keeps the team fields, at k 4 and 5, from indexing past the
            // four-entry values array.
            if (k < 4 && values[k] != null) ((EditText) c.findViewById(fields[k])).setText(values[k]);
            if (k == 2) { // the date and time pickers
                c.findViewById(R.id.match_date_txt).performClick();
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
                confirm();
                ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 5);
                confirm();
            } else if (k == 4) { // team one from the team list
                c.findViewById(R.id.select_team_one_btn).performClick();
                Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
                TeamSearchActivity search = open(TeamSearchActivity.class, pick);
                ListView teams = search.findViewById(R.id.team_listview);
                // Clicking the first row makes the search screen set a result holding that team.
                // The assertion below expects it to be Create Lions.
                teams.performItemClick(null, 0, 0);
                // The search screen's result intent is passed back to the create screen by hand,
                // as Robolectric leaves results undelivered.
                shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());
                assertEquals("Create Lions", ((TextView) c.findViewById(R.id.match_team_one_txt)).getText().toString());
            } else if (k == 5) { // team two created on the spot
                c.findViewById(R.id.create_team).performClick();
                Intent make = shadowOf(c).getNextStartedActivityForResult().intent;
                TeamCreateActivity create = open(TeamCreateActivity.class, make);
                ((EditText) create.findViewById(R.id.team_name_txt)).setText("Create Tigers");
                create.findViewById(R.id.create_team_btn).performClick();
                // Saving the team completes asynchronously, so its result is read only once the
                // screen is finishing.
                waitUntil(create::isFinishing);
                shadowOf(c).receiveResult(make, Activity.RESULT_OK, shadowOf(create).getResultIntent());
            }
        }
        c.findViewById(R.id.create_match_btn).performClick();
        // Waiting for the toast ensures the match post has completed before the store is read.
        toast("Match is created.");
        Store.Match m = null;
        // Scans all stored matches for this owner and keeps the last one found. This user owns
        // only this one match.
        for (Store.Match each : Backend.current.store.matches.values()) if (pid.equals(each.ownerId)) m = each;
        assertEquals("2024-03-05 09:05:00", m.date);
        assertEquals(lions, m.teamOneId);
        assertEquals("Create Tigers", Backend.current.store.teams.get(m.teamTwoId).title);
        // Leaving the spinner on its first entry stores an empty tour id.
        assertEquals("", m.tourId);

        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        waitUntil(() -> row(home, UpcomingFragment.class, 0) != null);
        // The row upper-cases the title, the teams and the venue, formats the date as day, month,
        // year with a 12-hour time, and shows overs of 2 as 2.0, followed by the Start and Edit
        // buttons.
        assertEquals("CREATE FINAL | 05 Mar, 2024 09:05 AM|CREATE LIONS VS CREATE TIGERS (2.0 Overs)|VS|AT LORDS|Start|Edit|",
                text(row(home, UpcomingFragment.class, 0)));
    }

    @Test
    public void createMatchFromTournamentPreselectsIt() {
        String pid = signIn("ms.tour@example.com", "pw");
        // Two tournaments, so the preselection must be found by id rather than falling on the
        // first tournament.
        for (String t : new String[] {"One", "Two"}) post("player/create_tour", "tour_id", pid + t, "tour_title", "Cup " + t, "creater_id", pid);
        // Only the id is set on the Tournament handed to the detail screen.
        Tournament tour = new Tournament();
        tour.setTourId(pid + "Two");
        TournamentDetailActivity detail = open(TournamentDetailActivity.class,
                new Intent().putExtra("Tournament", tour));
        detail.findViewById(R.id.create_match_btn).performClick();
        MatchCreateActivity c = open(MatchCreateActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        Spinner tours = c.findViewById(R.id.tournament);
        // Position 2 because position 0 is the no-tournament entry and Cup Two is the second
        // tournament.
        assertEquals(2, tours.getSelectedItemPosition());
        assertEquals("Cup Two", tours.getSelectedItem());
    }

    @Test
    public void editMatchFromUpcomingRowIsSavedAndShownAfterRefresh() {
        String pid = signIn("ms.edit@example.com", "pw");
        String tour = pid + "_cup";
        post("player/create_tour", "tour_id", tour, "tour_title", "Edit Cup", "creater_id", pid);
        // The second team has no members. The tour_id pair is appended to the default match
        // fields.
        String id = match(pid, "Edit Game", team(pid, "Edit One", pid), team(pid, "Edit Two"), "tour_id", tour);
        FragmentActivity home = home();
        // The home list does not change on its own after an edit, so the test later reloads it
        // through the refresh menu item.
        row(home, UpcomingFragment.class, 0).findViewById(R.id.edit).performClick();
        MatchEditActivity e = open(MatchEditActivity.class, shadowOf(home).getNextStartedActivity());
        EditText name = e.findViewById(R.id.match_name_txt), overs = e.findViewById(R.id.match_over_txt);
        // Calling text on each field returns its content plus a bar, so the five fields join into
        // one string. The form shows name, venue and team titles upper-cased, and overs as 2.0.
        assertEquals("EDIT GAME|OVAL|2.0|EDIT ONE|EDIT TWO|", text(name) + text(e.findViewById(R.id.match_venue_txt))
                + text(overs) + text(e.findViewById(R.id.match_team_one_txt)) + text(e.findViewById(R.id.match_team_two_txt)));
        assertEquals("Edit Cup", ((Spinner) e.findViewById(R.id.tournament)).getSelectedItem());
        name.setText("Edit Final");
        overs.setText("3");
        e.findViewById(R.id.edit_match_btn).performClick();
        toast("Please refresh. Match is edited.");
        Store.Match m = Backend.current.store.matches.get(id);
        // Overs typed as 3 are saved as 3.0, while the date and the tournament stay as they were
        // created.
        assertEquals("Edit Final|3.0|2024-03-05 09:05:00|" + tour, m.name + "|" + m.overs + "|" + m.date + "|" + m.tourId);

        // The refresh item reloads the lists. The wait then polls until the first upcoming row
        // shows the new name and overs.
        shadowOf(home).clickMenuItem(R.id.refresh_icon);
        waitUntil(() -> text(row(home, UpcomingFragment.class, 0)).startsWith("EDIT FINAL | 05 Mar, 2024 09:05 AM|EDIT ONE VS EDIT TWO (3.0 Overs)|"));
    }

    @Test
    public void matchListShowsTheThreeListsAsHomeDoes() {
        String pid = signIn("ms.list@example.com", "pw");
        String one = team(pid, "List One", pid), two = team(pid, "List Two");
        match(pid, "List Next", one, two);
        String live = match(pid, "List Live", one, two), done = match(pid, "List Done", one, two);
        // Live and done are each started and given one ball, so both carry scores. Only done then
        // gets a result, which moves it to the results page.
        for (String m : new String[] {live, done}) {
            // strat_match takes the whole start payload as one JSON string, here written with
            // single quotes. The one listed player belongs to team one.
            post("player/strat_match", "json_post", "{'match_id':'" + m + "','toss_won':'" + one + "','batting_team':'" + one
                    + "','players':[{'player_id':'" + pid + "','team_id':'" + one + "'}]}");
            // The match_data totals are what the result row shows: 12 /1 after 1.2 overs for team
            // one and 7/2 after 0.5 for team two.
            post("player/add_ball", "match_id", m, "score_id", m + "_S", "bat_team_id", one, "bat_player_id", pid,
                    "ball_player_id", pid, "ball_no", "1", "ball_type", "Normal Ball", "runs", "4", "run_type", "Four",
                    "striker_json", "{}", "player_data", "[]", "match_data", "{team_one_score:12,team_one_extra:1,team_one_wkts:1,"
                    + "team_one_overs:1.2,team_two_score:7,team_two_extra:0,team_two_wkts:2,team_two_overs:0.5}");
        }
        // The match_result text becomes the first field of the result row asserted below.
        post("player/update_result", "match_id", done, "match_result", "List One won", "result_type", "Finished",
                "man_match", pid, "wining_team", one);
        FragmentActivity home = home();
        shadowOf(home).clickMenuItem(R.id.nav_matches);
        Intent matches = shadowOf(home).getNextStartedActivity();
        // Destroying a list screen before its load ends must leave no loading dialog showing,
        // which the next line checks.
        Robolectric.buildActivity(MatchListActivity.class, matches).create().destroy(); // left while loading
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ActivityController<MatchListActivity> screen = Robolectric.buildActivity(MatchListActivity.class, matches).setup();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        MatchListActivity list = screen.get();
        // Selects the third tab, the results page, on both screens so that page gets a view. row
        // skips fragments without one.
        for (FragmentActivity a : new FragmentActivity[] {home, list}) ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("List One won|LIST DONE | 05 MAR, 2024 09:05 AM|LIST ONE VS LIST TWO (2.0 Overs)|12 /1|1.2|7/2|0.5|AT OVAL|Score|",
                text(row(list, ResultMatchFragment.class, 0)));
        // For each of the three pages, the first row on the list screen must read exactly as the
        // same page on home.
        for (Class<? extends Fragment> page : Arrays.asList(UpcomingFragment.class, LiveMatchFragment.class, ResultMatchFragment.class))
            assertEquals(text(row(home, page, 0)), text(row(list, page, 0)));

        screen.recreate(); // a rotation: the pager shows the pages the fragment manager restored
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The live tab is selected after recreation so the live page has a view again. Rows are
        // read from screen.get, the recreated activity, not from the old list reference.
        for (Class<? extends Fragment> page : Arrays.asList(UpcomingFragment.class, LiveMatchFragment.class, ResultMatchFragment.class))
            assertEquals(text(row(home, page, 0)), text(row(screen.get(), page, 0)));
    }

    /**
     * Reads the fill of a toss or batting circle's GradientDrawable background. getColor returns a
     * ColorStateList, and its default colour is compared.
     */
    private static int colour(Activity a, int circle) {
        return ((GradientDrawable) a.findViewById(circle).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Player rows live in player_listview, not the match list, so the four-argument row is used to
     * reach row i's checkbox.
     */
    private static CheckBox tick(MatchStartViewActivity s, Class<? extends Fragment> team, int i) {
        return row(s, team, R.id.player_listview, i).findViewById(R.id.selected_player);
    }

    @Test
    public void startMatchSendsCheckedPlayersOpensScoringAndGoesLive() {
        String pid = signIn("ms.start@example.com", "pw");
        String a = player(pid, "Ann"), b = player(pid, "Bob"), c = player(pid, "Cid");
        // Team one holds the owner and Ann, and team two Bob and Cid, so each team page lists two
        // player rows.
        String one = team(pid, "Start One", pid, a), two = team(pid, "Start Two", b, c);
        String id = match(pid, "Start Game", one, two);
        FragmentActivity home = home();
        row(home, UpcomingFragment.class, 0).findViewById(R.id.start_match).performClick();
        MatchStartViewActivity s = open(MatchStartViewActivity.class, shadowOf(home).getNextStartedActivity());
        for (Class<? extends Fragment> team : Arrays.asList(TeamOneFragment.class, TeamTwoFragment.class))
            for (int i = 0; i < 2; i++) assertTrue(tick(s, team, i).isChecked());
        assertEquals("Cid X", ((TextView) row(s, TeamTwoFragment.class, R.id.player_listview, 1).findViewById(R.id.name_label)).getText().toString());
        // Unticking Cid must keep him out of the players sent when the match starts.
        tick(s, TeamTwoFragment.class, 1).performClick(); // Cid stays out

        View start = s.findViewById(R.id.start_match);
        // Start checks the toss winner first, then the batting team, then team one's ticked
        // players. Each missing choice blocks the start with its own toast.
        start.performClick();
        assertEquals("Please select team who won the toss.", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.toss_two_circle).performClick();
        // Choosing a toss side recolours its circle, so the two circles then differ.
        assertNotEquals(colour(s, R.id.toss_one_circle), colour(s, R.id.toss_two_circle));
        start.performClick();
        assertEquals("Please select batting team.", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.batting_one_circle).performClick();
        // Both team one players are unticked to trigger the team-one check, then ticked again
        // before the final start.
        tick(s, TeamOneFragment.class, 0).performClick();
        tick(s, TeamOneFragment.class, 1).performClick();
        start.performClick();
        assertEquals("Please select player from first team.", ShadowToast.getTextOfLatestToast());
        tick(s, TeamOneFragment.class, 0).performClick();
        tick(s, TeamOneFragment.class, 1).performClick();
        start.performClick();
        toast("Match is going to start.");
        assertEquals(MatchUpdateActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        Store.Match m = Backend.current.store.matches.get(id);
        // Only ticked players are stored: the owner, Ann and Bob, and not Cid.
        assertEquals(new HashSet<>(Arrays.asList(pid, a, b)), m.players.keySet());
        // The toss went to team two, team one bats, and Bob is stored under team two.
        assertEquals(two + "|" + one + "|" + two, m.tossWon + "|" + m.battingTeam + "|" + m.players.get(b).teamId);
        // A freshly opened home shows the started match on its live page.
        assertTrue(text(row(home(), LiveMatchFragment.class, 0)).startsWith("START GAME | 05 MAR, 2024 09:05 AM|"));
    }
}
