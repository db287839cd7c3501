/*
 * Builds a two-innings scorecard: each button picks one innings and passes that side's player
 * list, the other side's player list and that innings' score list to createUI, which rebuilds the
 * batting and bowling rows from inflated templates. The public lists and match must be set before
 * any click, because onClick reads them directly. updateUI presses the first button in code to
 * draw the first innings. The team named by getBattingTeam is treated as the side that batted
 * first, which decides both the button labels and which team's totals selectTeamOne or
 * selectTeamTwo writes into the header.
 */
package com.gardatec.scroe;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardatec.R;
import com.gardatec.match.Match;
import com.gardatec.match.Playing;
import com.gardatec.match.Score;
import com.gardatec.utility.Theme;

import java.util.Iterator;
import java.util.List;

public class DetailedScoreFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set by the caller before any button is pressed. Each player list pairs with the score list
	 * of the same innings, and the opposing player list supplies the bowlers.
	 */
	public List<Playing> firstPlayedPlayerList;
	public List<Playing> secondPlayedPlayerList;
	public List<Score> firstPlayedScoreList;
	public List<Score> secondPlayerScoreList;
	public Match match;

	LinearLayout batsmans_one;
	LinearLayout bowlers_one;
	TextView selected_team_score;
	TextView player_notplayed;

	/**
	 * Reassigned for every row createUI builds; each holder only groups one row's views while that
	 * row is filled in.
	 */
	private BatsmanViewHolder batsmanHolder;
	private BowlerViewHolder bowlerHolder;

	Button fisrt_played_team_btn;
	Button second_player_team_btn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.detailed_score_fragment,
				container, false);

		batsmans_one = rootView.findViewById(R.id.batsmans_one);
		bowlers_one = rootView.findViewById(R.id.bowlers_one);

		fisrt_played_team_btn = (Button) rootView
				.findViewById(R.id.fisrt_played_team_btn);
		second_player_team_btn = (Button) rootView
				.findViewById(R.id.second_player_team_btn);

		selected_team_score = rootView.findViewById(R.id.selected_team_score);
		player_notplayed = rootView.findViewById(R.id.player_notplayed);

		fisrt_played_team_btn.setOnClickListener(this);
		second_player_team_btn.setOnClickListener(this);

		return rootView;
	}

	
	/**
	 * Button labels are rewritten from match on every click, so they follow its current team ids.
	 * For example, if getBattingTeam equals getTeamOneId, the first button reads team one's title
	 * and the second reads team two's.
	 */
	@Override
	public void onClick(View v) {
		
		//set team name
		if(match.getBattingTeam().equals(match.getTeamOneId())){
			fisrt_played_team_btn.setText(match.getTeamOneTitle());
			second_player_team_btn.setText(match.getTeamTwoTitle());
		}else{
			fisrt_played_team_btn.setText(match.getTeamTwoTitle());
			second_player_team_btn.setText(match.getTeamOneTitle());
		}
		
		switch (v.getId()) {
		case R.id.fisrt_played_team_btn:
			createUI(firstPlayedPlayerList, secondPlayedPlayerList, firstPlayedScoreList);
			// The button of the innings being shown takes the secondary text colour and the other
			// takes the primary colour, marking the current choice.
			fisrt_played_team_btn.setTextColor(Theme.textColorSecondary(getContext()));
			second_player_team_btn.setTextColor(Theme.primaryColor(getContext()));
			
			System.out.println("LOG: getBatting "+match.getBattingTeam()+", getTeamOneId "+match.getTeamOneId());
			
			if(match.getBattingTeam().equals(match.getTeamOneId())){
				selectTeamOne();
			}else{
				selectTeamTwo();
			}
			break;
		case R.id.second_player_team_btn:
			createUI(secondPlayedPlayerList, firstPlayedPlayerList, secondPlayerScoreList);
			fisrt_played_team_btn.setTextColor(Theme.primaryColor(getContext()));
			second_player_team_btn.setTextColor(Theme.textColorSecondary(getContext()));

			// Inverted test: the second innings belongs to whichever team did not match
			// getBattingTeam, so the header names that team.
			if(!match.getBattingTeam().equals(match.getTeamOneId())){
				selectTeamOne();
			}else{
				selectTeamTwo();
			}
			break;
		default:
			break;
		}
	}
	
	public void selectTeamOne(){
		selected_team_score.setText(match.getTeamOneTitle()+" "+match.getTeamOneScore()+"/"+match.getTeamOneWkts()
				+", Overs "+match.getTeamOneOvers()+", Extras "+match.getTeamOneExtra());
	}
	
	public void selectTeamTwo(){
		selected_team_score.setText(match.getTeamTwoTitle()+" "+match.getTeamTwoScore()+"/"+match.getTeamTwoWkts()
				+", Overs "+match.getTeamTwoOvers()+", Extras "+match.getTeamTwoExtra());
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * performClick runs onClick for the first button, so this draws the first innings;
	 * onCreateView must have run and match must be set.
	 */
	public void updateUI() {
		fisrt_played_team_btn.performClick();
	}

	/**
	 * Clears both row containers before refilling them, so repeated calls replace the rows instead
	 * of appending to them. Batting rows come from playingTeamList, with dismissals looked up in
	 * scoreList. Bowling rows come from bowlingTeamList, which also supplies the bowler named in
	 * each dismissal.
	 */
	public void createUI(List<Playing> playingTeamList,
			List<Playing> bowlingTeamList, List<Score> scoreList) {

		System.out.println("LOG: playingTeamList size "+playingTeamList.size());
		StringBuffer notplayedStr = new StringBuffer();
		notplayedStr.append("Not Batted: ");

		if (playingTeamList!=null) {
			batsmans_one.removeAllViews();

			for (Iterator<Playing> itr = playingTeamList.iterator(); itr
					.hasNext();) {
				Playing playing = itr.next();
				// A playing order of zero or less means the batsman never came in, so the name
				// joins the not-batted line and gets no row. Two such players, A B and C D, give
				// "Not Batted: A B, C D, ".
				if (playing.getPlayingOrder() <= 0) {
					notplayedStr.append(playing.getFirstName() + " "	+ playing.getLastName() + ", ");
					continue;
				}

				View view = ((LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.player_batting_template, null);
				batsmanHolder = new BatsmanViewHolder();

				batsmanHolder.batsman_name = view
						.findViewById(R.id.batsman_name);
				batsmanHolder.batsman_wicket = view
						.findViewById(R.id.batsman_wicket);
				batsmanHolder.batsman_run = view
						.findViewById(R.id.batsman_run);
				batsmanHolder.batsman_balls = view
						.findViewById(R.id.batsman_balls);
				batsmanHolder.batsman_4s = view
						.findViewById(R.id.batsman_4s);
				batsmanHolder.batsman_6s = view
						.findViewById(R.id.batsman_6s);

				batsmanHolder.batsman_name.setText(playing.getFirstName() + " "
						+ playing.getLastName());

				// Only a wicket status of exactly "Out" gets dismissal text; null or any other
				// value shows "not out", with the name and status in bold.
				if (playing.getWktStatus() != null
						&& playing.getWktStatus().equals("Out")) {

					Score score = null;
					for (Iterator<Score> scoreItr = scoreList.iterator(); scoreItr
							.hasNext();) {
						Score temp = scoreItr.next();
						// When several "Out" entries match this batsman (facing, or run out at
						// the other end), the last one in the list wins.
						if ((temp.getBatPlayerId().equals(playing.getPlayerId()) || playing.getPlayerId().equals(temp.getRunoutPlayerId()))
								&& temp.getWkt().equals("Out")) {
							score = temp;
						}
					}
					if (score != null) {
						System.out.println("LOG: ball player id "+score.getBallPlayerId());
						System.out.println("LOG: bowlingTeamList size "+bowlingTeamList.size());

						// The bowler is found by indexOf with a Playing that holds only the ball
						// player id of the last matching entry. With no matching entry, the wicket
						// text stays as the template set it.
						Playing p = new Playing();
						p.setPlayerId(score.getBallPlayerId());
						Playing p1 = bowlingTeamList.get(bowlingTeamList
								.indexOf(p));

						batsmanHolder.batsman_wicket.setText("b "
								+ p1.getFirstName() + " " + p1.getLastName());
					}
				} else {
					batsmanHolder.batsman_wicket.setText("not out");
					batsmanHolder.batsman_wicket.setTypeface(null,	Typeface.BOLD);
					batsmanHolder.batsman_name.setTypeface(null, Typeface.BOLD);
				}

				// Runs, balls, fours and sixes come from the player's own totals, not from
				// scoreList.
				batsmanHolder.batsman_run.setText(String.valueOf(playing
						.getRuns()));
				batsmanHolder.batsman_balls.setText(String.valueOf(playing
						.getBalls()));
				batsmanHolder.batsman_4s.setText(String.valueOf(playing
						.getFours()));
				batsmanHolder.batsman_6s.setText(String.valueOf(playing
						.getSixs()));

				System.out.println("LOG: player name "+batsmanHolder.batsman_name.getText());
				
				batsmans_one.addView(view);
			}

			// Set once after the loop, so the text lists every batsman of this side who did not
			// bat.
			player_notplayed.setText(notplayedStr.toString());

		}

		if (bowlingTeamList!=null) {

			bowlers_one.removeAllViews();
			for (Iterator<Playing> itr = bowlingTeamList.iterator(); itr
					.hasNext();) {
				Playing playing = itr.next();

				// A bowling order of zero or less means the player did not bowl, so no row is
				// added.
				if (playing.getBowlingOrder() <= 0) {
					continue;
				}

				View view = ((LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.player_bowling_template, null);
				bowlerHolder = new BowlerViewHolder();

				bowlerHolder.bowler_name = view
						.findViewById(R.id.bowler_name);
				bowlerHolder.bowler_over = view
						.findViewById(R.id.bowler_over);
				bowlerHolder.bowler_maiden = view
						.findViewById(R.id.bowler_maiden);
				bowlerHolder.bowler_run = view
						.findViewById(R.id.bowler_run);
				bowlerHolder.bowler_wkts = view
						.findViewById(R.id.bowler_wkts);

				bowlerHolder.bowler_name.setText(playing.getFirstName() + " "	+ playing.getLastName());
				bowlerHolder.bowler_over.setText(String.valueOf(playing	.getOvers()));
				bowlerHolder.bowler_maiden.setText(String.valueOf(playing.getMaiden()));
				bowlerHolder.bowler_run.setText(String.valueOf(playing .getOverRuns()));
				bowlerHolder.bowler_wkts.setText(String.valueOf(playing .getWkts()));

				bowlers_one.addView(view);
			}
		}

	}

	static class BatsmanViewHolder {
		public TextView batsman_name;
		public TextView batsman_wicket;
		public TextView batsman_run;
		public TextView batsman_balls;
		public TextView batsman_4s;
		public TextView batsman_6s;
	}

	static class BowlerViewHolder {
		public TextView bowler_name;
		public TextView bowler_over;
		public TextView bowler_maiden;
		public TextView bowler_run;
		public TextView bowler_wkts;
	}
}
