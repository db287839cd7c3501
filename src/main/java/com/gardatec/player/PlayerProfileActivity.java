/*
 * Shows a player's profile with batting and bowling statistics. onCreate fills the name, email,
 * mobile and picture from the "player" Parcelable, then getData posts the player id through
 * Volley, and updateUI fills the teams and statistics from the JSON reply. The refresh menu item
 * runs getData again. The edit button is set up to open PlayerEditActivity only when the
 * "player_id" stored in the "PLAYER" preferences equals this player's id.
 */
package com.gardatec.player;

import com.gardatec.utility.Constents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.network.VolleySingleton;
import com.gardatec.utility.FontIcon;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerProfileActivity extends SuperActivity
{
	FontIcon font;
	TextView email_txt, mobile_txt, teams_txt;
	TextView bat_matches, bat_runs, bat_highscore, bat_sixs;
	TextView ball_matches, ball_wickets, ball_runs, ball_max_wkts;
	private CircleImageView player_image;
	TextView name_txt;
	/**
	 * Last parsed reply; each updateUI call replaces it.
	 */
	JSONObject response = null;
	Player player;
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.player_profile_activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		font = FontIcon.getInstance(this);
		
		
		player_image = (CircleImageView)findViewById(R.id.player_image);
		name_txt = (TextView) findViewById(R.id.name_txt);
		email_txt = (TextView) findViewById(R.id.email_txt);
		mobile_txt = (TextView) findViewById(R.id.mobile_txt);
		teams_txt = (TextView) findViewById(R.id.teams_txt);
		bat_matches = (TextView) findViewById(R.id.bat_matches);
		bat_runs = (TextView) findViewById(R.id.bat_runs);
		bat_highscore = (TextView) findViewById(R.id.bat_highscore);
		bat_sixs = (TextView) findViewById(R.id.bat_sixs);
		ball_matches = (TextView) findViewById(R.id.ball_matches);
		ball_wickets = (TextView) findViewById(R.id.ball_wickets);
		ball_runs = (TextView) findViewById(R.id.ball_runs);
		ball_max_wkts = (TextView) findViewById(R.id.ball_max_wkts);
		
		player = getIntent().getExtras().getParcelable("player");
		
		// First and last names are joined with a single space.
		name_txt.setText(player.getFirstName() + " " + player.getLastName());
		email_txt.setText(player.getEmail());
		mobile_txt.setText(player.getMobile());
		
		// Same rule as the edit screen: an empty name or the text "null" leaves the layout's
		// default image in place.
		if(player.getImgUrl() != null && !player.getImgUrl().equals("") && !player.getImgUrl().equals("null"))
		{
			String image = Constents.SERVER + Constents.PLAYERIMAGE + player.getImgUrl();
			Picasso.with(this).load(image).placeholder(R.drawable.user_icon).error(R.drawable.user_icon).into(player_image);
		}
		
		
		
		
		//getting data from server
		getData();
		
		
		FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.edit_player); 
		
		// get player id from preference
		String logged_in_player_id = getSharedPreferences("PLAYER", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE).getString("player_id", "");
		
		if(logged_in_player_id.equals(player.getPlayerId()))
		{
			Drawable d = font.getDrawable(font.EDIT, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.white);
			fab.setVisibility(View.VISIBLE);
			fab.setImageDrawable(d);
			
			fab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// start edit activity
					Intent intent = new Intent(PlayerProfileActivity.this, PlayerEditActivity.class);
					intent.putExtra("player", player);
					startActivity(intent);
				}
			}); 
		}
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{

		case R.id.refresh_icon:
			// Each refresh shows a new dialog and sends a new request.
			getData();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	
	
	
	
	private void getData()
	{
		
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.show();

		// POST request whose form body, built by Volley from getParams, carries only player_id.
		StringRequest jsonObjReq = new StringRequest(Request.Method.POST, Constents.PLAYER_PROFILE, 
		new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				// A reply that comes after the screen is gone finds the dialog's window removed.
				if (isDestroyed()) return;
				System.out.println("LOG: response " + response);

				updateUI(response);
				pDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// On error the dialog closes and the screen keeps whatever it showed before, with
				// no message to the user.
				if (isDestroyed()) return;
				System.out.println("LOG: error " + error.getMessage());
				pDialog.dismiss();
			}
		}){
			@Override
            protected Map<String, String> getParams() 
            { 
				Map<String, String>  params = new HashMap<String, String>();  
				params.put("player_id", player.getPlayerId());
                  
				return params; 
			} 
			
            
		};
		// Adding request to request queue
		VolleySingleton.getInstance(this).addToRequestQueue(jsonObjReq);
	}
	
	
	private void updateUI(String str_response)
	{
		if(str_response != null) 
		{

			try
			{
				response = new JSONObject(str_response);

				// All fields stay unchanged when "code" is missing or is not "success".
				if (response.has("code") && response.get("code").equals("success"))
				{
					System.out.println("LOG: response " + response.toString());

					// updating ui
					teams_txt.setText("Major teams: " + response.getString("teams"));
					
					// batting statistics
					JSONObject player_statistics = response.getJSONObject("player_statistics");
					// Reads the keys matches, runs, max_run and sixs. A missing key throws
					// JSONException, which leaves the fields already set in place and shows the
					// toast.
					bat_matches.setText(player_statistics.getString("matches")); 
					bat_runs.setText(player_statistics.getString("runs")); 
					bat_highscore.setText(player_statistics.getString("max_run")); 
					bat_sixs.setText(player_statistics.getString("sixs")); 
					
					
					// bowling statistics
					ball_matches.setText(player_statistics.getString("matches")); 
					ball_wickets.setText(player_statistics.getString("wkts")); 
					ball_runs.setText(player_statistics.getString("over_runs")); 
					ball_max_wkts.setText(player_statistics.getString("max_wkts")); 
				}

			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(this, "Invalid response from server", Toast.LENGTH_LONG).show();
			}
		}
	}
}
