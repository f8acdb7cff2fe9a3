/*
 * Shows one month of attendance: a calendar, the selected day's morning and afternoon status with
 * sign-in and sign-out times, and the monthly counts. The BaseView constructor finds the views and
 * sets up the calendar. A caller then sets the month listener and calls bindDates with a map from
 * day of month to that day's fields. bindDates shows today's entry at once and re-runs bindDay on
 * each date selection. bindStatistics fills the header and counters on its own, while addDecorator
 * and refreshCalendar add and clear day markings. Arrow taps are forwarded by view id through
 * BaseView.onClick.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.util.DateUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.widget.EventDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AttendanceView extends BaseView{

    private TextView monthTitle;
    private TextView leftArrow;
    private TextView rightArrow;
    private MaterialCalendarView calendarView;
    private TextView amDescView;
    private TextView pmDescView;
    private TextView signInView;
    private TextView signOutView;
    private TextView lateNumView;
    private TextView earlyLeaveView;
    private TextView absentView;
    private TextView leaveOutView;

    /**
     * Handed to the calendar only inside bindDates. setMonthChangedListener must therefore come
     * before bindDates, or it takes effect only on the next bindDates call.
     */
    private OnMonthChangedListener monthChangedListener;


    public AttendanceView(Activity activity, boolean isFlexHeight) {
        super(activity, isFlexHeight);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_attendance;
    }

    /**
     * Moves the calendar to day 1 of the given month. month is passed unchanged to
     * CalendarDay.from, so it must follow that library's month numbering.
     */
    public void setYearMonth(int year,int month){
        calendarView.setCurrentDate(CalendarDay.from(year, month, 1));
    }

    public void setMonthChangedListener(OnMonthChangedListener monthChangedListener) {
        this.monthChangedListener = monthChangedListener;
    }

    /**
     * Each call adds another decorator. They build up until refreshCalendar removes all of them.
     */
    public void addDecorator(List<CalendarDay> dates, int color) {
        EventDecorator decorator = new EventDecorator(color, dates);
        calendarView.addDecorators(decorator);
    }

    /**
     * The map is keyed by day of month only, so it holds one month at a time. The listener keeps a
     * reference to this map until bindDates is called again with another.
     */
    public void bindDates(final Map<Integer,Map<String,Object>> dates){
        // Looks up today's day number in the given map, whatever month that map describes.
        bindDay(CalendarDay.today(),dates);
        calendarView.setOnMonthChangedListener(monthChangedListener);
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                bindDay(date,dates);
            }
        });
    }

    public void bindStatistics(Map<String,Object> month,Map<String,Object> statistics){
        // yearmo must be a String of digits. Integer division by 100 of a
        // year-times-100-plus-month value leaves the year, so the title shows the year and the
        // beginMd to endMd range in parentheses.
        monthTitle.setText(String.format("%d(%s-%s)",Integer.valueOf((String)month.get("yearmo"))/100,month.get("beginMd"),month.get("endMd")));
        // String.valueOf turns a missing counter into the text "null" rather than throwing.
        lateNumView.setText(String.valueOf(statistics.get("lateNum")));
        earlyLeaveView.setText(String.valueOf(statistics.get("leaveEarlyNum")));
        absentView.setText(String.valueOf(statistics.get("absentNum")));
        leaveOutView.setText(String.valueOf(statistics.get("leaveOrOut")));
    }

    @Override
    public void initViews() {
        leftArrow = (TextView) rootView.findViewById(R.id.id_payroll_calendarView_year_month_left);
        rightArrow = (TextView) rootView.findViewById(R.id.id_payroll_calendarView_year_month_right);
        monthTitle = (TextView) rootView.findViewById(R.id.id_payroll_calendarView_year_month_title);

        amDescView = (TextView)rootView.findViewById(R.id.id_attendance_am_desc);
        pmDescView = (TextView)rootView.findViewById(R.id.id_attendance_pm_desc);
        signInView = (TextView)rootView.findViewById(R.id.id_attendance_sign_in_desc);
        signOutView = (TextView)rootView.findViewById(R.id.id_attendance_sign_out_desc);

        lateNumView = (TextView)rootView.findViewById(R.id.id_payroll_statistics_cd);
        earlyLeaveView = (TextView)rootView.findViewById(R.id.id_payroll_statistics_zt);
        absentView = (TextView)rootView.findViewById(R.id.id_payroll_statistics_kg);
        leaveOutView = (TextView)rootView.findViewById(R.id.id_payroll_statistics_qj);

        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.id_payroll_calendarView);
        setupCalendar();

    }

    @Override
    public void bindListeners() {
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    /**
     * Selects today and installs weekday labels. dayOfWeek 1 to 7 maps to single characters
     * starting from Sunday, and any other value gives an empty label.
     */
    public void setupCalendar(){
        calendarView.setSelectedDate(CalendarDay.today());
        calendarView.setWeekDayFormatter(new WeekDayFormatter() {
            @Override
            public CharSequence format(int dayOfWeek) {
                String dayName;
                switch (dayOfWeek) {
                    case 1:dayName = "日";break;
                    case 2:dayName = "一";break;
                    case 3:dayName = "二";break;
                    case 4:dayName = "三";break;
                    case 5:dayName = "四";break;
                    case 6:dayName = "五";break;
                    case 7:dayName = "六";break;
                    default:dayName = "";break;
                }
                return dayName;
            }
        });
        // Hides the library's month header; the month title and arrow views in this layout are
        // separate.
        calendarView.setTopbarVisible(false);
        // Days from neighbouring months cannot be selected, so bindDay only sees dates of the
        // shown month.
        calendarView.setAllowClickDaysOutsideCurrentMonth(false);
        calendarView.setTileHeightDp(35);

        calendarView.setVisibility(View.VISIBLE);
    }

    /**刷新日历**/
    public void refreshCalendar(){
        calendarView.removeDecorators();
    }

    /**
     * All four values start empty, so a day with no map entry clears whatever the previous day
     * showed.
     */
    private void bindDay(CalendarDay date, Map<Integer,Map<String,Object>> dates){
        String amDesc = "";
        String pmDesc = "";
        String sigInTime = "";
        String sigOutTime = "";

        Integer day = date.getDay();

        // dates is keyed by the Integer from date.getDay(). Values must be Strings and Integers as cast
        // here, or a ClassCastException follows.
        if (dates.containsKey(day)) {
            amDesc = (String)dates.get(day).get("situationAmDesc");
            pmDesc = (String)dates.get(day).get("situationPmDesc");

            // Timestamps are Integer seconds. Multiplying by 1000L makes the product a long,
            // because 1,700,000,000 × 1000 would overflow an int. A null or 0 timestamp leaves the
            // time blank.
            Integer signInTimeStamp = (Integer)dates.get(day).get("signInTimeStamp");
            Integer signOutTimeStamp = (Integer)dates.get(day).get("signOutTimeStamp");
            if (signInTimeStamp != null && signInTimeStamp != 0) {
                sigInTime = DateUtils.format("HH:mm", new Date(signInTimeStamp * 1000L));
            }
            if (signOutTimeStamp != null && signOutTimeStamp != 0) {
                sigOutTime = DateUtils.format("HH:mm", new Date(signOutTimeStamp * 1000L));
            }
        }
        amDescView.setText(amDesc);
        // An empty status or the normal status word is shown in black, and any other status in the
        // highlight color. The afternoon view below follows the same rule.
        if(DeviceInfo.isEmptyOrNull(amDesc) || "正常".equals(amDesc)){
            amDescView.setTextColor(Color.parseColor("#000000"));
        }else{
            amDescView.setTextColor(Color.parseColor("#EF5105"));
        }

        pmDescView.setText(pmDesc);
        if(DeviceInfo.isEmptyOrNull(pmDesc) || "正常".equals(pmDesc)){
            pmDescView.setTextColor(Color.parseColor("#000000"));
        }else{
            pmDescView.setTextColor(Color.parseColor("#EF5105"));
        }

        signInView.setText(sigInTime);
        signOutView.setText(sigOutTime);
    }


}
