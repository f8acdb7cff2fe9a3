/*
 * Robolectric tests that drive the account pages from the mine tab against the backend from
 * Robo.server(). They check screens, dialogs, started intents, toasts and the backend state the
 * app changed. Each test starts from StartLoginTest.freshProcess and reaches its page by logging
 * in and tapping a mine-tab row. Shared server state is read and changed under a lock on the
 * server object, and the phone-change test puts the employee's mobile number back afterwards, so
 * later tests still find PHONE.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.AttendancePayrollTest.text;
import static com.client.xrxs.com.xrxsapp.StartLoginTest.PHONE;
import static com.client.xrxs.com.xrxsapp.StartLoginTest.alert;
import static com.client.xrxs.com.xrxsapp.StartLoginTest.employee;
import static com.client.xrxs.com.xrxsapp.StartLoginTest.prefs;
import static com.client.xrxs.com.xrxsapp.StartLoginTest.press;
import static com.client.xrxs.com.xrxsapp.StartLoginTest.tapAndToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.client.xrxs.com.xrxsapp.activity.AboutActivity;
import com.client.xrxs.com.xrxsapp.activity.AccountSecurityActivity;
import com.client.xrxs.com.xrxsapp.activity.LoginActivity;
import com.client.xrxs.com.xrxsapp.activity.UpdatePhoneActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account security page, logging out, changing the bound phone, the about page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Touches the backend once for the class, before any test runs.
     */
    @BeforeClass
    public static void backend() {
        Robo.server();
    }


    @Before
    public void setUp() {
        StartLoginTest.freshProcess();
    }

    /** Opens the "mine" tab, waits for its profile, taps the row and returns the intent it starts. */
    static Intent tapMineRow(Activity main, int row) {
        Robo.click(main, R.id.rl_mine);
        // The profile counts as loaded once the stored name is non-empty; the row is only tapped
        // after that.
        Robo.waitUntil("the profile", () -> !prefs("SHARE_PREFER_USER_CENTER_INFO").getString("name", "").isEmpty());
        Robo.click(main, row);
        // A one-element array lets the lambda hand out the intent it found; the loop keeps it
        // because getNextStartedActivity hands each intent out only once.
        Intent[] started = new Intent[1];
        Robo.waitUntil("the page of the row", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    private static Activity fromMineTab(int row) {
        // Opens the started page as its own activity, so tests work on it directly.
        return Robo.open(tapMineRow(MainFeedTest.login(), row));
    }

    /**
     * Checks that the hotline dialog shows the number and that its positive button starts
     * ACTION_DIAL with that number as a tel: URI.
     */
    private static void hotlineDialogDials(Activity page) {
        AlertDialog dialog = alert("客服热线");
        assertTrue(Robo.texts(dialog.getWindow().getDecorView()).contains("400-800-0000"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Read right after the press, with no wait, so the button must start the dial intent at
        // once.
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-0000", dial.getDataString());
    }

    @Test
    public void accountSecurityShowsNamePhoneAndHotline() {
        Activity page = fromMineTab(R.id.tv_account_security);
        assertTrue(page instanceof AccountSecurityActivity);
        assertEquals("张伟", text(page, R.id.tv_name));
        assertEquals(PHONE, text(page, R.id.tv_phone));
        assertEquals("客服热线 400-800-0000", text(page, R.id.tv_help_phone));
        Robo.click(page, R.id.tv_help_phone);
        hotlineDialogDials(page);
    }

    @Test
    public void logoutEndsSessionAndOpensLogin() {
        Activity page = fromMineTab(R.id.tv_account_security);
        // Read before logging out, so the test can later check that the server dropped exactly
        // this session.
        String token = prefs("userInfo").getString("token", "");
        Robo.click(page, R.id.tv_logout);
        press(alert("是否退出登录？"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        // Waits until the server's token map has lost this token and the stored token is empty;
        // the profile's employeeId must then be cleared too.
        Robo.waitUntil("the session to end", () -> !((Map<?, ?>) Robo.server().state().get("tokens")).containsKey(token)
                && prefs("userInfo").getString("token", "").isEmpty());
        assertEquals("", prefs("SHARE_PREFER_USER_CENTER_INFO").getString("employeeId", ""));
    }

    /** With the server out of reach the logout still ends the session stored on the device. */
    @Test
    public void logoutOfflineClearsStoredSession() {
        Activity page = fromMineTab(R.id.tv_account_security);
        Robo.click(page, R.id.tv_logout);
        // The confirm press and the wait both run while the backend is unreachable, so the stored
        // token and employeeId must be cleared without any server reply.
        Robo.serverDown(() -> {
            press(alert("是否退出登录？"), DialogInterface.BUTTON_POSITIVE);
            Robo.waitUntil("the session to be cleared", () -> prefs("userInfo").getString("token", "").isEmpty()
                    && prefs("SHARE_PREFER_USER_CENTER_INFO").getString("employeeId", "").isEmpty());
        });
    }

    @Test
    public void changeBoundPhoneInTwoSteps() {
        String newPhone = "13800009999";
        Activity security = fromMineTab(R.id.tv_account_security);
        try {
            Robo.click(security, R.id.rl_phone);
            // The security page starts the phone page for a result, which the test delivers later
            // through receiveResult.
            Intent started = shadowOf(security).getNextStartedActivityForResult().intent;
            Activity page = Robo.open(started);
            assertTrue(page instanceof UpdatePhoneActivity);
            assertEquals("验证当前手机号：" + PHONE, text(page, R.id.tv_tip));
            tapAndToast(page, R.id.tv_get_code, "验证码发送成功");
            // Takes the code the backend issued for the current number instead of a fixed value.
            Robo.type(page, R.id.et_code, Robo.server().lastCode(PHONE));
            Robo.click(page, R.id.btn_confirm);
            // The tip switching to the new-number prompt marks step 2.
            Robo.waitUntil("step 2", () -> "请输入新手机号".equals(text(page, R.id.tv_tip)));
            Robo.type(page, R.id.et_phone, newPhone);
            tapAndToast(page, R.id.tv_get_code, "验证码发送成功");
            Robo.type(page, R.id.et_code, Robo.server().lastCode(newPhone));
            tapAndToast(page, R.id.btn_confirm, "手机号修改成功");
            assertTrue(page.isFinishing());
            // Both the backend record and the stored profile must hold the new number.
            assertEquals(newPhone, employee("e1").get("mobile"));
            assertEquals(newPhone, prefs("SHARE_PREFER_USER_CENTER_INFO").getString("mobile", ""));
            // Delivers a cancelled result; the security page must still show the new number
            // afterwards.
            shadowOf(security).receiveResult(started, Activity.RESULT_CANCELED, null);
            assertEquals(newPhone, text(security, R.id.tv_phone));
        } finally {
            // Puts e1's mobile back under the server lock even when an assertion failed, so other
            // tests still find PHONE.
            synchronized (Robo.server()) {
                employee("e1").put("mobile", PHONE);
            }
        }
    }

    @Test
    public void aboutShowsVersionAndHotline() {
        Activity page = fromMineTab(R.id.tv_about);
        assertTrue(page instanceof AboutActivity);
        List<String> texts = Robo.texts(page.getWindow().getDecorView());
        // The list of texts is the failure message, so a mismatch shows everything on screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("关于小薪", "Version 1.0", "客服热线  400-800-0000")));
        Robo.click(page, R.id.tv_phone);
        hotlineDialogDials(page);
    }

    // ---- rules ----

    /** Both steps of the phone change refuse a wrong code with the server's message and change nothing. */
    @Test
    public void phoneChangeStepsRefuseWrongCode() {
        String newPhone = "13800008888";
        Activity page = fromMineTab(R.id.tv_account_security);
        Robo.click(page, R.id.rl_phone);
        Activity update = Robo.next(page);
        tapAndToast(update, R.id.tv_get_code, "验证码发送成功");
        String code = Robo.server().lastCode(PHONE);
        // A wrong code keeps step 1: the tip still asks to verify the current number.
        Robo.type(update, R.id.et_code, wrong(code));
        tapAndToast(update, R.id.btn_confirm, "验证码错误");
        assertEquals("验证当前手机号：" + PHONE, text(update, R.id.tv_tip));

        Robo.type(update, R.id.et_code, code);
        Robo.click(update, R.id.btn_confirm);
        Robo.waitUntil("step 2", () -> "请输入新手机号".equals(text(update, R.id.tv_tip)));
        Robo.type(update, R.id.et_phone, newPhone);
        tapAndToast(update, R.id.tv_get_code, "验证码发送成功");
        // A wrong code in step 2 must leave the page open and the number unchanged in both the
        // backend and the stored profile.
        Robo.type(update, R.id.et_code, wrong(Robo.server().lastCode(newPhone)));
        tapAndToast(update, R.id.btn_confirm, "验证码错误");
        assertFalse(update.isFinishing());
        assertEquals(PHONE, employee("e1").get("mobile"));
        assertEquals(PHONE, prefs("SHARE_PREFER_USER_CENTER_INFO").getString("mobile", ""));
    }

    private static String wrong(String code) {
        // Returns a six-digit code that always differs from the given one: 000000 becomes 000001,
        // and anything else becomes 000000.
        return code.equals("000000") ? "000001" : "000000";
    }
}
