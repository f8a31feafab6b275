package com.renledex.xiangshui.scenes.music;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renledex.xiangshui.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import org.robolectric.RuntimeEnvironment;

import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.StandIn;
import com.renledex.xiangshui.scenes.activitys.AlbumDetailActivity;
import com.renledex.xiangshui.scenes.activitys.MusicAlbumListActivity;
import com.renledex.xiangshui.scenes.activitys.MusicXiMaLaYaActivity;
import com.renledex.xiangshui.scenes.activitys.SleepActivity;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs F1-F4: online music through the audio SDK stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {

    /** F1: Home "music" tile, recommended albums, a category's album list. */
    @Test
    public void browseRecommendedAndCategoryAlbums() throws Exception {
        AppDriver driver = AppDriver.loggedIn("music-f1@example.org", "secret1");
        driver.click("item_xmly");
        assertEquals(MusicXiMaLaYaActivity.class, driver.current().getClass());
        // the catalogue's most played album heads the recommendations
        assertTrue(driver.texts().toString(), driver.texts().contains("Soft Piano for Sleep"));

        // search: typing gives suggestions, a suggestion gives the matching albums
        driver.click("iv_search");
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.et_key)).setText("ocean");
        driver.settle();
        AbsListView found = (AbsListView) pop.findViewById(R.id.listView);
        assertEquals("Ocean Waves", found.getAdapter().getItem(0));
        found.performItemClick(null, 0, 0);
        driver.settle();
        assertEquals("Ocean Waves", ((Album) found.getAdapter().getItem(0)).getAlbumTitle());
        assertEquals(1, found.getAdapter().getCount());
        pop.findViewById(R.id.tv_cancel).performClick();

        driver.click("rb_category");
        AbsListView grid = find(driver.current(), AbsListView.class);
        clickItem(driver, grid, textIndex(grid, "Nature Sounds"));
        assertEquals(MusicAlbumListActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("Rain at Night"));
        assertTrue(driver.texts().contains("Ocean Waves"));
        assertFalse(driver.texts().contains("Soft Piano for Sleep"));
    }

    /** F2: an album's tracks; collect it (server and "mine" tab), then uncollect it. */
    @Test
    public void albumDetailCollectAndUncollect() throws Exception {
        AppDriver driver = AppDriver.loggedIn("music-f2@example.org", "secret1");
        String cookie = session("music-f2@example.org", "secret1");
        driver.click("item_xmly");
        RecyclerView grid = find(driver.current(), RecyclerView.class);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick(); // first album after the header
        driver.settle();
        assertEquals(AlbumDetailActivity.class, driver.current().getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("Soft Piano 1"));

        driver.click("cb_collect");
        String held = call("/app-discovery/music/collections", "musicChannel=1000&type=1&scene=99", cookie);
        assertTrue(held, held.contains("\"musicId\":\"1001\""));

        driver.current().finish();
        driver.settle();
        driver.click("rb_mine");
        assertTrue(driver.texts().toString(), driver.texts().contains("Soft Piano for Sleep"));

        clickItem(driver, find(driver.current(), AbsListView.class), 0);
        assertTrue(((CheckBox) driver.view("cb_collect")).isChecked());
        driver.click("cb_collect");
        held = call("/app-discovery/music/collections", "musicChannel=1000&type=1&scene=99", cookie);
        assertFalse(held, held.contains("\"musicId\":\"1001\""));
    }

    /** F3: playing a track shows it on the music bar; next, pause and a tap on the bar. */
    @Test
    public void musicBarFollowsThePlayer() throws Exception {
        AppDriver driver = AppDriver.loggedIn("music-f3@example.org", "secret1");
        driver.click("item_xmly");
        find(driver.current(), RecyclerView.class).findViewHolderForAdapterPosition(2).itemView.performClick();
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains("Rain 1"));
        AbsListView list = (AbsListView) driver.view("listView");
        list.getChildAt(textIndex(list, "Rain 1") - list.getFirstVisiblePosition())
                .findViewById(R.id.iv_status).performClick();
        confirmDialog(driver);
        assertEquals("Rain 1", text(driver, "music_controller_tv_title"));
        assertTrue(driver.view("music_controller_im_play").isSelected());

        driver.click("music_controller_im_next");
        confirmDialog(driver);
        assertEquals("Rain 2", text(driver, "music_controller_tv_title"));

        driver.click("music_controller_im_play");
        assertFalse(driver.view("music_controller_im_play").isSelected());
        assertFalse(XmPlayerManager.getInstance(driver.current()).isPlaying());

        driver.click("album_detail_mbv");
        assertEquals(SleepActivity.class, driver.current().getClass());
    }

    // ---------------------------------------------------------------------------------------

    static String text(AppDriver driver, String id) {
        return ((android.widget.TextView) driver.view(id)).getText().toString();
    }

    /** Answers the app's last dialog with its left ("continue") button, if one is showing. */
    static void confirmDialog(AppDriver driver) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            d.findViewById(R.id.bt_left).performClick();
        }
        driver.settle();
    }

    /** A session of its own on the server for this account. */
    static String session(String email, String password) throws Exception {
        return StandIn.post("/pro/account/login", "username=" + email + "&password=" + password, null);
    }

    /** The server's reply to a form POST with this session. */
    static String call(String path, String form, String cookie) throws Exception {
        return StandIn.reply(path, form, cookie);
    }

    static <T extends View> T find(Activity a, Class<T> type) {
        T v = find(a.getWindow().getDecorView(), type);
        if (v == null) {
            throw new IllegalArgumentException("no shown " + type.getSimpleName() + " on " + a.getClass().getName());
        }
        return v;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The adapter position of the first row showing this text. */
    static int textIndex(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new IllegalArgumentException("no row " + text);
    }

    private static String textOf(View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(textOf(((ViewGroup) v).getChildAt(i))).append('|');
            }
        }
        return b.toString();
    }

    /** A tap on a list row (adapter position, headers counted). */
    static void clickItem(AppDriver driver, AbsListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        driver.settle();
    }
}
