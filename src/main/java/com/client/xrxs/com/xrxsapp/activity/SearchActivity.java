/*
 * Employee search and picker. When "isChecking" is true, it acts as a multi-select picker seeded
 * from the "selectedList" extra. The right title action then returns the chosen items under "list"
 * with result code 9990, saves the search history and closes. If nothing is selected, it shows a
 * toast and stays open. When isChecking is false, the right action simply closes the screen.
 * History is reloaded on every resume, and clearing the search text also resets the presenter's
 * current org id.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.OrganizationItemModel;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.presenter.EmployeePickerPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.SearchViewBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements ViewClickListener {
    private SearchViewBar searchViewBar;
    private EmployeePickerPresenter searchPresenter;
    /**
     * False unless the caller passes "isChecking", which gives a plain search with no result
     * returned.
     */
    private boolean isChecking = false;

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.tv_left:
                finishWithTransition();
                break;
            case R.id.tv_right:
                if (isChecking) {
                    if (searchPresenter.hasSelected()) {
                        searchPresenter.getSelectedItems();
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("list", searchPresenter.getSelectedItems());
                        // Result code 9990 matches the request code PublishTaskActivity uses, and
                        // the list travels as a parcelable ArrayList under "list", the key that
                        // caller reads.
                        setResult(9990, intent);
                        // History is saved only when a pick is actually returned, not on a plain
                        // close.
                        searchPresenter.saveHistory();
                        finishWithTransition();
                    } else {
                        Toasts.makeCenteredToast("您还未选择任何人", this).show();
                    }
                } else {
                    finishWithTransition();
                }
                break;
            case R.id.iv_search_delete:
                searchViewBar.clearSearchText();
                searchPresenter.setCurrentOrgId("");
                break;
            case R.id.tv_clear:
                searchPresenter.clearHistory();
                break;
            case R.id.rl_switch:
                searchPresenter.toggleSelectedOnly();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // Null when the caller sent no previous selection. It is passed to the presenter
        // unchanged.
        ArrayList<OrganizationItemModel> selectedItems = getIntent().getParcelableArrayListExtra("selectedList");
        isChecking = getIntent().getBooleanExtra("isChecking", false);
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_main);
        // This screen passes false for the tint flag, where the others pass statusBarTinted.
        TitleBarManager navBar = new TitleBarManager(this, false);
        searchPresenter = new EmployeePickerPresenter(this, selectedItems, isChecking);
        navBar.setGradientBlankTitle();
        searchViewBar = searchPresenter.getViewBar();
        searchViewBar.setClickListener(this);
        container.addView(navBar.getView());
        container.addView(searchViewBar.getRootView());
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("Search");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadHistory runs on every resume, not only the first, so the history list is rebuilt
        // each time the screen comes to the front.
        if (searchPresenter != null) {
            searchPresenter.loadHistory();
        }
        MobclickAgent.onPageStart("Search");
    }
}
