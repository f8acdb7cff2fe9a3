/*
 * Draws a tiled watermark bitmap and wraps Universal Image Loader calls. createWatermarkBitmap
 * fills a transparent bitmap row by row with faint text tilted by drawRotatedText, alternating a
 * fixed company label with the caller's text. The display methods chain down to
 * displayImageWithListener, which uses the same loader options as loadBitmapSync: exact stretched
 * scaling, memory and disk caching, view reset and RGB_565 decoding.
 */
package com.client.xrxs.com.xrxsapp.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageUtils {

    /**
     * The singleton is captured when the class loads; loadBitmapSync fetches the same instance
     * directly.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();

    public static Bitmap createWatermarkBitmap(Activity activity, String watermarkStr, int width, int height) {
        Bitmap watermark = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(watermark);
        int initPos = 24;
        // Rows start 24dp left of the edge, so the first text of each row is partly cut off.
        float initLeft = DensityUtil.dpToPx(activity, initPos) * -1;
        float left = initLeft;

        // An empty or null watermarkStr leaves the bitmap fully transparent.
        if (!TextUtils.isEmpty(watermarkStr)) {
            Paint paint = new Paint();
            Rect textRec = new Rect();
            paint.setTextSize(DensityUtil.dpToPx(activity, 16));
            paint.setAntiAlias(true);
            // Bounds are measured for watermarkStr only, so spacing between texts and rows follows
            // its size even when the company label is drawn.
            paint.getTextBounds(watermarkStr, 0, watermarkStr.length(), textRec);
            paint.setColor(Color.parseColor("#31D5A1"));
            // An alpha of 30 out of 255 makes the text about 12% opaque.
            paint.setAlpha(30);

            boolean textType = true; // true: draws the company name, false: draws the watermark text
            float initTop = textRec.height() - DensityUtil.dpToPx(activity, 16);
            float top = initTop;

            int leftFlags = 1; // toggles on every row
            // Rows continue while a row's text top (its baseline minus the text height) is above
            // the bottom edge.
            while (top - textRec.height() < height) {
                if (textType) {
                    drawRotatedText(canvas,"示例公司",left, top, paint, 20);
                    textType = false;
                } else {
                    drawRotatedText(canvas,watermarkStr,left, top, paint, 20);
                    textType = true;
                }
                // The step is the text width plus 30dp. With 24dp = 72 px, 30dp = 90 px, a 150 px
                // wide text and a width of 1080, x goes -72, 168, 408, 648, 888, then 1128 wraps,
                // giving five texts per row.
                left = left + (textRec.width() + DensityUtil.dpToPx(activity, 30));
                if (left > width) {
                    // each new row starts with the other text than the previous row
                    textType = leftFlags == 0;
                    // leftFlags starts at 1, so the first wrap sets textType to false and row two
                    // opens with watermarkStr; row three opens with the company label again, and
                    // so on.
                    leftFlags = (leftFlags == 1 ? 0 : 1);
                    initLeft = DensityUtil.dpToPx(activity, initPos) * -1;
                    left = initLeft;
                    // The row pitch is the text height plus 30dp.
                    top += (textRec.height() + DensityUtil.dpToPx(activity, 30));
                }
            }
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return watermark;
    }

    public static Bitmap loadBitmapSync(final String uri) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Blocks the calling thread until the image is loaded and decoded.
        return ImageLoader.getInstance().loadImageSync(uri,options);
    }

    /**
     * draw rotated text
     * @param canvas the canvas which will be drawn on
     * @param text text
     * @param x x point
     * @param y y point
     * @param paint paint
     * @param angle rotated angle
     */
    private static void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
        // Rotation is about the text's start point and is undone afterwards, so the canvas matrix
        // is unchanged for the next call; an angle of 0 skips both rotations.
        if (angle != 0) canvas.rotate(angle, x, y);
        canvas.drawText(text, x, y, paint);
        if (angle != 0) canvas.rotate(-angle, x, y);
    }

    public static void displayImage(ImageView imageview, String imageuri) {
        // 0 is passed as the resource for the stub, empty-uri and failure images.
        int drawable = 0;
        displayImageWithStub(imageview, imageuri, drawable);
    }

    public static void displayImageWithStub(ImageView imageview, String imageuri, int drawable) {
        displayImageWithListener(imageview, imageuri, drawable, null);
    }

    public static void displayImageWithListener(ImageView imageview, String imageuri, int drawable, ImageLoadingListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(drawable) // resource or drawable
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        if (listener == null) {
            imageLoader.displayImage(imageuri, imageview, options);
        } else {
            imageLoader.displayImage(imageuri, imageview, options, listener);
        }

    }

}
