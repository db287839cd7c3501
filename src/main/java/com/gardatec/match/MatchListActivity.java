/*
 * Shows a screen of matches in three swipeable tabs (Live, Upcoming, Result) and loads their
 * contents once from the server when the screen is created. onCreate builds the pager from three
 * fragments, reusing any the fragment manager restored, links the tabs to it, and then starts
 * AllMatchTask if the device is online. The task posts the saved player id, parses each of the
 * three arrays in the reply into Match objects and hands each list to its fragment. The task and
 * the activity share the list and fragment fields and the pdialog progress dialog. The button
 * opens the match creation screen.
 */
package com.gardatec.match;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.Constents;
import com.gardatec.utility.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchListActivity extends SuperActivity implements View.OnClickListener ,ViewPager.OnPageChangeListener,TabHost.OnTabChangeListener{

	/**
	 * Filled only by AllMatchTask and passed whole to the matching fragment. Each activity
	 * instance starts with empty lists and runs the task once, so entries are not duplicated.
	 */
	ArrayList<Match> upcommingMatchList = new ArrayList<Match>();
	ArrayList<Match> liveMatchList = new ArrayList<Match>();
	ArrayList<Match> resultMatchList = new ArrayList<Match>();
	Button create_match_btn;
	/**
	 * Kept as fields so that onPostExecute can give each fragment its list after the pager has
	 * been built.
	 */
	UpcomingFragment upcomingFrag;
	LiveMatchFragment liveFrag;
	ResultMatchFragment resultFrag;
	 private TabLayout tabLayout;
	MatchFragmentAdapter mAdapter;
	ViewPager mViewPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the superclass's
		// onCreate runs.
		PageName = "MatchList";		
		super.onCreate(savedInstanceState);
		create_match_btn = (Button) findViewById(R.id.create_match_btn);
		create_match_btn.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// After a rotation the pager shows the pages the fragment manager restored under its tags,
		// so those are reused and only missing pages are created.
		upcomingFrag = (UpcomingFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		if (upcomingFrag == null) upcomingFrag = new UpcomingFragment();
		liveFrag = (LiveMatchFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		if (liveFrag == null) liveFrag = new LiveMatchFragment();
		resultFrag = (ResultMatchFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
		if (resultFrag == null) resultFrag = new ResultMatchFragment();
		
	    mAdapter = new MatchFragmentAdapter(getSupportFragmentManager());	    
	    // The add order makes Live page 0, Upcoming page 1 and Result page 2. The tag suffixes
	    // looked up above assume this order, so reordering these calls would pair restored
	    // fragments with the wrong tabs.
	    mAdapter.addFragment(liveFrag,"Live");
	    mAdapter.addFragment(upcomingFrag,"Upcoming");
	    mAdapter.addFragment(resultFrag,"Result");
	    mViewPager.setAdapter(mAdapter);	
	    
	    tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Called after setAdapter so the tabs are built for the three pages already added.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this,R.color.white));
       
        // Runs on every onCreate, so a rotation fetches the lists again.
        chkInternetForMatches();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_match_btn:
			// This class fetches matches only in onCreate, so a match created on the next screen
			// will not appear here until this activity is created again.
			Intent i = new Intent(MatchListActivity.this,
					MatchCreateActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	protected int getLayoutResourceId() {		
		// The only place this class names its layout. create_match_btn, viewpager and tabs must
		// exist in it, or the lookups in onCreate return null.
		return R.layout.match_list_activity;
	}

	private void chkInternetForMatches() {
		// With no connection the task is not started and no message is shown, so the three pages
		// never receive a list.
		ConnectionDetector cd = new ConnectionDetector(MatchListActivity.this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			AllMatchTask task = new AllMatchTask();
			task.execute();			
		}

	}

	/**
	 * Fetches every category in one POST. The dialog is shown on the UI thread, the request runs
	 * off it, and the reply is parsed back on the UI thread.
	 */
	class AllMatchTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(MatchListActivity.this);
			// The dialog cannot be dismissed by the user; onPostExecute dismisses it, even when the
			// result is null, or onDestroy when the screen goes first.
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
				// Reads the id from the "PLAYER" preferences. If none has been saved, an empty
				// string is sent as player_id.
				SharedPreferences pref = getSharedPreferences("PLAYER", Context.MODE_MULTI_PROCESS);
				String player_id = pref.getString("player_id", "");
				reqEntity.addPart("player_id", new StringBody(player_id));
				result = HttpRequest.getInstance().doPost(
						reqEntity, Constents.UPCOMING_MATCHES);

			} catch (UnsupportedEncodingException e1) {
				// If building the form part fails, result stays null and onPostExecute shows the
				// "No response from server" toast.
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// If the activity is already gone when the reply arrives, it returns before touching
			// the dialog, toasts or fragments.
			if (isDestroyed()) return;
			System.out.println("LOG: result: " + json);			
			pdialog.dismiss();
			if(json!=null){
				try {
					// A reply without "code" only dismisses the dialog; no list is set and no
					// message is shown.
					if (json.has("code")){
						if (json.getString("code").equals("success")){
							// Each category is handled on its own. A missing key leaves that
							// fragment without a list, while the other categories are still
							// parsed.
							if(json.has("upcoming_matches")){
								JSONArray upcoming_matches = json.getJSONArray("upcoming_matches");
								int len = upcoming_matches.length();
								for(int i=0;i<len;i++){
									// Each entry needs all three objects, "Matchs", "TeamOne" and
									// "TeamTwo". A missing object or field throws JSONException,
									// which skips every entry and category after it.
									JSONObject json_match=upcoming_matches.getJSONObject(i).getJSONObject("Matchs");
									JSONObject team_one=upcoming_matches.getJSONObject(i).getJSONObject("TeamOne");
									JSONObject team_two=upcoming_matches.getJSONObject(i).getJSONObject("TeamTwo");
									Match match = new Match();
									match.setMatchId(json_match.getString("match_id"));
									match.setOwnerId(json_match.getString("owner_id"));
									match.setTourId(json_match.getString("tour_id"));
									match.setName(json_match.getString("match_name"));
									try {
										// A date that inputSDF cannot parse does not drop the
										// match. The current time is stored instead, and parsing
										// goes on.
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
									match.setTeamOneTitle(team_one.getString("team_one_title"));
									match.setTeamOneLogo(team_one.getString("team_one_logo"));
									match.setTeamTwoTitle(team_two.getString("team_two_title"));
									match.setTeamTwoLogo(team_two.getString("team_two_logo"));
									upcommingMatchList.add(match);
								}
								// Called once after the loop, with the whole list. An empty array
								// still calls it, with an empty list.
								upcomingFrag.setList(MatchListActivity.this, upcommingMatchList);
							}
							
							if(json.has("live_matches")){
								JSONArray live_matches = json.getJSONArray("live_matches");
								int len = live_matches.length();
								for(int i=0;i<len;i++){
									JSONObject json_match=live_matches.getJSONObject(i).getJSONObject("Matchs");
									JSONObject team_one=live_matches.getJSONObject(i).getJSONObject("TeamOne");
									JSONObject team_two=live_matches.getJSONObject(i).getJSONObject("TeamTwo");
									Match match = new Match();
									match.setMatchId(json_match.getString("match_id"));
									match.setOwnerId(json_match.getString("owner_id"));
									match.setTourId(json_match.getString("tour_id"));
									match.setName(json_match.getString("match_name"));
									try {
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
									match.setTeamOneTitle(team_one.getString("team_one_title"));
									match.setTeamOneLogo(team_one.getString("team_one_logo"));
									// Live entries also need scores, wickets and overs for both
									// teams. For example, a live entry without team_two_score
									// throws at that field, so the live and result fragments get
									// no list, while the upcoming list already set is kept.
									match.setTeamOneScore(json_match.getInt("team_one_score"));
									match.setTeamOneWkts(json_match.getInt("team_one_wkts"));
									match.setTeamOneOvers(json_match.getDouble("team_one_overs"));
									match.setTeamTwoTitle(team_two.getString("team_two_title"));
									match.setTeamTwoLogo(team_two.getString("team_two_logo"));
									match.setTeamTwoScore(json_match.getInt("team_two_score"));
									match.setTeamTwoWkts(json_match.getInt("team_two_wkts"));
									match.setTeamTwoOvers(json_match.getDouble("team_two_overs"));
									liveMatchList.add(match);
								}
								liveFrag.setList(MatchListActivity.this, liveMatchList);
							}
							
							if(json.has("result_matches")){
								JSONArray result_matches = json.getJSONArray("result_matches");
								int len = result_matches.length();
								for(int i=0;i<len;i++){
									JSONObject json_match=result_matches.getJSONObject(i).getJSONObject("Matchs");
									JSONObject team_one=result_matches.getJSONObject(i).getJSONObject("TeamOne");
									JSONObject team_two=result_matches.getJSONObject(i).getJSONObject("TeamTwo");									
									Match match = new Match();
									match.setMatchId(json_match.getString("match_id"));
									match.setOwnerId(json_match.getString("owner_id"));
									match.setTourId(json_match.getString("tour_id"));
									match.setName(json_match.getString("match_name"));
									try {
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
									// Result entries need "match_result" on top of every field a
									// live entry needs.
									match.setResult(json_match.getString("match_result"));
									match.setTeamOneTitle(team_one.getString("team_one_title"));
									match.setTeamOneLogo(team_one.getString("team_one_logo"));
									match.setTeamOneScore(json_match.getInt("team_one_score"));
									match.setTeamOneWkts(json_match.getInt("team_one_wkts"));
									match.setTeamOneOvers(json_match.getDouble("team_one_overs"));
									match.setTeamTwoTitle(team_two.getString("team_two_title"));
									match.setTeamTwoLogo(team_two.getString("team_two_logo"));
									match.setTeamTwoScore(json_match.getInt("team_two_score"));
									match.setTeamTwoWkts(json_match.getInt("team_two_wkts"));
									match.setTeamTwoOvers(json_match.getDouble("team_two_overs"));
									resultMatchList.add(match);
								}
								resultFrag.setList(MatchListActivity.this,resultMatchList);
								}
						} else if (json.getString("code").equals("error")) {
							// Only the exact value "error" shows this toast. Any other code other
							// than "success" dismisses the dialog silently.
							Toast.makeText(
									MatchListActivity.this,
									"Unable to process your request",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					// Reached when any required key is missing or of the wrong type. Fragments
					// whose setList already ran keep their data, and the entries parsed so far in
					// the failing category stay in its list without being passed on.
					Toast.makeText(MatchListActivity.this,
							"Invalid response from server", Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}

			}else{
				// Reached when doInBackground returned null, whether from a failed request or from
				// the encoding exception.
				Toast.makeText(MatchListActivity.this,
						"No response from server", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int position) {
		
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The current item is read and its value discarded, so scrolling changes nothing here.
		mViewPager.getCurrentItem();
	}
	@Override
	public void onPageSelected(int position) {
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Only writes the tab id to standard output; no page or list changes.
		System.out.println(tabId);
	}

}
