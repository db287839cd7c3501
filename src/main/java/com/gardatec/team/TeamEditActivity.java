/*
 * Lets the user edit an existing team: its name, its logo and its list of players, then save the
 * changes to the server. onCreate reads a Team and a JSON roster from the launching intent and
 * fills the player list. Players can be added in three ways: a keyword search on the server, the
 * player-add screen, or the linked-player picker; each adds to the one shared playerList shown by
 * player_adapter. The logo goes from the camera or the gallery, through the crop screen, into bmp.
 * The save task then posts the name, the team id, the comma-joined player ids and the optional
 * image as one multipart request.
 */
package com.gardatec.team;

import com.gardatec.utility.Constents;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.squareup.picasso.Picasso;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks through onClick, which switches on the view id. The logo image
 * uses a separate listener.
 */
public class TeamEditActivity extends SuperActivity implements View.OnClickListener {

    
    Button add_player_btn,edit_team_btn,show_linked_btn;
    TextView search_player_btn;
    EditText player_search_txt,team_name_txt;
    ImageView logo;
    /**
     * File URI that the camera is asked to write into. It must survive activity recreation,
     * because request 2 in onActivityResult reads it after the camera returns.
     */
    public Uri mImageCaptureUri;
    /**
     * Team name captured when save is tapped; EditTeamTask reads it on its background thread.
     */
    public String team_name_str;
    public ListView player_listview;
    /**
     * Team being edited, taken from the "team" extra; its id is sent with the save request.
     */
    Team team;
    /**
     * Search text captured on click; SearchPlayerTask reads it in the background.
     */
    public String keyword;
    /**
     * Single roster list backing player_adapter; every add path appends here and then notifies the
     * adapter.
     */
    ArrayList<Player> playerList = new ArrayList<Player>();
    PlayerAdapter player_adapter;
    FontIcon font;
    /**
     * Cropped logo bitmap; it stays null unless a crop succeeds, and only a non-null value is
     * uploaded.
     */
    Bitmap bmp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target URI saved in onSaveInstanceState, so a camera result still
        // finds its file after the activity was recreated.
        if (savedInstanceState != null) mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");

        font = FontIcon.getInstance(this);

        add_player_btn = (Button) findViewById(R.id.add_player_btn);
        search_player_btn = (TextView) findViewById(R.id.search_player_btn);
        player_search_txt = (EditText) findViewById(R.id.player_search_txt);
        team_name_txt = (EditText) findViewById(R.id.team_name_txt);
        player_listview = (ListView) findViewById(R.id.player_listview);
        edit_team_btn = (Button) findViewById(R.id.edit_team_btn);
        show_linked_btn = (Button) findViewById(R.id.show_linked_btn);

    
        font.setIcon(this, search_player_btn, font.SEARCH, R.color.secondary_text);

        // The adapter wraps the same playerList instance, so later adds only need
        // notifyDataSetChanged rather than a new adapter.
        player_adapter = new PlayerAdapter(this, R.layout.player_row, playerList,true,false);
        player_listview.setAdapter(player_adapter);

        logo=(ImageView)findViewById(R.id.img);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        add_player_btn.setOnClickListener(this);
        search_player_btn.setOnClickListener(this);
        edit_team_btn.setOnClickListener(this);
        show_linked_btn.setOnClickListener(this);
        
        // Everything below depends on the launching intent's extras; a missing bundle, team or
        // malformed TeamData ends up in the catch and leaves the screen with whatever was filled
        // so far.
        Bundle b = getIntent().getExtras();
        
