/*
 * Builds an employee ability screen from two separate inputs. bindInfo takes a loosely typed map
 * of profile fields plus the rank list, and bindRadar takes the dimension scores for the chart,
 * icons and labels. The BaseView constructor inflates the layout and runs initViews and then
 * bindListeners, so every view field is set and the chart is styled before either bind method can
 * be called. Both bind methods write scoreView, so whichever runs later decides the score shown.
 * Taps on the back and detail views reach the registered ViewClickListener as view ids through
 * BaseView.onClick.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.DimensionRankAdapter;
import com.client.xrxs.com.xrxsapp.bean.DimensionModel;
import com.client.xrxs.com.xrxsapp.bean.DimensionRankModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.widget.FullyLinearLayoutManager;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile view with a five-axis radar chart, five dimension icons and labels, and a dimension rank
 * list. It always uses flex height.
 */
public class AbilityDetailView extends BaseView{


    private TextView detailView;
    private ImageView backView;

    private RadarChart radarChart;

    private TextView nameView;
    private TextView companyView;
    private TextView rankingView;
    private TextView imgNameView;
    private TextView scoreView;


    private RoundedImageView avatarView;

    private ImageView dimensionIcon0;
    private ImageView dimensionIcon1;
    private ImageView dimensionIcon2;
    private ImageView dimensionIcon3;
    private ImageView dimensionIcon4;

    private TextView dimensionLabel0;
    private TextView dimensionLabel1;
    private TextView dimensionLabel2;
    private TextView dimensionLabel3;
    private TextView dimensionLabel4;

    private RecyclerView rankList;


    /**
     * initViews runs inside super(), before this class's field initializers would run. The view
     * fields therefore must stay declared without initializers, or an initializer such as "= null"
     * would overwrite what initViews assigned.
     */
    public AbilityDetailView(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_employee_ability_detail;
    }

    @Override
    public void initViews() {

        detailView = (TextView)rootView.findViewById(R.id.tv_detail);
        backView = (ImageView)rootView.findViewById(R.id.iv_back);

        radarChart = (RadarChart)rootView.findViewById(R.id.radarChart);

        nameView = (TextView)rootView.findViewById(R.id.tv_name);
        companyView = (TextView)rootView.findViewById(R.id.tv_company);
        rankingView = (TextView)rootView.findViewById(R.id.tv_ranking);
        imgNameView = (TextView)rootView.findViewById(R.id.tv_img_name);
        scoreView = (TextView)rootView.findViewById(R.id.tv_score);

        avatarView = (RoundedImageView)rootView.findViewById(R.id.riv_user);

        dimensionIcon0 = (ImageView)rootView.findViewById(R.id.iv_position0);
        dimensionIcon1 = (ImageView)rootView.findViewById(R.id.iv_position1);
        dimensionIcon2 = (ImageView)rootView.findViewById(R.id.iv_position2);
        dimensionIcon3 = (ImageView)rootView.findViewById(R.id.iv_position3);
        dimensionIcon4 = (ImageView)rootView.findViewById(R.id.iv_position4);

        dimensionLabel0 = (TextView)rootView.findViewById(R.id.tv_position0);
        dimensionLabel1 = (TextView)rootView.findViewById(R.id.tv_position1);
        dimensionLabel2 = (TextView)rootView.findViewById(R.id.tv_position2);
        dimensionLabel3 = (TextView)rootView.findViewById(R.id.tv_position3);
        dimensionLabel4 = (TextView)rootView.findViewById(R.id.tv_position4);

        rankList = (RecyclerView)rootView.findViewById(R.id.rv_rank);

        // Touch and rotation are both turned off, so the chart is display only.
        radarChart.setTouchEnabled(false);
        // A disabled Description is built here and attached further down with setDescription, so
        // the chart draws no description text.
        Description description = new Description();
        description.setEnabled(false);
        Legend legend = radarChart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = radarChart.getXAxis();
        xAxis.setTextSize(14f);
        xAxis.setTextColor(Color.WHITE);
        // Axis labels are off, so dimension names appear only through the dimensionLabel views.
        // The label count is forced to 5 to match the five entries from bindRadar.
        xAxis.setDrawLabels(false);
        xAxis.setLabelCount(5, true);

        YAxis yAxis = radarChart.getYAxis();
        // The value axis is pinned from 0 to 100, so the polygon's scale does not change with the
        // data.
        yAxis.setLabelCount(1, true);
        yAxis.setDrawLabels(false);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f);


        radarChart.setDescription(description);
        radarChart.setWebLineWidthInner(0.5f);
        radarChart.setWebAlpha(100);
        radarChart.setWebColor(Color.WHITE);
        radarChart.setWebColorInner(Color.WHITE);
        radarChart.setRotationEnabled(false);

