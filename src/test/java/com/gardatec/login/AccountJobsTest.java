/*
 * Drives the account screens end to end under Robolectric and checks each against the in-process
 * Backend store that the app's requests reach. The screens covered are registration, forgotten
 * password, the player's own profile and profile editing. Small helpers type into fields, click
 * buttons and read back field errors, toasts and the next started activity. takeCroppedPhoto walks
 * the camera, file and crop round trip that registration and editing share, and
 * assertCroppedUpload checks what reached the store. Each test builds the next activity by hand
 * from the intent the previous screen started, so screens are chained in the order a user meets
 * them.
 */
package com.gardatec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatec.AppTestRunner;
import com.gardatec.R;
import com.gardatec.TestSupport;
import com.gardatec.crop.CropImageActivity;
import com.gardatec.home.HomeActivity;
import com.gardatec.player.Player;
import com.gardatec.player.PlayerEditActivity;
import com.gardatec.player.PlayerProfileActivity;
import com.gardatec.player.PlayerTest;
import com.gardatec.utility.Constents;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    /**
     * Posts the name/value pairs straight to the backend path and fails, with the path as the
     * message, unless the reply carries a success code. Tests use it to set up accounts, teams and
     * matches without going through any screen.
     */
    private static void seed(String path, String... fields) {
        assertTrue(path, TestSupport.post(path, fields).contains("\"code\":\"success\""));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks the button, then returns the error now set on the given field, or null if there is
     * none. Validation steps rely on the error landing on the first field that fails, so each step
     * fills that field and clicks again.
     */
    private static String click(Activity a, int buttonId, int fieldId) {
        a.findViewById(buttonId).performClick();
        CharSequence error = ((EditText) a.findViewById(fieldId)).getError();
        return error == null ? null : error.toString();
    }

    private static String toastAfterClick(Activity a, int buttonId) {
        // Clearing the recorded toasts first keeps waitForToast from returning a message that an
        // earlier click showed.
        ShadowToast.reset();
        a.findViewById(buttonId).performClick();
        return TestSupport.waitForToast();
    }

    /**
     * Returns the class name of the activity this one most recently asked to start. Callers use it
     * only where a start is expected, because the intent is dereferenced directly.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Camera button → "Take Photo"; the camera writes a 60x40 red picture; the crop screen confirms. */
    private static void takeCroppedPhoto(Activity a) throws Exception {
        // Item 0 of the chooser dialog is the camera choice, and picking it must fire an
        // image-capture intent.
        a.findViewById(R.id.camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The app reads the photo back from the file it named in EXTRA_OUTPUT, so the JPEG has to
        // be written there before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null, so the app has only the file it chose to work from; it answers
        // by starting the crop screen.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent toCrop = shadowOf(a).getNextStartedActivity();
        // The crop activity is built from the exact intent the app started. Its OK result intent
        // is fed back unchanged, so the app receives the cropped image the same way it would on a
        // device.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(a).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    /** The uploaded image must be the cropped 40x40 square, as JPEG. */
    private static void assertCroppedUpload(byte[] jpeg) {
        // The first two bytes must be 0xFF 0xD8, the JPEG start-of-image marker. They are joined
        // big-endian, and each is masked with 255 to undo the sign extension of Java bytes.
        assertEquals(0xFFD8, ((jpeg[0] & 255) << 8) | (jpeg[1] & 255));
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The 60x40 photo, cropped to a square, comes out 40x40.
        assertEquals(Arrays.asList(40, 40), Arrays.asList(b.getWidth(), b.getHeight()));
    }

    private static Store.Player stored(String email) {
        // Scans every stored player for an exact email match and returns null when none matches.
        // The register test uses the null to show that nothing was saved.
        for (Store.Player p : Backend.current.store.players.values()) if (email.equals(p.email)) return p;
        return null;
    }

    private static Activity loginForm() {
        // With firsttime set to false, the login screen shows its form at once instead of sending
        // the user to the introduction pages, which LauncherTest shows happens on first launch.
        TestSupport.prefs("USERDATA").edit().putBoolean("firsttime", false).commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** HomeActivity → "My profile", as the signed-in player. */
    private static PlayerProfileActivity ownProfile() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The profile is opened from the navigation menu, so it loads as the signed-in player.
        shadowOf(home).clickMenuItem(R.id.nav_profile);
        return Robolectric.buildActivity(PlayerProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void registerValidatesSendsCroppedPhotoAndRefusesDuplicateEmail() throws Exception {
        Activity login = loginForm();
        login.findViewById(R.id.register_link).performClick();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        // The checks run in this order: first name, email present, email format, password,
        // confirmation, then passwords matching. Each step fills only the field just reported and
        // clicks again.
        assertEquals("Required", click(reg, R.id.create_account, R.id.first_name));
        type(reg, R.id.first_name, "Régina");
        assertEquals("Required", click(reg, R.id.create_account, R.id.etemail));
        type(reg, R.id.etemail, "acct.reg");
        assertEquals("Required valid email", click(reg, R.id.create_account, R.id.etemail));
        type(reg, R.id.etemail, "acct.reg@example.com");
        assertEquals("Required", click(reg, R.id.create_account, R.id.etpass));
        type(reg, R.id.etpass, "pw1");
        assertEquals("Required", click(reg, R.id.create_account, R.id.etcpass));
        type(reg, R.id.etcpass, "pw2");
        assertEquals("Password Mismatch", click(reg, R.id.create_account, R.id.etcpass));
        // No player was stored while any check was still failing.
        assertEquals(null, stored("acct.reg@example.com"));

        takeCroppedPhoto(reg);
        // The form preview already shows the cropped 40-pixel-wide image before anything is
        // uploaded.
        Bitmap shown = ((BitmapDrawable) ((ImageView) reg.findViewById(R.id.img)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());

        type(reg, R.id.etcpass, "pw1");
        // The last name is filled only now, so it is not among the required fields checked above.
        type(reg, R.id.last_name, "Photo");
        assertEquals("Registered successfully!", toastAfterClick(reg, R.id.create_account));
        assertEquals(LoginActivity.class.getName(), started(reg));
        Store.Player p = stored("acct.reg@example.com");
        // No mobile number was entered, and the player is stored with "-" for it. The password is
        // stored exactly as typed.
        assertEquals(Arrays.asList("Régina", "Photo", "pw1", "-"), Arrays.asList(p.firstName, p.lastName, p.password, p.mobile));
        // The uploaded image sits in the store under players/ plus the image name saved on the
        // player record.
        assertCroppedUpload(Backend.current.store.images.get("players/" + p.image));

        // Submitting the same form again is refused because the email already exists, and no
        // screen is started.
        assertEquals("Email already exist!", toastAfterClick(reg, R.id.create_account));
        assertEquals(null, shadowOf(reg).getNextStartedActivity());

        // A photo taken while the screen was recreated still goes on to the crop screen.
        assertEquals(CropImageActivity.class.getName(), PlayerTest.photoAcrossRecreate(
                Robolectric.buildActivity(RegisterActivity.class).setup()).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordMailsNewPasswordThatLogsIn() {
        // The account is made directly through the register endpoint, so the test starts from a
        // known email and the old password.
        seed("player_login/register", "email", "acct.forgot@example.com", "password", "old", "mobile", "-",
                "first_name", "Forgot", "last_name", "Me", "dob", "", "role", "");
        Activity login = loginForm();
        login.findViewById(R.id.forgot_link).performClick();
        Activity forgot = Robolectric.buildActivity(ForgotPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();

        assertEquals("Required", click(forgot, R.id.send, R.id.email));
        type(forgot, R.id.email, "nobody.here@example.com");
        // An unknown address gets a toast rather than a field error, and the user stays on this
        // screen.
        assertEquals("Invalid email address", toastAfterClick(forgot, R.id.send));
        assertEquals(null, shadowOf(forgot).getNextStartedActivity());

        type(forgot, R.id.email, "acct.forgot@example.com");
        assertEquals("Please check your emails to get new password.", toastAfterClick(forgot, R.id.send));
        assertEquals(LoginActivity.class.getName(), started(forgot));
        Store.Mail mail = Backend.current.store.lastMail;
        assertEquals("acct.forgot@example.com", mail.to);
        // The new password is the run of non-space characters after "password is: " in the mail
        // body; (?s) lets .* span line breaks.
        String password = mail.body.replaceAll("(?s).*password is: (\\S+).*", "$1");
        // Signing in with the mailed password shows that it is the one the backend now accepts.
        TestSupport.signIn("acct.forgot@example.com", password);
    }

    @Test
    public void ownProfileShowsStandInStatsAndOnlyItOffersEdit() {
        // signIn returns the new player's id, which is used below as team creator and member.
        String pid = TestSupport.signIn("acct.profile@example.com", "pw");
        // Only this first team lists the player, so only it should appear among the profile's
        // teams.
        seed("player/team_create", "team_id", "PROF_T1", "team_name", "Profile XI", "creater_id", pid, "playerids", pid);
        seed("player/team_create", "team_id", "PROF_T2", "team_name", "Others", "creater_id", pid, "playerids", "");
        // Two played matches: 6 runs (1 six), 2 for 10; then 30 runs (2 sixes), 1 for 25.
        int[][] rows = {{6, 1, 2, 10}, {30, 2, 1, 25}};
        // Each match gets one ball whose player_data carries that row's batting and bowling
        // figures for the player, so the profile totals come from these two rows alone.
        for (int i = 0; i < rows.length; i++) {
            String m = "PROF_M" + i;
            seed("player/match_create", "match_id", m, "owner_id", pid, "match_name", m,
                    "match_date", "2024-03-05 09:05:00", "team_one_id", "PROF_T1", "team_two_id", "PROF_T2", "match_overs", "20",
                    "match_venue", "Oval");
            seed("player/add_ball", "score_id", m + "_S1", "match_id", m, "bat_team_id", "PROF_T1",
                    "bat_player_id", pid, "ball_player_id", pid, "ball_no", "1", "ball_type", "Normal Ball", "runs", "1",
                    "run_type", "Normal Run", "wkt", "NotOut", "striker_json", "{}",
                    "player_data", String.format("[{\"match_id\":\"%s\",\"team_id\":\"PROF_T1\",\"player_id\":\"%s\","
                            + "\"playing_order\":1,\"runs\":%d,\"balls\":9,\"fours\":0,\"sixs\":%d,\"wkt_status\":\"NotOut\","
                            + "\"overs\":2,\"maiden\":0,\"wkts\":%d,\"over_runs\":%d,\"bowling_order\":1}]",
                            m, pid, rows[i][0], rows[i][1], rows[i][2], rows[i][3]),
                    "match_data", "{\"team_one_score\":0,\"team_one_extra\":0,\"team_one_wkts\":0,\"team_one_overs\":0,"
                            + "\"team_two_score\":0,\"team_two_extra\":0,\"team_two_wkts\":0,\"team_two_overs\":0}");
        }

        PlayerProfileActivity profile = ownProfile();
        TextView teams = profile.findViewById(R.id.teams_txt);
        // The profile fills in its text after loading, so the other fields are read only once the
        // teams line has appeared.
        TestSupport.waitUntil(() -> teams.getText().length() > 0);
        assertEquals("Major teams: Profile XI", teams.getText().toString());
        int[] ids = {R.id.name_txt, R.id.email_txt, R.id.mobile_txt, R.id.bat_matches, R.id.bat_runs, R.id.bat_highscore,
                R.id.bat_sixs, R.id.ball_matches, R.id.ball_wickets, R.id.ball_runs, R.id.ball_max_wkts};
        String[] shown = new String[ids.length];
        for (int i = 0; i < ids.length; i++) shown[i] = ((TextView) profile.findViewById(ids[i])).getText().toString();
        // Expected totals traced from the rows: batting matches 2, runs 6+30=36, high score 30,
        // sixes 1+2=3; bowling matches 2, wickets 2+1=3, runs conceded 10+25=35, best 2 wickets.
        assertEquals(Arrays.asList("acct.profile Tester", "acct.profile@example.com", "-", "2", "36", "30", "3", "2", "3", "35", "2"),
                Arrays.asList(shown));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit_player).getVisibility());

        // The edit button is shown on the profile opened as the signed-in player but hidden when
        // the intent carries another player's id.
        Player other = new Player();
        other.setPlayerId("someone-else");
        PlayerProfileActivity theirs = Robolectric.buildActivity(PlayerProfileActivity.class,
                new Intent().putExtra("player", other)).setup().get();
        assertEquals(View.GONE, theirs.findViewById(R.id.edit_player).getVisibility());
    }

    @Test
    public void editProfileValidatesSavesAndServesNewPhoto() throws Exception {
        String pid = TestSupport.signIn("acct.edit@example.com", "pw");
        PlayerProfileActivity profile = ownProfile();
        profile.findViewById(R.id.edit_player).performClick();
        Activity edit = Robolectric.buildActivity(PlayerEditActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // The edit form opens prefilled with the stored first name, acct.edit.
        assertEquals("acct.edit", ((TextView) edit.findViewById(R.id.first_name)).getText().toString());

        // The checks run first name, then email present, then email format, and every failure
        // leaves the stored player unchanged.
        type(edit, R.id.first_name, "");
        assertEquals("Required", click(edit, R.id.edit_player_btn, R.id.first_name));
        type(edit, R.id.first_name, "Edith");
        type(edit, R.id.email, "");
        assertEquals("Required", click(edit, R.id.edit_player_btn, R.id.email));
        type(edit, R.id.email, "edith@");
        assertEquals("Required valid email", click(edit, R.id.edit_player_btn, R.id.email));
        assertEquals("acct.edit", Backend.current.store.players.get(pid).firstName);

        type(edit, R.id.email, "acct.edith@example.com");
        type(edit, R.id.mobile, "5550199417");
        takeCroppedPhoto(edit);
        assertEquals("Player edited successfully!", toastAfterClick(edit, R.id.edit_player_btn));
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Saving starts the home screen and finishes the edit screen.
        assertTrue(edit.isFinishing());

        Store.Player p = Backend.current.store.players.get(pid);
        assertEquals(Arrays.asList("Edith", "acct.edith@example.com", "5550199417"), Arrays.asList(p.firstName, p.email, p.mobile));
        // The local PLAYER preferences now hold the saved fields, including the new image name.
        assertEquals(Arrays.asList("Edith", "acct.edith@example.com", "5550199417", p.image),
                Arrays.asList(TestSupport.prefs("PLAYER").getString("first_name", null), TestSupport.prefs("PLAYER").getString("email", null),
                        TestSupport.prefs("PLAYER").getString("mobile", null), TestSupport.prefs("PLAYER").getString("image", null)));
        // The image is fetched through the URL built from Constents.SERVER, PLAYERIMAGE and the
        // stored name, and it must be the same cropped JPEG.
        try (InputStream in = new URL(Constents.SERVER + Constents.PLAYERIMAGE + p.image).openStream()) {
            assertCroppedUpload(in.readAllBytes());
        }
    }

    @Test
    public void editSurvivesRecreationAndClosingMidUploadAndKeepsAccents() {
        String pid = TestSupport.signIn("acct.zoe@example.com", "pw");
        Player me = new Player();
        me.setPlayerId(pid);
        Intent start = new Intent().putExtra("player", me);
        // Recreating the edit screen mid-photo must still lead to the crop screen, as it does for
        // registration.
        assertEquals(CropImageActivity.class.getName(), PlayerTest.photoAcrossRecreate(
                Robolectric.buildActivity(PlayerEditActivity.class, start).setup()).getComponent().getClassName());
        ActivityController<PlayerEditActivity> c = Robolectric.buildActivity(PlayerEditActivity.class, start).setup();
        type(c.get(), R.id.first_name, "Zoë");
        type(c.get(), R.id.email, "acct.zoe@example.com");
        c.get().findViewById(R.id.edit_player_btn).performClick();
        // Destroying the activity right after the click, while the save is still running, must
        // close its dialog and still let the save finish.
        c.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitUntil(() -> {
            // The save completes after the activity is gone, so the store is read while holding
            // its lock. The accented name checks that the characters survive the request intact.
            synchronized (Backend.current.store) {
                return "Zoë".equals(Backend.current.store.players.get(pid).firstName);
            }
        });
    }
}