        try {
            team = b.getParcelable("team");

            team_name_txt.setText(team.getTeamTitle());
            
            // The server may send the logo as null, an empty string or the literal text "null";
            // all three leave the default logo in place.
            if(team.getTeamLogo()!=null && !team.getTeamLogo().equals("") && !team.getTeamLogo().equals("null")){
                String image=Constents.SERVER + Constents.TEAMIMAGE+team.getTeamLogo();
                Picasso.with(this).load(image).placeholder(R.drawable.blank_logo).error(R.drawable.blank_logo).into(logo);
            }
            
            // TeamData is a JSON string whose "players" array wraps each player in a "Player"
            // object; the roster is read only when "code" is "success".
            JSONObject teamData = new JSONObject(b.getString("TeamData"));
            
            if (teamData.has("code") && teamData.get("code").equals("success")) {

                JSONArray player_data = teamData.getJSONArray("players");
                int len = player_data.length();
                for (int i = 0; i < len; i++) {
                    JSONObject player = player_data.getJSONObject(i).getJSONObject("Player");
                    Player p = new Player();
                    p.setPlayerId(player.getString("player_id"));
                    p.setFirstName(player.getString("first_name"));
                    p.setLastName(player.getString("last_name"));
                    p.setEmail(player.getString("email"));
                    p.setMobile(player.getString("mobile"));
                    p.setImgUrl(player.getString("image"));
                    playerList.add(p);
                }
                player_adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera URI alongside the rest of the activity state; onCreate reads it back
        // under the same key.
        outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.team_edit_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything here, so the activity adds no items of its own
        // to the options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Search runs only for a non-empty keyword; an empty box does nothing.
        case R.id.search_player_btn:
            keyword = player_search_txt.getText().toString();
           
            if(!keyword.isEmpty()){
                System.out.println("LOG: keyword: "+keyword);
                chkInternetForSearch();
            }
            break;
        case R.id.add_player_btn:
            Intent i1 = new Intent(this, PlayerAddActivity.class);
            // Request code 100 is matched in onActivityResult, which appends the returned "player"
            // extra.
            startActivityForResult(i1, 100);
            break;
        case R.id.show_linked_btn:
            Intent i2 = new Intent(this, LinkedPlayerActivity.class);
            // The "From" extra tells the linked-player screen which caller opened it; the result
            // comes back as request 101.
            i2.putExtra("From","TeamEdit");
            
            startActivityForResult(i2, 101);
            break;
        case R.id.edit_team_btn:
            team_name_str=team_name_txt.getText().toString();
            // Flag starts as valid and is cleared by the first failing check. The name check comes
            // first, so with an empty name and no players only the name error is shown.
            int flag=1;
            if(team_name_str.isEmpty()){
                flag=0;
                team_name_txt.requestFocus();
                team_name_txt.setError("Required");
            }
            else if(playerList.size()==0){
                flag=0;
                
                Toast.makeText(this, "Please add at least one player.", Toast.LENGTH_LONG).show();
                
            }
            if(flag==1){
                System.out.println("LOG: team_name_str: "+team_name_str);
                chkInternetForTeam();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Starts the search only when ConnectionDetector reports a connection; offline, the tap has no
     * visible effect.
     */
    private void chkInternetForSearch() {
        // check for Internet status
        ConnectionDetector cd = new ConnectionDetector(this);

        boolean isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            // Internet Connection is Present
            SearchPlayerTask task = new SearchPlayerTask();
            task.execute();
        }
    }
    /**
     * Same gate as the search, for the save request.
     */
    private void chkInternetForTeam() {
        // check for Internet status
        ConnectionDetector cd = new ConnectionDetector(this);

        boolean isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            // Internet Connection is Present
            EditTeamTask task = new EditTeamTask();
            task.execute();
        }
    }

    /**
     * Saves the team. onPreExecute shows a modal progress dialog on the UI thread, doInBackground
     * builds and posts the multipart form, and onPostExecute dismisses the dialog and acts on the
     * server's "code".
     */
    class EditTeamTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            pdialog = new ProgressDialog(TeamEditActivity.this);
            pdialog.setCancelable(false);
            pdialog.setMessage("Loading ....");
            pdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            JSONObject result = null;

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            try {
                System.out.println("LOG: do in background ");
                // The image part is attached only when a crop produced bmp. It is compressed to
                // JPEG at quality 100 in memory and sent as part "file" with the file name
                // "profile".
                if(bmp!=null){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    InputStreamBody inputStreamBody = new InputStreamBody(new ByteArrayInputStream(imageBytes), "profile");
                    reqEntity.addPart("file", inputStreamBody);
                }
                
                // Joins the ids with commas and then strips the trailing comma. For example, ids 7
                // and 12 give "7,12," and then "7,12"; an empty roster stays "".
                String playerids="";
                for (Player p : playerList) {
                    playerids+=p.getPlayerId()+",";
                }
                if(playerids.length()>1){
                    playerids=playerids.substring(0,playerids.length()-1);
                }
                reqEntity.addPart("team_name", new StringBody(team_name_str));
                reqEntity.addPart("team_id", new StringBody(team.getTeamId()));
                
                reqEntity.addPart("playerids", new StringBody(playerids));
                
                // result stays null if building a StringBody throws UnsupportedEncodingException,
                // and onPostExecute reports a null result as "No response from server".
                result = HttpRequest.getInstance().doPost(reqEntity, Constents.TEAM_EDIT);

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The activity may have been destroyed while the request ran; returning early avoids
            // touching its dialog and views.
            if (isDestroyed()) return;
            System.out.println("LOG: result: " + json);
            pdialog.dismiss();

            if (json != null) {
                try {

                    if (json.has("code")) {

                        // Codes other than success, database_error and error, or a response with
                        // no "code", are ignored and show no message.
                        if (json.getString("code").equals("success")) {

                            Toast.makeText(TeamEditActivity.this, "Team edit successfully", Toast.LENGTH_LONG).show();

                            // On success it returns to the team search screen, clearing the
                            // activities above it, and finishes this one so the back button does
                            // not return to the edit form.
                            Intent intent = new Intent(TeamEditActivity.this, TeamSearchActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("From","Navigation");
                            startActivity(intent);
                            finish();
                        }else if (json.getString("code").equals("database_error")) {

                            Toast.makeText(TeamEditActivity.this, "Unable to login due to database error on server side.", Toast.LENGTH_LONG).show();

                        }

                        else if (json.getString("code").equals("error")) {

                            Toast.makeText(TeamEditActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();

                        } 

                    }

                } catch (JSONException e) {
                    Toast.makeText(TeamEditActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(TeamEditActivity.this, "No response from server", Toast.LENGTH_LONG).show();
            }

        }
    }
    
    /**
     * Looks up a player by keyword and appends the first match to the roster. It uses the same
     * dialog and response-code pattern as EditTeamTask.
     */
    class SearchPlayerTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            pdialog = new ProgressDialog(TeamEditActivity.this);
            pdialog.setCancelable(false);
            pdialog.setMessage("Loading ....");
            pdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            JSONObject result = null;

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            try {
                System.out.println("LOG: do in background ");

                reqEntity.addPart("keyword", new StringBody(keyword));
              
                // Sends the ids already on the roster along with the keyword, using the same
                // comma-joining as the save task.
                String playerids="";
                for (Player p : playerList) {
                    playerids+=p.getPlayerId()+",";
                }
                if(playerids.length()>1){
                    playerids=playerids.substring(0,playerids.length()-1);
                }
                reqEntity.addPart("ids", new StringBody(playerids));

                result = HttpRequest.getInstance().doPost(reqEntity, Constents.SEARCH_PLAYER);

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

                            // Only the first entry of "keyword_data" is used, even if the server
                            // returns several matches.
                            JSONObject player = json.getJSONArray("keyword_data").getJSONObject(0).getJSONObject("Player");
                            System.out.println("LOG: player " + player);

                            Player p = new Player();
                            p.setPlayerId(player.getString("player_id"));
                            p.setFirstName(player.getString("first_name"));
                            p.setLastName(player.getString("last_name"));
                            p.setEmail(player.getString("email"));
                            p.setMobile(player.getString("mobile"));
                            p.setImgUrl(player.getString("image"));
                            playerList.add(p);

                            player_adapter.notifyDataSetChanged();

                            // Clears the search box after a successful add so the next search
                            // starts fresh.
                            player_search_txt.setText("");
                            
                            Toast.makeText(TeamEditActivity.this, "Player is added to team", Toast.LENGTH_LONG).show();

                        }
                        

                        else if (json.getString("code").equals("empty")) {

                            Toast.makeText(TeamEditActivity.this, "No record found!", Toast.LENGTH_LONG).show();

                        } else if (json.getString("code").equals("error")) {

                            Toast.makeText(TeamEditActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();

                        } 

                    }

                } catch (JSONException e) {
                    Toast.makeText(TeamEditActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(TeamEditActivity.this, "No response from server", Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Offers two sources for the logo. Both end in onActivityResult and then in performCrop; the
     * labels are compared as strings, so the items array and the checks must stay in sync.
     */
    private void selectImage() {
        final CharSequence[] items = { "Take Photo", "Choose from Library" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The timestamp-named file is created in the external storage root before the
                    // camera starts. Its URI is passed as EXTRA_OUTPUT, so the full-size photo is
                    // written there instead of being returned in the intent.
                    String selectedImagePath = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    File file = new File(Environment.getExternalStorageDirectory(), selectedImagePath);
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        // If creating the file fails, a message is shown but the camera is still
                        // launched with the same URI.
                        Toast.makeText(TeamEditActivity.this, "Sorry, Camera Crashed-Please Report as Crash A.", Toast.LENGTH_LONG).show();
                    }
                    mImageCaptureUri = Uri.fromFile(file);

                    System.out.println("dana" + mImageCaptureUri);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    startActivityForResult(intent, 2);

                } else if (items[item].equals("Choose from Library")) {
                    // Picks from the shared image store; the result arrives as a content URI under
                    // request 1.
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 1);
                }
            }
        });
        builder.show();
    }

    /**
     * Hands a plain file path, not a URI, to the crop screen under "path"; the cropped file's path
     * comes back under request code 200.
     */
    private void performCrop(String picUri) {
        try {
           Intent n=new Intent(TeamEditActivity.this,CropImageActivity.class);
           n.putExtra("path", picUri);
           startActivityForResult(n, 200);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "Your device doesn't support the crop action!";
            Toast toast = Toast.makeText(TeamEditActivity.this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @SuppressWarnings("unused")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bundle res;
        
        // Requests 100 and 101 are handled by this switch and the image requests by the if-chain
        // below. The codes do not overlap, so at most one branch acts on a given result.
        switch (requestCode) {
        case 100:
            if (resultCode == RESULT_OK) {

                res = data.getExtras();

                // Assumes a RESULT_OK intent always carries extras with a "player" parcelable.
                playerList.add((Player) res.getParcelable("player"));

               

                player_adapter.notifyDataSetChanged();
            }
            break;
        case 101:
            if (resultCode == RESULT_OK) {

                res = data.getExtras();
                ArrayList<Player> selectedPlayer=res.getParcelableArrayList("SelectedPlayerList");
                int index;
               for(Player player:selectedPlayer){
                
                    // indexOf compares with Player.equals, so only players not already on the
                    // roster are appended; matching therefore follows however Player defines
                    // equality.
                    index=playerList.indexOf(player);
                    if(index<0){
                        playerList.add(player);
                    }
                }
                System.out.println("LOG: playerList count after linked player "+playerList.size());
                player_adapter.notifyDataSetChanged();
            }
            break;
        }
        
        // 1: picked from gallery, 2: taken with camera, 200: returned from cropping
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null &&  data.getData() != null) {
                try {

                    Uri selectedImage = data.getData();
                    // Turns the gallery's content URI into a file path by reading the MediaStore
                    // DATA column, because the crop screen takes a path. The cursor is closed in
                    // finally even if reading fails.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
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
                    // Any failure here, such as a null cursor or a missing path, cancels and
                    // closes the whole edit screen, not just the image pick.
                    Intent returnFromGalleryIntent = new Intent();
                    setResult(RESULT_CANCELED, returnFromGalleryIntent);
                    finish();
                }

            }

        } else if (requestCode == 2) {

            if (resultCode == RESULT_OK) {
                // Uses the URI chosen before the camera was launched; the intent carries no image
                // because EXTRA_OUTPUT was set.
                Uri path = mImageCaptureUri;
                performCrop(path.getPath());
            }

        }else if(requestCode ==200 ){
            if(resultCode== RESULT_OK){
           if(resultCode== RESULT_OK && data!=null){
                 String path = data.getStringExtra("path");
                 
                 // Decodes the cropped file and saves a PNG copy under a new timestamp name. PNG
                 // is lossless, so the quality value 95 has no effect on the output.
                 Bitmap selectedBitmap = BitmapFactory.decodeFile(path);
                 String selectedImagePath = String.valueOf(System.currentTimeMillis()) + ".jpg";
                 File file = new File(Environment.getExternalStorageDirectory(), selectedImagePath);
                     try {
                            
                            file.createNewFile();
                            
                            FileOutputStream fos = new FileOutputStream(file);
                            selectedBitmap.compress(Bitmap.CompressFormat.PNG, 95, fos);
                            fos.close();
                          
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(TeamEditActivity.this, "Sorry, Camera Crashed-Please Report as Crash A.", Toast.LENGTH_LONG).show();
                        }
                     String s=Environment.getExternalStorageDirectory()+"/"+selectedImagePath;
                    
                     // The decoded bitmap is both shown as the logo and kept in bmp. It is
                     // uploaded by the next EditTeamTask, where it is re-encoded as JPEG.
                     logo.setImageBitmap(selectedBitmap);

                 bmp=selectedBitmap;
            }
            }
        }
    }
}
