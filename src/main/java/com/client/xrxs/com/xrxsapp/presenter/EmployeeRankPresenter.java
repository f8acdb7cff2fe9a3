/*
 * Shows a paged ability ranking of employees for a keyword and company, and opens an employee's
 * detail screen on tap. The constructor wires the adapter and view bar to one shared employees
 * list and requests the first page at once. onLoadMore and loadEmployees send the same request
 * (code 10041) with the current page, and onSuccess merges the reply into that list and refreshes
 * the view. To start a fresh search, call resetPage before loadEmployees, because only page 1
 * clears the old rows.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.EmployeeAvilityDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.RankAdapter;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.WorkApi;
import com.client.xrxs.com.xrxsapp.bean.EmployeeModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.AbilityRankViewBar;
import com.client.xrxs.com.xrxsapp.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class EmployeeRankPresenter extends BasePresenter implements RankAdapter.OnItemClickListener, ApiCallback, LoadMoreRecyclerView.OnLoadMoreListener {

    private AbilityRankViewBar viewBar;
    /**
     * Shared by reference with RankAdapter, so the view is updated by changing this list and then
     * calling refreshData.
     */
    private List<EmployeeModel> employees;
    private RankAdapter adapter;
    private String keyword;
    private String companyId;
    /**
     * 1-based page number, advanced by onLoadMore and set back to 1 only by resetPage.
     */
    private int page = 1;
    private int pageSize = 10;

    public EmployeeRankPresenter(Activity activity, String keyword, String companyId) {
        super(activity);
        this.keyword = keyword;
        this.companyId = companyId;
        viewBar = new AbilityRankViewBar(activity);
        setCallback(this);
        employees = new ArrayList<>();
        adapter = new RankAdapter(this.activity,employees,this);
        viewBar.setAdapterAndListener(adapter,this);
        loadEmployees(keyword);
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onListLoaded(int requestCode, List result) {

    }

    @Override
    public void onSuccess(int requestCode, android.support.v4.util.ArrayMap<String, Object> result) {
        switch (requestCode){
            case 10041: {
                List<EmployeeModel> list = JsonUtils.convertLinkedMapList((List) result.get("list"), EmployeeModel.class);
                // Page 1 replaces the list and later pages append to it, so a new keyword loaded
                // without resetPage lands under the old rows.
                if (page == 1) employees.clear();
                employees.addAll(list);

                //The margin is only shown while fewer than three employees are loaded.
                if (employees.size() > 2){
                    viewBar.setMarginVisibility(View.GONE);
                } else {
                    viewBar.setMarginVisibility(View.VISIBLE);
                }
                viewBar.refreshData();
                // Paging stays on only when a full page came back: with pageSize 10, a reply of 10
                // rows allows another load and a reply of 7 rows stops it.
                viewBar.setLoadMoreEnabled(pageSize == list.size());
                Intent intent = new Intent();
                // Notifies local receivers of this action after each successful page.
                intent.setAction("ACTION_BROADCAST_DISMISS_ABILITY_RANK_DIALOG");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                viewBar.dismissLoading();
                break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, Integer code, String message) {
        // Only the loading indicator is cleared; the list and the page number stay as they were.
        viewBar.dismissLoading();
    }

    @Override
    public void onError(int requestCode, Throwable error) {
        viewBar.dismissLoading();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        intent.setClass(activity, EmployeeAvilityDetailActivity.class);
        // The three top slots map to the fixed indexes 0 to 2, so they need at least that many
        // employees loaded.
        switch (view.getId()){
            case R.id.ll_top1: {
                intent.putExtra("employeeId", employees.get(0).getEmployeeId());
                break;
            }
            case R.id.ll_top2: {
                intent.putExtra("employeeId", employees.get(1).getEmployeeId());
                break;
            }
            case R.id.ll_top3: {
                intent.putExtra("employeeId", employees.get(2).getEmployeeId());
                break;
            }
            case R.id.ll_main: {
                // With more than two employees the row position is shifted by two, e.g. position 1
                // opens employees[3]; otherwise the position is used as is.
                if (employees.size() > 2)
                    intent.putExtra("employeeId",employees.get(position + 2).getEmployeeId());
                else
                    intent.putExtra("employeeId",employees.get(position).getEmployeeId());
                break;
            }
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request is sent.
        page++;
        sendRequest(RetrofitFactory.createService(WorkApi.class).getAbilityListInfo(keyword,companyId,page,pageSize),10041);
    }

    public void loadEmployees(String keyword) {
        // Keeps the keyword so that later onLoadMore calls page through the same search.
        this.keyword = keyword;
        sendRequest(RetrofitFactory.createService(WorkApi.class).getAbilityListInfo(keyword,companyId,page,pageSize), 10041);
    }

    public void resetPage() {
        page = 1;
    }

    public AbilityRankViewBar getViewBar() {
        return viewBar;
    }
}
