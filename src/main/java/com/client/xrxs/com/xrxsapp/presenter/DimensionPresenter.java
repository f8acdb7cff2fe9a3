/*
 * Loads one employee's detail as request 10043. It shows the dimension list on a radar chart and
 * the other detail fields in an AbilityDetailView, and hides loading on every outcome.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.WorkApi;
import com.client.xrxs.com.xrxsapp.bean.DimensionModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.AbilityDetailView;

import java.util.ArrayList;
import java.util.List;

public class DimensionPresenter extends BasePresenter implements ApiCallback {

    private String employeeId;
    private AbilityDetailView dimensionView;
    private List<DimensionModel> dimensions;

    public DimensionPresenter(Activity activity, String employeeId){
        // Setup happens here and not in onInit, because onInit runs inside super before employeeId
        // is assigned.
        super(activity);
        this.employeeId = employeeId;
        dimensionView = new AbilityDetailView(activity);
        dimensionView.showLoading("加载中...");
        this.setCallback(this);
        sendRequest(RetrofitFactory.createService(WorkApi.class).getEmployeeDetail(employeeId),
                10043);
    }

    @Override
    public void onInit(){

    }

    @Override
    public void onSuccess(int httpCode, ArrayMap<String, Object> data) {
        // Only request 10043 is handled, and other codes fall through.
        switch (httpCode){
            case 10043:
                // dimensionList entries become DimensionModel objects, and they are kept for
                // getDimensions.
                dimensions = JsonUtils.convertLinkedMapList((List) data.get("dimensionList"), DimensionModel.class);
                dimensionView.bindRadar(dimensions);
                dimensionView.bindInfo(data);
                dimensionView.dismissLoading();
                break;
        }
    }
    @Override
    public void onFailure(int httpCode, Integer errorCode, String errorMessage) {
        dimensionView.dismissLoading();
    }

    @Override
    public void onError(int httpCode, Throwable throwable) {
        dimensionView.dismissLoading();
    }

    @Override
    public void onListLoaded(int httpCode, List data) {
    }

    /**
     * Returns a new list, so callers can add or remove items without touching the presenter's
     * list. The model objects themselves are shared.
     */
    public ArrayList<DimensionModel> getDimensions(){
        ArrayList<DimensionModel> tempList = new ArrayList<>();
        tempList.addAll(dimensions);
        return tempList;
    }

    public AbilityDetailView getDimensionView() {
        return dimensionView;
    }
}
