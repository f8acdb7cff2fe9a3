/*
 * Collects a task's assignees, due date and time, and description, enables sending only when all
 * three are present, and publishes the task after a confirm dialog. The due moment is chosen
 * through a date picker and then a time picker. Changes to assignees, time or description each
 * call updateSubmitState. A successful publish (10048) returns "isAdd" with result code 9989 and
 * closes the screen.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.TaskApi;
import com.client.xrxs.com.xrxsapp.bean.OrganizationItemModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.PublishTaskView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskPublishPresenter extends BasePresenter
        implements TextWatcher, ApiCallback, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    /** hasItems. */
    private boolean hasItems = false;
    /** hasTime. */
    private boolean hasTime = false;
    /** view bar. */
    private PublishTaskView viewBar;
    /** selected items. */
    private ArrayList<OrganizationItemModel> selectedItems;
    /** year. */
    private int year;
    /** month. */
    private int month;
    /** day. */
    private int day;
    /** hour. */
    private int hour;
    /** minute. */
    private int minute;
    /** date picked, taken as the due date once its time is set. */
    private int pickedYear, pickedMonth, pickedDay;

    public TaskPublishPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onInit() {
        viewBar = new PublishTaskView(activity);
        // The watcher is this presenter, so every edit to the description re-checks the send
        // button through onTextChanged.
        viewBar.addDescriptionWatcher(this);
        setCallback(this);
    }

    @Override
    public void onSuccess(int requestCode, ArrayMap<String, Object> result) {
        switch (requestCode) {
            case 10048: //publish task
                viewBar.dismissLoading();
                Toasts.makeCenteredToast("发送成功", activity).show();
                Intent intent = new Intent();
                intent.putExtra("isAdd", true);
                // The caller receives result code 9989 with "isAdd" set to true, then this screen
                // closes with a slide-out transition.
                activity.setResult(9989, intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_x_move,
                        R.anim.slide_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(final int requestCode, final Integer code, final String msg){
        viewBar.dismissLoading();
    }

    @Override
    public void onError(final int requestCode, final Throwable error){
        viewBar.dismissLoading();
    }

    @Override
    public void onListLoaded(int requestCode, List lst) {
    }

    /**
     * add item.
     *
     * @param model model
     */
    public void addItem(OrganizationItemModel model) {
        // A null model is ignored. The list is created on first use, and every add re-renders the
        // names and the send state through setItems.
        if (model != null) {
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
            selectedItems.add(model);
            this.setItems(selectedItems);
        }
    }

    /**
     * show date picker.
     */
    public void pickDate() {
        viewBar.showDatePicker(this);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        this.pickedYear = year;
        this.pickedMonth = month;
        this.pickedDay = day;
        // Picking a date always opens the time picker next. The date and time count as set only
        // after onTimeSet runs, so a cancelled time picker keeps the earlier due time.
        viewBar.showTimePicker(this);
    }

    @Override
    public void onTimeSet(TimePickerDialog dialog, int hourOfDay,
                          int minute, int second) {
        // The picked date is copied into the committed fields only now, together with the chosen
        // hour and minute. The picker month is zero-based, so it is shown as month + 1; for
        // example, 0 is shown as 1.
        year = pickedYear;
        month = pickedMonth;
        day = pickedDay;
        hour = hourOfDay;
        this.minute = minute;
        viewBar.setTimeText(year, month + 1, day, hour, minute);
        hasTime = true;
        this.updateSubmitState();
    }

    /**
     * set selectedItems.
     *
     * @param items items
     */
    public void setItems(ArrayList<OrganizationItemModel> items) {
        // Replaces the whole selection. Names are joined with "、", so A and B show as "A、B"; an
        // empty list clears the text and turns hasItems off.
        this.selectedItems = items;
        String names = "";
        int l = items.size();
        for (int i = 0; i < l; i++) {
            if (i != 0) names += "、";
            names += items.get(i).getName();
        }
        viewBar.setAddEmployeeText(names);
        hasItems = l > 0;
        this.updateSubmitState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        // Only onTextChanged reacts to edits; the other two watcher callbacks do nothing.
        this.updateSubmitState();
    }

    public PublishTaskView getViewBar() {
        return viewBar;
    }

    public void confirmPublish() {
        viewBar.showConfirm("提示", "是否确定发布任务？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only when the dialog's confirm button is pressed.
                viewBar.showLoading("加载中...");
                // Employee ids are joined with ";", e.g. ids 3 and 8 become "3;8".
                String people = "";
                int l = selectedItems.size();
                for (int i = 0; i < l; i++) {
                    if (i != 0) people += ";";
                    people += selectedItems.get(i).getEmployeeId();
                }
                // Seconds are fixed at 0, and the calendar takes the zero-based month exactly as
                // the picker gave it. The due time is sent as whole seconds since the epoch.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, hour, minute, 0);
                Date date = calendar.getTime();
                sendRequest(RetrofitFactory.createService(
                            TaskApi.class).publishTask(people, (int) (date.getTime() / 1000)
                                    , viewBar.getDescription()), 10048);
            }
        });
    }

    /**
     * update submit state.
     */
    private void updateSubmitState() {
        // Sending needs at least one assignee, a committed due time and some description text;
        // anything less disables the button.
        if (hasItems && hasTime && DeviceInfo
                .hasText(viewBar.getDescription())) {
            viewBar.setSendEnabled(true);
        } else {
            viewBar.setSendEnabled(false);
        }
    }
}
