/*
 * Lists teams so the user can browse them or pick one. On create it loads the player's teams from
 * the server and keeps a snapshot of them. The user can then search by keyword, or press reset to
 * go back to the snapshot. Both background tasks write into the same teamList that the adapter
 * displays, so each one calls notifyDataSetChanged after changing it. The "From" extra decides
 * what a tap does: "Navigation" opens the team's detail screen, and "MatchCreate" returns the
 * chosen team as the activity result and closes.
 */
package com.gardatec.team;

import com.gardatec.utility.Constents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamSearchActivity extends SuperActivity {
	/**
	 * Backing list shared with the adapter by reference; it is always changed in place with
	 * clear/addAll and never reassigned, so the adapter keeps seeing the current contents.
	 */
	private ArrayList<Team> teamList=new ArrayList<Team>();
	/**
	 * Holds the caller's "From" extra; any value other than "Navigation" or "MatchCreate" makes
	 * row taps do nothing.
	 */
	private String from;
	private ListView team_listview;
	TeamSearchAdapter adapter;
	EditText team_search_txt;
	TextView search_player_btn; 
	/**
	 * Written on the UI thread by onClick and read by SearchTeamTask on its worker thread.
	 */
	String keyword;
	Button reset;
	FontIcon font;
	/**
	 * Snapshot of the initial load, filled when TeamSearchTask succeeds; the reset button copies
	 * it back into teamList.
	 */
	private ArrayList<Team> teamListCopy=new ArrayList<Team>();

	@Override
	protected int getLayoutResourceId() {
		return R.layout.team_search_activity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		font=FontIcon.getInstance(this);
		Bundle extra=this.getIntent().getExtras();
		// getExtras is used without a null check, so the starting intent must carry extras, and
		// "From" must be set because from.equals is called in the tap handler.
		from=extra.getString("From");
		team_listview=(ListView) findViewById(R.id.team_listview);
		search_player_btn=(TextView) findViewById(R.id.search_player_btn);
		team_search_txt=(EditText) findViewById(R.id.team_search_txt);
		reset=(Button) findViewById(R.id.reset);
		font.setIcon(this,search_player_btn, font.SEARCH, R.color.secondary_text);
		// The load starts before the adapter is created below. This works because onPostExecute
		// runs on the UI thread, which cannot happen until onCreate has returned and adapter is
		// set.
		chkInternetForTeam();
		search_player_btn.setOnClickListener(this);
		// The adapter is given teamList itself, so later in-place changes appear once
		// notifyDataSetChanged is called.
		adapter=new TeamSearchAdapter(this, R.layout.team_search_row, teamList,from);
		team_listview.setAdapter(adapter);
		team_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(from.equals("Navigation")){
					Intent intent=new Intent(TeamSearchActivity.this,TeamDetailActivity.class);
					// The position maps straight into teamList because this list view has no
					// header rows added.
					intent.putExtra("team", teamList.get(position));
					startActivity(intent);
				}
				else if(from.equals("MatchCreate")){
					Intent intent=new Intent();
					// The cast selects the Parcelable overload of putExtra, so the result intent
					// carries the team as a parcel.
					intent.putExtra("team", (Parcelable)teamList.get(position));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Discards the current search results and restores the initial load; if that load
				// failed or is still running, teamListCopy is empty and the list goes blank.
				teamList.clear();
				teamList.addAll(teamListCopy);
				adapter.notifyDataSetChanged();
				
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning true with no items inflated leaves the options menu empty.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_player_btn:
			keyword = team_search_txt.getText().toString();
				// Empty input is ignored, but whitespace-only input is sent because the text is
				// not trimmed.
				if (!keyword.isEmpty()) {
					System.out.println("LOG: keyword: " + keyword);
					chkInternetForSearch();
				}
			break;
		default:
			break;
		}
	}
	/**
	 * When there is no connection nothing happens and no message is shown.
	 */
	private void chkInternetForSearch() {
		ConnectionDetector cd = new ConnectionDetector(this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			SearchTeamTask task = new SearchTeamTask();
			task.execute();
		} 
	}
	class SearchTeamTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(TeamSearchActivity.this);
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
				// StringBody's constructor can throw UnsupportedEncodingException; in that case
				// result stays null and onPostExecute shows "No response from server".
				reqEntity.addPart("keyword", new StringBody(keyword));
				result = HttpRequest.getInstance().doPost(reqEntity, Constents.SEARCH_TEAM);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(JSONObject json) {
			// Skips all UI updates if the activity was destroyed while the request ran.
			if (isDestroyed()) return;
			System.out.println("LOG: result: " + json);
			pdialog.dismiss();
			// A null result shows the no-response toast. "success" with teams replaces the list,
			// and "success" with an empty array shows a toast and keeps the list. "error" shows a
			// toast. Any other code, or no code at all, shows nothing. A missing field jumps to
			// the invalid-response toast.
			if (json != null) {
				try {
					if (json.has("code")) {
						if (json.getString("code").equals("success")) {
							JSONArray teams=json.getJSONArray("teams");
							int len=teams.length();
							if(len>0){
								// The list is cleared only once at least one team came back; for
								// example, a keyword that matches 3 teams leaves exactly those 3
								// in teamList.
								teamList.clear();
							for(int i=0;i<len;i++){
								// Each array element wraps its fields in a "Team" object, and
								// getString throws JSONException if any of the five keys is
								// missing.
								JSONObject json_team=teams.getJSONObject(i).getJSONObject("Team");
								System.out.println("LOG: team detail is "+json_team);
								Team team=new Team();
								team.setTeamId(json_team.getString("team_id"));
								team.setCreaterId(json_team.getString("creater_id"));
								team.setTeamTitle(json_team.getString("team_title"));
								team.setTeamDesc(json_team.getString("team_desc"));
								team.setTeamLogo(json_team.getString("team_logo"));
								teamList.add(team);
							}
							adapter.notifyDataSetChanged();
							}
							else{
								Toast.makeText(TeamSearchActivity.this, "Unable to find this team", Toast.LENGTH_LONG).show();
							
							}

						} else if (json.getString("code").equals("error")) {
							Toast.makeText(TeamSearchActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(TeamSearchActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			} else {
				Toast.makeText(TeamSearchActivity.this, "No response from server", Toast.LENGTH_LONG).show();
			}

		}
	}
	/**
	 * Like chkInternetForSearch, does nothing when offline; both lists then stay empty, so reset
	 * has nothing to restore.
	 */
	private void chkInternetForTeam() {
		ConnectionDetector cd = new ConnectionDetector(this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			TeamSearchTask task = new TeamSearchTask();
			task.execute();
		} 
		
	}
	class TeamSearchTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(TeamSearchActivity.this);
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
				// If no player id is stored, an empty string is posted.
				SharedPreferences sharedpreferences=getSharedPreferences("PLAYER", Context.MODE_MULTI_PROCESS);
				String player_id=sharedpreferences.getString("player_id", "");
				reqEntity.addPart("player_id", new StringBody(player_id));
				result = HttpRequest.getInstance().doPost(reqEntity, Constents.GET_TEAMS);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(JSONObject json) {
			if (isDestroyed()) return;
			System.out.println("LOG: result: " + json);
			pdialog.dismiss();
			if (json != null) {
				try {
					if (json.has("code")) {
						if (json.getString("code").equals("success")) {
							JSONArray teams=json.getJSONArray("teams");
							int len=teams.length();
							// Appends to teamList without clearing it first, on top of whatever it
							// holds at that moment.
							for(int i=0;i<len;i++){
								JSONObject json_team=teams.getJSONObject(i).getJSONObject("Team");
								System.out.println("LOG: team detail is "+json_team);
								Team team=new Team();
								team.setTeamId(json_team.getString("team_id"));
								team.setCreaterId(json_team.getString("creater_id"));
								team.setTeamTitle(json_team.getString("team_title"));
								team.setTeamDesc(json_team.getString("team_desc"));
								team.setTeamLogo(json_team.getString("team_logo"));
								teamList.add(team);
							}
							adapter.notifyDataSetChanged();
							// The snapshot is taken after the loop, so it holds the loaded teams;
							// for example, 4 loaded teams give a 4-element copy. addAll appends,
							// so each run of this task adds to the copy.
							teamListCopy.addAll(teamList);
						} else if (json.getString("code").equals("error")) {
							Toast.makeText(TeamSearchActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(TeamSearchActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			} else {
				Toast.makeText(TeamSearchActivity.this, "No response from server", Toast.LENGTH_LONG).show();
			}

		}
	}
}
