/*
 * Loads team-ability data for one department and hands it to an AbilityViewBar. onInit builds the
 * view bar and requests the default department with an empty id. onSuccess for request 10039 turns
 * the response's total, departments, dimensions and employees into models and pushes them to the
 * view. showDepartmentPicker lets the user choose another department from the last response and
 * re-requests its data. The chosen index is recorded in selectedIndex, which the next onSuccess
 * uses to pick the department name.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.logger.Logger;
import com.afollestad.materialdialogs.MaterialDialog;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.EmployeeAvilityDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.EmployeeRankAdapter;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.WorkApi;
import com.client.xrxs.com.xrxsapp.bean.DepartmentModel;
import com.client.xrxs.com.xrxsapp.bean.DimensionModel;
import com.client.xrxs.com.xrxsapp.bean.EmployeeModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.AbilityViewBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队能力最顶层
 */
public class EmployeeListPresenter extends BasePresenter implements EmployeeRankAdapter.OnItemClickListener, ApiCallback {
    private AbilityViewBar employeeViewBar;
    /**
     * While false, empty-result and failure toasts are suppressed; the loading indicator is still
     * dismissed.
     */
    private boolean showMessages = false;

    /**
     * Indexed by the positions onItemClick receives, so it must match the list last given to the
     * view bar.
     */
    private List<EmployeeModel> employees;
    private List<DimensionModel> dimensions;
    private List<DepartmentModel> departments;

    /**
     * Index into departments of the department shown; 0 until the user picks another, and passed
     * to the picker as its preselected choice.
     */
    private int selectedIndex = 0;

    public EmployeeListPresenter(Activity activity) {
        super(activity);
    }

    private void loadEmployees(String departmentId) {
        sendRequest(RetrofitFactory.createService(WorkApi.class)
                .getTeamAbilityIndex(departmentId), 10039);
    }

    @Override
    public void onInit() {
        // The view bar is created before the first request because every callback below uses it.
        employeeViewBar = new AbilityViewBar(activity);
        setCallback(this);
        loadEmployees("");
    }

    @Override
    public void onSuccess(int requestCode, android.support.v4.util.ArrayMap<String, Object> result) {
        switch (requestCode) {
            case 10039:
                // The total is sent as a string both here and with the dimensions.
                employeeViewBar.setTotal(result.get("total").toString());
                List departmentList = (List) result.get("departmentList");
                List dimensionList = (List) result.get("dimensionList");
                List employeeModelList = (List) result.get("employeeModelList");
                departments = JsonUtils.convertLinkedMapList(departmentList, DepartmentModel.class);
                dimensions = JsonUtils.convertLinkedMapList(dimensionList, DimensionModel.class);
                employees = JsonUtils.convertLinkedMapList(employeeModelList, EmployeeModel.class);
                if (employees.size() == 0 && showMessages) {
                    Toasts.makeCenteredToast("该部门下暂无员工", activity).show();
                }
                employeeViewBar.setDimensions(dimensions, result.get("total").toString());
                employeeViewBar.setEmployees(employees, this);
                // The index chosen in the previous response's list picks the name from this
                // response's list.
                String departmentName = departments.get(selectedIndex).getName();
                employeeViewBar.setDepartmentName(departmentName);
                employeeViewBar.dismissLoading();
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Integer resultCode, String message) {
        employeeViewBar.dismissLoading();
        if (showMessages) {
            Toasts.makeCenteredToast(message, activity).show();
        }
    }

    @Override
    public void onError(int requestCode, Throwable error) {
        employeeViewBar.dismissLoading();
        if (showMessages) {
            Toasts.makeCenteredToast("网络开小差了，请稍候重试", activity).show();
        }
        Logger.d("异常:" + error.getMessage());
    }

    @Override
    public void onListLoaded(int requestCode, List list) {

    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            // Only taps on the ll_main view open the detail screen, passing the employee's id as
            // the "employeeId" extra.
            case R.id.ll_main:
                Intent intent = new Intent();
                intent.setClass(activity, EmployeeAvilityDetailActivity.class);
                intent.putExtra("employeeId", employees.get(position).getEmployeeId());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_y_move);
                break;
        }
    }

    public void setShowMessages(boolean show) {
        Logger.d("setShowing:" + show);
        this.showMessages = show;
    }

    /**
     * Builds the picker from the names in the last response and needs a completed load. With
     * exactly one department a toast replaces the dialog.
     */
    public void showDepartmentPicker() {
        String[] depts = new String[departments.size()];
        for (int i = 0; i < departments.size(); i++) {
            depts[i] = departments.get(i).getName();
        }
        if (depts.length == 1) {
            Toasts.makeCenteredToast("只有这一个部门", activity).show();
        } else {
            SpannableString title = new SpannableString("选择部门");
            // 设置字体大小 true表示单位是dp
            title.setSpan(new AbsoluteSizeSpan(18, true), 0, 4, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString positiveText = new SpannableString("确认");
            // 设置字体大小 true表示单位是dp
            positiveText.setSpan(new AbsoluteSizeSpan(16, true), 0, 2, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            new MaterialDialog.Builder(activity)
                    .title(title)
                    .widgetColor(Color.parseColor("#26a69a"))
                    .items(depts)
                    .itemsColor(Color.parseColor("#26a69a"))
                    .positiveText(positiveText)
                    .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // The request goes out before selectedIndex changes, and the new index
                            // is applied to the name when the response arrives.
                            loadEmployees(departments.get(which).getDepartmentId());
                            selectedIndex = which;
                            return false;
                        }
                    })
                    .show();
        }
    }

    public AbilityViewBar getEmployeeViewBar() {
        return employeeViewBar;
    }

    /**
     * Returns a new list so callers can change it without touching the presenter's dimensions;
     * needs a completed load.
     */
    public ArrayList<DimensionModel> getDimensions() {
        ArrayList<DimensionModel> copy = new ArrayList<>();
        copy.addAll(dimensions);
        return copy;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
