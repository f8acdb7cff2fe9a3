package com.client.xrxs.com.xrxsapp.widget.calendarview;

/**
 * Told the new height of a ScheduleLayout's calendar, in dp.
 */
public interface OnCalendarHeightChangeListener {
    void onCalendarHeightChange(float height);
}
