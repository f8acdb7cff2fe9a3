/*
 * Binds ranked employees into item_ability_rank_top3 rows in list order, so the list index is the
 * rank, with index 0 as first place. Each bind sets the rank badge, name, department, score,
 * avatar and divider. It resets every view a recycled holder could carry over from another row.
 * Clicks are taken from the ll_main container and reported with the layout position to the
 * listener given at construction.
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
import com.client.xrxs.com.xrxsapp.bean.EmployeeModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class EmployeeRankAdapter extends RecyclerView.Adapter {
    private List<EmployeeModel> employees;
    private OnItemClickListener listener;

    public EmployeeRankAdapter(List<EmployeeModel> employees, OnItemClickListener listener) {
        this.employees = employees;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmployeeViewHolder viewHolder = (EmployeeViewHolder) holder;
        EmployeeModel employee = employees.get(position);

        //前三名显示排名图标
        switch (position) {
            // Only positions 0 to 2 show a rank icon; later rows clear the one a reused holder
            // showed.
            case 0:
                viewHolder.rankIcon.setImageResource(R.mipmap.ability_ranking_top1);
                break;
            case 1:
                viewHolder.rankIcon.setImageResource(R.mipmap.ability_ranking_top2);
                break;
            case 2:
                viewHolder.rankIcon.setImageResource(R.mipmap.ability_ranking_top3);
                break;
            default:
                viewHolder.rankIcon.setImageDrawable(null);
                break;
        }

        viewHolder.nameView.setText(employee.getName());
        viewHolder.departmentView.setText(employee.getDepartmentName());
        viewHolder.scoreView.setText(employee.getScore());

        // With no head image URL, the name text is shown over the plain avatar colour. With a URL
        // it is set GONE again, because a reused holder may have shown it.
        if (DeviceInfo.isEmptyOrNull(employee.getHeadImageUrl())) {
            String name = employee.getName();
            // The text avatar keeps the last two characters of the name. For example, a
            // four-character name ABCD shows CD, and names of one or two characters are shown
            // whole.
            name = employee.getName().length() > 2 ? employee.getName().substring(employee.getName().length() - 2, employee.getName().length()) : name;
            // A colour resource as the image gives a plain green fill behind the name text.
            viewHolder.headImage.setImageResource(R.color.green_main);
            viewHolder.imageNameView.setVisibility(View.VISIBLE);
            viewHolder.imageNameView.setText(name);
        } else {
            ImageUtils.displayImage(viewHolder.headImage, employee.getHeadImageUrl());
            viewHolder.imageNameView.setVisibility(View.GONE);
        }

        //最后一行，隐藏分隔线
        if (position == employees.size() - 1) {
            viewHolder.dividerLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.dividerLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绘制视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same row layout is used for every rank. Only the badge set in onBindViewHolder
        // separates the top three.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ability_rank_top3, parent, false);
        return new EmployeeViewHolder(view, listener);
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * 自定义ViewHolder,绑定每个Item中的控件
     */
    private class EmployeeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView rankIcon;
        TextView nameView;
        TextView departmentView;
        TextView scoreView;
        TextView imageNameView;
        RoundedImageView headImage;
        LinearLayout container;
        View dividerLine;    //分隔线，末行不显示

        private OnItemClickListener listener;

        /**
         * The listener may be null; onClick checks for that before forwarding.
         */
        private EmployeeViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);

            this.listener = listener;
            rankIcon = (ImageView) itemView.findViewById(R.id.iv_ranking);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            departmentView = (TextView) itemView.findViewById(R.id.tv_department);
            scoreView = (TextView) itemView.findViewById(R.id.tv_score);
            imageNameView = (TextView) itemView.findViewById(R.id.tv_img_name);
            headImage = (RoundedImageView) itemView.findViewById(R.id.riv_head);
            container = (LinearLayout) itemView.findViewById(R.id.ll_main);
            dividerLine = itemView.findViewById(R.id.view_line);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition is read at tap time, so the reported rank matches the row as
                // currently laid out.
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
