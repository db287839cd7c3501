/*
 * Drives live ball-by-ball scoring of one match: it loads the match, both squads and every
 * recorded ball from the server, then keeps the batting side's totals, the current batsmen and the
 * bowler up to date as balls are added or removed. MatchDetailTask fills the team and score lists,
 * and the playing/bowling fields are then pointed at whichever pair belongs to the side batting
 * now. A ball is drafted here, filled in by AddBallActivity, applied in onActivityResult and
 * uploaded with AddBallTask; removeLastBall reverses the newest ball and uploads that with
 * DeleteBallTask. The scoring methods and background tasks share the activity fields (strikers,
 * batsman, bowler, lastBallScore, runOutPlayerId), so each task sends whatever those hold when it
 * runs.
 */
package com.gardatec.match;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.Constents;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen for scoring a single match; every click, dialog result and task callback changes the
 * shared fields declared below.
 */
public class MatchUpdateActivity extends SuperActivity implements OnClickListener {

	Spinner man_of_match, wining_team, result_type;
	ArrayAdapter<String> allTeamsAdapter, manOfMatchAdapter,
			winingTeamAdapter, resultTypeAdapter;
	FontIcon font;
	TextView score_txt, overs_txt, extras_txt, strike_bat, non_strike_bat,
			strike_bowl;
	TextView strike_bat_run, strike_bat_balls, strike_bat_4s, strike_bat_6s;
	TextView non_strike_bat_run, non_strike_bat_balls, non_strike_bat_4s,
			non_strike_bat_6s;
	TextView strike_bowl_over, strike_bowl_maiden, strike_bowl_run,
			strike_bowl_wkts;
	Button change_innings, swap_strike, match_result_btn, view_score_btn,
			delete_ball;
	FloatingActionButton add_ball_btn;
	LinearLayout runs_layout;
	PopupWindow popup;
	Match match;
	/**
	 * Roster entries touched by the most recent ball added or removed; AddBallTask and
	 * DeleteBallTask serialize these two objects.
	 */
	Playing batsman, bowler;
	/**
	 * Highest batting and bowling order given out so far; setStrikePlayer hands out the next
	 * number to a player first picked while still at -1.
	 */
	int playingOrder = 0, bowlingOrder = 0;
	/**
	 * Aliases of teamOneList/teamTwoList for the side batting and the side bowling; they stay null
	 * until MatchDetailTask succeeds, and change_innings swaps them.
	 */
	List<Playing> playingTeamList;
	List<Playing> bowlingTeamList;
	List<Playing> teamOneList = new ArrayList<Playing>();
	List<Playing> teamTwoList = new ArrayList<Playing>();
	/**
	 * Aliases of the per-team ball lists, chosen the same way as the roster aliases; the batting
	 * side's list is kept in ball order, and its last entry is the one removeLastBall undoes.
	 */
	List<Score> playingScoreList;
	List<Score> bowlingScoreList;
	List<Score> teamOneScoreList = new ArrayList<Score>();
	List<Score> teamTwoScoreList = new ArrayList<Score>();
	/**
	 * Player ids of the batsman on strike, the non-striker and the current bowler; null means
	 * nobody is chosen, and the panels then show "Select Batsman" or "Select Bowler".
	 */
	String strikeBatsman = null, nonStrikeBatsman = null;
	String strikeBowler = null;
	/**
	 * "Strike" or another value returned by AddBallActivity, telling updateBatsmanScore which
	 * batsman a run out removed.
	 */
	String runout_side = null;
	/**
	 * Id of a run-out player waiting to be sent; set while scoring or undoing a ball and cleared
	 * by the task that uploads it.
	 */
	String runOutPlayerId = null;
	/**
	 * Score id of the ball most recently undone, sent by DeleteBallTask.
	 */
	String deleteScoreId = null;
	/**
	 * The ball most recently returned by AddBallActivity; AddBallTask uploads this object after
	 * its runs have been adjusted for wides and no-balls.
	 */
	Score lastBallScore;

	/**
	 * Reads the match passed under "MatchObject", binds every view, sends all clicks to onClick
	 * and starts the first load, without which the team and score lists stay null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		font = FontIcon.getInstance(this);
		match = bundle.getParcelable("MatchObject");
		add_ball_btn = (FloatingActionButton) findViewById(R.id.add_ball_btn);
		Drawable d = font.getDrawable(font.PLUS, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.white);
		add_ball_btn.setImageDrawable(d);
		change_innings = (Button) findViewById(R.id.change_innings);
		swap_strike = (Button) findViewById(R.id.swap_strike);
		delete_ball=(Button) findViewById(R.id.delete_ball);
		
		match_result_btn = (Button) findViewById(R.id.match_result_btn);
		view_score_btn = (Button) findViewById(R.id.view_score_btn);
		runs_layout = (LinearLayout) findViewById(R.id.runs_layout);

		score_txt = (TextView) findViewById(R.id.score_txt);
		overs_txt = (TextView) findViewById(R.id.overs_txt);
		extras_txt = (TextView) findViewById(R.id.extras_txt);

		strike_bat = (TextView) findViewById(R.id.strike_bat);
		strike_bat_run = (TextView) findViewById(R.id.strike_bat_run);
		strike_bat_balls = (TextView) findViewById(R.id.strike_bat_balls);
		strike_bat_4s = (TextView) findViewById(R.id.strike_bat_4s);
		strike_bat_6s = (TextView) findViewById(R.id.strike_bat_6s);

		non_strike_bat = (TextView) findViewById(R.id.non_strike_bat);
		non_strike_bat_run = (TextView) findViewById(R.id.non_strike_bat_run);
		non_strike_bat_balls = (TextView) findViewById(R.id.non_strike_bat_balls);
		non_strike_bat_4s = (TextView) findViewById(R.id.non_strike_bat_4s);
		non_strike_bat_6s = (TextView) findViewById(R.id.non_strike_bat_6s);

		strike_bowl = (TextView) findViewById(R.id.strike_bowl);
		strike_bowl_over = (TextView) findViewById(R.id.strike_bowl_over);
		strike_bowl_maiden = (TextView) findViewById(R.id.strike_bowl_maiden);
		strike_bowl_run = (TextView) findViewById(R.id.strike_bowl_run);
		strike_bowl_wkts = (TextView) findViewById(R.id.strike_bowl_wkts);

		strike_bat.setOnClickListener(this);
		non_strike_bat.setOnClickListener(this);
		strike_bowl.setOnClickListener(this);
		add_ball_btn.setOnClickListener(this);
		change_innings.setOnClickListener(this);
		swap_strike.setOnClickListener(this);
		delete_ball.setOnClickListener(this);
		match_result_btn.setOnClickListener(this);
		view_score_btn.setOnClickListener(this);

		// Loading runs only when a connection is detected; otherwise the screen keeps its empty
		// placeholders.
		chkInternetForMatchDetail();

	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.match_update_activity;
	}

	/**
	 * Returning true keeps the menu prepared by the superclass on screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * The refresh item reloads the whole match; every other item is left to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.refresh_icon:
			refresh();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Empties the lists first, because MatchDetailTask appends to them and would otherwise
	 * duplicate every player and ball.
	 */
	public void refresh() {
		clearAll();
		chkInternetForMatchDetail();
	}
	
	
	/**
	 * The playing and bowling aliases point at these same lists, so they are emptied too.
	 */
	private void clearAll(){
		teamOneList.clear();
		teamTwoList.clear();
		teamOneScoreList.clear();
		teamTwoScoreList.clear();
	}

