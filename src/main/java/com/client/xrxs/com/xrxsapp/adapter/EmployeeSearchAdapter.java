/*
 * Lists employees found by a search. Each row colors the keyword inside the name in teal and shows
 * either the head image or a colored tile with the name's last two characters. It also shows the
 * department, and a divider under every row except the last. Taps on a row's inner layout go to
 * the EmployeeClickListener with the row's layout position, which the caller maps back into its
 * own list.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.EmployeeModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class EmployeeSearchAdapter extends RecyclerView.Adapter {
    private List<EmployeeModel> employees = new ArrayList<>();
    private EmployeeClickListener listener;
    /**
     * Must be non-null when binding, because String.contains throws on null. setKeyword only
     * changes what the next bind uses, so the caller has to notify the adapter to redraw rows
     * already on screen.
     */
    private String keyword;

    public EmployeeSearchAdapter(List<EmployeeModel> employees,EmployeeClickListener listener,String keyword){
        this.employees = employees;
        this.listener = listener;
        this.keyword = keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmployeeViewHolder viewHolder = (EmployeeViewHolder) holder;
        EmployeeModel item = employees.get(position);
        String name = item.getName();

        // Only the first occurrence is colored, because indexOf returns the first match. For the
        // name "Anna" and keyword "n", the range 1 to 2 is colored and the second n stays plain.
        if(name.contains(keyword)){
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#00B4A5")),name.indexOf(keyword),name.indexOf(keyword)+keyword.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.nameView.setText(builder);
        }else {
            viewHolder.nameView.setText(name);
        }
        //头像处理
        if(DeviceInfo.isEmptyOrNull(item.getHeadImageUrl())){
            // The tile text and the loaded image are exclusive; visibility is set in both branches
            // so a recycled holder drops the previous row's choice.
            viewHolder.imgNameView.setVisibility(View.VISIBLE);
            // Keeps the last two characters for the tile, so "Alexander" becomes "er". Names of
            // two characters or fewer are shown whole.
            if(name.length()>2){
                name = name.substring(name.length()-2,name.length());
            }
            viewHolder.imgNameView.setText(name);
            // Setting a plain color resource also replaces any image a recycled holder had loaded
            // for an earlier employee.
            viewHolder.avatarView.setImageResource(R.color.green_main);
        }else {
            viewHolder.imgNameView.setVisibility(View.GONE);
            ImageUtils.displayImage(viewHolder.avatarView, item.getHeadImageUrl());
        }
        viewHolder.departmentView.setVisibility(View.VISIBLE);
        viewHolder.departmentView.setText(item.getDepartmentName());

        // Only the final position hides its divider. The divider is set both ways because holders
        // move between positions.
        if(position == employees.size()-1){
            viewHolder.lineView.setVisibility(View.GONE);
        }else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_employee,parent,false);
        return new EmployeeViewHolder(view,listener);
    }

    private class EmployeeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView; //员工名字
        TextView imgNameView;
        TextView departmentView;
        RoundedImageView avatarView;
        LinearLayout layout;
        View lineView;

        /**
         * Captured when the holder is created, so every holder uses the listener given to the
         * adapter's constructor.
         */
        private EmployeeClickListener listener;
        private EmployeeViewHolder(View view,EmployeeClickListener listener){
            super(view);
            this.listener = listener;
            nameView = (TextView)view.findViewById(R.id.tv_name);
            imgNameView = (TextView)view.findViewById(R.id.tv_img_name);
            departmentView = (TextView)view.findViewById(R.id.tv_department);
            avatarView = (RoundedImageView)view.findViewById(R.id.riv_user);
            layout = (LinearLayout)view.findViewById(R.id.ll_employee);
            lineView = view.findViewById(R.id.view_line);

            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(listener != null){
                // getLayoutPosition is read at tap time, so it gives the row's current slot in the
                // laid-out list.
                listener.onItemClick(view,getLayoutPosition());
            }
        }
    }

    public interface EmployeeClickListener{
        void onItemClick(View view,int position);
    }
}
