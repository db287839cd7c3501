package com.gardatec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatec.AppTestRunner;
import com.gardatec.R;
import com.gardatec.TestSupport;
import com.gardatec.match.LiveMatchesAdapter;
import com.gardatec.match.Match;
import com.gardatec.match.MatchCreateActivity;
import com.gardatec.match.MatchListActivity;
import com.gardatec.match.ResultMatchesAdapter;
import com.gardatec.match.UpcomingMatchesAdapter;
import com.gardatec.player.LinkedPlayerActivity;
import com.gardatec.player.Player;
import com.gardatec.player.PlayerAddActivity;
import com.gardatec.player.PlayerProfileActivity;
import com.gardatec.team.TeamCreateActivity;
import com.gardatec.team.TeamSearchActivity;
import com.gardatec.tournament.TournamentListActivity;
import com.gardatec.utility.FontIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class HomeTest {

    private String pid;

    private static void seed(String path, String... fields) {
        assertTrue(path, TestSupport.post(path, fields).contains("\"code\":\"success\""));
    }

    private void match(String id, String name) {
        seed("player/match_create", "match_id", id, "owner_id", pid, "match_name", name,
                "match_date", "2024-03-05 09:05:00", "team_one_id", "HOME_T1", "team_two_id", "HOME_T2", "match_overs", "20",
                "match_venue", "Lords");
    }

    private void start(String id) {
        seed("player/strat_match", "json_post", "{\"match_id\":\"" + id + "\",\"toss_won\":\"HOME_T1\","
                + "\"batting_team\":\"HOME_T1\",\"players\":[{\"player_id\":\"" + pid + "\",\"team_id\":\"HOME_T1\"}]}");
    }

    /** The text of each row on a tab (0 Live, 1 Upcoming, 2 Result): name|teams|venue[|scores|overs][|result]. */
    private static List<String> rows(TabFragment tab, int page) {
        tab.viewPager.setCurrentItem(page);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = tab.mAdapter.getItem(page).getView();
        RecyclerView list = root.findViewById(R.id.match_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        int[] ids = {R.id.match_name_label, R.id.match_team_label, R.id.match_venue_label, R.id.team_one_score,
                R.id.team_one_over, R.id.team_two_score, R.id.match_result_label};
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                TextView t = list.getChildAt(i).findViewById(id);
                if (t != null && t.getVisibility() == View.VISIBLE) row.append(row.length() == 0 ? "" : "|").append(t.getText());
            }
            out.add(row.toString());
        }
        return out;
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeListsOwnMatchesByStateReloadsAndLeadsToEveryScreen() {
        pid = TestSupport.signIn("acct.home@example.com", "pw");
        seed("player/team_create", "team_id", "HOME_T1", "team_name", "Alpha", "creater_id", pid, "playerids", pid);
        seed("player/team_create", "team_id", "HOME_T2", "team_name", "Beta", "creater_id", pid, "playerids", "");
        match("HOME_M_UP", "Up one");
        match("HOME_M_LIVE", "Live one");
        start("HOME_M_LIVE");
        seed("player/add_ball", "score_id", "HOME_M_S1", "match_id", "HOME_M_LIVE", "bat_team_id", "HOME_T1",
                "bat_player_id", pid, "ball_player_id", pid, "ball_no", "1", "ball_type", "Normal Ball", "runs", "4",
                "run_type", "Four", "wkt", "NotOut", "striker_json", "{}", "player_data", "[]",
                "match_data", "{\"team_one_score\":12,\"team_one_extra\":0,\"team_one_wkts\":1,\"team_one_overs\":2.3,"
                        + "\"team_two_score\":0,\"team_two_extra\":0,\"team_two_wkts\":0,\"team_two_overs\":0}");
        match("HOME_M_RES", "Done one");
        start("HOME_M_RES");
        seed("player/update_result", "match_id", "HOME_M_RES", "match_result", "Alpha won by 5 runs",
                "man_match", pid, "wining_team", "HOME_T1", "result_type", "Finished");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabFragment tab = (TabFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        TestSupport.waitUntil(() -> rows(tab, 0).size() == 1);
        assertEquals(Arrays.asList("LIVE ONE | 05 MAR, 2024 09:05 AM|ALPHA VS BETA (20.0 Overs)|AT LORDS|12 /1|2.3|0/0"), rows(tab, 0));
        assertEquals(Arrays.asList("UP ONE | 05 Mar, 2024 09:05 AM|ALPHA VS BETA (20.0 Overs)|AT LORDS"), rows(tab, 1));
        assertEquals(Arrays.asList("DONE ONE | 05 MAR, 2024 09:05 AM|ALPHA VS BETA (20.0 Overs)|AT LORDS|0 /0|0.0|0/0"
                + "|Alpha won by 5 runs"), rows(tab, 2));
        assertEquals(Arrays.asList("Live", "Upcoming", "Result"), Arrays.asList(tab.tabLayout.getTabAt(0).getText().toString(),
                tab.tabLayout.getTabAt(1).getText().toString(), tab.tabLayout.getTabAt(2).getText().toString()));

        match("HOME_M_UP2", "Up two");
        shadowOf(home).clickMenuItem(R.id.refresh_icon);
        TestSupport.waitUntil(() -> rows(tab, 1).size() == 2);

        tab.create_match_btn.performClick();
        Intent create = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MatchCreateActivity.class.getName(), create.getComponent().getClassName());
        match("HOME_M_UP3", "Up three");
        shadowOf(home).receiveResult(create, Activity.RESULT_OK, new Intent());
        TestSupport.waitUntil(() -> rows(tab, 1).size() == 3);
        tab.create_team_btn.performClick();
        assertEquals(TeamCreateActivity.class.getName(), started(home));
        tab.add_player_btn.performClick();
        assertEquals(PlayerAddActivity.class.getName(), started(home));

        int[] items = {R.id.nav_teams, R.id.nav_players, R.id.nav_tournaments, R.id.nav_matches};
        Class<?>[] screens = {TeamSearchActivity.class, LinkedPlayerActivity.class, TournamentListActivity.class, MatchListActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(i < 2 ? "Navigation" : null, next.getStringExtra("From"));
        }
        shadowOf(home).clickMenuItem(R.id.nav_profile);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(pid, ((Player) profile.getParcelableExtra("player")).getPlayerId());

        // After a rotation the pages the pager restored are the ones refilled.
        ActivityController<HomeActivity> turned = Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        turned.recreate();
        TabFragment again = (TabFragment) turned.get().getSupportFragmentManager().findFragmentById(R.id.home_container);
        TestSupport.waitUntil(() -> rows(again, 1).size() == 3);
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).create().start();
        left.stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void homeIconsScaleToTheScreenDensity() {
        ReflectionHelpers.setStaticField(FontIcon.class, "instance", null); // as on a fresh start
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabFragment tab = (TabFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        BitmapDrawable plus = ReflectionHelpers.callInstanceMethod(tab.create_match_btn, "getIconDrawable");
        assertEquals(52, plus.getBitmap().getWidth());
        ReflectionHelpers.setStaticField(FontIcon.class, "instance", null);
    }

    @Test
    public void recycledRowOfAMatchWithoutLogosShowsTheBlankLogo() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(page, "rows").commitNow();
        Match m = new Match();
        m.setName("No logos");
        m.setMatchDate(new Date());
        m.setTeamOneTitle("A");
        m.setTeamTwoTitle("B");
        m.setVenue("Oval");
        m.setResult("null");
        List<Match> one = Collections.singletonList(m);
        int[] logos = {R.id.team_one_logo, R.id.team_two_logo};
        for (RecyclerView.Adapter a : new RecyclerView.Adapter[] {new LiveMatchesAdapter(page, one, "Live"),
                new UpcomingMatchesAdapter(page, one, "Upcoming"), new ResultMatchesAdapter(page, one, "Result")}) {
            RecyclerView.ViewHolder row = a.createViewHolder(new FrameLayout(host), 0);
            for (int id : logos) // the logos of the match the row showed before
                ((ImageView) row.itemView.findViewById(id)).setImageBitmap(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
            a.bindViewHolder(row, 0);
            for (int id : logos)
                assertEquals(R.drawable.blank_logo, shadowOf(((ImageView) row.itemView.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
    }
}
