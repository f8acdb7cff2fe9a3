/*
 * Shows the avatars of users who liked an item, one small square per SupportListModel. Each bind
 * shows the head image from its URL. Without a URL it shows a light-green fill with the last two
 * characters of the name instead. It then resizes the rl_head container by screen density level.
 * Taps on the head image report the layout position to OnItemClickListener.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.SupportListModel;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * <p><strong>功能：</strong>点赞者头像适配器</p>
 */
public class SupportImageAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private OnItemClickListener listener;
    private List<SupportListModel> supportList;

    /**
     * The list reference is kept as given; getItemCount and onBindViewHolder read it each time
     * they run.
     */
    public SupportImageAdapter(Activity activity, List<SupportListModel> supportList) {
        this.activity = activity;
        this.supportList = supportList;
    }

    /**
     * The holders read this field at each click, so the listener can be set or replaced after rows
     * already exist.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return supportList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty or null URL selects the text avatar. Both branches set the name view's
        // visibility because holders are recycled.
        if (DeviceInfo.isEmptyOrNull(supportList.get(position).getHeadImageUrl())) {
            ((SupportImageViewHolder) holder).headImage.setImageResource(R.color.green_light);

            String name = supportList.get(position).getName();
            // For example, a three-character name ABC shows BC, and a two-character name is shown
            // whole.
            name = name.length() > 2 ? name.substring(name.length() - 2, name.length()) : name;
            ((SupportImageViewHolder) holder).nameView.setText(name);
            ((SupportImageViewHolder) holder).nameView.setVisibility(View.VISIBLE);
        } else {
            ImageUtils.displayImage(((SupportImageViewHolder) holder).headImage, supportList.get(position).getHeadImageUrl());
            ((SupportImageViewHolder) holder).nameView.setVisibility(View.GONE);
        }

        // The existing params object is edited in place and then set back, so that the container
        // is laid out again at its new size.
        ViewGroup.LayoutParams layoutParams = ((SupportImageViewHolder) holder).container.getLayoutParams();

        //按屏幕密度等级调整头像大小
        switch (DensityUtil.getDensityLevel(activity)) {
            // Level 3 gets 32dp avatars with 12sp text. Every other level gets 28dp with 10sp.
            // dpToPx converts dp to pixels for this activity.
            case 3:
                layoutParams.width = DensityUtil.dpToPx(activity, 32);
                layoutParams.height = DensityUtil.dpToPx(activity, 32);
                ((SupportImageViewHolder) holder).nameView.setTextSize(12);
                break;
            default:
                layoutParams.width = DensityUtil.dpToPx(activity, 28);
                layoutParams.height = DensityUtil.dpToPx(activity, 28);
                ((SupportImageViewHolder) holder).nameView.setTextSize(10);
                break;
        }

        ((SupportImageViewHolder) holder).container.setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support_image, parent, false);
        return new SupportImageViewHolder(view);
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    private class SupportImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout container;
        RoundedImageView headImage;
        TextView nameView;

        private SupportImageViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.rl_head);
            headImage = (RoundedImageView) itemView.findViewById(R.id.riv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_img_name);
            // Only the head image takes clicks, and the listener is looked up on the adapter when
            // each tap happens.
            headImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
