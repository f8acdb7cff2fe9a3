package com.client.xrxs.com.xrxsapp.widget.calendarview;

/**
 * Calendar events of a ScheduleLayout. month is 0-based, as in java.util.Calendar.
 */
public interface OnCalendarClickListener {
    void onClickDate(int year, int month, int day);

    void onPageChange(int year, int month, int day);
}
