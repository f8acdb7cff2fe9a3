/*
 * Creates a MaterialCalendarView in week mode with its own top bar hidden, plus a
 * ScheduleRecyclerView, in the constructor, and places both after inflation: the calendar first,
 * the XML children next, and the list last, taking the remaining height. Calendar taps and page
 * changes are passed to the host as plain year, month and day values through
 * OnCalendarClickListener. Any change in the calendar's laid-out height is reported in dp through
 * OnCalendarHeightChangeListener. The calendar starts on today, selected and shown.
 */
package com.client.xrxs.com.xrxsapp.widget.calendarview.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.widget.calendarview.OnCalendarClickListener;
import com.client.xrxs.com.xrxsapp.widget.calendarview.OnCalendarHeightChangeListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

/**
 * A calendar (one week row; the month is titled by the host) on top, the children declared in XML
 * below it, and a ScheduleRecyclerView filling the rest.
 */
public class ScheduleLayout extends LinearLayout {
    private MaterialCalendarView calendarView;
    private ScheduleRecyclerView recyclerView;
    private OnCalendarClickListener calendarClickListener;
    private OnCalendarHeightChangeListener heightChangeListener;

    public ScheduleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        calendarView = new MaterialCalendarView(context);
        calendarView.setTopbarVisible(false);
        // Week mode shows a single week row; commit applies the mode change.
        calendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                if (calendarClickListener != null) {
                    // CalendarDay's month is passed straight through, keeping the 0-based
                    // numbering the listener documents.
                    calendarClickListener.onClickDate(date.getYear(), date.getMonth(), date.getDay());
                }
            }
        });
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                if (calendarClickListener != null) {
                    // Reports the date the calendar gives for the new page, which need not be the
                    // selected day.
                    calendarClickListener.onPageChange(date.getYear(), date.getMonth(), date.getDay());
                }
            }
        });
        calendarView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Fires only when the height really changed, not on every relayout; pixels are
                // divided by density, so 300 pixels at density 3 reports 100.
                if (heightChangeListener != null && bottom - top != oldBottom - oldTop) {
                    heightChangeListener.onCalendarHeightChange((bottom - top) / getResources().getDisplayMetrics().density);
                }
            }
        });
        recyclerView = new ScheduleRecyclerView(context);
        CalendarDay today = CalendarDay.today();
        // Runs before any listener can be set, so this first selection reaches no
        // OnCalendarClickListener.
        initData(today.getYear(), today.getMonth(), today.getDay());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views are only added here, on inflation; index 0 puts the calendar above the XML
        // children, and the list's height 0 with weight 1 makes it take whatever height they
        // leave.
        addView(calendarView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Selects and shows the given day; month is 0-based.
     */
    public void initData(int year, int month, int day) {
        CalendarDay date = CalendarDay.from(year, month, day);
        // Both calls are needed: setSelectedDate marks the day and setCurrentDate moves the
        // calendar to its week.
        calendarView.setSelectedDate(date);
        calendarView.setCurrentDate(date);
    }

    public ScheduleRecyclerView getSchedulerRecyclerView() {
        return recyclerView;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.calendarClickListener = listener;
    }

    public void setOnCalendarHeightChangeListener(OnCalendarHeightChangeListener listener) {
        this.heightChangeListener = listener;
    }
}
