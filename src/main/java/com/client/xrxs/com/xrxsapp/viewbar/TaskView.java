/*
 * Shows a task's detail and lets the assignee report progress with a seek bar and remarks.
 * setTaskState chooses between the assignee's editable view and the assigner's read-only progress
 * bar, and stores the reported value in taskProgress. The seek bar listener uses that value as a
 * floor and refreshes the large percentage label. Both listeners call updateSendButton, so sending
 * is enabled only when the progress changed or remarks were typed. showNoTask hides the whole
 * detail when there is no task.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.SpanUtils;

public class TaskView extends BaseView{
    private TextView nameText,timeText,descriptionText,processText,remarksText,myTaskProcessText,noTaskText;
    private LinearLayout completeLayout,processLayout,myCompleteLayout;
    private SeekBar progressSeekBar;
    private ScrollView scrollView;
    private EditText remarksEdit;
    private ImageView completeImage;
    private ProgressBar progressBar;
    private Button sendButton;
    private View topView;
    /**
     * Starts at -1 until setTaskState stores the reported progress. Both the seek floor and the
     * send-button check compare against it.
     */
    private int taskProgress = -1;

    public TaskView(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_detail;
    }

    @Override
    public void initViews() {
        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
        nameText = (TextView)rootView.findViewById(R.id.tv_name);
        timeText = (TextView)rootView.findViewById(R.id.tv_time);
        descriptionText = (TextView)rootView.findViewById(R.id.tv_description);
        processText = (TextView)rootView.findViewById(R.id.tv_process);
        remarksText = (TextView)rootView.findViewById(R.id.tv_remarks);
        myTaskProcessText = (TextView)rootView.findViewById(R.id.tv_my_task_process);
        completeLayout = (LinearLayout)rootView.findViewById(R.id.ll_complete);
        processLayout = (LinearLayout)rootView.findViewById(R.id.ll_process);
        myCompleteLayout = (LinearLayout)rootView.findViewById(R.id.ll_my_complete);
        myTaskProcessText = (TextView)rootView.findViewById(R.id.tv_my_task_process);
        noTaskText = (TextView)rootView.findViewById(R.id.tv_no_task);
        completeImage = (ImageView)rootView.findViewById(R.id.iv_my_task_complete);
        progressSeekBar = (SeekBar)rootView.findViewById(R.id.seekbar);
        remarksEdit = (EditText)rootView.findViewById(R.id.et_remarks);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        sendButton = (Button)rootView.findViewById(R.id.btn_send);
        topView = rootView.findViewById(R.id.view_top);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        sendButton.setOnClickListener(this);
        // Only onTextChanged does work: each edit re-evaluates whether the send button should be
        // enabled.
        remarksEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress may not go below the value already reported
                if (taskProgress > 0 && progress < taskProgress){
                    // setProgress re-enters this listener with progress equal to taskProgress,
                    // which falls into the else branch and refreshes the visibilities.
                    seekBar.setProgress(taskProgress);
                    SpanUtils spanUtils = new SpanUtils(activity);
                    // The label is the number in 30sp bold dark grey, followed by "%" in 14sp
                    // light grey.
                    spanUtils.append(taskProgress+"").setForegroundColor(Color.parseColor("#333333")).setBold()
                            .setFontSize(DensityUtil.sp2px(activity, 30), false);
                    spanUtils.append("%").setForegroundColor(Color.parseColor("#999999"))
                            .setFontSize(DensityUtil.sp2px(activity, 14), false);
                    myTaskProcessText.setText(spanUtils.create());
                }else{
                    // At 100 the completion image replaces the label and the remarks box. Dropping
                    // below 100 restores both.
                    if (progress == 100){
                        completeImage.setVisibility(View.VISIBLE);
                        myTaskProcessText.setVisibility(View.GONE);
                        remarksEdit.setVisibility(View.GONE);
                    }else{
                        completeImage.setVisibility(View.GONE);
                        myTaskProcessText.setVisibility(View.VISIBLE);
                        remarksEdit.setVisibility(View.VISIBLE);
                    }
                    SpanUtils spanUtils = new SpanUtils(activity);
                    spanUtils.append(progress+"").setForegroundColor(Color.parseColor("#333333")).setBold()
                            .setFontSize(DensityUtil.sp2px(activity, 30), false);
                    spanUtils.append("%").setForegroundColor(Color.parseColor("#999999"))
                            .setFontSize(DensityUtil.sp2px(activity, 14), false);
                    myTaskProcessText.setText(spanUtils.create());
                }
                // Runs after both branches, so the snap-back case also leaves the button state
                // consistent with the clamped value.
                updateSendButton();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setName(String name){
        nameText.setText(name);
    }

    public void setTime(String time){
        timeText.setText(time);
    }

    public void setDescription(String description){
        descriptionText.setText(description);
    }

    public int getProgress(){
        return progressSeekBar.getProgress();
    }

    /**
     * process is stored before the seek bar is set, so the listener triggered by setProgress below
     * already sees the new floor. salesman true selects the assignee's editable layout, and false
     * selects the read-only progress layout.
     */
    public void setTaskState(boolean salesman, int process){
        taskProgress = process;
        if (salesman){
            nameText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.task_send_to_leader,0,0,0);
            myCompleteLayout.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            // A finished task hides the editing controls and the send button, leaving only the
            // completed layout.
            if (process == 100){
                completeLayout.setVisibility(View.VISIBLE);
                processLayout.setVisibility(View.GONE);
                myCompleteLayout.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
            }else{
                completeImage.setVisibility(View.GONE);
                myTaskProcessText.setVisibility(View.VISIBLE);
                remarksEdit.setVisibility(View.VISIBLE);
                progressSeekBar.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                SpanUtils spanUtils = new SpanUtils(activity);
                spanUtils.append(process+"").setForegroundColor(Color.parseColor("#333333")).setBold()
                        .setFontSize(DensityUtil.sp2px(activity, 30), false);
                spanUtils.append("%").setForegroundColor(Color.parseColor("#999999"))
                        .setFontSize(DensityUtil.sp2px(activity, 14), false);
                myTaskProcessText.setText(spanUtils.create());
            }
            // When the value differs from the current one, this fires onProgressChanged, which
            // redraws the label and calls updateSendButton. With progress equal to taskProgress,
            // the button stays disabled unless remarks exist.
            progressSeekBar.setProgress(process);
        }else{
            nameText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.task_add_employee,0,0,0);
            myCompleteLayout.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            // In the read-only branch, progressBar and processText show the value; the seek bar
            // and send button stay hidden.
            if (process == 100){
                completeLayout.setVisibility(View.VISIBLE);
                processLayout.setVisibility(View.GONE);
                remarksText.setVisibility(View.GONE);
            }else{
                completeLayout.setVisibility(View.GONE);
                processLayout.setVisibility(View.VISIBLE);
                remarksText.setVisibility(View.VISIBLE);
                progressBar.setProgress(process);
                SpanUtils spanUtils = new SpanUtils(activity);
                spanUtils.append(process+"").setForegroundColor(Color.parseColor("#333333")).setBold()
                        .setFontSize(DensityUtil.sp2px(activity, 30), false);
                spanUtils.append("%").setForegroundColor(Color.parseColor("#999999"))
                        .setFontSize(DensityUtil.sp2px(activity, 14), false);
                processText.setText(spanUtils.create());
            }
        }
    }

    private void updateSendButton(){
        // Enabled when the seek value differs from the stored progress or the remarks contain
        // text. With taskProgress 40, the seek at 40 and empty remarks, the button is disabled;
        // moving to 60 enables it.
        sendButton.setEnabled(getProgress()!= taskProgress || DeviceInfo.hasText(getRemarks()));
    }

    public void setRemarksHint(String hint){
        remarksEdit.setHint(hint);
    }

    /**
     * Returns the raw text, possibly empty, never trimmed; updateSendButton relies on
     * DeviceInfo.hasText to judge it.
     */
    public String getRemarks(){
        return remarksEdit.getText().toString();
    }

    public void setRemarksText(String remarks){
        remarksText.setText(remarks);
    }

    /**
     * Hides the scroll content and the top view, leaving only the no-task message; nothing here
     * shows them again.
     */
    public void showNoTask(){
        noTaskText.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);
    }
}
