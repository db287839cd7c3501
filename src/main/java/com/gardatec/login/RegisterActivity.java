/*
 * Collects registration details and an optional profile photo, then posts them to the register
 * endpoint. The create button checks fields in order and stops at the first failure with an inline
 * error. Otherwise it copies the text into string fields and starts AddDataTask if a connection is
 * present. The camera button offers a capture or a gallery pick; both are sent to
 * CropImageActivity, and the cropped image returns through onActivityResult to be shown and kept
 * in bmp for upload. AddDataTask builds a multipart body, and the JSON "code" in the reply selects
 * a toast or a return to login.
 */
package com.gardatec.login;

import com.gardatec.utility.Constents;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.crop.CropImageActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.EmailValid;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.Theme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends SuperActivity {

    ImageView img;
    /**
     * Cropped profile image. It stays null until a crop result is decoded, and while null no file
     * part is uploaded.
     */
    Bitmap bmp = null;
    FloatingActionButton camera;
    Spinner city, state;
    RelativeLayout root_view;
    ArrayAdapter<String> cityAdapter, stateAdapter;
    EditText email, first_name, last_name, dob, role, pass, cpass,mobile;
    Button create_account;
    /**
     * Snapshots of the form taken on a valid click; AddDataTask reads these, not the views.
     */
    String srole, sdob, semail, spass, sfirst_name, slast_name,smobile;
    FontIcon font;
    TextView phone_icon, pass_icon, dob_icon, role_icon, user_email, user_icon, repass_icon;

    /**
     * File Uri given to the camera app as its output target, and read back in onActivityResult for
     * request code 2.
     */
    public Uri mImageCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture Uri when the activity is recreated while the camera app is in
        // front, so the result can still find the photo.
        if (savedInstanceState != null) mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");

        //initialize font library
        font = FontIcon.getInstance(this);

        //declare
        root_view = (RelativeLayout) findViewById(R.id.root_view);
        root_view.setBackgroundColor(Theme.primaryColor(this));
        camera = (FloatingActionButton) findViewById(R.id.camera);
        // Draws the camera glyph from the icon font into a drawable sized by IMAGESIZE and
        // TEXTSIZE.
        Drawable d = font.getDrawable(font.CAMERA, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.white);
        camera.setImageDrawable(d);

        user_icon = (TextView) findViewById(R.id.user_icon);
        user_email = (TextView) findViewById(R.id.user_email);
        phone_icon = (TextView) findViewById(R.id.phone_icon);
        pass_icon = (TextView) findViewById(R.id.pass_icon);
        repass_icon = (TextView) findViewById(R.id.repass_icon);
        dob_icon = (TextView) findViewById(R.id.dob_icon);
        role_icon = (TextView) findViewById(R.id.role_icon);

        font.setIcon(this, user_icon, font.USER, R.color.white);
        font.setIcon(this, user_email, font.EMAIL, R.color.white);
        font.setIcon(this, phone_icon, font.CALL, R.color.white);
        font.setIcon(this, pass_icon, font.LOCK, R.color.white);
        font.setIcon(this, repass_icon, font.LOCK, R.color.white);
        font.setIcon(this, dob_icon, font.DATE, R.color.white);
        font.setIcon(this, role_icon, font.CHECKUSER, R.color.white);


        img = (ImageView) findViewById(R.id.img);
        // Placeholder avatar, shown until a cropped photo replaces it.
        d = font.getDrawable(font.USER, 120f, 120f, R.color.light_gray);
        img.setImageDrawable(d);

        cpass = (EditText) findViewById(R.id.etcpass);
        pass = (EditText) findViewById(R.id.etpass);
        mobile = (EditText) findViewById(R.id.mobile);

        email = (EditText) findViewById(R.id.etemail);
        first_name = (EditText) findViewById(R.id.first_name);
        last_name = (EditText) findViewById(R.id.last_name);
        dob = (EditText) findViewById(R.id.dob);
        role = (EditText) findViewById(R.id.role);


        create_account = (Button) findViewById(R.id.create_account);

        create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run top to bottom, and only the first failing field gets focus and an
                // error. Last name, mobile, date of birth and role are not checked.
                if (first_name.getText().toString().equals("")) {
                    first_name.requestFocus();
                    first_name.setError("Required");
                } else if (email.getText().toString().equals("")) {
                    email.requestFocus();
                    email.setError("Required");
                }
                else if(!new EmailValid().validate(email.getText().toString())){
                    email.requestFocus();
                    email.setError("Required valid email");
                }
                else if (pass.getText().toString().equals("")) {
                    pass.requestFocus();
                    pass.setError("Required");
                } else if (cpass.getText().toString().equals("")) {
                    cpass.requestFocus();
                    cpass.setError("Required");
                } else if (!cpass.getText().toString().equals(pass.getText().toString())) {
                    cpass.requestFocus();
                    cpass.setError("Password Mismatch");
                }
                else {
                    spass = pass.getText().toString();
                    smobile = mobile.getText().toString();
                    // An empty mobile is sent as "-" so the mobile part is never blank.
                    if(smobile==null || smobile.equals("")){
                        smobile = "-";
                    }
                    semail = email.getText().toString();
                    sfirst_name = first_name.getText().toString();
                    slast_name = last_name.getText().toString();
                    sdob = dob.getText().toString();
                    srole = role.getText().toString();
                  // When offline, nothing happens; the typed values stay in the fields for another
                  // tap.
                  chkInternetForAdd();
                }

            }
        });

        //on camera
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_register;
    }

    /*
     * Check if device is online. if device is then internet then
     * upload all the data to server
     * */
    private void chkInternetForAdd() {

        //check if user has internet enabeld
        ConnectionDetector cd = new ConnectionDetector(this);
        final boolean isInternetPresent = cd.isConnectingToInternet();
        // AddDataTask starts only when ConnectionDetector reports a connection.
        if (isInternetPresent == true) {

                AddDataTask add = new AddDataTask();
                add.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // action_create is consumed without doing anything; other items go to the superclass.
        if (id == R.id.action_create) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void selectImage() {

        // The chosen label is matched against these exact strings in onClick, so any renamed item
        // must be changed in both places.
        final CharSequence[] items = {"Take Photo", "Choose from Library"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Named from the current time in milliseconds, so each capture gets its own
                    // file in the root of external storage.
                    String selectedImagePath = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    File file = new File(Environment.getExternalStorageDirectory(), selectedImagePath);
                    try {
                        // The file is created before the camera writes to it. If creation fails, a
                        // toast shows but the capture still goes ahead with this Uri.
                        file.createNewFile();
                    } catch (IOException e) {
                        Toast.makeText(RegisterActivity.this, "Sorry, Camera Crashed-Please Report as Crash A.", Toast.LENGTH_LONG).show();
                    }
                    mImageCaptureUri = Uri.fromFile(file);

                    System.out.println(" " + mImageCaptureUri);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    // Request code 2 marks a camera capture; 1 is a gallery pick and 200 a crop
                    // result, and all three are handled in onActivityResult.
                    startActivityForResult(intent, 2);


                } else if (items[item].equals("Choose from Library")) {

                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 1);
                }
            }
        });
        builder.show();

    }

    /**
     * Passes a filesystem path, not a Uri, in the "path" extra; the cropper's result comes back
     * under request code 200.
     */
    private void performCrop(String picUri) {
        try {
            /*
             * open crop activity
			 */
            Intent intent = new Intent(RegisterActivity.this, CropImageActivity.class);
            /*
             * put path of photo to crop
			 */
            intent.putExtra("path", picUri);
            /*
             * start activity wait for result
			 */
            startActivityForResult(intent, 200);

        } catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "Your device doesn't support the crop action!";
            // Shown only if the crop activity cannot be resolved.
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; the photo's address must come back with it.
        outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (resultCode == RESULT_OK && null != data) {
                if (data.getData() != null) {
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Queries the DATA column to turn the picked content Uri into a file path
                        // for the cropper.
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        String picturePath;
                        try {
                            // If the cursor is empty or the column is absent, the read below
                            // throws and the outer catch handles it.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            // Closes the cursor even when reading the path fails.
                            cursor.close();
                        }
                        performCrop(picturePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure here, including a null cursor, sets RESULT_CANCELED and
                        // closes the registration screen.
                        Intent returnFromGalleryIntent = new Intent();
                        setResult(RESULT_CANCELED, returnFromGalleryIntent);
                        finish();
                    }
                }
            }
        } else if (requestCode == 2) {
            // A cancelled capture keeps the current image; only RESULT_OK passes the saved capture
            // path on.
            if (resultCode != RESULT_CANCELED) {
                if (resultCode == RESULT_OK) {

                    final Uri path = mImageCaptureUri;
                    // getPath turns the file Uri into the plain path the cropper expects.
                    performCrop(path.getPath());

                }
            }
        } else if (requestCode == 200) {
            if (resultCode != RESULT_CANCELED) {

                // A crop result needs the data Intent, because the cropped file's path is in its
                // "path" extra.
                if (resultCode == RESULT_OK && data != null) {

                    if (resultCode == RESULT_OK) {

                        //path of the cropped image
                        String path = data.getStringExtra("path");

                        //bitmap from the cropped image path
                        Bitmap selectedBitmap = BitmapFactory.decodeFile(path);

                        String selectedImagePath = System.currentTimeMillis() + ".jpg";

                        //obj to write destination file
                        File file = new File(Environment.getExternalStorageDirectory(), selectedImagePath);
                        try {
                            // An undecodable path jumps to the catch, so no file is written.
                            if (selectedBitmap == null) throw new IOException("Cannot decode " + path);
                            file.createNewFile();

                            FileOutputStream fos = new FileOutputStream(file);
                            //bmp to write
                            selectedBitmap.compress(Bitmap.CompressFormat.PNG, 95 /*ignored for PNG*/, fos);
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Sorry, Camera Crashed-Please Report as Crash A.", Toast.LENGTH_LONG).show();
                        }
                        // Built from the same name as the file above, but not read anywhere in
                        // this method.
                        String savedImagePath = Environment.getExternalStorageDirectory() + "/" + selectedImagePath;
                        // Runs even after a failed save, so the ImageView and bmp get the decoded
                        // bitmap; if decoding failed, bmp becomes null and no photo is uploaded.
                        img.setImageBitmap(selectedBitmap);
                        bmp = selectedBitmap;
                    }
                }
            }
        }
    }

    /**
     * Uploads the captured form strings and the optional photo on a worker thread, then reports
     * the server's code on the main thread.
     */
    class AddDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            pdialog = new ProgressDialog(RegisterActivity.this);
            pdialog.setCancelable(false);
            pdialog.setMessage("Loading ....");
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HttpClient myClient = new DefaultHttpClient();
            HttpPost myConnection = new HttpPost(Constents.REGISTER);
            try {
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                if (bmp != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Re-encodes the cropped bitmap in memory as JPEG at quality 100; the part is
                    // named "file" and given the filename "profile".
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    InputStreamBody inputStreamBody = new InputStreamBody(new ByteArrayInputStream(imageBytes), "profile");
                    reqEntity.addPart("file", inputStreamBody);
                }

                // Each text part is UTF-8 and comes from the strings captured on the validated
                // click.
                reqEntity.addPart("password", new StringBody(spass, Charset.forName("UTF-8")));
                reqEntity.addPart("email", new StringBody(semail, Charset.forName("UTF-8")));
                reqEntity.addPart("mobile", new StringBody(smobile, Charset.forName("UTF-8")));
                reqEntity.addPart("first_name", new StringBody(sfirst_name, Charset.forName("UTF-8")));
                reqEntity.addPart("last_name", new StringBody(slast_name, Charset.forName("UTF-8")));
                reqEntity.addPart("dob", new StringBody(sdob, Charset.forName("UTF-8")));
                reqEntity.addPart("role", new StringBody(srole, Charset.forName("UTF-8")));
                myConnection.setEntity(reqEntity);

                HttpResponse myResponse = myClient.execute(myConnection);
                // Reads the whole reply body as one UTF-8 string.
                result = EntityUtils.toString(myResponse.getEntity(), "UTF-8");
            } catch (ClientProtocolException e) {
                // Either network failure yields null, which onPostExecute reports as no response.
                result = null;
            } catch (IOException e) {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips the dialog, toasts and navigation if the screen was destroyed during the
            // upload.
            if (isDestroyed()) return;
            System.out.println("LOG: result: " + result);
            pdialog.dismiss();
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Each known code maps to a toast. A missing or unknown code shows nothing and
                    // leaves the form as filled in.
                    if (json.has("code")) {
                        if (json.getString("code").equals("success")) {
                            Toast.makeText(RegisterActivity.this, "Registered successfully!", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                            // If a LoginActivity is already in the task, the screens above it,
                            // including this one, are closed.
                            i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            startActivity(i);
                        } else if (json.getString("code").equals("email_duplicate")) {
                            Toast.makeText(RegisterActivity.this, "Email already exist!", Toast.LENGTH_SHORT).show();
                        }
                        else if (json.getString("code").equals("mobile_duplicate")) {
                            Toast.makeText(RegisterActivity.this, "Mobile already exist!", Toast.LENGTH_SHORT).show();
                        } else if (json.getString("code").equals("database_error")) {
                            Toast.makeText(RegisterActivity.this, "Unable to create your account", Toast.LENGTH_SHORT).show();
                        } else if (json.getString("code").equals("image_upload_error")) {
                            Toast.makeText(RegisterActivity.this, "Unable to upload your image", Toast.LENGTH_SHORT).show();
                        }else if (json.getString("code").equals("error")) {
                            Toast.makeText(RegisterActivity.this, "Unable to process your request", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the reply is not valid JSON or "code" cannot be read as a
                    // string.
                    Toast.makeText(RegisterActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(RegisterActivity.this, "No response from server", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
