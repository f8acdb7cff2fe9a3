/*
 * Shows the achievement screen: a gradient title bar, then the bar view that AchievementPresenter
 * builds, are added to the base layout. Clicks inside that view come back through onViewClick,
 * which acts only on the back icon and closes the screen with finishWithTransition.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.AchievementPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.AchievementBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

public class AchievementDetailActivity extends BaseActivity implements ViewClickListener {

    @Override
    public void onViewClick(int id) {
        switch (id) {
            // The back icon lives in the achievement bar rather than the title bar, so it reaches
            // this activity through onViewClick.
            case R.id.iv_back:
                finishWithTransition();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_main);
        //标题
        final TitleBarManager titleBar = new TitleBarManager(this, false);
        titleBar.setGradientBlankTitle();
        // The presenter owns the achievement bar; this activity only keeps it long enough to add
        // it to the layout.
        AchievementPresenter achievementPresenter = new AchievementPresenter(this);
        AchievementBar achievementBar = achievementPresenter.getAchievementBar();
        // Clicks inside the bar reach onViewClick; ids not handled there are ignored.
        achievementBar.setClickListener(this);
        rootLayout.addView(titleBar.getView());
        rootLayout.addView(achievementBar.getRootView());
    }
}
