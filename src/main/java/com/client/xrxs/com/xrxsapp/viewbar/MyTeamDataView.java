/*
 * Shows a team's per-dimension scores in a RecyclerView along with their total. Each call to
 * showDimensions builds a new DimensionAdapter for the list it receives and writes the summed
 * score into scoreText; initViews must have run first so both widgets exist.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.DimensionAdapter;
import com.client.xrxs.com.xrxsapp.bean.DimensionModel;
import com.client.xrxs.com.xrxsapp.widget.FullyLinearLayoutManager;

import java.util.ArrayList;

public class MyTeamDataView extends BaseView {
    private TextView scoreText;                             //得分文本
    private RecyclerView recyclerView;                      //维度评分

    public MyTeamDataView(Activity activity) { super(activity,true); }

    @Override
    public int getLayoutId() { return R.layout.activity_my_team_data; }

    /**
     * 设置recycleView的适配器,展示各维度的评分,并根据当前维度评分计算出总评分
     * @param dimensionModelList 当前维度评分
     */
    public void showDimensions(ArrayList<DimensionModel> dimensionModelList){
        DimensionAdapter adapter=new DimensionAdapter(dimensionModelList);
        recyclerView.setAdapter(adapter);
        int score = 0;
        // Each score string is parsed as a double and truncated to int before adding, so "3.7" and
        // "4.6" total 7, not 8. An empty list shows 0, and a score that is not a number makes
        // parseDouble throw NumberFormatException.
        for (int i=0;i<dimensionModelList.size();i++){score +=(int) Double.parseDouble(dimensionModelList.get(i).getScore());}
        scoreText.setText(score+"");
    }

    @Override
    public void initViews() {
        scoreText=(TextView) rootView.findViewById(R.id.tv_score);
        recyclerView=(RecyclerView) rootView.findViewById(R.id.rv_dimension);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initData() {

    }
}