	@Override
	public void onClick(View v) {
		// Until MatchDetailTask has succeeded the lists and the playing team are unset, so only
		// view score answers.
		if (playingTeamList == null && v.getId() != R.id.view_score_btn)
			return;

		switch (v.getId()) {
		case R.id.add_ball_btn:
			// A new ball is allowed only while the batting side has fewer overs than the match
			// limit; both values are doubles compared directly.
			if (match.getOvers() > getMatchOver()) {
				// A striker and a bowler must be chosen because they become the batsman and bowler
				// ids of the drafted ball.
				if (strikeBatsman != null && strikeBowler != null) {
					ArrayList<String> fielderList = new ArrayList<String>();
					ArrayList<String> fielderIdList = new ArrayList<String>();
					Score score = new Score();
					score.setMatchId(match.getMatchId());
					score.setBatTeamId(match.getPlayingTeam());
					score.setBatPlayerId(strikeBatsman);
					score.setBallPlayerId(strikeBowler);
					// Index 0 of both lists is a placeholder pair ("Select Fielder" and "-"), so
					// every later name lines up with its player id at the same index.
					fielderList.add("Select Fielder");
					fielderIdList.add("-");

					for (Playing playing : this.bowlingTeamList) {
						fielderList.add(playing.getFirstName() + " "
								+ playing.getLastName());
						fielderIdList.add(playing.getPlayerId());
					}
					// The new ball number is one past the balls already counted for the batting
					// side, by way of Constents.convertOverToBall on the current overs.
					score.setBallNo(Constents.convertOverToBall(getMatchOver()) + 1);
					// The score id combines the stored "id", "seq_key" and "auto_key" preferences
					// as "MC_S_id_seq_auto"; auto_key starts at 1 and is bumped and committed
					// before the draft leaves, so the next ball never reuses the same id.
					SharedPreferences sharedpreferences = getSharedPreferences(
							"PLAYER", Context.MODE_PRIVATE
									| Context.MODE_MULTI_PROCESS);
					System.out.println("LOG: seq_key "
							+ sharedpreferences.getLong("auto_key", 1));
					String id = sharedpreferences.getString("id", "");
					long seq_key = sharedpreferences.getLong("seq_key", -1);
					long auto_key = sharedpreferences.getLong("auto_key", 1);
					score.setScoreId("MC_S_" + id + "_" + seq_key + "_"
							+ (auto_key));
					SharedPreferences.Editor editor = sharedpreferences.edit();
					auto_key++;
					editor.putLong("auto_key", auto_key);
					editor.commit();
					Intent intent = new Intent(this, AddBallActivity.class);
					intent.putExtra("ScoreObject", score);
					intent.putExtra("ScoreType", "Add");
					intent.putStringArrayListExtra("fielderList", fielderList);
					intent.putStringArrayListExtra("fielderIdList",
							fielderIdList);
					// The draft is appended now so that onActivityResult can find the returned
					// copy with indexOf and put it in the same slot.
					this.playingScoreList.add(score);
					// Request code 100 is the only one onActivityResult handles.
					startActivityForResult(intent, 100);
				} else {
					Toast.makeText(this,
							"Please select strike batsman and bowler.",
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(this,
						"Team played full overs. Please change innings.",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.view_score_btn:
			finish();
			break;
		case R.id.swap_strike:
			swapStrike();
			updatePlayerStrike();
			break;
		case R.id.change_innings:
			// Strikers are cleared first, then rebuilt from the per-player strike flags of the new
			// sides (1 striker, 2 non-striker, 3 bowler).
			strikeBatsman = null;
			nonStrikeBatsman = null;
			strikeBowler = null;

			if (match.getPlayingTeam().equals(match.getTeamOneId())) {
				this.playingTeamList = this.teamTwoList;
				this.bowlingTeamList = this.teamOneList;
				this.playingScoreList = this.teamTwoScoreList;
				this.bowlingScoreList = this.teamOneScoreList;
				match.setPlayingTeam(match.getTeamTwoId());
			} else {
				this.playingTeamList = this.teamOneList;
				this.bowlingTeamList = this.teamTwoList;
				this.playingScoreList = this.teamOneScoreList;
				this.bowlingScoreList = this.teamTwoScoreList;
				match.setPlayingTeam(match.getTeamOneId());
			}

			playingOrder = 0;
			bowlingOrder = 0;

			// The batting and bowling orders are rebuilt as the maximum already stored on the new
			// sides, so later first-time picks keep counting from there.
			for (Playing playing : this.playingTeamList) {
				System.out.println("LOG: detail info change player "
						+ playing.getFirstName() + " " + playing.getLastName()
						+ " : " + playing.getPlayingOrder());
				if (playing.getStrikeBatsman() == Constents.STRIKEBATSMAN) {
					strikeBatsman = playing.getPlayerId();
				}
				if (playing.getStrikeBatsman() == Constents.NONSTRIKEBATSMAN) {
					nonStrikeBatsman = playing.getPlayerId();
				}
				if (playing.getPlayingOrder() > playingOrder) {
					playingOrder = playing.getPlayingOrder();
				}
			}
			for (Playing playing : this.bowlingTeamList) {
				if (playing.getStrikeBowler() == Constents.STRIKEBOWLER) {
					strikeBowler = playing.getPlayerId();
				}
				if (playing.getBowlingOrder() > bowlingOrder) {
					bowlingOrder = playing.getBowlingOrder();
				}
			}
			// The ball history panel and both player panels are redrawn for the side now batting.
			createBallHistory();
			updatePlayerStrike();
			updateScoreBoard();
			break;
			
		case R.id.delete_ball:
			removeLastBall();
			break;
			
		case R.id.match_result_btn:
			System.out.println("LOG: match result");
			// The popup is posted through the button's message queue, so it is built on a later
			// pass after this click handler has returned.
			findViewById(R.id.match_result_btn).post(new Runnable() {
				public void run() {
					showPopup(MatchUpdateActivity.this);
				}
			});
			break;
		// The player panels double as pickers: 1 chooses the striker, 2 the non-striker and 3 the
		// bowler.
		case R.id.strike_bat:
			selectPlayer(Constents.STRIKEBATSMAN);
			break;
		case R.id.non_strike_bat:
			selectPlayer(Constents.NONSTRIKEBATSMAN);
			break;
		case R.id.strike_bowl:
			selectPlayer(Constents.STRIKEBOWLER);
			break;
		default:
			break;

		}

	}

	/**
	 * Applies a ball coming back from AddBallActivity under request code 100; only RESULT_OK is
	 * applied (otherwise the draft is dropped), and "Add" and "Edit" take different paths.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				Bundle res = data.getExtras();
				lastBallScore = (Score) res.getParcelable("ScoreObject");
				runout_side = res.getString("runout_side");
				String ScoreType = res.getString("ScoreType");
				System.out.println("LOG: this bowl runs "
						+ lastBallScore.getRuns());
				// The returned Score is a new object, so its slot is found with indexOf; a ball
				// not present in the batting list is ignored.
				int i = this.playingScoreList.indexOf(lastBallScore);
				if (i >= 0 && ScoreType.equals("Add")) {
					this.playingScoreList.set(i, lastBallScore);

					// Overs advance by one ball only for a "Normal Ball"; wides and no-balls leave
					// the over count unchanged.
					double overs = getMatchOver();
					int balls = Constents
							.convertOverToBall(overs)
							+ (lastBallScore.getBallType().equals("Normal Ball") ? 1
									: 0);
					setMatchOver(Constents.convertBallToOver(balls));
					// The ball's own runs go to the team total first; the one-run penalty for a
					// wide or no-ball is added further down.
					setMatchScore(getMatchScore() + lastBallScore.getRuns());

					// The striker and bowler are looked up before any strike swap, so the runs and
					// the ball count go to the player who actually faced the delivery.
					batsman = new Playing();
					batsman.setPlayerId(strikeBatsman);
					int pIndex = this.playingTeamList.indexOf(batsman);
					batsman = playingTeamList.get(pIndex);
					this.updateBatsmanScore(batsman, lastBallScore);
					lastBallScore.setRunoutPlayerId(runOutPlayerId);
					bowler = new Playing();
					bowler.setPlayerId(strikeBowler);
					pIndex = this.bowlingTeamList.indexOf(bowler);
					bowler = bowlingTeamList.get(pIndex);
					this.updateBowlerScore(bowler, lastBallScore);

					// Penalty runs: a wide adds runs plus one to extras, while a no-ball adds only
					// one to extras because its other runs go to the batsman. Example: a wide with
					// 2 runs gives score +2 then +1 = 3, and extras +3.
					if (lastBallScore.getBallType().equals("Wide Ball")) {
						setMatchExtra(getMatchExtra() + lastBallScore.getRuns()
								+ Constents.EXTRARUN);
						setMatchScore(getMatchScore() + Constents.EXTRARUN);
					} else if (lastBallScore.getBallType().equals("No Ball")) {
						setMatchExtra(getMatchExtra() + Constents.EXTRARUN);
						setMatchScore(getMatchScore() + Constents.EXTRARUN);
					}

					// Byes and leg byes already went into the team score above; here they are also
					// counted as extras.
					if (lastBallScore.getRunType().equals("Bye")
							|| lastBallScore.getRunType().equals("Leg Bye")) {
						setMatchExtra(getMatchExtra() + lastBallScore.getRuns());
					}

					if (lastBallScore.getWkt().equals("Out")) {
						setMatchWickets(getMatchWickets() + 1);
					}

					// Odd runs (1 or 3) swap strike, except on the last ball of an over, where the
					// over-end swap below handles it.
					if ((lastBallScore.getRuns() == 1 || lastBallScore
							.getRuns() == 3)
							&& (lastBallScore.getBallNo() % 6 != 0 || !lastBallScore.getBallType().equals("Normal Ball"))) {
						this.swapStrike();
					}

					// A legal ball numbered a multiple of six ends an over: the bowler is cleared and
					// strike is swapped unless odd runs already did. Example: ball 12 with 1 run
					// skips both swaps so the striker stays; ball 12 with 2 runs swaps once.
					if (lastBallScore.getBallNo() > 0 && lastBallScore.getBallType().equals("Normal Ball")
							&& lastBallScore.getBallNo() % 6 == 0) {
						strikeBowler = null;
						if (lastBallScore.getRuns() != 1
								&& lastBallScore.getRuns() != 3)
							this.swapStrike();
					}

					// From here on the stored runs of a wide or no-ball include the one-run
					// penalty; removeLastBall relies on this when it undoes one.
					if (lastBallScore.getBallType().equals("Wide Ball")) {
						lastBallScore.setRuns(lastBallScore.getRuns() + Constents.EXTRARUN);
					} else if (lastBallScore.getBallType().equals("No Ball")) {
						lastBallScore.setRuns(lastBallScore.getRuns() + Constents.EXTRARUN);
					}

					// The scoreboard and panels are redrawn before the upload starts so the screen
					// shows the new totals.
					updateScoreBoard();
					updatePlayerStrike();

					// The upload reads lastBallScore, batsman, bowler and the strikers at the time
					// it runs in the background, so they have to be final before this call.
					this.chkInternetForAdd();
					this.addRunInLayout(lastBallScore);
				} else if (i >= 0 && ScoreType.equals("Edit")) {
					Score previousScore = this.playingScoreList.get(i);
					this.editBall(previousScore, lastBallScore);
				}
			} else {
				// the draft added in onClick was not scored
				this.playingScoreList.remove(this.playingScoreList.size() - 1);
			}
			break;

		}
	}
	
	/**
	 * Undoes the newest ball of the batting side: reverses its effect on the team totals, the
	 * batsman and the bowler, restores strike, removes its history row and uploads the deletion.
	 * Nothing happens when the list is empty.
	 */
	private void removeLastBall(){

		if(playingScoreList.size()>0){
			// The newest ball is the last entry, because balls are appended both when loaded and
			// when added.
			Score s = playingScoreList.get(playingScoreList.size()-1);
			deleteScoreId=s.getScoreId();		
			batsman = new Playing();
			batsman.setPlayerId(s.getBatPlayerId());
			int index = this.playingTeamList.indexOf(batsman);
			batsman = playingTeamList.get(index);
			
			bowler = new Playing();
			bowler.setPlayerId(s.getBallPlayerId());
			index = this.bowlingTeamList.indexOf(bowler);
			bowler = bowlingTeamList.get(index);

			// The stored runs already hold the wide or no-ball penalty, so the whole value comes
			// off the team total. Example: a no-ball stored as 3 removes 3.
			setMatchScore(getMatchScore()-s.getRuns());

			System.out.println("LOG: Delete before ball from bowler "+bowler.getBalls()+" : "+bowler.getFirstName());
			// The bowler gives back the stored runs, wide and no-ball penalty included, less the
			// byes and leg byes, which went to extras only.
			int byes = (s.getRunType().equals("Bye")||s.getRunType().equals("Leg Bye")) ? s.getRuns() - (s.getBallType().equals("Normal Ball") ? 0 : Constents.EXTRARUN) : 0;
			bowler.setOverRuns(bowler.getOverRuns()-s.getRuns()+byes);
			// Only a legal ball is taken off the team overs, the batsman's balls and the bowler's
			// overs, and its runs come off the batsman unless they were byes or leg byes.
			if(s.getBallType().equals("Normal Ball")){
				setMatchOver(Constents.convertBallToOver(Constents.convertOverToBall(getMatchOver())-1));
				if(s.getRunType().equals("Bye")||s.getRunType().equals("Leg Bye")){
					setMatchExtra(getMatchExtra()-s.getRuns());
				}else{
					batsman.setRuns(batsman.getRuns() - s.getRuns());									
				}
				batsman.setBalls(batsman.getBalls() - 1);
				bowler.setOvers(Constents.convertBallToOver(Constents.convertOverToBall(bowler.getOvers())-1));

			}else if(s.getBallType().equals("Wide Ball")){
				setMatchExtra(getMatchExtra() - s.getRuns() - byes);
				
			}else if(s.getBallType().equals("No Ball")){
				setMatchExtra(getMatchExtra()-Constents.EXTRARUN-byes);
				batsman.setRuns(batsman.getRuns() - (s.getRuns() - Constents.EXTRARUN - byes));	
				batsman.setBalls(batsman.getBalls() - 1);
			}

			if(s.getRunType().equals("Four")){
				batsman.setFours(batsman.getFours() - 1);
			}
			if(s.getRunType().equals("Six")){
				batsman.setSixs(batsman.getSixs() - 1);
			}
			//remove wkt count if delete ball has wicket
			if(s.getWkt().equals("Out")){
				setMatchWickets(getMatchWickets()-1);
				System.out.println("LOG: if wicket out type is runout ");
				// For any dismissal other than a run out the batsman is restored to "NotOut" and
				// the bowler loses the wicket.
				if(!s.getWktType().equals("Run out")){					
					batsman.setWktStatus("NotOut");									
					bowler.setWkts(bowler.getWkts() - 1);
				}else{
					// A run out of the ball's own batsman restores that batsman here; the partner
					// run out is restored as non-striker and his id kept for DeleteBallTask.
					if(s.getRunoutPlayerId().equals(batsman.getPlayerId())){
						batsman.setWktStatus("NotOut");
					}else{
					
					runOutPlayerId=s.getRunoutPlayerId();
					nonStrikeBatsman=runOutPlayerId;
					getNonStrikePlayer().setWktStatus("NotOut");
					}
				}
			}
			System.out.println("LOG: runOutPlayerId "+runOutPlayerId);
			System.out.println("LOG: Delete ball from bowler "+bowler.getBalls());
			
			
			// Puts strike back on the batsman who faced the deleted ball: when nobody is on strike
			// he simply takes strike; when someone else is on strike (the non-striker may be gone
			// after a wicket on an over's last ball), the current striker becomes the non-striker.
			// The ball's bowler is put back too.
			strikeBowler=s.getBallPlayerId();
			if(strikeBatsman==null){
				strikeBatsman=s.getBatPlayerId();
			}else if(!s.getBatPlayerId().equals(strikeBatsman)){
				String nonStrikeBatsman = this.nonStrikeBatsman;
				this.nonStrikeBatsman=strikeBatsman;
				strikeBatsman=s.getBatPlayerId();
			}
			
			// The ball leaves the list only after all reversals, since the lookups above read it
			// first.
			playingScoreList.remove(playingScoreList.size()-1);

			// History rows are tagged with their score id in addRunInLayout, so the first row with
			// a matching tag is the one removed.
			int childcount = runs_layout.getChildCount();
			for(int i=0;i<childcount;i++){

				View v = runs_layout.getChildAt(i);								
				if(v!=null){
					System.out.println("LOG: view type "+v.getTag()+" Score ID  "+s.getScoreId());
					if(v.getTag() != null && v.getTag().toString().equals(s.getScoreId())){
						
						runs_layout.removeViewAt(i); 
						break;
					}
				}
			}



			updateScoreBoard();
			updatePlayerStrike();

			// The delete upload reads batsman, bowler, deleteScoreId and runOutPlayerId as they
			// were set above.
			this.chkInternetForDelete();

		}
	}

	/**
	 * Applies an edited ball: the run difference goes to the team score, and to the batsman's runs
	 * only when the striker id did not change. Example: 2 edited to 4 adds 2 to both.
	 */
	private void editBall(Score ps, Score us) {
		// apply the run difference between the previous and the edited ball
		if (ps.getRuns() != us.getRuns()) {
			System.out.println("LOG: runs are edited " + ps.getRuns() + " : "
					+ us.getRuns());
			int diff_runs = us.getRuns() - ps.getRuns();
			setMatchScore(getMatchScore() + diff_runs);
			Playing p = new Playing();
			p.setPlayerId(ps.getBatPlayerId());
			int pIndex = this.playingTeamList.indexOf(p);

			if (ps.getBatPlayerId().equals(us.getBatPlayerId())) {
				Playing p1 = playingTeamList.get(pIndex);
				p1.setRuns(p1.getRuns() + diff_runs);
			}
		}

		updateScoreBoard();
		updatePlayerStrike();
	}

	/**
	 * Builds one history row such as "bowler to batsman, 3 runs, over" plus the ball type when it
	 * is not a normal ball and " Wicket" when out. Both players must be in the current rosters,
	 * because a failed indexOf gives -1 and get throws.
	 */
	private void addRunInLayout(Score lastBallScore) {
		TextView ball = new TextView(this);
		Playing p = new Playing();
		System.out.println("LOG: playing id " + lastBallScore.getBatPlayerId());
		p.setPlayerId(lastBallScore.getBatPlayerId());
		System.out.println("LOG: index of player "
				+ this.playingTeamList.indexOf(p) + ", player list size "
				+ this.playingTeamList.size());
		Playing p1 = this.playingTeamList.get(this.playingTeamList.indexOf(p));

		Playing b = new Playing();
		b.setPlayerId(lastBallScore.getBallPlayerId());
		Playing b1 = this.bowlingTeamList
				.get(this.bowlingTeamList.indexOf(b));

		// The over text comes from Constents.convertBallToOver applied to the ball's own number.
		String text = b1.getFirstName() + " " + b1.getLastName() + " to "
				+ p1.getFirstName() + " " + p1.getLastName() + ", "
				+ lastBallScore.getRuns() + " runs, "
				+ Constents.convertBallToOver(lastBallScore.getBallNo());

		if (!lastBallScore.getBallType().equals("Normal Ball")) {
			text += "  " + lastBallScore.getBallType();
		}

		if (lastBallScore.getWkt().equals("Out")) {
			text += " Wicket";
		}
		ball.setText(text);
		ball.setPadding(20, 20, 20, 20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		ball.setLayoutParams(params);
		// The score id tag is what removeLastBall searches for.
		ball.setTag(lastBallScore.getScoreId());
		// Rows are added at index 0, so the newest ball is shown first.
		runs_layout.addView(ball, 0);
	}

	/**
	 * The upload starts only when a connection is detected; otherwise the change stays on this
	 * screen alone.
	 */
	private void chkInternetForAdd() {
		ConnectionDetector cd = new ConnectionDetector(this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			AddBallTask task = new AddBallTask();
			task.execute();
		}
	}

	private void chkInternetForDelete() {
		ConnectionDetector cd = new ConnectionDetector(this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			DeleteBallTask task = new DeleteBallTask();
			task.execute();
		}
	}

	/**
	 * Uploads the ball in lastBallScore together with snapshots of the striker ids, both roster
	 * entries and the match totals, behind a dialog that cannot be cancelled.
	 */
	class AddBallTask extends AsyncTask<String, Void, JSONObject> {

		private ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(MatchUpdateActivity.this);
			pdialog.setCancelable(false);
			pdialog.setMessage("Loading ....");
			pdialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... urls) {
			JSONObject result = null;
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				System.out.println("LOG: do in background ");
				HttpRequest request = HttpRequest.getInstance();
				reqEntity.addPart("score_id", new StringBody(lastBallScore.getScoreId()));
				reqEntity.addPart("match_id",
						new StringBody(lastBallScore.getMatchId()));
				reqEntity.addPart("bat_team_id",
						new StringBody(lastBallScore.getBatTeamId()));
				reqEntity.addPart("bat_player_id",
						new StringBody(lastBallScore.getBatPlayerId()));
				reqEntity.addPart("ball_player_id",
						new StringBody(lastBallScore.getBallPlayerId()));
				reqEntity.addPart("ball_no",
						new StringBody(String.valueOf(lastBallScore.getBallNo())));
				reqEntity.addPart("ball_type",
						new StringBody(lastBallScore.getBallType()));
				reqEntity.addPart("runs",
						new StringBody(String.valueOf(lastBallScore.getRuns()
								)));
				reqEntity.addPart("run_type",
						new StringBody(lastBallScore.getRunType()));
				// Wicket detail parts are sent only for an "Out" ball; any other ball is sent with
				// wkt set to "NotOut".
				if (lastBallScore.getWkt().equals("Out")) {
					reqEntity.addPart("wkt",
							new StringBody(lastBallScore.getWkt()));
					reqEntity.addPart("wkt_type",
							new StringBody(lastBallScore.getWktType()));
					reqEntity.addPart("wkt_fielder_id", new StringBody(lastBallScore.getWktFielderId()));
					
					// A run out also sends the dismissed player's id and the batting team id, then
					// clears runOutPlayerId so it is not reused by a later ball.
					if (lastBallScore.getWktType().equals("Run out")) {
						System.out.println("LOG: selected run OutPlayerId "+runOutPlayerId);
						reqEntity.addPart("runout_player_id", new StringBody(runOutPlayerId));
						reqEntity.addPart("runout_team_id", new StringBody(match.getPlayingTeam()));	
						runOutPlayerId=null;
					}
				} else {
					reqEntity.addPart("wkt", new StringBody("NotOut"));
				}

				// player_data is a two-item array holding the batsman first and the bowler second,
				// each with the same set of batting and bowling fields.
				JSONArray data = new JSONArray();
				JSONObject batsman_json = new JSONObject();
				JSONObject bowler_json = new JSONObject();
				JSONObject match_json = new JSONObject();
				JSONObject striker_json = new JSONObject();

				try {
					
					// The current strikers are sent as they are after this ball, so the stored
					// flags match what the next load restores.
					striker_json.put("strike_batsman", strikeBatsman);
					striker_json.put("nonstrike_batsman", nonStrikeBatsman);
					striker_json.put("strike_bowler", strikeBowler);
					
					match_json.put("match_id", match.getMatchId());
					match_json.put("team_one_score", match.getTeamOneScore());
					match_json.put("team_one_extra", match.getTeamOneExtra());
					match_json.put("team_one_wkts", match.getTeamOneWkts());
					match_json.put("team_one_overs", match.getTeamOneOvers());
					match_json.put("team_two_score", match.getTeamTwoScore());
					match_json.put("team_two_extra", match.getTeamTwoExtra());
					match_json.put("team_two_wkts", match.getTeamTwoWkts());
					match_json.put("team_two_overs", match.getTeamTwoOvers());

					match_json.put("playing_team", match.getPlayingTeam());

					batsman_json.put("match_id", batsman.getMatchId());
					batsman_json.put("team_id", batsman.getTeamId());
					batsman_json.put("player_id", batsman.getPlayerId());
					batsman_json.put("playing_order", batsman.getPlayingOrder());
					batsman_json.put("runs", batsman.getRuns());
					batsman_json.put("balls", batsman.getBalls());
					batsman_json.put("fours", batsman.getFours());
					batsman_json.put("sixs", batsman.getSixs());
					batsman_json.put("wkt_status", batsman.getWktStatus());
					batsman_json.put("overs", batsman.getOvers());
					batsman_json.put("maiden", batsman.getMaiden());
					batsman_json.put("over_runs", batsman.getOverRuns());
					batsman_json.put("wkts", batsman.getWkts());
					batsman_json.put("bowling_order", batsman.getBowlingOrder());

					bowler_json.put("match_id", bowler.getMatchId());
					bowler_json.put("team_id", bowler.getTeamId());
					bowler_json.put("player_id", bowler.getPlayerId());
					bowler_json.put("playing_order", bowler.getPlayingOrder());
					bowler_json.put("runs", bowler.getRuns());
					bowler_json.put("balls", bowler.getBalls());
					bowler_json.put("fours", bowler.getFours());
					bowler_json.put("sixs", bowler.getSixs());
					bowler_json.put("wkt_status", bowler.getWktStatus());
					bowler_json.put("overs", bowler.getOvers());
					bowler_json.put("maiden", bowler.getMaiden());
					bowler_json.put("over_runs", bowler.getOverRuns());
					bowler_json.put("wkts", bowler.getWkts());
					bowler_json.put("bowling_order", bowler.getBowlingOrder());

					data.put(batsman_json);
					data.put(bowler_json);

					reqEntity
							.addPart("striker_json", new StringBody(striker_json.toString()));
					reqEntity
							.addPart("player_data", new StringBody(data.toString()));
					reqEntity
							.addPart("match_data", new StringBody(match_json.toString()));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The request runs on the background thread; the response, or null, is passed to
				// onPostExecute.
				result = request.doPost(reqEntity,
						Constents.ADD_BALL);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return result;
		}

		/**
		 * Closes the dialog and reports the server's "code" ("success", "empty" or "error");
		 * unparsable JSON and a null response get their own messages.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {
			System.out.println("LOG: result: " + json);
			pdialog.dismiss();
			if (json != null) {
				try {

					if (json.has("code")) {
						if (json.getString("code").equals("success")) {
							Toast.makeText(MatchUpdateActivity.this,
									"Ball added.", Toast.LENGTH_LONG).show();
						} else if (json.getString("code").equals("empty")) {
							Toast.makeText(MatchUpdateActivity.this,
									"No record found!", Toast.LENGTH_LONG)
									.show();

						} else if (json.getString("code").equals("error")) {
							Toast.makeText(MatchUpdateActivity.this,
									"Unable to process your request",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(MatchUpdateActivity.this,
							"Invalid response from server", Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(MatchUpdateActivity.this,
						"No response from server", Toast.LENGTH_LONG).show();
			}
		}
	}

	
	
	/**
	 * Uploads a ball removal: the reversed batsman and bowler, the match totals, the removed score
	 * id and any pending run-out id.
	 */
	class DeleteBallTask extends AsyncTask<String, Void, JSONObject> {

		private ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(MatchUpdateActivity.this);
			pdialog.setCancelable(false);
			pdialog.setMessage("Loading ....");
			pdialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... urls) {
			JSONObject result = null;
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				System.out.println("LOG: do in background ");
				HttpRequest request = HttpRequest.getInstance();
				
				
				JSONArray data = new JSONArray();
				JSONObject batsman_json = new JSONObject();
				JSONObject bowler_json = new JSONObject();
				JSONObject match_json = new JSONObject();

				try {

					match_json.put("match_id", match.getMatchId());
					match_json.put("team_one_score", match.getTeamOneScore());
					match_json.put("team_one_extra", match.getTeamOneExtra());
					match_json.put("team_one_wkts", match.getTeamOneWkts());
					match_json.put("team_one_overs", match.getTeamOneOvers());
					match_json.put("team_two_score", match.getTeamTwoScore());
					match_json.put("team_two_extra", match.getTeamTwoExtra());
					match_json.put("team_two_wkts", match.getTeamTwoWkts());
					match_json.put("team_two_overs", match.getTeamTwoOvers());

					match_json.put("playing_team", match.getPlayingTeam());

					batsman_json.put("match_id", batsman.getMatchId());
					batsman_json.put("team_id", batsman.getTeamId());
					batsman_json.put("player_id", batsman.getPlayerId());
					batsman_json.put("playing_order", batsman.getPlayingOrder());
					batsman_json.put("runs", batsman.getRuns());
					batsman_json.put("balls", batsman.getBalls());
					batsman_json.put("fours", batsman.getFours());
					batsman_json.put("sixs", batsman.getSixs());
					batsman_json.put("wkt_status", batsman.getWktStatus());
					batsman_json.put("overs", batsman.getOvers());
					batsman_json.put("maiden", batsman.getMaiden());
					batsman_json.put("over_runs", batsman.getOverRuns());
					batsman_json.put("wkts", batsman.getWkts());
					batsman_json.put("bowling_order", batsman.getBowlingOrder());

					bowler_json.put("match_id", bowler.getMatchId());
					bowler_json.put("team_id", bowler.getTeamId());
					bowler_json.put("player_id", bowler.getPlayerId());
					bowler_json.put("playing_order", bowler.getPlayingOrder());
					bowler_json.put("runs", bowler.getRuns());
					bowler_json.put("balls", bowler.getBalls());
					bowler_json.put("fours", bowler.getFours());
					bowler_json.put("sixs", bowler.getSixs());
					bowler_json.put("wkt_status", bowler.getWktStatus());
					bowler_json.put("overs", bowler.getOvers());
					bowler_json.put("maiden", bowler.getMaiden());
					bowler_json.put("over_runs", bowler.getOverRuns());
					bowler_json.put("wkts", bowler.getWkts());
					bowler_json.put("bowling_order", bowler.getBowlingOrder());

					data.put(batsman_json);
					data.put(bowler_json);

					reqEntity
							.addPart("player_data", new StringBody(data.toString()));
					reqEntity
							.addPart("match_data", new StringBody(match_json.toString()));
					// deleteScoreId was set by removeLastBall just before this task started.
					reqEntity
							.addPart("delete_score_id", new StringBody(deleteScoreId.toString()));
					// The run-out id goes out only when removeLastBall recorded one, and is
					// cleared once packed.
					if(runOutPlayerId!=null){
						System.out.println("LOG: selected run OutPlayerId "+runOutPlayerId);
						reqEntity.addPart("runout_player_id", new StringBody(runOutPlayerId));
						reqEntity.addPart("runout_team_id", new StringBody(match.getPlayingTeam()));	
						runOutPlayerId=null;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				result = request.doPost(reqEntity,
						Constents.DELETE_BALL);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			System.out.println("LOG: result: " + json);
			pdialog.dismiss();
			if (json != null) {
				try {

					if (json.has("code")) {
						if (json.getString("code").equals("success")) {
							Toast.makeText(MatchUpdateActivity.this,
									"Remove Ball.", Toast.LENGTH_LONG).show();
						} else if (json.getString("code").equals("empty")) {
							Toast.makeText(MatchUpdateActivity.this,
									"No record found!", Toast.LENGTH_LONG)
									.show();

						} else if (json.getString("code").equals("error")) {
							Toast.makeText(MatchUpdateActivity.this,
									"Unable to process your request",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(MatchUpdateActivity.this,
							"Invalid response from server", Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(MatchUpdateActivity.this,
						"No response from server", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Shows score/wickets, overs and extras of the side now batting.
	 */
	private void updateScoreBoard() {
		score_txt.setText(getMatchScore() + "/" + getMatchWickets());
		overs_txt.setText(String.valueOf(getMatchOver()));
		extras_txt.setText(String.valueOf(getMatchExtra()));
	}

	/**
	 * Redraws the striker, non-striker and bowler panels in that order.
	 */
	private void updatePlayerStrike() {
		setStrikePlayer(Constents.STRIKEBATSMAN);
		setStrikePlayer(Constents.NONSTRIKEBATSMAN);
		setStrikePlayer(Constents.STRIKEBOWLER);
	}

	/**
	 * Adds one ball to a batsman's record: legal balls and no-balls count as faced, fours and
	 * sixes are counted by run type, and runs are credited only for those deliveries when they are
	 * not byes or leg byes.
	 */
	private void updateBatsmanScore(Playing p, Score s) {
		if(s.getBallType().equals("Normal Ball") || s.getBallType().equals("No Ball"))
			p.setBalls(p.getBalls() + 1);
		if(s.getRunType().equals("Four"))
			p.setFours(p.getFours() + 1);
		else if(s.getRunType().equals("Six"))
			p.setSixs(p.getSixs() + 1);		
		
		if((s.getBallType().equals("Normal Ball") || s.getBallType().equals("No Ball")) && (!s.getRunType().equals("Leg Bye") &&
				!s.getRunType().equals("Bye")))
			p.setRuns(p.getRuns() + s.getRuns());
		
		// On a wicket the dismissed batsman is marked "Out" and his id cleared, which sets his
		// panel back to "Select Batsman".
		if(s.getWkt().equals("Out")){
			// A run out with a non-striker present uses runout_side: "Strike" dismisses this
			// batsman, any other value dismisses the non-striker; both remember the id in
			// runOutPlayerId for AddBallTask.
			if(s.getWktType().equals("Run out") && nonStrikeBatsman!=null){
				if(runout_side.equals("Strike")){
					p.setWktStatus("Out");
					runOutPlayerId = strikeBatsman;
					strikeBatsman=null;
					setStrikePlayer(Constents.STRIKEBATSMAN);
				}else{
					Playing non_strike_p = getNonStrikePlayer();
					non_strike_p.setWktStatus("Out");
					runOutPlayerId = nonStrikeBatsman;
					nonStrikeBatsman=null;
					setStrikePlayer(Constents.NONSTRIKEBATSMAN);
				}
			}else{
				// a run out with no non-striker chosen dismisses the striker
				if(s.getWktType().equals("Run out")) runOutPlayerId = strikeBatsman;
				strikeBatsman=null;
				setStrikePlayer(Constents.STRIKEBATSMAN);
				p.setWktStatus("Out");
			}
		}
	}

	/**
	 * Adds one ball to a bowler's record: runs from the bat count against him, byes and leg byes
	 * do not, a legal ball adds a ball to his overs, a wide or no-ball adds one run, and every
	 * wicket except a run out is credited.
	 */
	private void updateBowlerScore(Playing p, Score s) {
		System.out.println("LOG: p "+p.getFirstName()+", r "+p.getOverRuns()+", s "+s.getRuns());
		if(s.getRunType().equals("Normal Run") || s.getRunType().equals("Four") || s.getRunType().equals("Six"))
			p.setOverRuns(p.getOverRuns() + s.getRuns());
		if(s.getBallType().equals("Normal Ball"))
			p.setOvers(Constents.convertBallToOver(Constents.convertOverToBall(p.getOvers())+1));		
		else if(s.getBallType().equals("Wide Ball") || s.getBallType().equals("No Ball") ){
			p.setOverRuns(p.getOverRuns()+Constents.EXTRARUN);
		}
		if(s.getWkt().equals("Out") && !s.getWktType().equals("Run out"))
			p.setWkts(p.getWkts() + 1);
	}

	/**
	 * Opens a name list for the requested slot, drawn from the batting side for 1 and 2 and from
	 * the bowling side for 3; a tap stores the id at the same index and redraws that panel.
	 */
	private void selectPlayer(final int type) {
		System.out.println("LOG: match "+match);
		Iterator<Playing> itr = null;
		final List<String> listItems = new ArrayList<String>();
		final List<String> listItemsIds = new ArrayList<String>();
		if (type == Constents.STRIKEBATSMAN || type == Constents.NONSTRIKEBATSMAN) {
			itr = this.playingTeamList.iterator();
		} else if (type == Constents.STRIKEBOWLER) {
			itr = this.bowlingTeamList.iterator();
		}
		if (itr != null) {
			while (itr.hasNext()) {
				Playing p = itr.next();
				listItems.add(p.getFirstName() + " " + p.getLastName());
				listItemsIds.add(p.getPlayerId());
			}
		}

		System.out.println("LOG: selected index " + listItems.size());
		System.out.println("LOG: selected index " + listItemsIds.size());
		System.out.println("LOG: listItems " + listItems);
		CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems
				.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MatchUpdateActivity.this);
		builder.setTitle("Pick a player");
		builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						System.out.println("LOG: selected index " + index);
						if (type == Constents.STRIKEBATSMAN) {
							strikeBatsman = listItemsIds.get(index);
							setStrikePlayer(Constents.STRIKEBATSMAN);
						} else if (type == Constents.NONSTRIKEBATSMAN) {
							nonStrikeBatsman = listItemsIds.get(index);
							setStrikePlayer(Constents.NONSTRIKEBATSMAN);
						}
						if (type == Constents.STRIKEBOWLER) {
							strikeBowler = listItemsIds.get(index);
							setStrikePlayer(Constents.STRIKEBOWLER);
						}

					}
				});
		builder.show();
	}

	/**
	 * Redraws one panel and sets the chosen player's strike flag to the slot number, so the flag
	 * reaches the server with the next upload.
	 */
	private void setStrikePlayer(int type) {

		if (type == Constents.STRIKEBATSMAN) {
			if (strikeBatsman != null) {
				System.out.println("LOG:  selected strikeBatsman : "
						+ strikeBatsman);
				// getStrikePlayer returns a bare Playing holding only the id when the striker is
				// not in the batting roster.
				Playing p = getStrikePlayer();
				System.out.println("LOG:  selected strikeBatsman name : "
						+ p.getFirstName());
				if (p != null) {
					p.setStrikeBatsman(Constents.STRIKEBATSMAN);
					strike_bat.setText(p.getFirstName() + " " + p.getLastName());
					strike_bat_run.setText(String.valueOf(p.getRuns()));
					strike_bat_balls.setText(String.valueOf(p.getBalls()));
					strike_bat_4s.setText(String.valueOf(p.getFours()));
					strike_bat_6s.setText(String.valueOf(p.getSixs()));
					
					// -1 marks a player who has not batted yet; the first time he appears he gets
					// the next order. Example: with playingOrder at 4 he becomes 5.
					if (p.getPlayingOrder() == -1) {
						p.setPlayingOrder(++playingOrder);
					}
				}
				System.out.println("LOG: detail info change player order "
						+ p.getFirstName() + ":" + p.getPlayingOrder());

			} else {
				strike_bat.setText("Select Batsman");
				strike_bat_run.setText("0");
				strike_bat_balls.setText("0");
				strike_bat_4s.setText("0");
				strike_bat_6s.setText("0");
			}

		} else if (type == Constents.NONSTRIKEBATSMAN) {
			if (nonStrikeBatsman != null) {
				System.out.println("LOG:  selected nonStrikeBatsman : "
						+ nonStrikeBatsman);
				Playing p = getNonStrikePlayer();
				System.out.println("LOG:  selected non strikeBatsman name : "
						+ p.getFirstName());
				if (p != null) {
					p.setStrikeBatsman(Constents.NONSTRIKEBATSMAN);
					non_strike_bat.setText(p.getFirstName() + " "
							+ p.getLastName());
					non_strike_bat_run.setText(String.valueOf(p.getRuns()));
					non_strike_bat_balls
							.setText(String.valueOf(p.getBalls()));
					non_strike_bat_4s.setText(String.valueOf(p.getFours()));
					non_strike_bat_6s.setText(String.valueOf(p.getSixs()));
					if (p.getPlayingOrder() == -1) {
						p.setPlayingOrder(++playingOrder);
					}
				}

			} else {
				non_strike_bat.setText("Select Batsman");
				non_strike_bat_run.setText("0");
				non_strike_bat_balls.setText("0");
				non_strike_bat_4s.setText("0");
				non_strike_bat_6s.setText("0");
			}

		}

		// Same as the batsmen, for the bowler: when no roster entry matches, the bare object
		// holding only the id is shown.
		if (type == Constents.STRIKEBOWLER) {
			if (strikeBowler != null) {
				Playing p = new Playing();
				p.setPlayerId(strikeBowler);
				int index = this.bowlingTeamList.indexOf(p);
				if (index >= 0) {
					p = bowlingTeamList.get(index);
				}
				System.out.println("LOG: selected strikebowler name : "
						+ p.getFirstName() + " : " + p.getBalls());
				if (p != null) {
					p.setStrikeBowler(Constents.STRIKEBOWLER);
					strike_bowl.setText(p.getFirstName() + " "
							+ p.getLastName());
					strike_bowl_over
							.setText(String.valueOf(p.getOvers()));
					strike_bowl_maiden.setText(String.valueOf(p
							.getMaiden()));
					strike_bowl_run.setText(String.valueOf(p
							.getOverRuns()));
					strike_bowl_wkts.setText(String.valueOf(p
							.getWkts()));
					// -1 marks a player who has not bowled yet, who then gets the next bowling
					// order.
					if(p.getBowlingOrder() == -1){
						p.setBowlingOrder(++bowlingOrder);
					}
				}
			} else {
				strike_bowl.setText("Select Bowler");
				strike_bowl_over.setText("0");
				strike_bowl_maiden.setText("0");
				strike_bowl_run.setText("0");
				strike_bowl_wkts.setText("0");
			}
		}

	}

	/**
	 * Loading needs a detected connection; without one the lists stay null and the scoring buttons
	 * cannot work.
	 */
	private void chkInternetForMatchDetail() {
		ConnectionDetector cd = new ConnectionDetector(this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			MatchDetailTask task = new MatchDetailTask();
			task.execute();
		}
	}

	/**
	 * Fetches the match, every recorded ball and both squads, then fills the shared state; it must
	 * succeed before any ball can be added, removed or edited.
	 */
	class MatchDetailTask extends AsyncTask<String, Void, JSONObject> {

		private ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(MatchUpdateActivity.this);
			pdialog.setCancelable(false);
			pdialog.setMessage("Loading ....");
			pdialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... urls) {
			JSONObject result = null;
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				reqEntity.addPart("match_id",
						new StringBody(match.getMatchId()));
				result = HttpRequest.getInstance().doPost(reqEntity,
						Constents.MATCH_UPDATE_DETAIL);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			System.out.println("LOG: result: " + json);
			pdialog.dismiss();
			if (json != null) {
				try {

					if (json.has("code")) {
						if (json.getString("code").equals("success")) {

							JSONObject match_detail_json = json.getJSONObject(
									"match_detail").getJSONObject("Match");

							match.setName(match_detail_json
									.getString("match_name"));
							match.setTeamOneId(match_detail_json
									.getString("team_one_id"));
							match.setTeamTwoId(match_detail_json
									.getString("team_two_id"));
							match.setType(match_detail_json
									.getString("match_type"));
							match.setOvers(match_detail_json
									.getDouble("match_overs"));
							match.setVenue(match_detail_json
									.getString("match_venue"));
							match.setTeamOneScore(match_detail_json
									.getInt("team_one_score"));
							match.setTeamOneExtra(match_detail_json
									.getInt("team_one_extra"));
							match.setTeamOneWkts(match_detail_json
									.getInt("team_one_wkts"));
							match.setTeamOneOvers(match_detail_json
									.getDouble("team_one_overs"));
							match.setTeamTwoScore(match_detail_json
									.getInt("team_two_score"));
							match.setTeamTwoExtra(match_detail_json
									.getInt("team_two_extra"));
							match.setTeamTwoWkts(match_detail_json
									.getInt("team_two_wkts"));
							match.setTeamTwoOvers(match_detail_json
									.getDouble("team_two_overs"));
							match.setTossWon(match_detail_json
									.getString("toss_won"));
							match.setBattingTeam(match_detail_json
									.getString("batting_team"));

							match.setPlayingTeam(match_detail_json
									.getString("playing_team"));
							match.setStatus(match_detail_json
									.getString("match_status"));
							// The scoreboard can be drawn this early because it reads only the
							// match fields just set.
							updateScoreBoard();
							System.out.println("LOG: match_data "
									+ match.toString());

							// SET SCORE LIST
							JSONArray score_detail_json = json
									.getJSONArray("score_detail");
							int len = score_detail_json.length();
							for (int i = 0; i < len; i++) {
								JSONObject score_json = score_detail_json
										.getJSONObject(i)
										.getJSONObject("Score");

								Score score = new Score();
								score.setScoreId(score_json.getString("score_id"));
								score.setMatchId(score_json.getString("match_id"));
								score.setBatTeamId(score_json
										.getString("bat_team_id"));
								score.setBatPlayerId(score_json
										.getString("bat_player_id"));
								score.setBallNo(score_json.getInt("ball_no"));
								score.setBallType(score_json
										.getString("ball_type"));
								score.setBallPlayerId(score_json
										.getString("ball_player_id"));
								score.setRuns(score_json.getInt("runs"));
								score.setRunType(score_json.getString("run_type"));
								score.setWkt(score_json.getString("wkt"));
								score.setWktType(score_json.getString("wkt_type"));
								score.setWktFielderId(score_json.getString("wkt_fielder_id"));
								score.setRunoutPlayerId(score_json.getString("runout_player_id"));

								// A ball goes to team one's list when its batting team id equals
								// team one's id, and to team two's list otherwise.
								if (score.getBatTeamId().equals(match.getTeamOneId())) {
									teamOneScoreList.add(score);
								} else {
									teamTwoScoreList.add(score);
								}
							}
							
							// The ball-list aliases are chosen from the playing team just loaded.
							if(match.getPlayingTeam().equals(match.getTeamOneId())){
								playingScoreList = teamOneScoreList;
								bowlingScoreList = teamTwoScoreList;
							}else{
								playingScoreList = teamTwoScoreList;
								bowlingScoreList = teamOneScoreList;
							}
							System.out.println("LOG: playingScoreList : "+playingScoreList);
							// set player list
							JSONArray playing_players_json = json
									.getJSONArray("playing_players");
							int len1 = playing_players_json.length();
							// Each entry pairs a MatchPlayer record (match stats, orders, strike
							// flags) with a Player record (name and contact details).
							for (int i = 0; i < len1; i++) {
								JSONObject playing_json = playing_players_json
										.getJSONObject(i).getJSONObject(
												"MatchPlayer");
								JSONObject player_json = playing_players_json
										.getJSONObject(i).getJSONObject(
												"Player");

								Playing playing = new Playing();
								playing.setFirstName(player_json
										.getString("first_name"));
								playing.setLastName(player_json
										.getString("last_name"));
								playing.setEmail(player_json.getString("email"));
								playing.setMobile(player_json
										.getString("mobile"));

								playing.setMatchId(playing_json
										.getString("match_id"));
								playing.setTeamId(playing_json
										.getString("team_id"));
								playing.setPlayerId(playing_json
										.getString("player_id"));
								playing.setPlayingOrder(playing_json
										.getInt("playing_order"));

								playing.setRuns(playing_json.getInt("runs"));
								playing.setBalls(playing_json.getInt("balls"));
								playing.setFours(playing_json.getInt("fours"));
								playing.setSixs(playing_json.getInt("sixs"));
								playing.setWktStatus(playing_json
										.getString("wkt_status"));
								playing.setOvers(playing_json
										.getDouble("overs"));
								playing.setMaiden(playing_json
										.getInt("maiden"));
								playing.setOverRuns(playing_json
										.getInt("over_runs"));
								playing.setWkts(playing_json.getInt("wkts"));
								playing.setBowlingOrder(playing_json
										.getInt("bowling_order"));
								playing.setStrikeBatsman(playing_json
										.getInt("strike_batsman"));
								playing.setStrikeBowler(playing_json
										.getInt("strike_bowler"));
								System.out.println("LOG: detail info player "
										+ playing.getFirstName()
										+ " "
										+ playing.getLastName()
										+ " : "
										+ playing.getPlayingOrder());
								// set previous batsman order if any
								if (match.getPlayingTeam().equals(
										playing.getTeamId())) {
									if (playing.getPlayingOrder() > playingOrder) {
										playingOrder = playing.getPlayingOrder();
									}
								}
								// set previous bowler order if any
								if (!match.getPlayingTeam().equals(
										playing.getTeamId())) {
									if (playing.getBowlingOrder() > bowlingOrder) {
										bowlingOrder = playing.getBowlingOrder();
									}
								}

								// A player whose team id matches neither team is left out of both
								// rosters.
								if (playing_json.getString("team_id").equals(
										match.getTeamOneId())) {
									teamOneList.add(playing);
								} else if (playing_json.getString("team_id")
										.equals(match.getTeamTwoId())) {
									teamTwoList.add(playing);
								}
								
								// Strike flags restore the current batsmen from the batting side
								// and the bowler from the other side; when several players share a
								// flag, the last one wins.
								if (match.getPlayingTeam().equals(
										playing.getTeamId())) {
									if (playing.getStrikeBatsman() == Constents.STRIKEBATSMAN) {
										strikeBatsman = playing.getPlayerId();
									}
									if (playing.getStrikeBatsman() == Constents.NONSTRIKEBATSMAN) {
										nonStrikeBatsman = playing.getPlayerId();
									}
								}
								if (!match.getPlayingTeam().equals(
										playing.getTeamId())){
									if(playing.getStrikeBowler() == Constents.STRIKEBOWLER){
										strikeBowler = playing.getPlayerId();
									}
								
								}
							}

							System.out.println("LOG: team one list size : "
									+ teamOneList.size());
							System.out.println("LOG: team two list size : "
									+ teamTwoList.size());
							
							// The roster aliases are set only after every player is added, because
							// createBallHistory and the panels look players up through them.
							if(match.getPlayingTeam().equals(match.getTeamOneId())){
								playingTeamList = teamOneList;
								bowlingTeamList = teamTwoList;
							}else{
								playingTeamList = teamTwoList;
								bowlingTeamList = teamOneList;
							}
							// The history is rebuilt from the batting side's balls; every ball's
							// batsman and bowler must be in the current rosters.
							createBallHistory();
							updatePlayerStrike();
							Toast.makeText(MatchUpdateActivity.this,
									"Match detail.", Toast.LENGTH_LONG).show();
						} else if (json.getString("code").equals("empty")) {
							Toast.makeText(MatchUpdateActivity.this,
									"No record found!", Toast.LENGTH_LONG)
									.show();

						} else if (json.getString("code").equals("error")) {
							Toast.makeText(MatchUpdateActivity.this,
									"Unable to process your request",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(MatchUpdateActivity.this,
							"Invalid response from server", Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(MatchUpdateActivity.this,
						"No response from server", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * This getter and setter pair, and the ones for overs, wickets and extras, follow the same
	 * rule: they use the team-one or team-two field matching the playing team; when it matches
	 * neither, the getter returns 0 and the setter does nothing.
	 */
	private int getMatchScore() {
		int score = 0;
		if (match.getPlayingTeam().equals(match.getTeamOneId())) {
			score = match.getTeamOneScore();
		} else if (match.getPlayingTeam().equals(match.getTeamTwoId())) {
			score = match.getTeamTwoScore();
		}
		return score;
	}

	private void setMatchScore(int score) {
		if (match.getPlayingTeam().equals(match.getTeamOneId())) {
			match.setTeamOneScore(score);
		} else if (match.getPlayingTeam().equals(match.getTeamTwoId())) {
			match.setTeamTwoScore(score);
		}
	}

	private double getMatchOver() {
		double overs = 0;
		if (match.getPlayingTeam().equals(match.getTeamOneId())) {
			overs = match.getTeamOneOvers();
		} else if (match.getPlayingTeam().equals(match.getTeamTwoId())) {
			overs = match.getTeamTwoOvers();
		}
		return overs;
	}

	private void setMatchOver(double over) {
		if (match.getPlayingTeam().equals(match.getTeamOneId())) {
			match.setTeamOneOvers(over);
		} else if (match.getPlayingTeam().equals(match.getTeamTwoId())) {
			match.setTeamTwoOvers(over);
		}
	}

	private int getMatchWickets() {
		int wkts = 0;
		if (match.getPlayingTeam().equals(match.getTeamOneId())) {
			wkts = match.getTeamOneWkts();
		} else if (match.getPlayingTeam().equals(match.getTeamTwoId())) {
			wkts = match.getTeamTwoWkts();
		}
		return wkts;
	}

	private void setMatchWickets(int wickets) {
		if (match.getPlayingTeam().equals(match.getTeamOneId())) {
			match.setTeamOneWkts(wickets);
		} else if (match.getPlayingTeam().equals(match.getTeamTwoId())) {
			match.setTeamTwoWkts(wickets);
		}
	}

	private int getMatchExtra() {
		int extra = 0;
		if (match.getPlayingTeam().equals(match.getTeamOneId())) {
			extra = match.getTeamOneExtra();
		} else if (match.getPlayingTeam().equals(match.getTeamTwoId())) {
			extra = match.getTeamTwoExtra();
		}
		return extra;
	}

	private void setMatchExtra(int extra) {
		if (match.getPlayingTeam().equals(match.getTeamOneId())) {
			match.setTeamOneExtra(extra);
		} else if (match.getPlayingTeam().equals(match.getTeamTwoId())) {
			match.setTeamTwoExtra(extra);
		}
	}

	/**
	 * Swaps only when a non-striker exists; otherwise the striker stays.
	 */
	private void swapStrike() {
		if(nonStrikeBatsman!=null){
		String temp = strikeBatsman;
		strikeBatsman = nonStrikeBatsman;
		nonStrikeBatsman = temp;
		}
	}

	/**
	 * Finds the striker's roster entry; when none matches, the bare object holding only the id is
	 * returned, never null.
	 */
	private Playing getStrikePlayer() {
		Playing p;
		p = new Playing();
		p.setPlayerId(strikeBatsman);
		int index = this.playingTeamList.indexOf(p);
		if (index >= 0) {
			p = playingTeamList.get(index);
		}
		return p;
	}

	/**
	 * Same lookup for the non-striker.
	 */
	private Playing getNonStrikePlayer() {
		Playing p;
		p = new Playing();
		p.setPlayerId(nonStrikeBatsman);
		int index = this.playingTeamList.indexOf(p);
		if (index >= 0) {
			p = playingTeamList.get(index);
		}
		return p;
	}

	/**
	 * Clears the history panel and adds one row per ball in list order; because rows are inserted
	 * at the top, the newest ball ends up first.
	 */
	private void createBallHistory() {		
		Iterator<Score> list_itr = playingScoreList.iterator();
		runs_layout.removeAllViews();
		while (list_itr.hasNext()) {
			Score s = list_itr.next();				
			this.addRunInLayout(s);
		}
	}
	

	/**
	 * Shows the result form in a fixed 600 by 650 popup centred on screen, fills its three
	 * spinners and wires save and cancel.
	 */
	private void showPopup(final Activity context) {

		// Inflate the popup_layout.xml
		LinearLayout viewGroup = (LinearLayout) context
				.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);

		// Creating the PopupWindow
		popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(600);
		popup.setHeight(650);
		popup.setFocusable(true);

		// Displaying the popup centered on the screen
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);

		final EditText match_result_text = (EditText) layout
				.findViewById(R.id.match_result);

		man_of_match = (Spinner) layout.findViewById(R.id.man_of_match);
		wining_team = (Spinner) layout.findViewById(R.id.wining_team);
		result_type = (Spinner) layout.findViewById(R.id.result_type);

		// Man-of-the-match names list the batting side first, then the bowling side, and
		// allPlayerIds follows the same order, so a spinner position maps straight to an id.
		ArrayList<String> allPlayers = new ArrayList<String>();
		final ArrayList<String> allPlayerIds = new ArrayList<String>();
		Iterator<Playing> itr = playingTeamList.iterator();
		if (itr != null) {
			while (itr.hasNext()) {
				Playing p = itr.next();
				allPlayers.add(p.getFirstName() + " " + p.getLastName());
				allPlayerIds.add(p.getPlayerId());
			}
		}
		itr = bowlingTeamList.iterator();
		if (itr != null) {
			while (itr.hasNext()) {
				Playing p = itr.next();
				allPlayers.add(p.getFirstName() + " " + p.getLastName());
				allPlayerIds.add(p.getPlayerId());
			}
		}

		// Position 0 of this list is team one's title, which the save handler relies on to pick
		// the winning team id.
		ArrayList<String> allTeam = new ArrayList<String>();
		allTeam.add(match.getTeamOneTitle());
		allTeam.add(match.getTeamTwoTitle());

		ArrayList<String> resultTypeList = new ArrayList<String>();
		resultTypeList.add("Finished");
		resultTypeList.add("Draw");
		resultTypeList.add("Tie");

		manOfMatchAdapter = new ArrayAdapter<String>(this,
				R.layout.support_simple_spinner_dropdown_item, allPlayers);
		manOfMatchAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		man_of_match.setAdapter(manOfMatchAdapter);

		allTeamsAdapter = new ArrayAdapter<String>(this,
				R.layout.support_simple_spinner_dropdown_item, allTeam);
		allTeamsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wining_team.setAdapter(allTeamsAdapter);

		resultTypeAdapter = new ArrayAdapter<String>(this,
				R.layout.support_simple_spinner_dropdown_item, resultTypeList);
		resultTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		result_type.setAdapter(resultTypeAdapter);

		Button save_result = (Button) layout.findViewById(R.id.save_result);

		save_result.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("LOG: man of the match "
						+ man_of_match.getSelectedItemPosition() + ", "
						+ man_of_match.getSelectedItem());

				// Any position other than 0 is taken as team two.
				String wining_team_id = (wining_team
						.getSelectedItemPosition() == 0) ? match.getTeamOneId()
						: match.getTeamTwoId();

				// The result text is required; an empty field shows an error instead of
				// submitting.
				if (match_result_text.getText().toString().equals("")) {
					match_result_text.requestFocus();
					match_result_text.setError("Required");
				} else {

					// The popup stays open while the upload runs; a successful result closes it and
					// the whole activity.
					chkInternetForResult(match_result_text.getText()
							.toString(), allPlayerIds
							.get(man_of_match.getSelectedItemPosition()),
							wining_team_id, result_type.getSelectedItem()
									.toString());

				}

			}
		});

		// close the popup when the cancel button is clicked
		Button close = (Button) layout.findViewById(R.id.cancel_result);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				popup.dismiss();
			}
		});
	}

	/**
	 * Sends the result only when a connection is detected; otherwise the tap does nothing.
	 */
	private void chkInternetForResult(String match_result, String player_id,
			String team_id, String result_type) {
		ConnectionDetector cd = new ConnectionDetector(this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			UpdateMatchResultTask task = new UpdateMatchResultTask(
					match_result, player_id, team_id, result_type);
			task.execute();
		}

	}

	/**
	 * Posts the match result, man of the match id, winning team id and result type that were given
	 * to its constructor.
	 */
	class UpdateMatchResultTask extends AsyncTask<String, Void, JSONObject> {

		private ProgressDialog pdialog;
		String match_result, player_id, team_id, result_type;

		public UpdateMatchResultTask(String match_result, String player_id,
				String team_id, String result_type) {
			this.match_result = match_result;
			this.player_id = player_id;
			this.team_id = team_id;
			this.result_type = result_type;
		}

		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(MatchUpdateActivity.this);
			pdialog.setCancelable(false);
			pdialog.setMessage("Loading ....");
			pdialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... urls) {
			JSONObject result = null;
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				System.out.println("LOG: do in background ");
				HttpRequest request = HttpRequest.getInstance();

				reqEntity
						.addPart("match_id", new StringBody(match.getMatchId()));
				reqEntity.addPart("match_result", new StringBody(match_result));
				reqEntity.addPart("man_match", new StringBody(player_id));
				reqEntity.addPart("wining_team", new StringBody(team_id));
				reqEntity.addPart("result_type", new StringBody(result_type));

				result = request.doPost(reqEntity,
						Constents.UPDATE_RESULT);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			System.out.println("LOG: result: " + json);
			pdialog.dismiss();
			if (json != null) {
				try {

					if (json.has("code")) {
						// On success the activity finishes and asks the user to refresh; an
						// "empty" code shows no message.
						if (json.getString("code").equals("success")) {
							Toast.makeText(MatchUpdateActivity.this,
									"Please refresh to get updates.",
									Toast.LENGTH_LONG).show();
							popup.dismiss();
							finish();
						} else if (json.getString("code").equals("error")) {

							Toast.makeText(MatchUpdateActivity.this,
									"Unable to process your request",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(MatchUpdateActivity.this,
							"Invalid response from server", Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(MatchUpdateActivity.this,
						"No response from server", Toast.LENGTH_LONG).show();
			}
		}
	}
}
