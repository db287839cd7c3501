/*
 * Exercises live scoring through a Scorer helper: choosing batsmen and bowler, entering balls from
 * the add-ball panels, undoing, swapping strike, changing innings and recording the result. Tests
 * compare the on-screen summary string, the ball history and a summary of the Backend store. Many
 * reopen the screen to show the state comes back from the store. Judging by the asserted values,
 * the screen string is total/wickets, overs and extras, then the batsman on strike, the other
 * batsman and the bowler with their figures. Two tests stand apart: a Match parcel round trip and
 * converting between overs and balls under a German locale.
 */
package com.gardatec.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.gardatec.AppTestRunner;
import com.gardatec.R;
import com.gardatec.TestSupport;
import com.gardatec.utility.Constents;
import com.gardatec.utility.Theme;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(AppTestRunner.class)
public class LiveScoringTest {

    /**
     * These are shorthands for the wicket flow passed to Scorer.ball: the wicket button, the
     * wicket type chooser and the fielder chooser.
     */
    private static final int WICKET = R.id.yes_wicket_ball, TYPE = R.id.wicket_type_option, FIELDER = R.id.fielder_option;
    /**
     * These are choice positions in the wicket type chooser. The stored wktType values asserted
     * later, Caught and Run out, show what each one selects.
     */
    private static final int CAUGHT = 1, RUN_OUT = 2;

    @Test
    public void ballScoredFromThePanelsIsStoredAndRestoredOnReopening() {
        // Each test uses its own match prefix, so stored ids come out as that prefix plus a player
        // name, such as live1A1.
        Scorer s = new Scorer("live1", "2").start();
        s.open();
        s.click(R.id.add_ball_btn);
        // Adding a ball before choosing the striker and bowler is refused with a toast.
        assertEquals("Please select strike batsman and bowler.", ShadowToast.getTextOfLatestToast());
        s.pick("A1", "A2", "B1");
        s.ball(R.id.single_circle);
        // After a single the batsmen cross, so A2 is listed first, on strike. A1 shows 1 run off 1
        // ball, and B1 has bowled 0.1 overs for 1 run.
        String screen = "1/0 0.1 0 | A2 0 0 0 0 | A1 1 1 0 0 | B1 0.1 0 1 0";
        assertEquals(screen, s.screen());
        assertEquals("B1 to A1, 1 runs, 0.1\n", s.history());
        Store.Ball b = s.stored().balls.get(0);
        assertEquals("live1A1 live1B1 1 1 Normal Ball Normal Run NotOut",
                b.batPlayerId + " " + b.ballPlayerId + " " + b.ballNo + " " + b.runs + " " + b.ballType + " " + b.runType + " " + b.wkt);
        assertEquals("1/0 0.1 x0 0/0 0.0 x0 balls 1 A1:1,1,0,0,NotOut,0.0,0,0 B1:0,0,0,0,NotOut,0.1,1,0", s.backend());
        // Reopening rebuilds the same screen and history from the stored match.
        s.open();
        assertEquals(screen, s.screen());
        assertEquals("B1 to A1, 1 runs, 0.1\n", s.history());
    }

