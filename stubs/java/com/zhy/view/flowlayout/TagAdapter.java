// Stand-in for com.zhy.view.flowlayout.TagAdapter: gives a TagFlowLayout one view per item of its
// list; notifyDataChanged lays the TagFlowLayout out again from the list.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * No array constructor, setSelectedList or onSelected/unSelected callbacks here, unlike the
 * library's TagAdapter.
 */
public abstract class TagAdapter<T> {
    private final List<T> data;
    /** The layout showing this adapter, set by TagFlowLayout.setAdapter. */
    TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (layout != null) {
            layout.showTags();
        }
    }

    View viewAt(FlowLayout parent, int position) {
        return getView(parent, position, getItem(position));
    }
}
