/*
 * Shows the achievement list. onInit creates the bar and requests page "1" under tag 10052, and
 * that reply fills achievementList and installs the adapter. Tapping an item gathers every entry
 * that shares its achievement id, sorts them, and opens a detail dialog positioned by the tapped
 * entry's level.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.view.View;

import com.client.xrxs.com.xrxsapp.adapter.AchievementAdapter;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.TaskApi;
import com.client.xrxs.com.xrxsapp.bean.AchievementModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.AchievementBar;
import com.client.xrxs.com.xrxsapp.widget.dialog.AchievementDetailDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AchievementPresenter extends BasePresenter implements AchievementAdapter.OnItemClickListener, ApiCallback{

    private AchievementBar achievementBar;
    private List<AchievementModel> achievementList;

    public AchievementPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onInit() {

        achievementBar = new AchievementBar(activity);
        setCallback(this);

        achievementBar.showLoading("加载中...");

        // Only the first page is requested; loadAchievements takes the page number as a string.
        loadAchievements("1");
    }

    private void loadAchievements(String nowPage)
    {
        sendRequest(RetrofitFactory.createService(TaskApi.class).getAchievementList(nowPage), 10052);
    }

    @Override
    public void onSuccess(int tag, android.support.v4.util.ArrayMap<String, Object> map) {

        List list;

        switch (tag)
        {
            case 10052:

                // A reply without "list" keeps whatever adapter is already set, but the loading
                // indicator is still dismissed below.
                if(map.get("list") != null)
                {
                    list = (List) map.get("list");
                    achievementList = JsonUtils.convertLinkedMapList(list, AchievementModel.class);
                    AchievementAdapter achievementAdapter = new AchievementAdapter(activity, achievementList, false, this);
                    achievementBar.setAdapter(achievementAdapter);

                    if (map.get("count") != null) {
                        // The server's total count is passed together with the number of items
                        // actually received in this reply.
                        achievementBar.setCount((int)map.get("count"), achievementList.size());
                    }
                }

                achievementBar.dismissLoading();

                break;
        }

    }

    @Override
    public void onListLoaded(int tag, List list) {

    }

    @Override
    public void onFailure(int tag, Integer errCode, String errMsg) {

        achievementBar.dismissLoading();
    }

    @Override
    public void onError(int tag, Throwable throwable) {

        achievementBar.dismissLoading();
    }

    @Override
    public void onItemClick(View view, int position) {

        // Collects entries with the same achievement id as the tapped one, the tapped one
        // included; three levels of one achievement give a three-item list.
        List<AchievementModel> list = new ArrayList<>();

        for(int i = 0;i < achievementList.size();i++)
        {
            if(DeviceInfo.equalsNullSafe(achievementList.get(position).getAchievementId(),achievementList.get(i).getAchievementId()))
            {
                list.add(achievementList.get(i));
            }
        }
        // Ordering comes from AchievementModel's natural ordering.
        Collections.sort(list);

        // The level is reduced by one to give the dialog a zero-based starting index, so level 2
        // opens at index 1.
        AchievementDetailDialog achievementDetailDialog = new AchievementDetailDialog(activity, list, achievementList.get(position).getLevel()-1);
        achievementDetailDialog.show();
    }

    public AchievementBar getAchievementBar() {
        return achievementBar;
    }

}