    /** One over: runs, fours, sixes, extras; odd runs cross; an extra on the sixth ball does not end the over. */
    @Test
    public void eachKindOfBallMovesScoreFiguresAndStrikeAndTheOverEndsOnTheSixthLegalBall() {
        Scorer s = new Scorer("live2", "1").start();
        s.open();
        s.pick("A1", "A2", "B1");
        Object[][] steps = {
                {new int[] {R.id.dot_circle}, "0/0 0.1 0 | A1 0 1 0 0 | A2 0 0 0 0 | B1 0.1 0 0 0"},
                {new int[] {R.id.four_circle}, "4/0 0.2 0 | A1 4 2 1 0 | A2 0 0 0 0 | B1 0.2 0 4 0"},
                {new int[] {R.id.run3_circle}, "7/0 0.3 0 | A2 0 0 0 0 | A1 7 3 1 0 | B1 0.3 0 7 0"},
                {new int[] {R.id.wide_ball_circle, R.id.single_circle}, "9/0 0.3 2 | A1 7 3 1 0 | A2 0 0 0 0 | B1 0.3 0 9 0"},
                {new int[] {R.id.no_ball_circle, R.id.double_circle}, "12/0 0.3 3 | A1 9 4 1 0 | A2 0 0 0 0 | B1 0.3 0 12 0"},
                {new int[] {R.id.run_bye_circle, R.id.double_circle}, "14/0 0.4 5 | A1 9 5 1 0 | A2 0 0 0 0 | B1 0.4 0 12 0"},
                {new int[] {R.id.run_legbye_circle, R.id.single_circle}, "15/0 0.5 6 | A2 0 0 0 0 | A1 9 6 1 0 | B1 0.5 0 12 0"},
                {new int[] {R.id.wide_ball_circle, R.id.single_circle}, "17/0 0.5 8 | A1 9 6 1 0 | A2 0 0 0 0 | B1 0.5 0 14 0"},
                {new int[] {R.id.no_ball_circle, R.id.run_legbye_circle, R.id.single_circle},
                        "19/0 0.5 10 | A2 0 0 0 0 | A1 9 7 1 0 | B1 0.5 0 15 0"},
                {new int[] {R.id.six_circle}, "25/0 1.0 10 | A1 9 7 1 0 | A2 6 1 0 1 | Select Bowler 0 0 0 0"},
        };
        // Traced values: a wide plus a single adds 2 to the total, the extras and the bowler, does
        // not advance past 0.3, and the single crosses the batsmen. A no ball plus two gives the
        // striker 2 runs and a ball faced, 1 extra, and 3 against the bowler. Byes and leg byes
        // count as a legal ball and as extras but go to neither the striker's runs nor the
        // bowler's. The six on 0.5 ends the over, which swaps strike and clears the bowler.
        for (Object[] step : steps) {
            s.ball((int[]) step[0]);
            assertEquals(step[1], s.screen());
        }
        assertTrue(s.history().startsWith("B1 to A2, 6 runs, 1.0\nB1 to A1, 2 runs, 1.0  No Ball\nB1 to A2, 2 runs, 1.0  Wide Ball\n"));
        assertEquals("25/0 1.0 x10 0/0 0.0 x0 balls 10 A1:9,7,1,0,NotOut,0.0,0,0 A2:6,1,0,1,NotOut,0.0,0,0 "
                + "B1:0,0,0,0,NotOut,1.0,21,0", s.backend());
        // Index 8 is the no ball with a leg-bye single: ball number 6, two runs in all.
        Store.Ball nbLegBye = s.stored().balls.get(8);
        assertEquals("6 No Ball Leg Bye 2", nbLegBye.ballNo + " " + nbLegBye.ballType + " " + nbLegBye.runType + " " + nbLegBye.runs);

        s.pick(R.id.strike_bowl, "B2");
        s.click(R.id.add_ball_btn);
        // Scorer was started with 1 here, and once that one over is complete a new bowler cannot
        // bowl: a toast appears and no add-ball screen opens.
        assertEquals("Team played full overs. Please change innings.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s.act).getNextStartedActivityForResult());
    }

    @Test
    public void wicketsAndRunOutsAtEitherEndDismissTheRightBatsman() {
        Scorer s = new Scorer("live3", "2").start();
        s.open();
        s.pick(R.id.strike_bat, "A1");
        s.pick(R.id.strike_bowl, "B1");
        // A run-out with no end chosen dismisses the striker A1. No non-striker had been picked,
        // so both batting slots are left to select.
        s.ball(WICKET, TYPE, RUN_OUT);
        assertEquals("0/1 0.1 0 | Select Batsman 0 0 0 0 | Select Batsman 0 0 0 0 | B1 0.1 0 0 0", s.screen());
        assertEquals("live3A1 Out", s.stored().balls.get(0).runoutPlayerId + " " + s.player("A1").wktStatus);
        // Undo removes the stored ball, puts A1 back on strike and makes him not out again.
        s.undo();
        assertEquals("0/0 0.0 0 | A1 0 0 0 0 | Select Batsman 0 0 0 0 | B1 0.0 0 0 0", s.screen());
        assertEquals("0 NotOut", s.stored().balls.size() + " " + s.player("A1").wktStatus);
        s.pick(R.id.non_strike_bat, "A2");
        // A plain wicket is stored as Bowled and credited to B1. The run-outs after it leave his
        // wicket count at 1.
        s.ball(WICKET);
        assertEquals("0/1 0.1 0 | Select Batsman 0 0 0 0 | A2 0 0 0 0 | B1 0.1 0 0 1", s.screen());
        s.pick(R.id.strike_bat, "A3");
        s.ball(WICKET, TYPE, RUN_OUT); // the striker's end unless the other is chosen
        assertEquals("0/2 0.2 0 | Select Batsman 0 0 0 0 | A2 0 0 0 0 | B1 0.2 0 0 1", s.screen());
        s.pick(R.id.strike_bat, "A4");
        // Here the non-striker is run out after a completed single: A4 keeps the run and the
        // strike, and A2 is the one recorded out.
        s.ball(WICKET, TYPE, RUN_OUT, R.id.runout_nonstrike_radio, R.id.single_circle);
        assertEquals("1/3 0.3 0 | A4 1 1 0 0 | Select Batsman 0 0 0 0 | B1 0.3 0 1 1", s.screen());
        // A catch with fielder option 3, recorded as live3B3, gives B1 his second wicket.
        s.ball(WICKET, TYPE, CAUGHT, FIELDER, 3);
        assertEquals("1/4 0.4 0 | Select Batsman 0 0 0 0 | Select Batsman 0 0 0 0 | B1 0.4 0 1 2", s.screen());
        assertEquals("B1 to A4, 0 runs, 0.4 Wicket\nB1 to A4, 1 runs, 0.3 Wicket\nB1 to A3, 0 runs, 0.2 Wicket\n"
                + "B1 to A1, 0 runs, 0.1 Wicket\n", s.history());
        StringBuilder out = new StringBuilder();
        for (Store.Ball b : s.stored().balls)
            out.append(b.batPlayerId).append(" ").append(b.wktType).append(" ").append(b.wktFielderId).append(" ")
                    .append(b.runoutPlayerId).append(";");
        assertEquals("live3A1 Bowled - null;live3A3 Run out - live3A3;live3A4 Run out - live3A2;live3A4 Caught live3B3 null;",
                out.toString());
        assertEquals("1/4 0.4 x0 0/0 0.0 x0 balls 4 A1:0,1,0,0,Out,0.0,0,0 A2:0,0,0,0,Out,0.0,0,0 "
                + "A3:0,1,0,0,Out,0.0,0,0 A4:1,2,0,0,Out,0.0,0,0 B1:0,0,0,0,NotOut,0.4,1,2", s.backend());
    }

    /** Every kind of ball on an over's sixth ball, undone: screen, history and stand-in are as before. */
    @Test
    public void undoReversesEachKindOfBallThereAndOnTheStandIn() {
        Scorer s = new Scorer("live4", "2").start();
        s.open();
        s.pick("A1", "A2", "B1");
        for (int i = 0; i < 5; i++) s.ball(R.id.single_circle);

        // a ball left unscored (back pressed on add ball) leaves nothing behind; its circles keep their own colours
        s.click(R.id.add_ball_btn);
        IntentForResult r = shadowOf(s.act).getNextStartedActivityForResult();
        Activity add = Robolectric.buildActivity(AddBallActivity.class, r.intent).setup().get();
        add.findViewById(R.id.wide_ball_circle).performClick();
        assertEquals(Theme.primaryColor(add), colour(add, R.id.wide_ball_circle));
        assertEquals(Theme.primaryLight(add), colour(add, R.id.normal_ball_circle));
        shadowOf(s.act).receiveResult(r.intent, Activity.RESULT_CANCELED, null);

        int[][] kinds = {
                {R.id.single_circle}, {R.id.six_circle}, {R.id.wide_ball_circle, R.id.double_circle},
                {R.id.no_ball_circle, R.id.single_circle}, {R.id.run_bye_circle, R.id.double_circle},
                {R.id.no_ball_circle, R.id.run_legbye_circle, R.id.double_circle}, {WICKET, TYPE, CAUGHT, FIELDER, 2},
                {WICKET, TYPE, RUN_OUT, R.id.runout_strike_radio},
                {WICKET, TYPE, RUN_OUT, R.id.runout_nonstrike_radio, R.id.single_circle},
        };
        // Each kind of ball is scored as the sixth ball of the over and then undone. The combined
        // screen, store and history string must change, then return exactly to what it was.
        for (int[] kind : kinds) {
            String before = s.screen() + "\n" + s.backend() + "\n" + s.history();
            s.ball(kind);
            assertNotEquals(before, s.screen() + "\n" + s.backend() + "\n" + s.history());
            s.undo();
            assertEquals(before, s.screen() + "\n" + s.backend() + "\n" + s.history());
        }
        // The five singles alternate strike, so A2 faces next with 2 off 2 and A1 has 3 off 3.
        assertEquals("5/0 0.5 0 | A2 2 2 0 0 | A1 3 3 0 0 | B1 0.5 0 5 0", s.screen());
        // the run-out batsman put back is not out when he next faces
        s.ball(R.id.double_circle);
        s.pick(R.id.strike_bowl, "B2");
        s.ball(R.id.dot_circle);
        // The double ends the over and puts A1 on strike, and his dot ball off B2 makes 4 balls
        // faced. So none of the undone balls still counts for him.
        assertEquals("NotOut 4", s.player("A1").wktStatus + " " + s.player("A1").balls);
    }

    /** A four or six taken back by another run circle: the single is no boundary, the bye stays a bye. */
    @Test
    public void aRunCircleAfterAFourOrSixKeepsTheRunTypeShown() {
        Scorer s = new Scorer("live7", "2").start();
        s.open();
        s.pick("A1", "A2", "B1");
        // Four then single is stored as one Normal Run with no four counted. Bye, six, double is
        // stored as 2 byes: total 3, extras 2, and A2 on 0 off 1.
        s.ball(R.id.four_circle, R.id.single_circle);
        s.ball(R.id.run_bye_circle, R.id.six_circle, R.id.double_circle);
        assertEquals("3/0 0.2 2 | A2 0 1 0 0 | A1 1 1 0 0 | B1 0.2 0 1 0", s.screen());
        assertEquals("Normal Run Bye", s.stored().balls.get(0).runType + " " + s.stored().balls.get(1).runType);
    }

    /** Offline the match does not load: the scoring controls do nothing until a refresh loads it. */
    @Test
    public void scoringControlsWaitForTheMatchToLoad() {
        Scorer s = new Scorer("live8", "2").start();
        // Removing the active network makes the match load fail; the original network info is kept
        // so it can be restored.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        s.act = Robolectric.buildActivity(MatchUpdateActivity.class, s.intent(MatchUpdateActivity.class)).setup().get();
        // Every scoring control is clicked while no match is loaded, and the test can pass only if
        // none of them throws. Idling the looper then runs any work those clicks posted.
        for (int v : new int[] {R.id.delete_ball, R.id.strike_bat, R.id.non_strike_bat, R.id.strike_bowl, R.id.add_ball_btn,
                R.id.change_innings, R.id.match_result_btn}) s.click(v);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(s.act).clickMenuItem(R.id.refresh_icon);
        // The "Match detail." toast shows the refresh has loaded the match.
        TestSupport.waitUntil(() -> "Match detail.".equals(ShadowToast.getTextOfLatestToast()));
        s.pick("A1", "A2", "B1");
        s.ball(R.id.single_circle);
        assertEquals("1/0 0.1 0 | A2 0 0 0 0 | A1 1 1 0 0 | B1 0.1 0 1 0", s.screen());
    }

    /** The score and edit screens get the match through a parcel, extras included. */
    @Test
    public void aParcelledMatchKeepsBothSidesExtras() {
        Match m = new Match();
        m.setTeamOneExtra(7);
        m.setTeamTwoExtra(3);
        m.setPlayingTeam("T2");
        Parcel p = Parcel.obtain();
        // The parcel is written, then rewound to position 0 so reading starts at the first value
        // written.
        m.writeToParcel(p, 0);
        p.setDataPosition(0);
        Match back = Match.CREATOR.createFromParcel(p);
        assertEquals("7 3 T2", back.getTeamOneExtra() + " " + back.getTeamTwoExtra() + " " + back.getPlayingTeam());
    }

    @Test
    public void swapStrikeAndChangeInningsReachTheStandInAndSurviveReopening() {
        Scorer s = new Scorer("live5", "2").start();
        s.open();
        s.pick("A1", "A2", "B1");
        s.ball(R.id.double_circle);
        // Swap strike puts A2 on strike without adding a ball.
        s.click(R.id.swap_strike);
        assertEquals("2/0 0.1 0 | A2 0 0 0 0 | A1 2 1 0 0 | B1 0.1 0 2 0", s.screen());
        s.ball(R.id.dot_circle);
        assertEquals("live5A2", s.stored().balls.get(1).batPlayerId);

        // Changing innings clears the screen and the history for team two's innings.
        s.click(R.id.change_innings);
        assertEquals("0/0 0.0 0 | Select Batsman 0 0 0 0 | Select Batsman 0 0 0 0 | Select Bowler 0 0 0 0", s.screen());
        assertEquals("", s.history());
        s.pick("B1", "B2", "A1");
        s.ball(R.id.four_circle);
        String screen = "4/0 0.1 0 | B1 4 1 1 0 | B2 0 0 0 0 | A1 0.1 0 4 0";
        assertEquals(screen, s.screen());
        // The store records the second team as playing, with the first innings' 2 runs kept beside
        // the new 4.
        assertEquals("live5_T2 2 4", s.stored().playingTeam + " " + s.stored().teamOneScore + " " + s.stored().teamTwoScore);

        s.open();
        assertEquals(screen, s.screen());
        assertEquals("A1 to B1, 4 runs, 0.1\n", s.history());
        // Changing innings again from the reopened screen goes back to the first innings, with its
        // two balls and 2/0 in 0.2 overs.
        s.click(R.id.change_innings);
        assertEquals("B1 to A2, 0 runs, 0.2\nB1 to A1, 2 runs, 0.1\n", s.history());
        assertEquals("2/0 0.2 0", s.screen().substring(0, 9));
    }

    @Test
    public void resultPopupRefusesAnEmptyResultThenFinishesTheMatch() {
        Scorer s = new Scorer("live6", "2").start();
        s.open();
        s.click(R.id.match_result_btn);
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText result = popup.findViewById(R.id.match_result);
        // Saving with an empty result gets a field error and leaves the stored result unset.
        popup.findViewById(R.id.save_result).performClick();
        assertEquals("Required", result.getError().toString());
        assertNull(s.stored().result);

        result.setText("LIVE6B won by 2 wickets");
        ((Spinner) popup.findViewById(R.id.man_of_match)).setSelection(5);
        ((Spinner) popup.findViewById(R.id.wining_team)).setSelection(1);
        popup.findViewById(R.id.save_result).performClick();
        // The activity finishes once the save has gone through.
        TestSupport.waitUntil(() -> s.act.isFinishing());
        assertEquals("Please refresh to get updates.", ShadowToast.getTextOfLatestToast());
        Store.Match m = s.stored();
        assertEquals("LIVE6B won by 2 wickets live6_T2 Finished live6B2", m.result + " " + m.winingTeam + " " + m.resultType + " " + m.manMatch);
        try {
            // Afterwards the owner's match lists show no live match and this match as the only
            // result.
            JSONObject lists = new JSONObject(TestSupport.post("player/get_upcoming_matches", "player_id", s.owner));
            JSONArray results = lists.getJSONArray("result_matches");
            assertEquals("0 1 live6_M", lists.getJSONArray("live_matches").length() + " " + results.length() + " "
                    + results.getJSONObject(0).getJSONObject("Matchs").getString("match_id"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    @Config(qualifiers = "de")
    public void oversAndBallsConvertBothWaysInAnyLocale() {
        // 12.3 overs is 12*6+3 = 75 balls, 0.5 is 5 and 1.0 is 6. The string "1.5" gives 11, and
        // the unparseable "x" gives 0. The de qualifier makes the comma the locale's decimal
        // separator, so these pass only if parsing ignores the locale.
        assertEquals("75 5 6 0 11 0", Constents.convertOverToBall(12.3) + " " + Constents.convertOverToBall(0.5) + " "
                + Constents.convertOverToBall(1.0) + " " + Constents.convertOverToBall(0) + " "
                + Constents.convertOverToBall("1.5") + " " + Constents.convertOverToBall("x"));
        // Going back, 75 balls becomes 12.3 written with a dot, 6 becomes 1.0, 5 becomes 0.5 and 0
        // becomes 0.0, whatever the locale.
        assertEquals("12.3 1.0 0.5 0.0", Constents.convertBallToOver(75) + " " + Constents.convertBallToOver(6) + " "
                + Constents.convertBallToOver(5) + " " + Constents.convertBallToOver(0));
    }

    /**
     * Reads the colour the circle's GradientDrawable was filled with, taken as its default-state
     * colour.
     */
    private static int colour(Activity a, int id) {
        return ((GradientDrawable) a.findViewById(id).getBackground()).getColor().getDefaultColor();
    }
}
