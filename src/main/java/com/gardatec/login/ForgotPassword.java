/*
 * Lets a user ask for a password reset by email. The send button checks that the email field is
 * not empty and that a connection is present, then starts VerifyTask. VerifyTask sends a GET
 * request with the URL-encoded address to the forget-password endpoint on a worker thread. The
 * JSON reply's "code" value picks a toast, and "success" opens the login screen. The step flag
 * chooses between this request and ResetPass, which shows the same progress dialog and a
 * confirmation toast and then finishes the activity.
 */
package com.gardatec.login;

import com.gardatec.utility.Constents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.Theme;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends SuperActivity {
    EditText email;
    Button verify;
    /**
     * Copy of the email text, taken when VerifyTask starts its request.
     */
    String mymail;
    /**
     * Chooses what the button runs: false sends the verification request, true runs ResetPass.
     */
    boolean step = false;
    int code;
    RelativeLayout root_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        root_view = (RelativeLayout) findViewById(R.id.root_view);
        root_view.setBackgroundColor(Theme.primaryColor(ForgotPassword.this));

        email=(EditText)findViewById(R.id.email);
        verify=(Button)findViewById(R.id.send);

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty string counts as missing; a field holding just spaces is still
                // sent.
                if (step==false) {
                    // check if user has entered email
                    if (!email.getText().toString().equals("")) {
                        //check if user has active internet connection
                        chkInternet();
                    } else {//else error
                        email.setError("Required");
                    }
                } else {
                        chkInternetForReset();
                }
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        // The view IDs looked up in onCreate, such as root_view, email and send, belong to this
        // layout.
        return R.layout.activity_forgot;
    }

    private void chkInternetForReset() {

        //check if user has internet enabeld
        ConnectionDetector cd = new ConnectionDetector(ForgotPassword.this);
        final boolean isInternetPresent = cd.isConnectingToInternet();
        // When offline, the click does nothing: no task runs and no message is shown.
        if (isInternetPresent == true) {

            ResetPass add = new ResetPass();
            add.execute();

        }
    }

    private void chkInternet() {

        //check if user has internet enabeld
        ConnectionDetector cd = new ConnectionDetector(ForgotPassword.this);
        final boolean isInternetPresent = cd.isConnectingToInternet();
        // The request starts only when ConnectionDetector reports a connection; otherwise the tap
        // has no visible effect.
        if (isInternetPresent == true) {

            VerifyTask tas = new VerifyTask();
            tas.execute();

        }
    }
    public class VerifyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Kept in the activity's pdialog so onPostExecute can dismiss it. Making it
            // non-cancelable stops the back key from hiding it while the request runs.
            pdialog = new ProgressDialog(ForgotPassword.this);
            pdialog.setCancelable(false);
            pdialog.setMessage("Loading ....");
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            DefaultHttpClient client = new DefaultHttpClient();
            mymail=email.getText().toString();
            HttpGet httpGet = new HttpGet(Constents.FORGET_PASSWORD + "?email="
                    + Uri.encode(email.getText().toString()));
            try {
                HttpResponse httpResponse = client.execute(httpGet);
                InputStream inputStream = httpResponse.getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String bufferedStrChunk = null;
                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one string before JSON parsing.
                while((bufferedStrChunk = bufferedReader.readLine()) != null){
                    stringBuilder.append(bufferedStrChunk);
                }
                result = stringBuilder.toString();
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Null, rather than the empty default, marks a failed request so onPostExecute
                // shows "No response from server".
                result = null;
            } finally {
                // Runs after success and failure alike, so the client's connections are always
                // released.
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips dismissing the dialog and starting activities if the screen was destroyed
            // while the request was running.
            if (isDestroyed()) return;
            System.out.println("LOG: result: " + result);
            pdialog.dismiss();
            if(result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply without "code", or with a code not listed below, shows nothing; only
                    // the dialog is dismissed.
                    if (json.has("code")) {

                        if (json.getString("code").equals("success")) {
                            Toast.makeText(ForgotPassword.this, "Please check your emails to get new password.", Toast.LENGTH_LONG).show();
                            // The login screen is opened on top; this activity is not finished.
                            Intent i = new Intent(ForgotPassword.this, LoginActivity.class);
                            startActivity(i);
                        } else if (json.getString("code").equals("invalid")) {
                            Toast.makeText(ForgotPassword.this, "Invalid email address", Toast.LENGTH_LONG).show();
                        } else if (json.getString("code").equals("error")) {
                            Toast.makeText(ForgotPassword.this, "Unable to process your request", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the body is not valid JSON or "code" cannot be read as a
                    // string.
                    Toast.makeText(ForgotPassword.this, "Invalid response from server", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(ForgotPassword.this, "No response from server", Toast.LENGTH_LONG).show();
            }

        }
    }
    public class ResetPass extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            pdialog = new ProgressDialog(ForgotPassword.this);
            pdialog.setCancelable(false);
            pdialog.setMessage("Loading ....");
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            DefaultHttpClient client = new DefaultHttpClient();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isDestroyed()) return;
            pdialog.dismiss();
            // The confirmation and finish() happen whatever string doInBackground returned.
            Toast.makeText(ForgotPassword.this,"Password has changed",Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
