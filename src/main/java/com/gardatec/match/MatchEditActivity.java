/*
 * Lets the user edit an existing match passed in by the launching intent. It fills the form with
 * the match's name, venue, date, overs, both teams and their logos, and loads the player's
 * tournaments into a spinner. Teams are picked or created in other screens, and their results come
 * back through onActivityResult according to the request code. On submit the fields are checked in
 * a fixed order and copied into instance fields, then EditMatchTask posts them as a multipart
 * form; on success the caller gets RESULT_OK and the screen closes. Both network tasks start only
 * when ConnectionDetector reports a connection, and problems are shown as toasts.
 */
package com.gardatec.match;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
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

public class MatchEditActivity extends SuperActivity implements View.OnClickListener {

	FontIcon font;	
	/**
	 * Match being edited, read from the intent's "MatchObject" extra; its id is sent unchanged, so
	 * the server updates this record instead of creating a new one.
	 */
	Match match;
	
	private TextView create_team;	
	LinearLayout select_team_one_btn;	
	LinearLayout select_team_two_btn;	
	
	private Button edit_match_btn;
	private TextView match_name_icon;
	private EditText match_name_txt;
	/**
	 * The four *_str fields are copied from the form on submit, just before EditMatchTask starts,
	 * and its doInBackground reads them on a worker thread.
	 */
	private String match_name_str;
	
	private TextView match_venue_icon;
	private EditText match_venue_txt;
	private String match_venue_str;
	
	private TextView match_date_icon;
	private EditText match_date_txt;
	private String match_date_str;
	
	private TextView match_over_icon;
	private EditText match_over_txt;
	private String match_over_str;
	
	private TextView match_team_one_txt;
	private TextView match_team_two_txt;
	
	Spinner tournament;
	
	CircleImageView match_team_one_image;
	CircleImageView match_team_two_image;
	
	/**
	 * Ids sent as team_one_id and team_two_id; they start as the match's own teams and are
	 * replaced when a team comes back in onActivityResult.
	 */
	private String team_one_id;
	private String team_two_id;
	
	ArrayAdapter<String> tournamentAdapter;
	/**
	 * Parallel lists: the title at spinner position i belongs to the id at the same index in
	 * tourIdsList; index 0 is the "No Tournament" entry with an empty id.
	 */
	ArrayList<String> tourList = new ArrayList<String>();
	ArrayList<String> tourIdsList = new ArrayList<String>();
	
	/**
	 * Set only after team one is picked or created; it makes the create-team button fill team two
	 * next, by switching request code 100 to 101.
	 */
	boolean teamOneSelectedFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		font = FontIcon.getInstance(this);
		
		Bundle ex = getIntent().getExtras();
		// The activity requires this extra; nothing here handles a missing bundle or match.
		match = (Match) ex.getParcelable("MatchObject");
		
		create_team = (TextView) findViewById(R.id.create_team);
		select_team_one_btn = (LinearLayout) findViewById(R.id.select_team_one_btn);
		select_team_two_btn = (LinearLayout) findViewById(R.id.select_team_two_btn);
		
		edit_match_btn = (Button) findViewById(R.id.edit_match_btn);
		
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
		
		match_name_txt.setText(match.getName());				
		match_date_txt.setText(match.getMatchDate().toString());				
		match_venue_txt.setText(match.getVenue());		
		match_over_txt.setText(String.valueOf(match.getOvers()));
		team_one_id = match.getTeamOneId();
		team_two_id = match.getTeamTwoId();
		
		match_team_one_txt.setText(match.getTeamOneTitle());
		match_team_two_txt.setText(match.getTeamTwoTitle());
		
