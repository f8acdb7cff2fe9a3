/*
 * Drives the department-picker screen's widgets, while the calling controller holds the data.
 * initViews looks up every widget from rootView and configures the three RecyclerViews. The
 * selected strip and the organization tree scroll horizontally, and the organization list scrolls
 * vertically. Callers then attach adapters, scroll positions, titles and the loading state through
 * the public setters, which only change views and keep no selection state of their own.
 * loadWatermark reads the user's name and mobile from shared preferences and paints them as a
 * bitmap background on the organization layout once it has a real size.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.DepartmentAdapter;
import com.client.xrxs.com.xrxsapp.adapter.DepartmentSelectedAdapter;
import com.client.xrxs.com.xrxsapp.adapter.OrganizationDepartmentAdapter;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;

public class DepartmentViewBar extends BaseView{
    private RecyclerView organizationTreeList, organizationList,selectedList;
    private TextView companyText, departmentText, countText, loadingText;
    private LinearLayout organizationLayout, detailTitleLayout;
    private RelativeLayout switchLayout;
    private ImageView checkImage;
    private CardView selectedCard;
    /**
     * Holds the most recently built watermark string. loadWatermark resets it before rebuilding,
     * so repeated calls never stack text, and the posted runnable reads it later when it runs.
     */
    private String watermarkText = "";

    public DepartmentViewBar(Activity activity) {
        // The flexible-height flag is always true for this screen; callers cannot choose it.
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_department;
    }

    @Override
    public void initViews() {
        // Each lookup casts to a concrete widget type, so the layout from getLayoutId must declare
        // these ids with these types. A different type throws ClassCastException here, and a
        // missing id leaves the field null until its first use.
        selectedCard = (CardView)rootView.findViewById(R.id.cardview_selected);
        organizationLayout = (LinearLayout)rootView.findViewById(R.id.ll_organization);
        detailTitleLayout = (LinearLayout)rootView.findViewById(R.id.ll_organization_detail_title);
        switchLayout = (RelativeLayout)rootView.findViewById(R.id.rl_switch);
        companyText = (TextView)rootView.findViewById(R.id.tv_company);
        departmentText = (TextView)rootView.findViewById(R.id.tv_department);
        countText = (TextView)rootView.findViewById(R.id.tv_count);
        loadingText = (TextView)rootView.findViewById(R.id.tv_loading);
        checkImage = (ImageView)rootView.findViewById(R.id.iv_check);
        selectedList = (RecyclerView)rootView.findViewById(R.id.rv_selected);
        organizationList = (RecyclerView)rootView.findViewById(R.id.rv_organization);
        organizationTreeList = (RecyclerView)rootView.findViewById(R.id.rv_organization_tree);

        // A horizontal manager lays the chosen departments out as one swipeable row;
        // scrollSelectedTo moves this row, not the main list.
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(activity);
        selectedLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedList.setLayoutManager(selectedLayoutManager);
        selectedList.setItemAnimator(new DefaultItemAnimator());
        // Fixed size lets RecyclerView skip re-measuring itself when only the adapter's contents
        // change.
        selectedList.setHasFixedSize(true);

        // The tree is also a horizontal row, so scrollOrganizationTreeTo can bring a deep level
        // into view at its right-hand end.
        LinearLayoutManager organizationTreeLayoutManager = new LinearLayoutManager(activity);
        organizationTreeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        organizationTreeList.setLayoutManager(organizationTreeLayoutManager);
        organizationTreeList.setItemAnimator(new DefaultItemAnimator());
        organizationTreeList.setHasFixedSize(true);

        // LinearLayoutManager defaults to vertical orientation, so the department list scrolls top
        // to bottom.
        organizationList.setLayoutManager(new LinearLayoutManager(activity));
        organizationList.setItemAnimator(new DefaultItemAnimator());
        organizationList.setHasFixedSize(true);
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        // Passing this requires the class hierarchy to implement View.OnClickListener; the click
        // is dispatched there, not handled in this class.
        checkImage.setOnClickListener(this);
    }

    /**
     * Only swaps the icon; whether the item is actually checked is tracked by the caller.
     */
    public void setCheckState(boolean check){
        if (check){
            checkImage.setImageResource(R.mipmap.search_check_selected);
        }else{
            checkImage.setImageResource(R.mipmap.search_check_unselected);
        }
    }

    /**
     * 加载水印
     */
    public void loadWatermark(){
        // These are the same preference file and keys that SearchViewBar reads, so both screens
        // show the same watermark text.
        SharedPreferences preferences = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
        // A missing flag defaults to "1", so the watermark is drawn unless the stored value is
        // something else.
        String watermarkFlag = preferences.getString("watermark", "1");
        if (DeviceInfo.equalsNullSafe(watermarkFlag, "1")){
            String name = preferences.getString("name", "");
            String phone = preferences.getString("mobile", "");
            watermarkText = "";
            if (DeviceInfo.hasText(name)){
                watermarkText += name;
            }
            // Requires more than four characters so that only a true tail is shown. For an
            // 11-character mobile, substring(7) keeps the last four, which are appended after two
            // spaces. A value of exactly four characters is skipped.
            if (DeviceInfo.hasText(phone) && phone.length() > 4){
                String sub = phone.substring(phone.length() - 4);
                watermarkText += "  "+sub;
            }
            // Posting defers drawing until the view's queued work runs after layout, so getWidth
            // and getHeight give the real size instead of 0 before the first layout pass.
            organizationLayout.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ImageUtils.createWatermarkBitmap(activity, watermarkText, organizationLayout.getWidth(), organizationLayout.getHeight());
                    Drawable drawable = new BitmapDrawable(bitmap);
                    organizationLayout.setBackground(drawable);
                }
            });
        }
    }

    public void setOrganizationAdapter(DepartmentAdapter departmentAdapter){
        organizationList.setAdapter(departmentAdapter);
    }

    public void scrollSelectedTo(int position){
        selectedList.scrollToPosition(position);
    }

    public void scrollOrganizationTreeTo(int position){
        organizationTreeList.scrollToPosition(position);
    }

    public void setOrganizationTreeAdapter(OrganizationDepartmentAdapter treeAdapter){
        organizationTreeList.setAdapter(treeAdapter);
    }

    /**
     * Attaching the selected adapter is also what reveals the selected card; no method here hides
     * it again.
     */
    public void setSelectedAdapter(DepartmentSelectedAdapter departmentSelectedAdapter){
        selectedList.setAdapter(departmentSelectedAdapter);
        selectedCard.setVisibility(View.VISIBLE);
    }

    public void setCompanyName(String companyName){
        companyText.setText(companyName);
    }

    /**
     * Loading and content are exclusive: after either branch, exactly one of organizationLayout
     * and loadingText is visible.
     */
    public void setLoadingState(boolean loading){
        if (loading){
            organizationLayout.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
        }else{
            organizationLayout.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * showSwitch and showDepartment flip the same two views in opposite directions, so the header
     * shows either the switch row or the department title, never both.
     */
    public void showSwitch(){
        switchLayout.setVisibility(View.VISIBLE);
        detailTitleLayout.setVisibility(View.GONE);
    }

    /**
     * The countText parameter shadows the field, hence this.countText for the TextView.
     */
    public void showDepartment(String organizationName, String countText){
        switchLayout.setVisibility(View.GONE);
        detailTitleLayout.setVisibility(View.VISIBLE);
        departmentText.setText(organizationName);
        this.countText.setText(countText);
    }
}
