/*
 * Shows the players linked to the current player, lets the user narrow that list with a server
 * keyword search and restore it, and either returns the ticked players to the caller or opens a
 * tapped player's profile. LinkerPlayerTask fills playerList once from the server and snapshots it
 * into playerListCopy. SearchPlayerTask replaces playerList's contents with search results, and
 * the reset button copies the snapshot back. Both tasks post multipart forms in the background and
 * parse the JSON reply on the UI thread. Every change to playerList, the list handed to the row
 * adapter, ends with notifyDataSetChanged.
 */
package com.gardatec.player;

import com.gardatec.utility.Constents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.gardatec.team.PlayerAdapter;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedPlayerActivity extends SuperActivity implements View.OnClickListener {

	private ListView player_listview;
	FontIcon font;
	EditText player_search_txt;
	TextView search_player_btn;
	Button selection_done;
	private String keyword;
	/**
	 * The list shown on screen and the one given to the adapter; it is only edited in place, never
	 * reassigned, so the adapter keeps the same reference.
	 */
	private ArrayList<Player> playerList = new ArrayList<Player>();
	/**
	 * Holds the players from the initial load; search never touches it, so reset can rebuild
	 * playerList from it.
	 */
	private ArrayList<Player> playerListCopy = new ArrayList<Player>();
	PlayerAdapter linkedAdapter;
	private String from;
	private boolean deleteBtnFlag = false;
	private Button reset;
	/**
	 * Read by the adapter constructor only once; it is cleared in onCreate when launched from
	 * navigation, so changing it later has no effect on the rows.
	 */
	private boolean checkboxFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		font = FontIcon.getInstance(this);
		player_listview = (ListView) findViewById(R.id.player_listview);
		selection_done = (Button) findViewById(R.id.selection_done);
		search_player_btn = (TextView) findViewById(R.id.search_player_btn);
		player_search_txt = (EditText) findViewById(R.id.player_search_txt);
		reset = (Button) findViewById(R.id.reset);
		font.setIcon(this, search_player_btn, font.SEARCH,
				R.color.secondary_text);

		// The load starts before linkedAdapter exists; this works because onPostExecute runs on
		// the UI thread only after onCreate has returned. With no connection nothing is loaded and
		// no message is shown.
		chkInternetForLinkedPlayer();
		// The starting Intent must carry extras with a "From" string; it is read without a null
		// check and compared just below.
		from = getIntent().getExtras().getString("From");

		selection_done.setOnClickListener(this);
		search_player_btn.setOnClickListener(this);
		reset.setOnClickListener(this);

		// Opened as "Navigation", the screen only browses: there is no done button, rows have no
		// checkboxes, and a tap opens that player's profile instead of selecting.
		if (from.equals("Navigation")) {
			selection_done.setVisibility(View.GONE);
			checkboxFlag = false;
			
			player_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// get single player object
					Player player = playerList.get(position);
					System.out.println("LOG: Selected Player "
							+ player.getFirstName());

					if (from.equals("Navigation")) {
						Intent intent = new Intent(LinkedPlayerActivity.this,
								PlayerProfileActivity.class);
						// position indexes playerList as it is now, so after a search the tapped
						// player comes from the results.
						intent.putExtra("player", player);
						startActivity(intent);
					}
				}
			});
			
		}
		// Must stay after the Navigation branch, since that branch may clear checkboxFlag before
		// the adapter reads it.
		linkedAdapter = new PlayerAdapter(
				this, R.layout.linked_player_row, playerList, deleteBtnFlag, checkboxFlag);
		player_listview.setAdapter(linkedAdapter);
		
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.linked_player_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void chkInternetForLinkedPlayer() {
		ConnectionDetector cd = new ConnectionDetector(LinkedPlayerActivity.this);
		Boolean isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent == true) {

			LinkerPlayerTask linkerPlayerTask = new LinkerPlayerTask();
			linkerPlayerTask.execute();
		}
	}

	/**
	 * Same connectivity gate as the initial load; the task reads the keyword field that onClick
	 * set just before calling this.
	 */
	private void chkInternetForSearch() {
		ConnectionDetector cd = new ConnectionDetector(LinkedPlayerActivity.this);
		Boolean isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent == true) {

			SearchPlayerTask searchPlayerTask = new SearchPlayerTask();
			searchPlayerTask.execute();
		}
	}

	/**
	 * Loads the linked players for the player id kept in preferences; the dialog cannot be
	 * cancelled and blocks input until onPostExecute dismisses it.
	 */
	class LinkerPlayerTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(LinkedPlayerActivity.this);
			pdialog.setCancelable(false);
			pdialog.setMessage("Loading ....");
			pdialog.show();
		}

		@SuppressWarnings("null")
		@Override
		protected JSONObject doInBackground(String... urls) {

			JSONObject result = null;
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {

				// If no id is stored under "player_id" in the "PLAYER" preferences, an empty id is
				// sent.
				String player_id = getSharedPreferences("PLAYER",
						MODE_MULTI_PROCESS).getString("player_id", "");

				reqEntity.addPart("player_id", new StringBody(player_id));
				result = HttpRequest.getInstance().doPost(reqEntity,
						Constents.LINKED_PLAYER);

			} catch (UnsupportedEncodingException e1) {
				// On an encoding failure result stays null, and onPostExecute reports "No response
				// from server".
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// A result arriving after the activity is destroyed is dropped before the dialog or
			// any view is touched.
			if (isDestroyed())
				return;
			System.out.println("LOG: result: " + json);

			pdialog.dismiss();

			if (json != null) {
				try {
					// A reply without "code", or with a code other than success or error, is
					// ignored silently and the list is left unchanged.
					if (json.has("code")) {
						if (json.getString("code").equals("success")) {

							JSONArray players = json.getJSONArray("players");
							int len = players.length();
							// Each element wraps its fields under "Player"; a missing key throws
							// JSONException and ends in the "Invalid response" toast.
							for (int i = 0; i < len; i++) {
								JSONObject json_player = players
										.getJSONObject(i)
										.getJSONObject("Player");
								Player player = new Player();
								player.setPlayerId(json_player
										.getString("player_id"));
								player.setFirstName(json_player
										.getString("first_name"));
								player.setLastName(json_player
										.getString("last_name"));
								player.setEmail(json_player.getString("email"));
								player.setMobile(json_player
										.getString("mobile"));
								player.setImgUrl(json_player
										.getString("image"));
								
								// Players are appended without clearing first; this task runs only
								// from onCreate.
								playerList.add(player);
							}

							
							// The snapshot is taken after the whole loop, so reset restores
							// exactly the loaded set.
							playerListCopy.addAll(playerList);
							linkedAdapter.notifyDataSetChanged();

						} else if (json.getString("code").equals("error")) {

							Toast.makeText(LinkedPlayerActivity.this,
									"Unable to process your request", Toast.LENGTH_LONG)
									.show();
						}
					}

				} catch (JSONException e) {
					Toast.makeText(LinkedPlayerActivity.this,
							"Invalid response from server", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(LinkedPlayerActivity.this,
						"No response from server", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Only players whose selected flag is 1, as set by the row checkboxes, are collected from
		// playerList as currently shown, so after a search only ticked results are returned. An
		// empty list is still returned with RESULT_OK if none are ticked.
		case R.id.selection_done:
			ArrayList<Player> selectedPlayer = new ArrayList<Player>();
			
			for(Player player: playerList){
				System.out.println("LOG: player: " + player.getFirstName() + " : " + player.getSelected());
				if(player.getSelected() == 1){
					selectedPlayer.add(player);
				}
			}
			
			Bundle b = new Bundle();
			b.putParcelableArrayList("SelectedPlayerList", selectedPlayer);
			Intent intent = new Intent();
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.search_player_btn:

			keyword = player_search_txt.getText().toString();

			// An empty keyword does nothing; a keyword made only of spaces is not empty and is
			// sent.
			if (!keyword.isEmpty()) {
				System.out.println("LOG: keyword: " + keyword);
				chkInternetForSearch();
			}

			break;
		
		case R.id.reset:
			// If the initial load failed, playerListCopy is empty and reset empties the list.
			playerList.clear();
			playerList.addAll(playerListCopy);
			linkedAdapter.notifyDataSetChanged();
			break;
		}

	}

	class SearchPlayerTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(LinkedPlayerActivity.this);
			pdialog.setCancelable(false);
			pdialog.setMessage("Loading ....");
			pdialog.show();
		}

		@SuppressWarnings("null")
		@Override
		protected JSONObject doInBackground(String... urls) {

			JSONObject result = null;
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {

				System.out.println("LOG: do in background ");

				// The keyword is encoded explicitly as UTF-8.
				reqEntity.addPart("keyword", new StringBody(keyword, Charset.forName("UTF-8")));
				
				// Joins the ids now in playerList: ids 12 and 7 give "12,7," which is trimmed to
				// "12,7"; one id "5," becomes "5"; an empty list sends "". After a search these
				// are the result ids, not the original set.
				String playerids = "";
				for(Player p: playerList){
					playerids += p.getPlayerId() + ",";
				}
				
				if(playerids.length() > 1){
					playerids = playerids.substring(0, playerids.length() - 1);
				}
				
				reqEntity.addPart("ids", new StringBody(playerids));

				result = HttpRequest.getInstance().doPost(reqEntity,
						Constents.SEARCH_PLAYER);

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (isDestroyed())
				return;
			System.out.println("LOG: result: " + json);

			pdialog.dismiss();

			if (json != null) {
				try {
					if (json.has("code")) {
						if (json.getString("code").equals("success")) {
							// The list is cleared only on success, so "empty" and "error" replies
							// keep the current rows.
							playerList.clear();

							JSONArray keyword_data = json.getJSONArray("keyword_data");
							for (int i = 0; i < keyword_data.length(); i++) {
								JSONObject player = keyword_data
										.getJSONObject(i)
										.getJSONObject("Player");
							
								System.out.println("LOG: player " + player);
								Player p = new Player();
								p.setPlayerId(player.getString("player_id"));
								p.setFirstName(player.getString("first_name"));
								p.setLastName(player.getString("last_name"));
								p.setEmail(player.getString("email"));
								p.setMobile(player.getString("mobile"));
								p.setImgUrl(player.getString("image"));
							
								playerList.add(p);
							}
							linkedAdapter.notifyDataSetChanged();
							// The search field is cleared only after a successful search, so a
							// failed one keeps the typed keyword.
							player_search_txt.setText("");
						
						} else if (json.getString("code").equals("empty")) {

							Toast.makeText(LinkedPlayerActivity.this,
									"No record found!", Toast.LENGTH_LONG).show();
						} else if (json.getString("code").equals("error")) {

							Toast.makeText(LinkedPlayerActivity.this,
									"Unable to process your request", Toast.LENGTH_LONG)
									.show();
						}
					}

				} catch (JSONException e) {
					Toast.makeText(LinkedPlayerActivity.this,
							"Invalid response from server", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(LinkedPlayerActivity.this,
						"No response from server", Toast.LENGTH_LONG).show();
			}
		}
	}

}
