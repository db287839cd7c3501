/*
 * Shows the home screen: three swipeable match pages (Live, Upcoming, Result) in a ViewPager tied
 * to a tab strip, plus a floating menu that opens the match, team and player screens. When the
 * view is built, when the refresh menu item is picked, and after a match is created successfully,
 * a connectivity check starts a background task. That task posts the stored player id to the
 * server. Back on the UI thread it parses up to three match arrays into the list fields and gives
 * each list to its page. The progress dialog field is shared between the task and onDestroy.
 */
package com.gardatec.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.gardatec.R;
import com.gardatec.match.LiveMatchFragment;
import com.gardatec.match.Match;
import com.gardatec.match.MatchCreateActivity;
import com.gardatec.match.ResultMatchFragment;
import com.gardatec.match.UpcomingFragment;
import com.gardatec.player.PlayerAddActivity;
import com.gardatec.team.TeamCreateActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.Constents;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the pager and also serves as the single click listener for all three floating buttons.
 */
public class TabFragment extends Fragment implements View.OnClickListener{

	public TabLayout tabLayout;
	public ViewPager viewPager;
	public int int_items = 3;
	FontIcon font;
	MatchFragmentAdapter mAdapter;
	UpcomingFragment upcomingFrag;
	LiveMatchFragment liveFrag;
	ResultMatchFragment resultFrag;
	FloatingActionMenu home_action_btn;
	FloatingActionButton create_match_btn,create_team_btn,add_player_btn;
	/**
	 * These three lists are reused across loads: onPostExecute clears and refills them, then
	 * passes them to the page fragments through setList.
	 */
	ArrayList<Match> upcomingMatchList=new ArrayList<Match>();
	ArrayList<Match> liveMatchList=new ArrayList<Match>();
	ArrayList<Match> resultMatchList=new ArrayList<Match>();
	/**
	 * Each task run creates a new dialog in onPreExecute and stores it here, so only the latest
	 * one is referenced.
	 */
	private ProgressDialog pdialog;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_layout,null);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

		font = FontIcon.getInstance(getContext());
		
		this.home_action_btn= (FloatingActionMenu)rootView.findViewById(R.id.home_action_btn);
		
		this.create_match_btn= (FloatingActionButton)rootView.findViewById(R.id.create_match_btn);
		// The same icon variable is reused for each button, each time with a different glyph
		// constant from the FontIcon helper, sized by Constents and coloured white.
		Drawable icon = font.getDrawable(font.PLUS,Constents.IMAGESIZE,Constents.TEXTSIZE,R.color.white);
		create_match_btn.setImageDrawable(icon);
		
		this.create_team_btn= (FloatingActionButton)rootView.findViewById(R.id.create_team_btn);
		icon = font.getDrawable(font.USERS,Constents.IMAGESIZE,Constents.TEXTSIZE,R.color.white);
		create_team_btn.setImageDrawable(icon);
		
		this.add_player_btn= (FloatingActionButton)rootView.findViewById(R.id.add_player_btn);
		icon = font.getDrawable(font.ADDPLAYER,Constents.IMAGESIZE,Constents.TEXTSIZE,R.color.white);
		add_player_btn.setImageDrawable(icon);
		
		this.create_match_btn.setOnClickListener(this);
		this.create_team_btn.setOnClickListener(this);
		this.add_player_btn.setOnClickListener(this);
		
		// After a rotation or a return from the back stack the child manager still holds the pages
		// it restored under the pager adapter's tags, and the adapter shows those, so they are reused.
		FragmentManager fm = getChildFragmentManager();
		// The position suffixes 0, 1 and 2 must match the addFragment order below (Live, Upcoming,
		// Result). If one changes without the other, a restored page is cast to the wrong class
		// and the cast throws.
		this.upcomingFrag=(UpcomingFragment)fm.findFragmentByTag("android:switcher:"+R.id.viewpager+":1");
		if(upcomingFrag==null) upcomingFrag=new UpcomingFragment();
		this.liveFrag=(LiveMatchFragment)fm.findFragmentByTag("android:switcher:"+R.id.viewpager+":0");
		if(liveFrag==null) liveFrag=new LiveMatchFragment();
		this.resultFrag=(ResultMatchFragment)fm.findFragmentByTag("android:switcher:"+R.id.viewpager+":2");
		if(resultFrag==null) resultFrag=new ResultMatchFragment();
		
		// The child fragment manager makes the pages belong to this fragment, which is why they
		// are looked up in that manager above.
		this.mAdapter=new MatchFragmentAdapter(getChildFragmentManager());
		this.mAdapter.addFragment(liveFrag,"Live");
		this.mAdapter.addFragment(upcomingFrag,"Upcoming");
		this.mAdapter.addFragment(resultFrag,"Result");
		
		// Every addFragment call comes before setAdapter, so the adapter reports all three pages
		// from the start.
		this.viewPager.setAdapter(mAdapter);
		
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.white));
		// Tab setup is posted to the tab layout's queue, so it runs after onCreateView returns; it
		// builds one tab per page from getPageTitle.
		this.tabLayout.post(new Runnable() {
			@Override
			public void run() {
				tabLayout.setupWithViewPager(viewPager);
			}
		});

		// Without this call, onOptionsItemSelected would never receive the refresh item.
		setHasOptionsMenu(true);
		
		// A load starts on every view creation, including after a rotation, so restored pages get
		// fresh data.
		chkInternetForMatches();
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// The window of a load still running goes with the screen.
		if(pdialog!=null) pdialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Only the refresh item is handled here; any other item goes to the superclass and its
		// answer is returned.
		switch (item.getItemId()) {
			case R.id.refresh_icon:
				refresh();
			    result = true;
			    break;
			default:
			    result = super.onOptionsItemSelected(item);
			    break;
    	}
		return result;
	}
	
	public void refresh(){
		chkInternetForMatches();
	}
	
	
	/**
	 * With no connection nothing happens at all: no dialog, no toast, and the pages keep whatever
	 * they showed before.
	 */
	private void chkInternetForMatches(){
		ConnectionDetector cd = new ConnectionDetector(getContext());
    	boolean isInternetPresent = cd.isConnectingToInternet();
    	if(isInternetPresent){
    		System.out.println("LOG: Taskt start: "+new Date());
    		AllMatchTask task=new AllMatchTask();
    		task.execute();
    	}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.create_match_btn:
			intent = new Intent(getContext(),MatchCreateActivity.class);
			// Request code 100 pairs with the case in onActivityResult. Only match creation waits
			// for a result; the team and player screens start without one and never trigger a
			// reload.
			startActivityForResult(intent,100);
			break;
		case R.id.add_player_btn:
			intent = new Intent(getContext(),PlayerAddActivity.class);
			startActivity(intent);
			break;
		case R.id.create_team_btn:
			intent = new Intent(getContext(),TeamCreateActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("LOG: onActivityResult requestCode: "+requestCode+" resultCode: "+resultCode);
		switch (requestCode) {
			case 100: {
				Activity activity = getActivity();
				// A reload happens only on RESULT_OK; a cancelled match creation leaves the lists
				// as they are.
				if (resultCode == Activity.RESULT_OK) {
					chkInternetForMatches();
				}
			}
			break;
		}
	}
	
	/**
	 * An inner, non-static task, so it reads this fragment's context, lists, page fragments and
	 * dialog field directly. The String parameters are never read; the task is started with none.
	 */
	class AllMatchTask extends AsyncTask<String, Void, JSONObject>{
		@Override
		protected void onPreExecute(){
			pdialog = new ProgressDialog(getContext());
			// The dialog can't be cancelled, so it blocks the screen until onPostExecute or
			// onDestroy dismisses it.
			pdialog.setCancelable(false); 
			pdialog.setMessage("Loading ....");
			pdialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... url) {
			// The result stays null if building the StringBody throws; onPostExecute then shows
			// the "No response" toast.
			JSONObject result=null;
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				SharedPreferences sp = getContext().getSharedPreferences("PLAYER", getContext().MODE_MULTI_PROCESS);
	            // If no player id is stored, the empty default is sent as is.
	            String player_id = sp.getString("player_id", "");
				reqEntity.addPart("player_id",new StringBody(player_id));
				// One request to this endpoint returns all three categories, each under its own
				// key.
				result=HttpRequest.getInstance().doPost(reqEntity, Constents.UPCOMING_MATCHES);
				System.out.println("LOG: Response came: "+new Date());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject json){
			System.out.println("LOG: json data : "+json);
			// The dialog is dismissed before any check, so it closes on every path, including a
			// null response; a page detached meanwhile has no context left to fill.
			pdialog.dismiss();
			if(!isAdded()) return;
			if(json!=null){
				try{
					// A response with no "code", or with a code other than success or error, shows
					// nothing and leaves the lists untouched.
					if(json.has("code")){
						if(json.getString("code").equals("success")){
							// All three lists are cleared before parsing, but a page gets setList
							// only when its key is present in the response.
							upcomingMatchList.clear();
							liveMatchList.clear();
							resultMatchList.clear();
							
							if(json.has("upcoming_matches")){
								JSONArray upcoming_matches=json.getJSONArray("upcoming_matches");
								for(int i=0,len=upcoming_matches.length();i<len;i++){
									// Each element must hold "Matchs", "TeamOne" and "TeamTwo"
									// objects, and every field read below is required. A missing
									// key or wrong type throws JSONException, which ends parsing;
									// categories already handed to their pages keep the new data,
									// and later ones are not updated. For example, a bad live
									// entry leaves Upcoming refreshed and Result untouched.
									JSONObject json_match = upcoming_matches.getJSONObject(i).getJSONObject("Matchs");
									JSONObject team_one = upcoming_matches.getJSONObject(i).getJSONObject("TeamOne");
									JSONObject team_two = upcoming_matches.getJSONObject(i).getJSONObject("TeamTwo");
									Match match=new Match();
									match.setMatchId(json_match.getString("match_id"));
									match.setOwnerId(json_match.getString("owner_id"));
									match.setTourId(json_match.getString("tour_id"));
									match.setName(json_match.getString("match_name"));
									try {
										// A date that Constents.inputSDF cannot parse becomes the
										// current time, so the match is kept rather than dropped.
										match.setMatchDate(Constents.inputSDF.parse(json_match.getString("match_date")));
									} catch (ParseException e) {
										match.setMatchDate(new Date());
										e.printStackTrace();
									}
									match.setTeamOneId(json_match.getString("team_one_id"));
									match.setTeamTwoId(json_match.getString("team_two_id"));
									// getDouble also accepts a numeric string, so "20" is read as
									// 20.0.
									match.setOvers(json_match.getDouble("match_overs"));
									match.setVenue(json_match.getString("match_venue"));
									match.setType(json_match.getString("match_type"));
									match.setStatus(json_match.getString("match_status"));
									match.setTeamOneTitle(team_one.getString("team_one_title"));
									match.setTeamOneLogo(team_one.getString("team_one_logo"));
									match.setTeamTwoTitle(team_two.getString("team_two_title"));
									match.setTeamTwoLogo(team_two.getString("team_two_logo"));
									upcomingMatchList.add(match);
								}
								upcomingFrag.setList(getContext(),upcomingMatchList);
							}
							
							// Live matches read the same fields as upcoming ones, plus the score,
							// wickets and overs of each team.
							if(json.has("live_matches")){
								JSONArray live_matches=json.getJSONArray("live_matches");
								for(int i=0,len=live_matches.length();i<len;i++){
									JSONObject json_match = live_matches.getJSONObject(i).getJSONObject("Matchs");
									JSONObject team_one = live_matches.getJSONObject(i).getJSONObject("TeamOne");
									JSONObject team_two = live_matches.getJSONObject(i).getJSONObject("TeamTwo");
									Match match=new Match();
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
									// Scores, wickets and overs come from the "Matchs" object;
									// only titles and logos come from the team objects.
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
								liveFrag.setList(getContext(),liveMatchList);
							}
							
							// Result matches read everything that live matches read, plus
							// match_result.
							if(json.has("result_matches")){
								JSONArray result_matches=json.getJSONArray("result_matches");
								for(int i=0,len=result_matches.length();i<len;i++){
									JSONObject json_match = result_matches.getJSONObject(i).getJSONObject("Matchs");
									JSONObject team_one = result_matches.getJSONObject(i).getJSONObject("TeamOne");
									JSONObject team_two = result_matches.getJSONObject(i).getJSONObject("TeamTwo");
									Match match=new Match();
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
								resultFrag.setList(getContext(),resultMatchList);
							}
							
						}else if(json.getString("code").equals("error")){
							// An error code only shows a toast; the lists and pages keep their
							// previous content, since clearing happens only on success.
							Toast.makeText(getContext(),"Unable to process your request",Toast.LENGTH_LONG).show();
						}
					}
				}catch(JSONException e){
					// Any JSON failure in the success branch lands here, after some pages may
					// already have been updated.
					Toast.makeText(getContext(),"Invalid response from server",Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getContext(),"No response from server",Toast.LENGTH_LONG).show();
			}
		}
	} 
	
	/**
	 * Keeps pages and titles in two parallel lists, where index equals pager position, so each
	 * addFragment call fixes both a page and its tab label.
	 */
	class MatchFragmentAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();
		
		public MatchFragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position){
			// The pager asks for an item only when the child manager has no fragment under that
			// position's tag. Returning the instance that onCreateView found or created keeps the
			// page fields pointing at the pages on screen.
			return mFragmentList.get(position);
		}
		
		@Override
		public int getCount(){
			return mFragmentList.size();
		}
		
		/**
		 * The calling order decides positions, and the tag lookups in onCreateView depend on that
		 * order.
		 */
		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}
		
		@Override
		public CharSequence getPageTitle(int position){
			// setupWithViewPager uses these titles as the tab labels.
			return mFragmentTitleList.get(position);
		}
	}

	
}
