/*
 * Shows a list of DimensionModel rows, each with a name, the score as text, an icon loaded from
 * its URL and a progress bar filled to that score. The constructor keeps the caller's list rather
 * than a copy, so the caller changes it and then notifies the adapter. Rows have no click
 * handling.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.DimensionModel;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;

import java.util.List;

public class DimensionAdapter extends RecyclerView.Adapter {
    /**
     * Must be non-null, since getItemCount calls size() on it directly.
     */
    private List<DimensionModel> dimensions;

    public DimensionAdapter(List<DimensionModel> dimensions){
        this.dimensions = dimensions;
    }

    @Override
    public int getItemCount() {
        return dimensions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DimensionModel item = dimensions.get(position);
        // onCreateViewHolder only ever creates DimensionViewHolder, so this cast holds.
        DimensionViewHolder viewHolder = (DimensionViewHolder) holder;
        viewHolder.nameView.setText(item.getDimensionName());
        viewHolder.scoreView.setText(item.getScore());

        ImageUtils.displayImage(viewHolder.iconView,item.getDetailIconUrl());
        // The score string also sets the bar value, so it must be a plain decimal integer such as
        // "75", which gives progress 75. A value like "75.5" or an empty string makes
        // Integer.parseInt throw NumberFormatException while binding.
        viewHolder.progressBar.setProgress(Integer.parseInt(item.getScore()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ability_dimension_data,parent,false);
        return new DimensionViewHolder(view);
    }

    private class DimensionViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView scoreView;
        ProgressBar progressBar;
        ImageView iconView;

        public DimensionViewHolder(View view){
            super(view);
            nameView = (TextView)view.findViewById(R.id.tv_name);
            scoreView = (TextView)view.findViewById(R.id.tv_score);
            iconView = (ImageView)view.findViewById(R.id.iv_icon);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        }
    }
}
