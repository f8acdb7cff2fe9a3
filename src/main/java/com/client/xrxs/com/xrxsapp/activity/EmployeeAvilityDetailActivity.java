/*
 * Shows one employee's ability dimensions: onCreate reads employeeId from the intent, builds a
 * DimensionPresenter for it and stacks a title bar and the presenter's view in ll_main. Clicks
 * come back through onViewClick: the detail link opens MyTeamAbilityDataActivity with the
 * presenter's dimension list, and back finishes with the slide-out animation.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.DimensionPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.AbilityDetailView;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

/**
 * 员工能力详情页面
 */
public class EmployeeAvilityDetailActivity extends BaseActivity implements ViewClickListener {

    // 能力值详细页面
    private AbilityDetailView abilityView;
    private DimensionPresenter abilityPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        final String employeeId = getIntent().getStringExtra("employeeId");
        LinearLayout rootContainer = (LinearLayout) findViewById(R.id.ll_main);
        // Passes false instead of statusBarTinted, so the title bar is built without the
        // tinted-status-bar setting.
        TitleBarManager titleBarManager = new TitleBarManager(this, false);
        titleBarManager.setGradientBlankTitle();

        abilityPresenter = new DimensionPresenter(this, employeeId);
        abilityView = abilityPresenter.getDimensionView();
        abilityView.setClickListener(this);
        rootContainer.addView(titleBarManager.getView());
        rootContainer.addView(abilityView.getRootView());
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.tv_detail:
                Intent intent = new Intent();
                intent.setClass(this, MyTeamAbilityDataActivity.class);
                Bundle bundle = new Bundle();
                // The list goes into a Bundle under dimensionList, and that bundle goes into the
                // intent under data, so the target reads getBundleExtra("data") first.
                bundle.putParcelableArrayList("dimensionList", abilityPresenter.getDimensions());
                intent.putExtra("data", bundle);
                startActivity(intent);
                // Uses the same animation pair as applySlideInTransition.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
                break;
            case R.id.iv_back:
                finishWithTransition();
                break;
            default:
                break;
        }
    }
}
