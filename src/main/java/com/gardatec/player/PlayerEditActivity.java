/*
 * Lets the user edit a player's name, email, mobile and picture, posts the changes to the server
 * as a multipart form, and caches the saved values locally. onCreate fills the form from the
 * Player passed in the intent. The camera button opens a chooser; the camera or gallery result
 * goes through performCrop to CropImageActivity, and the cropped image is decoded into bmp.
 * Pressing the edit button validates the fields, copies them into the s-prefixed string fields
 * and, when a connection is detected, runs EditDataTask. That task reads those fields and bmp on a
 * background thread, and on a "success" code writes the values to the "PLAYER" preferences and
 * returns to HomeActivity.
 */
package com.gardatec.player;

import com.gardatec.utility.Constents;

import android.app.Activity;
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.crop.CropImageActivity;
import com.gardatec.home.HomeActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.EmailValid;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;
import com.squareup.picasso.Picasso;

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

public class PlayerEditActivity extends SuperActivity
{
	FloatingActionButton camera;
	Button edit_player_btn;
	Player player;
	FontIcon font;
	TextView user_icon, user_email, phone_icon;
	private TextView first_name;
	private TextView last_name;
	private TextView email;
	private TextView mobile;
	private ImageView player_image;
	
	/**
	 * Holds the cropped picture set in onActivityResult; it stays null until a crop succeeds, and
	 * while it is null the upload has no file part.
	 */
	Bitmap bmp = null;
	/**
	 * Snapshot of the form taken in onClick after validation; EditDataTask reads these fields
	 * rather than the views.
	 */
	String smobile, semail, sfirst_name, slast_name;
	
	/**
	 * File URI the camera app writes to. It is saved in onSaveInstanceState and restored in
	 * onCreate so it survives the activity being recreated while the camera is open, because the
	 * CROP_FROM_CAMERA result reads it afterwards.
	 */
	public Uri mImageCaptureUri;
	
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.player_edit_activity;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		
		font = FontIcon.getInstance(this);
			
		first_name = (TextView) findViewById(R.id.first_name);
		last_name = (TextView) findViewById(R.id.last_name);
		email = (TextView) findViewById(R.id.email);
		mobile = (TextView) findViewById(R.id.mobile);
		player_image = (ImageView) findViewById(R.id.player_image);
		edit_player_btn = (Button) findViewById(R.id.edit_player_btn);
		edit_player_btn.setOnClickListener(this);
		
		// Requires a "player" Parcelable extra; when the intent has no extras, getExtras() returns
		// null and this line throws.
		player = getIntent().getExtras().getParcelable("player");
		
		first_name.setText(player.getFirstName());
		last_name.setText(player.getLastName());
		email.setText(player.getEmail());
		mobile.setText(player.getMobile());
		
		
		// The remote image is loaded only when the stored name is non-empty and not the literal
		// text "null"; otherwise a font icon is drawn in its place.
		if(player.getImgUrl() != null && !player.getImgUrl().equals("") && !player.getImgUrl().equals("null"))
		{
			// The URL is the server base, then the player-image path, then the stored file name;
			// Picasso shows user_icon while loading and on failure.
			String image = Constents.SERVER + Constents.PLAYERIMAGE + player.getImgUrl();
			Picasso.with(this).load(image).placeholder(R.drawable.user_icon).error(R.drawable.user_icon).into(player_image);
		}
		else 
		{
			// set player icon
			player_image = (ImageView) findViewById(R.id.player_image);
			Drawable user_icon = font.getDrawable(font.USER, 120, 120, R.color.secondary_text);
			player_image.setImageDrawable(user_icon);
		}
		
		
		
		camera = (FloatingActionButton)findViewById(R.id.camera);
		Drawable d = font.getDrawable(font.CAMERA, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.white);
		camera.setImageDrawable(d);
		
		user_icon = (TextView) findViewById(R.id.user_icon);
		user_email = (TextView) findViewById(R.id.user_email);
		phone_icon = (TextView) findViewById(R.id.phone_icon);
		
