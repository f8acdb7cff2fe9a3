/*
 * Fills an employee contact card from a loosely typed map: name, optional phone and email,
 * department, an avatar or name initials, a gender icon, and a watermark drawn as the card
 * background. bindInfo sets each field only when its key is present. It counts the visible contact
 * rows to decide whether the divider is hidden and ends by calling loadWatermark. Tags and
 * achievements arrive through separate adapter setters. Avatar and phone taps are forwarded by id
 * through BaseView.onClick.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.AchievementAdapter;
import com.client.xrxs.com.xrxsapp.adapter.TagFlowAdapter;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.view.flowlayout.TagFlowLayout;

public class EmployeeDetailView extends BaseView {

    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView avatarTextView;
    private TextView departmentView;
    private TextView phoneView;
    private TextView emailView;
    private TextView noAchievementView;
    private TagFlowLayout tagLayout;
    private RecyclerView achievementView;
    private LinearLayout cardLayout;
    private View lineView;

    /**
     * Built by loadWatermark and read later by the Runnable it posts.
     */
    private String watermarkText;

    public EmployeeDetailView(Activity activity) {
        super(activity,true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_employee_detail;
    }

    /**
     * 加载水印.
     */
    private void loadWatermark(){
        // A missing "watermark" key defaults to "1", so the watermark is drawn unless the stored
        // flag is something else. The text is the stored name plus two spaces and the last four
        // characters of a mobile longer than four. For example, "Ann" with a mobile ending in 6789
        // gives "Ann  6789".
        SharedPreferences sh = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
        String isPrint = sh.getString("watermark", "1");//0不打印，1打印；
        if(!DeviceInfo.equalsNullSafe(isPrint, "1")){
            return;
        }
        String name = sh.getString("name", "");
        String mobile = sh.getString("mobile", "");
        watermarkText = "";
        if (DeviceInfo.hasText(name)) {
            watermarkText += name;
        }
        if (DeviceInfo.hasText(mobile) && mobile.length() > 4) {
            watermarkText += ("  " + mobile.substring(mobile.length() - 4));
        }
        // Posting defers drawing until after layout, when cardLayout has measured width and
        // height. Read directly inside bindInfo, both could still be 0.
        cardLayout.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageUtils.createWatermarkBitmap(activity, watermarkText, cardLayout.getWidth(), cardLayout.getHeight());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                cardLayout.setBackground(bitmapDrawable);
            }
        });
    }


    public void bindInfo(android.support.v4.util.ArrayMap<String, Object> map) {

        // Counts the visible contact rows (phone, email) to decide the divider below.
        int count = 0;

        if(map.get("name") != null) {
            String name = map.get("name").toString();
            // Names longer than 11 characters are cut to the first 11 plus "...".
            if(name.length() > 11) {
                nameView.setText(name.substring(0,11) + "...");
            } else{
                nameView.setText(name);
            }
        }
        // A missing showMobile counts as "0" and hides the phone. Any other value shows the phone
        // row and counts it, even when mobile is absent.
        String showMobile = map.get("showMobile") == null ? "0" : map.get("showMobile").toString();
        if(DeviceInfo.equalsNullSafe("0", showMobile)){//0不公开，1公开
            phoneView.setVisibility(View.GONE);
        }else{
            phoneView.setVisibility(View.VISIBLE);
            if(map.get("mobile") != null) {
                phoneView.setText(map.get("mobile").toString());
            }
            count++;
        }

        // A missing email key leaves the email view unchanged. An empty email hides it, and only a
        // non-empty one is counted.
        if(map.get("email") != null) {
            String email = map.get("email").toString();
            emailView.setText(email);
            if(DeviceInfo.isEmptyOrNull(email)){
                emailView.setVisibility(View.GONE);
            }else{
                emailView.setText(email);
                emailView.setVisibility(View.VISIBLE);
                count++;
            }
        }
        // The divider is only ever hidden here, never made visible again, so it stays hidden
        // across later bindInfo calls on this view.
        if(count == 0){
            lineView.setVisibility(View.GONE);
        }
        if (map.get("departmentName") != null) {
            String departmentName = map.get("departmentName").toString();
            // Longer than 10 characters is cut to 10 plus "...". Only an empty department shows
            // the no-department placeholder.
            if(departmentName.length() > 10){
                departmentName = departmentName.substring(0,10)+ "...";
            }
            if(DeviceInfo.isEmptyOrNull(departmentName)){
                departmentView.setText("暂无部门信息");
            }else{
                departmentView.setText(departmentName);
            }
        }

        // A missing avatar key changes nothing. An empty URL shows the last two characters of the
        // name, for example "ABCD" gives "CD", and a URL loads the image and hides that text.
        if (map.get("avatar") != null) {
            String avatarUrl = map.get("avatar").toString();
            if(DeviceInfo.isEmptyOrNull(avatarUrl)){
                if (map.get("name") != null) {
                    String name = map.get("name").toString();
                    if(name.length() > 2){
                        avatarTextView.setText(name.substring(name.length()-2,name.length()));
                    }else{
                        avatarTextView.setText(name);
                    }
                    avatarTextView.setVisibility(View.VISIBLE);
                }
            }else{
                avatarTextView.setVisibility(View.GONE);
                ImageUtils.displayImage(avatarView, avatarUrl);
            }

        }
        if (map.get("gender") != null) {
            String gender = map.get("gender").toString();
            int iconSize = 50;
            // Screen types 0 to 3 give icon sizes of 30, 40, 50 and 60. Any other type keeps the
            // default of 50.
            switch (DensityUtil.getScreenType(activity)) {
                case 0:
                    iconSize = 30;
                    break;
                case 1:
                    iconSize = 40;
                    break;
                case 2:
                    iconSize = 50;
                    break;
                case 3:
                    iconSize = 60;
                    break;
            }
            // Only "1" and "2" set an icon. Other values leave any icon already on nameView.
            if(DeviceInfo.equalsNullSafe(gender, "1")) {//1是男
                Drawable drawable = activity.getResources().getDrawable(R.mipmap.employee_detail_boy);
                // setCompoundDrawables draws with the bounds set here, so the icon is iconSize
                // square in pixels.
                drawable.setBounds(0, 0, iconSize, iconSize);
                nameView.setCompoundDrawables(null,null,drawable,null);

            } else if(DeviceInfo.equalsNullSafe(gender, "2")) {//2是女
                Drawable drawable = activity.getResources().getDrawable(R.mipmap.employee_detail_girl);
                drawable.setBounds(0, 0, iconSize, iconSize);
                nameView.setCompoundDrawables(null,null,drawable,null);
            }
        }
        // Runs after every field above is bound.
        loadWatermark();
    }

    /**
     * Shows the list and hides the empty-state text. Nothing in this class reverses that.
     */
    public void setAchievementAdapter(AchievementAdapter adapter) {
        noAchievementView.setVisibility(View.GONE);
        achievementView.setVisibility(View.VISIBLE);
        achievementView.setAdapter(adapter);
    }

    public void setTagAdapter(TagFlowAdapter adapter) {
        tagLayout.setAdapter(adapter);
    }

    public void setTagClickListener(TagFlowLayout.OnTagClickListener listener) {
        tagLayout.setOnTagClickListener(listener);
    }

    @Override
    public void initViews() {
        avatarView = (RoundedImageView) rootView.findViewById(R.id.riv_user);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        avatarTextView = (TextView) rootView.findViewById(R.id.tv_img_name);
        departmentView = (TextView) rootView.findViewById(R.id.tv_group);
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
        emailView = (TextView) rootView.findViewById(R.id.tv_email);
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.tagFlowLayout);
        achievementView = (RecyclerView) rootView.findViewById(R.id.rv_achievement);
        noAchievementView = (TextView) rootView.findViewById(R.id.tv_no_achievement);
        cardLayout = (LinearLayout) rootView.findViewById(R.id.ll_card);
        lineView = rootView.findViewById(R.id.view_line);

        // Achievements are laid out three per row. setHasFixedSize(false) lets content changes
        // re-measure the list.
        achievementView.setLayoutManager(new GridLayoutManager(activity, 3));
        achievementView.setItemAnimator(new DefaultItemAnimator());
        achievementView.setHasFixedSize(false);
    }

    @Override
    public void bindListeners() {
        avatarView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

}
