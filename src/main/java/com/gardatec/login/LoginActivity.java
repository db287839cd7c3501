package com.gardatec.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.splash_intro.IntroductionActivity;

/**
 * Launcher: shows the intro on first launch, else the email and password form.
 */
public class LoginActivity extends SuperActivity {

    EditText email, password;
    LoginTask loginTask;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.login_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IntroductionActivity stores false under "firsttime" when it is left.
        if (getSharedPreferences("USERDATA", MODE_MULTI_PROCESS).getBoolean("firsttime", true)) {
            startActivity(new Intent(this, IntroductionActivity.class));
            finish();
            return;
        }
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.register_link).setOnClickListener(this);
        findViewById(R.id.forgot_link).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                String email_str = email.getText().toString().trim();
                String password_str = password.getText().toString();
                if (email_str.isEmpty()) {
                    email.setError("Required");
                }
                if (password_str.isEmpty()) {
                    password.setError("Required");
                }
                if (!email_str.isEmpty() && !password_str.isEmpty()) {
                    loginTask = new LoginTask(this, email_str, password_str);
                    loginTask.execute();
                }
                break;
            case R.id.register_link:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forgot_link:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (loginTask != null && loginTask.pdialog != null) loginTask.pdialog.dismiss();
        super.onDestroy();
    }
}
