/*
 * Shows the live state of a match: both teams' totals, the playing side's run rate and extras, the
 * two batsmen, the current bowler, and the result with the man of the match once finished. Callers
 * set match, the first- and second-played lists and the three selected player ids; updateData maps
 * the lists onto batting and bowling sides, then calls updateUI. updateUI, also run from onResume,
 * does nothing while match is null and otherwise refreshes the scoreboard, the player rows and the
 * match status in that order. Shown players are looked up by player id and flagged with their
 * strike role.
 */
package com.gardatec.scroe;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardatec.R;
import com.gardatec.match.Match;
import com.gardatec.match.Playing;
import com.gardatec.utility.Constents;
import com.gardatec.utility.Theme;

import java.util.List;

public class LiveScoreFragment extends Fragment {

	public Match match;
	public List<Playing> playingTeamList;
	public List<Playing> bowlingTeamList;
	
	/**
	 * Player ids of the current striker, non-striker and bowler. Null shows a prompt and zero
	 * figures in that row.
	 */
	public String strikeBatsman = null,nonStrikeBatsman=null,strikeBowler=null;
	
	LinearLayout result_section,man_of_match_section;
	TextView result_txt,man_of_match;
	
	TextView score_team;				TextView score_txt;				TextView overs_txt;
	TextView op_score_team;				TextView op_score_txt;			TextView op_overs_txt;
	TextView runrate_txt;				TextView extras_txt;
											
	TextView strike_bat;				TextView strike_bat_run;		TextView strike_bat_balls;	TextView strike_bat_4s;	TextView strike_bat_6s;
	TextView non_strike_bat;			TextView non_strike_bat_run;	TextView non_strike_bat_balls;	TextView non_strike_bat_4s; TextView non_strike_bat_6s;
	TextView strike_bowl;				TextView strike_bowl_over;		TextView strike_bowl_maiden;	TextView strike_bowl_run; TextView strike_bowl_wkts;
	
	/**
	 * Package-visible lists of the sides that batted first and second; updateData maps them onto
	 * playingTeamList and bowlingTeamList.
	 */
	List<Playing> firstPlayedPlayerList;
	List<Playing> secondPlayedPlayerList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only looks up the views; nothing is filled in until updateUI runs with match set.
		View rootView = inflater.inflate(R.layout.live_score_fragment,
				container, false);
		
		//match status
		result_section = rootView.findViewById(R.id.result_section);
		man_of_match_section = rootView.findViewById(R.id.man_of_match_section);
		result_txt = rootView.findViewById(R.id.result_txt);
		man_of_match = rootView.findViewById(R.id.man_of_match);
		
		//score board info
		score_team = rootView.findViewById(R.id.score_team);	score_txt = rootView.findViewById(R.id.score_txt);	overs_txt = rootView.findViewById(R.id.overs_txt);
		op_score_team = rootView.findViewById(R.id.op_score_team); op_score_txt = rootView.findViewById(R.id.op_score_txt);  op_overs_txt = rootView.findViewById(R.id.op_overs_txt);
		runrate_txt = rootView.findViewById(R.id.runrate_txt); extras_txt = rootView.findViewById(R.id.extras_txt);
		
		//player detail
		strike_bat = rootView.findViewById(R.id.strike_bat); 
		strike_bat_run = rootView.findViewById(R.id.strike_bat_run);
		strike_bat_balls = rootView.findViewById(R.id.strike_bat_balls);
		strike_bat_4s = rootView.findViewById(R.id.strike_bat_4s);
		strike_bat_6s = rootView.findViewById(R.id.strike_bat_6s);
		non_strike_bat = rootView.findViewById(R.id.non_strike_bat); 
		non_strike_bat_run = rootView.findViewById(R.id.non_strike_bat_run);
		non_strike_bat_balls = rootView.findViewById(R.id.non_strike_bat_balls);
		non_strike_bat_4s = rootView.findViewById(R.id.non_strike_bat_4s);
		non_strike_bat_6s = rootView.findViewById(R.id.non_strike_bat_6s);
				
