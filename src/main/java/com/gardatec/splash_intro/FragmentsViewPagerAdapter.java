package com.gardatec.splash_intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gardatec.match.MatchFragmentAdapter;

import java.util.ArrayList;

/**
 * Intro pages without titles.
 */
public class FragmentsViewPagerAdapter extends MatchFragmentAdapter {

    public FragmentsViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        for (Fragment fragment : fragments) {
            addFragment(fragment, null);
        }
    }
}
