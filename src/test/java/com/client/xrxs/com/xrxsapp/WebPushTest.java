/*
 * Checks the in-app web page, push handling and download completion against the backend that
 * Robo.server() returns, starting each test from StartLoginTest.freshProcess(). The web test
 * fetches the signed link and its redirect target itself and feeds the page events to the
 * WebView's own clients. It then calls the page bridge by reflection and answers geolocation
 * prompts for two origins. The push tests send JPush broadcasts and read Robolectric's
 * notification manager. The download test stores a file name under a download id in the
 * downloadcomplete preferences and sends DownloadManager's completion broadcast.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.StartLoginTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.client.xrxs.com.xrxsapp.activity.H5Activity;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.activity.NoticeDetailActivity;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The in-app web page with its location bridge, a push message, a finished download. */
@RunWith(RobolectricTestRunner.class)
public class WebPushTest {
    @BeforeClass
    public static void backend() {
        Robo.server();
    }


    @Before
    public void setUp() {
        // Runs before every test, so each one begins from the state freshProcess leaves.
        StartLoginTest.freshProcess();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Robolectric has no web engine: the test plays it (the signed link's entry page, then the page) through the view's own clients. */
    @Test
    public void webPageLoadsAndAnswersLocationBridge() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // The last known GPS fix is 31.23, 121.47; the bridge must later report exactly these
        // numbers as putLocation(31.23,121.47).
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = MainFeedTest.login();
        MainFeedTest.row(MainFeedTest.feed(main), "周报提醒").performClick();
        Activity h5 = Robo.open(MainFeedTest.started(main)); // isNeedZoom: waits for the entry page and the page
        assertTrue(h5 instanceof H5Activity);
        WebView web = Robo.view(h5, R.id.webview);
        String url = h5.getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(Robo.server().url() + "h5/weekly?xrxs_mtk="));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The entry page redirects by script through location.replace; the regex captures the
        // quoted target, which is resolved against the link and must give the server url plus
        // h5/weekly.
        Matcher entry = Pattern.compile("location\\.replace\\(\"(.*)\"\\)").matcher(fetch(url));
        assertTrue(entry.find());
        String page = new URL(new URL(url), entry.group(1)).toString();
        assertEquals(Robo.server().url() + "h5/weekly", page);
        assertTrue(fetch(page).contains("<title>周报</title>"));
        // Started and finished are fired for the link and then for the page, in the order a
        // redirecting load produces them, so the activity sees the final page finish.
        for (String loaded : List.of(url, page)) {
            shadowOf(web).getWebViewClient().onPageStarted(web, loaded, null);
            shadowOf(web).getWebViewClient().onPageFinished(web, loaded);
        }
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "周报");
        // The pause lets the loading dialog be dismissed; the loop then fails if any dialog that
        // shows 加载中... is still up.
        Robo.settle(1200);
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse("loading is dismissed", Robo.texts(d.getWindow().getDecorView()).contains("加载中...") && d.isShowing());
        }
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, Robo.view(h5, R.id.ll_error).getVisibility());
        assertTrue(Robo.texts(h5.getWindow().getDecorView()).contains("周报"));

        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // getMethod finds only public methods; setAccessible also lets the call go through when
        // the bridge class itself is not public.
        Method initLocation = bridge.getClass().getMethod("initLocation");
        initLocation.setAccessible(true);
        initLocation.invoke(bridge); // the page's script: android.initLocation()
        // The answer comes back as a javascript: URL load, so the last loaded URL carries the
        // coordinates.
        Robo.waitUntil("putLocation", () -> "javascript:putLocation(31.23,121.47)".equals(shadowOf(web).getLastLoadedUrl()));

        boolean[] allowed = new boolean[2];
        // Each callback stores allow in its own slot: [0] for the server's origin and [1] for an
        // unrelated one.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(Robo.server().url(), (origin, allow, retain) -> allowed[0] = allow);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://other.example/", (origin, allow, retain) -> allowed[1] = allow);
        assertTrue("the page's own origin gets the location", allowed[0]);
        assertFalse("another origin does not", allowed[1]);
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole body as UTF-8; a failed connection throws and fails the test.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The app runs (Main after login); the tap reaches the singleTask Main as a new intent. */
    @Test
    public void pushMessageNotifiesAndItsTapOpensTheRoute() {
        Map<String, Object> f2 = MainFeedTest.record("feeds", "feedId", "f2");
        synchronized (Robo.server()) {
            // Removing e1 from readBy under the lock lets the wait at the end see the read receipt
            // put e1 back.
            MainFeedTest.strs(f2, "readBy").remove("e1");
        }
        Activity main = MainFeedTest.login();
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "新公告：员工考勤管理制度");
        // The extra is a JSON string; type "5" with noticeId n3 routes the tap to
        // NoticeDetailActivity for n3, as asserted below.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"5\",\"noticeId\":\"n3\",\"feedId\":\"f2\"}");
        app().sendBroadcast(push);
        // Idling the main looper runs the receiver before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新公告：员工考勤管理制度", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The saved intent targets MainActivity and is delivered through callActivityOnNewIntent,
        // the way a singleTask activity that is already running receives a repeat launch.
        new Instrumentation().callActivityOnNewIntent(main, tap);
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("n3", notice.getStringExtra("noticeId"));
        Robo.waitUntil("the read receipt", () -> MainFeedTest.strs(f2, "readBy").contains("e1"));
    }

    /** A push whose extra has no type, or no number for it, is a plain message: no crash, no notification. */
    @Test
    public void pushWithoutNumericTypeIsAPlainMessage() {
        // Neither extra has a numeric type: the first has no type at all, and the second's type is
        // text.
        MainFeedTest.push("{\"feedId\":\"f2\"}");
        MainFeedTest.push("{\"type\":\"公告\"}");
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    @Test
    public void finishedDownloadToastsAndOpensTheFile() {
        // The preference key is the download id as the string "7"; the broadcast carries the same
        // id as a long extra.
        prefs("downloadcomplete").edit().putString("7", "放假安排.pdf").commit();
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file is expected in the app's external downloads directory, and only the paths are
        // compared.
        assertEquals(new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "放假安排.pdf").getPath(), open.getData().getPath());
    }
}
