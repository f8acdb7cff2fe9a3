/*
 * Shows departments in a RecyclerView, each row holding a check image, the department name and its
 * employee count. The adapter reads the caller's list directly, so it shows changes to that list
 * only after the caller notifies the adapter. Rows are inflated from item_select_department and
 * bound by position. A tap on either the row layout or the check image reaches the caller's
 * OnDepartmentCheckListener with the row's layout position, and the check image follows each
 * model's isChecked() on the next bind.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.DepartmentItemModel;

import java.util.List;

public class DepartmentAdapter extends RecyclerView.Adapter {

    private List<DepartmentItemModel> departments;

    private OnDepartmentCheckListener listener;

    public DepartmentAdapter(List<DepartmentItemModel> departments, OnDepartmentCheckListener listener) {
        this.departments = departments;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return departments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DepartmentItemModel department = departments.get(position);
        DepartmentViewHolder viewHolder = (DepartmentViewHolder) holder;

        // The image is set in both branches because holders are recycled, so a reused row could
        // otherwise keep the previous department's check state.
        if (department.isChecked()) {
            viewHolder.checkImage.setImageResource(R.mipmap.search_check_selected);
        } else {
            viewHolder.checkImage.setImageResource(R.mipmap.search_check_unselected);
        }

        viewHolder.nameText.setText(department.getName());
        // Wraps the count in full-width parentheses, so 12 is shown as （12）.
        viewHolder.countText.setText("（" + department.getEmployeeNum() + "）");
    }

    public interface OnDepartmentCheckListener {
        void onItemCheck(View view, int position, boolean check);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DepartmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_department, parent, false));
    }

    private class DepartmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout departmentLayout;
        ImageView checkImage;
        TextView nameText;
        TextView countText;

        private DepartmentViewHolder(View itemView) {
            super(itemView);
            departmentLayout = (LinearLayout) itemView.findViewById(R.id.ll_department);
            checkImage = (ImageView) itemView.findViewById(R.id.iv_check);
            nameText = (TextView) itemView.findViewById(R.id.tv_department);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
            // The row layout and the check image share this handler, so a tap on either reports
            // the same position.
            departmentLayout.setOnClickListener(this);
            checkImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemCheck(view, getLayoutPosition(), false);
            }
        }
    }

}
