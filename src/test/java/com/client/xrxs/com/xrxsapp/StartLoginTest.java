/*
 * These tests drive the splash, the SMS-code login and the trial sign-up through Robolectric
 * against one backend replacement that every test in the class shares. Before each test,
 * freshProcess resets the app's static start state and grants the permissions, so each test begins
 * like a newly launched install. The helpers type into fields, tap views, wait for toasts and find
 * shown dialogs by their texts. Tests that change the shared server state do so under the server's
 * lock. Most of them put the upgrade record back in a finally block, so later tests see no pending
 * update.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.MainFeedTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.activity.ExperienceInputInfoActivity;
import com.client.xrxs.com.xrxsapp.activity.LoginActivity;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.activity.MobileConfirmActivity;
import com.client.xrxs.com.xrxsapp.activity.WelcomeActivity;
import com.client.xrxs.com.xrxsapp.app.AppManager;
import com.client.xrxs.com.xrxsapp.state.GlobalState;

import backend.BackendServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The splash, logging in with an SMS code, the trial sign-up; the rules of the start. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    @BeforeClass
    public static void backend() {
        Robo.server();
    }

    /**
     * The phone used for the ordinary login; wrongCodeShowsServerMessage asks the server for the
     * last code sent to it.
     */
    static final String PHONE = "13800000000";

    /**
     * The four permissions granted in freshProcess and denied again in the trial test, so the
     * trial form has to ask for them.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** A new process of an install whose permissions were granted: the app's static page count and page list start empty. */
    static void freshProcess() {
        Robo.server();
        // These statics would otherwise keep the page count, page list and login flag left by an
        // earlier test in the same run, and the splash and login would then act on that stale
        // state.
        GlobalState.startedActivityCount = 0;
        AppManager.getInstance().getActivities().clear();
        AppManager.getInstance().loginStarting = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** Presses a dialog button (its listener runs from the main looper). */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The button listener's work is posted to the main looper, so the looper is idled to let
        // it run before the caller checks what it did.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sendCode(Activity login, String phone) {
        Robo.type(login, R.id.et_phone, phone);
        tapAndToast(login, R.id.tv_get_code, "验证码已发送");
    }

    /** Taps the view and waits for the toast it leads to. */
    static void tapAndToast(Activity activity, int id, String toast) {
        // The toast count is taken before the click, so an older toast with the same text cannot
        // satisfy the wait; only a new toast with this text ends it.
        int before = ShadowToast.shownToastCount();
        Robo.click(activity, id);
        Robo.waitUntil("the toast " + toast, () -> ShadowToast.shownToastCount() > before && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Map<String, Object> employee(String id) {
        return MainFeedTest.record("employees", "employeeId", id);
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The shown support AlertDialog whose texts include the given one. */
    static AlertDialog alert(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing count, and the first shown match wins. A dialog
            // that has been dismissed but is still in the shown list is skipped, and null means
            // that no showing dialog has the text.
            if (d instanceof AlertDialog && d.isShowing() && Robo.texts(d.getWindow().getDecorView()).contains(text)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with a reset page count, an empty page list,
        // a cleared login flag and granted permissions.
        freshProcess();
    }

    @Test
    public void splashWithoutTokenOpensLogin() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(Robo.texts(welcome.getWindow().getDecorView()).contains("Version 1.0"));
        // With no token stored, the page that follows the splash must be the login page, and the
        // splash finishes itself instead of staying on the back stack.
        Activity login = Robo.next(welcome);
        assertTrue(login instanceof LoginActivity);
        assertTrue(welcome.isFinishing());
        assertTrue(Robo.texts(Robo.view(login, R.id.ll_main)).contains("客服热线：400-800-0000"));
    }

    @Test
    public void loginWithSmsCodeStoresSessionAndOpensMain() {
        Activity main = login();
        assertTrue(main.getIntent().getBooleanExtra("isLoginSuccess", false));
        String token = prefs("userInfo").getString("token", "");
        // The token saved on the device must be one that the server has in its tokens map, which
        // shows it came from a real login reply.
        assertTrue(((Map<?, ?>) Robo.server().state().get("tokens")).containsKey(token));
        assertEquals("e1", prefs("SHARE_PREFER_USER_CENTER_INFO").getString("employeeId", ""));
        assertEquals("c1", prefs("SHARE_PREFER_USER_CENTER_INFO").getString("companyId", ""));
        String regId = prefs("jpush_stand_in").getString("registrationId", "?");
        // The upload happens after Main opens, so the test waits until the employee record's
        // deviceToken equals the stored registration id. The "?" default only matters when no id
        // was stored.
        Robo.waitUntil("the device token upload", () -> regId.equals(employee("e1").get("deviceToken")));
    }

    @Test
    public void splashWithTokenOpensMain() {
        login();
        Activity next = Robo.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertTrue(next instanceof MainActivity);
        // Without an upgrade in the server state, Main gets no updateInfo bundle.
        assertNull(next.getIntent().getBundleExtra("updateInfo"));
    }

    @Test
    public void forcedUpgradeShowsUpdateDialogWithoutCancel() {
        login();
        Map<String, Object> upgrade = (Map<String, Object>) Robo.server().state().get("upgrade");
        // Upgrade fields are changed under the server's lock, the same lock these tests take
        // around every change to the shared state.
        synchronized (Robo.server()) {
            upgrade.put("versionCode", 2);
            upgrade.put("isForce", "1");
        }
        try {
            Robo.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
            AlertDialog dialog = alert("版本更新");
            assertTrue(Robo.texts(dialog.getWindow().getDecorView()).containsAll(List.of("修复已知问题，提升稳定性", "确定")));
            // A forced update hides the negative button, so the dialog can only be confirmed.
            assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            // Confirming starts an ACTION_VIEW on the server's download path instead of a page of
            // the app.
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(Robo.server().url() + "download/xrxs.apk", download.getDataString());
        } finally {
            synchronized (Robo.server()) {
                upgrade.put("versionCode", 1);
                upgrade.put("isForce", "0");
            }
        }
    }

    @Test
    public void offlineSplashToastsAndMovesOn() {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the splash toast at once and move on to login without
        // waiting for any server reply.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPhoneFormatIsRefused() {
        Activity login = Robo.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        Robo.type(login, R.id.et_phone, "1380000");
        Robo.click(login, R.id.tv_get_code);
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        // The button keeps its original text, which shows that no countdown started for a number
        // refused on the device.
        assertEquals("获取验证码", ((TextView) Robo.view(login, R.id.tv_get_code)).getText().toString());
    }

    /** A number the server refuses: its message, and the code button comes back at once. */
    @Test
    public void refusedCodeRequestRestoresButton() {
        Activity login = Robo.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        // The doc comment has the server refusing this number, and its message happens to match
        // the local one, so tapAndToast's count check is what proves a new toast came.
        Robo.type(login, R.id.et_phone, "23800000000");
        tapAndToast(login, R.id.tv_get_code, "手机号格式错误");
        TextView button = Robo.view(login, R.id.tv_get_code);
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        Activity login = Robo.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        sendCode(login, PHONE);
        String code = Robo.server().lastCode(PHONE);
        // Picks a six-digit code that always differs from the one issued: if the issued code is
        // "000000", "000001" is typed instead.
        Robo.type(login, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        Robo.click(login, R.id.btn_login);
        Robo.waitUntil("the error toast", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login must neither start a page nor store a token; the empty default stands for
        // "no token saved".
        assertEquals("", prefs("userInfo").getString("token", ""));
    }

    /**
     * The login's code 2008 (unknown phone) -> the trial dialog -> the trial form, the permission request (9992) answered
     * with a grant, a location fix, startExperience, Main.
     */
    @Test
    public void unknownPhoneSignsUpForTrial() {
        String phone = "13912345678";
        Activity login = Robo.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        sendCode(login, phone);
        Robo.type(login, R.id.et_code, Robo.server().lastCode(phone));
        Robo.click(login, R.id.btn_login);
        // The dialog appears only after the server's reply, so the test waits for it and then
        // looks it up again to press confirm.
        Robo.waitUntil("the trial dialog", () -> alert("该手机号尚未开通账号，是否申请体验？") != null);
        press(alert("该手机号尚未开通账号，是否申请体验？"), DialogInterface.BUTTON_POSITIVE);
        Activity trial = Robo.next(login);
        assertTrue(trial instanceof ExperienceInputInfoActivity);
        assertEquals(phone, trial.getIntent().getStringExtra("mobile"));

        Application app = RuntimeEnvironment.getApplication();
        // The permissions are denied so that the confirm tap leads to the 9992 request instead of
        // going straight on.
        shadowOf(app).denyPermissions(PERMISSIONS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // A last known GPS fix is set so that the location step after the grant has a position to
        // report.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Robo.type(trial, R.id.et_company, "体验科技");
        Robo.type(trial, R.id.et_name, "王体验");
        Robo.type(trial, R.id.et_email, "wang@");
        Robo.click(trial, R.id.btn_confirm);
        // The invalid address is refused with a toast before any permission request is made.
        assertEquals("请输入合法邮箱", ShadowToast.getTextOfLatestToast());
        Robo.type(trial, R.id.et_email, "wang@example.com");
        Robo.click(trial, R.id.btn_confirm);
        assertEquals(9992, shadowOf(trial).getLastRequestedPermission().requestCode);
        // The permission dialog is recorded as a started activity, so it is taken off here;
        // Robo.next(trial) then finds Main.
        shadowOf(trial).getNextStartedActivity(); // the permission dialog
        String[] asked = shadowOf(trial).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // The grant is applied first and the result then delivered by hand, with four zeros, which
        // is PERMISSION_GRANTED for each permission in the request.
        trial.onRequestPermissionsResult(9992, asked, new int[]{0, 0, 0, 0});
        Activity main = Robo.next(trial);
        assertTrue(main instanceof MainActivity);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        String employeeId = prefs("SHARE_PREFER_USER_CENTER_INFO").getString("employeeId", "");
        Map<String, Object> me = employee(employeeId);
        // The new employee record on the server carries the phone and name typed on the trial
        // form.
        assertEquals(phone, me.get("mobile"));
        assertEquals("王体验", me.get("name"));
        assertTrue(prefs("SHARE_PREFER_USER_CENTER_INFO").getString("company", "").contains("体验科技"));
    }

    // ---- rules of the start ----

    /** A trial company's user logs in: the tip dialog first, its confirm opens Main. */
    @Test
    public void trialAccountLoginShowsTipThenMain() {
        String phone = "13911112222";
        synchronized (Robo.server()) {
            ((List<Map<String, Object>>) Robo.server().state().get("companies")).add(new java.util.HashMap<>(
                    Map.of("companyId", "c-trial", "name", "试用公司", "logo", "", "salaryDay", -1, "isExperience", true)));
            ((List<Map<String, Object>>) Robo.server().state().get("employees")).add(new java.util.HashMap<>(
                    Map.of("employeeId", "e-trial", "companyId", "c-trial", "name", "试用者", "mobile", phone)));
        }
        Activity login = Robo.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        sendCode(login, phone);
        Robo.type(login, R.id.et_code, Robo.server().lastCode(phone));
        Robo.click(login, R.id.btn_login);
        String tip = "您正在使用体验账号，可体验全部功能 15 天";
        Robo.waitUntil("the trial tip", () -> alert(tip) != null);
        // While the tip is showing, nothing has been started yet; Main follows only from the tip's
        // confirm.
        assertNull(shadowOf(login).peekNextStartedActivity());
        press(alert(tip), DialogInterface.BUTTON_POSITIVE);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The Main intent from the tip carries the same isLoginSuccess extra as an ordinary login.
        assertTrue(main.getBooleanExtra("isLoginSuccess", false));
    }

    /** A late upgrade reply: the timer waits for it, and the one page it opens carries the forced update. */
    @Test
    @SuppressWarnings("unchecked")
    public void splashWaitsForLateUpgradeReplyAndJumpsOnce() {
        BackendServer server = Robo.server();
        Map<String, Object> upgrade = (Map<String, Object>) server.state().get("upgrade");
        Activity welcome;
        try {
            // The splash is built and its timer run for 1600 ms while this thread holds the
            // server's lock, which is what makes the upgrade reply late. No page may open during
            // that time.
            synchronized (server) {
                upgrade.put("versionCode", 2);
                upgrade.put("isForce", "1");
                welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
                ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
                assertNull(shadowOf(welcome).getNextStartedActivity());
            }
            // Once the lock is released, the reply arrives and exactly one page opens, carrying
            // the forced-update flag.
            Robo.waitUntil("the jump after the reply", () -> shadowOf(welcome).peekNextStartedActivity() != null);
            assertTrue(shadowOf(welcome).getNextStartedActivity().getBundleExtra("updateInfo").getBoolean("isForcedUpdate"));
            Robo.settle(300);
            // After another 300 ms nothing else has been started, so the timer did not open a
            // second page.
            assertNull(shadowOf(welcome).getNextStartedActivity());
        } finally {
            synchronized (server) {
                upgrade.put("versionCode", 1);
                upgrade.put("isForce", "0");
            }
        }
    }

    /** Back on the splash: neither the timer nor the upgrade reply opens a page afterwards. */
    @Test
    public void splashLeftWithBackOpensNothing() {
        ActivityController<WelcomeActivity> splash;
        // Back is pressed and the splash destroyed while the server's lock is held, so the upgrade
        // reply can only come after the splash has gone.
        synchronized (Robo.server()) {
            splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
            splash.get().onBackPressed();
            splash.pause().stop().destroy();
        }
        // 1800 ms lets the splash timer and the late reply both run, and neither may start a page.
        Robo.settle(1800);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** The 2006 replies of a page's start (getMobile, viewSwitch, quick clock-in) open one login page; while it is open, another 2006 opens none. */
    @Test
    public void expiredSessionOpensLoginOnce() {
        // A token the server never issued, so the page's start requests get the expired-session
        // reply.
        prefs("userInfo").edit().putString("token", "expired").commit();
        Activity page = Robolectric.buildActivity(MobileConfirmActivity.class).setup().get();
        Robo.waitUntil("the login page", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent first = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), first.getComponent().getClassName());
        Robo.settle(500);
        // The other 2006 replies from the same start are settled, and none of them starts a second
        // login page.
        assertNull(shadowOf(page).getNextStartedActivity());
        // Once the login page is open, a further 2006 from a tap only shows the toast and starts
        // nothing.
        Robo.open(first);
        Robo.click(page, R.id.id_mobile_confirm_get_code);
        Robo.waitUntil("the second 2006", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
