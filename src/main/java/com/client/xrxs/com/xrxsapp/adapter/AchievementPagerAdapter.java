/*
 * Feeds a ViewPager that seems to scroll without end through achievement detail pages. getCount
 * reports Integer.MAX_VALUE, and instantiateItem maps each page position onto the list with
 * position % 3. It inflates a fresh page, fills it and adds it to the container. instantiateItem
 * returns the page view itself as the key object, which is what isViewFromObject compares and
 * destroyItem removes. Because getItemPosition returns POSITION_NONE, every page is rebuilt after
 * notifyDataSetChanged.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.AchievementModel;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;

import java.util.List;

/**
 * <p><strong>功能：</strong>viewpage adapter</p>
 */
public class AchievementPagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<AchievementModel> achievements;

    public AchievementPagerAdapter(Activity activity, List<AchievementModel> achievements) {
        this.activity = activity;
        this.achievements = achievements;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem always returns the page view as the key object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        //实现循环滚动效果
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        //notifyDataSetChanged()时重新创建所有页面
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without a parent, so only the addView call below attaches it to the
        // ViewPager.
        View itemView = activity.getLayoutInflater().inflate(R.layout.fragment_achievement_detail, null);

        //成就背景和图标
        ImageView bacView = (ImageView) itemView.findViewById(R.id.iv_bac);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
        TextView subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
        TextView processView = (TextView) itemView.findViewById(R.id.tv_process);
        TextView timeView = (TextView) itemView.findViewById(R.id.tv_time);
        TextView descView = (TextView) itemView.findViewById(R.id.tv_extra);

        //在三个成就之间循环，设置成就信息
        AchievementModel achievement = achievements.get(position % 3);
        titleView.setText(achievement.getName());
        subtitleView.setText(achievement.getDescription());
        timeView.setText(achievement.getProcessDocument());
        descView.setText(achievement.getColleagueDocument());
        // The progress line is shown as plain text, for example "(3/5)"; this page has no progress
        // bar.
        processView.setText("(" + achievement.getCount() + "/" + achievement.getTargetCount() + ")");

        ImageUtils.displayImageWithStub(iconView, achievement.getIcon(), R.mipmap.achievement_icon);

        //成就是否达成，切换背景图片
        if (achievement.getIsObtain() == 0) {
            // INVISIBLE hides the background for unearned achievements but keeps its space, so the
            // layout does not shift between obtained and unobtained pages.
            bacView.setVisibility(View.INVISIBLE);
        } else {
            bacView.setVisibility(View.VISIBLE);
        }

        //视图已在容器中时先移除
        if (container.equals(itemView.getParent())) {
            container.removeView(itemView);
        }

        container.addView(itemView);
        return itemView;
    }
}
