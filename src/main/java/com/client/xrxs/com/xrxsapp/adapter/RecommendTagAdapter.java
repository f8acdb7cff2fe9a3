/*
 * Supplies tag views to a flow layout, inflating one text view per recommended tag and setting its
 * text to the tag's name. The count comes from the list passed to the superclass, which is the
 * same list that getView indexes.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.RecommendTagModel;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class RecommendTagAdapter extends TagAdapter{
    private List<RecommendTagModel> tags;
    private Activity activity;

    public RecommendTagAdapter(Activity activity, List<RecommendTagModel> tags) {
        super(tags);
        this.tags = tags;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        // The inflated root is cast to TextView, so the item layout's root must be one. It is
        // inflated against the parent without being attached.
        TextView view = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_recommed_tag, parent, false);
        view.setText(tags.get(position).getName());
        return view;
    }
}
