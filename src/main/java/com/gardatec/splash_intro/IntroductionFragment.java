/*
 * Base class for intro pages, so the activity can notify a page when it is shown.
 */
package com.gardatec.splash_intro;

import android.support.v4.app.Fragment;

abstract public class IntroductionFragment extends Fragment {

    public abstract void onFragmentShown();

}
