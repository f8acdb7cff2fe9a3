/*
 * Binds a list of dimension rank models into rows showing name, rank and detail icon. The
 * RecyclerView calls onCreateViewHolder to inflate a row and look up its views once, then
 * onBindViewHolder for each position, which also hides the divider on the final row. The list is
 * read directly on every call, so its size and order decide what is shown.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.DimensionRankModel;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;

import java.util.List;

/**
 * Lists the ranks of an employee's ability dimensions.
 */
public class DimensionRankAdapter extends RecyclerView.Adapter {

    /**
     * Read directly for both count and binding, so changes to it show only after the adapter is
     * notified.
     */
    private List<DimensionRankModel> rankList;

    public DimensionRankAdapter(List<DimensionRankModel> rankList) {
        this.rankList = rankList;
    }

    @Override
    public int getItemCount() {
        return rankList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DimensionRankModel model = rankList.get(position);
        RankViewHolder viewHolder = (RankViewHolder) holder;
        viewHolder.nameView.setText(model.getName());
        viewHolder.rankView.setText(model.getRank());
        ImageUtils.displayImage(viewHolder.iconView,model.getDetailIconUrl());
        //no divider below the last item
        if (position == (rankList.size() - 1)){
            // INVISIBLE rather than GONE keeps the row height the same as the rows above.
            viewHolder.lineView.setVisibility(View.INVISIBLE);
        }else {
            // Recycled holders may come from the last row, so the divider must be turned back on
            // explicitly.
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed for layout params, while attachToRoot is false because the
        // RecyclerView adds the row itself.
        return new RankViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_employee_ability_detail,viewGroup,false));
    }

    /**
     * Caches the row's child views so binding does not repeat the lookups.
     */
    private class RankViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView rankView;
        ImageView iconView;
        View lineView;

        public RankViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            rankView = (TextView) itemView.findViewById(R.id.tv_rank);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            lineView = itemView.findViewById(R.id.view_line);
        }
    }

}
