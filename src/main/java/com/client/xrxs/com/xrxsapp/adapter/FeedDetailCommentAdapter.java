/*
 * Fills the comment list of a feed's detail page. onBindViewHolder reads the shared list by
 * position and fills a CommentViewHolder with an avatar or initials, the time, and either a plain
 * "name：" line or a reply line. In a reply line the linked name opens EmployeeDetailActivity
 * through EmployeeLinkSpan. Taps on the row, content, name and avatar all go to one
 * CommentItemClickListener with the row's layout position; a long press on the content copies it
 * instead.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.bean.CommentListModel;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Binds comments into item_detail_comment rows. A comment with a reply person id shows "name", the
 * reply label and the replied person's name, and that name opens their detail page when tapped.
 */
public class FeedDetailCommentAdapter extends RecyclerView.Adapter {

    /**
     * Used by the long-press copy and by the link span. It must be an Activity because the span
     * starts activities on it and overrides their transition.
     */
    private Activity activity;
    private List<CommentListModel> commentList;
    /**
     * Null until setOnItemClickListener is called; the holder checks it on every click.
     */
    private CommentItemClickListener listener;

    /**
     * The list is kept by reference. Callers that change it must notify the adapter, because
     * getItemCount and binding read it directly.
     */
    public FeedDetailCommentAdapter(List<CommentListModel> commentList,Activity activity) {
        this.commentList = commentList;
        this.activity = activity;
    }

    /**
     * May be left null or set to null; clicks are then ignored.
     */
    public void setOnItemClickListener(CommentItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever returns a CommentViewHolder, so the casts below always
        // hold.
        CommentListModel model = commentList.get(position);
        //without an avatar, show the last two characters of the name instead
        if (DeviceInfo.isEmptyOrNull(model.getHeadImageUrl())){
            ((CommentViewHolder) holder).headImage.setImageResource(R.color.green_light);
            // The name must be non-null here. Example: "abcd" shows "cd"; names of one or two
            // characters are shown whole.
            String name = model.getName();
            String initials = name;
            if (name.length()>2){
                initials = name.substring(name.length()-2,name.length());
            }
            ((CommentViewHolder) holder).initialsView.setText(initials);
            ((CommentViewHolder) holder).initialsView.setVisibility(View.VISIBLE);
        }else {
            // The initials are hidden again because a recycled holder may still show them from a
            // row without an avatar.
            ImageUtils.displayImage(((CommentViewHolder) holder).headImage, model.getHeadImageUrl());
            ((CommentViewHolder) holder).initialsView.setVisibility(View.GONE);
        }

        ((CommentViewHolder) holder).timeView.setText(model.getTime());

        String name = model.getName();
        String replyName = model.getReplyPersonName();
        String content = model.getContent();
        // A reply is detected by its reply person id alone, not by replyName; an empty or null id
        // gives the plain layout. Both branches set all three text views, so a recycled row keeps
        // nothing from its last binding. In the reply branch, setText clears replyView before the
        // link is appended, so rebinding never adds a second link.
        if (DeviceInfo.isEmptyOrNull(model.getReplyPersonId())){
            ((CommentViewHolder) holder).nameView.setText(name + "\uff1a");
            ((CommentViewHolder) holder).replyView.setText("");
            ((CommentViewHolder) holder).contentView.setText(model.getContent());
        }else {
            //a reply: the replied person's name links to their profile
            ((CommentViewHolder) holder).nameView.setText(name);
            ((CommentViewHolder) holder).replyView.setText("\u56de\u590d");
            // The reply name must be non-null when a reply person id is set. The span covers the
            // name plus the colon, so "Li" gives a span over indices 0 to 3.
            SpannableString spannableString = new SpannableString(replyName+"\uff1a");
            // INCLUSIVE_EXCLUSIVE: text inserted at the start of the span joins the link, and text
            // appended after the colon does not.
            spannableString.setSpan(new EmployeeLinkSpan(replyName+"\uff1a",model.getReplyPersonId(),activity), 0, replyName.length()+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((CommentViewHolder) holder).replyView.append(spannableString);

            ((CommentViewHolder) holder).contentView.setText(content);
        }

        ((CommentViewHolder) holder).replyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_detail_comment, viewGroup, false);
        // There is only one view type, so every holder is a CommentViewHolder, and its click
        // listeners are wired once per holder rather than on every bind.
        return new CommentViewHolder(view);
    }

    /**
     * Receives the tapped view and its layout position. The row, content, name and avatar all
     * report here, so implementers tell them apart by the view.
     */
    public interface CommentItemClickListener{
        void onItemChildClick(View v, int position);
    }

    /**
     * One instance is registered as the click listener on several child views, so every one of
     * them reports through onClick.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RoundedImageView headImage;
        TextView nameView;
        TextView replyView;
        TextView contentView;
        TextView timeView;
        /**
         * Shows up to the last two characters of the name in place of a missing avatar.
         */
        TextView initialsView;
        /**
         * The row container, one of the four views whose taps reach the listener.
         */
        RelativeLayout commentLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            headImage = (RoundedImageView) itemView.findViewById(R.id.riv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            replyView = (TextView) itemView.findViewById(R.id.tv_reply);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            initialsView = (TextView) itemView.findViewById(R.id.tv_img_name);
            commentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_comment);

            // All four views share this holder as their listener. onClick does not tell them apart
            // and passes the tapped view on.
            commentLayout.setOnClickListener(this);
            contentView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            headImage.setOnClickListener(this);
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on the content copies the comment text and shows a toast.
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    //copy only the text after the full-width colon, if there is one
                    String comment = contentView.getText().toString();
                    if (comment.contains("\uff1a")){
                        // Only the first colon counts. "Li：a：b" copies "a：b", and text without a
                        // colon is copied whole.
                        comment = comment.substring(comment.indexOf("\uff1a")+1,comment.length());
                    }
                    // The label is ClipData's description for the clip; only the comment text is
                    // pasted.
                    cmb.setPrimaryClip(ClipData.newPlainText("comment text", comment));
                    Toasts.makeCenteredToast("\u5df2\u590d\u5236\u5230\u7c98\u8d34\u677f", activity).show();
                    // Returning true consumes the long press, so the content's click listener does
                    // not also fire on release.
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so a row that has moved since binding reports
            // where it is now.
            if (listener != null){
                // Layout position can differ from the adapter position while updates are pending.
                listener.onItemChildClick(v,getLayoutPosition());
            }
        }
    }

    /**
     * Link span that opens the employee detail page. It starts the page through the outer
     * activity, not the context it is given.
     */
    class EmployeeLinkSpan extends ClickableSpan {
        String text;
        String employeeId;
        Context context;

        /**
         * Keeps the employee id that onClick puts in the intent under "employeeId".
         */
        public EmployeeLinkSpan(String text, String employeeId, Context context) {
            this.text = text;
            this.employeeId = employeeId;
            this.context = context;
        }

        @Override
        public void onClick(final View widget) {
            //open the employee's detail page
            Intent intent = new Intent(activity, EmployeeDetailActivity.class);
            intent.putExtra("employeeId",employeeId);
            activity.startActivity(intent);
            // Must follow startActivity directly for the transition to apply to that launch.
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
        }
        @Override
        public void updateDrawState(TextPaint ds) {//link color
            // Not calling super drops ClickableSpan's default underline and link colour, leaving
            // only this colour.
            ds.setColor(Color.parseColor("#31D5A1"));
        }
    }
}
