/*
 * Lets the signed-in player build a new team and send it to the server. The member list starts
 * with that player, read from the "PLAYER" preferences, and grows by keyword search, by the
 * player-creation screen or by choosing linked players. onClick copies the inputs into the keyword
 * and team_name_str fields, and the background tasks read those fields, so each task is started
 * only after its field is set. An optional logo goes from the camera or gallery through the crop
 * screen into bmp, and AddTeamTask uploads it with the member ids. When the server reports
 * success, the created Team goes back to the calling screen through setResult and the activity
 * finishes.
 */
package com.gardatec.team;

import com.gardatec.utility.Constents;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.crop.CropImageActivity;
import com.gardatec.player.LinkedPlayerActivity;
import com.gardatec.player.Player;
import com.gardatec.player.PlayerAddActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamCreateActivity extends SuperActivity implements View.OnClickListener {
	Button add_player_btn;
	Button create_team_btn,show_linked_btn;
	TextView search_player_btn;
	EditText player_search_txt;
	EditText team_name_txt;
	FontIcon font;
	/**
	 * Shared by the adapter, both tasks and onActivityResult; the adapter holds this same list, so
	 * every add is followed by notifyDataSetChanged to refresh the rows.
	 */
	ArrayList<Player> playerList = new ArrayList<Player>();
	PlayerAdapter player_adapter;
	private ListView player_listview;
	private String keyword;
	private String team_name_str;
	ImageView img;
	/**
	 * Set just before the camera is launched and read again when request code 2 returns, because
	 * the capture result is located through this stored file URI rather than through the returned
	 * intent.
	 */
	public Uri mImageCaptureUri;
	/**
	 * Holds the cropped logo; it stays null until a crop succeeds, and while it is null the team
	 * request carries no file part.
	 */
	Bitmap bmp = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		font = FontIcon.getInstance(this);
		add_player_btn = (Button) findViewById(R.id.add_player_btn);
		search_player_btn = (TextView) findViewById(R.id.search_player_btn);
		player_search_txt = (EditText) findViewById(R.id.player_search_txt);
		team_name_txt = (EditText) findViewById(R.id.team_name_txt);
		player_listview = (ListView) findViewById(R.id.player_listview);
		create_team_btn = (Button) findViewById(R.id.create_team_btn);
		show_linked_btn = (Button) findViewById(R.id.show_linked_btn);
		font.setIcon(this, search_player_btn, font.SEARCH,R.color.secondary_text);
		// The logged-in player's saved details become the first entry, so the list already has one
		// member when the screen opens.
		SharedPreferences sharedpreferences = getSharedPreferences("PLAYER", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		Player p = new Player();
		p.setPlayerId(sharedpreferences.getString("player_id", ""));
		p.setFirstName(sharedpreferences.getString("first_name", ""));
		p.setLastName(sharedpreferences.getString("last_name", ""));
		p.setEmail(sharedpreferences.getString("email", ""));
		p.setMobile(sharedpreferences.getString("mobile", ""));
		p.setImgUrl(sharedpreferences.getString("image", ""));
		playerList.add(p);
		player_adapter = new PlayerAdapter(TeamCreateActivity.this,R.layout.player_row, playerList, true,false);
		player_listview.setAdapter(player_adapter);

		 img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectImage();
				}
			});

		add_player_btn.setOnClickListener(this);
		search_player_btn.setOnClickListener(this);
		create_team_btn.setOnClickListener(this);
		show_linked_btn.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.team_create_activity;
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
		case R.id.create_team_btn:
			team_name_str = team_name_txt.getText().toString();
			// The name is checked before the member count, so an empty name only marks the field
			// and shows no toast.
			if(team_name_str.isEmpty())
			{
				team_name_txt.requestFocus();
				team_name_txt.setError("Required");
			}
			else if(playerList.size()==0)
			{
				Toast.makeText(this, "Please add at least one player.", Toast.LENGTH_LONG).show();
			}
			else
			{
				System.out.println("LOG: team_name_str: "+team_name_str);
				chkInternetForTeam();
			}
			
			break;
		case R.id.search_player_btn:
			keyword = player_search_txt.getText().toString();
			// A blank keyword starts no search at all.
			if (!keyword.isEmpty()) {
				System.out.println("LOG: keyword: " + keyword);
				chkInternetForSearch();
			}
			break;
		case R.id.add_player_btn:
			Intent i1 = new Intent(this, PlayerAddActivity.class);
			// Request code 100 is matched in onActivityResult, which reads back a single "player"
			// extra.
			startActivityForResult(i1, 100);
			break;
		case R.id.show_linked_btn:
			Intent i2 = new Intent(this, LinkedPlayerActivity.class);
			i2.putExtra("From", "TeamCreate");
			// Request code 101 returns "SelectedPlayerList", which is merged into the list without
			// duplicates.
			startActivityForResult(i2, 101);
			break;
		default:
			break;
		}
	}

	private void chkInternetForSearch() {
		ConnectionDetector cd = new ConnectionDetector(this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		// Without a connection, nothing is started and no message is shown.
		if (isInternetPresent == true) {
			SearchPlayerTask task = new SearchPlayerTask();
			task.execute();
		}
	}

	private void chkInternetForTeam() {
		ConnectionDetector cd = new ConnectionDetector(this);
		boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent == true) {
			AddTeamTask task = new AddTeamTask();
			task.execute();
		}
	}

	class SearchPlayerTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(TeamCreateActivity.this);
			pdialog.setCancelable(false);
			pdialog.setMessage("Loading ....");
			pdialog.show();
		}

		protected JSONObject doInBackground(String... urls) {
			JSONObject result = null;
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				System.out.println("LOG: do in background ");
				reqEntity.addPart("keyword", new StringBody(keyword));
				// Joins the member ids with commas and then drops the trailing comma; for ids "5"
				// and "9" the loop builds "5,9," and the trim leaves "5,9".
				String playerids="";
				for(Player p : playerList){
					playerids = playerids+p.getPlayerId()+",";					
				}
				if(playerids.length() > 1) {
					playerids = playerids.substring(0, playerids.length()-1);
				}
				reqEntity.addPart("ids", new StringBody(playerids));
				HttpRequest request = HttpRequest.getInstance();
				result = request.doPost(reqEntity,Constents.SEARCH_PLAYER);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (isDestroyed()) return;
			System.out.println("LOG: result: " + json);
			pdialog.dismiss();
			if (json != null) {
				try {
					if (json.has("code")) {
						if (json.getString("code").equals("success")) {
							// Only the first match in keyword_data is added; a success with an
							// empty array throws JSONException, which is reported as an invalid
							// response.
							JSONObject player = json.getJSONArray("keyword_data").getJSONObject(0).getJSONObject("Player");
								System.out.println("LOG: player "+ player);
								Player p = new Player();
								p.setPlayerId(player.getString("player_id"));
								p.setFirstName(player.getString("first_name"));
								p.setLastName(player.getString("last_name"));
								p.setEmail(player.getString("email"));
								p.setMobile(player.getString("mobile"));						
								p.setImgUrl(player.getString("image"));
								playerList.add(p);
								player_adapter.notifyDataSetChanged();
								player_search_txt.setText("");
								Toast.makeText(TeamCreateActivity.this, "Player is added to team", Toast.LENGTH_LONG).show();
						} else if (json.getString("code").equals("empty")) {
							Toast.makeText(TeamCreateActivity.this,"No record found!", Toast.LENGTH_LONG).show();
						} else if (json.getString("code").equals("error")) {
							Toast.makeText(TeamCreateActivity.this,"Unable to process your request", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(TeamCreateActivity.this,
							"Invalid response from server", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(TeamCreateActivity.this,
						"No response from server", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void selectImage() {
		// The labels here double as the keys that onClick compares against, so changing one text
		// means changing its comparison too.
		final CharSequence[] items = { "Take Photo", "Choose from Library" };

		AlertDialog.Builder builder = new AlertDialog.Builder(
				TeamCreateActivity.this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// A timestamp name gives each capture its own file in external storage.
					String selectedImagePath = String
							.valueOf(System.currentTimeMillis()) + ".jpg";
					File file = new File(
							Environment.getExternalStorageDirectory(),
							selectedImagePath);
					try {
						file.createNewFile();
					} catch (IOException e) {
						Toast.makeText(
								TeamCreateActivity.this,
								"Sorry, Camera Crashed-Please Report as Crash A.",
								Toast.LENGTH_LONG).show();
					}

					mImageCaptureUri = Uri.fromFile(file);
					System.out.println("dana" + mImageCaptureUri);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							mImageCaptureUri);
					// Request code 2 is handled in onActivityResult, which crops the file at
					// mImageCaptureUri.
					startActivityForResult(intent, 2);

				} else if (items[item].equals("Choose from Library")) {
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Request code 1 returns a content URI, which onActivityResult resolves to a
					// file path before cropping.
					startActivityForResult(i, 1);
				}
			}
		});
		builder.show();
	}

	private void performCrop(String picUri) {
		try {

			// The crop screen is given a file path in "path" and sends the cropped file's path
			// back under the same key with request code 200.
			Intent cropIntent = new Intent(this, CropImageActivity.class);
			cropIntent.putExtra("path", picUri); // picUri = selected image file path
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, 200);

		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			String errorMessage = "Your device doesn't support the crop action!";
			Toast toast = Toast.makeText(this, errorMessage,Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	class AddTeamTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(TeamCreateActivity.this);
			pdialog.setCancelable(false);
			pdialog.setMessage("Loading ....");
			pdialog.show();
		}

		protected JSONObject doInBackground(String... urls) {
			JSONObject result = null;
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				System.out.println("LOG: do in background ");
				// The logo is sent as a JPEG at full quality, taken from memory rather than from
				// any saved file.
				if (bmp != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] imageBytes = baos.toByteArray();
					InputStreamBody inputStreamBody = new InputStreamBody(new ByteArrayInputStream(imageBytes), "profile");
					reqEntity.addPart("file", inputStreamBody);
				}
				String playerids="";
				for(Player p : playerList){
					playerids = playerids+p.getPlayerId()+",";				
				}
				if(playerids.length() > 1) {
					playerids = playerids.substring(0, playerids.length()-1);
				}
				// team_name_str was set in onClick, before this task started.
				reqEntity.addPart("team_name", new StringBody(team_name_str));
				SharedPreferences sharedpreferences = getSharedPreferences("PLAYER", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
				reqEntity.addPart("creater_id", new StringBody(sharedpreferences.getString("player_id", "")));
				//get team auto key
				System.out.println("LOG: seq_key "+sharedpreferences.getLong("auto_key", 1));
				// Builds the team id from the saved "id", "seq_key" and "auto_key"; with id "7",
				// seq_key 3 and auto_key 1 the id is "MC_T_7_3_1", and auto_key is then saved as
				// 2.
				String id = sharedpreferences.getString("id", "");
				long seq_key = sharedpreferences.getLong("seq_key", -1);
				long auto_key = sharedpreferences.getLong("auto_key", 1);
				reqEntity.addPart("team_id", new StringBody("MC_T_"+id+"_"+seq_key+"_"+auto_key));
				// increment auto key and save it again
				SharedPreferences.Editor editor =  sharedpreferences.edit();
				// The counter is saved before the request is posted, so every attempt uses up a
				// key whether or not the server accepts the team.
				editor.putLong("auto_key", ++auto_key);
				editor.commit();
				reqEntity.addPart("playerids", new StringBody(playerids));
				HttpRequest request = HttpRequest.getInstance();
				result = request.doPost(reqEntity,Constents.TEAM_CREATE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (isDestroyed()) return;
			System.out.println("LOG: result: " + json);
			pdialog.dismiss();
			if (json != null) {
				try {
					if (json.has("code")) {
						// Other codes, or a reply with no "code", only show a toast or nothing at
						// all, and the screen stays open for another try.
						if (json.getString("code").equals("success")) {
							Toast.makeText(TeamCreateActivity.this,"Team create successfully", Toast.LENGTH_LONG).show();
							JSONObject team_data = json.getJSONObject("team").getJSONObject("Team");
							Bundle conData = new Bundle();
							conData.putString("team_title", team_data.getString("team_title"));
							conData.putString("team_id", team_data.getString("team_id"));
							Intent intent = new Intent();
							intent.putExtras(conData);
							
							Team t = new Team();
							t.setTeamId(team_data.getString("team_id"));
							t.setTeamTitle(team_data.getString("team_title"));
							// team_logo may be absent, so it is read only when the reply contains
							// it.
							if(team_data.has("team_logo"))
							{
								t.setTeamLogo(team_data.getString("team_logo"));
							}
							intent.putExtra("team", t);
							
							// The caller gets the new team both as separate title and id extras
							// and as a whole Team object under "team".
							setResult(RESULT_OK, intent);
							finish();
						} else if (json.getString("code")
								.equals("database_error")) {
							Toast.makeText(TeamCreateActivity.this,
									"Unable to login due to database error on server side.",
									Toast.LENGTH_LONG).show();
						} else if (json.getString("code").equals("error")) {
							Toast.makeText(TeamCreateActivity.this,
									"Unable to process your request", Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(TeamCreateActivity.this,
							"Invalid response from server", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(TeamCreateActivity.this,
						"No response from server", Toast.LENGTH_LONG).show();
			}
		}

	}	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Codes 100 and 101 are handled by this switch; every other code falls through to the
		// image chain below.
		switch (requestCode) {
		case 100:
			if(resultCode == RESULT_OK)
			 {
				Bundle res = data.getExtras();
				playerList.add((Player) res.getParcelable("player"));
				player_adapter.notifyDataSetChanged();
			 }
			break;
		case 101:
			if(resultCode == RESULT_OK)
			{
			 Bundle res = data.getExtras();
			 ArrayList<Player> selectedPlayer = res.getParcelableArrayList("SelectedPlayerList");
			 for(Player player : selectedPlayer){
				// indexOf relies on Player's equals, so a linked player already in the list is
				// skipped rather than added twice.
				int index = playerList.indexOf(player);
				if(index < 0){
					playerList.add(player);
				}		 
			 }
			 System.out.println("LOG: playerList count after linked player "+playerList.size());
			 player_adapter.notifyDataSetChanged();
			}
		    break;
		default:
			break;
		}
		// For gallery picks the content URI is looked up through the MediaStore DATA column to get
		// a file path, because the crop screen takes a path.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {				
					try {
						Uri selectedImage = data.getData();
						String[] filePathColumn = {MediaStore.Images.Media.DATA };

						Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
						String picturePath;
						try {
							cursor.moveToFirst();

							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							picturePath = cursor.getString(columnIndex);
						} finally {
							cursor.close();
						}
						performCrop(picturePath);

					} catch (Exception e) {
						e.printStackTrace();
						// Any failure while resolving the picked image cancels and closes the
						// whole screen, not just the image pick.
						Intent returnFromGalleryIntent = new Intent();
						TeamCreateActivity.this.setResult(RESULT_CANCELED,returnFromGalleryIntent);
						finish();
					}
				}
			}

		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// The camera wrote its image to the file created in selectImage, so that file's
				// path goes straight to the crop screen.
				Uri path = mImageCaptureUri;
				performCrop(path.getPath());
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				if (resultCode == RESULT_OK) {
					// get the cropped image from the returned path
					if (data != null) {

						String path = data.getStringExtra("path");
						// Decodes the cropped file that the crop screen wrote, at the path it
						// returned.
						Bitmap selectedBitmap = BitmapFactory.decodeFile(path);

						String selectedImagePath = String
								.valueOf(System.currentTimeMillis()) + ".jpg";
						File file = new File(
								Environment.getExternalStorageDirectory(),
								selectedImagePath);

						try {
							file.createNewFile();
							// Writes a PNG copy of the cropped image to a new timestamped file in
							// external storage; if this fails, only a toast is shown and the image
							// is still used below.
							FileOutputStream fos = new FileOutputStream(file);
							selectedBitmap.compress(Bitmap.CompressFormat.PNG,95, fos);
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(
											TeamCreateActivity.this,
											"Sorry, Camera Crashed-Please Report as Crash A.",
											Toast.LENGTH_LONG).show();
						}
						String s = Environment.getExternalStorageDirectory()
								+ "/" + selectedImagePath;

						// set the bitmap into img view
						img.setImageBitmap(selectedBitmap);

						// From here on AddTeamTask sends this bitmap as the team logo.
						bmp = selectedBitmap;
					}
				}

			}
		}

	}
}
