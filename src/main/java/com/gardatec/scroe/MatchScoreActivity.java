/*
 * Shows one match in three swiped tabs (live score, full score and commentary) and reloads its
 * data from the server each time the screen resumes or the refresh menu item is tapped. onCreate
 * takes the Match from the intent, sets up the edit button and builds the pager. refresh checks
 * connectivity and starts MatchDetailTask. The task posts the match id in the background, then, on
 * the main thread, rewrites the Match, refills the four shared lists and the strike ids, and hands
 * them to the three fragments. The fragments receive references to the activity's own list
 * objects, which later refreshes clear and refill in place.
 */
package com.gardatec.scroe;

import com.gardatec.utility.Constents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.match.Match;
import com.gardatec.match.MatchFragmentAdapter;
import com.gardatec.match.MatchUpdateActivity;
import com.gardatec.match.Playing;
import com.gardatec.match.Score;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchScoreActivity extends SuperActivity {

    /**
     * The match shown on every tab. It is read once from the intent, then overwritten field by
     * field in place by each successful refresh, and the same object is handed to all three
     * fragments.
     */
    Match match;
    LiveScoreFragment liveScoreFragment;
    DetailedScoreFragment detailedScoreFragment;
    ScoreCommentaryFragment scoreCommentaryFragment;

    /**
     * Lists for the side whose team id equals the match's batting_team value (first) and for every
     * other team id (second). The same list objects are assigned to the fragments and are cleared
     * and refilled on each successful refresh, never replaced.
     */
    List<Playing> firstPlayedPlayerList = new ArrayList<>();
    List<Playing> secondPlayedPlayerList = new ArrayList<>();
    List<Score> firstPlayedScoreList = new ArrayList<>();
    List<Score> secondPlayerScoreList = new ArrayList<>();

    FloatingActionButton edit_match_btn;

    public TabLayout tabLayout;
    public ViewPager viewPager;

    MatchFragmentAdapter scoreFragmentAdapter;

    FontIcon font;

    /**
     * Highest playing order seen among the playing team's players, and highest bowling order among
     * the other side's. They are not reset before parsing, so across refreshes they keep the
     * largest value ever seen: a 4 stays 4 if a later response tops out at 3.
     */
    int playingOrder = 0, bowlingOrder = 0;

    /**
     * Player ids taken from strike flags: 1 marks the striker and 2 the non-striker on the playing
     * team, 3 the current bowler on the other team. They are cleared on each refresh, so a slot
     * no player carries the flag for now shows as not chosen.
     */
    String strikeBatsman = null,nonStrikeBatsman = null, strikeBowler=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Needs the Match parcelable under the MatchObject key; the edit button below passes it on
        // under the same key to MatchUpdateActivity.
        match = getIntent().getExtras().getParcelable("MatchObject");
				
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        font = FontIcon.getInstance(this);

        edit_match_btn = (FloatingActionButton) findViewById(R.id.edit_match_btn);
        Drawable d = font.getDrawable(font.EDIT, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.white);
        edit_match_btn.setImageDrawable(d);

        // Visibility is chosen only here, from the status the intent carried. A status changed by
        // a later refresh does not show or hide the button until the activity is created again.
        if (match.getStatus().equals("Created")) {
            edit_match_btn.setVisibility(View.GONE);
        }

        // Opens the update screen with the current match object, which by then may hold fields
        // from the latest refresh.
        edit_match_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MatchScoreActivity.this, MatchUpdateActivity.class);
                i.putExtra("MatchObject", match);
                startActivity(i);
            }
        });


        // After a rotation the pager shows the tabs the fragment manager restored under its tags,
        // so those are reused and only missing tabs are created.
        liveScoreFragment = (LiveScoreFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        if (liveScoreFragment == null) liveScoreFragment = new LiveScoreFragment();
        detailedScoreFragment = (DetailedScoreFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        if (detailedScoreFragment == null) detailedScoreFragment = new DetailedScoreFragment();
        scoreCommentaryFragment = (ScoreCommentaryFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        if (scoreCommentaryFragment == null) scoreCommentaryFragment = new ScoreCommentaryFragment();
        // Tabs are added in the order live, full, commentary, giving positions 0, 1 and 2. That
        // order must match the tag suffixes used in the lookups above, or a restored fragment
        // would be cast to the wrong class.
        scoreFragmentAdapter = new MatchFragmentAdapter(getSupportFragmentManager());
        scoreFragmentAdapter.addFragment(liveScoreFragment, "Live Score");
        scoreFragmentAdapter.addFragment(detailedScoreFragment, "Full Score");
        scoreFragmentAdapter.addFragment(scoreCommentaryFragment, "Commentary");

        viewPager.setAdapter(scoreFragmentAdapter);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white));

        // Linking is posted to the tab layout's message queue, so it runs after onCreate returns
        // rather than during it.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        // Layout that supplies the tabs, pager and edit button looked up in onCreate.
        return R.layout.match_score_activity;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first display and every return to the screen, such as coming
        // back from MatchUpdateActivity after an edit.
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
          super.onCreateOptionsMenu(menu);
          return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean status = false;

        // The refresh item reloads and reports the event as handled; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.refresh_icon:
                refresh();
                status = true;
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }

       return status;
    }

    public void refresh() {
        chkInternetForMatchDetail();
    }

    /**
     * Starts a new MatchDetailTask only when ConnectionDetector reports a connection. Offline it
     * does nothing and shows nothing, so the tabs keep the last loaded data.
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
     * Loads one match's detail off the main thread and applies it on the main thread. Its String
     * parameters are not used: it is started with no arguments and reads the match id from the
     * activity's match field.
     */
    class MatchDetailTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            // The dialog field is inherited. Because the user cannot cancel it, the screen stays
            // blocked until onPostExecute dismisses it.
            pdialog = new ProgressDialog(MatchScoreActivity.this);
            pdialog.setCancelable(false);
            pdialog.setMessage("Loading ....");
            pdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {

            JSONObject result = null;
            // Sends a single multipart part, match_id, to the MATCH_UPDATE_DETAIL address. If the
            // string body cannot be encoded, result stays null and onPostExecute reports no
            // response.
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            try
            {

                reqEntity.addPart("match_id", new StringBody(match.getMatchId()));
                result = HttpRequest.getInstance().doPost(reqEntity , Constents.MATCH_UPDATE_DETAIL);

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // The task can outlive the activity; once the activity is destroyed, this returns
            // before any dialog, toast or fragment is touched.
            if (isDestroyed()) return;
            System.out.println("LOG: result: " + json);

            pdialog.dismiss();

            JSONObject match_detail_json = null;
            JSONArray score_detail_json = null;
            JSONArray playing_players_json = null;
            JSONObject score_json = null;
            JSONObject player_json = null;
            JSONObject playing_json = null;
            Score score  = null;
            Playing playing = null;

            if (json != null) {

                try {

                    // A response without a code, or with a code other than success, empty or
                    // error, changes nothing and shows no message.
                    if (json.has("code")) {

                        if (json.getString("code").equals("success")) {

                            // Clearing first makes a refresh replace the data instead of adding to
                            // it. If a later read throws, the lists stay empty or partly filled,
                            // while the fragments, which share these objects, are not asked to
                            // redraw.
                            firstPlayedPlayerList.clear();
                            secondPlayedPlayerList.clear();
                            firstPlayedScoreList.clear();
                            secondPlayerScoreList.clear();
                            strikeBatsman = nonStrikeBatsman = strikeBowler = null;

                            // Match fields sit under match_detail.Match. Every getter below throws
                            // JSONException on a missing or unconvertible key, which ends parsing
                            // at the catch below.
                            match_detail_json = json.getJSONObject("match_detail").getJSONObject("Match");
              
                            match.setName(match_detail_json.getString("match_name"));
                            match.setTeamOneId(match_detail_json.getString("team_one_id"));
                            match.setTeamTwoId(match_detail_json.getString("team_two_id"));
                            match.setType(match_detail_json.getString("match_type"));
                            match.setOvers(match_detail_json.getDouble("match_overs"));
                            match.setVenue(match_detail_json.getString("match_venue"));
                            match.setTeamOneScore(match_detail_json.getInt("team_one_score"));
                            match.setTeamOneExtra(match_detail_json.getInt("team_one_extra"));
                            match.setTeamOneWkts(match_detail_json.getInt("team_one_wkts"));
                            match.setTeamOneOvers(match_detail_json.getDouble("team_one_overs"));
                            match.setTeamTwoScore(match_detail_json.getInt("team_two_score"));
                            match.setTeamTwoExtra(match_detail_json.getInt("team_two_extra"));
                            match.setTeamTwoWkts(match_detail_json.getInt("team_two_wkts"));
                            match.setTeamTwoOvers(match_detail_json.getDouble("team_two_overs"));
                            match.setTossWon(match_detail_json.getString("toss_won"));
                            match.setBattingTeam(match_detail_json.getString("batting_team"));
                            match.setPlayingTeam(match_detail_json.getString("playing_team"));
                            match.setStatus(match_detail_json.getString("match_status"));
                            match.setResult(match_detail_json.getString("match_result"));
                            match.setWiningTeam(match_detail_json.getString("wining_team"));
                            match.setResultType(match_detail_json.getString("result_type"));
                            match.setManMatch(match_detail_json.getString("man_match"));

                         

                            System.out.println("LOG: match_data " + match.toString());

                            // Each score_detail element wraps its ball under a Score key.
                            score_detail_json = json.getJSONArray("score_detail");
                            int len = score_detail_json.length();

                            for (int i = 0; i < len; i++) {

                                score_json = score_detail_json.getJSONObject(i).getJSONObject("Score");
                                score = new Score();

                                score.setScoreId(score_json.getString("score_id"));
                                score.setMatchId(score_json.getString("match_id"));
                                score.setBatTeamId(score_json.getString("bat_team_id"));
                                score.setBatPlayerId(score_json.getString("bat_player_id"));
                                score.setBallNo(score_json.getInt("ball_no"));
                                score.setBallType(score_json.getString("ball_type"));
                                score.setBallPlayerId(score_json.getString("ball_player_id"));
                                score.setRuns(score_json.getInt("runs"));
                                score.setRunType(score_json.getString("run_type"));
                                score.setWkt(score_json.getString("wkt"));
                                score.setWktType(score_json.getString("wkt_type"));
                                score.setWktFielderId(score_json.getString("wkt_fielder_id"));
                                score.setRunoutPlayerId(score_json.getString("runout_player_id"));

                                // A ball goes to the first list when its bat_team_id equals the
                                // batting_team value, otherwise to the second. With batting_team
                                // 5, a ball for team 5 goes first and one for team 7 goes second.
                                if (score.getBatTeamId().equals(match.getBattingTeam())) {
                                    firstPlayedScoreList.add(score);
                                }else{
                                    secondPlayerScoreList.add(score);
                                }

                            }

                            // Each playing_players element pairs a Player object, giving name and
                            // contact fields, with a MatchPlayer object, giving this match's team,
                            // orders and figures.
                            playing_players_json = json.getJSONArray("playing_players");
                            int len1 = playing_players_json.length();

                            System.out.println("LOG: len " + len1);

                            for (int i = 0; i < len1; i++) {

                                playing_json = playing_players_json.getJSONObject(i).getJSONObject("MatchPlayer");
                                player_json = playing_players_json.getJSONObject(i).getJSONObject("Player");

                                playing = new Playing();

                                playing.setFirstName(player_json.getString("first_name"));
                                playing.setLastName(player_json.getString("last_name"));
                                playing.setEmail(player_json.getString("email"));
                                playing.setMobile(player_json.getString("mobile"));

                                playing.setMatchId(playing_json.getString("match_id"));
                                playing.setTeamId(playing_json.getString("team_id"));
                                playing.setPlayerId(playing_json.getString("player_id"));
                                playing.setPlayingOrder(playing_json.getInt("playing_order"));
                                playing.setRuns(playing_json.getInt("runs"));
                                playing.setBalls(playing_json.getInt("balls"));
                                playing.setFours(playing_json.getInt("fours"));
                                playing.setSixs(playing_json.getInt("sixs"));
                                playing.setWktStatus(playing_json.getString("wkt_status"));
                                playing.setOvers(playing_json.getDouble("overs"));
                                playing.setMaiden(playing_json.getInt("maiden"));
                                playing.setOverRuns(playing_json.getInt("over_runs"));
                                playing.setWkts(playing_json.getInt("wkts"));
                                playing.setBowlingOrder(playing_json.getInt("bowling_order"));
                                playing.setStrikeBatsman(playing_json.getInt("strike_batsman"));
                                playing.setStrikeBowler(playing_json.getInt("strike_bowler"));

                                System.out.println("LOG: detail info player " + playing.getFirstName() + " " + playing.getLastName() + " : " + playing.getPlayingOrder());

                                // Orders are compared against the playing_team value, not
                                // batting_team. Playing orders 1, 3 and 2 on the playing side
                                // leave playingOrder at 3, unless it already held more.
                                if (match.getPlayingTeam().equals(playing.getTeamId())) {
                                    if (playing.getPlayingOrder() > playingOrder) {
                                        playingOrder = playing.getPlayingOrder();
                                    }
                                }

                                if (!match.getPlayingTeam().equals(playing.getTeamId())) {
                                    if (playing.getBowlingOrder() > bowlingOrder) {
                                        bowlingOrder = playing.getBowlingOrder();
                                    }
                                }

                                // This team_id is the same value stored by setTeamId above. The
                                // split uses batting_team, so the first lists follow batting_team
                                // while the strike ids follow playing_team.
                                if (playing_json.getString("team_id").equals(match.getBattingTeam())) {
                                    firstPlayedPlayerList.add(playing);
                                }else{
                                    secondPlayedPlayerList.add(playing);
                                }

                                // Batsman strike flags are read only from players on the
                                // playing_team side; when two players carry the same flag, the
                                // later one in the array wins.
                                if (match.getPlayingTeam().equals(playing.getTeamId())) {

                                    if (playing.getStrikeBatsman() == Constents.STRIKEBATSMAN) {
                                        strikeBatsman = playing.getPlayerId();
                                    }

                                    if (playing.getStrikeBatsman() == Constents.NONSTRIKEBATSMAN) {
                                        nonStrikeBatsman = playing.getPlayerId();
                                    }
                                }

                                // The bowler slot takes only players from teams other than
                                // playing_team, again with the last flagged player winning.
                                if (!match.getPlayingTeam().equals(playing.getTeamId())) {

                                    if (playing.getStrikeBowler() == Constents.STRIKEBOWLER) {
                                        strikeBowler = playing.getPlayerId();
                                    }

                                }
   
                            }
                          
                            Toast.makeText(MatchScoreActivity.this, "Match detail.", Toast.LENGTH_LONG).show();

                            // update liveScoreFragment data
                            liveScoreFragment.match = match;
                            // The live tab gets the player lists and strike ids but no ball lists.
                            liveScoreFragment.strikeBatsman = strikeBatsman;
                            liveScoreFragment.nonStrikeBatsman = nonStrikeBatsman;
                            liveScoreFragment.strikeBowler = strikeBowler;
                            liveScoreFragment.firstPlayedPlayerList = firstPlayedPlayerList;
                            liveScoreFragment.secondPlayedPlayerList = secondPlayedPlayerList;

                            // The live tab is redrawn now, the full score tab below and the
                            // commentary tab when its view exists.
                            liveScoreFragment.updateData(MatchScoreActivity.this);

                            // update scoreCommentaryFragment data
                            scoreCommentaryFragment.firstPlayedScoreList = firstPlayedScoreList;
                            scoreCommentaryFragment.secondPlayerScoreList = secondPlayerScoreList;
                            scoreCommentaryFragment.firstPlayedPlayerList = firstPlayedPlayerList;
                            scoreCommentaryFragment.secondPlayedPlayerList = secondPlayedPlayerList;
                            scoreCommentaryFragment.match = match;
                            // The commentary tab has a view only once it has been created. When it
                            // has, clicking its first-played-team button runs that button's
                            // handler with the lists just assigned; otherwise the fragment only
                            // holds the new data.
                            if (scoreCommentaryFragment.getView() != null) scoreCommentaryFragment.getView().findViewById(R.id.fisrt_played_team_btn).performClick();

                            System.out.println("LOG: firstPlayedPlayerList size " + firstPlayedPlayerList.size() + " second " + secondPlayedPlayerList.size());
                            System.out.println("LOG: strikeBatsman " + strikeBatsman + " nonStrikeBatsman " + nonStrikeBatsman + ", strikeBowler " + strikeBowler );

                            detailedScoreFragment.match = match;
                            detailedScoreFragment.firstPlayedPlayerList =  firstPlayedPlayerList;
                            detailedScoreFragment.secondPlayedPlayerList =  secondPlayedPlayerList;
                            detailedScoreFragment.firstPlayedScoreList =  firstPlayedScoreList;
                            detailedScoreFragment.secondPlayerScoreList =  secondPlayerScoreList;
                            // updateUI is called whether or not this tab's view has been created
                            // yet.
                            detailedScoreFragment.updateUI();

                        }
                        else if (json.getString("code").equals("empty")) {
                            // The empty and error branches leave the match and lists as the last
                            // successful refresh left them.
                            Toast.makeText(MatchScoreActivity.this, "No record found!", Toast.LENGTH_LONG).show();
                        }
                        else if (json.getString("code").equals("error")) {
                            Toast.makeText(MatchScoreActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
                        }

                    }

                } catch (JSONException e) {

                    // A JSONException anywhere in the success branch lands here, possibly after
                    // the match and lists were partly rewritten.
                    Toast.makeText(MatchScoreActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else {
                // Reached when the request produced no JSON, including the encoding failure in
                // doInBackground.
                Toast.makeText(MatchScoreActivity.this, "No response from server", Toast.LENGTH_LONG).show();
            }

        }

    }

}
