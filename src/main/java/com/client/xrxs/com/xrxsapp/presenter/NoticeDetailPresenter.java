/*
 * Loads one notice by id, shows its title, time, decoded HTML content and attachment list, and
 * downloads an attachment when it is tapped. The constructor fires the detail request (10003) and
 * a read report (10038). onInit builds the view and the empty attachment list that the adapter and
 * onItemClick share. Only the detail result is handled, and downloads go through the system
 * DownloadManager, with each download id saved against its file name.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.client.xrxs.com.xrxsapp.adapter.AttachmentAdapter;
import com.client.xrxs.com.xrxsapp.api.IndexApi;
import com.client.xrxs.com.xrxsapp.api.NoticeApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DateUtils;
import com.client.xrxs.com.xrxsapp.viewbar.NoticeDetailViewBar;
import com.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * NoticeDetailPresenter,deal with business.
 */
public class NoticeDetailPresenter extends BasePresenter implements
        AttachmentAdapter.OnItemClickListener, ApiCallback{
    /** view bar. */
    private NoticeDetailViewBar viewBar;
    /** attachments. */
    private List<LinkedHashMap<String, Object>> attachments;
    /** adapter. */
    private AttachmentAdapter attachmentAdapter;

    /**
     * Both requests start as soon as the presenter is built, using the notice id passed by the
     * caller.
     */
    public NoticeDetailPresenter(final Activity act, final String noticeId) {
        super(act);
        sendRequest(RetrofitFactory.createService(NoticeApi.class)
                .getNoticeDetail(noticeId), 10003);
        sendRequest(RetrofitFactory.createService(IndexApi.class)
                .readNoticeDetail(noticeId), 10038);
    }

    @Override
    public void onInit() {
        viewBar = new NoticeDetailViewBar(activity, true);
        // The adapter keeps this list, and onSuccess appends into it rather than replacing it, so
        // the adapter sees the loaded attachments.
        attachments = new ArrayList<>();
        attachmentAdapter = new AttachmentAdapter(attachments);
        attachmentAdapter.setOnItemClickListener(this);
        viewBar.setNoticeAdapter(attachmentAdapter);
        setCallback(this);
        viewBar.showLoading("加载中...");
    }

    @Override
    public void onSuccess(final int requestCode, final ArrayMap<String, Object> result) {
        switch (requestCode) {
            case 10003:
                // Only the value "1" turns on the top badge or the attachment marker. The result
                // must carry topStatus and hasAttachment, since each is read with toString.
                viewBar.setTopAndEnclosureVisible("1".equals(result.get("topStatus")
                                .toString()), "1".equals(result.get("hasAttachment")
                                .toString()));
                // "&amp;" is decoded after "&gt;" and "&lt;". So "&amp;lt;" becomes "&lt;" rather
                // than "<", because each entity is decoded only once.
                String content = result.get("content").toString()
                        .replaceAll("&gt;", ">")
                        .replaceAll("&lt;", "<")
                        .replaceAll("&amp;", "&")
                        .replaceAll("&nbsp;", " ")
                        .replaceAll("&quot;", "\"")
                        .replaceAll("&copy;", "©");
                // The operate time is formatted by DateUtils and shown after the "operation time"
                // label.
                viewBar.showNotice(result.get("title").toString(), "操作时间 "
                        + DateUtils.formatTime(result.get("operateTime").toString()), content);
                // The attachment section is shown only when the count is not "0" and a list is
                // present; the count, e.g. "3", is passed on as the section's text.
                if (result.get("attachmentNum").toString() != null
                        && !"0".equals(result.get("attachmentNum").toString())
                        && result.get("attachmentList") != null) {
                    viewBar.showAttachments(true, result.get("attachmentNum")
                            .toString());
                    // The list arrives as parsed JSON maps, and each map needs "downloadURL" and
                    // "name", which onItemClick reads.
                    attachments.addAll((ArrayList<LinkedHashMap<String, Object>>)
                            result.get("attachmentList"));
                    attachmentAdapter.notifyDataSetChanged();
                } else {
                    viewBar.showAttachments(false, "");
                }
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

    @Override
    public void onItemClick(View view, final  int position) {
        // position indexes the shared attachments list that the adapter displays.
        String url = attachments.get(position).get("downloadURL").toString();
        Logger.debug("downloadURL:" + url);
        Toasts.makeCenteredToast("开始下载", activity).show();
        downloadFile(url, attachments.get(position).get("name").toString());
    }

    /**
     * download file.
     *
     * @param url url
     * @param fileName file name
     */
    private void downloadFile(String url, String fileName) {
        // The request shows a visible notification titled with the file name, and the file is
        // saved in this app's external files directory under Downloads.
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.allowScanningByMediaScanner();
        request.setTitle(fileName);
        request.setDescription("下载中...");
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS + File.separator, fileName);

        long id = downloadManager.enqueue(request);
        // Stores the download id, as a string key, mapped to the file name in the private
        // "downloadcomplete" preferences, so the name can be looked up from that id later.
        activity.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).edit().putString("" + id, fileName).apply();
    }

    public NoticeDetailViewBar getViewBar() {
        return viewBar;
    }
}
