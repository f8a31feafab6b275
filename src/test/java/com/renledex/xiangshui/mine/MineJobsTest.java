/*
 * Robolectric tests that walk the app's Mine tab screens through AppDriver and then check the
 * outcome on the StandIn server. Most tests start from mineTab, which logs a fresh e-mail account
 * in and opens the tab. The UI is driven by view-id names, and server state is read back with form
 * POSTs through call and loginData. Some tests play a second account by keeping the cookie that
 * StandIn.register returns. The view helpers at the end search view trees depth-first, and row
 * lays a ListView out so that its rows exist as children.
 */
package com.renledex.xiangshui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.StandIn;
import com.renledex.xiangshui.common.bean.Message;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.db.MessageDao;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.mine.activitys.FriendAddActivity;
import com.renledex.xiangshui.mine.activitys.FriendCenterActivity;
import com.renledex.xiangshui.mine.activitys.FriendDetailActivity;
import com.renledex.xiangshui.mine.activitys.FriendRequestActivity;
import com.renledex.xiangshui.mine.activitys.ImageCropActivity;
import com.renledex.xiangshui.mine.activitys.MessageCenterActivity;
import com.renledex.xiangshui.mine.activitys.MessageDetailActivity;
import com.renledex.xiangshui.mine.activitys.SettingActivity;
import com.renledex.xiangshui.mine.activitys.SuggestionFeedbackActivity;
import com.renledex.xiangshui.mine.activitys.UserInfoActivity;
import com.renledex.xiangshui.splash.activities.SplashActivity;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, friends, friend requests, messages, feedback, settings and about, through the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /** A gallery picture is cropped, a nickname typed; leaving the screen uploads both. */
    @Test
    public void editProfileUploadsCroppedAvatarAndNickname() throws Exception {
        // Each test uses its own e-mail, so the account and its friends start empty on the server.
        AppDriver driver = mineTab("mine-h1@example.org");
        driver.click("mine_im_portrait");
        UserInfoActivity info = (UserInfoActivity) driver.current();

        // a picture picked in the gallery
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A real 120x80 red PNG is written to the cache directory, so the gallery result below
        // points at a file that can be read and cropped.
        Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream o = new FileOutputStream(shot)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        driver.click("userinfo_item_portrait");
        driver.click("userinfo_tv_get_portrait_photo");
        // getNextStartedActivityForResult takes one queued start at a time, so the loop drains the
        // starts made before the picker until it reaches the ACTION_PICK intent.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_PICK.equals(pick.getAction())) { // earlier screens' starts
            pick = shadowOf(info).getNextStartedActivityForResult().intent;
        }
        // The picker's answer is delivered as RESULT_OK with the file's URI as data, and settle
        // lets the app react to it; the next assertion expects the crop screen to have opened.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        driver.settle();

        assertEquals(ImageCropActivity.class, driver.current().getClass());
        // The header's right button on the crop screen confirms the crop and must return to the
        // profile screen.
        driver.click("header_tv_right");
        assertEquals(UserInfoActivity.class, driver.current().getClass());

        // The nick item is a composite view, so editText finds the EditText inside it.
        editText(driver.view("userinfo_item_nick")).setText("Mina");
        // Finishing the profile screen is what sends the edits; the server is only checked after
        // settle.
        info.finish();
        driver.settle();

        // The login reply is how the server's stored user is read back, with nickname and avatar
        // inside its user object.
        JsonObject user = loginData("mine-h1@example.org").getAsJsonObject("user");
        assertEquals("Mina", user.get("nickname").getAsString());
        // The avatar value is also the assertion message, so a failure shows what the server
        // holds.
        assertTrue(user.get("avatar").getAsString(), user.get("avatar").getAsString().contains("/files/avatar/"));
        // The app's in-memory user must carry the new nickname as well, not just the server.
        assertEquals("Mina", GlobalInfo.user.getNickname());
    }

    /**
     * Search a user and ask to be friends; once the other side agrees the friend is listed; a remark
     * name typed on the friend's detail reaches the server; deleting the friend there removes the friendship.
     */
    @Test
    public void friendsSearchAddListRemarkAndDelete() throws Exception {
        // Account B exists only on the server; its cookie lets the test act as B through call.
        String cookieB = StandIn.register("mine-h3-b@example.org", "secret3");
        AppDriver driver = mineTab("mine-h3-a@example.org");
        driver.click("mine_item_friend");
        assertEquals(FriendCenterActivity.class, driver.current().getClass());
        driver.click("header_tv_right");
        assertEquals(FriendAddActivity.class, driver.current().getClass());
        driver.type("friend_add_et_account", "mine-h3-b@example.org");
        driver.click("friend_add_im_search");
        assertEquals(FriendDetailActivity.class, driver.current().getClass());
        // The operation button asks for confirmation; the dialog's right button sends the friend
        // request.
        driver.click("friend_detail_tv_operation");
        driver.clickInDialog("unified_btn_right");

        // B's request list must hold exactly A's request, and its userId is what B agrees to.
        JsonArray requests = call("/pro/account/friend/request/list", "", cookieB).getAsJsonArray("data");
        assertEquals(1, requests.size());
        int idA = requests.get(0).getAsJsonObject().get("userId").getAsInt();
        call("/pro/account/friend/agree", "friendUserId=" + idA, cookieB);

        // Finishing the detail and search screens leads back to the friend list, which must show B
        // after the agreement.
        driver.current().finish(); // back from the search screen to the list, which reloads
        driver.settle();
        FriendCenterActivity center = (FriendCenterActivity) driver.current();
        ListView list = (ListView) driver.view("friend_center_slv");
        assertEquals(1, list.getAdapter().getCount());
        User friend = (User) list.getAdapter().getItem(0);
        assertEquals("mine-h3-b@example.org", friend.getEmail());
        // driver.texts() doubles as the failure message, listing every text on screen.
        assertTrue(driver.texts().toString(), driver.texts().contains(friend.getDisplayName()));

        // with a friend, the ranking row opens the server's ranking page
        center.finish();
        driver.settle();
        driver.click("mine_item_ranking_list");
        String rank = shadowOf((WebView) driver.view("webView")).getLastLoadedUrl();
        // Only the prefix is checked, since the page address carries a query string after "?".
        assertTrue(rank, rank.startsWith(StandIn.url() + "/h5/description/rank.html?"));

        // the friend's detail, as the friend's report screen opens it
        driver.launch(new Intent(center, FriendDetailActivity.class).putExtra("extra_friend", friend));
        editText(driver.view("friend_detail_si_remarkname")).setText("Bee");
        driver.current().finish();
        driver.settle();
        // A has exactly one friend here, so the first entry of A's friends in the login data is B.
        JsonObject remarked = friendsOf("mine-h3-a@example.org").get(0).getAsJsonObject();
        assertEquals("Bee", remarked.get("remarkName").getAsString());

        driver.launch(new Intent(center, FriendDetailActivity.class).putExtra("extra_friend", friend));
        driver.click("friend_detail_tv_operation");
        // Here the dialog's left button confirms deleting the friend; the result is checked from
        // B's side.
        driver.clickInDialog("unified_btn_left");
        assertEquals(0, call("/pro/account/friend/list", "", cookieB).getAsJsonObject("data")
                .getAsJsonArray("friends").size());
    }

    /** The search refuses an empty, malformed or own account, and says so when nobody has it. */
    @Test
    public void friendSearchRefusals() throws Exception {
        AppDriver driver = mineTab("mine-h3-rules@example.org");
        driver.click("mine_item_friend");
        driver.click("header_tv_right");
        // Each case pairs the typed text with the name of the string resource expected as the
        // toast, and the screen must stay on FriendAddActivity.
        String[][] cases = {
                {"", "insert_friend_account"},
                {"not an account", "account_type_erro"},
                {"mine-h3-rules@example.org", "self_account_no_attention"},
                {"nobody-here@example.org", "search_friend_failed"}};
        for (String[] c : cases) {
            driver.type("friend_add_et_account", c[0]);
            driver.click("friend_add_im_search");
            assertEquals(c[0], FriendAddActivity.class, driver.current().getClass());
            // The resource name is resolved at runtime, so the expected toast text follows the
            // app's own strings.
            int res = driver.current().getResources().getIdentifier(c[1], "string", driver.current().getPackageName());
            assertEquals(c[0], driver.current().getString(res), AppDriver.lastToast());
        }
    }

    /** Two people ask; one is accepted with the row's button, the other ignored with the swipe menu. */
    @Test
    public void friendRequestsAcceptAndIgnore() throws Exception {
        String cookieB = StandIn.register("mine-h4-b@example.org", "secret4");
        String cookieC = StandIn.register("mine-h4-c@example.org", "secret4");
        // Distinct nicknames let row() tell the two requests apart by the text shown.
        call("/pro/account/user/edit", "nickname=Bea", cookieB);
        call("/pro/account/user/edit", "nickname=Cal", cookieC);
        AppDriver driver = mineTab("mine-h4-a@example.org");
        // The requests are made after A has logged in, so the list opened below loads them from
        // the server.
        call("/pro/account/friend/request/v2", "username=" + enc("mine-h4-a@example.org"), cookieB);
        call("/pro/account/friend/request/v2", "username=" + enc("mine-h4-a@example.org"), cookieC);

        // The notices icon on the Mine tab opens the friend-request list.
        driver.click("mine_im_right_notices");
        assertEquals(FriendRequestActivity.class, driver.current().getClass());
        ListView list = (ListView) driver.view("friend_request_slv");
        assertEquals(2, list.getAdapter().getCount());

        // row lays the list out first; clicking the operation text on Bea's row accepts her.
        View rowB = row(list, "Bea");
        rowB.findViewById(R.id.friend_request_item_tv_operation).performClick();
        driver.settle();
        // An accepted request leaves the list, and B's friend list gains A.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, call("/pro/account/friend/list", "", cookieB).getAsJsonObject("data")
                .getAsJsonArray("friends").size());

        View rowC = row(list, "Cal");
        // The swipe menu's delete text is already in the row's view tree, so it is found by text
        // and clicked without a swipe.
        textView((ViewGroup) rowC, driver.current().getString(R.string.delete)).performClick();
        driver.settle();
        assertEquals(0, list.getAdapter().getCount());
        // With no requests left, the empty-state view must show.
        assertEquals(View.VISIBLE, driver.view("message_center_ll_no_request").getVisibility());
        // Afterwards the server counts no unread requests, and A's only friend is Bea, not Cal.
        JsonObject login = loginData("mine-h4-a@example.org");
        assertEquals(0, login.get("unReadFriendRequest").getAsInt());
        assertEquals(1, login.getAsJsonArray("friends").size());
        assertEquals(0, call("/pro/account/friend/list", "", cookieC).getAsJsonObject("data")
                .getAsJsonArray("friends").size());
    }

    /**
     * A push that names the message page opens the message centre after the start; it lists the
     * server's messages (a friend request's too) and a text message opens its detail.
     */
    @Test
    public void pushOpensMessageCentreAndDetail() throws Exception {
        String cookieB = StandIn.register("mine-h5-b@example.org", "secret5");
        // A's login is set up first; then B's request makes a friend-request message exist before
        // the start.
        AppDriver.loggedIn("mine-h5-a@example.org", "secret9");
        call("/pro/account/friend/request/v2", "username=" + enc("mine-h5-a@example.org"), cookieB);

        AppDriver driver = new AppDriver();
        // The extras are what a push notification would carry; this test expects them to lead past
        // the splash to the message centre.
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("extra_type", "0").putExtra("extra_page", "2"));
        assertEquals(MessageCenterActivity.class, driver.current().getClass());
        ListView list = (ListView) driver.view("message_center_lv_message");
        int welcome = -1;
        List<String> descriptions = new ArrayList<>();
        // The list can hold rows that are not Message objects, so only Message rows are counted
        // and the welcome row's position is recorded.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Message) {
                Message m = (Message) list.getItemAtPosition(i);
                descriptions.add(m.getDescription());
                if ("Thanks for joining.".equals(m.getDescription())) {
                    welcome = i;
                }
            }
        }
        // Exactly two messages are expected, with the friend request first.
        assertEquals(descriptions.toString(), 2, descriptions.size());
        assertTrue(descriptions.toString(), descriptions.get(0).contains("wants to be your friend"));
        // The click uses no view, and the row position as the id.
        list.performItemClick(null, welcome, welcome);
        driver.settle();
        assertEquals(MessageDetailActivity.class, driver.current().getClass());
        assertEquals("Thanks for joining. Sleep well!",
                driver.text("message_detail_tv_content"));
        // the listed messages are kept on the phone for the message centre without a network
        assertTrue(driver.until(() -> !new MessageDao().queryData(0, 10).isEmpty()));
    }

    /** A typed suggestion is sent with the account's e-mail as contact; the screen closes. */
    @Test
    public void feedbackReachesServer() throws Exception {
        // The contact field is left empty here, so the account's e-mail must be used as the
        // contact.
        AppDriver driver = mineTab("mine-h6@example.org");
        driver.click("mine_item_feedback");
        assertEquals(SuggestionFeedbackActivity.class, driver.current().getClass());
        driver.type("suggestion_feedback_et_suggestion", "The alarm is too quiet");
        driver.click("header_tv_right");

        JsonObject sent = null;
        // All feedback on the server is scanned, and the entry with this exact message is kept.
        for (JsonObject f : StandIn.server().api().feedback()) {
            if (f.get("message").getAsString().equals("The alarm is too quiet")) {
                sent = f;
            }
        }
        assertTrue("no feedback on the server", sent != null);
        assertEquals("mine-h6@example.org", sent.get("email").getAsString());
        // After sending, the current screen must no longer be the feedback screen.
        assertTrue(driver.current().getClass().getName(), !(driver.current() instanceof SuggestionFeedbackActivity));
    }

    /** No contact, a contact that is neither e-mail nor phone, or no message: nothing is sent. */
    @Test
    public void feedbackRefusesBadContactOrEmptyMessage() throws Exception {
        AppDriver driver = mineTab("mine-h6-rules@example.org");
        driver.click("mine_item_feedback");
        // Each case holds the contact, the message and the name of the toast string expected; both
        // fields are retyped each round.
        String[][] cases = {
                {"", "Too quiet", "contact_empty"},
                {"not a contact", "Too quiet", "contact_error"},
                {"me@example.org", "", "feedback_msg_empty"}};
        for (String[] c : cases) {
            driver.type("suggestion_feedback_et_contact", c[0]);
            driver.type("suggestion_feedback_et_suggestion", c[1]);
            // After every refused send the screen must stay open, which is checked after the loop.
            driver.click("header_tv_right");
            int res = driver.current().getResources().getIdentifier(c[2], "string", driver.current().getPackageName());
            assertEquals(c[0] + "/" + c[1], driver.current().getString(res), AppDriver.lastToast());
        }
        assertEquals(SuggestionFeedbackActivity.class, driver.current().getClass());
        // No feedback may have reached the server under either address used in this test.
        for (JsonObject f : StandIn.server().api().feedback()) {
            assertTrue(f.toString(), !f.get("email").getAsString().equals("me@example.org")
                    && !f.get("email").getAsString().equals("mine-h6-rules@example.org"));
        }
    }

    /**
     * Settings show the cache size and clear the cache; about shows the installed version as the
     * newest and opens the server's terms page.
     */
    @Test
    public void settingsClearCacheAndAbout() throws Exception {
        AppDriver driver = mineTab("mine-h7@example.org");
        // A 4096-byte file under Constants.FIRMWARE_DIR gives the cache a size; only a change in
        // the shown size is asserted, not its value.
        File cached = new File(Constants.FIRMWARE_DIR, "old.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[4096]);
        driver.click("mine_item_setting");
        assertEquals(SettingActivity.class, driver.current().getClass());
        String sizeBefore = ((SettingItem) driver.view("setting_item_clear_cache")).getSubTitle();
        driver.click("setting_item_clear_cache");
        // The dialog's confirm button clears the cache, and the file must be gone afterwards.
        driver.clickInDialog("dialog_exit_confirm");
        assertTrue(!cached.exists());
        String sizeAfter = ((SettingItem) driver.view("setting_item_clear_cache")).getSubTitle();
        assertTrue(sizeBefore + " -> " + sizeAfter, !sizeBefore.equals(sizeAfter));

        driver.click("setting_item_about");
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains(driver.current().getString(R.string.newest_version)));
        // The version row is formatted from cur_app_version with "1.0" as the expected installed
        // version.
        assertTrue(texts.toString(), texts.contains(driver.current().getString(R.string.cur_app_version, "1.0")));
        driver.click("about_item_terms");
        String url = shadowOf((WebView) driver.view("webView")).getLastLoadedUrl();
        // As with the ranking page, only the prefix before the query string is checked.
        assertTrue(url, url.startsWith(StandIn.url() + "/h5/description/terms.html?"));
    }

    // ---------------------------------------------------------------------------------------------

    private static AppDriver mineTab(String email) throws IOException {
        // Every account is logged in with the same fixed password, which loginData relies on.
        AppDriver driver = AppDriver.loggedIn(email, "secret9");
        driver.click("main_menu_dt_mine");
        return driver;
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** A form POST on the stand-in server; returns the whole reply (status must be 0). */
    private static JsonObject call(String path, String form, String cookie) throws IOException {
        // A non-zero status fails the test, with the raw reply as the message.
        String reply = StandIn.reply(path, form, cookie);
        JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
        assertEquals(reply, 0, json.get("status").getAsInt());
        return json;
    }

    /** The login reply's data of an account (password "secret9"), as the server now holds it. */
    private static JsonObject loginData(String email) throws IOException {
        // Logging in again returns the server's current view of the account; no cookie is sent.
        return call("/pro/account/login", "username=" + enc(email) + "&password=secret9", null)
                .getAsJsonObject("data");
    }

    private static JsonArray friendsOf(String email) throws IOException {
        // The friend entries come from the login reply, each carrying fields such as remarkName.
        return loginData(email).getAsJsonArray("friends");
    }

    /**
     * The search is depth-first in child order and returns the first EditText found, or null when
     * the tree has none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Only an exact text match counts, and nested groups are searched before the next sibling.
     */
    private static TextView textView(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
            if (v instanceof ViewGroup) {
                TextView t = textView((ViewGroup) v, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The list row showing text (the list laid out first). */
    private static View row(ListView list, String text) {
        // A ListView only creates child rows once measured and laid out; a 1080x1920 box is used,
        // so only rows that fit become children, and an AssertionError is thrown if none matches.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (textView((ViewGroup) r, text) != null) {
                return r;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
