/*
 * Fills a team ability section from caller data: a total, a list of dimension scores and a ranked
 * list of employees for one department. Callers push values through the setters after initViews
 * has found the views. Taps on the more, data and change-department controls reach this object as
 * their click listener. Each list setter installs a fresh adapter instead of updating the one
 * already there.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.DimensionAdapter;
import com.client.xrxs.com.xrxsapp.adapter.EmployeeRankAdapter;
import com.client.xrxs.com.xrxsapp.bean.DimensionModel;
import com.client.xrxs.com.xrxsapp.bean.EmployeeModel;
import com.client.xrxs.com.xrxsapp.widget.FullyLinearLayoutManager;

import java.util.List;

/**
 * 团队能力: the team's total, its dimension scores and its top employees, for one department.
 */
public class AbilityViewBar extends BaseView {

    private TextView totalView;
    private TextView departmentView;
    private TextView changeDepartmentView;
    private TextView moreView;
    private Button dataButton;
    private RecyclerView dimensionList;
    private RecyclerView employeeList;

    public AbilityViewBar(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_team_ability;
    }

    @Override
    public void initViews() {
        totalView = (TextView) rootView.findViewById(R.id.tv_total);
        departmentView = (TextView) rootView.findViewById(R.id.tv_department);
        changeDepartmentView = (TextView) rootView.findViewById(R.id.tv_change_department);
        moreView = (TextView) rootView.findViewById(R.id.tv_more);
        dataButton = (Button) rootView.findViewById(R.id.btn_data);
        dimensionList = (RecyclerView) rootView.findViewById(R.id.rv_dimension);
        employeeList = (RecyclerView) rootView.findViewById(R.id.rv_employee);

        // Both lists get their layout manager and animator once here, so later setters only swap
        // adapters.
        dimensionList.setLayoutManager(new FullyLinearLayoutManager(activity));
        dimensionList.setItemAnimator(new DefaultItemAnimator());
        employeeList.setLayoutManager(new FullyLinearLayoutManager(activity));
        employeeList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void bindListeners() {
        moreView.setOnClickListener(this);
        dataButton.setOnClickListener(this);
        changeDepartmentView.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    public void setTotal(String total) {
        totalView.setText(total);
    }

    public void setDimensions(List<DimensionModel> dimensions, String total) {
        // Each call replaces the adapter, so the list is rebuilt entirely from the given
        // dimensions.
        dimensionList.setAdapter(new DimensionAdapter(dimensions));
    }

    public void setEmployees(List<EmployeeModel> employees, EmployeeRankAdapter.OnItemClickListener listener) {
        // Row taps go to the given listener through the adapter, not to this object's click
        // handling.
        employeeList.setAdapter(new EmployeeRankAdapter(employees, listener));
    }

    public void setDepartmentName(String departmentName) {
        departmentView.setText(departmentName);
    }
}
