package com.gardatec.splash_intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardatec.R;

public class IntroductionFragment2 extends IntroductionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.introduction_fragment_2, container, false);
    }

    @Override
    public void onFragmentShown() {
    }
}
