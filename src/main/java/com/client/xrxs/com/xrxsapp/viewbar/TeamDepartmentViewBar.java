/*
 * Holds the department statistics page: three selector rows for department, month and type above a
 * vertical list of statistic cards. Taps on the rows reach the shared BaseView click handler. The
 * page logic writes the chosen values back through the setters and supplies the list adapter.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.TeamDepartmentAdapter;

/**
 * 部门数据: department, month and type rows over the list of statistic cards.
 */
public class TeamDepartmentViewBar extends BaseView {

    private RelativeLayout departmentLayout, dateLayout, typeLayout;
    private TextView departmentView, dateView, typeView, dateTitleView;
    private RecyclerView recyclerView;

    public TeamDepartmentViewBar(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_team_department;
    }

    @Override
    public void initViews() {
        departmentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_department);
        dateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_date);
        typeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_type);
        departmentView = (TextView) rootView.findViewById(R.id.tv_department);
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        typeView = (TextView) rootView.findViewById(R.id.tv_type);
        dateTitleView = (TextView) rootView.findViewById(R.id.tv_date_title);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The layout manager is set here so the list is ready whenever setAdapter is called after
        // initViews.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void bindListeners() {
        // Only the three rows take clicks; the value texts inside them have no listeners of their
        // own.
        departmentLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    public void setDepartmentName(String name) {
        departmentView.setText(name);
    }

    public void setType(String type) {
        typeView.setText(type);
    }

    public void setDate(String date) {
        dateView.setText(date);
    }

    /**
     * The date row picks an attendance month in attendance mode, a growth month otherwise.
     */
    public void setAttendanceMode(boolean attendanceMode) {
        // Only the row title changes; the shown date text stays as last set through setDate.
        dateTitleView.setText(attendanceMode ? "考勤月份" : "成长月份");
    }

    public void setAdapter(TeamDepartmentAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
