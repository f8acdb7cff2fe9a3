/*
 * Checks what a page does when the app comes back to it: a quick clock-in once nextSignTime has
 * passed, an achievement push shown on the first page that resumes, and remote switches stored
 * after login. Each test starts from StartLoginTest.freshProcess and reads the
 * "SHARE_PREFER_USER_CENTER_INFO" preferences through user(). aboutInBackground leaves every page
 * stopped, so a later restart and resume of the about page acts like returning to the app.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.StartLoginTest.alert;
import static com.client.xrxs.com.xrxsapp.StartLoginTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.client.xrxs.com.xrxsapp.activity.AboutActivity;
import com.client.xrxs.com.xrxsapp.app.AppManager;
import com.client.xrxs.com.xrxsapp.widget.dialog.AchievementRemindDialog;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What every page does when it starts or resumes (quick clock-in, remote switches, achievement; ShareTest has the clipboard link). */
@RunWith(RobolectricTestRunner.class)
public class PageExtrasTest {
    @BeforeClass
    public static void backend() {
        // Called once before any test, so the backend exists before the first login.
        Robo.server();
    }

    @Before
    public void setUp() {
        // Resets process-wide state before each test, so preferences and pages from one test do
        // not leak into the next.
        StartLoginTest.freshProcess();
    }

    private static SharedPreferences user() {
        return prefs("SHARE_PREFER_USER_CENTER_INFO");
    }

    /** Logs in, opens the about page from the "mine" tab, then sends the app to the background (every page stops). */
    private static ActivityController<AboutActivity> aboutInBackground() {
        Activity main = MainFeedTest.login();
        Intent about = AccountTest.tapMineRow(main, R.id.tv_about);
        ActivityController<AboutActivity> page = Robolectric.buildActivity(AboutActivity.class, about).setup();
        // A bare Instrumentation is used only to call onStop on the covered pages.
        Instrumentation instrumentation = new Instrumentation();
        // The loop runs over a copy, so it is not affected if stopping a page changes AppManager's
        // list.
        for (Activity other : new ArrayList<>(AppManager.getInstance().getActivities())) {
            if (other != page.get()) {
                instrumentation.callActivityOnStop(other); // the pages it covered stopped as it opened
            }
        }
        // Pausing and stopping the about page last leaves no page resumed, which is the state of
        // an app in the background.
        page.pause().stop();
        return page;
    }

    @Test
    public void comingBackAfterNextSignTimeClocksIn() {
        ActivityController<AboutActivity> page = aboutInBackground();
        // nextSignTime is kept in seconds. Now minus 60 means the time passed a minute ago, so
        // coming back should clock in.
        user().edit().putString("nextSignTime", String.valueOf(System.currentTimeMillis() / 1000 - 60)).commit();
        page.restart().resume();
        Robo.waitUntil("the quick clock-in dialog", () -> alert("极速打卡成功") != null);
        // Text index 1 of the dialog is taken as its message, which must read 打卡时间为 followed by an
        // HH:mm time.
        String message = Robo.texts(alert("极速打卡成功").getWindow().getDecorView()).get(1);
        assertTrue(message, message.matches("打卡时间为\\d\\d:\\d\\d"));
        // Clocking in moves the stored time into the future, so the next return does not clock in
        // again.
        assertTrue(Long.parseLong(user().getString("nextSignTime", "0")) > System.currentTimeMillis() / 1000);
    }

    /** Before nextSignTime, coming back does not clock in. */
    @Test
    public void comingBackBeforeNextSignTimeDoesNothing() {
        ActivityController<AboutActivity> page = aboutInBackground();
        // One hour ahead, in seconds: the time has not come yet.
        String later = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
        user().edit().putString("nextSignTime", later).commit();
        page.restart().resume();
        // There is nothing to wait for here, so a fixed settle gives any clock-in time to show
        // before the check that none did.
        Robo.settle(500);
        assertNull(alert("极速打卡成功"));
        assertEquals(later, user().getString("nextSignTime", ""));
    }

    /** An achievement pushed while no page is open shows on the first page that resumes; the first logged-in page stores the remote switches. */
    @Test
    public void resumeShowsPendingAchievementAndStoresSwitches() {
        // The broadcast uses the push library's message action. Its extra JSON has type "11" and
        // carries the icon, description and colleague line.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED); // no page is open: the push keeps it
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"11\",\"icon\":\"" + Robo.server().url() + "img/a1.png\","
                + "\"description\":\"全勤达人\",\"colleague\":\"王强也获得了\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Running the main looper delivers the broadcast, so the description is stored before it
        // is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("全勤达人", user().getString("achievementDescription", ""));
        MainFeedTest.login();
        Dialog shown = null;
        // Keeps the last AchievementRemindDialog among all dialogs shown. If none was shown, shown
        // stays null and the next line throws NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown = d instanceof AchievementRemindDialog ? d : shown;
        }
        assertTrue(Robo.texts(shown.getWindow().getDecorView()).containsAll(java.util.List.of("全勤达人", "王强也获得了")));
        // The "?" default tells a cleared value from a missing key: showing the dialog must store
        // an empty description, so it shows only once.
        assertEquals("", user().getString("achievementDescription", "?"));
        // isFirst turning false marks that the remote switches have been stored.
        Robo.waitUntil("the remote switches", () -> !user().getBoolean("isFirst", true));
        assertTrue(user().getBoolean("viewSwitch", false));
        assertEquals("1", user().getString("watermark", ""));
        assertEquals(Robo.server().url() + "img/logo.png", user().getString("logo", ""));
    }
}
