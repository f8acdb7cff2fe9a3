/*
 * Robolectric tests for the attendance calendar and payslip pages that compare the screen with the
 * backend's own data. records reads e1's attendance for a month from the server state, and count
 * tallies its workday records by situation. day and dot find a calendar tile by reflection and
 * read the colour of its DotSpan. Expected month titles are computed from YearMonth, so the tests
 * follow the current date instead of fixed months. AccountTest also imports text.
 */
package com.client.xrxs.com.xrxsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.activity.AttendanceActivity;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.activity.PayrollDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.PayrollListActivity;
import com.client.xrxs.com.xrxsapp.activity.PayrollWarnActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.lang.reflect.Field;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The monthly attendance calendar, payslip list and detail; then a month's colours. */
@RunWith(RobolectricTestRunner.class)
public class AttendancePayrollTest {
    @BeforeClass
    public static void backend() {
        Robo.server();
    }

    /**
     * Two-digit month, a dot, then the two-digit day.
     */
    static final DateTimeFormatter MD = DateTimeFormatter.ofPattern("MM.dd");

    /** Logs in, opens the mine tab and taps its 我的考勤 row; waits for the month's counts. */
    static AttendanceActivity openAttendance() {
        MainActivity main = WorkTabTest.login();
        Robo.click(main, R.id.rl_mine);
        Robo.click(main, R.id.tv_attendance);
        AttendanceActivity attendance = (AttendanceActivity) Robo.next(main);
        // The title showing the current month marks the page as loaded.
        Robo.waitUntil("this month", () -> text(attendance, R.id.id_payroll_calendarView_year_month_title).equals(title(YearMonth.now())));
        return attendance;
    }

    static String text(Activity activity, int id) {
        return ((TextView) Robo.view(activity, id)).getText().toString();
    }

    static String title(YearMonth month) {
        // The year, then the first and last day of the month as MM.dd in brackets; atEndOfMonth
        // accounts for month length and leap years.
        return month.getYear() + "(" + month.atDay(1).format(MD) + "-" + month.atEndOfMonth().format(MD) + ")";
    }

    /** e1's attendance records of the month in the backend. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> records(YearMonth month) {
        // Reads under the server lock and copies the list (not its maps), so the caller can walk
        // it after the lock is released.
        synchronized (Robo.server()) {
            Map<String, Object> e1 = ((List<Map<String, Object>>) Robo.server().state().get("employees")).get(0);
            // Records are keyed by the month as yyyyMM, and employees.get(0) is e1 here.
            return new ArrayList<>((List<Map<String, Object>>) ((Map<String, Object>) e1.get("attendance"))
                    .get(month.format(DateTimeFormatter.ofPattern("yyyyMM"))));
        }
    }

    static long count(List<Map<String, Object>> records, int situation) {
        // Records with isWorkday 0 are never counted; the values must be Integers or the casts
        // throw.
        return records.stream().filter(r -> (Integer) r.get("isWorkday") == 1 && (Integer) r.get("situation") == situation).count();
    }

    /** The day's tile of the shown months (in its own month). */
    static View day(Activity attendance, CalendarDay date) throws Exception {
        List<View> found = new ArrayList<>();
        // Walks the calendar's view tree; exactly one match is required, and the date is the
        // failure message when the day is missing or shown twice.
        find(Robo.view(attendance, R.id.id_payroll_calendarView), date, found);
        assertEquals(date.toString(), 1, found.size());
        return found.get(0);
    }

