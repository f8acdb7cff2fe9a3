/*
 * Shows a mixed list of messages in two kinds of row, chosen per item by the message's numeric
 * type: 0 gives an employee row and 1 gives a user row. getItemViewType parses the type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row by checking
 * the holder's class. Clicks on a row, and on the avatar in user rows, go to one optional listener
 * on the adapter with the clicked view and its layout position.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.NewMessageModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

// 新消息的适配器
public class NewMessageAdapter extends RecyclerView.Adapter {

    /**
     * Messages read by position; each type string must parse as an int.
     */
    private List<NewMessageModel> messages;
    /**
     * Both holder kinds read this field at click time, so it can be set or replaced after rows
     * already exist.
     */
    private OnMessageClickListener listener;

    public interface OnMessageClickListener {
        void onItemClick(View view, int position);
    }

    public NewMessageAdapter(List<NewMessageModel> messages) {
        this.messages = messages;
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.parseInt throws NumberFormatException for a type that is not a whole number.
        return Integer.parseInt(messages.get(position).getType());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewMessageModel message = messages.get(position);
        // Employee rows render the title and content as HTML and always hide the divider line,
        // then load the avatar from the message's image URL.
        if (holder instanceof EmployeeViewHolder) {
            ((EmployeeViewHolder) holder).lineView.setVisibility(View.GONE);
            ((EmployeeViewHolder) holder).titleView.setText(Html.fromHtml(message.getTitle()));
            ((EmployeeViewHolder) holder).contentView.setText(Html.fromHtml(message.getContent()));
            ((EmployeeViewHolder) holder).timeView.setText(message.getTime());
            ImageUtils.displayImage(((EmployeeViewHolder) holder).headImage, message.getImageUrl());
        } else if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).titleView.setText(message.getTitle());
            ((UserViewHolder) holder).contentView.setText(message.getContent());
            ((UserViewHolder) holder).contentMsgView.setText(Html.fromHtml(message.getFeedTitle()));
            ((UserViewHolder) holder).timeView.setText(message.getTime());
            // User rows show the title and content as plain text and only the feed title as HTML.
            // When there is no image URL, a colored placeholder with text initials stands in for
            // the avatar.
            if (DeviceInfo.isEmptyOrNull(message.getImageUrl())) {
                // 无头像时显示标题的最后两个字
                String initials = message.getTitle();
                // Titles of two characters or fewer are used whole, and longer titles keep their
                // last two characters, so 张小明 becomes 小明.
                if (initials.length() > 2) {
                    initials = initials.substring(initials.length() - 2, initials.length());
                }
                ((UserViewHolder) holder).headImage.setImageResource(R.color.green_light);
                ((UserViewHolder) holder).imgNameView.setVisibility(View.VISIBLE);
                ((UserViewHolder) holder).imgNameView.setText(initials);
            } else {
                ((UserViewHolder) holder).imgNameView.setVisibility(View.GONE);
                // The initials view is hidden before the image loads, so a recycled row that
                // showed initials does not keep them over the image.
                ImageUtils.displayImage(((UserViewHolder) holder).headImage, message.getImageUrl());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType here is the parsed message type passed on from getItemViewType.
        switch (viewType) {
            case 0:
                return new EmployeeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_message_employee, parent, false));
            case 1:
                return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_message_user, parent, false));
            default:
                return null;
        }
    }

    /**
     * Employee row, where the whole row is the click target.
     */
    private class EmployeeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View lineView;
        TextView titleView, timeView, contentView;
        RoundedImageView headImage;

        private EmployeeViewHolder(View itemView) {
            super(itemView);
            lineView = itemView.findViewById(R.id.view_line);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            headImage = (RoundedImageView) itemView.findViewById(R.id.riv_head);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition gives the row's position as currently laid out.
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * User row; the row and its avatar share one click handler, and the listener can tell them
     * apart by the view it receives.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView imgNameView, titleView, timeView, contentView, contentMsgView;
        RoundedImageView headImage;

        private UserViewHolder(View itemView) {
            super(itemView);
            imgNameView = (TextView) itemView.findViewById(R.id.tv_img_name);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            contentMsgView = (TextView) itemView.findViewById(R.id.tv_content_msg);
            headImage = (RoundedImageView) itemView.findViewById(R.id.riv_head);
            itemView.setOnClickListener(this);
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
