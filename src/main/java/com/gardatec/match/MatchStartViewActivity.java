/*
 * Lets the user choose which team won the toss and which team bats, review both squads, and send
 * the match start to the server. onCreate reads the Match from the intent and turns each pair of
 * circles into a single-choice group. It also puts one fragment per team into a tabbed pager.
 * PlayerListTask fetches both rosters, marks every player selected, and hands these same list
 * objects to the fragments. The start button later reads those lists to collect selected players,
 * checks toss, batting and at least one player per team, then fills json_post and runs
 * CreateMatchTask. On success that task stores toss and batting on the Match and opens
 * MatchUpdateActivity.
 */
package com.gardatec.match;

import com.gardatec.utility.Constents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.player.Player;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;
import com.gardatec.utility.Theme;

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

public class MatchStartViewActivity extends SuperActivity implements View.OnClickListener{

    /**
     * Tab strip; its tabs are linked to mViewPager only after onCreate's posted runnable runs.
     */
    public TabLayout tabLayout;
    ViewPager mViewPager;
    MatchFragmentAdapter mAdapter;

    /**
     * Page fragments, kept so PlayerListTask can hand each one its roster.
     */
    TeamOneFragment teamOneFragment;
    TeamTwoFragment teamTwoFragment;

    /**
     * Match received from the launching intent. Its team ids are the keys of the roster response
     * and the values sent as toss_won, batting_team and team_id.
     */
    Match match;

    /**
     * Circles are the tap targets and the members of the two choice groups. The text views beside
     * them only show team titles.
     */
    TextView toss_one_circle, toss_two_circle, batting_one_circle, batting_two_circle;
    TextView toss_one_text, toss_two_text, batting_one_text, batting_two_text;

    /**
     * Filled by PlayerListTask and read by the start button. The fragments get these same
     * instances, so whatever selection state they hold when start is tapped is what gets sent.
     */
    List<Player> teamOnePlayerList = new ArrayList<Player>();
    List<Player> teamTwoPlayerList = new ArrayList<Player>();


    /**
     * One object reused for every start attempt. Each valid tap overwrites its four keys, so a
     * resend carries the latest choices.
     */
    JSONObject json_post = new JSONObject();
    FontIcon font;

    TextView playing_x1_layout;
    FloatingActionButton start_match;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the launching intent to carry a parcelable under "MatchObject". Every title, id
        // and request below reads from it, so a missing extra fails here.
        match = getIntent().getExtras().getParcelable("MatchObject");

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        font = FontIcon.getInstance(this);


        toss_one_circle = (TextView) findViewById(R.id.toss_one_circle);
        toss_one_text = (TextView) findViewById(R.id.toss_one_text);
        toss_two_circle = (TextView) findViewById(R.id.toss_two_circle);
        toss_two_text = (TextView) findViewById(R.id.toss_two_text);
        // Grouping the two toss circles lets setSelected reset the other one when either is
        // tapped.
        tossTextList.add(toss_one_circle);
        tossTextList.add(toss_two_circle);

        toss_one_circle.setOnClickListener(this);
        toss_two_circle.setOnClickListener(this);

        toss_one_text.setText(match.getTeamOneTitle());
        toss_two_text.setText(match.getTeamTwoTitle());


        batting_one_circle = (TextView) findViewById(R.id.batting_one_circle);
        batting_one_text = (TextView) findViewById(R.id.batting_one_text);
        batting_two_circle = (TextView) findViewById(R.id.batting_two_circle);
        batting_two_text = (TextView) findViewById(R.id.batting_two_text);
        // Same grouping for the batting choice, kept separate from the toss group so the two
        // selections don't clear each other.
        battingTextList.add(batting_one_circle);
        battingTextList.add(batting_two_circle);

        batting_one_circle.setOnClickListener(this);
        batting_two_circle.setOnClickListener(this);

        batting_one_text.setText(match.getTeamOneTitle());
        batting_two_text.setText(match.getTeamTwoTitle());

        playing_x1_layout = (TextView) findViewById(R.id.playing_x1_layout);
        playing_x1_layout.setBackgroundColor(Theme.primaryColor(this));

