/*
 * Renders each comment as one styled TextView line. A direct comment reads "name：content" and a
 * reply reads "name回复replyName：content". Each name is a clickable span that opens
 * EmployeeDetailActivity with that person's employee id. The holder sends taps on the text to
 * OnCommentClickListener together with the outer position given through setOnCommentClickListener.
 * A long press copies the text after the first full-width colon. The spans respond only because
 * onBindViewHolder installs LinkMovementMethod on the TextView.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.bean.CommentListModel;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;

import java.util.List;

/**
 * <p><strong>功能：</strong>评论列表适配器</p>
 */
public class CommentAdapter extends RecyclerView.Adapter {
    /**
     * Position of the item this comment list belongs to, passed back as the third argument of
     * onCommentClick. It is separate from the row position.
     */
    private int position;
    private Activity activity;
    private OnCommentClickListener listener;
    private List<CommentListModel> comments;

    public CommentAdapter(List<CommentListModel> comments, Activity activity) {
        this.comments = comments;
        this.activity = activity;
    }

    /**
     * Both values are read at click time, so this call also works for holders that already exist.
     */
    public void setOnCommentClickListener(OnCommentClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentListModel model = comments.get(position);
        String commenterName = model.getName();    //默认为当前评论者
        String replyName = model.getReplyPersonName();
        String content = model.getContent();

        //按屏幕密度等级设置字号
        if (DensityUtil.getDensityLevel(activity) == 3) {
            ((CommentViewHolder) holder).contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            ((CommentViewHolder) holder).contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        //复用的视图先清空旧内容
        ((CommentViewHolder) holder).contentView.setText("");

        //如果直接评论
        if (DeviceInfo.isEmptyOrNull(model.getReplyPersonId())) {
            // The span covers only the name's characters, so the colon is not clickable. For
            // example, "Li" becomes "Li：" with the span over indices 0 to 2.
            SpannableString commenterNameStr = new SpannableString(commenterName + "：");
            commenterNameStr.setSpan(new CommenterNameSpan(commenterName + "：", model.getEmployeeId(), activity), 0, commenterName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((CommentViewHolder) holder).contentView.append(commenterNameStr);
            ((CommentViewHolder) holder).contentView.append(content);
        } else {
            //回复者名称点击事件
            SpannableString commenterNameStr = new SpannableString(commenterName);
            // An empty or null reply person id picks the direct-comment branch above. Otherwise
            // the commenter's span carries the commenter's own employee id.
            commenterNameStr.setSpan(new CommenterNameSpan(commenterName, model.getEmployeeId(), activity), 0, commenterName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((CommentViewHolder) holder).contentView.append(commenterNameStr);
            ((CommentViewHolder) holder).contentView.append("回复");
            //被回复者名称点击事件
            SpannableString replyNameStr = new SpannableString(replyName);
            // This span carries the replied-to person's id, so a tap on the second name opens that
            // employee rather than the commenter.
            replyNameStr.setSpan(new ReplyNameSpan(replyName, model.getReplyPersonId(), activity), 0, replyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((CommentViewHolder) holder).contentView.append(replyNameStr);
            ((CommentViewHolder) holder).contentView.append("：" + content);
        }

        //支持超链接
        ((CommentViewHolder) holder).contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    public interface OnCommentClickListener {
        public void onCommentClick(View itemView, int position, int partentPosition, CommentListModel model);
    }

    /**
     * ReplyNameSpan and CommenterNameSpan behave the same way: each starts EmployeeDetailActivity
     * with an employeeId extra and draws in the same fixed colour. They differ only in which id
     * they hold.
     */
    class ReplyNameSpan extends ClickableSpan {
        String replyPersonName;
        String replyPersonId;
        Context context;

        public ReplyNameSpan(String replyPersonName, String replyPersonId, Context context) {
            this.replyPersonName = replyPersonName;
            this.replyPersonId = replyPersonId;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // The intent is built from the outer adapter's activity, not from the span's own
            // context field.
            Intent intent = new Intent(activity, EmployeeDetailActivity.class);
            intent.putExtra("employeeId", replyPersonId);

            activity.startActivity(intent);
            // overridePendingTransition comes straight after startActivity so that the slide
            // animations apply to this transition.
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the colour is set and super is not called, so the default link underline is not
            // drawn.
            ds.setColor(Color.parseColor("#31D5A1"));
        }
    }

    class CommenterNameSpan extends ClickableSpan {
        String name;
        String employeeId;
        Context context;

        public CommenterNameSpan(String name, String employeeId, Context context) {
            this.name = name;
            this.employeeId = employeeId;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, EmployeeDetailActivity.class);
            intent.putExtra("employeeId", employeeId);

            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#31D5A1"));
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment);
            contentView.setOnClickListener(this);

            //评论长按复制
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String comment = contentView.getText().toString();
                    // For example, "Li回复Wang：ok" copies "ok". Only the text after the first
                    // full-width colon is kept, and text without one is copied whole.
                    if (comment.contains("：")) {
                        comment = comment.substring(comment.indexOf("：") + 1, comment.length());
                    }
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("comment text", comment);
                    clipboard.setPrimaryClip(clip);

                    Toasts.makeCenteredToast("已复制到粘贴板", activity).show();
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The model is fetched with the layout position at tap time, so it matches the row
                // the user actually touched.
                listener.onCommentClick(v, getLayoutPosition(), position, comments.get(getLayoutPosition()));
            }
        }
    }
}
