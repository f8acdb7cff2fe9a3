/*
 * Lists organization entries as rows of a name and a round avatar, inflated from
 * item_search_employee_selected. Binding reads each model from the caller's list by position. When
 * the model has no avatar URL, the image gets the green_main colour and a text overlay shows the
 * end of the name. Otherwise the overlay is hidden and ImageUtils loads the URL. Each holder keeps
 * the listener it was given when it was created and reports taps on the whole row with the row's
 * layout position.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.OrganizationItemModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class OrganizationAdapter extends RecyclerView.Adapter {

    private List<OrganizationItemModel> organizations;
    private OnItemClickListener listener;

    public OrganizationAdapter(List<OrganizationItemModel> organizations, OnItemClickListener listener) {
        this.organizations = organizations;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return organizations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrganizationViewHolder viewHolder = (OrganizationViewHolder) holder;
        OrganizationItemModel organization = organizations.get(position);
        String userName = organization.getName();
        viewHolder.nameText.setText(userName);
        // Visibility of the overlay is set in both branches so that a recycled holder that showed
        // initials does not keep them over a loaded photo.
        if (DeviceInfo.isEmptyOrNull(organization.getAvatar())) {
            viewHolder.avatarImage.setImageResource(R.color.green_main);
            viewHolder.imageNameText.setVisibility(View.VISIBLE);
            // Keeps only the last two characters, so a name "ABCD" shows "CD", and names of one or
            // two characters pass through unchanged. getName() must not be null here.
            if (userName.length() > 2) {
                userName = userName.substring(userName.length() - 2, userName.length());
            }
            viewHolder.imageNameText.setText(userName);
        } else {
            viewHolder.imageNameText.setVisibility(View.GONE);
            ImageUtils.displayImage(viewHolder.avatarImage, organization.getAvatar());
        }
    }

    public interface OnItemClickListener {
        void onSelectedItemClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrganizationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_employee_selected, parent, false), listener);
    }

    private class OrganizationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set once in onCreateViewHolder from the adapter's listener, and used for every later
         * click on this holder.
         */
        private OnItemClickListener listener;
        TextView nameText;
        TextView imageNameText;
        RoundedImageView avatarImage;

        private OrganizationViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            imageNameText = (TextView) itemView.findViewById(R.id.tv_img_name);
            avatarImage = (RoundedImageView) itemView.findViewById(R.id.riv_user);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onSelectedItemClick(view, getLayoutPosition());
            }
        }
    }

}