		strike_bowl = rootView.findViewById(R.id.strike_bowl);
		strike_bowl_over = rootView.findViewById(R.id.strike_bowl_over);
		strike_bowl_maiden = rootView.findViewById(R.id.strike_bowl_maiden);
		strike_bowl_run = rootView.findViewById(R.id.strike_bowl_run);
		strike_bowl_wkts = rootView.findViewById(R.id.strike_bowl_wkts);		

		return rootView;
	}

	@Override
	public void onResume() {
		// Redraws on every resume, so figures that changed while the fragment was hidden appear.
		System.out.println("LOG: on resume "+match);
		super.onResume();
		
		updateUI();
	}
	
	/**
	 * When the team now playing is the one that batted first, the first-played list becomes the
	 * batting side and the second-played list the bowling side; otherwise the two swap. With match
	 * null the sides keep their previous assignment and updateUI draws nothing.
	 */
	public void updateData(Context ctx) {
		
		System.out.println("LOG: update");
		
		if(match!=null){
			if(match.getPlayingTeam().equals(match.getBattingTeam())){
				playingTeamList = firstPlayedPlayerList;
				bowlingTeamList = secondPlayedPlayerList;
			}else{
				playingTeamList = secondPlayedPlayerList;
				bowlingTeamList = firstPlayedPlayerList;
			}
		}
		
		updateUI();
		
	}

	public void updateUI() {
		
		if(match!=null){
			System.out.println("LOG: update match score "+match.getMatchId());
			updateScoreBoard();
			updatePlayerStrike();
			updateMatchStatus();
		}
	}
	
	/**
	 * Acts only when the result type equals "Finished"; for any other value nothing here changes,
	 * so both sections keep whatever visibility they had.
	 */
	private void updateMatchStatus(){
		if(match!=null && match.getResultType().equals("Finished")){
			result_section.setVisibility(View.VISIBLE);
			man_of_match_section.setVisibility(View.VISIBLE);
			result_txt.setText(match.getResult());
			
			//man of the match may come from either team
			Playing p = new Playing();
			p.setPlayerId(match.getManMatch());
			// indexOf with an id-only Playing relies on equals comparing player ids. If the id is
			// in neither list, or missing, the man-of-the-match line is hidden.
			int i = playingTeamList.indexOf(p);
			Playing p1 ;
			// The batting side is searched first, then the bowling side; null means the id was
			// found in neither.
			if(i>=0){
				p1 = playingTeamList.get(i);
			}else{
				i = bowlingTeamList.indexOf(p);
				p1 = i>=0 ? bowlingTeamList.get(i) : null;
			}
			if(p1!=null){
				man_of_match.setText(p1.getFirstName()+" "+p1.getLastName());
			}else{
				man_of_match_section.setVisibility(View.GONE);
			}
		}		
	}
	
	/**
	 * Each call fills a separate row of views, so the order of the three calls does not change
	 * what is shown.
	 */
	private void updatePlayerStrike(){	
		setStrikePlayer(Constents.STRIKEBATSMAN);
		setStrikePlayer(Constents.NONSTRIKEBATSMAN);		
		setStrikePlayer(Constents.STRIKEBOWLER);		
	}
	
	/**
	 * type selects which row to fill; a value matching none of the three constants changes
	 * nothing.
	 */
	private void setStrikePlayer(int type){
		
		System.out.println("LOG:  selected strikeBatsman : "+strikeBatsman);
		
		if(type == Constents.STRIKEBATSMAN){
			if(strikeBatsman!=null){
			
				Playing p = getStrikePlayer();
				System.out.println("LOG:  selected strikeBatsman name : "+p.getFirstName());
				if(p!=null){
				// When the id is found, p is the element of playingTeamList itself, so the strike
				// flag set here stays on that shared object.
				p.setStrikeBatsman(Constents.STRIKEBATSMAN);
				strike_bat.setText(p.getFirstName()+" "+p.getLastName());
				strike_bat_run.setText(String.valueOf(p.getRuns()));
				strike_bat_balls.setText(String.valueOf(p.getBalls()));
				strike_bat_4s.setText(String.valueOf(p.getFours()));
				strike_bat_6s.setText(String.valueOf(p.getSixs()));
				}
				System.out.println("LOG: detail info change player order "+(p.getFirstName()+":"+p.getPlayingOrder()));
			}else{
				// No striker chosen: the row shows a prompt and zeros rather than stale figures.
				strike_bat.setText("Select Batsman");
				strike_bat_run.setText("0");
				strike_bat_balls.setText("0");
				strike_bat_4s.setText("0");
				strike_bat_6s.setText("0");
			}
		}else if(type == Constents.NONSTRIKEBATSMAN){
			if(nonStrikeBatsman!=null){
			
				System.out.println("LOG:  selected nonStrikeBatsman : "+nonStrikeBatsman);
				Playing p = getNonStrikePlayer();
				System.out.println("LOG:  selected non strikeBatsman name : "+p.getFirstName());
				if(p!=null){
				p.setStrikeBatsman(Constents.NONSTRIKEBATSMAN);
				non_strike_bat.setText(p.getFirstName()+" "+p.getLastName());
				non_strike_bat_run.setText(String.valueOf(p.getRuns()));
				non_strike_bat_balls.setText(String.valueOf(p.getBalls()));
				non_strike_bat_4s.setText(String.valueOf(p.getFours()));
				non_strike_bat_6s.setText(String.valueOf(p.getSixs()));
				}
			}else{
				non_strike_bat.setText("Select Batsman");
				non_strike_bat_run.setText("0");
				non_strike_bat_balls.setText("0");
				non_strike_bat_4s.setText("0");
				non_strike_bat_6s.setText("0");
			}
		}
		
		
		if(type == Constents.STRIKEBOWLER){
			if(strikeBowler!=null){
				// Same lookup as getStrikePlayer but against the bowling side. If the id is
				// absent, p keeps only the id, so the name and figures come from that otherwise
				// empty object.
				Playing p  = new Playing();
				p.setPlayerId(strikeBowler);
				int index = bowlingTeamList.indexOf(p);
				if(index>=0){
					p = bowlingTeamList.get(index);
				}
	
				System.out.println("LOG: selected strikebowler name : "+p.getFirstName()+" : "+p.getBalls());

				if(p!=null){
				p.setStrikeBowler(Constents.STRIKEBOWLER);
				strike_bowl.setText(p.getFirstName()+" "+p.getLastName());
				strike_bowl_over.setText(String.valueOf(p.getOvers()));
				strike_bowl_maiden.setText(String.valueOf(p.getMaiden()));
				strike_bowl_run.setText(String.valueOf(p.getOverRuns()));
				strike_bowl_wkts.setText(String.valueOf(p.getWkts()));
				}
			}else{
				strike_bowl.setText("Select Bowler");
				strike_bowl_over.setText("0");
				strike_bowl_maiden.setText("0");
				strike_bowl_run.setText("0");
				strike_bowl_wkts.setText("0");
			}
		}
		
		
	}
	
	/**
	 * Returns the list element whose id equals strikeBatsman, or, when none matches, the new
	 * Playing carrying only that id; it does not return null.
	 */
	private Playing getStrikePlayer(){
		Playing p = new Playing();
		p.setPlayerId(strikeBatsman);
		int index = playingTeamList.indexOf(p);
		if(index>=0){
			p = playingTeamList.get(index);
		}
		return p;
	}
	
	/**
	 * Same lookup as getStrikePlayer, for nonStrikeBatsman.
	 */
	private Playing getNonStrikePlayer(){
		Playing p = new Playing();
		p.setPlayerId(nonStrikeBatsman);
		int index = playingTeamList.indexOf(p);
		if(index>=0){
			p = playingTeamList.get(index);
		}
		return p;
	}
	
	private void updateScoreBoard(){
		
		// These defaults stay when the playing team matches neither team id, giving blank titles
		// and zero figures.
		String title="";String op_title="";int score = 0,op_score=0,wkts=0,op_wkts=0,extras=0;double overs=0,op_overs=0;
		
		// The team now playing fills the main row and the other team fills the opponent row;
		// extras are shown only for the playing team.
		if(match.getPlayingTeam().equals(match.getTeamOneId())){
			title = match.getTeamOneTitle(); score = match.getTeamOneScore();
			wkts = match.getTeamOneWkts(); extras = match.getTeamOneExtra();
			overs = match.getTeamOneOvers();
			op_title = match.getTeamTwoTitle(); op_score = match.getTeamTwoScore();
			op_wkts = match.getTeamTwoWkts(); match.getTeamTwoExtra(); op_overs = match.getTeamTwoOvers();
		}else if(match.getPlayingTeam().equals(match.getTeamTwoId())){
			title = match.getTeamTwoTitle(); score = match.getTeamTwoScore();
			wkts = match.getTeamTwoWkts(); extras = match.getTeamTwoExtra();
			overs = match.getTeamTwoOvers();
			op_title = match.getTeamOneTitle(); op_score = match.getTeamOneScore();
			op_wkts = match.getTeamOneWkts(); match.getTeamOneExtra(); op_overs = match.getTeamOneOvers();
		}
		
		// The playing team's title is shown upper-cased in the theme's primary colour.
		score_team.setText(title.toUpperCase()); score_team.setTextColor(Theme.primaryColor(getContext()));
		// Overs show as the stored double with no conversion, for example "12.4".
		score_txt.setText(score+"/"+wkts); overs_txt.setText(String.valueOf(overs));
		
		extras_txt.setText(String.valueOf(extras));
		// Rounds the run rate to two decimals, for example 145 runs in 20.0 overs gives 7.25.
		// Overs are counted in balls, so 10.3 is 10.5 overs. Zero overs gives Infinity, or 0.0
		// when the score is also zero.
		runrate_txt.setText(String.valueOf((Math.round((score*6.0/Constents.convertOverToBall(overs))*100))/100.0));
		
		op_score_team.setText(op_title.toUpperCase());
		op_score_txt.setText(op_score+"/"+op_wkts); op_overs_txt.setText(String.valueOf(op_overs));		
	}
	
	/**
	 * Each of these helpers picks the same team as updateScoreBoard and returns 0 when the playing
	 * team matches neither id.
	 */
	private int getMatchScore(){
		System.out.println("LOG: match object "+match);
		return match.getPlayingTeam().equals(match.getTeamOneId()) ? match.getTeamOneScore() : (match.getPlayingTeam().equals(match.getTeamTwoId()) ? match.getTeamTwoScore() : 0);
	}
	
	private int getMatchWickets(){
		return match.getPlayingTeam().equals(match.getTeamOneId()) ? match.getTeamOneWkts() : (match.getPlayingTeam().equals(match.getTeamTwoId()) ? match.getTeamTwoWkts() : 0);
	}
	
	private double getMatchOver(){
		return match.getPlayingTeam().equals(match.getTeamOneId()) ? match.getTeamOneOvers() : (match.getPlayingTeam().equals(match.getTeamTwoId()) ? match.getTeamTwoOvers() : 0.0);
	}
	
	private int getMatchExtra(){
		return match.getPlayingTeam().equals(match.getTeamOneId()) ? match.getTeamOneExtra() : (match.getPlayingTeam().equals(match.getTeamTwoId()) ? match.getTeamTwoExtra() : 0);
	}
	
}
