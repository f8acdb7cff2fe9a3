/*
 * Chooses the visible departments as a tree rooted at a DepartmentItemModel. The root is either
 * the serializable "companyTree" extra or a new checked root named after the stored "company"
 * preference. DepartmentSelectPresenter renders and edits the tree, and the check icon toggles all
 * departments. The right title text confirms: the root goes back under "companyTree" with result
 * code 9988 and the screen closes, unless nothing is checked.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.DepartmentItemModel;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.presenter.DepartmentSelectPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.DepartmentViewBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

public class SelectDepartmentActivity extends BaseActivity implements ViewClickListener, TitleBarManager.RightClickCallback {
    private DepartmentSelectPresenter departmentPresenter;

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.iv_check:
                departmentPresenter.toggleCheckAll();
                break;
        }
    }

    @Override
    public void onRightClick() {
        // Confirming is blocked only when the root is unchecked and its checked list is empty. A
        // checked root on its own is enough, so a newly built default tree passes at once.
        if (departmentPresenter.getRootDepartment().getCheckedList().size() == 0 && !departmentPresenter.getRootDepartment().isChecked()) {
            Toasts.makeCenteredToast("您还未选择任何部门", this).show();
        } else {
            Intent intent = new Intent();
            // The same root object handed to the presenter in onCreate is put into the result, so
            // the caller receives the tree as edited here.
            intent.putExtra("companyTree", departmentPresenter.getRootDepartment());
            setResult(9988, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DepartmentItemModel rootDepartment;
        // A tree passed back in by the caller restores the earlier choice. Without one, a fresh
        // root is built that starts checked.
        if (this.getIntent().getSerializableExtra("companyTree") != null) {
            rootDepartment = (DepartmentItemModel) this.getIntent().getSerializableExtra("companyTree");
        } else {
            rootDepartment = new DepartmentItemModel();
            rootDepartment.setOrgId("");
            rootDepartment.setName(userPrefs.getString("company", ""));
            rootDepartment.setChecked(true);
        }

        setContentView(R.layout.activity_base);
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_main);
        TitleBarManager navBar = new TitleBarManager(this, statusBarTinted);
        navBar.setTitleWithRightText("可见范围", "确定", this);
        departmentPresenter = new DepartmentSelectPresenter(this, rootDepartment);
        DepartmentViewBar departmentView = departmentPresenter.getViewBar();
        departmentView.setClickListener(this);
        container.addView(navBar.getView());
        container.addView(departmentView.getRootView());
    }
}
