/*
 * Builds a title bar view from a layout and offers presets that set its background, title text,
 * and left and right buttons. The constructor inflates the layout, finds the TitleBar inside it
 * and applies a default style. The caller then adds getView() to its screen and calls one preset.
 * Every preset edits the same TitleBar, so any property a preset leaves untouched keeps whatever
 * an earlier call set. Most presets make a left tap finish the activity with a slide animation,
 * while right taps go to a caller-supplied callback.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.widget.TitleBar;

public class TitleBarManager implements View.OnClickListener{
    private View rootView;
    private TitleBar titleBar;
    private Activity activity;

    public TitleBarManager(Activity activity, boolean isImmersive) {
        this.activity = activity;
        // Inflating with a null parent means the layout root's layout params are not applied here.
        // The view is only laid out once the caller adds getView() to a parent.
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.layout_title_bar,null);
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        // Default styling runs before any preset, so presets only need to override what differs
        // from it.
        applyStyle(isImmersive);
    }

    private void applyStyle(boolean isImmersive){
        titleBar.setImmersive(isImmersive);
        // Converts 40 dp to pixels for this activity's screen density; for example, density 3.0
        // gives 120 px.
        titleBar.setHeight(DensityUtil.dpToPx(activity, 40));
        titleBar.setBackgroundColor(Color.parseColor("#01B4A5"));
        titleBar.setTitle("薪人薪事");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.parseColor("#FFFFFF"));
    }

    public void setBlankTitleBar(){
        titleBar.setBackgroundColor(Color.parseColor("#D7D7D7"));
        titleBar.setTitle("");
        // Height becomes just the status bar height that TitleBar reports, and the title is
        // emptied.
        titleBar.setHeight(titleBar.getStatusBarHeight());
    }

    public void setBackgroundColor(int color){
        titleBar.setBackgroundColor(color);
    }

    public void setTitleWithBack(String title){
        // Replaces the solid default colour with a gradient drawable resource; the other presets
        // below do the same.
        titleBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_green_header));
        titleBar.setTitle(title);
        titleBar.setLeftVisible(true);
        titleBar.setLeftImageResource(R.mipmap.arrow_back_white);
        titleBar.setLeftText("");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // overridePendingTransition must come right after finish() so these two animations
                // replace the default closing transition.
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_x_move, R.anim.slide_right_out);
            }
        });
    }

    public void setTitleWithRightImage(String title,int imageRes,RightClickCallback clickCallback){
        titleBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_green_header));
        titleBar.setTitle(title);
        titleBar.setLeftVisible(true);
        titleBar.setLeftImageResource(R.mipmap.arrow_back_white);
        titleBar.setLeftText("");
        // Clears any right-hand text so only the given image shows on the right.
        titleBar.setRightText("");
        titleBar.setRightImageResource(imageRes);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is called only when the right side is tapped, not during setup. The
                // anonymous class captures the parameter, so it must stay effectively final.
                clickCallback.onRightClick();
            }
        });
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_x_move, R.anim.slide_right_out);
            }
        });
    }

    public void setTitleWithCallback(String title,LeftClickCallback callback){
        titleBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_green_header));
        titleBar.setTitle(title);
        titleBar.setLeftVisible(true);
        titleBar.setLeftImageResource(R.mipmap.arrow_back_white);
        titleBar.setLeftText("");
        // Unlike the other presets, a left tap here does not finish the activity; the caller's
        // callback decides what happens.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onLeftClick();
            }
        });
    }

    public void setTitleWithRightText(String title,String rightText,RightClickCallback clickCallback){
        titleBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_green_header));
        titleBar.setTitle(title);
        titleBar.setLeftVisible(true);
        titleBar.setLeftImageResource(R.mipmap.arrow_back_white);
        titleBar.setLeftText("");
        // Right text is forced to white so it shows over the gradient background.
        titleBar.setRightText(rightText);
        titleBar.setRightColor(Color.WHITE);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCallback.onRightClick();
            }
        });
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_x_move, R.anim.slide_right_out);
            }
        });
    }

    public void setTitleWithLeftRight(String title,String leftText,String rightText,RightClickCallback clickCallback){
        titleBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_green_header));
        titleBar.setTitle(title);
        titleBar.setLeftVisible(true);
        // No left image is set here, so an image set by an earlier preset on this manager stays
        // visible next to the text.
        titleBar.setLeftText(leftText);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setRightText(rightText);
        titleBar.setRightColor(Color.WHITE);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCallback.onRightClick();
            }
        });
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_x_move, R.anim.slide_right_out);
            }
        });
    }

    public void setGradientBlankTitle(){
        titleBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_green_header));
        titleBar.setTitle("");
        // Same collapse to status bar height as setBlankTitleBar, but the gradient background is
        // kept instead of the grey colour.
        titleBar.setHeight(titleBar.getStatusBarHeight());
    }

    public void setTitle(String title){
        // Changes only the title text and leaves buttons, listeners and background as they are.
        titleBar.setTitle(title);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Returns the inflated root layout, which contains the TitleBar, rather than the TitleBar
     * itself.
     */
    public View getView(){
        return rootView;
    }

    /**
     * Implemented by callers to handle right-side taps in the presets that show a right image or
     * text.
     */
    public interface RightClickCallback {
        void onRightClick();
    }

    /**
     * Implemented by callers of setTitleWithCallback to replace the default finish-on-back
     * behaviour.
     */
    public interface LeftClickCallback {
        void onLeftClick();
    }

}
