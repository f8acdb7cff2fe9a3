/*
 * Shows employee search results and colors the first occurrence of the search keyword in each name
 * unless highlighting is disabled. Each row shows either the loaded avatar image or a colored
 * badge with the last two characters of the name. The final row hides its divider, and in
 * selection mode each row shows a check icon based on the item's checked flag. Taps on the row
 * container go to the listener with the position and both mode flags.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.SearchEmployeeModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchEmployeeAdapter extends RecyclerView.Adapter {
    /**
     * The empty list from the initializer is always replaced by the constructor argument.
     */
    private List<SearchEmployeeModel> employees = new ArrayList<>();
    private EmployeeClickListener listener;
    private boolean disableHighlight, checkable;
    private String keyword;

    public SearchEmployeeAdapter(List<SearchEmployeeModel> employees,
                                 EmployeeClickListener listener,
                                 boolean disableHighlight, boolean checkable,
                                 String keyword) {
        this.employees = employees;
        this.listener = listener;
        this.disableHighlight = disableHighlight;
        this.checkable = checkable;
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchEmployeeViewHolder viewHolder = (SearchEmployeeViewHolder) holder;
        SearchEmployeeModel model = employees.get(position);
        String name = model.getName();
        // With highlighting on, keyword must be non-null, because String.contains throws on null.
        // An empty keyword matches every name and produces a zero-length span.
        if (!disableHighlight && name.contains(keyword)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            // Only the first match is colored. For the name "ABCB" and keyword "B", the span
            // covers index 1 up to 2. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
            // from taking the color.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#00B4A5")),
                    name.indexOf(keyword), name.indexOf(keyword) + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.name.setText(builder);
        } else
            viewHolder.name.setText(name);
        if (DeviceInfo.isEmptyOrNull(model.getAvatar())) {
            viewHolder.avatar.setImageResource(R.color.green_main);
            viewHolder.avatarName.setVisibility(View.VISIBLE);
            // The highlighted text was already set from the full name, so this shortening affects
            // only the badge. A four-character name leaves its characters at indexes 2 and 3.
            if (name.length() > 2) {
                name = name.substring(name.length() - 2, name.length());
            }
            viewHolder.avatarName.setText(name);
        } else {
            viewHolder.avatarName.setVisibility(View.GONE);
            ImageUtils.displayImage(viewHolder.avatar, model.getAvatar());
        }
        // The divider is shown or hidden on every bind because holders are recycled. Only the row
        // at size minus one hides it.
        if (position == employees.size() - 1)
            viewHolder.line.setVisibility(View.GONE);
        else
            viewHolder.line.setVisibility(View.VISIBLE);
        // The department text view in the shared employee layout is hidden on every row in this
        // adapter.
        viewHolder.department.setVisibility(View.GONE);

        if (checkable) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            if (model.isChecked()) {
                viewHolder.checkIcon.setImageResource(R.mipmap.search_check_selected);
            } else {
                viewHolder.checkIcon.setImageResource(R.mipmap.search_check_unselected);
            }
        } else
            viewHolder.checkIcon.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_employee, parent, false);
        // Each holder keeps its own reference to the adapter's listener, taken when the holder is
        // created.
        return new SearchEmployeeViewHolder(view, listener);
    }

    private class SearchEmployeeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EmployeeClickListener listener;
        RoundedImageView avatar;
        TextView name, avatarName, department;
        LinearLayout container;
        View line;
        ImageView checkIcon;

        private SearchEmployeeViewHolder(View itemView, EmployeeClickListener listener) {
            super(itemView);
            this.listener = listener;
            name = (TextView) itemView.findViewById(R.id.tv_name);
            avatarName = (TextView) itemView.findViewById(R.id.tv_img_name);
            department = (TextView) itemView.findViewById(R.id.tv_department);
            avatar = (RoundedImageView) itemView.findViewById(R.id.riv_user);
            container = (LinearLayout) itemView.findViewById(R.id.ll_employee);
            line = itemView.findViewById(R.id.view_line);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            // The click handler is on the inner container, not the whole item view, so only taps
            // that land on the container fire it.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(v, getLayoutPosition(), disableHighlight, checkable);
        }
    }

    public interface EmployeeClickListener {
        void onItemClick(View view, int position, boolean disableHighlight, boolean checkable);
    }
}
