/*
 * Lists notices, each with a shortened title, an operation-time line and three status markers: an
 * unread icon, a pinned label and an attachment icon. The list type given to the constructor stays
 * fixed for the adapter and is handed back on every click, so one listener can serve several
 * notice lists. Each holder copies the listener when it is created, so the listener must be set
 * before the list first creates rows.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.NoticeListItemModel;
import com.client.xrxs.com.xrxsapp.util.DateUtils;

import java.util.List;

// 通知列表的适配器，点击时回传列表类型noticeType
public class NoticeAdapter extends RecyclerView.Adapter {
    /**
     * Passed into each holder in onCreateViewHolder; replacing it later does not reach holders
     * that already exist.
     */
    private OnNoticeClickListener listener;
    private Context context;
    private List<NoticeListItemModel> notices;
    /**
     * List type reported as curtype on each click.
     */
    private int noticeType;

    public interface OnNoticeClickListener {
        void onItemClick(View view, int position, int curtype);
    }

    public NoticeAdapter(Context context, List<NoticeListItemModel> notices, int noticeType) {
        this.context = context;
        this.notices = notices;
        this.noticeType = noticeType;
    }

    public void setOnNoticeClickListener(OnNoticeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
        NoticeListItemModel noticemodel = notices.get(position);
        String title = noticemodel.getTitle();// 标题
        String notice_id = noticemodel.getNoticeId();// 通知消息id
        // The operation time is formatted by DateUtils and prefixed with 操作时间.
        String optmsg = "操作时间 "+ DateUtils.formatTime(noticemodel.getOperateTime());// 操作时间
        String top = noticemodel.getTopStatus(); //置顶标志
        String read = noticemodel.getReadStatus(); // 阅读状态
        String hasattachment = noticemodel.getHasAttachment(); // 是否有PDF
        // 长度大于20的字符串给出"..."
        if (title.length() > 20) {
            // A title longer than 20 characters keeps its first 20 plus "...", so a 25-character
            // title shows as 23 characters.
            title = title.substring(0, 20) + "...";
        }

        viewHolder.titleView.setText(title);
        viewHolder.subtitleView.setText(optmsg);
        // 阅读状态为"0"时显示iv_read_status
        if ("0".equals(read)) {
            // Each status field is compared as a "0" or "1" string with the literal first, so a
            // null field falls to the else branch and hides its marker.
            viewHolder.readIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.readIcon.setVisibility(View.GONE);
        }
        // 置顶标志的设置
        if ("1".equals(top)) {
            viewHolder.topView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topView.setVisibility(View.GONE);
        }
        // 有附件时显示pdf图标
        if ("1".equals(hasattachment)) {
            viewHolder.pdfIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pdfIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_notice, parent, false);
        // The adapter's current listener is captured here for the new holder.
        return new NoticeViewHolder(view, listener);
    }

    private class NoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnNoticeClickListener listener;
        TextView titleView,subtitleView,topView;
        ImageView readIcon,pdfIcon;

        public NoticeViewHolder(View itemView, OnNoticeClickListener listener) {
            super(itemView);
            this.listener = listener;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            topView= (TextView) itemView.findViewById(R.id.tv_top);
            readIcon=(ImageView)itemView.findViewById(R.id.iv_read_status);
            pdfIcon=(ImageView)itemView.findViewById(R.id.iv_pdf);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // noticeType is read from the enclosing adapter, while the listener is the
                // holder's own copy.
                listener.onItemClick(v, getLayoutPosition(),noticeType);
            }
        }
    }
}
