/*
 * Drives the search screen, which has two modes. A search mode has a text box, a result list and a
 * history list. A select mode shows an organization tree, a member list, a selected strip and a
 * confirm or cancel button. initViews looks up widgets and initData then configures the lists, so
 * initViews must run first. The public setters toggle visibility, labels and adapters for a
 * controller that owns the data and handles clicks through this object as listener. Attaching the
 * organization adapter also builds a watermark from the user's stored name and mobile.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.OrganizationAdapter;
import com.client.xrxs.com.xrxsapp.adapter.OrganizationDepartmentAdapter;
import com.client.xrxs.com.xrxsapp.adapter.OrganizationEmployeeAdapter;
import com.client.xrxs.com.xrxsapp.adapter.SearchEmployeeAdapter;
import com.client.xrxs.com.xrxsapp.adapter.SearchSelectedAdapter;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.client.xrxs.com.xrxsapp.widget.FullyLinearLayoutManager;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Most setters are idempotent visibility toggles, so callers can reapply the whole screen state in
 * any order without side effects.
 */
public class SearchViewBar extends BaseView{
    private EditText searchEdit;
    private ImageView deleteImage;
    private RecyclerView resultList,historyList,organizationList,selectedList,organizationTreeList;
    private LinearLayout historyLayout,noDataLayout,clearLayout,organizationLayout,detailTitleLayout;
    private TextView imageNameText,leftText,rightText,clearText,companyText,historyText,departmentText,countText,loadingText;
    private RoundedImageView companyImage;
    private RelativeLayout organizationRoot,switchLayout;
    private ImageView switchImage;
    /**
     * Shared between loadWatermark and its posted runnable, and reset to empty at the start of
     * each rebuild.
     */
    private String watermarkText = "";

