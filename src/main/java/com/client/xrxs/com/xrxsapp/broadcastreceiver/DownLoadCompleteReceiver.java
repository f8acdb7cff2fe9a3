/*
 * Reacts to system download broadcasts. When a download finishes, it shows a toast, looks up the
 * file name saved for that download id and hands that file, in the app's external Downloads
 * folder, to the installer. A tap on the download notification only shows an in-progress toast.
 */
package com.client.xrxs.com.xrxsapp.broadcastreceiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import com.client.xrxs.com.xrxsapp.util.ApkInstaller;

import java.io.File;

public class DownLoadCompleteReceiver extends BroadcastReceiver {
    public DownLoadCompleteReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // 获取下载的文件id
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Toast.makeText(context,"下载成功",Toast.LENGTH_SHORT).show();
            try {
                SharedPreferences sp = context.getSharedPreferences("downloadcomplete",
                        Context.MODE_PRIVATE);
                // The name is read using the download id as a decimal string key, so id 42 looks
                // up key "42" in the "downloadcomplete" preferences.
                String fileName = sp.getString(downId + "", "");
                // The path is the app-specific external Downloads directory followed by a
                // separator and the stored name.
                ApkInstaller.install(context, new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator, fileName));
            } catch (Exception e) {
                // 安装失败时忽略
            }
        } else if (intent.getAction().equals(
                DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            Toast.makeText(context,"下载中...",Toast.LENGTH_SHORT).show();
        }
    }
}
