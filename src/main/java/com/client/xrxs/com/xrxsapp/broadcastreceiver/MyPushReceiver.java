/*
 * Handles broadcasts from the JPush SDK. A new registration id is uploaded to the server with
 * device details. A custom message is parsed into a numeric type plus type-specific fields, then
 * turned into a system notification, a direct jump into MainActivity or an achievement dialog. All
 * other actions lead only to a.d calls. The mContext field is set at the start of each onReceive
 * and is the context the notification, web page and dialog helpers use, so those helpers rely on
 * onReceive having run first. Every notification reuses id 1 and request code 1, so each new one
 * replaces the last.
 */
package com.client.xrxs.com.xrxsapp.broadcastreceiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.a.a;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.BaseActivity;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.IndexApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.util.AppUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyPushReceiver extends BroadcastReceiver {

    /**
     * Builds a readable dump of every extra for the log line in onReceive. The notification id is
     * read as an int and the connection flag as a boolean because those extras carry those types;
     * all other keys are read with getString.
     */
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Context of the broadcast being handled now; it is overwritten on each onReceive and read by
     * showNotification, openWebPage and showAchievementDialog.
     */
    private Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Bundle bundle = intent.getExtras();
        Log.e("Ang","[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
        // The registration id is uploaded with the fixed platform "android", the app version code
        // as text, the OS version, and the brand and model joined by a space.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.e("Ang","[MyReceiver] 接收Registration Id : " + regId);
            //send the Registration Id to your server...
            ApiResponseHandler.subscribe(RetrofitFactory.createService(IndexApi.class)
                    .uploadDeviceToken(
                            regId,
                            "android",
                            "" + DeviceInfo.getVersionCode(context),
                            DeviceInfo.getOsVersion(),
                            DeviceInfo.getBrand() + " " + DeviceInfo.getModel()),
                    new ApiCallback(){

                        // The upload result and any error are ignored: onNext only forwards to
                        // this empty method, and onError does nothing.
                        public void acceptResult(ApiResult data) {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object o) {
                            acceptResult((ApiResult) o);
                        }
                    });

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            a.d("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // Only custom messages go on to handlePushMessage; received and opened notifications
            // are just reported.
            handlePushMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            a.d("[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            a.d("[MyReceiver] 用户点击打开了通知");

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            a.d("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // The connection state is read straight from the intent and defaults to false when the
            // extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            a.d("[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            a.d("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Parses the JSON in EXTRA_EXTRA into a type and its fields, then dispatches on the type.
     * Types outside 0 to 11 match no case, so nothing is shown.
     */
    private void handlePushMessage(Context context, Bundle bundle) {
        String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        a.a("Jpush", "EXTRA_MESSAGE:"+msg);
        a.a("Jpush", "EXTRA_EXTRA:"+extra);
        // A null message text is replaced with a generic prompt, so any notification built below
        // always has content.
        if(msg == null){
            msg = "提醒，点击查看";
        }


        int type = 0; //消息类型
        String url = ""; //模块H5链接地址
        String noticeId = ""; //最新公告ID
        String feedId = ""; //该消息对应的feed ID
        String taskId = ""; //任务ID
        String status = ""; //任务完成状态
        String achievementIcon = ""; //成就图标
        String achievementDescription = ""; //成就描述
        String achievementColleague = ""; //成就同事名字

        // When there is no extra, or it is not valid JSON, every field keeps its default. Type
        // then stays 0 and the message ends in the plain-message case without a notification.
        if(extra!=null) {
            try {
                JSONObject object = new JSONObject(extra);
                // optInt gives 0 when the key is missing or not numeric, which also lands in the
                // plain-message case.
                type = object.optInt("type");
                a.a("Ang", "type:"+type);
                // These types carry a page url. For example, {"type":7,"url":"page"} reaches
                // openWebPage with the payslip title, while type 9 never reads a url.
                if(type == 2 ||type == 3||type == 4||type == 6||type == 7||type == 8){
                    //2：申请列表，3：我的审批，4：我的考勤，6：面试，7：工资条，8：新简历推荐
                    url = object.optString("url");
                    a.a("Ang", "url:"+url);
                }else if(type == 5){
                    //5:最新公告
                    noticeId = object.optString("noticeId");
                    a.a("Ang", "noticeId:"+noticeId);
                }else if(type == 10){
                    taskId = object.optString("taskId");
                    status = object.optString("status");
                    a.a("Ang", "taskId:"+taskId);
                    a.a("Ang", "status:"+status);
                }else if(type == 11){
                    achievementIcon = object.optString("icon");
                    achievementDescription = object.optString("description");
                    achievementColleague = object.optString("colleague");
                    a.a("Ang", "achievementIcon:"+achievementIcon);
                    a.a("Ang", "achievementDescription:"+achievementDescription);
                    a.a("Ang", "achievementColleague:"+achievementColleague);
                }
                // feedId is read for every type and is always put on the outgoing intent, even
                // when it is empty.
                feedId = object.optString("feedId");
                a.a("Ang", "feedId:"+feedId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // One intent is shared by all cases. type and feedId are attached first so MainActivity
        // gets them in every case, and each case then sets its own target, flags and data.
        Intent intent = new Intent();
        intent.putExtra("type",type);
        intent.putExtra("feedId",feedId);

        switch (type){
            case 0:
                //普通消息
                a.a("收到普通消息");
                break;
            case 1:
                //1：打卡提醒
                a.a("打卡提醒");
                intent.setClass(context, MainActivity.class);
                // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP
                // removes any activities above an existing MainActivity instead of stacking
                // another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                showNotification(intent,msg,type);
                break;
            case 2:
                //2：审批结果
                a.a("收到审批结果通知");
                openWebPage(intent,url,msg,"申请列表", type);
                break;
            case 3:
                //3：待办审批
                a.a("收到待办审批提醒");
                openWebPage(intent,url,msg,"我的审批", type);
                break;
            case 4:
                //4：考勤
                a.a("收到考勤提醒");
                openWebPage(intent,url,msg,"我的考勤", type);
                break;
            case 5:
                //5:最新公告
                a.a("收到新公告提醒");
                intent.setClass(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The notice id is nested in a Bundle under the key "data", the same key the task
                // and web page cases use.
                Bundle data = new Bundle();
                data.putString("noticeId",noticeId);
                intent.putExtra("data",data);
                showNotification(intent,msg,type);
                break;
            case 6:
                //6：面试提醒
                a.a("收到面试提醒");
                openWebPage(intent,url,msg,"招聘通知", type);
                break;
            case 7:
                //7：工资条提醒
                a.a("收到工资条通知");
                openWebPage(intent,url,msg,"工资条", type);
                break;
            case 8:
                //8：新简历推荐
                a.a("收到新简历推荐");
                openWebPage(intent,url,msg,"招聘通知", type);
                break;
            case 9:
                //9：点对点评论
                a.a("收到点对点评论");
                intent.setClass(context, MainActivity.class);
                // A point-to-point comment posts no notification. MainActivity is started only
                // when it is already on top; otherwise nothing happens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean onTop = AppUtils.isActivityOnTop(context, "com.client.xrxs.com.xrxsapp", MainActivity.class.getName());
                if (onTop) {
                    //activity在运行中
                    //跳
                    context.startActivity(intent);
                }
                break;
            case 10:
                //10:任务提醒
                a.a("收到任务提醒");
                intent.setClass(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle taskData = new Bundle();
                taskData.putString("taskId",taskId);
                taskData.putString("status",status);
                intent.putExtra("data",taskData);
                showNotification(intent,msg, type);
                break;
            // This case ignores msg and the shared intent and passes only the three achievement
            // fields on.
            case 11:
                //11:成就榜
                showAchievementDialog(achievementIcon, achievementDescription, achievementColleague);
                break;
        }
    }

    /**
     * Posts a high-priority, auto-cancelling notification whose tap opens the given intent. If
     * MainActivity is already in the foreground, it also jumps there at once.
     */
    private void showNotification(Intent intent,String msg, int type) {
        //申明notification，待跳转的Intent等信息封装在Pendingintent中
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,1,intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.mipmap.ic_launcher_web)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        builder.setContentText(msg);
        builder.setContentTitle("提醒");
        builder.setContentIntent(pendingIntent);
        Notification notify = builder.build();
        NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 replaces any notification this receiver posted earlier, so only the
        // newest message stays in the tray.
        manager.notify(1,notify);

        // MainActivity在前台时直接跳转
        boolean onTop = AppUtils.isActivityOnTop(mContext, "com.client.xrxs.com.xrxsapp", MainActivity.class.getName());
        if (onTop) {
            //activity在运行中
            a.d("MainActivity  isForeground");
            // The direct jump carries only type, not feedId or the data bundle placed on the
            // notification intent.
            Intent startIntent = new Intent();
            startIntent.setClass(mContext, MainActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.putExtra("type",type);
            //跳
            mContext.startActivity(startIntent);
        }

    }

    /**
     * Appends the signed query to the url and opens it in MainActivity through a notification.
     * When the url has no text, nothing is posted at all.
     */
    private void openWebPage(Intent intent,String url,String msg, String title, int type){
        if(DeviceInfo.hasText(url)){
            // The separator depends on whether the url already has a query: with signed query q,
            // "page" becomes "page?q" and "page?a=1" becomes "page?a=1&q".
            if(url.contains("?")){
                url = url + "&"+DeviceInfo.buildSignedQuery();
            }else {
                url = url + "?"+DeviceInfo.buildSignedQuery();
            }


            intent.setClass(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle data = new Bundle();
            data.putString("url",url);
            data.putString("title",title);
            // isNeedZoom is always true for these pages, and the title is the one chosen by the
            // case in handlePushMessage.
            data.putBoolean("isNeedZoom",true);
            intent.putExtra("data",data);
            showNotification(intent,msg,type);
        }
    }


    /**
     * 弹出获得成就Dialog
     */
    private void showAchievementDialog(String achievementIcon, String achievementDescription, String achievementColleague) {
        // With no foreground activity, the achievement is saved under fixed keys in the
        // user-center preferences instead of being shown. A foreground activity that is not a
        // BaseActivity gets neither.
        Activity topActivity = AppUtils.getTopActivity(mContext);
        if (topActivity == null) {
            a.d("当前无activity在前台，保存数据");
            SharedPreferences.Editor editor = mContext.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE).edit();
            editor.putString("achievementIcon", achievementIcon);
            editor.putString("achievementDescription",achievementDescription);
            editor.putString("achievementColleague",achievementColleague);
            // apply writes to disk asynchronously, so the receiver does not wait on storage.
            editor.apply();
        } else if (topActivity instanceof BaseActivity) {
            a.d("当前有activity在前台，展示弹窗");
            ((BaseActivity)topActivity).showAchievementDialog(achievementIcon, achievementDescription, achievementColleague);
        }
    }

}
