/*
 * Creates a tournament from a form. A title is required; it is posted with a generated tournament
 * id and the creator's player id. On success the activity finishes with RESULT_OK so the caller
 * can react. The id counter in the "PLAYER" preferences moves on with each attempt, before the
 * request is sent.
 */
package com.gardatec.tournament;

import com.gardatec.utility.Constents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentCreateActivity extends SuperActivity {
	EditText tour_title;
	Button create_btn;
	@Override
	protected int getLayoutResourceId() {
		return R.layout.tournament_create_activity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tour_title=(EditText) findViewById(R.id.tour_title);
		create_btn=(Button) findViewById(R.id.create_btn);
		create_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an exactly empty title is rejected, so spaces pass. The error appears on
				// the field and no request is made.
				if(tour_title.getText().toString().equals("")){
					tour_title.requestFocus();
					tour_title.setError("Required");
				}else{
					chkInternetForCreateTour();
				}
				
				
				
			}
		});
	}
	/**
	 * When offline, the click does nothing and no message appears.
	 */
	private void chkInternetForCreateTour() {
		ConnectionDetector cd = new ConnectionDetector(this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			CreateTourDataTask task = new CreateTourDataTask();
			task.execute();
		} 
		
		
	}
	class CreateTourDataTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			pdialog = new ProgressDialog(TournamentCreateActivity.this);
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
				// The title is read from the EditText on the worker thread, at the moment the task
				// runs.
				reqEntity.addPart("tour_title", new StringBody(tour_title.getText().toString()));
				SharedPreferences sharedpreferences=getSharedPreferences("PLAYER", Context.MODE_MULTI_PROCESS);
				System.out.println("LOG: seq_key "+sharedpreferences.getLong("auto_key", 1));
				String player_id=	sharedpreferences.getString("player_id", "");
				// When unset, seq_key defaults to -1 and auto_key to 1. For example, player "p7"
				// with seq_key 3 and auto_key 5 gets tour_id "p7_3_5".
				long seq_key=sharedpreferences.getLong("seq_key", -1);
				long auto_key=sharedpreferences.getLong("auto_key", 1);
				// tournament id is made of the player id, the sequence key and a local counter
				reqEntity.addPart("tour_id", new StringBody(player_id+"_"+seq_key+"_"+auto_key));
				// creater_id is the same player id, read again from the same preferences.
				reqEntity.addPart("creater_id", new StringBody(sharedpreferences.getString("player_id", "")));
				SharedPreferences.Editor editor=sharedpreferences.edit();
				// The counter is committed synchronously before the POST, so every attempt, failed
				// ones included, uses up a number; after an id ending in _5, the next attempt uses
				// _6.
				editor.putLong("auto_key",auto_key+1);
				editor.commit();
				result = HttpRequest.getInstance().doPost(reqEntity, Constents.CREATE_TOUR);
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
			if (json != null) {
				try {
					if (json.has("code")) {
						// Any code other than "success" or "error" leaves the form open with no
						// message.
						if (json.getString("code").equals("success")) {
							Toast.makeText(TournamentCreateActivity.this, "Tournament created successfully!", Toast.LENGTH_LONG).show();
							// The result intent carries no extras; only the result code tells the
							// caller that a tournament was created.
							Intent intent=new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else if (json.getString("code").equals("error")) {
							Toast.makeText(TournamentCreateActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(TournamentCreateActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			} else {
				Toast.makeText(TournamentCreateActivity.this, "No response from server", Toast.LENGTH_LONG).show();
			}

		}
	}

}
