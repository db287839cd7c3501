/*
 * Robolectric tests for the match score screen, whose ViewPager holds a live-score tab, a
 * full-scorecard tab and a commentary tab. A Scorer plays a match on the backend, then the screen
 * is opened with the scorer's intent. Every load ends with the toast "Match detail.", which the
 * tests wait on before reading a tab. page() selects a tab and lays out its fragment view. texts()
 * flattens the visible text under a view into one "|"-separated string, so a whole tab is compared
 * in one assertion. refresh() reloads and waits again.
 */
package com.gardatec.scroe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatec.AppTestRunner;
import com.gardatec.R;
import com.gardatec.TestSupport;
import com.gardatec.match.Match;
import com.gardatec.match.MatchUpdateActivity;
import com.gardatec.match.Scorer;
import com.gardatec.utility.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ScoreViewTest {

    /**
     * Set by each test to the screen under test; page() and refresh() read it, so it must be
     * assigned before they are called.
     */
    private MatchScoreActivity view;

    @Test
    public void liveFullScoreAndCommentaryShowTheMatchAndRefreshReloadsThem() {
        // The first innings is scripted so the expected figures can be traced. B1's over runs 4, 1
        // wide, 1 bye, W, W, 2 and a dot, giving 8 runs and 8/2. B2 then concedes a six, giving
        // 14/2.
        Scorer s = new Scorer("view1", "2").start();
        s.open();
        s.pick("A1", "A2", "B1");
        s.ball(R.id.four_circle);
        s.ball(R.id.wide_ball_circle);
        s.ball(R.id.run_bye_circle, R.id.single_circle);
        s.ball(R.id.yes_wicket_ball, R.id.wicket_type_option, 1, R.id.fielder_option, 3);
        s.pick(R.id.strike_bat, "A3");
        s.ball(R.id.yes_wicket_ball, R.id.wicket_type_option, 2, R.id.runout_nonstrike_radio);
        s.pick(R.id.non_strike_bat, "A4");
        s.ball(R.id.double_circle);
        s.ball(R.id.dot_circle);
        s.pick(R.id.strike_bowl, "B2");
        s.ball(R.id.six_circle);

        view = Robolectric.buildActivity(MatchScoreActivity.class, s.intent(MatchScoreActivity.class)).setup().get();
        TestSupport.waitUntil(() -> "Match detail.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view.findViewById(R.id.edit_match_btn).getVisibility());
        // Commentary lists the newest over first: B2's over with 6 runs precedes B1's over with 8
        // runs.
        View commentary = page(2, ScoreCommentaryFragment.class);
        assertEquals("VIEW1A|VIEW1B|2 overs|6 runs|14/2|B2|6|1 overs|8 runs|8/2|B1|4|1wd|1by|W|W|2|.|", texts(commentary));
        // Child 1 of the recycler is B1's over. Its seven ball circles are coloured primary for
        // the four, red for the two wickets and gray for everything else, including the wide and
        // the bye.
        ViewGroup balls = ((ViewGroup) commentary.findViewById(R.id.score_recycler)).getChildAt(1).findViewById(R.id.score_ball_layout);
        int gray = ContextCompat.getColor(view, R.color.gray), red = ContextCompat.getColor(view, R.color.red);
        int[] colours = {Theme.primaryColor(view), gray, gray, red, red, gray, gray};
        for (int i = 0; i < colours.length; i++)
            assertEquals("ball " + i, colours[i], ((GradientDrawable) ((ViewGroup) balls.getChildAt(i)).getChildAt(0).getBackground())
                    .getColor().getDefaultColor());

        // A no-ball with one run adds 2, shown as "2no", taking the total from 14/2 to 16/2 after
        // a refresh.
        s.ball(R.id.no_ball_circle, R.id.single_circle);
        refresh();
        assertEquals("VIEW1A|VIEW1B|2 overs|8 runs|16/2|B2|6|2no|1 overs|8 runs|8/2|B1|4|1wd|1by|W|W|2|.|", texts(page(2, ScoreCommentaryFragment.class)));

        // In the second innings A1 bowls a single, 2 leg byes and a wicket, giving 3/1 from 3
        // legal balls. The result is posted straight to the backend, so only a refresh shows it.
        s.click(R.id.change_innings);
        s.pick("B1", "B2", "A1");
        s.ball(R.id.single_circle);
        s.ball(R.id.run_legbye_circle, R.id.double_circle);
        s.ball(R.id.yes_wicket_ball);
        TestSupport.post("player/update_result", "match_id", s.id, "match_result", "VIEW1A won by 13 runs",
                "man_match", "view1A4", "wining_team", s.one, "result_type", "Finished");
        refresh();
        // The second team button switches the commentary to the other side's innings.
        page(2, ScoreCommentaryFragment.class).findViewById(R.id.second_player_team_btn).performClick();
        assertEquals("VIEW1A|VIEW1B|1 overs|3 runs|3/1|A1|1|2lb|W|", texts(page(2, ScoreCommentaryFragment.class)));

        assertEquals("Result|VIEW1A won by 13 runs|Man of the match:|A4|VIEW1B|3/1|Overs|0.3|VIEW1A|16/2|Overs|1.1|"
                + "Run rate|6.0|Extras|2|Batsman|R|B|4s|6s|Select Batsman|0|0|0|0|B1|1|1|0|0|Bowler|O|M|R|W|A1|0.3|0|1|1|",
                texts(page(0, LiveScoreFragment.class)));
        // The scorecard totals can be traced. Extras 3 is the wide, the bye and the no-ball. Overs
        // 1.1 is 6 legal balls from B1 (the wide does not count) plus 1 from B2 (the no-ball does
        // not count). B1 is charged 7 (4, the wide and 2, but not the bye), and B2 is charged 8 (6
        // plus the 2 from the no-ball).
        View full = page(1, DetailedScoreFragment.class);
        assertEquals("VIEW1A|VIEW1B|VIEW1A 16/2, Overs 1.1, Extras 3|Batsman|R|B|4s|6s|A1|b B1|4|2|1|0|A2|b B1|0|1|0|0|"
                + "A3|not out|2|3|0|0|A4|not out|7|2|0|1|Not Batted: |Bowler|O|M|R|W|B1|1.0|0|7|1|B2|0.1|0|8|0|", texts(full));
        full.findViewById(R.id.second_player_team_btn).performClick();
        // The side that batted second lists its unused players after "Not Batted:", and its extras
        // are the 2 leg byes.
        assertEquals("VIEW1A|VIEW1B|VIEW1B 3/1, Overs 0.3, Extras 2|Batsman|R|B|4s|6s|B1|not out|1|1|0|0|B2|b A1|0|2|0|0|"
                + "Not Batted: B3, B4, |Bowler|O|M|R|W|A1|0.3|0|1|1|", texts(full));

        // With no man_match sent, the live tab goes straight from the result to the scores,
        // without the man-of-the-match lines.
        TestSupport.post("player/update_result", "match_id", s.id, "match_result", "VIEW1A won by 13 runs",
                "wining_team", s.one, "result_type", "Finished"); // no man of the match
        refresh();
        assertTrue(texts(page(0, LiveScoreFragment.class)).startsWith("Result|VIEW1A won by 13 runs|VIEW1B|3/1|"));

        // The edit button hands the loaded match to the update screen as a Match parcel under
        // "MatchObject".
        view.findViewById(R.id.edit_match_btn).performClick();
        Intent edit = shadowOf(view).getNextStartedActivity();
        assertEquals(MatchUpdateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(s.id, ((Match) edit.getParcelableExtra("MatchObject")).getMatchId());
    }

    @Test
    public void matchNotStartedShowsNoEditButton() {
        // The Scorer is not started here, so the match has no innings. The edit button is hidden
        // and the scorecard shows zero totals with VIEW2B listed first.
        Scorer s = new Scorer("view2", "2");
        view = Robolectric.buildActivity(MatchScoreActivity.class, s.intent(MatchScoreActivity.class)).setup().get();
        TestSupport.waitUntil(() -> "Match detail.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view.findViewById(R.id.edit_match_btn).getVisibility());
        assertEquals("VIEW2B|VIEW2A|VIEW2B 0/0, Overs 0.0, Extras 0|Batsman|R|B|4s|6s|Not Batted: |Bowler|O|M|R|W|",
                texts(page(1, DetailedScoreFragment.class)));
    }

    @Test
    public void rotatedScreenFillsItsRestoredTabsAndALeftOneDropsItsLoad() {
        Scorer s = new Scorer("view3", "2");
        ActivityController<MatchScoreActivity> screen = Robolectric.buildActivity(MatchScoreActivity.class,
                s.intent(MatchScoreActivity.class)).setup();
        TestSupport.waitUntil(() -> "Match detail.".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // After recreation, the fragments the manager restores must be filled by the new screen's
        // load, so the wait and the scorecard check are repeated on the new instance.
        screen.recreate(); // a rotation: the pager shows the tabs the fragment manager restored
        view = screen.get();
        TestSupport.waitUntil(() -> "Match detail.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("VIEW3B|VIEW3A|VIEW3B 0/0, Overs 0.0, Extras 0|Batsman|R|B|4s|6s|Not Batted: |Bowler|O|M|R|W|",
                texts(page(1, DetailedScoreFragment.class)));

        ShadowToast.reset();
        shadowOf(view).clickMenuItem(R.id.refresh_icon);
        // Leaving during a refresh must dismiss the progress dialog.
        screen.pause().stop().destroy(); // left while loading
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        view = Robolectric.buildActivity(MatchScoreActivity.class, s.intent(MatchScoreActivity.class)).setup().get();
        TestSupport.waitUntil(() -> "Match detail.".equals(ShadowToast.getTextOfLatestToast())); // after the left one's load
        // Only one toast may appear: the new screen's. The destroyed screen's finished load must
        // show nothing.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private void refresh() {
        // Clearing toasts first makes the wait below see only the toast of this reload.
        ShadowToast.reset();
        shadowOf(view).clickMenuItem(R.id.refresh_icon);
        TestSupport.waitUntil(() -> "Match detail.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Shows a tab and lays its page out like a 1080x1920 screen. */
    private View page(int tab, Class<? extends Fragment> kind) {
        ((ViewPager) view.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Idling the main looper lets the pager create and attach the fragment for the chosen tab.
        // Fragments are then found by class among all attached ones.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : view.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) {
                View v = f.getView();
                // Measuring and laying out the page creates list rows such as the commentary
                // recycler's, which texts() and getChildAt need. If no attached fragment matches,
                // the test fails with an AssertionError.
                v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, 1080, 1920);
                return v;
            }
        throw new AssertionError(kind + " not shown");
    }

    /** The visible texts under a view, in layout order, players' last names left out. */
    private static String texts(View v) {
        // Views that are not VISIBLE, and everything under them, add nothing, so hidden sections
        // drop out of the string.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView)
            return ((TextView) v).getText().toString().replaceAll(" view\\d", "").replace('\ue902', '.') + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