		// Set team one logo		
		String team_logo	= match.getTeamOneLogo();
		// A logo loads only for a non-empty file name; the URL is Constents.SERVER, then
		// Constents.TEAMIMAGE, then the name, and blank_logo shows while loading or on failure.
		if(team_logo!=null && !team_logo.equals("")){
			String image = Constents.SERVER + Constents.TEAMIMAGE+team_logo;
			Picasso.with(this)
				.load(image)
				.placeholder(R.drawable.blank_logo)
				.error(R.drawable.blank_logo)
				.into(match_team_one_image); 			
		}
		team_logo	= match.getTeamTwoLogo();
		if(team_logo!=null && !team_logo.equals("")){
			String image = Constents.SERVER + Constents.TEAMIMAGE+team_logo;
			Picasso.with(this)
				.load(image)
				.placeholder(R.drawable.blank_logo)
				.error(R.drawable.blank_logo)
				.into(match_team_two_image); 			
		}
		
		edit_match_btn.setOnClickListener(this);
		select_team_one_btn.setOnClickListener(this);
		select_team_two_btn.setOnClickListener(this);
		create_team.setOnClickListener(this);
		match_date_txt.setOnClickListener(this);
		
		// The task's onPostExecute runs on the main thread only after onCreate returns, so the "No
		// Tournament" placeholder added below always lands at index 0, ahead of the loaded
		// tournaments.
		chkInternetForTourList();
		tourList.add("No Tournament");
		tourIdsList.add("");
		
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.match_edit_activity;
	}

	/**
	 * Adds no items; returning true still lets the (empty) options menu be shown.
	 */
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
			// The pickers open at the current date and time, not the match's stored date, and the
			// time picker uses 12-hour mode (false).
			case R.id.match_date_txt:
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// For example, day 5 and monthOfYear 2 produce "5 ", then
						// Constents.months[2], then the year; monthOfYear is zero-based, so it
						// indexes the array directly.
						match_date_txt.setText(dayOfMonth + " " + Constents.months[monthOfYear] + " " + year);
						
						// Process to set time as well
						int mHour = c.get(Calendar.HOUR_OF_DAY);
						int mMinute = c.get(Calendar.MINUTE);
						TimePickerDialog timePickerDialog = new TimePickerDialog(MatchEditActivity.this, new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker timePicker,
									int hour_of_day, int minute) {
								// Appends to the date text already set. Hour 9 and minute 5 add "
								// 9:05", because a minute under 10 gets a leading zero, followed
								// by the short time-zone name.
								match_date_txt.setText(match_date_txt.getText()+" "+hour_of_day+":" + (minute < 10 ? "0" : "") + minute+" "+c.getTimeZone().getDisplayName(false, TimeZone.SHORT));
								}
						}, mHour, mMinute, false);
						timePickerDialog.show();
					}
				}, mYear, mMonth, mDay);
				datePickerDialog.show();
				break;
				
			case R.id.create_team:
				Intent i = new Intent(MatchEditActivity.this, TeamCreateActivity.class);
				// 100 is handled as team one and 101 as team two in onActivityResult, so a newly
				// created team fills team one until team one has been chosen.
				if(!teamOneSelectedFlag){
					startActivityForResult(i, 100);
				}else{
					startActivityForResult(i, 101);
				}
				break;
				
			case R.id.select_team_one_btn:
				Intent i3 = new Intent(MatchEditActivity.this, TeamSearchActivity.class);					
				// The pickers for both teams pass the same "From" value and differ only by request
				// code, with 102 for team one and 103 for team two.
				i3.putExtra("From", "MatchCreate");
				startActivityForResult(i3, 102);
				break;
				
			case R.id.select_team_two_btn:
				Intent i4 = new Intent(MatchEditActivity.this, TeamSearchActivity.class);					
				i4.putExtra("From", "MatchCreate");
				startActivityForResult(i4, 103);
				break;
				
			case R.id.edit_match_btn:
				// The values are snapshotted here so that later edits to the form cannot change
				// what the background task sends.
				match_date_str = match_date_txt.getText().toString();
				match_name_str = match_name_txt.getText().toString();
				match_venue_str = match_venue_txt.getText().toString();
				match_over_str = match_over_txt.getText().toString();

				// The checks run in form order, and only the first empty field gets focus and the
				// error, because each failure returns at once.
				if(match_name_str.isEmpty()){
					match_name_txt.requestFocus();
					match_name_txt.setError("Required");
					return;
				}				
				
				if(match_venue_str.isEmpty()){
					match_venue_txt.requestFocus();
					match_venue_txt.setError("Required");
					return;
				}
				
				if(match_date_str.isEmpty()){
					match_date_txt.requestFocus();
					match_date_txt.setError("Required");
					return;
				}
				
				if(match_over_str.isEmpty()){
					match_over_txt.requestFocus();
					match_over_txt.setError("Required");
					return;
				}
				
				if(team_one_id.isEmpty()){
					match_team_one_txt.requestFocus();
					match_team_one_txt.setError("Required");
					return;
				}
				
				if(team_two_id.isEmpty()){
					match_team_two_txt.requestFocus();
					match_team_two_txt.setError("Required");
					return;
				}
				
				// Prints the EditText object itself, not its text.
				System.out.println("LOG: match_date_txt: "+match_date_txt);
				chkInternetForMatch();
				
			break;
			
			default:
			break;
		}
	}
	
	/**
	 * Without a connection the submit does nothing and shows no message.
	 */
	private void chkInternetForMatch() {
		// Check for Internet Connection
		ConnectionDetector cd = new ConnectionDetector(MatchEditActivity.this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			EditMatchTask task = new EditMatchTask();
			task.execute();
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Team-one results come either from creating a team (100) or from searching (102);
			// both put a Team parcelable under "team".
			case 100: 																
			case 102:
				// A cancelled picker leaves the current team, label and logo as they were.
				if(resultCode == RESULT_OK){
					Team team = (Team) data.getExtras().getParcelable("team");
					
					team_one_id = team.getTeamId();
					match_team_one_txt.setText(team.getTeamTitle());
				
					// Set team logo		
					String team_logo	= team.getTeamLogo();
					if(team_logo!=null && !team_logo.equals("")){
						String image = Constents.SERVER + Constents.TEAMIMAGE+team_logo;
						Picasso.with(this)
							.load(image)
							.placeholder(R.drawable.blank_logo)
							.error(R.drawable.blank_logo)
							.into(match_team_one_image); 			
					}
					// Only a team-one result sets this flag; team-two results leave it unchanged.
					teamOneSelectedFlag = true;
				}
			break;	
			
			// Team-two results come from request codes 101 (create) and 103 (search).
			case 101: 
			case 103:
				if(resultCode == RESULT_OK){
					Team team = (Team) data.getExtras().getParcelable("team");
					
					team_two_id = team.getTeamId();
					match_team_two_txt.setText(team.getTeamTitle());
					
					// Set team logo		
					String team_logo	= team.getTeamLogo();
					if(team_logo!=null && !team_logo.equals("")){
						String image = Constents.SERVER + Constents.TEAMIMAGE+team_logo;
						Picasso.with(this)
							.load(image)
							.placeholder(R.drawable.blank_logo)
							.error(R.drawable.blank_logo)
							.into(match_team_two_image); 			
					}
				}
			break;
			
			default:
			break;
		}
	}
	
	/**
	 * Without a connection the spinner gets no adapter and so has no selection; EditMatchTask then
	 * sends no tour_id.
	 */
	private void chkInternetForTourList() {
		// Check for Internet Connection
		ConnectionDetector cd = new ConnectionDetector(MatchEditActivity.this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			TourSearchTask task = new TourSearchTask();
			task.execute();
		}
		
	}
	
	
	/**
	 * Loads the tournaments of the player whose id is stored in preferences and appends them to
	 * the spinner lists. A progress dialog blocks the screen until the reply arrives.
	 */
	class TourSearchTask extends AsyncTask<String, Void, JSONObject>{

		private ProgressDialog pdialog;
		
		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(MatchEditActivity.this);
			pdialog.setCancelable(false);
			pdialog.setMessage("Loading ....");
			pdialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... urls) {
			JSONObject result = null;
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				// Get player id from preferences
				SharedPreferences settings = getSharedPreferences("PLAYER", Context.MODE_MULTI_PROCESS);
				// Falls back to an empty player_id when none is stored; the request is sent
				// anyway.
				String player_id = settings.getString("player_id", "");
				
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
			if(json!=null){
				try {
					// The expected reply is
					// {"code":"success","tour_list":[{"Tournament":{"tour_title":..,"tour_id":..}}]}.
					// A reply without "code", or with any code other than success or error, adds
					// nothing and shows no message.
					if(json.has("code")){
						if(json.getString("code").equals("success")){
							JSONArray tour_list = json.getJSONArray("tour_list");
							
							int len = tour_list.length();
							for(int i = 0; i< len; i++){								
								JSONObject json_tour = tour_list.getJSONObject(i).getJSONObject("Tournament");
								
								System.out.println("LOG: tour detail is "+json_tour);
								// The title and id are appended together so that the two lists
								// stay index-aligned.
								tourList.add(json_tour.getString("tour_title"));
								tourIdsList.add(json_tour.getString("tour_id"));
								
								// The adapter is built over tourList itself, so the spinner shows
								// "No Tournament" followed by the titles loaded so far.
								tournamentAdapter = new ArrayAdapter<String>(MatchEditActivity.this, R.layout.support_simple_spinner_dropdown_item, tourList);
								tournamentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								tournament.setAdapter(tournamentAdapter);
							}
							
							System.out.println("LOG: tournament match "+ match.getTourId() +", " +tourIdsList.indexOf(match.getTourId()));
							// The server may return the literal string "null" for no tournament,
							// so that case is ruled out along with null and empty before the
							// stored tournament is preselected.
							if(match.getTourId()!=null && !"null".equals(match.getTourId()) && !match.getTourId().equals("")){
								tournament.setSelection(tourIdsList.indexOf(match.getTourId()));
							}
						}else if(json.getString("code").equals("error")){
							Toast.makeText(MatchEditActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(MatchEditActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}else{
				Toast.makeText(MatchEditActivity.this, "No response from server", Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	/**
	 * Posts the edited match to Constents.MATCH_EDIT. The fields come from the snapshot taken in
	 * onClick, plus the team ids and the tournament that is selected.
	 */
	class EditMatchTask extends AsyncTask<String, Void, JSONObject>{

		private ProgressDialog pdialog;
		
		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(MatchEditActivity.this);
			pdialog.setCancelable(false);
			pdialog.setMessage("Loading ....");
			pdialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... urls) {
			JSONObject result = null;
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				
				reqEntity.addPart("match_id", new StringBody(match.getMatchId()));
				reqEntity.addPart("match_name", new StringBody(match_name_str));
				reqEntity.addPart("match_date", new StringBody(match_date_str));
				reqEntity.addPart("team_one_id", new StringBody(team_one_id));
				reqEntity.addPart("team_two_id", new StringBody(team_two_id));
				reqEntity.addPart("match_overs", new StringBody(match_over_str));
				reqEntity.addPart("match_venue", new StringBody(match_venue_str));					
				
				// Spinner has no selection (-1) when no tournament list was loaded
				if(tournament.getSelectedItemPosition()>0){
					reqEntity.addPart("tour_id", new StringBody(tourIdsList.get(tournament.getSelectedItemPosition())));
				}
					
				
				result = HttpRequest.getInstance().doPost(reqEntity, Constents.MATCH_EDIT);				
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return result;		
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			System.out.println("LOG: result: " + json);
			pdialog.dismiss();
			if(json!=null){
				try {
					if(json.has("code")){
						if(json.getString("code").equals("success")){
							// The caller receives RESULT_OK with an empty intent and no match
							// data, so it must reload the match itself.
							Toast.makeText(MatchEditActivity.this, "Please refresh. Match is edited.", Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
						    setResult(RESULT_OK, intent);						    
						    finish();
						}else if(json.getString("code").equals("empty")){
							Toast.makeText(MatchEditActivity.this, "No record found!", Toast.LENGTH_LONG).show();
						}else if(json.getString("code").equals("error")){
							Toast.makeText(MatchEditActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(MatchEditActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}else{
				Toast.makeText(MatchEditActivity.this, "No response from server", Toast.LENGTH_LONG).show();
			}
			
		}
	}
}
