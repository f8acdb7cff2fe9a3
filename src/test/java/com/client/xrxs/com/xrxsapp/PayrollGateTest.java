/*
 * Exercises the payroll password gate behind the work tab's "工资条" tile, with the backend's
 * employee e1 as the user. payrollPassword sets e1's password under the server lock before each
 * test, and tearDown resets it to empty. That value picks which page the tile opens: the warning
 * page when it is empty, the password check otherwise. setTwice and payrollList encode the set
 * flow: two entries on one page, the "设置成功" toast, then a list of two payslips. Mismatched entries
 * and wrong passwords must leave the user on the page.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.StartLoginTest.PHONE;
import static com.client.xrxs.com.xrxsapp.StartLoginTest.employee;
import static com.client.xrxs.com.xrxsapp.StartLoginTest.tapAndToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.activity.MobileConfirmActivity;
import com.client.xrxs.com.xrxsapp.activity.PayrollListActivity;
import com.client.xrxs.com.xrxsapp.activity.PayrollPasswordActivity;
import com.client.xrxs.com.xrxsapp.activity.PayrollWarnActivity;

import java.util.Objects;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The payroll password gate behind the work tab's payroll tile, and its reset by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PayrollGateTest {
    @BeforeClass
    public static void backend() {
        // Called once before any test, so the backend exists before the first login.
        Robo.server();
    }

    /** e1 starts with the given payroll password (the seed's work tab has the payroll tile, type "4"). */
    private static void payrollPassword(String password) {
        synchronized (Robo.server()) {
            // Written under the lock on the server object, which the other tests also hold before
            // touching backend state.
            employee("e1").put("payrollPassword", password);
        }
    }

    @Before
    public void setUp() {
        // Each test starts from a fresh process state, so a login or page from the previous test
        // is not reused.
        StartLoginTest.freshProcess();
    }

    @After
    public void tearDown() {
        // Resets to empty after every test, so a password set here does not change which page the
        // tile opens in another test.
        payrollPassword("");
    }

    private static Activity tapPayrollTile() {
        // Logs in, taps the tile and opens whatever page the tile started.
        return Robo.open(WorkTabTest.tapTile(WorkTabTest.login(), "工资条"));
    }

    private static String title(Activity page) {
        // The title shows the page's mode: "请输入密码", "请再次输入" or "请输入查询工资密码".
        return ((TextView) Robo.view(page, R.id.tv_password_title)).getText().toString();
    }

    private static void type(Activity page, String password) {
        ((EditText) ((ViewGroup) Robo.view(page, R.id.id_payroll_set_pswView)).getChildAt(0)).setText(password);
    }

    /** The password page in set mode: the password twice, "设置成功", the payroll list. */
    private static void setTwice(Activity page, String password) {
        assertEquals("请输入密码", title(page));
        type(page, password);
        // The first confirm keeps the same page open and only switches the title to the second
        // entry.
        Robo.click(page, R.id.btn_confirm);
        assertEquals("请再次输入", title(page));
        type(page, password);
        tapAndToast(page, R.id.btn_confirm, "设置成功");
        payrollList(Robo.next(page));
        // Reading e1's record back shows that the password reached the backend, not just the page.
        assertEquals(password, employee("e1").get("payrollPassword"));
    }

    private static void payrollList(Activity list) {
        assertTrue(list instanceof PayrollListActivity);
        ListView rows = Robo.view(list, R.id.id_payroll_listview_list);
        // The list's adapter may arrive late, so the wait checks for non-null before counting the
        // two payslips.
        Robo.waitUntil("the payslips", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
    }

    @Test
    public void withoutPasswordTheWarningLeadsToSettingOne() {
        payrollPassword("");
        Activity warn = tapPayrollTile();
        assertTrue(warn instanceof PayrollWarnActivity);
        // The texts are joined into one string, so the sentence is found even inside a longer
        // text.
        assertTrue(Robo.texts(warn.getWindow().getDecorView()).toString().contains("请您尽快设置您的工资条查询密码"));
        Robo.click(warn, R.id.id_payroll_pw_set);
        Activity page = Robo.next(warn);
        // The isSet extra set to true puts the password page in set mode.
        assertTrue(page.getIntent().getBooleanExtra("isSet", false));
        setTwice(page, "135790");
    }

    @Test
    public void withPasswordItIsVerifiedBeforeTheList() {
        payrollPassword("246801");
        Activity page = tapPayrollTile();
        assertTrue(page instanceof PayrollPasswordActivity);
        assertEquals("请输入查询工资密码", title(page));
        type(page, "246801");
        // The right password goes straight to the list, with no toast to wait for.
        Robo.click(page, R.id.btn_confirm);
        payrollList(Robo.next(page));
    }

    @Test
    public void forgottenPasswordIsResetBySms() {
        payrollPassword("246801");
        Activity page = tapPayrollTile();
        Robo.click(page, R.id.tv_password_reset);
        Activity confirm = Robo.next(page);
        assertTrue(confirm instanceof MobileConfirmActivity);
        TextView number = Robo.view(confirm, R.id.id_mobile_confirm_number);
        // Only the masked form of the phone number is shown: first three and last three digits
        // around five asterisks.
        Robo.waitUntil("the masked number", () -> "138*****000".equals(number.getText().toString()));
        // The code recorded before the tap, so a newly issued code is recognised even if one was
        // sent earlier.
        String before = Robo.server().lastCode(PHONE);
        Robo.click(confirm, R.id.id_mobile_confirm_get_code);
        Robo.waitUntil("the SMS code", () -> !Objects.equals(before, Robo.server().lastCode(PHONE)));
        // After the code is issued, a short settle lets the page finish handling the send before
        // the code is typed.
        Robo.settle(300);
        // The code typed is the one the backend last recorded for PHONE.
        Robo.type(confirm, R.id.id_mobile_confirm_code_value, Robo.server().lastCode(PHONE));
        Robo.click(confirm, R.id.id_mobile_confirm_button);
        Activity set = Robo.next(confirm);
        // A verified code opens the password page in set mode.
        assertTrue(set.getIntent().getBooleanExtra("isSet", false));
        setTwice(set, "112233");
    }

    // ---- rules ----

    @Test
    public void mismatchedSecondEntryStartsOver() {
        payrollPassword("");
        Activity warn = tapPayrollTile();
        Robo.click(warn, R.id.id_payroll_pw_set);
        Activity page = Robo.next(warn);
        type(page, "111111");
        Robo.click(page, R.id.btn_confirm);
        type(page, "222222");
        // A different second entry must toast, return the page to its first entry and leave e1's
        // backend password empty.
        tapAndToast(page, R.id.btn_confirm, "两次密码不一致，请重新输入");
        assertEquals("请输入密码", title(page));
        assertEquals("", employee("e1").get("payrollPassword"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        payrollPassword("246801");
        Activity page = tapPayrollTile();
        type(page, "999999");
        tapAndToast(page, R.id.btn_confirm, "密码错误");
        // A wrong password keeps the page open and starts no activity.
        assertFalse(page.isFinishing());
        assertEquals(null, org.robolectric.Shadows.shadowOf(page).getNextStartedActivity());
    }
}
