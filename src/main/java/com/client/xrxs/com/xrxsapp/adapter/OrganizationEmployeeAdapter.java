/*
 * Shows one mixed list of department rows, employee rows and gray separator rows, and picks each
 * row's kind from which ids the item carries. getItemViewType maps an item to 1, 2 or 3,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills either the
 * department name and count or the employee name, avatar and check icon. Taps on department and
 * employee rows reach a single listener, with a flag that says which kind was tapped and whether
 * selection mode is on. Separator rows register no click handler.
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
import com.client.xrxs.com.xrxsapp.bean.OrganizationItemModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class OrganizationEmployeeAdapter extends RecyclerView.Adapter {
    private List<OrganizationItemModel> items;
    private OrganizationClickListener listener;
    /**
     * When true, employee rows show a selected or unselected check icon based on each item's
     * checked flag. The same value is passed with every tap.
     */
    private boolean checkable;

    public OrganizationEmployeeAdapter(List<OrganizationItemModel> items, boolean checkable, OrganizationClickListener listener) {
        this.items = items;
        this.checkable = checkable;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 3: gray margin, 2: employee, 1: department
    @Override
    public int getItemViewType(int position) {
        // The order of the tests matters. An item with no employee id and no org id gives 3.
        // Otherwise, an item with no org id gives 2. Any item with an org id gives 1, even if it
        // also has an employee id.
        return DeviceInfo.isEmptyOrNull(items.get(position).getEmployeeId()) && DeviceInfo.isEmptyOrNull(items.get(position).getOrgId()) ? 3
                : DeviceInfo.isEmptyOrNull(items.get(position).getOrgId()) ? 2 : 1;
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrganizationItemModel model = items.get(position);
        // Binding branches on the holder's class, not the view type. Separator holders match
        // neither branch and bind nothing.
        if (holder instanceof DepartmentViewHolder) {
            ((DepartmentViewHolder) holder).name.setText(model.getName());
            ((DepartmentViewHolder) holder).count.setText(model.getEmployeeNum() + "人");
        } else if (holder instanceof EmployeeViewHolder) {
            ((EmployeeViewHolder) holder).itemLine.setVisibility(View.GONE);
            String name = model.getName();
            ((EmployeeViewHolder) holder).name.setText(name);
            // When an avatar URL is present, the image is loaded and the text badge is hidden.
            // Otherwise a solid color fills the avatar and part of the name is shown over it.
            if (DeviceInfo.hasText(model.getAvatar())) {
                ImageUtils.displayImage(((EmployeeViewHolder) holder).avatar, model.getAvatar());
                ((EmployeeViewHolder) holder).avatarName.setVisibility(View.GONE);
            } else {
                ((EmployeeViewHolder) holder).avatar.setImageResource(R.color.green_main);
                // A five-character name keeps only its last two characters, at indexes 3 and 4.
                // Names of two or fewer characters are shown whole.
                if (name.length() > 2) {
                    name = name.substring(name.length() - 2, name.length());
                }
                ((EmployeeViewHolder) holder).avatarName.setText(name);
                ((EmployeeViewHolder) holder).avatarName.setVisibility(View.VISIBLE);
            }

            // Both branches set the icon's visibility, and the checkable branch also sets the
            // image. Recycled holders may still carry state from another row.
            if (checkable) {
                ((EmployeeViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);
                if (model.isChecked()) {
                    ((EmployeeViewHolder) holder).checkIcon.setImageResource(R.mipmap.search_check_selected);
                } else {
                    ((EmployeeViewHolder) holder).checkIcon.setImageResource(R.mipmap.search_check_unselected);
                }
            } else
                ((EmployeeViewHolder) holder).checkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 or 2 falls through to a separator row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_organization_department, parent, false);
            return new DepartmentViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_employee, parent, false);
            return new EmployeeViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gray_margin, parent, false);
            return new GrayMarginViewHolder(view);
        }
    }

    private class DepartmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView count;

        private DepartmentViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_department);
            count = (TextView) itemView.findViewById(R.id.tv_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onOrganizationItemClick(v, getLayoutPosition(), checkable, true);
        }
    }

    private class EmployeeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView avatar;
        View itemLine;
        TextView avatarName;
        TextView name;
        ImageView checkIcon;

        private EmployeeViewHolder(View itemView) {
            super(itemView);
            itemLine = itemView.findViewById(R.id.view_line);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            avatar = (RoundedImageView) itemView.findViewById(R.id.riv_user);
            avatarName = (TextView) itemView.findViewById(R.id.tv_img_name);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onOrganizationItemClick(v, getLayoutPosition(), checkable, false);
        }
    }

    private class GrayMarginViewHolder extends RecyclerView.ViewHolder {
        LinearLayout marginView;

        private GrayMarginViewHolder(View itemView) {
            super(itemView);
            marginView = (LinearLayout) itemView.findViewById(R.id.ll_margin);
        }
    }

    /**
     * position is the layout position within the adapter's list. checkable repeats the adapter's
     * selection mode at the time of the tap.
     */
    public interface OrganizationClickListener {
        void onOrganizationItemClick(View view, int position, boolean checkable, boolean isDepartment);
    }
}
