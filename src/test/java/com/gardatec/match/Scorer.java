/*
 * Builds a scoring fixture for the match screen tests. The constructor signs in an owner, posts
 * four players per side and two teams that each also list the owner, then creates the match,
 * collecting each player into a JSON fragment for start. open launches the scoring screen from an
 * intent shaped like the lists' own. pick, ball and undo then drive it, handing the add-ball
 * screen's result back by hand. screen, backend and history render the display, the stored figures
 * and the ball history as compact strings for assertions.
 */
package com.gardatec.match;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardatec.R;
import com.gardatec.TestSupport;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** A started match on the stand-in (teams of four, A1..A4 bat first against B1..B4) and its scoring screen. */
public final class Scorer {

    /**
     * All ids come from the tag: tag_M for the match, tag_T1 and tag_T2 for the teams. owner is
     * the signed-in player's id.
     */
    public final String id, one, two, owner;
    private final String tag;
    /**
     * Holds entries of the form ,{player_id, team_id}, each with a leading comma, for the start
     * payload.
     */
    private final StringBuilder players = new StringBuilder();
    /**
     * Set by open. pick, ball, undo, click, text, screen and history all read from it.
     */
    public MatchUpdateActivity act;

    public Scorer(String tag, String overs) {
        owner = TestSupport.signIn(tag + "@example.com", "pw");
        this.tag = tag;
        id = tag + "_M";
        one = tag + "_T1";
        two = tag + "_T2";
        // Player ids are the tag, a letter and a number, so tag X gives XA1 to XA4 and XB1 to XB4.
        // The owner leads both teams' playerids but is not added to the start payload.
        for (String t : new String[] {"A", "B"}) {
            String ids = owner;
            for (int i = 1; i <= 4; i++) {
                // The tag is each player's last name, and row and history strip it back out of
                // displayed names.
                TestSupport.post("player/add_player", "player_id", tag + t + i, "email", tag + t + i + "@example.com",
                        "mobile", "-", "first_name", t + i, "last_name", tag, "creater_id", owner);
                ids += "," + tag + t + i;
                players.append(",{\"player_id\":\"").append(tag + t + i).append("\",\"team_id\":\"")
                        .append(t.equals("A") ? one : two).append("\"}");
            }
            TestSupport.post("player/team_create", "team_id", t.equals("A") ? one : two, "team_name", tag + t,
                    "creater_id", owner, "playerids", ids);
        }
        TestSupport.post("player/match_create", "match_id", id, "owner_id", owner, "match_name", tag,
                "match_date", "2024-03-05 09:05:00", "team_one_id", one, "team_two_id", two, "match_overs", overs,
                "match_venue", "Park");
    }

    /** Starts the match as MatchStartViewActivity does: team one won the toss and bats, all players play. */
    public Scorer start() {
        // substring(1) drops the first entry's leading comma, so the collected entries form a
        // valid JSON array body.
        TestSupport.post("player/strat_match", "json_post", "{\"match_id\":\"" + id + "\",\"toss_won\":\"" + one
                + "\",\"batting_team\":\"" + one + "\",\"players\":[" + players.substring(1) + "]}");
        return this;
    }

    /** The match as the match lists hand it to the score and scoring screens. */
    public Intent intent(Class<?> screen) {
        // Copies the stored name, overs, venue, type and status into a Match, upper-casing the
        // name and team titles and leaving logos empty. The class name makes the intent target the
        // given screen.
        Store.Match m = stored();
        Match match = new Match();
        match.setMatchId(id);
        match.setName(m.name.toUpperCase());
        match.setTeamOneId(one);
        match.setTeamTwoId(two);
        match.setOvers(m.overs);
        match.setVenue(m.venue);
        match.setType(m.type);
        match.setStatus(m.status);
        match.setTeamOneTitle(Backend.current.store.teams.get(one).title.toUpperCase());
        match.setTeamTwoTitle(Backend.current.store.teams.get(two).title.toUpperCase());
        match.setTeamOneLogo("");
        match.setTeamTwoLogo("");
        return new Intent().setClassName("com.gardatec", screen.getName()).putExtra("MatchObject", match);
    }

    public MatchUpdateActivity open() {
        // Resetting first means the wait below can only succeed on this screen's own detail toast.
        ShadowToast.reset();
        act = Robolectric.buildActivity(MatchUpdateActivity.class, intent(MatchUpdateActivity.class)).setup().get();
        // After the detail loads, the loop that follows drains every activity the screen started
        // for result, so ball later reads only its own add-ball request.
        TestSupport.waitUntil(() -> "Match detail.".equals(ShadowToast.getTextOfLatestToast()));
        while (shadowOf(act).getNextStartedActivityForResult() != null) ;
        return act;
    }

    public Store.Match stored() {
        return Backend.current.store.matches.get(id);
    }

    public Store.MatchPlayer player(String first) {
        // Players are keyed by tag plus short name, so player("A1") looks up the record for tagA1.
        return stored().players.get(tag + first);
    }

