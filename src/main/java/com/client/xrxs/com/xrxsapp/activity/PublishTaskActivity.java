/*
 * Task publishing screen. TaskPublishPresenter supplies the view bar, and this activity routes its
 * clicks to adding assignees, sending, or picking a date. Assignees are chosen in SearchActivity,
 * which is launched with the current selection. The returned list replaces selectedItems and is
 * pushed to the presenter. If the intent carries a non-empty "employeeId", that employee is
 * preselected both in the presenter and in selectedItems, so the first picker launch starts with
 * them already checked.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.OrganizationItemModel;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.TaskPublishPresenter;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.PublishTaskView;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

import java.util.ArrayList;

public class PublishTaskActivity extends BaseActivity implements ViewClickListener {
    private TaskPublishPresenter publishPresenter;
    /**
     * Mirrors the selection held by the presenter. It stays null until an employee is preselected
     * or the picker returns a list.
     */
    private ArrayList<OrganizationItemModel> selectedItems;

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.rl_add:
                pickAssignees();
                break;
            case R.id.btn_send:
                publishPresenter.confirmPublish();
                break;
            case R.id.rl_time:
                publishPresenter.pickDate();
                break;
        }
    }

    protected void pickAssignees() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("isChecking", true);
        // The selection is sent only when it is non-empty. Otherwise SearchActivity gets no
        // "selectedList" extra.
        if (selectedItems != null && selectedItems.size() > 0)
            intent.putParcelableArrayListExtra("selectedList", selectedItems);
        // 9990 is used as the request code. SearchActivity also returns 9990 as its result code,
        // but onActivityResult checks only the request code.
        startActivityForResult(intent, 9990);
        applySlideInTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return with no data intent leaves the current selection unchanged.
        if (requestCode == 9990 && data != null) {
            // The returned list replaces the previous selection entirely; it is not merged into
            // it.
            selectedItems = data.getParcelableArrayListExtra("list");
            publishPresenter.setItems(selectedItems);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_main);
        TitleBarManager navBar = new TitleBarManager(this, statusBarTinted);
        navBar.setTitleWithBack("发任务");
        publishPresenter = new TaskPublishPresenter(this);
        PublishTaskView publishView = publishPresenter.getViewBar();
        publishView.setClickListener(this);

        container.addView(navBar.getView());
        container.addView(publishView.getRootView());

        String name = getIntent().getStringExtra("name");
        String employeeId = getIntent().getStringExtra("employeeId");

        OrganizationItemModel selectedModel = new OrganizationItemModel();
        // The preselection needs a non-empty employee id. The name is taken as given, even if it
        // is null.
        if (DeviceInfo.hasText(employeeId)) {
            selectedModel.setEmployeeId(employeeId);
            selectedModel.setName(name);
            selectedModel.setChecked(true);
            publishPresenter.addItem(selectedModel);
            if (selectedItems == null)
                selectedItems = new ArrayList<>();
            selectedItems.add(selectedModel);
        }
    }
}