        // setHasFixedSize(true) tells RecyclerView that adapter changes do not alter the list's
        // own size.
        rankList.setLayoutManager(new FullyLinearLayoutManager(activity));
        rankList.setItemAnimator(new DefaultItemAnimator());
        rankList.setHasFixedSize(true);

    }

    @Override
    public void bindListeners() {
        // This object is the listener, so clicks go to BaseView.onClick and are forwarded by id.
        backView.setOnClickListener(this);
        detailView.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }


    /**
     * totalRank and score must be present, because toString() on a missing value throws
     * NullPointerException. name, jobName, departmentName and headImageUrl are cast to String and
     * throw ClassCastException if they hold another type.
     */
    public void bindInfo(android.support.v4.util.ArrayMap<String, Object> map){

        String name = (String)map.get("name");
        String job = (String)map.get("jobName");
        String department = (String)map.get("departmentName");
        String ranking = map.get("totalRank").toString();
        String avatarUrl = (String)map.get("headImageUrl");
        String score = map.get("score").toString();

        nameView.setText(name);
        // An empty job shows the department alone. Otherwise the two are joined with a space, for
        // example "Engineer" and "Sales" give "Engineer Sales".
        if(DeviceInfo.isEmptyOrNull(job)){
            companyView.setText(department);
        }else{
            companyView.setText(job+" "+department);
        }
        rankingView.setText(ranking);

        if(DeviceInfo.isEmptyOrNull(avatarUrl)){
            imgNameView.setVisibility(View.VISIBLE);
            if(name.length()>2){
                imgNameView.setText(name.substring(name.length()-2,name.length()));
            }else {
                imgNameView.setText(name);
            }
        }else{
            imgNameView.setVisibility(View.GONE);
            ImageUtils.displayImage(avatarView, avatarUrl);
        }

        scoreView.setText(score);

        // Each call builds a new adapter from dimensionRankList, replacing any earlier one.
        List<DimensionRankModel> rankList = JsonUtils.convertLinkedMapList((List) map.get("dimensionRankList"), DimensionRankModel.class);
        DimensionRankAdapter rankAdapter = new DimensionRankAdapter(rankList);
        // this.rankList is the RecyclerView field, not the local list of the same name declared
        // just above.
        this.rankList.setAdapter(rankAdapter);

    }

    /**
     * list must hold at least five entries. Only indexes 0 to 4 are read, and a shorter list
     * throws IndexOutOfBoundsException. Each score string goes through Float.parseFloat, so a null
     * throws NullPointerException and non-numeric text throws NumberFormatException.
     */
    public void bindRadar(List<DimensionModel> list){
        ArrayList<RadarEntry> data = new ArrayList<>();
        float scoreAll;
        // The shown score is the sum of the five scores, truncated by the int cast. For example
        // 80.5 + 70 + 60 + 90 + 75.8 = 376.3 shows "376".
        scoreAll = Float.parseFloat(list.get(0).getScore()) + Float.parseFloat(list.get(1).getScore()) + Float.parseFloat(list.get(2).getScore()) + Float.parseFloat(list.get(3).getScore());
        scoreAll += Float.parseFloat(list.get(4).getScore());
        scoreView.setText((int)scoreAll+"");
        // Entries are added in list order, which sets the order of the radar axes. Index i here
        // matches dimensionIconI and dimensionLabelI below.
        data.add(new RadarEntry(Float.parseFloat(list.get(0).getScore()), list.get(0).getDimensionName()));
        data.add(new RadarEntry(Float.parseFloat(list.get(1).getScore()), list.get(1).getDimensionName()));
        data.add(new RadarEntry(Float.parseFloat(list.get(2).getScore()), list.get(2).getDimensionName()));
        data.add(new RadarEntry(Float.parseFloat(list.get(3).getScore()), list.get(3).getDimensionName()));
        data.add(new RadarEntry(Float.parseFloat(list.get(4).getScore()), list.get(4).getDimensionName()));
        RadarDataSet dataSet = new RadarDataSet(data, "Dimension");
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(Color.WHITE);
        // Fill alpha is on the 0 to 255 scale, so 60 gives a faint white fill.
        dataSet.setFillAlpha(60);
        dataSet.setLineWidth(0.05f);
        dataSet.setHighlightCircleFillColor(Color.WHITE);
        dataSet.setDrawHighlightCircleEnabled(true);

        RadarData radarData = new RadarData();
        radarData.addDataSet(dataSet);
        radarData.setValueTextSize(8f);
        radarData.setDrawValues(false);
        // setData comes before making the chart visible and starting the 1000 ms vertical
        // animation, so the animation runs over the new data.
        radarChart.setData(radarData);
        radarChart.setVisibility(View.VISIBLE);
        radarChart.animateY(1000);

        // Icons and labels use the same indexes as the chart entries, keeping each picture and
        // name beside its axis.
        ImageUtils.displayImage(dimensionIcon0, list.get(0).getSmallIconUrl());
        ImageUtils.displayImage(dimensionIcon1, list.get(1).getSmallIconUrl());
        ImageUtils.displayImage(dimensionIcon2, list.get(2).getSmallIconUrl());
        ImageUtils.displayImage(dimensionIcon3, list.get(3).getSmallIconUrl());
        ImageUtils.displayImage(dimensionIcon4, list.get(4).getSmallIconUrl());

        dimensionLabel0.setText(list.get(0).getDimensionName());
        dimensionLabel1.setText(list.get(1).getDimensionName());
        dimensionLabel2.setText(list.get(2).getDimensionName());
        dimensionLabel3.setText(list.get(3).getDimensionName());
        dimensionLabel4.setText(list.get(4).getDimensionName());

    }
}
