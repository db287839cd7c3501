/*
 * Checks the first-launch path and the launch after it. On the first launch the login activity
 * hands off to a three-page introduction whose button moves from Skip to Login and leads back to
 * login. A second launch in the same test then shows the login form with no redirect.
 */
package com.gardatec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.gardatec.AppTestRunner;
import com.gardatec.R;
import com.gardatec.splash_intro.IntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class LauncherTest {

    @Test
    public void firstLaunchPagesThroughIntroThenLoginFormOpensDirectly() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On first launch, LoginActivity starts the introduction instead of staying on its form.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());

        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, next).setup().get();
        ViewPager pager = intro.findViewById(R.id.splash_view_pager);
        Button start = intro.findViewById(R.id.splace_start_app);
        // The pager has three pages, and the start button's label depends on the page: Skip before
        // the last page, Login on it.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals("Skip", start.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("Login", start.getText().toString());
        start.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // A fresh LoginActivity now keeps its form and starts nothing, so the first pass recorded
        // that the introduction was seen.
        ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
        assertNotNull(again.get().findViewById(R.id.login_btn));
        assertEquals(null, shadowOf(again.get()).getNextStartedActivity());
    }
}
