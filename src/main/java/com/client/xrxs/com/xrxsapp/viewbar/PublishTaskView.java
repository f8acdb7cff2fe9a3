/*
 * Form for publishing a task: rows for choosing employees and a time, a description field and a
 * send button, whose clicks go to the listener from BaseView. Date and time come from separate
 * material pickers, showDatePicker and showTimePicker, each seeded with the current date or time
 * and reporting to the caller's listener. The caller then writes the result with setTimeText.
 * Description edits reach the caller through addDescriptionWatcher, so it can toggle the send
 * button with setSendEnabled.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class PublishTaskView extends BaseView{
    private RelativeLayout addEmployeeLayout;                       //添加员工布局
    private RelativeLayout timeLayout;                              //时间选择布局
    private EditText descriptionInput;                              //描述输入框
    private Button sendButton;                                      //提交任务按钮
    private TextView addEmployeeText;                               //添加员工文本
    private TextView timeText;                                      //时间文本
    public PublishTaskView(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_task;
    }

    @Override
    public void initViews() {
        addEmployeeLayout=(RelativeLayout) rootView.findViewById(R.id.rl_add);
        timeLayout=(RelativeLayout) rootView.findViewById(R.id.rl_time);
        addEmployeeText=(TextView) rootView.findViewById(R.id.tv_add_employee);
        timeText=(TextView) rootView.findViewById(R.id.tv_time);
        descriptionInput=(EditText) rootView.findViewById(R.id.et_description);
        sendButton=(Button) rootView.findViewById(R.id.btn_send);
    }

    @Override
    public void bindListeners() {
        addEmployeeLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }
    /**
     * 组合时间文本内容
     * @param year 年
     * @param month 月
     * @param day 日
     * @param hour 时
     * @param minute 分
     */
    public void setTimeText(int year,int month,int day,int hour,int minute){
        // Printed as month, day, two spaces, then hour:minute without zero padding: month 3, day
        // 5, hour 9, minute 5 gives "3月5日  9:5".
        timeText.setText(month+"月"+day+"日"+"  "+hour+":"+minute);
    }

    public void addDescriptionWatcher(TextWatcher watcher){
        descriptionInput.addTextChangedListener(watcher);
    }

    public void showDatePicker(DatePickerDialog.OnDateSetListener listener){
        Calendar now = Calendar.getInstance();
        // The dialog opens on today's date; Calendar.MONTH is zero-based and is passed on
        // unchanged.
        DatePickerDialog dpd = DatePickerDialog.newInstance(listener,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        // The tag names the dialog fragment in the activity's FragmentManager.
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
    }

    public void showTimePicker(TimePickerDialog.OnTimeSetListener listener){
        Calendar now = Calendar.getInstance();
        // true selects 24-hour mode, matching the HOUR_OF_DAY value used as the start hour.
        TimePickerDialog tpd = TimePickerDialog.newInstance(listener,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true);
        tpd.show(activity.getFragmentManager(), "Timepickerdialog");
    }

    public void setAddEmployeeText(String content){
        addEmployeeText.setText(content);
    }

    public void setSendEnabled(boolean isEnable){sendButton.setEnabled(isEnable);}

    public String getDescription(){return descriptionInput.getText().toString();}
}
