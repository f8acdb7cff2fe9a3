/*
 * Shows one image, loaded from a URL through ImageUtils, in a full-screen dialog built entirely in
 * the constructor.
 */
package com.client.xrxs.com.xrxsapp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;

public class ImageDetailDialog extends Dialog {

    public ImageDetailDialog(Context context, String imageUrl) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_image);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
        // The image is requested while the dialog is being constructed, before it is shown.
        ImageUtils.displayImage(iv_image, imageUrl);
        // There are three ways out: a touch outside, the back key, or a tap on the image itself.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
