/*
 * Binds a list of function entries. Each shows a title, a badge holding the highlight text unless
 * it is empty or "0", and a logo loaded with the app logo as stub. On every bind the logo's width
 * is recomputed from the width the holder recorded at creation, adjusted with the screen level and
 * bottom offset that DensityUtil derives from the activity. Taps anywhere on an entry go to the
 * FunctionClickListener with its layout position.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.FunctionMainModel;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<FunctionMainModel> functions = new ArrayList<>();
    /**
     * Replacing this through setListener only affects holders created afterwards, because each
     * holder keeps the listener it got in onCreateViewHolder.
     */
    private FunctionClickListener listener;

    public FunctionAdapter(Activity activity, List<FunctionMainModel> functions, FunctionClickListener listener) {
        this.activity = activity;
        this.functions = functions;
        this.listener = listener;
    }

    public void setListener(FunctionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base adapter, which returns NO_ID for every item, so no stable ids are
        // used.
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FunctionViewHolder viewHolder = (FunctionViewHolder) holder;
        FunctionMainModel item = functions.get(position);
        viewHolder.titleView.setText(item.getTitle());
        // The badge is hidden when DeviceInfo.isEmptyOrNull accepts the highlight or the highlight
        // is the literal "0", so a zero count shows nothing. Any other text, such as "12", is
        // shown as given.
        if (DeviceInfo.isEmptyOrNull(item.getHighlight())
                || DeviceInfo.equalsNullSafe(item.getHighlight(), "0")) {
            viewHolder.badgeView.setVisibility(View.GONE);
        } else {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
            viewHolder.badgeView.setText(item.getHighlight());
        }
        // The width changes by screen level: 0 is -6dp, 1 is -4dp, 2 is unchanged and 3 is +6dp.
        // Other levels leave it unchanged. This arithmetic assumes the layout gives the logo a
        // fixed pixel width, and starts from that width on every bind, since holders are reused.
        ViewGroup.LayoutParams params = viewHolder.logoView.getLayoutParams();
        params.width = viewHolder.logoWidth;
        // adjust the icon width to the screen level
        switch (DensityUtil.getScreenType(activity)) {
            case 0:
                params.width = params.width - DensityUtil.dpToPx(activity, 6);
                break;
            case 1:
                params.width = params.width - DensityUtil.dpToPx(activity, 4);
                break;
            case 2:
                params.width = params.width + DensityUtil.dpToPx(activity, 0);
                break;
            case 3:
                params.width = params.width + DensityUtil.dpToPx(activity, 6);
                break;
        }
        // This reduction comes after the level step and stacks with it. With a recorded width of
        // 120px and 6dp equal to 18px, level 0 plus a positive bottom offset gives 120 - 18 - 18 =
        // 84px.
        if (DensityUtil.getBottomOffset(activity) > 0) {
            params.width = params.width - DensityUtil.dpToPx(activity, 6);
        }
        // Assigning the params again makes the logo request a new layout with the changed width.
        viewHolder.logoView.setLayoutParams(params);
        ImageUtils.displayImageWithStub(viewHolder.logoView, item.getIcon(), R.mipmap.app_logo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function, parent, false);
        return new FunctionViewHolder(view, listener);
    }

    private class FunctionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView badgeView;
        ImageView logoView;
        /**
         * Read in the constructor, before onBindViewHolder first edits the same params object, so
         * it keeps the layout's own value.
         */
        int logoWidth;

        private FunctionClickListener listener;

        private FunctionViewHolder(View view, FunctionClickListener listener) {
            super(view);
            this.listener = listener;
            titleView = (TextView) view.findViewById(R.id.tv_name);
            badgeView = (TextView) view.findViewById(R.id.tv_num);
            logoView = (ImageView) view.findViewById(R.id.iv_logo);
            logoWidth = logoView.getLayoutParams().width;
            // The listener sits on the whole item view, so a tap anywhere in the entry counts.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    public interface FunctionClickListener {
        void onItemClick(View view, int position);
    }

}
