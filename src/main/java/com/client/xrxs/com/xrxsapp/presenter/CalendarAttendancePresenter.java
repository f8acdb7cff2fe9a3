/*
 * Shows one month of attendance on a calendar view. onInit builds the AttendanceView, registers
 * this presenter as month listener and as request callback, and requests the current month as
 * request 10004. Each month the calendar switches to triggers a new 10004 request. A successful
 * answer becomes per-day records, statistics and colored day decorators, for the year and month
 * held in the fields when it arrives. Failures and errors only hide the loading indicator.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;

import com.client.xrxs.com.xrxsapp.api.PayrollAttendanceApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.viewbar.AttendanceView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarAttendancePresenter extends BasePresenter implements ApiCallback, OnMonthChangedListener {

    /**
     * Year and zero-based month of the last month requested or stepped to. onSuccess reads them
     * when the answer arrives, not when the request was sent.
     */
    private int year;
    private int month;

    private AttendanceView attendanceView;

    public CalendarAttendancePresenter(Activity activity) {
        super(activity);
    }

    /**
     * With null data only the view's year and month are set, and loading stays visible. With data,
     * records of other months or of non-workdays are skipped, and the rest are keyed by day of
     * month and grouped by situation.
     */
    private void renderAttendance(Map<String, Object> data, int year, int month) {
        attendanceView.setYearMonth(year, month);
        if (data != null) {

            Map content = (Map) data.get("attendanceMd");
            Map statistics = (Map) data.get("attendanceStatistics");

            List<CalendarDay> dangerDates = new ArrayList<>();
            List<CalendarDay> successDates = new ArrayList<>();
            List<CalendarDay> warningDates = new ArrayList<>();

            Map<Integer, Map<String, Object>> dates = new ArrayMap<>();

            // Example: a record with monthStatus 0, isWorkday 1, situation 2 and date 15 goes into
            // dates under 15 and into warningDates as day 15. A situation other than -1, 1 or 2
            // stays in dates but gets no color.
            for (Map item : (ArrayList<Map>) data.get("records")) {

                Integer situation = (Integer) item.get("situation");
                Integer isWorkday = (Integer) item.get("isWorkday");

                if (((Integer) (item.get("monthStatus"))) != 0 || isWorkday == 0) {
                    continue;
                }
                dates.put((Integer) (item.get("date")), item);
                if (situation == -1) {
                    dangerDates.add(CalendarDay.from(year, month, (Integer) (item.get("date"))));
                } else if (situation == 1) {
                    successDates.add(CalendarDay.from(year, month, (Integer) (item.get("date"))));
                } else if (situation == 2) {
                    warningDates.add(CalendarDay.from(year, month, (Integer) (item.get("date"))));
                }
            }
            attendanceView.bindDates(dates);
            attendanceView.bindStatistics(content, statistics);

            // The calendar is refreshed only when at least one decorator will be added, and before
            // any of them is added.
            if (dangerDates.size() + successDates.size() + warningDates.size() != 0) {
                attendanceView.refreshCalendar();
            }
            if (dangerDates.size() != 0) {
                // Situations -1, 1 and 2 each get their own color, and an empty group adds no
                // decorator.
                attendanceView.addDecorator(dangerDates, Color.parseColor("#EF5105"));
            }
            if (successDates.size() != 0) {
                attendanceView.addDecorator(successDates, Color.parseColor("#6CB01D"));
            }
            if (warningDates.size() != 0) {
                attendanceView.addDecorator(warningDates, Color.parseColor("#FFC059"));
            }
            attendanceView.dismissLoading();
        }
    }

    @Override
    public void onInit() {

        attendanceView = new AttendanceView(activity, true);
        attendanceView.showLoading("加载中...");
        attendanceView.setMonthChangedListener(this);
        this.setCallback(this);

        CalendarDay current = CalendarDay.today();
        year = current.getYear();
        month = current.getMonth();
        // yyyyMM, the calendar's months are zero-based
        sendRequest(RetrofitFactory.createService(PayrollAttendanceApi.class)
                .getAttendanceRecordList(year * 100 + month + 1), 10004);
    }

    @Override
    public void onSuccess(int httpCode, ArrayMap<String, Object> data) {
        renderAttendance(data, year, month);
    }

    @Override
    public void onFailure(int httpCode, Integer errorCode, String errorMessage) {
        attendanceView.dismissLoading();
    }

    @Override
    public void onError(int httpCode, Throwable throwable) {
        attendanceView.dismissLoading();
    }

    @Override
    public void onListLoaded(int httpCode, List data) {
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        year = date.getYear();
        month = date.getMonth();
        // Same request as in onInit, for the month the calendar now shows.
        sendRequest(RetrofitFactory.createService(PayrollAttendanceApi.class)
                .getAttendanceRecordList(year * 100 + month + 1), 10004);
    }

    /**
     * Steps the fields forward without a request, so month 11 wraps to month 0 of the next year.
     * It then passes the new year and month to the view through renderAttendance with no data.
     */
    public void nextMonth() {
        month += 1;
        if (month > 11) {
            year += 1;
            month = 0;
        }
        attendanceView.showLoading("加载中...");
        renderAttendance(null, year, month);
    }

    /**
     * Month 0 wraps back to month 11 of the previous year. Like nextMonth, this sends no request.
     */
    public void previousMonth() {
        month -= 1;
        if (month < 0) {
            year -= 1;
            month = 11;
        }
        attendanceView.showLoading("加载中...");
        renderAttendance(null, year, month);
    }

    public AttendanceView getAttendanceView() {
        return attendanceView;
    }
}
