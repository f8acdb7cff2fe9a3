/*
 * Binds department detail entries as rows, each with a title, a horizontal progress bar and a
 * formatted value. Each bind first parses the percent into the bar and tints the bar by the
 * entry's color name. The adapter-wide viewType (1 to 5, or 7) then chooses the value text,
 * whether the reminder row shows, an optional gender icon, and fixed title and value widths. Width
 * changes are written into the views' existing layout params and applied at the end of the bind.
 * All rows share one layout.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.MyteamDepartmentDetailData;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.SpanUtils;

import java.util.List;

// 部门详情进度条列表的适配器
public class DepartmentProgressAdapter extends RecyclerView.Adapter {
    /**
     * Supplies the resources for drawables and the density used by the DensityUtil conversions.
     */
    private Activity activity;

    /**
     * Entries read by position; each percent must parse as an int, because Integer.parseInt throws
     * NumberFormatException otherwise.
     */
    private List<MyteamDepartmentDetailData> items;

    /**
     * Mode fixed for the whole list by the constructor; it is not RecyclerView's per-item view
     * type.
     */
    private int viewType = 0;

    /**
     * The list is stored as given, so later edits show once the caller notifies the adapter.
     */
    public DepartmentProgressAdapter(Activity activity, int viewType, List<MyteamDepartmentDetailData> items){
        this.activity = activity;
        this.viewType = viewType;
        this.items = items;
    }

    /**
     * Swaps the bar's progress drawable for the gradient that matches the color name; an unknown
     * name leaves the bar's current drawable in place.
     */
    private void applyProgressColor(String color, ProgressBar progressBar) {
        if (DeviceInfo.equalsNullSafe(color, "red")) {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_horizontal_gradient_red));
        } else if (DeviceInfo.equalsNullSafe(color, "yellow")) {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_horizontal_gradient_yellow));
        } else if (DeviceInfo.equalsNullSafe(color, "blue")) {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_horizontal_gradient_blue));
        } else if (DeviceInfo.equalsNullSafe(color, "purple")) {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_horizontal_gradient_purple));
        } else if (DeviceInfo.equalsNullSafe(color, "green")) {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_horizontal_gradient_green));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The title is set before the mode switch, because mode 1 then adds an icon to this same
        // title view.
        MyteamDepartmentDetailData data = items.get(position);
        ((ProgressViewHolder) holder).titleView.setText(data.getTitle());
        // The percent is parsed again for each comparison. Values above 3 show as they are and 0
        // shows an empty bar. Anything else, whether 1 to 3 or negative, is raised to 4, so both
        // "2" and "-1" draw as 4.
        if (Integer.parseInt(data.getPercent()) > 3) { // 大于3，直接展示
            ((ProgressViewHolder) holder).progress.setProgress(Integer.parseInt(data.getPercent()));
        } else if (Integer.parseInt(data.getPercent()) == 0) { // 0，直接展示
            ((ProgressViewHolder) holder).progress.setProgress(0);
        } else {
            ((ProgressViewHolder) holder).progress.setProgress(4); // 过小时显示最小进度
        }
        // progress颜色
        applyProgressColor(data.getColor(), ((ProgressViewHolder) holder).progress);
        // 宽度
        ViewGroup.LayoutParams tvtitleParam = ((ProgressViewHolder) holder).titleView.getLayoutParams();
        // The switch edits both params objects in place; they are handed back with setLayoutParams
        // after it so the new widths take effect.
        ViewGroup.LayoutParams tvcontentParam = ((ProgressViewHolder) holder).contentView.getLayoutParams();
        // Widths by mode, title then value, in dp: modes 1 and 3 use 38/38, mode 2 uses 48/38,
        // mode 4 uses 54/38, mode 5 uses 38/72 and mode 7 uses 38/76. Any other mode keeps the
        // inflated widths.
        switch (viewType) {
            case 1: // 员工
                // In mode 1 the first row gets the boy icon and every other row gets the girl
                // icon.
                if (position == 0) {
                    Drawable drawable = activity.getResources().getDrawable(R.mipmap.employee_detail_boy);
                    // setCompoundDrawables draws with the drawable's current bounds, so the bounds
                    // are set to its minimum size first; without them the icon has no size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    ((ProgressViewHolder) holder).titleView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = activity.getResources().getDrawable(R.mipmap.employee_detail_girl);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    ((ProgressViewHolder) holder).titleView.setCompoundDrawables(drawable, null, null, null);
                }
                ((ProgressViewHolder) holder).remindLayout.setVisibility(View.GONE);
                ((ProgressViewHolder) holder).contentView.setText(new SpanUtils(activity)
                        .append(data.getPercent()).setForegroundColor(Color.parseColor("#333333")).setBold()
                        .setFontSize(DensityUtil.sp2px(activity, 16f), false)
                        .append("%").setForegroundColor(Color.parseColor("#151515")).setFontSize(DensityUtil.sp2px(activity, 8f), false)
                        .create());
                // dpToPx scales by screen density, so 38dp becomes 76px at density 2.
                tvtitleParam.width = DensityUtil.dpToPx(activity, 38);
                tvcontentParam.width = DensityUtil.dpToPx(activity, 38);
                break;
            // Modes 2, 3 and 4 render the same percent text as mode 1; they differ only in the
            // title width.
            case 2:
                ((ProgressViewHolder) holder).remindLayout.setVisibility(View.GONE);
                ((ProgressViewHolder) holder).contentView.setText(new SpanUtils(activity)
                        .append(data.getPercent()).setForegroundColor(Color.parseColor("#333333")).setBold()
                        .setFontSize(DensityUtil.sp2px(activity, 16f), false)
                        .append("%").setForegroundColor(Color.parseColor("#151515")).setFontSize(DensityUtil.sp2px(activity, 8f), false)
                        .create());
                tvtitleParam.width = DensityUtil.dpToPx(activity, 48);
                tvcontentParam.width = DensityUtil.dpToPx(activity, 38);
                break;
            case 3:
                ((ProgressViewHolder) holder).remindLayout.setVisibility(View.GONE);
                ((ProgressViewHolder) holder).contentView.setText(new SpanUtils(activity)
                        .append(data.getPercent()).setForegroundColor(Color.parseColor("#333333")).setBold()
                        .setFontSize(DensityUtil.sp2px(activity, 16f), false)
                        .append("%").setForegroundColor(Color.parseColor("#151515")).setFontSize(DensityUtil.sp2px(activity, 8f), false)
                        .create());
                tvtitleParam.width = DensityUtil.dpToPx(activity, 38);
                tvcontentParam.width = DensityUtil.dpToPx(activity, 38);
                break;
            case 4:
                ((ProgressViewHolder) holder).remindLayout.setVisibility(View.GONE);
                ((ProgressViewHolder) holder).contentView.setText(new SpanUtils(activity)
                        .append(data.getPercent()).setForegroundColor(Color.parseColor("#333333")).setBold()
                        .setFontSize(DensityUtil.sp2px(activity, 16f), false)
                        .append("%").setForegroundColor(Color.parseColor("#151515")).setFontSize(DensityUtil.sp2px(activity, 8f), false)
                        .create());
                tvtitleParam.width = DensityUtil.dpToPx(activity, 54);
                tvcontentParam.width = DensityUtil.dpToPx(activity, 38);
                break;
            // Mode 5 is the only mode that shows the reminder row. It shows the value as hours out
            // of 12, so value "8" reads 8h/12h, with /12h in light grey.
            case 5:
                ((ProgressViewHolder) holder).remindLayout.setVisibility(View.VISIBLE);
                ((ProgressViewHolder) holder).contentView.setText(new SpanUtils(activity)
                        .append(data.getValue()).setForegroundColor(Color.parseColor("#333333")).setBold()
                        .setFontSize(DensityUtil.sp2px(activity, 16f), false)
                        .append("h").setForegroundColor(Color.parseColor("#151515")).setFontSize(DensityUtil.sp2px(activity, 12f), false)
                        .append("/12h").setForegroundColor(Color.parseColor("#CBCBCB")).setFontSize(DensityUtil.sp2px(activity, 12f), false)
                        .create());
                tvtitleParam.width = DensityUtil.dpToPx(activity, 38);
                tvcontentParam.width = DensityUtil.dpToPx(activity, 72);
                break;
            case 7:
                // The third row counts people (人) and every other row counts times (次). The text
                // is the percent, a grey separator, the value in green, then the unit, for example
                // 40% | 6次.
                String unit = position == 2 ? "人" : "次";
                ((ProgressViewHolder) holder).remindLayout.setVisibility(View.GONE);
                ((ProgressViewHolder) holder).contentView.setText(new SpanUtils(activity)
                        .append(data.getPercent()).setForegroundColor(Color.parseColor("#333333")).setBold()
                        .setFontSize(DensityUtil.sp2px(activity, 16f), false)
                        .append("%").setForegroundColor(Color.parseColor("#151515")).setFontSize(DensityUtil.sp2px(activity, 8f), false)
                        .append(" | ").setForegroundColor(Color.parseColor("#CBCBCB")).setFontSize(DensityUtil.sp2px(activity, 12f), false)
                        .setAlign(Layout.Alignment.ALIGN_NORMAL).append(data.getValue()).setForegroundColor(Color.parseColor("#31D5A1")).setFontSize(DensityUtil.sp2px(activity, 12f), false)
                        .setAlign(Layout.Alignment.ALIGN_NORMAL).append(unit).setForegroundColor(Color.parseColor("#CBCBCB")).setFontSize(DensityUtil.sp2px(activity, 12f), false)
                        .setAlign(Layout.Alignment.ALIGN_NORMAL)
                        .create());
                tvtitleParam.width = DensityUtil.dpToPx(activity, 38);
                tvcontentParam.width = DensityUtil.dpToPx(activity, 76);
                break;
        }
        ((ProgressViewHolder) holder).titleView.setLayoutParams(tvtitleParam);
        ((ProgressViewHolder) holder).contentView.setLayoutParams(tvcontentParam);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same progress layout, whatever the mode.
        return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myteam_department_detail_progress, parent, false));
    }

    /**
     * Holds the title, value, bar and reminder-row views, looked up once per inflated row.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, contentView;
        ProgressBar progress;
        LinearLayout remindLayout;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            progress = (ProgressBar) itemView.findViewById(R.id.progressBar);
            remindLayout = (LinearLayout) itemView.findViewById(R.id.ll_remind);
        }
    }
}
