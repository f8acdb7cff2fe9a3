/*
 * Shows task cards. Each has a styled line with the name plus a mode-dependent tag and verb, an
 * avatar or initials tile, a description and the publish time. It also shows a completion or
 * expected-completion time, a late marker, and either a round progress ring or a completed label.
 * The caller's mode string picks between the "0" layout, which can add a tag for a director, and
 * every other mode. Taps and long presses on the card body go to TaskClickListener with the layout
 * position, and the activity is used to size text and build the spans.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.TaskModel;
import com.client.xrxs.com.xrxsapp.util.DateUtils;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.client.xrxs.com.xrxsapp.util.SpanUtils;
import com.client.xrxs.com.xrxsapp.widget.RoundProgressBar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter{
    private List<TaskModel> tasks;
    private TaskClickListener listener;
    private Activity activity;
    /**
     * Only compared against "0"; null or any other value takes the second layout of the name line.
     */
    private String mode;

    public TaskAdapter(Activity activity,List<TaskModel> tasks,String mode,TaskClickListener listener){
        this.activity = activity;
        this.tasks = tasks;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskViewHolder viewHolder = (TaskViewHolder) holder;
        TaskModel model = tasks.get(position);
        String name = model.getName();
        SpanUtils spanUtils = new SpanUtils(activity);
        // The name opens the line in #16BF95 at 14sp, converted to pixels with sp2px, and the
        // pieces appended below follow it in order.
        spanUtils.append(name).setForegroundColor(Color.parseColor("#16BF95")).setFontSize( DensityUtil.sp2px(activity,14.0F),false);
        if(DeviceInfo.equalsNullSafe(mode,"0")){
            // getIsDirector is unboxed, so it must not be null. Only the value 1 adds the
            // bracketed tag at 11sp. Any other value puts a two-space gap there instead, so the
            // verb still stands apart from the name.
            if(model.getIsDirector().intValue()==1){
                spanUtils.append(" (汇报对象) ").setForegroundColor( Color.parseColor("#3F3F3F") ).setFontSize( DensityUtil.sp2px(activity,11.0F),false );
            }else {
                spanUtils.append("  ").setForegroundColor( Color.parseColor("#3F3F3F") ).setFontSize( DensityUtil.sp2px(activity,11.0F),false );
            }
            spanUtils.append("发起").setForegroundColor( Color.parseColor("#151515") ).setFontSize( DensityUtil.sp2px(activity, 14.0F),false );
        }else {
            // Every mode other than "0" gets the gap and the second verb, and never the director
            // tag.
            spanUtils.append("  ").setForegroundColor( Color.parseColor("#3F3F3F") ).setFontSize( DensityUtil.sp2px(activity,11.0F),false );
            spanUtils.append("接收").setForegroundColor( Color.parseColor("#151515") ).setFontSize( DensityUtil.sp2px(activity, 14.0F),false );
        }
        viewHolder.nameView.setText(spanUtils.create());
        //头像处理
        if(DeviceInfo.isEmptyOrNull(model.getAvatar())){
            viewHolder.avatarView.setImageResource(R.color.green_main);
            viewHolder.imgNameView.setVisibility(View.VISIBLE);
            // As in the search list, the tile shows the last two characters of the plain name, so
            // "Alexander" gives "er". The styled line is already built by now, so shortening name
            // here leaves it unchanged.
            if(name.length()>2){
                name = name.substring(name.length()-2,name.length());
            }
            viewHolder.imgNameView.setText(name);
        }else {
            viewHolder.imgNameView.setVisibility(View.GONE);
            ImageUtils.displayImage(viewHolder.avatarView, model.getAvatar());
        }

        viewHolder.descriptionView.setText(model.getDescription());
        // Concatenating with an empty string turns the value into the string form that
        // DateUtils.formatTime takes together with the pattern.
        viewHolder.timeView.setText(DateUtils.formatTime(""+model.getPublishTime(),"yyyy/MM/dd HH:mm"));
        // Percent is unboxed and must be non-null. Only exactly 100 counts as finished; 99 gets
        // the expected-completion label.
        if(model.getPercent().intValue() == 100){
            viewHolder.timelineView.setText("完成时间：" + DateUtils.formatTime("" + model.getTime(), "yyyy/MM/dd HH:mm"));
        }else {
            viewHolder.timelineView.setText("预期完成时间：" + DateUtils.formatTime("" + model.getTime(), "yyyy/MM/dd HH:mm"));
        }
        if(model.getIsLate().intValue() == 1){
            viewHolder.overtimeView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.overtimeView.setVisibility(View.GONE);
        }

        //完成度处理
        if(model.getPercent().intValue() == 100){
            // Uses the same test of 100 as the time label, so a card shows the completed label
            // exactly when it shows the completion time, and 100 never reaches the ring.
            viewHolder.completeView.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
        }else {
            viewHolder.completeView.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            // The unboxed percent goes straight to the ring, so 40 passes 40.
            viewHolder.progressBar.setProgress(model.getPercent());
        }

        // Only the first card shows the top spacer. It is set both ways because holders move
        // between positions.
        if(position == 0){
            viewHolder.viewTop.setVisibility(View.VISIBLE);
        }else {
            viewHolder.viewTop.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task,parent,false);
        return new TaskViewHolder(view,listener);
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView;
        TextView descriptionView;
        TextView timelineView;
        TextView imgNameView;
        TextView timeView;
        TextView completeView;
        TextView overtimeView;
        RoundProgressBar progressBar;
        RoundedImageView avatarView;
        LinearLayout mainLayout;
        View viewTop;

        /**
         * Fixed when the holder is created from the adapter's listener. The adapter has no setter,
         * so all holders share the constructor's listener.
         */
        private TaskClickListener listener;

        private TaskViewHolder(View view,TaskClickListener listener){
            super(view);
            this.listener = listener;
            viewTop = view.findViewById(R.id.view_top);
            mainLayout = (LinearLayout)view.findViewById(R.id.ll_main);
            nameView = (TextView)view.findViewById(R.id.tv_name);
            imgNameView = (TextView)view.findViewById(R.id.tv_img_name);
            avatarView = (RoundedImageView)view.findViewById(R.id.riv_user);
            timeView = (TextView)view.findViewById(R.id.tv_time);
            completeView = (TextView)view.findViewById(R.id.tv_complete);
            descriptionView = (TextView)view.findViewById(R.id.tv_derection);
            timelineView = (TextView)view.findViewById(R.id.tv_timeline);
            overtimeView = (TextView)view.findViewById(R.id.tv_overtime);
            progressBar = (RoundProgressBar)view.findViewById(R.id.progressbar);

            mainLayout.setOnClickListener(this);
            // Both gestures are attached to the ll_main layout rather than the whole item view, so
            // only that area reacts.
            mainLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(listener != null){
                listener.onItemClick(view,getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(listener != null){
                // The position is read at press time, so it matches the card's current slot.
                listener.onItemLongClick(view,getLayoutPosition());
            }
            // Consumed, so releasing the long press does not also run onItemClick.
            return true;
        }
    }

    public interface TaskClickListener{
        void onItemClick(View view,int position);
        void onItemLongClick(View view,int position);
    }
}
