/*
 * Provides the first intro page, which inflates its own layout. Its onFragmentShown, onResume and
 * animation callbacks add no behaviour beyond the base classes.
 */
package com.gardatec.splash_intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.gardatec.R;

public class IntroductionFragment1 extends IntroductionFragment implements Animation.AnimationListener {

    View view;
    Animation fadein, fadein1, extraAnimation;
    TextView description;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root ignores the layout_* attributes on the layout's root element,
        // because there is no parent to build layout params from.
        view = inflater.inflate(R.layout.introduction_fragment_1, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentShown() {

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == fadein) {

        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
