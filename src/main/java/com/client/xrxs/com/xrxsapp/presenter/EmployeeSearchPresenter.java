/*
 * Drives a paged employee search. Each text change resets to page one and requests matching
 * employees, and reaching the end of the list requests the next page with the current search text.
 * Responses under request code 10042 are turned into models that replace or extend one list,
 * chosen by the page number, and the response's url is kept for building the page opened when an
 * item is tapped. Failures and errors hide the loading view and toast only while showing is true.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.EmployeeSearchAdapter;
import com.client.xrxs.com.xrxsapp.activity.H5Activity;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.WorkApi;
import com.client.xrxs.com.xrxsapp.bean.EmployeeModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.TeamEmployeeViewBar;
import com.client.xrxs.com.xrxsapp.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索员工
 */

public class EmployeeSearchPresenter extends BasePresenter implements EmployeeSearchAdapter.EmployeeClickListener,ApiCallback,LoadMoreRecyclerView.OnLoadMoreListener{

    private TeamEmployeeViewBar viewBar;

    /**
     * Gates the failure and error toasts; it starts false and changes only through setShowing.
     */
    private boolean showing = false;

    /**
     * One-based page number. Init and each text change reset it to 1, and onLoadMore increments
     * it.
     */
    private int pageNo;
    private int pageSize;

    private List<EmployeeModel> employeeList;

    /**
     * Overwritten by every successful response and read by onItemClick as the base of the opened
     * page's url.
     */
    private String url;


    public EmployeeSearchPresenter(Activity activity) {
        super(activity);
        setShowing(false);
    }

    @Override
    public void onInit() {
        viewBar = new TeamEmployeeViewBar(activity);
        this.setCallback(this);
        employeeList = new ArrayList<>();
        // employeeList is created once here and afterwards only cleared or appended to, never
        // replaced.
        viewBar.setEmployees(employeeList, this,this,"");
        viewBar.addSearchWatcher(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {        }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new query restarts at page one so onSuccess clears the old results instead of
                // appending to them.
                pageNo = 1;
                loadEmployees(s.toString());
            }
            @Override public void afterTextChanged(Editable s) {        }
        });
        pageNo = 1;
        pageSize = 10;
        loadEmployees("");
    }

    private void loadEmployees(String employeeQuery){
        WorkApi api = RetrofitFactory.createService(WorkApi.class);
        // Request code 10042 routes the response to the matching case in onSuccess.
        sendRequest(api.getEmployeeListByStr(employeeQuery, pageNo, pageSize), 10042);
    }

    @Override
    public void onSuccess(int requestCode, android.support.v4.util.ArrayMap<String, Object> result) {
        switch (requestCode){
            case 10042:
                url = result.get("url").toString();
                List employeeMapList = (List)result.get("list");
                if(employeeMapList.size()==0){
                    Toasts.makeCenteredToast("未搜索到结果", activity).show();
                }
                List<EmployeeModel> employeeModels = JsonUtils.convertLinkedMapList(employeeMapList, EmployeeModel.class);
                // A full page (10 of pageSize 10) keeps load-more on. A shorter page, for example
                // 7, means no more results and turns it off.
                viewBar.setLoadMoreEnabled(employeeModels.size()==pageSize);
                // Page 1 replaces the list, and any later page is appended to it.
                if(pageNo==1){
                    employeeList.clear();
                }
                employeeList.addAll(employeeModels);
                viewBar.search(viewBar.getSearchText());
                viewBar.dismissLoading();
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Integer code, String message) {
        viewBar.dismissLoading();
        if(showing) {
            Toasts.makeCenteredToast(message, activity).show();
        }
    }

    @Override
    public void onError(int requestCode, Throwable t) {
        viewBar.dismissLoading();
        if(showing) {
            Toasts.makeCenteredToast("网络开小差了，请稍候重试", activity).show();
        }
        com.a.a.d("异常:"+t.getMessage());
    }

    @Override
    public void onItemClick(View view, int position) {
        //打开新页面显示
        Intent intent = new Intent(activity, H5Activity.class);
        // A url that already has a query gets "&", otherwise "?". For example, "a?x=1" becomes
        // "a?x=1&<signed query>&id=…&name=…", the name percent-encoded.
        if(url.contains("?")) {
            intent.putExtra("url", url + "&" + DeviceInfo.buildSignedQuery() + "&id=" + employeeList.get(position).getEmployeeId() + "&name=" + Uri.encode(employeeList.get(position).getName()));
        }else{
            intent.putExtra("url", url + "?" + DeviceInfo.buildSignedQuery() + "&id=" + employeeList.get(position).getEmployeeId() + "&name=" + Uri.encode(employeeList.get(position).getName()));
        }
        intent.putExtra("title", employeeList.get(position).getName());
        intent.putExtra("isNeedZoom", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    @Override
    public void onListLoaded(int requestCode, List list) {

    }

    @Override
    public void onLoadMore() {
        // The next page uses the current search text; because pageNo is now above 1, onSuccess
        // appends.
        pageNo++;
        loadEmployees(viewBar.getSearchText());
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public TeamEmployeeViewBar getViewBar() {
        return viewBar;
    }
}
