/*
 * Lets the user build a new player from a form and an optional cropped photo, then posts it to the
 * server and returns the created player to the calling screen. The camera button opens a chooser
 * that starts the camera (request 2) or the gallery (request 1). Either result is sent to
 * CropImageActivity (request 200), and the cropped bitmap is kept in bmp. The add button validates
 * the fields, copies them into the s-prefixed strings and runs AddDataTask. That task uploads a
 * multipart form and turns the server's "code" into a toast or an OK result that carries a Player.
 */
package com.gardatec.player;

import com.gardatec.utility.Constents;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.crop.CropImageActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.EmailValid;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerAddActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Cropped photo from the request-200 branch; it stays null until a crop succeeds, and
     * AddDataTask adds an image part only when it is non-null.
     */
    Bitmap bmp = null;
    LinearLayout topview;
    TextView user_icon, user_email, phone_icon;
    EditText email, mobile, first_name, last_name;
    ImageView img;
    Button add_player_btn;
    FloatingActionButton camera;
    FontIcon font;
    /**
     * Copy of the validated form values taken on the UI thread in onClick; AddDataTask reads these
     * instead of the EditText widgets.
     */
    String semail, smobile, sfirst_name, slast_name;
    /**
     * File URI handed to the camera as EXTRA_OUTPUT; the request-2 branch of onActivityResult
     * reads it to find the photo.
     */
    public Uri mImageCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture URI saved in onSaveInstanceState so a camera result still finds its
        // file if the activity was recreated while the camera was open.
        if (savedInstanceState != null) mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
        font = FontIcon.getInstance(this);
        topview = (LinearLayout) findViewById(R.id.topview);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.etemail);
        first_name = (EditText) findViewById(R.id.first_name);
        last_name = (EditText) findViewById(R.id.last_name);
        add_player_btn = (Button) findViewById(R.id.add_player_btn);
        add_player_btn.setOnClickListener(this);

        camera = (FloatingActionButton) findViewById(R.id.camera);
        Drawable d = font.getDrawable(font.CAMERA, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.white);
        camera.setImageDrawable(d);

        user_icon = (TextView) findViewById(R.id.user_icon);
        user_email = (TextView) findViewById(R.id.user_email);
        phone_icon = (TextView) findViewById(R.id.phone_icon);
        font.setIcon(this, user_icon, font.USER, R.color.secondary_text);
        font.setIcon(this, user_email, font.EMAIL, R.color.secondary_text);
        font.setIcon(this, phone_icon, font.CALL, R.color.secondary_text);

        img = (ImageView) findViewById(R.id.img);
        // Until a photo is cropped, the image view shows a 120 by 120 user icon as a placeholder.
        d = font.getDrawable(font.USER, 120, 120, R.color.secondary_text);
        img.setImageDrawable(d);


        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.player_add_activity;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so this class puts no entries in the options
        // menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_player_btn:
                // Checks run in a fixed order and stop at the first failure: first name empty,
                // email empty, then email format; last name and mobile are optional.
                if (first_name.getText().toString().equals("")) {
                    first_name.requestFocus();
                    first_name.setError("Required");
                } else if (email.getText().toString().equals("")) {
                    email.requestFocus();
                    email.setError("Required");
                } else if (!new EmailValid().validate(email.getText().toString())) {
                    email.requestFocus();
                    email.setError("Required valid email");
                } else {
                    smobile = mobile.getText().toString();
                    // An empty mobile field is sent as "-" so the mobile part of the request is
                    // never empty.
                    if (smobile == null || smobile.equals("")) {
                        smobile = "-";
                    }
                    semail = email.getText().toString();
                    sfirst_name = first_name.getText().toString();
                    slast_name = last_name.getText().toString();
                    chkInternetForAdd();
                }
                break;
        }
    }

    /**
     * Starts the upload only when ConnectionDetector reports a connection; otherwise the click has
     * no visible effect and no message is shown.
     */
    private void chkInternetForAdd() {
        final ConnectionDetector cd = new ConnectionDetector(this);
        boolean isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent == true) {
            AddDataTask task = new AddDataTask();
            task.execute();
        }
    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Items are matched by their label text, so changing a label in the items array
                // also requires changing the matching string here.
                if (items[which].equals("Take Photo")) {
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Creates an empty file in external storage, named after the current time in
                    // milliseconds, for the camera to write into. If creating it fails, only a
                    // toast is shown and the camera is still started with that URI.
                    String selectedImagePath = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    File f = new File(android.os.Environment.getExternalStorageDirectory(), selectedImagePath);
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        Toast toast = Toast.makeText(PlayerAddActivity.this, "Sorry, Camera Crashed-Please Report as Crash A.", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    mImageCaptureUri = Uri.fromFile(f);
                    System.out.println("lovi" + mImageCaptureUri);
                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    startActivityForResult(takePicture, 2);

                } else if (items[which].equals("Choose from Library")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request codes used by onActivityResult: 1 for a gallery pick, 2 for a camera
                    // capture, 200 for the crop screen.
                    startActivityForResult(pickPhoto, 1);
                }
            }
        });
        builder.show();
    }

    /**
     * Both the gallery and camera paths end here with a plain file path; CropImageActivity gets it
     * as the "path" extra and returns its output under the same key.
     */
    private void performCrop(String picUri) {
        try {
            Intent cropIntent = new Intent(this, CropImageActivity.class);
            cropIntent.putExtra("path", picUri);
            startActivityForResult(cropIntent, 200);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            String errorMessage = "Your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // A gallery result is used only when it is OK and carries a content URI; the URI is
            // resolved to a file path through the MediaStore DATA column.
            if (resultCode == RESULT_OK && null != data && data.getData() != null) {
                try {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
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
                    Intent i = new Intent();
                    this.setResult(RESULT_CANCELED, i);
                    this.finish();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The camera returns no data intent when EXTRA_OUTPUT is set, so the path comes
                // from the URI saved before the capture started.
                Uri path = mImageCaptureUri;
                performCrop(path.getPath());
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK && null != data) {
                    String path = data.getStringExtra("path");
                    // Decodes the cropped file, shows it in the image view and keeps it in bmp for
                    // the upload. It also writes a PNG copy under a new timestamp name with a .jpg
                    // extension.
                    Bitmap selectedBitmap = BitmapFactory.decodeFile(path);
                    String selectedImagePath = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    File f = new File(android.os.Environment.getExternalStorageDirectory(), selectedImagePath);
                    try {
                        f.createNewFile();
                        FileOutputStream fos = new FileOutputStream(f);
                        selectedBitmap.compress(Bitmap.CompressFormat.PNG, 95, fos);
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(this, "Sorry, Camera Crashed-Please Report as Crash A.", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    String storedPath = Environment.getExternalStorageDirectory() + "/" + selectedImagePath;
                    img.setImageBitmap(selectedBitmap);
                    bmp = selectedBitmap;
                }
            }
        }
    }

    /**
     * Runs the add-player request off the UI thread. onPreExecute shows a modal progress dialog,
     * doInBackground builds and posts the multipart form, and onPostExecute dismisses the dialog
     * and handles the reply.
     */
    class AddDataTask extends AsyncTask<String, Void, JSONObject> {

        protected void onPreExecute() {
            pdialog = new ProgressDialog(PlayerAddActivity.this);
            // The dialog cannot be cancelled, so the user cannot leave or resubmit until
            // onPostExecute dismisses it.
            pdialog.setCancelable(false);
            pdialog.setMessage("Loading ....");
            pdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject result = null;
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                // The bitmap is re-encoded as JPEG at quality 100 in memory and sent as part
                // "file" with the file name "profile".
                if (bmp != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
                    InputStreamBody inputStreamBody = new InputStreamBody(bais, "profile");//put the image in the request
                    reqEntity.addPart("file", inputStreamBody);
                }

                reqEntity.addPart("email", new StringBody(semail, Charset.forName("UTF-8")));
                reqEntity.addPart("mobile", new StringBody(smobile, Charset.forName("UTF-8")));
                reqEntity.addPart("first_name", new StringBody(sfirst_name, Charset.forName("UTF-8")));
                reqEntity.addPart("last_name", new StringBody(slast_name, Charset.forName("UTF-8")));

                // Builds the new player's id from the stored values as player_id_seq_key_auto_key.
                // For example, "P7", 3 and 5 give "P7_3_5", and missing keys give "_-1_1". The
                // creator id is the stored player_id on its own.
                SharedPreferences sharedpreferences = getSharedPreferences("PLAYER", MODE_MULTI_PROCESS);
                System.out.println("LOG: seq_key " + sharedpreferences.getLong("auto_key", 1));
                String player_id = sharedpreferences.getString("player_id", "");
                long seq_key = sharedpreferences.getLong("seq_key", -1);
                long auto_key = sharedpreferences.getLong("auto_key", 1);
                reqEntity.addPart("player_id", new StringBody(player_id + "_" + seq_key + "_" + auto_key));
                reqEntity.addPart("creater_id", new StringBody(sharedpreferences.getString("player_id", "")));

                // auto_key is incremented and committed before the request is sent, so the next
                // add gets a new suffix (5 becomes 6) even if this request fails.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putLong("auto_key", ++auto_key);
                editor.commit();

                HttpRequest request = HttpRequest.getInstance();
                // A null result, whether from the request or from a caught encoding error, is
                // reported in onPostExecute as "No response from server".
                result = request.doPost(reqEntity, Constents.ADD_PLAYER);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(final JSONObject json) {
            // If the activity was destroyed while the request ran, the reply is dropped before it
            // touches the dialog or the views.
            if (isDestroyed()) return;

            System.out.println("LOG: result: " + json);
            pdialog.dismiss();
            if (json != null) {
                try {
                    if (json.has("code")) {
                        // On "success" the nested player.Player object is copied into a Player and
                        // returned under the key "player" with RESULT_OK. A missing field throws
                        // JSONException and shows the invalid-response toast.
                        if (json.getString("code").equals("success")) {
                            JSONObject player = json.getJSONObject("player").getJSONObject("Player");
                            Player p = new Player();
                            p.setPlayerId(player.getString("player_id"));
                            p.setFirstName(player.getString("first_name"));
                            p.setLastName(player.getString("last_name"));
                            p.setEmail(player.getString("email"));
                            p.setMobile(player.getString("mobile"));
                            p.setImgUrl(player.getString("image"));
                            Bundle b = new Bundle();
                            b.putParcelable("player", p);
                            Intent intent = new Intent();
                            intent.putExtras(b);
                            setResult(RESULT_OK, intent);
                            finish();
                            Toast.makeText(PlayerAddActivity.this, "Player created successfully!", Toast.LENGTH_LONG).show();
                        } else if (json.getString("code").equals("email_duplicate")) {
                            Toast.makeText(PlayerAddActivity.this, "Email already exist!", Toast.LENGTH_LONG).show();
                        } else if (json.getString("code").equals("mobile_duplicate")) {
                            Toast.makeText(PlayerAddActivity.this, "Mobile already exist!", Toast.LENGTH_LONG).show();
                        } else if (json.getString("code").equals("database_error")) {
                            Toast.makeText(PlayerAddActivity.this, "Unable to create your account", Toast.LENGTH_LONG).show();
                        } else if (json.getString("code").equals("image_upload_error")) {
                            Toast.makeText(PlayerAddActivity.this, "Unable to upload your image", Toast.LENGTH_LONG).show();
                        } else if (json.getString("code").equals("error")) {
                            Toast.makeText(PlayerAddActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(PlayerAddActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PlayerAddActivity.this, "No response from server", Toast.LENGTH_LONG).show();
            }

        }
    }
}