        start_match = (FloatingActionButton) findViewById(R.id.start_match);
        // The start button's arrow is drawn from the icon font as a white drawable.
        Drawable d = font.getDrawable(font.RIGHTARROW, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.white);
        start_match.setImageDrawable(d);






        teamOneFragment = new TeamOneFragment();
        teamTwoFragment = new TeamTwoFragment();

        mAdapter = new MatchFragmentAdapter(getSupportFragmentManager());

        // Page 0 is team one and page 1 is team two, in the same order as the roster lists.
        mAdapter.addFragment(teamOneFragment, match.getTeamOneTitle());
        mAdapter.addFragment(teamTwoFragment, match.getTeamTwoTitle());


        // Setup the adapter

        mViewPager.setAdapter(mAdapter);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white));
        // Posted so the tab/pager link runs as a later message on the UI thread, after onCreate
        // has returned.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(mViewPager);
            }
        });


        // Rosters load only when a connection is detected. Otherwise both lists stay empty and any
        // start attempt stops at the first-team player check.
        chkInternetForTeamPlayers();


        start_match.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.match_start_view_activity;
    }

    /**
     * Stays null until a toss circle is tapped; the start check relies on that null.
     */
    String toss_won = null;
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Tapping a toss circle highlights it, clears the other one, and stores that team's
            // id. Tapping the other circle later replaces the stored id.
            case R.id.toss_one_circle:
                setSelected(tossTextList, toss_one_circle, true);
                toss_won = match.getTeamOneId();
                break;

            case R.id.toss_two_circle:
                setSelected(tossTextList, toss_two_circle, true);
                toss_won = match.getTeamTwoId();
                break;

            // Batting works the same way, but stores into batting_team.
            case R.id.batting_one_circle:
                setSelected(battingTextList, batting_one_circle, true);
                batting_team = match.getTeamOneId();
                break;

            case R.id.batting_two_circle:
                setSelected(battingTextList, batting_two_circle, true);
                batting_team = match.getTeamTwoId();
                break;

            case R.id.start_match:

                // Each flag turns true once its team has at least one selected player.
                boolean teamOnePlayerFlag = false;
                boolean teamTwoPlayerFlag = false;
                // Checking player one selection
                List<Player> selectedPlayer = new ArrayList<>();
                // One entry per selected player, holding player_id and the id of the team whose
                // list it came from. Example: A and B selected in team one and C in team two give
                // three entries, the first two carrying team one's id.
                JSONArray json_player = new JSONArray();
                Iterator<Player> playerIterator = teamOnePlayerList.iterator();
                while (playerIterator.hasNext()) {
                    Player player= playerIterator.next();
                    System.out.println("LOG: player: " + player.getFirstName()+ " : " +player.getSelected());

                       // Only a selected value of exactly 1 counts. Any other value leaves the
                       // player out of the request.
                       if(player.getSelected() == 1) {


                            JSONObject p = new JSONObject();

                            try {
                                p.put("player_id", player.getPlayerId());
                                p.put("team_id", match.getTeamOneId());
                                json_player.put(p);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }

                        selectedPlayer.add(player);

                        teamOnePlayerFlag = true;
                    }
                }


                // Checking player two selection
                playerIterator = teamTwoPlayerList.iterator();
                while (playerIterator.hasNext()) {
                    Player player= playerIterator.next();
                    System.out.println("LOG: player: " + player.getFirstName()+ " : " +player.getSelected());

                    if(player.getSelected() == 1) {

                        JSONObject p = new JSONObject();
                        try {
                            p.put("player_id", player.getPlayerId());
                            p.put("team_id", match.getTeamTwoId());
                            json_player.put(p);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                        selectedPlayer.add(player);

                        teamTwoPlayerFlag = true;
                    }
                }




                // Checks run in this order, and only the first failing one shows a toast; nothing
                // is sent. Example: toss chosen but batting not shows the batting message, even if
                // no players are selected.
                if (toss_won == null) {
                    Toast.makeText(this, "Please select team who won the toss.", Toast.LENGTH_LONG).show();
                }

                else if (batting_team == null) {
                    Toast.makeText(this, "Please select batting team.", Toast.LENGTH_LONG).show();
                }

                else if (teamOnePlayerFlag == false) {
                    Toast.makeText(this, "Please select player from first team.", Toast.LENGTH_LONG).show();
                }

                else if (teamTwoPlayerFlag == false) {
                    Toast.makeText(this, "Please select player from second team.", Toast.LENGTH_LONG).show();
                }

                else {
                    try {
                        // Reached only when toss, batting and both teams have players.
                        json_post.put("match_id", match.getMatchId());
                        json_post.put("toss_won", toss_won);
                        json_post.put("batting_team", batting_team);
                        json_post.put("players", json_player);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Sends only when a connection is detected; otherwise the tap has no further
                    // effect.
                    chkInternetForStartMatch();
                }

                // selectedPlayer mirrors the entries in json_player and is printed here.
                System.out.println("LOG: selectedPlayer "+ selectedPlayer);


        }

    }


    private void chkInternetForStartMatch() {
        // Checks connectivity before the start request, the same way chkInternetForTeamPlayers
        // does for the roster request.
        ConnectionDetector cd = new ConnectionDetector(this);
        boolean isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            CreateMatchTask task = new CreateMatchTask();
            task.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything adds no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private void chkInternetForTeamPlayers() {
        ConnectionDetector cd = new ConnectionDetector(this);
        boolean isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            PlayerListTask task = new PlayerListTask();
            task.execute();
        }
    }



    /**
     * Roster request. A modal dialog is shown before it starts, the POST runs off the UI thread,
     * and the response is parsed back on the UI thread.
     */
    class PlayerListTask extends AsyncTask<String, Void, JSONObject> {

        private ProgressDialog pdialog;
        @Override
        protected void onPreExecute() {
            pdialog = new ProgressDialog(MatchStartViewActivity.this);
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            pdialog.setCancelable(false);
            pdialog.setMessage("Loading ....");
            pdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {

            JSONObject result = null;
            MultipartEntity reqEntity = new org.apache.http.entity.mime.MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            try {

                // Both ids go in one comma-joined part, team one first, for example "12,15".
                reqEntity.addPart("team_ids", new StringBody(match.getTeamOneId()+","+match.getTeamTwoId()));

                result = HttpRequest.getInstance().doPost(reqEntity, Constents.PLAYERS_TEAM);
            } catch (UnsupportedEncodingException e1) {

                e1.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            System.out.println("LOG: result: " + json);
            // The dialog is dismissed before any branch, so every outcome unblocks the screen.
            pdialog.dismiss();

            if (json != null) {

                try {

                    if (json.has("code")) {
                        if (json.getString("code").equals("success")) {

                            // Expects "teams" to be an object keyed by each team id, each value an
                            // array of wrappers with a "Player" object. A missing key or field
                            // throws and ends in the "Invalid response" toast, possibly after some
                            // players were already appended.
                            JSONObject teams = json.getJSONObject("teams");

                            JSONArray team_one_json = teams.getJSONArray(match.getTeamOneId());
                            JSONArray team_two_json = teams.getJSONArray(match.getTeamTwoId());

                            if (team_one_json != null) {
                                int len = team_one_json.length();

                                for (int i = 0; i < len; i++) {

                                    JSONObject json_player = team_one_json.getJSONObject(i).getJSONObject("Player");
                                    Player player = new Player();
                                    player.setPlayerId(json_player.getString("player_id"));
                                    player.setFirstName(json_player.getString("first_name"));
                                    player.setLastName(json_player.getString("last_name"));
                                    player.setEmail(json_player.getString("email"));
                                    player.setMobile(json_player.getString("mobile"));
                                    // Every loaded player starts selected, so starting without
                                    // changes sends both full squads.
                                    player.setSelected(1);

                                    // Appends rather than replaces; the lists start empty because
                                    // the task runs from onCreate.
                                    teamOnePlayerList.add(player);
                                }
                            }

                            if (team_two_json != null) {
                                int len = team_two_json.length();
                                for (int i = 0; i < len; i++) {

                                    JSONObject json_player = team_two_json.getJSONObject(i).getJSONObject("Player");
                                    Player player = new Player();
                                    player.setPlayerId(json_player.getString("player_id"));
                                    player.setFirstName(json_player.getString("first_name"));
                                    player.setLastName(json_player.getString("last_name"));
                                    player.setEmail(json_player.getString("email"));
                                    player.setMobile(json_player.getString("mobile"));
                                    player.setSelected(1);

                                    teamTwoPlayerList.add(player);
                                }
                            }
                            // Hands over the same list objects that the start button reads.
                            teamOneFragment.setList(MatchStartViewActivity.this, teamOnePlayerList);
                            teamTwoFragment.setList(MatchStartViewActivity.this, teamTwoPlayerList);
                        }

                        else if (json.getString("code").equals("error")) {
                            Toast.makeText(MatchStartViewActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();

                        }
                    }


                } catch (JSONException e) {
                    Toast.makeText(MatchStartViewActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(MatchStartViewActivity.this, "No response from server", Toast.LENGTH_LONG).show();

            }
        }
    }


    /**
     * Declared here but filled in onCreate before any click can reach setSelected.
     */
    ArrayList<TextView> tossTextList = new ArrayList<>();
    ArrayList<TextView> battingTextList = new ArrayList<>();

    // Marks selectedView as the chosen option within its group and resets the others
    private void setSelected(ArrayList<TextView> list, TextView selectedView, boolean icon) {

        // First pass: every circle in the group gets the light shade and, when icon is true, loses
        // its text. Then only the chosen circle gets the primary colour and a white check.
        Iterator<TextView> itr = list.iterator();

        while (itr.hasNext()) {
            TextView textView = itr.next();
            // mutate() gives this view its own drawable state, so recolouring one circle doesn't
            // change other views that share the background resource. The cast requires the
            // background to be a GradientDrawable.
            GradientDrawable bgShape = (GradientDrawable) textView.getBackground().mutate();
            bgShape.setColor(Theme.primaryLight(this));
            if (icon) {
                textView.setText("");
            }
        }

        GradientDrawable bgShape = (GradientDrawable) selectedView.getBackground().mutate();
        bgShape.setColor(Theme.primaryColor(this));

        if (icon) {
            font.setIcon(this, selectedView, font.CHECK, R.color.white);
        }
    }

    /**
     * Like toss_won, this stays null until a batting circle is tapped, and the start check depends
     * on that.
     */
    String batting_team = null;
    /**
     * Start request. It posts json_post as it stood when the task was created, behind a
     * non-cancelable dialog, and on success moves to the update screen.
     */
    class CreateMatchTask extends AsyncTask<String, Void, JSONObject> {

        private ProgressDialog pdialog;
        @Override
        protected void onPreExecute() {
            pdialog = new ProgressDialog(MatchStartViewActivity.this);
            pdialog.setCancelable(false);
            pdialog.setMessage("Loading ....");
            pdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {

            JSONObject result = null;
            MultipartEntity reqEntity = new org.apache.http.entity.mime.MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            try {
                System.out.println("LOG: do in background ");
                // The whole JSON document goes as one string part named "json_post", holding
                // match_id, toss_won, batting_team and players.
                reqEntity.addPart("json_post", new StringBody(json_post.toString()));

                result = HttpRequest.getInstance().doPost(reqEntity, Constents.START_MATCH);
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
                        if(json.getString("code").equals("success")) {

                            // Toss and batting are written onto the Match only after the server
                            // accepts, so the match passed forward carries the confirmed values.
                            match.setBattingTeam(batting_team);
                            match.setTossWon(toss_won);

                            Intent i =  new Intent(MatchStartViewActivity.this, MatchUpdateActivity.class);
                            i.putExtra("MatchObject", match);
                            // This activity is not finished, so it stays on the back stack under
                            // the update screen.
                            startActivity(i);

                            Toast.makeText(MatchStartViewActivity.this, "Match is going to start.", Toast.LENGTH_LONG).show();

                        }

                        else if (json.getString("code").equals("empty")) {
                            Toast.makeText(MatchStartViewActivity.this, "No record found!", Toast.LENGTH_LONG).show();
                        }

                        else if (json.getString("code").equals("error")) {
                            Toast.makeText(MatchStartViewActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();

                        }

                        else if (json.getString("code").equals("database_error")) {
                            Toast.makeText(MatchStartViewActivity.this, "Unable to update your request", Toast.LENGTH_LONG).show();

                        }
                    }


                } catch (JSONException e) {
                    Toast.makeText(MatchStartViewActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(MatchStartViewActivity.this, "No response from server", Toast.LENGTH_LONG).show();

            }
        }
    }

}
