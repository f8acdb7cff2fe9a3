/*
 * Shows the user's attendance calendar under a titled bar colored "#26A69A".
 * CalendarAttendancePresenter builds the AttendanceView, and onViewClick passes the view's left
 * and right month arrows on to the presenter's previousMonth and nextMonth. Analytics page timing
 * for "Attendance" runs from onResume to onPause.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.CalendarAttendancePresenter;
import com.client.xrxs.com.xrxsapp.viewbar.AttendanceView;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.umeng.analytics.MobclickAgent;

public class AttendanceActivity extends BaseActivity implements ViewClickListener {

    private TitleBarManager titleBar;
    /**
     * The presenter owns the month state; this activity only forwards arrow clicks to it.
     */
    private CalendarAttendancePresenter calendarPresenter;
    private AttendanceView calendarView;
    private LinearLayout contentLayout;

    @Override
    public void onViewClick(int id) {
        switch (id) {
            // Both arrow ids come from AttendanceView through setClickListener.
            case R.id.id_payroll_calendarView_year_month_left:    // 上月
                calendarPresenter.previousMonth();
                break;
            case R.id.id_payroll_calendarView_year_month_right:   // 下月
                calendarPresenter.nextMonth();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView; Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base);
        // The view is taken from the presenter, so the presenter must exist before the listener
        // and layout steps below.
        calendarPresenter = new CalendarAttendancePresenter(this);
        calendarView = calendarPresenter.getAttendanceView();
        titleBar = new TitleBarManager(this, statusBarTinted);
        // This has to be set before the view's arrows are used, or onViewClick never receives month
        // changes.
        calendarView.setClickListener(this);
        titleBar.setTitle("我的考勤");
        titleBar.setBackgroundColor(Color.parseColor("#26A69A"));
        contentLayout = (LinearLayout) findViewById(R.id.ll_main);
        // The title bar is added first, so it comes before the calendar view in the layout.
        contentLayout.addView(titleBar.getView());
        contentLayout.addView(calendarView.getRootView());
    }

    @Override
    protected void onResume() {
        // The page start is recorded before super.onResume and the page end before super.onPause.
        MobclickAgent.onPageStart("Attendance");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("Attendance");
        super.onPause();
    }
}
