/*
 * Loads a department's team data for a date under request code 10046 and shows one of two lists,
 * chosen by the type index: the grow list for 0 and the attendance list otherwise. Each response
 * rebuilds both lists; while headerRemoved is false, each list starts with a header item built
 * from the response's message and picture. Department, date and type are picked in single-choice
 * dialogs. Department and date picks reload, while a type pick only swaps lists. The three index
 * fields select into the lists kept from earlier responses, and those lists change only when a
 * response carries them.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.TeamDepartmentAdapter;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.WorkApi;
import com.client.xrxs.com.xrxsapp.bean.DepartmentModel;
import com.client.xrxs.com.xrxsapp.bean.MyteamDepartmentDetailListModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.TeamDepartmentViewBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的团队
 */

public class MyTeamPresenter extends BasePresenter implements TeamDepartmentAdapter.DepartmentItemClickListener,ApiCallback{

    /**
     * Gates the failure and error toasts; unlike the search presenter, it starts true.
     */
    private boolean showing = true;

    private TeamDepartmentViewBar viewBar;

    private TeamDepartmentAdapter adapter;

    /**
     * Null until a response includes departmentModelList. A response without it keeps the earlier
     * list.
     */
    private List<DepartmentModel> departmentList;

    /**
     * Grow dates, kept from the last response that carried them, and indexed by dateIndex while
     * typeIndex is 0.
     */
    private List<String> growTimeRange;

    /**
     * Attendance dates, kept from the last response that carried them, and indexed by dateIndex
     * while typeIndex is not 0.
     */
    private List<String> attendanceTimeRange;

    private List<String> typeList;

    /**
     * Rebuilt on each successful response. While headerRemoved is false, index 0 holds the header
     * or the no-data placeholder.
     */
    private List<MyteamDepartmentDetailListModel> attendanceList;

    private List<MyteamDepartmentDetailListModel> growList;

    /**
     * Position in departmentList of the selected department. It is used both for the displayed
     * name and for reload requests.
     */
    private int departmentIndex = 0;

    /**
     * 0 selects the grow list and range. Any other value selects the attendance ones.
     */
    private int typeIndex = 0;

    /**
     * One date index is shared by both time ranges. A switch to a type whose range is shorter
     * moves it to that range's last date.
     */
    private int dateIndex = 0;

    /**
     * Set only when the header is first cancelled, and never reset here, so every later response
     * is built without a header.
     */
    private boolean headerRemoved = false;

    public MyTeamPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onInit() {
        viewBar = new TeamDepartmentViewBar(activity);
        this.setCallback(this);
        loadData("","");
    }

    /**
     * 加载数据
     */
    private void loadData(String departmentId,String date){
        // The loading view is shown only when DeviceInfo.hasText accepts both arguments. The first
        // load passes two empty strings.
        if(DeviceInfo.hasText(departmentId) && DeviceInfo.hasText(date)) {
            viewBar.showLoading("加载中...");
        }
        WorkApi api = RetrofitFactory.createService(WorkApi.class);
        sendRequest(api.getDepartmentData(departmentId, date), 10046);
    }

