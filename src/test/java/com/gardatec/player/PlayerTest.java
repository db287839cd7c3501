package com.gardatec.player;

import static com.gardatec.TestSupport.post;
import static com.gardatec.TestSupport.waitForToast;
import static com.gardatec.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gardatec.AppTestRunner;
import com.gardatec.R;
import com.gardatec.TestSupport;
import com.gardatec.crop.CropImageActivity;
import com.gardatec.home.HomeActivity;
import com.gardatec.team.Team;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(AppTestRunner.class)
public class PlayerTest {

    /** Clicks the photo trigger, takes a "photo" and passes it through the crop screen back to the screen. */
    public static void takePhoto(Activity a, View trigger) throws Exception {
        trigger.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity c = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        c.findViewById(R.id.crop_done).performClick();
        shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** Fills the add-player form (started with the caller's intent) and submits it; returns the screen. */
    public static Activity addPlayer(Intent start, String first, String email) {
        Activity a = Robolectric.buildActivity(PlayerAddActivity.class, start).setup().get();
        ((EditText) a.findViewById(R.id.first_name)).setText(first);
        ((EditText) a.findViewById(R.id.etemail)).setText(email);
        ShadowToast.reset();
        a.findViewById(R.id.add_player_btn).performClick();
        waitUntil(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    /** Seeds a player created (linked) by creator; returns its id. */
    public static String seedPlayer(String id, String first, String creator) {
        post("player/add_player", "player_id", id, "email", id + "@example.com", "mobile", "-",
                "first_name", first, "last_name", "Seed", "creater_id", creator);
        return id;
    }

    /** Lays the list out and returns the row view at position i. */
    public static View row(ListView l, int i) {
        l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 1080, 1920);
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    /** The player ids (or team titles) the list shows. */
    public static List<String> shown(ListView l) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            out.add(o instanceof Player ? ((Player) o).getPlayerId() : ((Team) o).getTeamTitle());
        }
        return out;
    }

    /** Intent the home screen's menu item starts. */
    public static Intent fromHome(int menuId) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(menuId);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void addPlayerValidatesTakesPhotoAndReturnsThePlayer() throws Exception {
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
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Player p = shadowOf(a).getResultIntent().getParcelableExtra("player");
        Store.Player stored = Backend.current.store.players.get(p.getPlayerId());
        assertEquals("Neo", p.getFirstName());
        assertEquals("neo.padd@example.com", stored.email);
        assertEquals(me, stored.createrId);
        assertEquals(stored.image, p.getImgUrl());
        assertTrue(Backend.current.store.images.containsKey("players/" + stored.image));

        Activity again = addPlayer(new Intent(), "Other", "NEO.padd@example.com");
        assertEquals("Email already exist!", waitForToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void linkedPlayersSearchResetAndOpenProfile() {
        String me = TestSupport.signIn("linked.owner@example.com", "pw");
        String l1 = seedPlayer(me + "_lk1", "Lara", me), l2 = seedPlayer(me + "_lk2", "Lenny", me);
        String other = seedPlayer("lk_other", "Quixotelk", "P0");
        Activity a = Robolectric.buildActivity(LinkedPlayerActivity.class, fromHome(R.id.nav_players)).setup().get();
        ListView list = a.findViewById(R.id.player_listview);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(l1, l2), shown(list));
        assertEquals(View.GONE, a.findViewById(R.id.selection_done).getVisibility());
        ((EditText) a.findViewById(R.id.player_search_txt)).setText("quixotelk");
        a.findViewById(R.id.search_player_btn).performClick();
        waitUntil(() -> shown(list).equals(Arrays.asList(other)));
        a.findViewById(R.id.reset).performClick();
        assertEquals(Arrays.asList(l1, l2), shown(list));
        list.performItemClick(row(list, 1), 1, 1);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(l2, ((Player) profile.getParcelableExtra("player")).getPlayerId());
    }
}
