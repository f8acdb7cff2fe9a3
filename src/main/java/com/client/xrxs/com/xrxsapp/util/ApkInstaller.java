/*
 * Hands a local file to whichever activity the system picks for the MIME type that matches the
 * file's extension.
 */
package com.client.xrxs.com.xrxsapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class ApkInstaller {

    /**
     * Opens the file with the app for the type its extension gives: the system installer for an apk.
     */
    public static void install(Context context, File file) {
        // The extension is the text after the last dot, lowercased, so "App.APK" gives "apk"; with
        // no dot, the whole name is used.
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
