/*
 * Shows each dimension model as a full page with title, description and large icon, in a pager
 * that reports a near-endless page count. Page positions are folded onto the list by modulo five,
 * so swiping keeps cycling through the same models. Each page view serves as its own key, so
 * destroyItem and isViewFromObject work directly on the view.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.DimensionModel;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;

import java.util.List;

/**
 * Pages through the ability dimensions, cycling endlessly.
 */
public class DimensionPagerAdapter extends PagerAdapter {

    /**
     * Supplies the layout inflater for each new page.
     */
    private Activity activity;
    /**
     * Read by position modulo five, so it needs at least five entries.
     */
    private List<DimensionModel> modelList;

    public DimensionPagerAdapter(Activity activity, List<DimensionModel> modelList) {
        this.activity = activity;
        this.modelList = modelList;
    }

    /**
     * Always reports the item as changed so pages are rebuilt on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.fragment_ability,null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        // Example: page 7 maps to index 7 % 5 = 2, the third model.
        titleView.setText(modelList.get(position%5).getDimensionName());
        contentView.setText(modelList.get(position%5).getDescription());
        ImageUtils.displayImage(imageView,modelList.get(position%5).getBigIconUrl());

        if (container.equals(view.getParent())){
            container.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is enough.
        return view == object;
    }


    @Override
    public int getCount() {
        // With this count the pager can be swiped effectively without end in the forward
        // direction.
        return Integer.MAX_VALUE;
    }
}