    /** Taps a player panel and picks the named player ("A1") from its list. */
    public void pick(int panel, String first) {
        // The panel opens a list dialog. The item starting with the short name and a space is
        // chosen, so A1 matches A1 followed by the tag and not a longer name.
        act.findViewById(panel).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(d).getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].toString().startsWith(first + " ")) {
                shadowOf(d).clickOnItem(i);
                return;
            }
        // Fails with the offered item texts when no item matches.
        throw new AssertionError(first + " not in " + Arrays.toString(items));
    }

    public void pick(String striker, String nonStriker, String bowler) {
        pick(R.id.strike_bat, striker);
        pick(R.id.non_strike_bat, nonStriker);
        pick(R.id.strike_bowl, bowler);
    }

    /** Opens add ball, taps the given views (a spinner id is followed by the position to choose), confirms. */
    public void ball(int... taps) {
        // Reset so a refusal reports the screen's current toast and the final wait sees a fresh
        // Ball added.
        ShadowToast.reset();
        click(R.id.add_ball_btn);
        IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        // No add-ball screen was started, so the screen's toast and current display are reported.
        if (r == null) throw new AssertionError(ShadowToast.getTextOfLatestToast() + " " + screen());
        AddBallActivity add = Robolectric.buildActivity(AddBallActivity.class, r.intent).setup().get();
        for (int i = 0; i < taps.length; i++) {
            View v = add.findViewById(taps[i]);
            // A spinner id takes the next value as its position. For example, taps of spinnerId,
            // 2, buttonId select position 2 and then click the button.
            if (v instanceof Spinner) ((Spinner) v).setSelection(taps[++i]);
            else v.performClick();
            // Idling after each tap lets listeners update the form before the next one.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        add.findViewById(R.id.add_ball_btn).performClick();
        assertTrue(add.isFinishing());
        // The add-ball result is delivered to the scoring screen by hand, and the screen then
        // posts the ball.
        shadowOf(act).receiveResult(r.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TestSupport.waitUntil(() -> "Ball added.".equals(ShadowToast.getTextOfLatestToast()));
    }

    public void undo() {
        ShadowToast.reset();
        click(R.id.delete_ball);
        // Waits for the screen's own toast, so the removal has finished before the caller checks
        // anything.
        TestSupport.waitUntil(() -> "Remove Ball.".equals(ShadowToast.getTextOfLatestToast()));
    }

    public void click(int view) {
        act.findViewById(view).performClick();
    }

    public String text(int view) {
        return ((TextView) act.findViewById(view)).getText().toString();
    }

    /** Score, overs, extras | striker name runs balls 4s 6s | non-striker ... | bowler overs maiden runs wkts. */
    public String screen() {
        // Runs are joined with spaces within each row and with bars between the striker,
        // non-striker and bowler rows.
        return text(R.id.score_txt) + " " + text(R.id.overs_txt) + " " + text(R.id.extras_txt) + " | "
                + row(R.id.strike_bat, R.id.strike_bat_run, R.id.strike_bat_balls, R.id.strike_bat_4s, R.id.strike_bat_6s)
                + " | " + row(R.id.non_strike_bat, R.id.non_strike_bat_run, R.id.non_strike_bat_balls,
                        R.id.non_strike_bat_4s, R.id.non_strike_bat_6s)
                + " | " + row(R.id.strike_bowl, R.id.strike_bowl_over, R.id.strike_bowl_maiden, R.id.strike_bowl_run,
                        R.id.strike_bowl_wkts);
    }

    private String row(int... views) {
        StringBuilder s = new StringBuilder();
        // Values are joined with single spaces, and the tag suffix is removed, so a shown name
        // like A1 followed by the tag reads A1.
        for (int v : views) s.append(s.length() == 0 ? "" : " ").append(text(v).replace(" " + tag, ""));
        return s.toString();
    }

    /** The stand-in's totals and figures: what a reload would show. */
    public String backend() {
        Store.Match m = stored();
        // Each side appears as score/wickets, then overs, then x and the extras, followed by the
        // count of stored balls.
        StringBuilder s = new StringBuilder(m.teamOneScore + "/" + m.teamOneWkts + " " + m.teamOneOvers + " x"
                + m.teamOneExtra + " " + m.teamTwoScore + "/" + m.teamTwoWkts + " " + m.teamTwoOvers + " x"
                + m.teamTwoExtra + " balls " + m.balls.size());
        // Lists only players with some figure or a status other than NotOut. Each appears under
        // its last two id characters, such as A1, with runs, balls, fours, sixes, wicket status,
        // overs bowled, runs conceded and wickets.
        for (Store.MatchPlayer p : m.players.values())
            if (p.runs + p.balls + p.overs + p.overRuns + p.wkts > 0 || !p.wktStatus.equals("NotOut")) s.append(" ").append(p.playerId.substring(p.playerId.length() - 2)).append(":").append(p.runs).append(",")
                    .append(p.balls).append(",").append(p.fours).append(",").append(p.sixs).append(",")
                    .append(p.wktStatus).append(",").append(p.overs).append(",").append(p.overRuns).append(",")
                    .append(p.wkts);
        return s.toString();
    }

    /** History rows, newest first. */
    public String history() {
        // Reads each history row in view order and strips the tag from names, as row does.
        ViewGroup rows = act.findViewById(R.id.runs_layout);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            s.append(((TextView) rows.getChildAt(i)).getText().toString().replace(" " + tag, "")).append("\n");
        return s.toString();
    }
}