    private static void find(View view, CalendarDay date, List<View> found) throws Exception {
        // Tiles are recognised by the simple class name DayView and read through their date and
        // isInMonth fields, so days of neighbouring months shown on the same page are skipped.
        if (view.getClass().getSimpleName().equals("DayView")) {
            if (date.equals(field(view, "date")) && (Boolean) field(view, "isInMonth")) {
                found.add(view);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), date, found);
            }
        }
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField only finds fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The colour of the dot under the day, or null. */
    static Integer dot(Activity attendance, CalendarDay date) throws Exception {
        CharSequence label = ((TextView) day(attendance, date)).getText();
        // Text that is not Spanned has no dot; at most one DotSpan per day is accepted.
        DotSpan[] dots = label instanceof Spanned ? ((Spanned) label).getSpans(0, label.length(), DotSpan.class) : new DotSpan[0];
        assertTrue(dots.length <= 1);
        return dots.length == 0 ? null : (Integer) field(dots[0], "color");
    }

    @Test
    public void monthlyAttendanceCalendarFromTheMineTab() throws Exception {
        AttendanceActivity attendance = openAttendance();
        // Steps back one month and waits for its title before reading the counters.
        Robo.click(attendance, R.id.id_payroll_calendarView_year_month_left);
        YearMonth last = YearMonth.now().minusMonths(1);
        Robo.waitUntil("last month", () -> text(attendance, R.id.id_payroll_calendarView_year_month_title).equals(title(last)));
        List<Map<String, Object>> records = records(last);
        assertEquals(String.valueOf(count(records, 2)), text(attendance, R.id.id_payroll_statistics_cd));
        assertEquals("0", text(attendance, R.id.id_payroll_statistics_zt));
        assertEquals(String.valueOf(count(records, -1)), text(attendance, R.id.id_payroll_statistics_kg));
        assertEquals(String.valueOf(count(records, 3)), text(attendance, R.id.id_payroll_statistics_qj));

        Map<String, Object> late = records.stream().filter(r -> (Integer) r.get("isWorkday") == 1 && (Integer) r.get("situation") == 2)
                .findFirst().get();
        // CalendarDay months are 0-based, hence getMonthValue() - 1.
        CalendarDay lateDay = CalendarDay.from(last.getYear(), last.getMonthValue() - 1, (Integer) late.get("date"));
        assertEquals(Integer.valueOf(Color.parseColor("#FFC059")), dot(attendance, lateDay));
        // Clicking the tile fills the four detail fields, which must then hold the values the
        // backend gives this first late workday.
        day(attendance, lateDay).performClick();
        assertEquals(List.of("迟到", "正常", "09:41", "18:06"), List.of(text(attendance, R.id.id_attendance_am_desc),
                text(attendance, R.id.id_attendance_pm_desc), text(attendance, R.id.id_attendance_sign_in_desc),
                text(attendance, R.id.id_attendance_sign_out_desc)));
        assertEquals(Color.parseColor("#EF5105"), ((TextView) Robo.view(attendance, R.id.id_attendance_am_desc)).getCurrentTextColor());

        // Stepping forward must bring back the current month.
        Robo.click(attendance, R.id.id_payroll_calendarView_year_month_right);
        Robo.waitUntil("this month again", () -> text(attendance, R.id.id_payroll_calendarView_year_month_title).equals(title(YearMonth.now())));
    }

    @Test
    public void aMonthsDaysAreColouredBySituationOnWorkdaysOnly() throws Exception {
        AttendanceActivity attendance = openAttendance();
        YearMonth last = YearMonth.now().minusMonths(1);
        // Goes to last month, back to this month, then to last month again, so the dots are
        // checked on a page that was left and shown a second time.
        for (int i = 0; i < 2; i++) {
            Robo.click(attendance, R.id.id_payroll_calendarView_year_month_left);
            Robo.waitUntil("last month", () -> text(attendance, R.id.id_payroll_calendarView_year_month_title).equals(title(last)));
            if (i == 0) {
                Robo.click(attendance, R.id.id_payroll_calendarView_year_month_right);
                Robo.waitUntil("this month", () -> text(attendance, R.id.id_payroll_calendarView_year_month_title).equals(title(YearMonth.now())));
            }
        }
        // Lets queued work run before the dots are read.
        Robo.settle(100);
        for (Map<String, Object> r : records(last)) {
            int situation = (Integer) r.get("situation");
            // Non-workdays must have no dot; on workdays situations -1, 1 and 2 each map to one
            // colour, and any other situation to no dot.
            Integer expected = (Integer) r.get("isWorkday") == 0 ? null : situation == -1 ? Integer.valueOf(Color.parseColor("#EF5105"))
                    : situation == 1 ? Integer.valueOf(Color.parseColor("#6CB01D")) : situation == 2 ? Integer.valueOf(Color.parseColor("#FFC059")) : null;
            CalendarDay date = CalendarDay.from(last.getYear(), last.getMonthValue() - 1, (Integer) r.get("date"));
            assertEquals(date.toString(), expected, dot(attendance, date));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void payslipListAndDetail() {
        // Set under the server lock and before login, so the whole payslip flow runs with e1's
        // payrollPassword empty.
        synchronized (Robo.server()) {
            ((List<Map<String, Object>>) Robo.server().state().get("employees")).get(0).put("payrollPassword", "");
        }
        MainActivity main = WorkTabTest.login();
        // The payslip tile opens a warning page first; its list button leads to the payslip list.
        PayrollWarnActivity warn = (PayrollWarnActivity) Robo.open(WorkTabTest.tapTile(main, "工资条"));
        Robo.click(warn, R.id.id_payroll_to_listview_list);
        PayrollListActivity payslips = (PayrollListActivity) Robo.next(warn);
        ListView list = Robo.view(payslips, R.id.id_payroll_listview_list);
        Robo.waitUntil("the payslips", () -> list.getChildCount() == 2);
        YearMonth last = YearMonth.now().minusMonths(1);
        String yearmo = last.format(DateTimeFormatter.ofPattern("yyyyMM"));
        List<String> row = Robo.texts(list.getChildAt(0));
        assertTrue(row.toString(), row.contains("12650.40") && row.contains("21.75") && row.contains("15000.00"));
        // Only the year of last month has to appear somewhere in the row's texts.
        assertTrue(row.toString(), row.toString().contains(yearmo.substring(0, 4)));
        assertEquals(View.GONE, Robo.view(payslips, R.id.id_payroll_listview_list_no).getVisibility());

        // Clicking the first row must open a detail page whose yearmo extra is last month as
        // yyyyMM.
        list.performItemClick(list.getChildAt(0), 0, 0);
        PayrollDetailActivity detail = (PayrollDetailActivity) Robo.next(payslips);
        assertEquals(yearmo, detail.getIntent().getStringExtra("yearmo"));
        ListView items = Robo.view(detail, R.id.id_payroll_detail);
        // Waits for an adapter with six entries; the sixth is read through getView because it may
        // not be laid out as a child.
        Robo.waitUntil("the payslip", () -> items.getAdapter() != null && items.getAdapter().getCount() == 6);
        assertEquals("张伟 " + yearmo, text(detail, R.id.id_payroll_detail_title_1));
        assertEquals("（" + last.atDay(1).format(MD) + "至" + last.atEndOfMonth().format(MD) + "）", text(detail, R.id.id_payroll_detail_title_2));
        assertEquals("本月实发工资：12650.40元  计薪天数：21.75", text(detail, R.id.id_payroll_detail_titl_3));
        assertEquals(List.of("基本工资", "12000.00"), Robo.texts(items.getChildAt(0)));
        assertEquals(List.of("实发工资", "12650.40"), Robo.texts(items.getAdapter().getView(5, null, items)));
    }
}
