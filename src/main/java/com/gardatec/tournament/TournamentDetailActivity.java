/*
 * Shows one tournament's matches and teams in two swipeable tabs. The tournament arrives as a
 * Parcelable intent extra, and TourDetailTask posts its id to the tournament-detail endpoint. The
 * JSON reply is parsed on the UI thread into matchList and teamList, which are then handed to the
 * ResultMatchFragment and TeamListFragment held by the pager adapter. The floating button opens
 * MatchCreateActivity with request code 100. A successful result from it, or the refresh menu
 * item, clears both lists and runs the same fetch again.
 */
package com.gardatec.tournament;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.match.Match;
import com.gardatec.match.MatchCreateActivity;
import com.gardatec.match.ResultMatchFragment;
import com.gardatec.team.Team;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.Constents;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentDetailActivity extends SuperActivity {

    /**
     * The tournament passed in under the "Tournament" extra; its id keys both the detail request
     * and the match-creation intent.
     */
    Tournament tour;
    /**
     * Filled only by TourDetailTask and then passed to the fragments; refresh() clears both lists
     * first, so a reload does not append duplicates.
     */
    public List<Match> matchList = new ArrayList<>();
    public List<Team> teamList = new ArrayList<>();

    /**
     * Fragment for the "Matches" tab, page 0 of the pager; it receives matchList once parsing
     * succeeds.
     */
    ResultMatchFragment fragment;
    FontIcon font;
    FloatingActionButton create_match_btn;

    TourDetailFragmentAdapter mAdapter;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    TeamListFragment teamListFragment;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.tournament_detail_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the launching intent to carry a Parcelable under "Tournament", as
        // TournamentListActivity supplies; without extras or that key, a NullPointerException
        // follows here or on the next line.
        tour = getIntent().getExtras().getParcelable("Tournament");

        toolbar.setTitle(tour.getTourTitle());
        // The load starts before the fragments are created, but onPostExecute runs on the UI
        // thread only after onCreate returns, so fragment and teamListFragment are assigned by the
        // time results arrive.
        chkInternetForTourDetail();
        font = FontIcon.getInstance(this);

        create_match_btn = (FloatingActionButton) findViewById(R.id.create_match_btn);
        Drawable d = font.getDrawable(font.PLUS, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.white);
        create_match_btn.setImageDrawable(d);
        create_match_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(TournamentDetailActivity.this, MatchCreateActivity.class);
                // Request code 100 is matched in onActivityResult to reload the tournament after a
                // match is created.
                in.putExtra("tour_id", tour.getTourId());
                startActivityForResult(in, 100);
            }
        });


        //init tab layout
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        fragment = new ResultMatchFragment();
        teamListFragment = new TeamListFragment();

        // Fragments are added in tab order, with position 0 as "Matches" and position 1 as
        // "Teams"; these titles become the tab labels through getPageTitle.
        mAdapter = new TourDetailFragmentAdapter(getSupportFragmentManager());
        mAdapter.addFragment(fragment, "Matches");
        mAdapter.addFragment(teamListFragment, "Teams");
        viewPager.setAdapter(mAdapter);


        //set adapters
        viewPager.setAdapter(mAdapter);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white));
        // setupWithViewPager is posted to the UI thread's queue, so the tabs are bound to the
        // pager only after onCreate has returned.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // Only RESULT_OK reloads; a cancelled match creation leaves the current lists
                // untouched.
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu items, including refresh_icon handled below, come from the superclass;
        // returning true makes the menu display.
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh_icon:
                refresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both lists are cleared before fetching because TourDetailTask only appends to them.
     */
    public void refresh(){
        matchList.clear();
        teamList.clear();
        chkInternetForTourDetail();
    }

    /**
     * Check for internet connection
     */
    private void chkInternetForTourDetail() {
        ConnectionDetector cd = new ConnectionDetector(this);
        Boolean isInternetPresent = cd.isConnectingToInternet();

        // With no connection nothing is fetched and no message is shown.
        if(isInternetPresent){
            TourDetailTask task = new TourDetailTask();
            task.execute();
        }
    }

    /**
     * Posts the tournament id in the background and turns the reply into Match and Team objects on
     * the UI thread. It reads tour and writes the enclosing activity's lists and fragments.
     */
    class TourDetailTask extends AsyncTask<String,Void,JSONObject>{
        @Override
        protected void onPreExecute() {
            // pdialog is inherited from SuperActivity; a non-cancelable dialog blocks the screen
            // until onPostExecute dismisses it.
            pdialog = new ProgressDialog(TournamentDetailActivity.this);
            pdialog.setCancelable(false);
            pdialog.setMessage("Loading ....");
            pdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            JSONObject result=null;

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                getSharedPreferences("PLAYER", Context.MODE_MULTI_PROCESS);

                // "tour_id" is the only form field sent with the request.
                reqEntity.addPart("tour_id", new StringBody(tour.getTourId()));

                // A null result here, or one left null by the UnsupportedEncodingException path,
                // is reported as "No response from server".
                result = HttpRequest.getInstance().doPost(reqEntity, Constents.GET_TOUR_DETAIL);

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // If the activity was destroyed during the request, the reply is dropped before the
            // dialog or the fragments are touched.
            if (isDestroyed()) return;

            System.out.println("LOG: result: "+json);
            pdialog.dismiss();
            if(json != null){
                try {
                    if(json.has("code")){
                        // Only a "success" reply that also contains "matches" is parsed. A success
                        // without that key changes nothing on screen, and any code other than
                        // success or error is ignored silently.
                        if(json.getString("code").equals("success")){
                            if(json.has("matches")){
                                JSONArray matches = json.getJSONArray("matches");
                                // teams is an object keyed by team id, and each value wraps a
                                // "Team" object; matches refer to these entries by id.
                                JSONObject teams = json.getJSONObject("teams");

                                int len = matches.length();
                                JSONObject json_match;
                                for(int i=0; i<len;i++){
                                    json_match = matches.getJSONObject(i).getJSONObject("Match");

                                    // Each match's team ids index into teams; for team_one_id "7",
                                    // the title and logo come from teams["7"].Team. An id absent
                                    // from teams throws JSONException, which ends parsing with the
                                    // invalid-response toast.
                                    JSONObject team_one = teams.getJSONObject(json_match.getString("team_one_id")).getJSONObject("Team");
                                    JSONObject team_two = teams.getJSONObject(json_match.getString("team_two_id")).getJSONObject("Team");

                                    Match match = new Match();

                                    match.setMatchId(json_match.getString("match_id"));
                                    match.setOwnerId(json_match.getString("owner_id"));
                                    match.setTourId(json_match.getString("tour_id"));

                                    match.setName(json_match.getString("match_name"));
                                    try {
                                        // An unparseable match_date falls back to the current time
                                        // rather than dropping the match.
                                        match.setMatchDate(Constents.inputSDF.parse(json_match.getString("match_date")));
                                    } catch (ParseException e) {
                                        match.setMatchDate(new Date());
                                        e.printStackTrace();
                                    }
                                    match.setTeamOneId(json_match.getString("team_one_id"));
                                    match.setTeamTwoId(json_match.getString("team_two_id"));
                                    match.setOvers(json_match.getDouble("match_overs"));
                                    match.setVenue(json_match.getString("match_venue"));
                                    match.setType(json_match.getString("match_type"));
                                    match.setStatus(json_match.getString("match_status"));
                                    match.setResult(json_match.getString("match_result"));

                                    match.setTeamOneTitle(team_one.getString("team_title"));
                                    match.setTeamOneLogo(team_one.getString("team_logo"));
                                    match.setTeamOneScore(json_match.getInt("team_one_score"));
                                    match.setTeamOneWkts(json_match.getInt("team_one_wkts"));
                                    match.setTeamOneOvers(json_match.getDouble("team_one_overs"));

                                    match.setTeamTwoTitle(team_two.getString("team_title"));
                                    match.setTeamTwoLogo(team_two.getString("team_logo"));
                                    match.setTeamTwoScore(json_match.getInt("team_two_score"));
                                    match.setTeamTwoWkts(json_match.getInt("team_two_wkts"));
                                    match.setTeamTwoOvers(json_match.getDouble("team_two_overs"));


                                    matchList.add(match);
                                    System.out.println("LOG: match output "+match.toString());
                                }

                                // The matches tab receives the list only after every match has
                                // parsed.
                                fragment.setList(TournamentDetailActivity.this, matchList);

                                System.out.println("LOG: teamList "+teams);
                                // Teams come from every entry of the teams object, not only from
                                // the teams that appear in matches. Each key whose value is a
                                // JSONObject becomes one Team, and other value types are skipped.
                                Iterator<?> keys = teams.keys();
                                while( keys.hasNext() ) {
                                    String key = (String) keys.next();
                                    if (teams.get(key) instanceof JSONObject) {
                                        JSONObject team_json = ((JSONObject)teams.get(key)).getJSONObject("Team");
                                        Team t = new Team();
                                        t.setTeamId(team_json.getString("team_id"));
                                        t.setTeamTitle(team_json.getString("team_title"));
                                        t.setCreaterId(team_json.getString("creater_id"));
                                        t.setTeamLogo(team_json.getString("team_logo"));

                                        teamList.add(t);
                                    }
                                }
                                System.out.println("LOG: teamList size "+teamList.size());
                                teamListFragment.setList(TournamentDetailActivity.this, teamList);
                            }
                        }
                        else if(json.getString("code").equals("error")){
                            Toast.makeText(TournamentDetailActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field anywhere in the reply lands here.
                    Toast.makeText(TournamentDetailActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            else{
                Toast.makeText(TournamentDetailActivity.this, "No response from server", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pager adapter backed by two parallel lists, one of fragments and one of titles. addFragment
     * is called before the adapter is attached to the ViewPager, so no change notification is
     * needed.
     */
    class TourDetailFragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public TourDetailFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position indexes mFragmentList directly; FragmentPagerAdapter asks only for
            // positions below getCount().
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title shares its index with the fragment in mFragmentList because addFragment
            // appends to both lists together.
            return mFragmentTitleList.get(position);
        }
    }
}
