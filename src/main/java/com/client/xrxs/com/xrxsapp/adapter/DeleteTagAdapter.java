/*
 * Supplies a FlowLayout with one item_delete_tag TextView per TagModel, each showing the tag's
 * name. The same list goes to the TagAdapter superclass, which supplies the count, and this class
 * keeps its own reference for the lookups in getView.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.TagModel;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;

/**
 * <p><strong>功能：</strong>标签适配器</p>
 */
public class DeleteTagAdapter extends TagAdapter {
    private Activity activity;
    private ArrayList<TagModel> tags;

    public DeleteTagAdapter(Activity activity, ArrayList<TagModel> tags) {
        super(tags);
        this.activity = activity;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        // A new view is inflated on every call, and no view is reused. parent is passed with
        // attachToRoot false so the XML layout params apply.
        TextView delTag = (TextView) LayoutInflater.from(activity)
                .inflate(R.layout.item_delete_tag, parent, false);
        delTag.setText(tags.get(position).getTagName());
        return delTag;
    }
}
