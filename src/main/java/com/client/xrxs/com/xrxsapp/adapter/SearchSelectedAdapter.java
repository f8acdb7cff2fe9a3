/*
 * Shows employees in a RecyclerView, each item holding a name, a round avatar and a cover layout.
 * The adapter binds each item from the caller's list by position. A missing avatar URL gives a
 * green backing with the last two characters of the name, and a present one is loaded by
 * ImageUtils. The cover is shown when the model is checked. A tap on an item reports its layout
 * position and the multiSelect flag given to the constructor, so the listener can choose how to
 * change the checked state and then rebind.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.SearchEmployeeModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchSelectedAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's list, so the adapter shows whatever that
     * list holds.
     */
    private List<SearchEmployeeModel> models = new ArrayList<SearchEmployeeModel>();

    private OnItemCheckListener listener;

    /**
     * Fixed at construction and only passed back with each click.
     */
    private boolean multiSelect;

    public SearchSelectedAdapter(List<SearchEmployeeModel> models, OnItemCheckListener listener, boolean multiSelect) {
        this.models = models;
        this.listener = listener;
        this.multiSelect = multiSelect;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        SearchEmployeeModel model = models.get(position);
        String userName = model.getName();
        viewHolder.nameText.setText(userName);
        // Overlay visibility and the image are set in both branches so that a recycled holder
        // shows no leftover initials or photo.
        if (DeviceInfo.isEmptyOrNull(model.getAvatar())) {
            viewHolder.avatarImage.setImageResource(R.color.green_main);
            viewHolder.imageNameText.setVisibility(View.VISIBLE);
            // Keeps the last two characters, so "ABCD" shows "CD", and shorter names pass through
            // unchanged. getName() must not be null here.
            if (userName.length() > 2) {
                userName = userName.substring(userName.length() - 2, userName.length());
            }
            viewHolder.imageNameText.setText(userName);
        } else {
            viewHolder.imageNameText.setVisibility(View.GONE);
            ImageUtils.displayImage(viewHolder.avatarImage, model.getAvatar());
        }
        // The rl_cover overlay marks a checked model. Hiding it for unchecked models clears it on
        // recycled holders.
        if (model.isChecked()) {
            viewHolder.coverLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.coverLayout.setVisibility(View.GONE);
        }

    }

    public interface OnItemCheckListener {
        void onItemClick(View view, int position, boolean multiSelect);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history_horizontal, parent, false), listener);
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnItemCheckListener listener;
        TextView nameText;
        TextView imageNameText;
        RoundedImageView avatarImage;
        RelativeLayout coverLayout;
        View dividerLine;

        private SearchViewHolder(View itemView, OnItemCheckListener listener) {
            super(itemView);
            this.listener = listener;
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            imageNameText = (TextView) itemView.findViewById(R.id.tv_img_name);
            avatarImage = (RoundedImageView) itemView.findViewById(R.id.riv_user);
            coverLayout = (RelativeLayout) itemView.findViewById(R.id.rl_cover);
            dividerLine = itemView.findViewById(R.id.view_line);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The listener is this holder's own copy, while multiSelect is read from the
                // enclosing adapter.
                listener.onItemClick(view, getLayoutPosition(), multiSelect);
            }
        }
    }

}
