/*
 * Runs a three-page introduction in a ViewPager with a page indicator. The start button stores
 * "firsttime" as false in the "USERDATA" preferences, opens LoginActivity and finishes this
 * activity. The activity is the pager's page listener, so on each page change it updates the
 * indicator itself and calls that page's onFragmentShown. The button reads "Skip" before the last
 * page and "Login" on it.
 */
package com.gardatec.splash_intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.gardatec.R;
import com.gardatec.login.LoginActivity;

import java.util.ArrayList;

public class IntroductionActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {


    private ViewPagerIndicator pagerIndicator;
    private ViewPager pager;
    private Button startAppButton;
    private FragmentsViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction_activity);
        startAppButton = (Button) findViewById(R.id.splace_start_app);
        startAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                SharedPreferences preference = getApplicationContext().getSharedPreferences("USERDATA", MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = preference.edit();
                editor.putBoolean("firsttime", false);
                // commit writes synchronously, so the flag is stored before the login screen
                // starts.
                editor.commit();
                Intent i = new Intent(IntroductionActivity.this, LoginActivity.class);
                startActivity(i);
                // Finishing removes the intro from the back stack, so Back from login does not
                // return here.
                finish();
            }
        });
        final ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new IntroductionFragment1());
        fragments.add(new IntroductionFragment2());
        fragments.add(new IntroductionFragment3());

        pagerIndicator = (ViewPagerIndicator) findViewById(R.id.splash_view_pager_indicator);
        pager = (ViewPager) findViewById(R.id.splash_view_pager);

        adapter = new FragmentsViewPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // The activity is the pager's listener, so the indicator gets page changes through
        // onPageSelected below.
        pager.setOnPageChangeListener(this);
        pagerIndicator.setViewPager(pager);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // The cast requires every page in the adapter to extend IntroductionFragment.
        pagerIndicator.onPageSelected(i);
        ((IntroductionFragment) adapter.getItem(i)).onFragmentShown();
        // With three pages, only index 2 is the last page and shows "Login".
        if (i != (pager.getAdapter().getCount() - 1)) {
            startAppButton.setText("Skip");
        } else {
            startAppButton.setText("Login");
        }
    }


    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
