/*
 * Robolectric tests for the add-player screen, the linked-player list and its row adapter. They
 * run against an in-process backend whose state is read back through Backend.current.store. Each
 * test signs in or seeds players with TestSupport posts, starts a screen from an intent, drives
 * its views, and waits with waitUntil for the asynchronous request before checking the store, the
 * result intent or the intent the screen starts next. The public static helpers here are also
 * imported by the team tests, so changing their behaviour affects both suites.
 */
package com.gardatec.player;

import static com.gardatec.TestSupport.post;
import static com.gardatec.TestSupport.waitForToast;
import static com.gardatec.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardatec.AppTestRunner;
import com.gardatec.R;
import com.gardatec.TestSupport;
import com.gardatec.crop.CropImageActivity;
import com.gardatec.home.HomeActivity;
import com.gardatec.team.Team;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(AppTestRunner.class)
public class PlayerTest {

    /** Clicks the photo trigger, takes a "photo" and passes it through the crop screen back to the screen. */
    public static void takePhoto(Activity a, View trigger) throws Exception {
        // The trigger opens a chooser dialog, and item 0 is the camera choice, which makes the
        // screen start the camera for a result.
        trigger.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // No camera app runs, so the test writes a 40x30 PNG itself to the path the screen put in
        // EXTRA_OUTPUT; mkdirs is needed because FileOutputStream fails when the parent directory
        // is missing.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing back RESULT_OK makes the screen read that file and start the crop screen for a
        // result, which is the next intent taken below.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // A real crop screen is built from the screen's own intent; its result code and intent are
        // forwarded unchanged, as the system would deliver them.
        Activity c = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        c.findViewById(R.id.crop_done).performClick();
        shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** "Take Photo", the screen is recreated while the camera runs, the photo comes back: returns what it starts. */
    public static Intent photoAcrossRecreate(ActivityController<? extends Activity> c) {
        // Recreating while the camera intent is pending replaces the activity, and the result
        // (RESULT_OK with null data) goes to the new instance. The returned intent therefore shows
        // whether the rebuilt screen still knows where the photo was written.
        c.get().findViewById(R.id.camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.recreate();
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
        return shadowOf(c.get()).getNextStartedActivity();
    }

    /** Fills the add-player form (started with the caller's intent) and submits it; returns the screen. */
    public static Activity addPlayer(Intent start, String first, String email) {
        // The caller's intent is passed through so the screen can be started as another screen
        // would start it, for example for a result from a team screen.
        Activity a = Robolectric.buildActivity(PlayerAddActivity.class, start).setup().get();
        ((EditText) a.findViewById(R.id.first_name)).setText(first);
        ((EditText) a.findViewById(R.id.etemail)).setText(email);
        // Resetting the toasts first means the wait below reacts only to a toast raised by this
        // submit.
        ShadowToast.reset();
        a.findViewById(R.id.add_player_btn).performClick();
        // Either outcome ends the wait: finishing means the player was added, and a toast means it
        // was refused. The caller tells which from the returned activity.
        waitUntil(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    /** Seeds a player created (linked) by creator; returns its id. */
    public static String seedPlayer(String id, String first, String creator) {
        // The email is derived from the id, so distinct ids never collide on the duplicate-email
        // check. creater_id is the field the store keeps as createrId, which decides whose linked
        // list the player appears in.
        post("player/add_player", "player_id", id, "email", id + "@example.com", "mobile", "-",
                "first_name", first, "last_name", "Seed", "creater_id", creator);
        return id;
    }

    /** Lays the list out and returns the row view at position i. */
    public static View row(ListView l, int i) {
        // A ListView has no child views until it is measured and laid out. The fixed 1080x1920
        // size makes the rows on screen exist before one is fetched.
        l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 1080, 1920);
        // Children are indexed from the first visible position, so with nothing scrolled, position
        // i is child i. A position off screen gives null.
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    /** The player ids (or team titles) the list shows. */
    public static List<String> shown(ListView l) {
        List<String> out = new ArrayList<>();
        // Adapter items are read instead of row views, so the list need not be laid out. Any item
        // that is not a Player is cast to Team.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            out.add(o instanceof Player ? ((Player) o).getPlayerId() : ((Team) o).getTeamTitle());
        }
        return out;
    }

    /** Intent the home screen's menu item starts. */
    public static Intent fromHome(int menuId) {
        // A real home screen is clicked, so tests start the target screen with exactly the extras
        // the navigation menu puts in its intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(menuId);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void addPlayerValidatesTakesPhotoAndReturnsThePlayer() throws Exception {
        // Validation runs one field at a time. Empty first name gives "Required" on it, then an
        // empty email gives "Required", then "neo@nowhere" gives "Required valid email".
        String me = TestSupport.signIn("padd.owner@example.com", "pw");
        PlayerAddActivity a = Robolectric.buildActivity(PlayerAddActivity.class).setup().get();
        EditText first = a.findViewById(R.id.first_name), email = a.findViewById(R.id.etemail);
        a.findViewById(R.id.add_player_btn).performClick();
        assertEquals("Required", first.getError());
        first.setText("Neo");
        a.findViewById(R.id.add_player_btn).performClick();
        assertEquals("Required", email.getError());
        email.setText("neo@nowhere");
        a.findViewById(R.id.add_player_btn).performClick();
        assertEquals("Required valid email", email.getError());
        takePhoto(a, a.findViewById(R.id.camera));
        email.setText("neo.padd@example.com");
        a.findViewById(R.id.add_player_btn).performClick();
        // The photo is taken before the last submit, so the stored player must carry the uploaded
        // image name and the image bytes must exist under "players/".
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Player p = shadowOf(a).getResultIntent().getParcelableExtra("player");
        Store.Player stored = Backend.current.store.players.get(p.getPlayerId());
        assertEquals("Neo", p.getFirstName());
        assertEquals("neo.padd@example.com", stored.email);
        // The creator stored is the signed-in id returned by signIn, not anything typed in the
        // form.
        assertEquals(me, stored.createrId);
        assertEquals(stored.image, p.getImgUrl());
        assertTrue(Backend.current.store.images.containsKey("players/" + stored.image));

        // The second email differs only in letter case ("NEO" versus "neo"), and it is still
        // refused with a toast while the screen stays open. The duplicate check therefore ignores
        // case.
        Activity again = addPlayer(new Intent(), "Other", "NEO.padd@example.com");
        assertEquals("Email already exist!", waitForToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void addPlayerSurvivesRecreationAndClosingMidUpload() {
        // Recreation mid-camera must still end in the crop screen being started.
        assertEquals(CropImageActivity.class.getName(), photoAcrossRecreate(
                Robolectric.buildActivity(PlayerAddActivity.class).setup()).getComponent().getClassName());
        ActivityController<PlayerAddActivity> c = Robolectric.buildActivity(PlayerAddActivity.class).setup();
        ((EditText) c.get().findViewById(R.id.first_name)).setText("Noël");
        ((EditText) c.get().findViewById(R.id.etemail)).setText("zoe.padd@example.com");
        c.get().findViewById(R.id.add_player_btn).performClick();
        // Destroying the screen right after submit must dismiss its progress dialog, while the
        // request itself still completes.
        c.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> {
            // The store is read under its own lock because the request finishing in the background
            // may be writing it. The non-ASCII name "Noël" must arrive unchanged.
            synchronized (Backend.current.store) {
                return Backend.current.store.players.values().stream().anyMatch(p -> "Noël".equals(p.firstName));
            }
        });
    }

    @Test
    public void linkedPlayerRowShowsItsOwnTickAndPicture() throws Exception {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        synchronized (Backend.current.store) {
            Backend.current.store.images.put("players/lpa.jpg", jpg.toByteArray());
        }
        Player a = new Player(), b = new Player();
        a.setImgUrl("lpa.jpg");
        // The adapter is driven directly with two fresh players, and only the first has an image
        // name, which points at the 24x24 JPEG placed in the store.
        LinkedPlayerAdapter adapter = new LinkedPlayerAdapter(RuntimeEnvironment.getApplication(), 0, new ArrayList<>(Arrays.asList(a, b)));
        View row = adapter.getView(0, null, null);
        ImageView img = row.findViewById(R.id.player_image);
        CheckBox tick = row.findViewById(R.id.selected_player);
        // Ticking the row's box writes the selection into the item itself as 1.
        tick.performClick();
        assertEquals(1, a.getSelected());
        waitUntil(() -> {
            // The image arrives on a delayed main-looper message, so each poll advances the clock
            // by 250 ms. A width of 24 tells the loaded JPEG apart from any placeholder.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 24;
        });
        Drawable pictureA = img.getDrawable();
        // Rebinding the same row to player b must clear the tick and replace a's picture, so a
        // recycled row keeps nothing of its former item.
        adapter.getView(1, row, null);
        assertFalse(tick.isChecked());
        assertNotSame(pictureA, img.getDrawable());
    }

    @Test
    public void linkedPlayersSearchResetAndOpenProfile() {
        String me = TestSupport.signIn("linked.owner@example.com", "pw");
        String l1 = seedPlayer(me + "_lk1", "Lara", me), l2 = seedPlayer(me + "_lk2", "Lenny", me);
        String other = seedPlayer("lk_other", "Quixotelk", "P0");
        // Opened from the home menu, the list shows only the players whose creator is the
        // signed-in user: l1 and l2, but not the player created by "P0". The selection "done"
        // button stays hidden.
        Activity a = Robolectric.buildActivity(LinkedPlayerActivity.class, fromHome(R.id.nav_players)).setup().get();
        ListView list = a.findViewById(R.id.player_listview);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(l1, l2), shown(list));
        assertEquals(View.GONE, a.findViewById(R.id.selection_done).getVisibility());
        ((EditText) a.findViewById(R.id.player_search_txt)).setText("quixotelk");
        a.findViewById(R.id.search_player_btn).performClick();
        waitUntil(() -> shown(list).equals(Arrays.asList(other)));
        a.findViewById(R.id.reset).performClick();
        // The linked list is checked right after reset without waiting, so reset restores the rows
        // without a new request.
        assertEquals(Arrays.asList(l1, l2), shown(list));
        // Tapping position 1 opens the profile of l2, passed as a Player parcel under "player".
        list.performItemClick(row(list, 1), 1, 1);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(l2, ((Player) profile.getParcelableExtra("player")).getPlayerId());
        // Two players share a non-ASCII first name. The lower-cased search must return both, in
        // seeding order.
        String z1 = seedPlayer("lk_zoe1", "Zoëlk", "P0"), z2 = seedPlayer("lk_zoe2", "Zoëlk", "P0");
        ((EditText) a.findViewById(R.id.player_search_txt)).setText("zoëlk");
        a.findViewById(R.id.search_player_btn).performClick();
        waitUntil(() -> shown(list).equals(Arrays.asList(z1, z2)));
    }
}
