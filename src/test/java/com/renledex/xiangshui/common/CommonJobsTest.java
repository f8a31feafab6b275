package com.renledex.xiangshui.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.renledex.standin.server.Catalogue;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.StandIn;
import com.renledex.xiangshui.common.activitys.ShareActivity;
import com.renledex.xiangshui.common.db.AdviceCommentDao;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SplashActivity;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.SleepUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages with their JS bridge and share sheet, app update, timezone, caches, network relay. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {

    /** The help centre opens the server's page; its file input offers pictures; the page's share call opens the share sheet, which shares. */
    @Test
    public void helpPageLoadsAndPageSharesAnArticle() throws Exception {
        AppDriver driver = AppDriver.loggedIn("common-i1@example.org", "secret9");
        driver.click("main_menu_dt_mine");
        driver.click("mine_item_setting");
        driver.click("setting_item_help");
        WebViewActivity web = (WebViewActivity) driver.current();
        WebView wv = (WebView) driver.view("webView");
        String url = shadowOf(wv).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StandIn.url() + "/h5/description/faqs.html?"));
        assertTrue(url, url.contains("userId=" + GlobalInfo.user.getUserId()));

        // a file input of the page offers a picture or a photo; cancelled, the page gets no file
        Uri[][] chosen = {{Uri.EMPTY}};
        assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, uris -> chosen[0] = uris, null));
        android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        options.cancel();
        driver.settle();
        assertNull(chosen[0]);

        WebViewActivity.Js2Android js = (WebViewActivity.Js2Android) shadowOf(wv).getJavascriptInterface("sleepace");
        js.shareArticle(StandIn.url() + "/h5/news/1.html", "Why we dream", "");
        driver.settle();
        ShareActivity share = (ShareActivity) driver.current();
        GridView grid = (GridView) driver.view("dialog_share_gd");
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        driver.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Intent result = shadowOf(share).getResultIntent();
        assertTrue(result.getBooleanExtra(ShareActivity.EXTRA_RESULT, false));
        assertEquals(SHARE_MEDIA.WEIXIN, result.getSerializableExtra(ShareActivity.EXTRA_PLATFORM));
    }

    /**
     * With a newer app on the server the start shows the update prompt; "upgrade" (past the
     * mobile-data warning) downloads the package the server serves and hands it to the installer.
     * A package the server does not have (not found) ends the upgrade as failed.
     */
    @Test
    public void newerAppIsOfferedAndDownloaded() throws Exception {
        JsonObject app = ((Catalogue) ReflectionHelpers.getField(StandIn.server().api(), "cat")).data
                .getAsJsonObject("versions").getAsJsonObject("app");
        JsonObject before = app.deepCopy();
        app.addProperty("appVerCode", 2);
        app.addProperty("appVerName", "2.0");
        // the device's storage is the one the app's paths were made from (fixed on a device; the sandbox
        // gives each test another folder while the app's constants keep the first one)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.FIRMWARE_DIR).getParent().getParent());
        try {
            AppDriver driver = AppDriver.started();
            assertEquals(SplashActivity.class, driver.current().getClass());
            driver.clickInDialog("btn_upgrede");
            driver.clickInDialog("bt_left"); // go on over mobile data

            File apk = new File(Constants.FIRMWARE_DIR, "2.0.apk");
            assertTrue(apk.getPath(), apk.exists());
            assertTrue(Arrays.equals(StandIn.server().api().file("app/2.0.apk"), Files.readAllBytes(apk.toPath())));
            assertTrue(driver.current() == null || !(driver.current() instanceof UpgradeActivity));

            app.addProperty("appVerCode", 3);
            app.addProperty("appVerName", "3.0?gone"); // the package's url: a path the server has no file at
            AppDriver again = AppDriver.started();
            again.clickInDialog("btn_upgrede");
            again.clickInDialog("bt_left");
            String failed = again.current().getString(com.renledex.xiangshui.R.string.package_download_fail);
            again.until(() -> again.texts().contains(failed));
            assertTrue(again.texts().toString(), again.current() instanceof UpgradeActivity && again.texts().contains(failed));
        } finally {
            for (String k : before.keySet()) {
                app.add(k, before.get(k));
            }
        }
    }

    /** An ignored version is not offered again at the next start; a newer one is. */
    @Test
    public void ignoredVersionIsNotOfferedAgain() throws Exception {
        JsonObject app = ((Catalogue) ReflectionHelpers.getField(StandIn.server().api(), "cat")).data
                .getAsJsonObject("versions").getAsJsonObject("app");
        JsonObject before = app.deepCopy();
        try {
            app.addProperty("appVerCode", 2);
            AppDriver first = AppDriver.started();
            assertEquals(SplashActivity.class, first.current().getClass());
            first.clickInDialog("btn_ignore");
            assertEquals(LoginActivity.class, first.current().getClass());
            assertEquals(LoginActivity.class, AppDriver.started().current().getClass());
            app.addProperty("appVerCode", 3);
            assertEquals(SplashActivity.class, AppDriver.started().current().getClass());
        } finally {
            for (String k : before.keySet()) {
                app.add(k, before.get(k));
            }
        }
    }


    /** A timezone change while logged in is uploaded to the server. */
    @Test
    public void timezoneChangeIsUploaded() throws Exception {
        AppDriver driver = AppDriver.loggedIn("common-k2@example.org", "secret9");
        TimeZone old = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            driver.settle();
            Thread.sleep(500);
            assertEquals(9 * 3600, StandIn.server().api().timezone(GlobalInfo.user.getUserId()));
        } finally {
            TimeZone.setDefault(old);
        }
    }

    /** The login fetches the advice text library and the addresses of the description pages. */
    @Test
    public void loginKeepsAdviceLibraryAndDescriptionUrls() throws Exception {
        AppDriver.loggedIn("common-k3@example.org", "secret9");
        AdviceCommentDao advice = new AdviceCommentDao();
        assertEquals(1, advice.getVersion());
        assertTrue(advice.getComment(), advice.getComment().contains("A good week."));
        assertEquals(StandIn.url() + "/h5/description/terms.html", SleepUtil.getDescUrl("terms"));
    }

    /** A web page that failed to load is reloaded when the system reports the network back. */
    @Test
    public void networkBackReloadsFailedPage() throws Exception {
        AppDriver driver = AppDriver.loggedIn("common-k4@example.org", "secret9");
        driver.click("main_menu_dt_mine");
        driver.click("mine_item_setting");
        driver.click("setting_item_help");
        WebView wv = (WebView) driver.view("webView");
        String url = shadowOf(wv).getLastLoadedUrl();
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net::ERR_INTERNET_DISCONNECTED", url);
        driver.settle();
        assertEquals(View.VISIBLE, driver.view("web_no_net").getVisibility());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.settle();
        assertEquals(View.GONE, driver.view("web_no_net").getVisibility());
        assertEquals(View.VISIBLE, wv.getVisibility());
    }
}
