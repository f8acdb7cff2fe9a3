/*
 * Shows dimension scores passed in by the caller. The list is read from the intent's "data" bundle
 * and handed to a MyTeamDataView, whose root view is added under the title bar.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.DimensionModel;
import com.client.xrxs.com.xrxsapp.viewbar.MyTeamDataView;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

import java.util.ArrayList;

/**
 * Dimension scores handed over by the caller: extra "data" is a Bundle holding "dimensionList".
 */
public class MyTeamAbilityDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_main);
        TitleBarManager titleBar = new TitleBarManager(this, statusBarTinted);
        titleBar.setTitleWithBack("能力数据");
        // The caller must supply the "data" bundle extra: getBundleExtra returns null when it is
        // absent, and the chained call then throws. Nothing is fetched here.
        ArrayList<DimensionModel> dimensions = getIntent().getBundleExtra("data").getParcelableArrayList("dimensionList");
        MyTeamDataView dataView = new MyTeamDataView(this);
        dataView.showDimensions(dimensions);
        rootLayout.addView(titleBar.getView());
        rootLayout.addView(dataView.getRootView());
    }
}
