/*
 * Binds a list of achievements to item_achievement rows in a RecyclerView. onCreateViewHolder
 * inflates a row and gives AchievementViewHolder the listener; the holder looks up its four views
 * once and reports row clicks with the layout position. onBindViewHolder styles each row by
 * whether the achievement is obtained. Unearned rows get a grey title, plus a count/target
 * subtitle and a progress bar when showProgress is set. Earned rows show the achievement time as
 * the subtitle and hide the bar.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.AchievementModel;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;

import java.util.List;

/**
 * The adapter keeps the caller's list reference, so getItemCount and onBindViewHolder always read
 * the list as it is at that moment.
 */
public class AchievementAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<AchievementModel> achievements;
    private boolean showProgress;    //未获得的成就是否显示进度
    private OnItemClickListener listener;

    /**
     * showProgress applies to every unearned row in this list. The listener may be null, in which
     * case row clicks do nothing.
     */
    public AchievementAdapter(Activity activity, List<AchievementModel> achievements, boolean showProgress, OnItemClickListener listener) {
        this.activity = activity;
        this.achievements = achievements;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return achievements.size();
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AchievementModel achievement = achievements.get(position);
        // The cast holds because onCreateViewHolder only ever creates AchievementViewHolder
        // instances.
        AchievementViewHolder viewHolder = (AchievementViewHolder) holder;

        //成就名称
        viewHolder.titleView.setText(achievement.getName());

        //如果成就未获得
        if (achievement.getIsObtain() == 0) {
            //标题改变颜色
            viewHolder.titleView.setTextColor(activity.getResources().getColor(R.color.text_grey_subtitle));

            //显示进度子标题
            if (showProgress) {
                // Each branch sets the visibility of both the progress bar and the subtitle,
                // because a recycled holder may still carry the state of a row of the other kind.
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.subtitleView.setVisibility(View.VISIBLE);

                viewHolder.subtitleView.setTextColor(activity.getResources().getColor(R.color.text_grey_subtitle));

                //进度为10%时显示为20%，为20%时显示为25%
                viewHolder.subtitleView.setText(achievement.getCount() + "/" + achievement.getTargetCount());
                // Integer division truncates the percentage. For example, 1 of 10 gives 10, which
                // the switch below raises to 20, while 1 of 3 gives 33 and is left unchanged.
                int progress = achievement.getCount() * 100 / achievement.getTargetCount();
                switch (progress) {
                    case 10:
                        progress = 20;
                        break;
                    case 20:
                        progress = 25;
                        break;
                    default:
                        break;
                }
                viewHolder.progressBar.setProgress(progress);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.subtitleView.setVisibility(View.GONE);
            }
        } else {
            //成就已获得，改变标题颜色
            viewHolder.titleView.setTextColor(activity.getResources().getColor(R.color.text_black_main));
            // On earned rows the subtitle holds the achievement time, shown in the hint colour
            // instead of the grey used for progress.
            viewHolder.subtitleView.setTextColor(activity.getResources().getColor(R.color.text_gray_hint));

            //成就达成日期
            viewHolder.subtitleView.setText(achievement.getTime());
            viewHolder.subtitleView.setVisibility(View.VISIBLE);

            //隐藏进度条
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        //获取成就图标
        ImageUtils.displayImageWithStub(viewHolder.iconView, achievement.getIcon(), R.mipmap.achievement_icon);
    }

    /**
     * 绘制视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the layout params from the XML while
        // leaving RecyclerView to attach the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achievement, parent, false);
        return new AchievementViewHolder(view, listener);
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * 自定义ViewHolder,绑定每个Item中的控件
     */
    private class AchievementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView subtitleView;
        ProgressBar progressBar;
        ImageView iconView;

        private OnItemClickListener listener;

        private AchievementViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_process);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);

            // The whole row is the click target. getLayoutPosition is read at click time, so the
            // reported index matches the current layout rather than the position at bind time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional, so a null one is skipped.
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
