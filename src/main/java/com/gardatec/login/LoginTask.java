/*
 * Performs a login as an AsyncTask tied to the calling activity. The constructor captures the
 * credentials, and onPreExecute shows a blocking progress dialog. doInBackground posts email and
 * password as a multipart form through the shared HttpRequest instance, and onPostExecute acts on
 * the JSON reply. On "success", the player's profile fields and seq_key are written to the
 * "PLAYER" preferences, then HomeActivity starts and the caller is finished; other codes show
 * toasts. As with any AsyncTask, it must be created and executed on the main thread.
 */
package com.gardatec.login;

import com.gardatec.utility.Constents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gardatec.home.HomeActivity;
import com.gardatec.utility.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * Created in onPreExecute and dismissed in onPostExecute, both of which run on the main
     * thread.
     */
    ProgressDialog pdialog;
    private Activity activity;
    String email;
    String password;
    /**
     * The credentials are fixed here; any params passed to execute() are ignored.
     */
    public LoginTask(Activity activity,String email,String password) {

        this.activity=activity;
        this.email=email;
        this.password=password;

    }

    @Override
    protected void onPreExecute() {
        pdialog = new ProgressDialog(activity);
        pdialog.setCancelable(false);
        pdialog.setMessage("Loading ....");
        pdialog.show();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result=null;
        // Each field goes in as a UTF-8 text part, so non-ASCII emails or passwords are sent as
        // typed.
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            reqEntity.addPart("email", new StringBody(email, Charset.forName("UTF-8")));
            reqEntity.addPart("password", new StringBody(password, Charset.forName("UTF-8")));
            HttpRequest request=HttpRequest.getInstance();
            System.out.println("LOG: URl " + Constents.LOGIN);
            // doPost's result is returned unchanged; null leads to the "No response from server"
            // toast.
            result=request.doPost(reqEntity, Constents.LOGIN);
        } catch (UnsupportedEncodingException e) {
            // Reached only if the UTF-8 charset were rejected; result stays null.
            System.out.println("LOG: UnsupportedEncodingException "+e.getLocalizedMessage());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Skips the dialog, preference writes and navigation if the caller was destroyed during
        // the request.
        if (activity.isDestroyed()) return;
        System.out.println("LOG: result: " + result);
        pdialog.dismiss();
        if(result != null) {
            try {
                JSONObject json = result;
                if (json.has("code")) {
                    if (json.getString("code").equals("success")) {
                        // A success reply must nest the profile under player_detail.Player. A
                        // missing key throws JSONException, so the invalid-response toast shows
                        // and nothing is saved, because commit is never reached.
                        JSONObject player_data=json.getJSONObject("player_detail").getJSONObject("Player");
                        System.out.println("LOG: json email "+player_data.getString("email")+" , seq_key:"+json.getLong("seq_key"));
                        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when it
                        // has changed on disk, so other processes see these values.
                        SharedPreferences sharedpreferences = activity.getSharedPreferences("PLAYER", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = sharedpreferences.edit();

                        editor.putString("first_name", player_data.getString("first_name"));
                        editor.putString("last_name", player_data.getString("last_name"));
                        editor.putString("id", player_data.getString("id"));
                        editor.putString("player_id",player_data.getString("player_id") );
                        editor.putString("email", player_data.getString("email"));
                        editor.putString("mobile",player_data.getString("mobile") );
                        editor.putString("image", player_data.getString("image"));
                        editor.putString("dob", player_data.getString("dob"));
                        editor.putString("role", player_data.getString("role"));
                        editor.putLong("seq_key",json.getLong("seq_key"));
                        // auto_key is set to 1 on every successful login.
                        editor.putLong("auto_key",1);
                        // commit writes synchronously, so the profile is on disk before
                        // HomeActivity starts and reads it.
                        editor.commit();

                        Intent i = new Intent(activity, HomeActivity.class);
                        activity.startActivity(i);
                        // Finishing the caller removes the login screen from the back stack.
                        activity.finish();
                    }
                     else if (json.getString("code").equals("database_error")) {
                        Toast.makeText(activity, "Unable to login due to database error on server side.", Toast.LENGTH_LONG).show();
                    } else if (json.getString("code").equals("invalid")) {
                        Toast.makeText(activity, "User name and password is invalid.", Toast.LENGTH_LONG).show();
                    } else if (json.getString("code").equals("error")) {
                        Toast.makeText(activity, "Unable to process your request", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(activity, "Invalid response from server", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(activity, "No response from server", Toast.LENGTH_LONG).show();
        }

    }
}
