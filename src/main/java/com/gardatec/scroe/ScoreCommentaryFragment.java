/*
 * Shows the ball-by-ball commentary of one innings at a time, grouped into overs, in a
 * RecyclerView. The two buttons pick the innings: onClick relabels them from the match's batting
 * team, rebuilds overList from that innings' Score list, and names each bowler from the other
 * side's Playing list. The list is reversed so the latest over comes first, and the adapter is
 * notified. overList is shared with the adapter, so it is changed in place and never replaced.
 * match and the four lists are never assigned in this class.
 */
package com.gardatec.scroe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gardatec.R;
import com.gardatec.match.Match;
import com.gardatec.match.Playing;
import com.gardatec.match.Score;
import com.gardatec.utility.Theme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ScoreCommentaryFragment extends Fragment implements View.OnClickListener {



    private Button fisrt_played_team_btn, second_player_team_btn;
    private RecyclerView score_recycler;
    public List<Score> firstPlayedScoreList;
    public List<Score> secondPlayerScoreList;
    /**
     * Bowler names for an innings come from the other side's list: the first innings pairs with
     * secondPlayedPlayerList and the second innings with firstPlayedPlayerList.
     */
    List<Playing> firstPlayedPlayerList;
    List<Playing> secondPlayedPlayerList;
    private ScoreCommentaryAdapter adapter;
    public Match match;
    LinearLayoutManager mLayoutManager;
    /**
     * The adapter keeps this same instance, so createBallHistory clears and refills it rather than
     * assigning a new list.
     */
    private ArrayList<Over> overList = new ArrayList<Over>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.score_commentary_fragment, container, false);
        fisrt_played_team_btn = (Button) rootView.findViewById(R.id.fisrt_played_team_btn);
        second_player_team_btn = (Button) rootView.findViewById(R.id.second_player_team_btn);

        score_recycler = (RecyclerView) rootView.findViewById(R.id.score_recycler);
        score_recycler.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        score_recycler.setLayoutManager(mLayoutManager);
        adapter = new ScoreCommentaryAdapter(this, overList);
        score_recycler.setAdapter(adapter);
        fisrt_played_team_btn.setOnClickListener(this);
        second_player_team_btn.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onClick(View v) {
        // With no match or no batting team, a click does nothing, and the buttons keep their
        // layout text and colours.
        if (match != null && match.getBattingTeam() != null) {
            // The button labelled with the batting team is treated as the first innings.
            if (match.getBattingTeam().equals(match.getTeamOneId())) {
                fisrt_played_team_btn.setText(match.getTeamOneTitle());
                second_player_team_btn.setText(match.getTeamTwoTitle());
            } else {
                fisrt_played_team_btn.setText(match.getTeamTwoTitle());
                second_player_team_btn.setText(match.getTeamOneTitle());
            }
            switch (v.getId()) {
                case R.id.fisrt_played_team_btn:
                    createBallHistory(firstPlayedScoreList, secondPlayedPlayerList);
                    // The chosen button takes the secondary text colour and the other takes the
                    // primary colour; the second case swaps them.
                    fisrt_played_team_btn.setTextColor(Theme.textColorSecondary(getContext()));
                    second_player_team_btn.setTextColor(Theme.primaryColor(getContext()));
                    break;
                case R.id.second_player_team_btn:
                    createBallHistory(secondPlayerScoreList, firstPlayedPlayerList);
                    fisrt_played_team_btn.setTextColor(Theme.primaryColor(getContext()));
                    second_player_team_btn.setTextColor(Theme.textColorSecondary(getContext()));
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume simulates a click on the first button, so the view returns to the first
        // innings even if the second was showing.
        fisrt_played_team_btn.performClick();
    }

    /**
     * Groups consecutive balls by bowler id: a new over starts whenever a ball's bowler differs
     * from the previous ball's. For bowlers A,A,A,B,B with runs 4,0,1,2,0 this gives over 1 (A,
     * run 5, score 5) and over 2 (B, run 2, score 7). Only run resets per over, so score and
     * wicket are running innings totals. Every bowler id must have a matching entry in playerList,
     * or the lookup fails.
     */
    private void createBallHistory(List<Score> playingScoreList, List<Playing> playerList) {

        // With a null list the old overs stay as they are; only a rebuilt list is reversed below.
        if (playingScoreList != null) {
            overList.clear();
            String id = null;
            Score s = null;
            Iterator<Score> list_itr = playingScoreList.iterator();
            ArrayList<Score> scoreList = new ArrayList<Score>();
            // over_no counts bowler changes, so an over here is a spell by one bowler, not a fixed
            // number of balls.
            int over_no = 1;
            int run = 0;
            int wicket = 0;
            int score = 0;
            while (list_itr.hasNext()) {
                s = list_itr.next();
                // The first ball seeds the current bowler id.
                if (id == null)
                    id = s.getBallPlayerId();
                System.out.println("LOG: score "+s);
                if (id.equals(s.getBallPlayerId())) {
                    scoreList.add(s);
                } else {
                    // bowler changed: close the current over
                    Over o = new Over();
                    o.setScoreList(scoreList);
                    o.setRun(run);
                    o.setScore(score);
                    o.setWicket(wicket);
                    o.setOver(over_no);
                    Playing p = new Playing();
                    p.setPlayerId(id);
                    // indexOf matches a Playing that carries only the id, so this lookup depends
                    // on Playing.equals comparing player ids.
                    p = playerList.get(playerList.indexOf(p));
                    o.setBowler(p.getFirstName() + " " + p.getLastName());
                    overList.add(o);
                    run = 0;
                    over_no++;
                    // The closed over holds a copy of these balls (Over.setScoreList), so the
                    // list is cleared for the next over.
                    scoreList.clear();
                    scoreList.add(s);
                    id = s.getBallPlayerId();
                }
                // Runs are added after a closed over is built, so a new bowler's first ball counts
                // toward the new over.
                run += s.getRuns();
                score += s.getRuns();
                // getWkt must be non-null for every ball.
                if (s.getWkt().equals("Out"))
                    wicket++;
            }

            // Closes the last spell, which the loop never closes because no later bowler change
            // follows it; an empty score list adds no over.
            if (scoreList.size() > 0) {
                Over o = new Over();
                o.setRun(run);
                o.setScore(score);
                o.setWicket(wicket);
                o.setOver(over_no);
                Playing p = new Playing();
                // s is the last ball, and its bowler id equals id at this point.
                p.setPlayerId(s.getBallPlayerId());
                p = playerList.get(playerList.indexOf(p));
                o.setBowler(p.getFirstName() + " " + p.getLastName());
                o.setScoreList(scoreList);
                System.out.println("LOG: scoreList size : "+id+", "+scoreList.size());
                overList.add(o);
                scoreList.clear();
            }
            System.out.println("LOG: size of list is "+ overList.size());

        }
        if (playingScoreList != null) Collections.reverse(overList);
        // The adapter is notified even when the list was null, so it redraws the previous overs.
        adapter.notifyDataSetChanged();
    }



}