    @Override
    public void onSuccess(int requestCode, android.support.v4.util.ArrayMap<String, Object> result) {
        switch (requestCode){
            case 10046:
                //获取部门列表
                if(result.get("departmentModelList")!=null) {
                    departmentList = JsonUtils.convertLinkedMapList((List) result.get("departmentModelList"), DepartmentModel.class);
                    // The name is read at the remembered index, so a reload keeps showing the
                    // selected department.
                    viewBar.setDepartmentName(departmentList.get(departmentIndex).getName());
                }
                //获取类型
                if(result.get("typeList")!=null) {
                    typeList = (List<String>) result.get("typeList");
                    viewBar.setType(typeList.get(typeIndex));
                }
                //获取时间列表
                if(result.get("growTimeRange")!=null) {
                    growTimeRange = (List<String>) result.get("growTimeRange");
                }
                if(result.get("attendanceTimeRange")!=null) {
                    attendanceTimeRange = (List<String>) result.get("attendanceTimeRange");
                }
                // The date label comes from the current type's range at the shared dateIndex.
                if(typeIndex==0){
                    viewBar.setDate(growTimeRange.get(dateIndex));
                }else{
                    viewBar.setDate(attendanceTimeRange.get(dateIndex));
                }
                //获取头部数据
                growList = new ArrayList<>();
                attendanceList = new ArrayList<>();
                // The same header instance goes into both lists, so both hold one shared object at
                // index 0.
                MyteamDepartmentDetailListModel headerModel = new MyteamDepartmentDetailListModel();
                if(!headerRemoved) {
                    if (result.get("msgPicture") != null) {
                        headerModel.setIconUrl((String) result.get("msgPicture"));
                    }
                    if (result.get("msg") != null) {
                        headerModel.setTitle((String) result.get("msg"));
                    }
                    growList.add(headerModel);
                    attendanceList.add(headerModel);
                }
                //获取详细数据
                if (result.get("growDataList") != null) {
                    List<MyteamDepartmentDetailListModel> models = JsonUtils.convertLinkedMapList((List) result.get("growDataList"), MyteamDepartmentDetailListModel.class);
                    growList.addAll(models);
                }
                if (result.get("attendanceDataList") != null) {
                    List<MyteamDepartmentDetailListModel> models = JsonUtils.convertLinkedMapList((List) result.get("attendanceDataList"), MyteamDepartmentDetailListModel.class);
                    attendanceList.addAll(models);
                    // When attendance data is empty and a header was added, the header is swapped
                    // for a no-data placeholder. For example, header plus 0 rows becomes one
                    // placeholder row.
                    if(models.size()==0 && !headerRemoved){
                        attendanceList.remove(0);
                        MyteamDepartmentDetailListModel noRecordModel = new MyteamDepartmentDetailListModel();
                        noRecordModel.setTitle("还没有数据哦");
                        noRecordModel.setIconUrl("");
                        attendanceList.add(0,noRecordModel);
                    }
                }
                // The adapter is rebuilt on the current type's list, then the loading view and the
                // other dialog are dismissed.
                showList();
                dismissDialog();
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Integer code, String message) {
        dismissDialog();
        if(showing) {
            Toasts.makeCenteredToast(message, activity).show();
        }
    }

    @Override
    public void onError(int requestCode, Throwable t) {
        dismissDialog();
        if(showing) {
            Toasts.makeCenteredToast("网络开小差了，请稍候重试", activity).show();
        }
        com.a.a.d("异常:"+t.getMessage());
    }

    @Override
    public void onItemClick(View view, int position) {
        // A click on the iv_cancel view removes a first item. A click on any other view toggles
        // the item at that position.
        switch (view.getId()){
            case R.id.iv_cancel:
                // With the header already gone, only attendanceList loses its first item, followed
                // by a full refresh.
                if(headerRemoved){
                    attendanceList.remove(0);
                    adapter.notifyDataSetChanged();
                }else{
                    // First cancel: the header is dropped from both lists, and the flag keeps
                    // later responses from adding it back.
                    headerRemoved = true;
                    growList.remove(0);
                    attendanceList.remove(0);
                    // With no rows left, a full refresh is done. Otherwise removal at 0 is
                    // animated and every remaining row is rebound, because each index has moved
                    // down by one.
                    if(adapter.getItemCount()==0){
                        adapter.notifyDataSetChanged();
                    }else {
                        adapter.refreshHeaderState();
                        adapter.notifyItemRemoved(0);
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    }
                }
                break;
            default:
                toggleItemOpen(position);
                break;
        }
    }

    /**
     * 展开/收起列表
     */
    private void toggleItemOpen(int position){
        // position is the adapter's position in the current type's list, and the same index is
        // toggled in that list.
        if(typeIndex==0) {
            //如果当前是展开状态，收起，否则反之
            if(growList.get(position).isOpen()){
                growList.get(position).setOpen(false);
            }else{
                growList.get(position).setOpen(true);
            }
        }else{
            if(attendanceList.get(position).isOpen()){
                attendanceList.get(position).setOpen(false);
            }else{
                attendanceList.get(position).setOpen(true);
            }
        }
        // Only the toggled row is rebound.
        adapter.notifyItemChanged(position);
    }

    /**
     * 显示部门列表
     */
    public void showDepartmentDialog(){
        if(departmentList!=null&&departmentList.size()!=0) {
            // Names are built in list order, so the dialog's `which` indexes both this array and
            // departmentList.
            String[] departmentNames = new String[departmentList.size()];
            for (int i = 0; i < departmentList.size(); i++) {
                departmentNames[i] = departmentList.get(i).getName();
            }
            new MaterialDialog.Builder(activity)
                    .title("部门选择")
                    .widgetColor(Color.parseColor("#26a69a"))
                    .items(departmentNames)
                    .itemsColor(Color.parseColor("#26a69a"))
                    .itemsCallbackSingleChoice(departmentIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            departmentIndex = which;
                            viewBar.setDepartmentName(departmentNames[which]);
                            // The reload pairs the newly picked department with the date at
                            // dateIndex in the current type's range.
                            if (typeIndex == 0) {
                                loadData(departmentList.get(which).getDepartmentId(), growTimeRange.get(dateIndex));
                            } else {
                                loadData(departmentList.get(which).getDepartmentId(), attendanceTimeRange.get(dateIndex));
                            }
                            return false;
                        }
                    })
                    .positiveText("确认")
                    .negativeText("取消")
                    .show();
        }else{
            Toasts.makeCenteredToast("数据异常，请退出重试", activity).show();
        }
    }

    /**
     * 显示日期列表
     */
    public void showDateDialog(){
        // The date choices come from the range of the current type, and the picked index becomes
        // the shared dateIndex.
        if(typeIndex==0){
            if(growTimeRange!=null&&growTimeRange.size()!=0) {
                final String[] dates = new String[growTimeRange.size()];
                for (int i = 0; i < growTimeRange.size(); i++) {
                    dates[i] = growTimeRange.get(i);
                }
                new MaterialDialog.Builder(activity)
                        .title("日期选择")
                        .widgetColor(Color.parseColor("#26a69a"))
                        .items(dates)
                        .itemsColor(Color.parseColor("#26a69a"))
                        .itemsCallbackSingleChoice(dateIndex, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                dateIndex = which;
                                viewBar.setDate(dates[which]);
                                // The reload keeps the department at departmentIndex and sends the
                                // newly picked date.
                                loadData(departmentList.get(departmentIndex).getDepartmentId(), growTimeRange.get(dateIndex));
                                return false;
                            }
                        })
                        .positiveText("确认")
                        .negativeText("取消")
                        .show();
            }else{
                Toasts.makeCenteredToast("数据异常，请退出重试", activity).show();
            }
        }else{
            if(attendanceTimeRange!=null&&attendanceTimeRange.size()!=0) {
                final String[] dates = new String[attendanceTimeRange.size()];
                for (int i = 0; i < attendanceTimeRange.size(); i++) {
                    dates[i] = attendanceTimeRange.get(i);
                }
                new MaterialDialog.Builder(activity)
                        .title("日期选择")
                        .widgetColor(Color.parseColor("#26a69a"))
                        .items(dates)
                        .itemsColor(Color.parseColor("#26a69a"))
                        .itemsCallbackSingleChoice(dateIndex, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                dateIndex = which;
                                viewBar.setDate(dates[which]);
                                loadData(departmentList.get(departmentIndex).getDepartmentId(), attendanceTimeRange.get(dateIndex));
                                return false;
                            }
                        })
                        .positiveText("确认")
                        .negativeText("取消")
                        .show();
            }else{
                Toasts.makeCenteredToast("数据异常，请退出重试", activity).show();
            }
        }
    }

    /**
     * 显示类型列表
     */
    public void showTypeDialog(){
        // Changing the type does not reload. It only switches the view bar mode and date label,
        // then rebuilds the adapter on the other list.
        if (typeList == null || typeList.size() == 0) {
            Toasts.makeCenteredToast("数据异常，请退出重试", activity).show();
            return;
        }
        final String[] types = new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            types[i] = typeList.get(i);
        }
        new MaterialDialog.Builder(activity)
                .title("类型选择")
                .widgetColor(Color.parseColor("#26a69a"))
                .items(types)
                .itemsColor(Color.parseColor("#26a69a"))
                .itemsCallbackSingleChoice(typeIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        typeIndex = which;
                        viewBar.setType(types[which]);
                        // Worked example: dateIndex 5, switching to a range of 3 dates, gives
                        // min(5, 3 - 1) = 2.
                        dateIndex = Math.min(dateIndex, (which == 0 ? growTimeRange : attendanceTimeRange).size() - 1);
                        // Type 0 turns attendance mode off in the view bar, and any other type
                        // turns it on.
                        if(which==0){
                            viewBar.setAttendanceMode(false);
                            viewBar.setDate(growTimeRange.get(dateIndex));
                        }else{
                            viewBar.setAttendanceMode(true);
                            viewBar.setDate(attendanceTimeRange.get(dateIndex));
                        }
                        // No request here; the adapter is rebuilt on the lists from the last
                        // response.
                        showList();
                        return false;
                    }
                })
                .positiveText("确认")
                .negativeText("取消")
                .show();
    }

    /**
     * 显示列表
     */
    private void showList(){
        if(typeIndex==0){
            // An empty grow list, for example with no header and no rows, only toasts and leaves
            // the previous adapter in place.
            if(growList!=null&&growList.size()>0){
                adapter = new TeamDepartmentAdapter(activity,growList,this);
                viewBar.setAdapter(adapter);
            }
            else{
                Toasts.makeCenteredToast("暂无数据", activity).show();
            }
        }else{
            if(attendanceList!=null){
                // An empty attendance list gets a placeholder row, so an adapter on it has at
                // least one item.
                if(attendanceList.size()==0){
                    MyteamDepartmentDetailListModel noRecordModel = new MyteamDepartmentDetailListModel();
                    noRecordModel.setTitle("还没有数据哦");
                    noRecordModel.setIconUrl("");
                    attendanceList.add(0,noRecordModel);
                }
                adapter = new TeamDepartmentAdapter(activity,attendanceList,this);
                viewBar.setAdapter(adapter);
            }else{
                Toasts.makeCenteredToast("暂无数据", activity).show();
            }
        }
    }

    /**
     * 关闭弹出窗
     */
    private void dismissDialog(){
        // Besides hiding the view bar loading view, this broadcasts locally so any receiver for
        // this action can close its own dialog. It runs on success, failure and error.
        viewBar.dismissLoading();
        Intent intent = new Intent();
        intent.setAction("ACTION_BROADCAST_DISMISS_MYTEAM_DIALOG");
        intent.putExtra("isDismiss", true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void onListLoaded(int requestCode, List list) {

    }

    /**
     * The flag decides whether onFailure and onError show their toasts.
     */
    public void setShowing(boolean showing) {
        this.showing = showing;
        com.a.a.d("isShowing:"+showing);
    }

    public TeamDepartmentViewBar getViewBar() {
        return viewBar;
    }
}
