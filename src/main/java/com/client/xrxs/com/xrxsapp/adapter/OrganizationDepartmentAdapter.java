/*
 * Binds a list of departments with one row per entry. Every row after the first shows an arrow,
 * and the last row's name uses a separate text color from the earlier ones. A tap on a row goes
 * through its view holder to the caller-supplied listener, along with the tapped position. The
 * adapter keeps the list reference it was given, not a copy, so the caller's later changes to that
 * list appear once the adapter is notified.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.OrganizationDepartmentModel;

import java.util.List;

public class OrganizationDepartmentAdapter extends RecyclerView.Adapter {
    private List<OrganizationDepartmentModel> departments;
    private DepartmentClickListener listener;

    public OrganizationDepartmentAdapter(List<OrganizationDepartmentModel> departments, DepartmentClickListener listener) {
        this.departments = departments;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return departments.size();
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrganizationDepartmentModel model = departments.get(position);
        // Position 0 has nothing before it, so it gets no arrow. Every later entry shows one,
        // separating it from the previous entry.
        if (position > 0)
            ((DepartmentTreeViewHolder) holder).arrow.setVisibility(View.VISIBLE);
        else
            ((DepartmentTreeViewHolder) holder).arrow.setVisibility(View.GONE);
        ((DepartmentTreeViewHolder) holder).name.setText(model.getName());
        // The last entry gets #A3A3A3 and all earlier entries get #29C5A0. With a single entry,
        // that row is both first (no arrow) and last (the #A3A3A3 color).
        if (position == departments.size() - 1)
            ((DepartmentTreeViewHolder) holder).name.setTextColor(Color.parseColor("#A3A3A3"));
        else
            ((DepartmentTreeViewHolder) holder).name.setTextColor(Color.parseColor("#29C5A0"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_organization_tree, parent, false);
        return new DepartmentTreeViewHolder(view);
    }

    /**
     * A non-static inner class, so onClick can reach the adapter's listener field.
     */
    private class DepartmentTreeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView arrow;
        TextView name;

        private DepartmentTreeViewHolder(View itemView) {
            super(itemView);
            arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            name = (TextView) itemView.findViewById(R.id.tv_department);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's index in the current layout. With a null listener,
            // taps are ignored.
            if (listener != null)
                listener.onItemClick(v, getLayoutPosition());
        }
    }

    public interface DepartmentClickListener {
        void onItemClick(View view, int position);
    }
}
