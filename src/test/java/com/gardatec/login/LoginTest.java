/*
 * Checks sign-in against the Backend store. A successful login fills the PLAYER preferences from
 * the stored player, and a wrong password is refused with a toast and no navigation.
 */
package com.gardatec.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.gardatec.AppTestRunner;
import com.gardatec.R;
import com.gardatec.TestSupport;
import com.gardatec.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Backend;

@RunWith(AppTestRunner.class)
public class LoginTest {

    @Test
    public void registeredAccountReachesHomeAndWrongPasswordIsRefused() {
        // signIn returns the player id that keys the store's players map.
        String playerId = TestSupport.signIn("login.ok@example.com", "secret");
        SharedPreferences player = TestSupport.prefs("PLAYER");
        assertEquals("login.ok@example.com", player.getString("email", null));
        assertEquals(Backend.current.store.players.get(playerId).firstName, player.getString("first_name", null));
        // auto_key reads 1 after this sign-in, where the 0 default would mean it was never
        // written.
        assertEquals(1, player.getLong("auto_key", 0));

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("login.ok@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        // With the same email and a wrong password, only a toast appears and no activity is
        // started.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("User name and password is invalid.", TestSupport.waitForToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
