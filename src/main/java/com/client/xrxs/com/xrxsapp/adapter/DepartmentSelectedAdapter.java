/*
 * Lists the selected departments as plain text rows, one per DepartmentItemModel name. Only the
 * first row shows the leading margin view, so the list starts with a gap that the later rows don't
 * repeat. The adapter handles no clicks.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.DepartmentItemModel;

import java.util.List;

public class DepartmentSelectedAdapter extends RecyclerView.Adapter {
    private List<DepartmentItemModel> departments;

    public DepartmentSelectedAdapter(List<DepartmentItemModel> departments) {
        super();
        // The list reference is kept, not copied, so later changes to it show after the caller
        // notifies the adapter.
        this.departments = departments;
    }

    /**
     * 获取数据数量
     */
    @Override
    public int getItemCount() {
        return this.departments.size();
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DepartmentItemModel departmentItemModel = this.departments.get(position);
        DepartmentViewHolder departmentViewHolder = (DepartmentViewHolder) holder;
        // Both branches set the margin explicitly because holders are recycled. Without the else,
        // a holder first bound at position 0 would keep its margin when reused further down.
        if (position == 0) {
            departmentViewHolder.marginView.setVisibility(View.VISIBLE);
        } else {
            departmentViewHolder.marginView.setVisibility(View.GONE);
        }
        departmentViewHolder.departmentView.setText(departmentItemModel.getName());
    }

    /**
     * 绘制视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the row's XML layout params while
        // leaving RecyclerView to attach it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_department_selected, parent, false);
        return new DepartmentViewHolder(view);
    }

    /**
     * 自定义ViewHolder,绑定视图
     */
    private class DepartmentViewHolder extends RecyclerView.ViewHolder {
        View marginView;
        TextView departmentView;

        private DepartmentViewHolder(View itemView) {
            super(itemView);
            marginView = itemView.findViewById(R.id.view_margin_start);
            departmentView = (TextView) itemView.findViewById(R.id.tv_department);
        }
    }
}
