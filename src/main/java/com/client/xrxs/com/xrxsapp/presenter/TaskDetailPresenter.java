/*
 * Shows one task and lets the user update its progress and remarks or revoke it. All three
 * operations are TaskApi requests handled by one onSuccess keyed by request code: 10049 loads
 * details, 10050 saves an update and 10051 revokes. loadTask must run first because it stores the
 * taskId that saveUpdate and recallTask send. Both successful writes finish the activity with
 * result code 9989 and an extra telling the caller what changed, and every success, failure and
 * error dismisses the loading dialog.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.TaskApi;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DateUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.TaskView;

import java.util.List;

/**
 * 任务详情
 */
public class TaskDetailPresenter extends BasePresenter implements ApiCallback {
    /**
     * Created in onInit; every other method expects onInit to have run.
     */
    private TaskView taskViewBar;
    private String taskId;

    public TaskDetailPresenter(Activity activity) {
        super(activity);
    }

    /**
     * 撤销任务
     */
    private void recallTask() {
        // Reached only through the positive button of the confirmRevoke dialog.
        taskViewBar.showLoading("加载中...");
        sendRequest(RetrofitFactory.createService(TaskApi.class).recallTask(taskId), 10051);
    }

    @Override
    public void onInit() {
        taskViewBar = new TaskView(activity);
        setCallback(this);
    }

    @Override
    public void onSuccess(int requestCode, ArrayMap<String, Object> result) {
        switch (requestCode) {
            case 10049:
                // Each field is applied only when present, so a missing field leaves that part of
                // the view unchanged.
                if (result.get("name") != null) {
                    taskViewBar.setName(result.get("name").toString());
                }
                if (result.get("completeTime") != null) {
                    String t = DateUtils.formatTime(result.get("completeTime").toString(), "MM月dd日 HH:mm 完成");
                    taskViewBar.setTime(t);
                }
                if (result.get("description") != null) {
                    taskViewBar.setDescription(result.get("description").toString());
                }
                // Both type and percent must be present. Type 0 shows the remark as a hint,
                // falling back to a "please fill in remarks" prompt when it is missing or empty.
                // Type 1 broadcasts the revoked action and shows the remark as read-only text with
                // a "no remarks" fallback. Other types leave the view as it is.
                if (result.get("type") != null && result.get("percent") != null) {
                    switch ((Integer) result.get("type")) {
                        case 0:
                            taskViewBar.setTaskState(true, (Integer) result.get("percent"));
                            if (result.get("remark") != null) {
                                if (DeviceInfo.isEmptyOrNull(result.get("remark").toString())) {
                                    taskViewBar.setRemarksHint("请填写备注");
                                } else {
                                    taskViewBar.setRemarksHint(result.get("remark").toString());
                                }
                            } else {
                                taskViewBar.setRemarksHint("请填写备注");
                            }
                            break;
                        case 1:
                            Intent intent = new Intent();
                            intent.setAction("ACTION_BROADCAST_HAS_REVOKED");
                            // LocalBroadcastManager delivers only to receivers registered through
                            // it inside this process.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            taskViewBar.setTaskState(false, (Integer) result.get("percent"));
                            if (result.get("remark") != null) {
                                if (DeviceInfo.isEmptyOrNull(result.get("remark").toString())) {
                                    taskViewBar.setRemarksText("暂无备注");
                                } else {
                                    taskViewBar.setRemarksText(result.get("remark").toString());
                                }
                            } else {
                                taskViewBar.setRemarksText("暂无备注");
                            }
                            break;
                    }
                }
                break;
            case 10050:
                Toasts.makeCenteredToast("发送成功", activity).show();
                Intent data = new Intent();
                // The isUpdate extra and, for revokes, isDel tell the caller which action produced
                // result code 9989.
                data.putExtra("isUpdate", true);
                activity.setResult(9989, data);
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_x_move, R.anim.slide_right_out);
                break;
            case 10051:
                Toasts.makeCenteredToast("撤销成功", activity).show();
                Intent intent = new Intent();
                intent.putExtra("isDel", true);
                activity.setResult(9989, intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_x_move, R.anim.slide_right_out);
                break;
        }
        taskViewBar.dismissLoading();
    }

    @Override
    public void onFailure(int requestCode, Integer resultCode, String message) {
        taskViewBar.dismissLoading();
        // Failure code 2009 switches the view to its no-task state; other failure codes only
        // dismiss loading.
        if (resultCode.intValue() == 2009) {
            taskViewBar.showNoTask();
        }
    }

    @Override
    public void onError(int requestCode, Throwable error) {
        taskViewBar.dismissLoading();
    }

    @Override
    public void onListLoaded(int requestCode, List list) {

    }

    /**
     * Stores taskId before the request so a later save or revoke targets the same task.
     */
    public void loadTask(String taskId) {
        taskViewBar.showLoading("加载中...");
        this.taskId = taskId;
        sendRequest(RetrofitFactory.createService(TaskApi.class).getTaskDetail(taskId), 10049);
    }

    public void saveUpdate() {
        taskViewBar.showLoading("加载中...");
        // Sends the progress and remarks the view currently holds.
        sendRequest(RetrofitFactory.createService(TaskApi.class).updateTask(taskId, taskViewBar
                .getProgress(), taskViewBar.getRemarks()), 10050);
    }

    /**
     * 二次确认
     */
    public void confirmRevoke() {
        // The dialog cannot be dismissed from outside; only the confirm button calls recallTask,
        // and the cancel button has no listener, so it just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("确定要撤销这个任务吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recallTask();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        builder.show();
    }

    public TaskView getTaskViewBar() {
        return taskViewBar;
    }
}
