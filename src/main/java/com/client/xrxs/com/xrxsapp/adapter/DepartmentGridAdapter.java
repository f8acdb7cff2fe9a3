/*
 * Binds a list of department detail entries into a grid. Each cell shows a title, a colored flag
 * and a formatted value. The adapter-wide viewType, set once in the constructor, chooses the value
 * format for every cell. Mode 0 shows the percent with a small "%". Mode 6 shows the first cell as
 * a day count and the other cells as percents. Every cell uses one layout, so onCreateViewHolder
 * ignores its own viewType argument.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.MyteamDepartmentDetailData;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.SpanUtils;

import java.util.List;

// 部门详情网格列表的适配器
public class DepartmentGridAdapter extends RecyclerView.Adapter {
    /**
     * Context for SpanUtils and for the sp-to-pixel conversion of font sizes.
     */
    private Activity activity;

    /**
     * Backing list read by position; getItemCount reports its size, so it must be set before the
     * grid asks for items.
     */
    private List<MyteamDepartmentDetailData> items;

    /**
     * Display mode fixed for the whole adapter; it is separate from RecyclerView's per-item view
     * type, and the constructor overwrites this default.
     */
    private int viewType = 0;

    /**
     * The list is kept as passed, not copied, so later changes to it appear once the caller
     * notifies the adapter.
     */
    public DepartmentGridAdapter(Activity activity, int viewType, List<MyteamDepartmentDetailData> items){
        this.activity = activity;
        this.viewType = viewType;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fills the title, then the flag, then the value. The color names red, yellow, blue,
        // purple and green map to progressbar color resources; any other value sets no flag image
        // in this call.
        MyteamDepartmentDetailData data = items.get(position);
        ((GridViewHolder) holder).titleView.setText(data.getTitle());
        // 标记块颜色
        if (DeviceInfo.equalsNullSafe(data.getColor(), "red")) {
            ((GridViewHolder) holder).flagView.setImageResource(R.color.progressbar_red);
        } else if (DeviceInfo.equalsNullSafe(data.getColor(), "yellow")) {
            ((GridViewHolder) holder).flagView.setImageResource(R.color.progressbar_yellow);
        } else if (DeviceInfo.equalsNullSafe(data.getColor(), "blue")) {
            ((GridViewHolder) holder).flagView.setImageResource(R.color.progressbar_blue);
        } else if (DeviceInfo.equalsNullSafe(data.getColor(), "purple")) {
            ((GridViewHolder) holder).flagView.setImageResource(R.color.progressbar_purple);
        } else if (DeviceInfo.equalsNullSafe(data.getColor(), "green")) {
            ((GridViewHolder) holder).flagView.setImageResource(R.color.progressbar_green);
        }
        // A mode other than 0 or 6 sets no value text in this call. The number is drawn bold at
        // 14sp and the unit at 8sp, so percent "45" reads as a large 45 followed by a small %.
        switch (viewType) {
            case 0:
                ((GridViewHolder) holder).contentView.setText(new SpanUtils(activity)
                        .append(data.getPercent()).setForegroundColor(Color.parseColor("#333333")).setBold()
                        .setFontSize(DensityUtil.sp2px(activity, 14f), false)
                        .append("%").setForegroundColor(Color.parseColor("#151515")).setFontSize(DensityUtil.sp2px(activity, 8f), false)
                        .create());
                break;
            case 6:
                // Only this cell uses getValue with 天, so value "12" shows 12天; every later cell
                // shows getPercent with %.
                if (position == 0) { // 首行
                    ((GridViewHolder) holder).contentView.setText(new SpanUtils(activity)
                            .append(data.getValue()).setForegroundColor(Color.parseColor("#333333")).setBold()
                            .setFontSize(DensityUtil.sp2px(activity, 14f), false)
                            .append("天").setForegroundColor(Color.parseColor("#151515")).setFontSize(DensityUtil.sp2px(activity, 8f), false)
                            .create());
                } else {
                    ((GridViewHolder) holder).contentView.setText(new SpanUtils(activity)
                            .append(data.getPercent()).setForegroundColor(Color.parseColor("#333333")).setBold()
                            .setFontSize(DensityUtil.sp2px(activity, 14f), false)
                            .append("%").setForegroundColor(Color.parseColor("#151515")).setFontSize(DensityUtil.sp2px(activity, 8f), false)
                            .create());
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the item view
        // itself.
        return new GridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myteam_department_detail_grid, parent, false));
    }

    /**
     * Caches the title, value and flag views found once per inflated cell, so binding does not
     * repeat the lookups.
     */
    private class GridViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, contentView;
        ImageView flagView;

        public GridViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            flagView = (ImageView) itemView.findViewById(R.id.iv_flag);
        }
    }
}