		font.setIcon(this, user_icon, font.USER, R.color.secondary_text);
		font.setIcon(this, user_email, font.EMAIL, R.color.secondary_text);
		font.setIcon(this, phone_icon, font.CALL, R.color.secondary_text);
		
		
		
		camera.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				selectImage();
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
        {
           
           // Checks run in order and stop at the first failure: first name required, then email
           // required, then email format. The failing field gets focus and an inline error, and no
           // request is sent.
           case R.id.edit_player_btn:
        	   //first name validations
        	   if(first_name.getText().toString().equals(""))
			   {
				   first_name.requestFocus();
				   first_name.setError("Required");
				   break;
			   }
        	   
        	   //required email
			   if(email.getText().toString().equals(""))
			   {
				   email.requestFocus();
				   email.setError("Required");
				   break;
			   }
			   
			   
			   //check valid email
        	   EmailValid emailValid = new EmailValid();
			   if (!emailValid.validate(email.getText().toString()))
			   {
				   email.requestFocus();
				   email.setError("Required valid email");
				   break;
			   }
			   
			   // An empty mobile is sent as "-" rather than as an empty string.
			   smobile = mobile.getText().toString();
			   if(smobile == null || smobile.equals(""))
				   smobile = "-";
			   
			   
			   
        	   semail = email.getText().toString();
        	   sfirst_name = first_name.getText().toString();
        	   slast_name = last_name.getText().toString();
        	   
        	   
        	   chkInternetForEdit();
              break; 
        }
		
	}
	
	
	//utility method to check internet Connection
	private void chkInternetForEdit()
	{
		 // The upload starts only when ConnectionDetector reports a connection; otherwise nothing
		 // happens and no message is shown.
		 ConnectionDetector cd = new ConnectionDetector(this);
    	 boolean isInternetPresent = cd.isConnectingToInternet();
    	 if (isInternetPresent)
         {
    		 EditDataTask task = new EditDataTask(); 
         	 task.execute();
         }
	}
	
	
	/**
	 * Takes no arguments, since its inputs come from the activity fields set in onClick; it posts
	 * on a background thread and handles the reply on the UI thread.
	 */
	class EditDataTask extends AsyncTask<String, Void, JSONObject>
	{
		

	     @Override
	     protected void onPreExecute()
	     {
	    	 // The dialog cannot be cancelled, so further taps are blocked until onPostExecute
	    	 // dismisses it.
	    	 pdialog = new ProgressDialog(PlayerEditActivity.this);
	     	 pdialog.setCancelable(false);
	      	 pdialog.setMessage("Loading ....");
	       	 pdialog.show();
	     }

	     @Override
	     protected JSONObject doInBackground(String... urls) 
	     {
	    	 JSONObject result = null;
		     // Form parts are file (only when bmp is set), email, mobile, first_name, last_name
		     // and player_id.
		     MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		       try 
		       {
		    	   
		    	   if(bmp != null)
		    	   {
		   			   ByteArrayOutputStream baos = new ByteArrayOutputStream();
		   			   // Encoded as JPEG at quality 100, buffered in memory, and sent as part
		   			   // "file" with the file name "profile".
		   			   bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		   			   byte[] data = baos.toByteArray();
		   		       
		   			   InputStreamBody inputStreamBody = new InputStreamBody(new ByteArrayInputStream(data), "profile");
		   			   reqEntity.addPart("file",inputStreamBody);
		    	   }
			       reqEntity.addPart("email", new StringBody(semail, Charset.forName("UTF-8")));
			       reqEntity.addPart("mobile",  new StringBody(smobile, Charset.forName("UTF-8")));
			       reqEntity.addPart("first_name", new StringBody(sfirst_name, Charset.forName("UTF-8")));
			       reqEntity.addPart("last_name", new StringBody(slast_name, Charset.forName("UTF-8")));
			       // player_id is built without an explicit charset, unlike the four UTF-8 text
			       // parts above.
			       reqEntity.addPart("player_id", new StringBody(player.getPlayerId()));
			       
			       // If encoding fails, result stays null and onPostExecute shows "No response
			       // from server".
			       result = HttpRequest.getInstance().doPost(reqEntity, Constents.EDIT_PLAYER);
			   			   
			   } catch (UnsupportedEncodingException e1)
		       {
			       e1.printStackTrace();
		       }
	        
			   return result;
	     }

	     
	     
	     @Override
	     protected void onPostExecute(JSONObject json) 
	     {
	        // Once the activity is destroyed, everything is skipped, including dismissing the
	        // dialog, whose window is already gone.
	        if (isDestroyed())
	        	return;
	        System.out.println("LOG: result: "+json);
	        pdialog.dismiss();
	        if(json != null)
	        {
	         	try
		        {
					// A reply with no "code", or with a code not matched below, only closes the
					// dialog and shows nothing.
					if(json.has("code"))
					{
						if(json.getString("code").equals("success"))
						{
							
							JSONObject player_json = json.getJSONObject("player");
							
							// Preferences keep the values that were sent, not an echo from the
							// server; only the image name comes from the reply's "player" object,
							// and only when that key is present.
							SharedPreferences sharedpreferences = getSharedPreferences("PLAYER", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedpreferences.edit();
							
							editor.putString("first_name", sfirst_name);
							editor.putString("last_name", slast_name);
							editor.putString("email", semail);
							editor.putString("mobile", smobile);
							
							if(player_json.has("image"))
								editor.putString("image", player_json.getString("image"));
							editor.commit();

							Toast.makeText(PlayerEditActivity.this, "Player edited successfully!", Toast.LENGTH_LONG).show();
							
							Intent intent = new Intent(PlayerEditActivity.this, HomeActivity.class);
							// CLEAR_TOP drops any activities above an existing HomeActivity, then
							// finish removes this screen.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
						else if(json.getString("code").equals("email_duplicate"))
						{
							Toast.makeText(PlayerEditActivity.this, "Email already exist!", Toast.LENGTH_LONG).show();
						}
						else if(json.getString("code").equals("mobile_duplicate"))
						{
							Toast.makeText(PlayerEditActivity.this, "Mobile already exist!", Toast.LENGTH_LONG).show();
						}
						else if(json.getString("code").equals("database_error"))
						{
							Toast.makeText(PlayerEditActivity.this, "Unable to create your account", Toast.LENGTH_LONG).show();
						}
						else if(json.getString("code").equals("image_upload_error"))
						{
							Toast.makeText(PlayerEditActivity.this, "Unable to upload your image", Toast.LENGTH_LONG).show();
						}
						else if(json.getString("code").equals("error"))
						{
							Toast.makeText(PlayerEditActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
						}
					}
		       } 
		       catch (JSONException e)
			   {
		    	     // Reached when the reply lacks the "player" object or when any other value
		    	     // cannot be read.
		    	     Toast.makeText(PlayerEditActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
		    		e.printStackTrace();
		  	   }
	        }
	        else
	        {
	        	Toast.makeText(PlayerEditActivity.this, "No response from server", Toast.LENGTH_LONG).show();
	        }
	       
	      }

	   }
	
	
	
	private void selectImage() 
	{
        // The click handler compares these labels as text, so renaming one also requires changing
        // the matching comparison below.
        final CharSequence[] items = { "Take Photo", "Choose from Library" };

        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerEditActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() 
        {
            @Override
			public void onClick(DialogInterface dialog, int item) 
            {
                if (items[item].equals("Take Photo")) 
                {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The camera output file is named after the current time in milliseconds and
                    // placed at the external storage root; it is created first so the URI points
                    // at an existing file.
                    String selectedImagePath = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    
                    File file = new File(Environment.getExternalStorageDirectory(), selectedImagePath);
                    try
                    {
						file.createNewFile();
					} 
                    catch (IOException e)
					{
						Toast.makeText(PlayerEditActivity.this, "Sorry, Camera Crashed-Please Report as Crash A.", Toast.LENGTH_LONG).show();   
						
					}
                    
                    
                    // Kept in the field because the camera result is read from this URI, not from
                    // the returned intent.
                    mImageCaptureUri = Uri.fromFile(file);
                    System.out.println("lovi"+mImageCaptureUri);
                    
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    startActivityForResult(intent, CROP_FROM_CAMERA);
                } 
                else if (items[item].equals("Choose from Library")) 
                {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, PICK_FROM_GALLERY);
                }
            }
        });
        builder.show();
    }


	//Gallery code
	static final int PICK_FROM_GALLERY = 1;
	/**
	 * Request codes: 1 for the gallery, 2 for the camera, and the literal 200 used for the crop
	 * screen.
	 */
	static final int CROP_FROM_CAMERA = 2;
	
	/**
	 * Passes a file-system path, not a content URI, to CropImageActivity under "path"; its result
	 * returns with request code 200.
	 */
	private void performCrop(String picUri) 
	{
		try
		{
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", picUri);
			startActivityForResult(intent, 200);
		} 
		catch (ActivityNotFoundException anfe) 
		{
			// display an error message
			String errorMessage = "Your device doesn't support the crop action!";
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == PICK_FROM_GALLERY) 
		{
			if (resultCode == RESULT_OK) 
			{
				if (data != null && data.getData() != null)
				{
					try 
					{
						Uri selectedImage = data.getData();
						// Resolves the picked content URI to a file path through the DATA column,
						// because performCrop takes a path.
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						String picturePath;
						try
						{
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							picturePath = cursor.getString(columnIndex);
						}
						finally
						{
							// The cursor is closed in finally; if query returns null, moveToFirst
							// throws and the outer catch handles it.
							cursor.close();
						}

						performCrop(picturePath);
							
					}
					catch (Exception e)
					{
						// Any failure while resolving the picked image ends this screen with
						// RESULT_CANCELED.
						e.printStackTrace();
			            Intent returnFromGalleryIntent = new Intent();
			            setResult(RESULT_CANCELED,returnFromGalleryIntent);
			            finish();
					}
				} 
			}
		} 
		else if (requestCode == CROP_FROM_CAMERA)
		{
			if (resultCode == RESULT_OK) 
			{
				// Uses the saved capture URI's path; the returned intent is not read for the
				// camera result.
				performCrop(mImageCaptureUri.getPath());
			}
		
		}
		else if (requestCode == 200) //for cropped image
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if(resultCode == Activity.RESULT_OK && data != null)
				{
					          
					// The crop screen returns the path of the cropped file in the "path" extra.
					String path = data.getStringExtra("path");
					        
				    Bitmap selectedBitmap = BitmapFactory.decodeFile(path);
				        
					// Re-saves the decoded bitmap as PNG to a new timestamped file; PNG is
					// lossless, so the quality value of 95 has no effect.
					String selectedImagePath = String.valueOf(System.currentTimeMillis()) + ".jpg";
					File file = new File(Environment.getExternalStorageDirectory(), selectedImagePath);
					try
					{
						file.createNewFile();
							
						FileOutputStream fos = new FileOutputStream(file);
					    selectedBitmap.compress(Bitmap.CompressFormat.PNG, 95, fos);
					    fos.close();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
						Toast.makeText(PlayerEditActivity.this, "Sorry, Camera Crashed-Please Report as Crash A.", Toast.LENGTH_LONG).show();   
					}
					
					String filePath = Environment.getExternalStorageDirectory() + "/" + selectedImagePath;
					
					// The in-memory bitmap, not the saved file, is both displayed and later
					// uploaded, where it is re-encoded as JPEG.
					player_image.setImageBitmap(selectedBitmap);
					bmp = selectedBitmap;
	
				}
			}
		}
	}
}
