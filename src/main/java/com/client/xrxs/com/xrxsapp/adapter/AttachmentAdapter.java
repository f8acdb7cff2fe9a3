/*
 * Shows attachment rows built from a list of string-keyed maps, one map per attachment.
 * onBindViewHolder writes each map's name and size entries into the row. The holder reports row
 * clicks with the layout position. The listener is handed to each holder when the holder is
 * created, so setOnItemClickListener has to be called before rows are built if those rows are to
 * report clicks.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * <p><strong>功能：</strong>附件列表</p>
 */
public class AttachmentAdapter extends RecyclerView.Adapter {
    private List<LinkedHashMap<String, Object>> items;
    private OnItemClickListener listener;

    /**
     * Each map needs non-null name, size, downloadURL and attachment_id entries, because
     * onBindViewHolder calls toString on all four.
     */
    public AttachmentAdapter(List<LinkedHashMap<String, Object>> items) {
        this.items = items;
    }

    /**
     * Holders that already exist keep the listener they were created with. Only holders created
     * after this call see the new one.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttachmentViewHolder viewHolder = (AttachmentViewHolder) holder;

        String name = items.get(position).get("name").toString();
        String size = items.get(position).get("size").toString();
        String downloadURL = items.get(position).get("downloadURL").toString();
        String attachment_id = items.get(position).get("attachment_id").toString();

        viewHolder.nameView.setText(name);
        // The size is shown exactly as its toString gives it, with no unit formatting.
        viewHolder.sizeView.setText(size);
    }

    /**
     * 绘制视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment, parent, false);
        return new AttachmentViewHolder(view, listener);
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * 自定义ViewHolder,绑定每个Item中的控件
     */
    private class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView sizeView;

        private OnItemClickListener listener;

        public AttachmentViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);

            // Clicks come from the whole row, and getLayoutPosition is read when the tap happens.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