    public SearchViewBar(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initViews() {
        searchEdit = (EditText)rootView.findViewById(R.id.et_search);
        deleteImage = (ImageView)rootView.findViewById(R.id.iv_search_delete);
        historyLayout = (LinearLayout)rootView.findViewById(R.id.ll_history);
        noDataLayout = (LinearLayout)rootView.findViewById(R.id.ll_no_data_remind);
        leftText = (TextView)rootView.findViewById(R.id.tv_left);
        rightText = (TextView)rootView.findViewById(R.id.tv_right);
        clearText = (TextView)rootView.findViewById(R.id.tv_clear);
        resultList = (RecyclerView)rootView.findViewById(R.id.rv_result);
        historyList = (RecyclerView)rootView.findViewById(R.id.rv_history);
        clearLayout = (LinearLayout)rootView.findViewById(R.id.ll_clear);
        organizationLayout = (LinearLayout)rootView.findViewById(R.id.ll_organization);
        detailTitleLayout = (LinearLayout)rootView.findViewById(R.id.ll_organization_detail_title);
        historyText = (TextView)rootView.findViewById(R.id.tv_history);
        organizationList = (RecyclerView)rootView.findViewById(R.id.rv_organization);
        organizationTreeList = (RecyclerView)rootView.findViewById(R.id.rv_organization_tree);
        organizationRoot = (RelativeLayout)rootView.findViewById(R.id.rl_organization);
        // companyImage and imageNameText share one slot. setCompanyLogo shows the letter text only
        // when there is no logo URL.
        companyImage = (RoundedImageView)rootView.findViewById(R.id.riv_company);
        imageNameText = (TextView)rootView.findViewById(R.id.tv_img_name);
        companyText = (TextView)rootView.findViewById(R.id.tv_company);
        departmentText = (TextView)rootView.findViewById(R.id.tv_department);
        countText = (TextView)rootView.findViewById(R.id.tv_count);
        loadingText = (TextView)rootView.findViewById(R.id.tv_loading);
        switchLayout = (RelativeLayout)rootView.findViewById(R.id.rl_switch);
        switchImage = (ImageView)rootView.findViewById(R.id.iv_switch);
        selectedList = (RecyclerView)rootView.findViewById(R.id.rv_selected);
    }

    @Override
    public void initData() {
        // Layout managers are assigned here rather than in initViews, so this relies on initViews
        // having filled in the fields first.
        resultList.setLayoutManager(new FullyLinearLayoutManager(activity));
        resultList.setItemAnimator(new DefaultItemAnimator());
        resultList.setHasFixedSize(true);

        // historyList gets no layout manager here. setHistoryAdapter (horizontal) or
        // setHistoryListAdapter (vertical) must be called before it can lay out any items.
        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.setHasFixedSize(true);

        organizationList.setLayoutManager(new FullyLinearLayoutManager(activity));
        organizationList.setItemAnimator(new DefaultItemAnimator());
        organizationList.setHasFixedSize(true);

        // The tree scrolls horizontally, and scrollOrganizationTreeTo jumps it to a given index.
        FullyLinearLayoutManager organizationTreeLayoutManager = new FullyLinearLayoutManager(activity);
        organizationTreeLayoutManager.setOrientation(FullyLinearLayoutManager.HORIZONTAL);
        organizationTreeList.setLayoutManager(organizationTreeLayoutManager);
        organizationTreeList.setItemAnimator(new DefaultItemAnimator());
        organizationTreeList.setHasFixedSize(true);

        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(activity);
        selectedLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedList.setLayoutManager(selectedLayoutManager);
        selectedList.setItemAnimator(new DefaultItemAnimator());
        selectedList.setHasFixedSize(true);
    }

    @Override
    public void bindListeners() {
        // Every click target registers this object, so the superclass must implement
        // View.OnClickListener and tell the views apart by id.
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        clearText.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        switchLayout.setOnClickListener(this);
    }

    public void clearSearchText(){
        // Clearing the text also fires any TextWatcher added through addSearchWatcher, as with any
        // text change.
        searchEdit.setText("");
    }

    public void setNoDataVisible(boolean visible){
        if (visible){
            noDataLayout.setVisibility(View.VISIBLE);
        }else{
            noDataLayout.setVisibility(View.GONE);
        }
    }

    public void setResultVisible(boolean visible){
        if (visible){
            resultList.setVisibility(View.VISIBLE);
        }else{
            resultList.setVisibility(View.GONE);
        }
    }

    public void setHistoryVisible(boolean visible){
        if (visible){
            historyLayout.setVisibility(View.VISIBLE);
        }else{
            historyLayout.setVisibility(View.GONE);
        }
    }

    public void setLoading(boolean loading){
        if (loading){
            organizationLayout.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
        }else{
            organizationLayout.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
        }
    }

    public void setDeleteVisible(boolean visible){
        if (visible){
            deleteImage.setVisibility(View.VISIBLE);
        }else{
            deleteImage.setVisibility(View.GONE);
        }
    }

    /**
     * Produces the confirm label with the count in parentheses, for example 3 gives "确定(3)". Zero
     * or a negative count shows the bare label.
     */
    public void setConfirmCount(int count){
        if (count > 0){
            rightText.setText("确定("+count+")");
        }else{
            rightText.setText("确定");
        }
    }

    /**
     * setConfirmCount and this method both write rightText, so the call made last decides the
     * label. Non-select mode hides the left button and shows the cancel label.
     */
    public void setConfirmMode(boolean modeSelect){
        if (modeSelect){
            leftText.setVisibility(View.VISIBLE);
            rightText.setText("确定");
        }else{
            leftText.setVisibility(View.GONE);
            rightText.setText("取消");
        }
    }

    /**
     * The parameter countText shadows the field, hence this.countText.
     */
    public void showDepartment(String organizationName, String countText){
        switchLayout.setVisibility(View.GONE);
        detailTitleLayout.setVisibility(View.VISIBLE);
        departmentText.setText(organizationName);
        this.countText.setText(countText);
    }

    public void showSwitch(){
        switchLayout.setVisibility(View.VISIBLE);
        detailTitleLayout.setVisibility(View.GONE);
    }

    /**
     * Only the arrow icon changes here; showing or hiding the organization panel itself is done
     * through setOrganizationVisible.
     */
    public void setSwitchArrow(boolean open){
        if (open){
            switchImage.setImageResource(R.mipmap.arrow_open_gray_bottom);
        }else{
            switchImage.setImageResource(R.mipmap.arrow_close_gray_top);
        }
    }

    /**
     * With no logo, the first character of the name stands in, so "Acme" shows "A" and a
     * one-character name is shown whole. If both logo and name are empty, nothing is changed and
     * imageNameText keeps its previous state.
     */
    public void setCompanyLogo(String logo, String name){
        if (DeviceInfo.isEmptyOrNull(logo)){
            if (DeviceInfo.hasText(name)){
                name = name.length() > 1 ? name.substring(0,1) : name;
                imageNameText.setText(name);
                imageNameText.setVisibility(View.VISIBLE);
            }
        }else{
            ImageUtils.displayImage(companyImage, logo);
            imageNameText.setVisibility(View.GONE);
        }
    }

    public void setCompanyName(String name){
        companyText.setText(name);
    }

    public void setOrganizationVisible(boolean visible){
        if (visible){
            organizationRoot.setVisibility(View.VISIBLE);
        }else{
            organizationRoot.setVisibility(View.GONE);
        }
    }

    public void setSelectedVisible(boolean visible){
        if (visible){
            selectedList.setVisibility(View.VISIBLE);
        }else{
            selectedList.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any watermark bitmap set by loadWatermark with plain white; a later loadWatermark
     * call paints the watermark again.
     */
    public void resetOrganizationBackground(){
        organizationLayout.setBackgroundColor(Color.WHITE);
    }

    /**
     * Chooses between the selection-history and search-history titles to match the current mode.
     */
    public void setHistoryTitle(boolean isSelectMode){
        if (isSelectMode){
            historyText.setText("选人历史");
        }else{
            historyText.setText("搜索历史");
        }
    }

    public void addSearchWatcher(TextWatcher watcher){
        // Watchers are added, not replaced, so calling this twice makes both watchers fire on
        // every edit.
        searchEdit.addTextChangedListener(watcher);
    }

    public void setHistoryAdapter(SearchSelectedAdapter historyAdapter){
        // A horizontal manager turns the history into a row of chips; setHistoryListAdapter
        // replaces it with a vertical one.
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(activity);
        manager.setOrientation(FullyLinearLayoutManager.HORIZONTAL);
        historyList.setLayoutManager(manager);
        historyList.setAdapter(historyAdapter);
    }

    public void setResultAdapter(SearchEmployeeAdapter searchEmployeeAdapter){
        resultList.setAdapter(searchEmployeeAdapter);
    }

    public void setHistoryListAdapter(SearchEmployeeAdapter searchEmployeeAdapter){
        // This replaces whatever manager setHistoryAdapter installed, so the last of the two calls
        // decides the history orientation.
        historyList.setLayoutManager(new FullyLinearLayoutManager(activity));
        historyList.setAdapter(searchEmployeeAdapter);
    }

    public void setOrganizationAdapter(OrganizationEmployeeAdapter organizationEmployeeAdapter){
        organizationList.setAdapter(organizationEmployeeAdapter);
        // Every time an organization adapter is attached, the watermark is rebuilt from current
        // preferences and posted again.
        loadWatermark();
    }

    public void scrollOrganizationTreeTo(int position){
        organizationTreeList.scrollToPosition(position);
    }

    public void setOrganizationTreeAdapter(OrganizationDepartmentAdapter organizationDepartmentAdapter){
        organizationTreeList.setAdapter(organizationDepartmentAdapter);
    }

    public void setSelectedAdapter(OrganizationAdapter selectedAdapter){
        selectedList.setAdapter(selectedAdapter);
    }

    /**
     * 加载水印
     */
    public void loadWatermark(){
        SharedPreferences preferences = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
        // A missing flag defaults to "1", so the watermark is on unless it is stored as something
        // else.
        String watermarkFlag = preferences.getString("watermark", "1");
        if (DeviceInfo.equalsNullSafe(watermarkFlag, "1")){
            String name = preferences.getString("name", "");
            String phone = preferences.getString("mobile", "");
            watermarkText = "";
            if (DeviceInfo.hasText(name)){
                watermarkText += name;
            }
            // The length must exceed four. An 11-character mobile yields substring(7), its last
            // four characters, which are appended after two spaces; shorter values are left out.
            if (DeviceInfo.hasText(phone) && phone.length() > 4){
                String sub = phone.substring(phone.length() - 4);
                watermarkText += "  "+sub;
            }
            // The work is deferred with post so that the layout's width and height are measured
            // values rather than 0 before the first layout pass.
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

}
