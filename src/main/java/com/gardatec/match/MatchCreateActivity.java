/*
 * Builds a form for creating a cricket match and posts it to the server. onCreate wires the views
 * and starts TourSearchTask, which fills the tournament spinner from the server. onClick drives
 * everything else: a chained date-then-time picker, team pickers launched for a result, and
 * validation before CreateMatchTask posts the form. onActivityResult maps the four request codes
 * onto the team-one or team-two slot. Both tasks read fields of the enclosing activity, so the
 * *_str fields and team ids must be set before CreateMatchTask runs.
 */
package com.gardatec.match;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.team.Team;
import com.gardatec.team.TeamCreateActivity;
import com.gardatec.team.TeamSearchActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.Constents;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchCreateActivity extends SuperActivity implements View.OnClickListener{
	/**
	 * Parallel lists: the spinner shows tourList, and tourIdsList holds the id at the same index,
	 * so a spinner position can be used directly as an index into tourIdsList.
	 */
	ArrayList<String> tourList = new ArrayList<String>();
	ArrayList<String> tourIdsList = new ArrayList<String>();
	
	private TextView match_team_one_txt, match_team_two_txt;
	private EditText match_name_txt, match_date_txt, match_venue_txt, match_over_txt;
	private TextView match_name_icon, match_venue_icon, match_date_icon,match_over_icon;
	FontIcon font;
	Spinner tournament;
	private TextView create_team;
	private Button create_match_btn;
	LinearLayout select_team_one_btn, select_team_two_btn;
	CircleImageView match_team_one_image;
	CircleImageView match_team_two_image;
	ArrayAdapter<String> tournamentAdapter;
	
	/**
	 * Set only once team one has a result; it decides whether "create team" fills slot one or slot
	 * two.
	 */
	boolean teamOneSelectedFlag = false;
	
	/**
	 * Captured from the inputs on submit and read later by CreateMatchTask on its background
	 * thread; the team ids come from onActivityResult.
	 */
	private String match_name_str, match_date_str, match_venue_str, match_over_str, team_one_id, team_two_id;
	
	/**
	 * Optional tour_id extra; when present, the spinner preselects the tournament with that id
	 * once the list loads.
	 */
	String tour_id = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		font = FontIcon.getInstance(this);
		Bundle b = getIntent().getExtras();
		if (b != null && b.getString("tour_id") != null){
			tour_id = b.getString("tour_id");
		}
		
		create_team = (TextView) findViewById(R.id.create_team);
		select_team_one_btn = (LinearLayout) findViewById(R.id.select_team_one_btn);
		select_team_two_btn = (LinearLayout) findViewById(R.id.select_team_two_btn);
		create_match_btn = (Button) findViewById(R.id.create_match_btn);
		tournament = (Spinner) findViewById(R.id.tournament);
		match_team_one_txt = (TextView) findViewById(R.id.match_team_one_txt);
		match_team_one_image = (CircleImageView) findViewById(R.id.match_team_one_image);
		match_team_two_txt = (TextView) findViewById(R.id.match_team_two_txt);
		match_team_two_image = (CircleImageView) findViewById(R.id.match_team_two_image);
		match_date_txt = (EditText) findViewById(R.id.match_date_txt);
		match_name_txt = (EditText) findViewById(R.id.match_name_txt);
		match_venue_txt = (EditText) findViewById(R.id.match_venue_txt);
		match_over_txt = (EditText) findViewById(R.id.match_over_txt);
		match_name_icon = (TextView) findViewById(R.id.match_name_icon);
		match_venue_icon = (TextView) findViewById(R.id.match_venue_icon);
		match_date_icon = (TextView) findViewById(R.id.match_date_icon);
		match_over_icon = (TextView) findViewById(R.id.match_over_icon);

		font.setIcon(this, match_name_icon, font.BUBBLE_CHART, R.color.hint_text);
		font.setIcon(this, match_venue_icon, font.ROOM, R.color.hint_text);
		font.setIcon(this, match_date_icon, font.DATE, R.color.hint_text);
		font.setIcon(this, match_over_icon, font.BALL_FILL, R.color.hint_text);
		
		// Adding button click listener
		create_match_btn.setOnClickListener(this);
		select_team_one_btn.setOnClickListener(this);
		select_team_two_btn.setOnClickListener(this);
		create_team.setOnClickListener(this);
		match_date_txt.setOnClickListener(this);	
		
		// The task's onPostExecute runs on the main thread after onCreate returns, so the "No
		// Tournament" placeholder added below always lands at index 0, ahead of every server
		// tournament.
		chkInternetForTourList();
		tourList.add("No Tournament");
		// Empty id pairs with "No Tournament" to keep both lists aligned.
		tourIdsList.add("");
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.match_create_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.match_date_txt:
				
				// Get Current Date
				
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {
							// The date is applied only while the picker's view is shown; the same
							// guard is used for the time picker.
							if(view.isShown()){
								// Writes "day monthName year", with the month name taken from
								// Constents.months using DatePicker's zero-based month. The time
								// is appended by the next dialog, so cancelling it leaves only the
								// date. Picking again overwrites the whole text.
								match_date_txt.setText(dayOfMonth + " " +  Constents.months[monthOfYear] + " " + year);
								System.out.println("LOG: dayOfMonth "+dayOfMonth);
								// The time dialog starts at the hour and minute captured when the
								// field was clicked, because c is not refreshed.
								int mHour = c.get(Calendar.HOUR_OF_DAY);
								int mMinute = c.get(Calendar.MINUTE);
								TimePickerDialog timePickerDialog = new TimePickerDialog(MatchCreateActivity.this, new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker timePicker, int hour_of_day, int minute) {
										if(timePicker.isShown()){
											System.out.println("LOG: hour_of_day "+hour_of_day);
											// Appends the time with the minute padded to two
											// digits, then the short time-zone name. For example,
											// hour 9 and minute 5 give "9:05", and minute 30 gives
											// "9:30". The hour is the picker's 0-23 value even
											// though the dialog is in 12-hour mode.
											match_date_txt.setText(match_date_txt.getText() +" "+ hour_of_day+":" + (minute < 10 ? "0" : "") + minute+" "+c.getTimeZone().getDisplayName(false, TimeZone.SHORT));
										}
									}
								}, mHour, mMinute, false);
								timePickerDialog.show();
							}
						}
						
					}, mYear, mMonth, mDay);
				datePickerDialog.show();
				
				break;
			case R.id.create_team:
				
				Intent i = new Intent(this, TeamCreateActivity.class);
				// Code 100 returns into the team-one slot until team one has been chosen; after
				// that, code 101 fills team two.
				if (!teamOneSelectedFlag) {
					startActivityForResult(i, 100);
				} else {
					startActivityForResult(i, 101);
				}
				
				break;
			// Setting the team1 values
			case R.id.select_team_one_btn:
				Intent i3 = new Intent(this, TeamSearchActivity.class);
				i3.putExtra("From", "MatchCreate");
				// 102 and 103 share handling with 100 and 101 in onActivityResult; they differ
				// only in which screen supplies the team.
				startActivityForResult(i3, 102);
				break;
			case R.id.select_team_two_btn:
				Intent i4 = new Intent(this, TeamSearchActivity.class);
				i4.putExtra("From", "MatchCreate");
				startActivityForResult(i4, 103);
				break;
			
			case R.id.create_match_btn:
				
				match_date_str = match_date_txt.getText().toString();
				match_name_str = match_name_txt.getText().toString();
				match_venue_str = match_venue_txt.getText().toString();
				match_over_str = match_over_txt.getText().toString();
				
				// Checks run in this fixed order, and only the first empty field gets focus and
				// the error, so the user fixes one field per tap. The date field counts as filled
				// once a date is picked, even without a time.
				if (match_name_str.isEmpty()) {
					match_name_txt.requestFocus();
					match_name_txt.setError("Required");
					
				} else if (match_venue_str.isEmpty()) {
					match_venue_txt.requestFocus();
					match_venue_txt.setError("Required");
					
				} else if (match_date_str.isEmpty()) {
					match_date_txt.requestFocus();
					match_date_txt.setError("Required");
					
				} else if (match_over_str.isEmpty()) {
					match_over_txt.requestFocus();
					match_over_txt.setError("Required");
					
				} else if (team_one_id == null || team_one_id.isEmpty()) {
					match_team_one_txt.requestFocus();
					match_team_one_txt.setError("Required");
					
				} else if (team_two_id == null || team_two_id.isEmpty()) {
					match_team_two_txt.requestFocus();
					match_team_two_txt.setError("Required");
				} else {
					
					System.out.println("LOG: match_date_txt: "+match_date_txt);
					// The task is started only when the connectivity check passes; otherwise
					// nothing happens and no message is shown.
					chkInternetForMatch();
				}
				
				break;
		}
		
	}
	
	private void chkInternetForMatch() {
		// With no connection, no request is sent and the user gets no feedback.
		ConnectionDetector cd = new ConnectionDetector(this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if(isInternetPresent){
			CreateMatchTask task = new CreateMatchTask();
			task.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 100/102 fill team one and 101/103 fill team two. Any other code, or a result other than
		// RESULT_OK, leaves the selection unchanged.
		switch (requestCode) {
			case 100:
			case 102:
				if (resultCode == RESULT_OK) {
					// Assumes a RESULT_OK intent always carries extras with a parcelable "team".
					Team team = data.getExtras().getParcelable("team");
					team_one_id = team.getTeamId();
					match_team_one_txt.setText(team.getTeamTitle());
					String team_logo = team.getTeamLogo();
					// The logo is loaded only when the team has one. Otherwise the image view
					// keeps whatever it showed before, including a logo from an earlier selection.
					if (team_logo != null && !team_logo.equals("")) {
						String image =  Constents.SERVER + Constents.TEAMIMAGE+team_logo;
						Picasso.with(this)
								.load(image)
								.placeholder(R.drawable.blank_logo)   // optional
								.error(R.drawable.blank_logo)      // optional
								.into(match_team_one_image);
					}
					// Only team-one results set the flag, and nothing clears it, so once true it
					// stays true for this activity.
					teamOneSelectedFlag = true;
				}
				break;
			case 101:
			case 103:
				if (resultCode == RESULT_OK) {
					Team team = data.getExtras().getParcelable("team");
					team_two_id = team.getTeamId();
					match_team_two_txt.setText(team.getTeamTitle());
					String team_logo = team.getTeamLogo();
					if (team_logo != null && !team_logo.equals("")) {
						String image =  Constents.SERVER + Constents.TEAMIMAGE+team_logo;
						Picasso.with(this)
								.load(image)
								.placeholder(R.drawable.blank_logo)   // optional
								.error(R.drawable.blank_logo)      // optional
								.into(match_team_two_image);
					}
				}
				break;
		}
	}
	
	private void chkInternetForTourList() {
		ConnectionDetector cd = new ConnectionDetector(this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if(isInternetPresent){
			TourSearchTask task = new TourSearchTask();
			task.execute();
		}
	}
	
	class TourSearchTask extends AsyncTask<String, Void, JSONObject>
	{
		/**
		 * A non-cancelable dialog blocks the form until onPostExecute dismisses it.
		 */
		private ProgressDialog pdialog;
		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(MatchCreateActivity.this);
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
				// Sends the stored player_id, defaulting to an empty string. If StringBody throws,
				// result stays null and onPostExecute reports "No response from server".
				SharedPreferences preferences = getSharedPreferences("PLAYER", MODE_MULTI_PROCESS);
				String player_id = preferences.getString("player_id", "");
				reqEntity.addPart("player_id", new StringBody(player_id));
				result = HttpRequest.getInstance().doPost(reqEntity, Constents.GET_TOURS);
				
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
				String code;
				try {
					// A response without "code", or with a code other than success or error, is
					// ignored silently.
					if (json.has("code"))
					{
						code = json.getString("code");
						if (code.equals("success")) {
							JSONArray tour_list = json.getJSONArray("tour_list");
							int len = tour_list.length();
							for (int i = 0; i < len; i++) {
								// Each list entry wraps its fields in a "Tournament" object, and a
								// missing key throws into the catch below.
								JSONObject json_tour = tour_list.getJSONObject(i).getJSONObject("Tournament");
								System.out.println("LOG: tour detail is " + json_tour);
								tourList.add(json_tour.getString("tour_title"));
								tourIdsList.add(json_tour.getString("tour_id"));
								// The adapter is attached inside the loop, so an empty tour_list
								// leaves the spinner with no adapter at all, not even the "No
								// Tournament" row.
								tournamentAdapter = new ArrayAdapter<String>(MatchCreateActivity.this, R.layout.support_simple_spinner_dropdown_item, tourList);

								tournamentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								tournament.setAdapter(tournamentAdapter);
								if (tour_id != null) {
									// If tour_id is not in tourIdsList, indexOf returns -1.
									tournament.setSelection(tourIdsList.indexOf(tour_id));
								}

							}
							
						} else if (code.equals("error")) {
							Toast.makeText(MatchCreateActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
						}					
					}
				} catch (JSONException e) {
					Toast.makeText(MatchCreateActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}				
			} else {
				Toast.makeText(MatchCreateActivity.this, "No response from server", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class CreateMatchTask extends AsyncTask<String, Void, JSONObject>
	{
		/**
		 * Same blocking dialog as the tour task, which prevents a second submit while the request
		 * is pending.
		 */
		private ProgressDialog pdialog;
		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(MatchCreateActivity.this);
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
				SharedPreferences sharedpreferences = getSharedPreferences("PLAYER", MODE_MULTI_PROCESS);
				System.out.println("LOG: seq_key "+sharedpreferences.getLong("auto_key", 1));
				String id = sharedpreferences.getString("id", "");
				// Defaults are seq_key -1 and auto_key 1 when the preferences lack them.
				long seq_key = sharedpreferences.getLong("seq_key", -1);
				long auto_key = sharedpreferences.getLong("auto_key", 1);
				// The client builds the match id itself. For example, id "7", seq_key 3 and
				// auto_key 1 give "MC_M_7_3_1".
				reqEntity.addPart("match_id", new StringBody("MC_M_"+id+"_"+seq_key+"_"+auto_key));
				
				SharedPreferences.Editor editor = sharedpreferences.edit();
				// The counter is incremented and committed before the request is sent, so every
				// attempt uses a new auto_key, even one that fails. With auto_key 1, the next
				// match uses 2.
				editor.putLong("auto_key", ++auto_key);
				editor.commit();
				
				reqEntity.addPart("owner_id", new StringBody(sharedpreferences.getString("player_id", "")));
				reqEntity.addPart("match_name", new StringBody(match_name_str));
				reqEntity.addPart("match_date", new StringBody(match_date_str));
				reqEntity.addPart("team_one_id", new StringBody(team_one_id));
				reqEntity.addPart("team_two_id", new StringBody(team_two_id));
				reqEntity.addPart("match_overs", new StringBody(match_over_str));
				reqEntity.addPart("match_venue", new StringBody(match_venue_str));
				System.out.println("LOG: tournament match "+tournament.getSelectedItemPosition() +", "+tournament.getSelectedItem());
				// Position 0 is "No Tournament"; a negative position means no adapter is set
				if (tournament.getSelectedItemPosition() > 0)
					reqEntity.addPart("tour_id", new StringBody(tourIdsList.get(tournament.getSelectedItemPosition())));
				// Every value posted here was captured on the main thread before execute; the team
				// ids are non-empty because validation checked them.
				result = HttpRequest.getInstance().doPost(reqEntity, Constents.MATCH_CREATE);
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
				String code;
				try {
					if (json.has("code"))
					{
						code = json.getString("code");
						if (code.equals("success")) {
							
							// Success requires match.Match in the body; if it is missing, the
							// JSONException branch shows "Invalid response from server" and the
							// activity stays open.
							JSONObject match_data = json.getJSONObject("match").getJSONObject("Match");
							System.out.println("LOG: match_data "+match_data);
							
							Toast.makeText(MatchCreateActivity.this, "Match is created.", Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							// Returns RESULT_OK with an empty intent, so the caller learns only
							// that a match was created and receives none of its data.
							setResult(RESULT_OK, intent);
							finish();//finishing activity
							
						} else if (code.equals("empty")) {
							Toast.makeText(MatchCreateActivity.this, "No record found!", Toast.LENGTH_LONG).show();
						} else if (code.equals("error")) {
							Toast.makeText(MatchCreateActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
						}						
					}
				} catch (JSONException e) {
					Toast.makeText(MatchCreateActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}				
			} else {
				Toast.makeText(MatchCreateActivity.this, "No response from server", Toast.LENGTH_LONG).show();
			}
		}
	}
	


}
