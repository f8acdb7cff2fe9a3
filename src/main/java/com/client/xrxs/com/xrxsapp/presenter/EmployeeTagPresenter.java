/*
 * Shows an employee's profile, tags and achievements, and lets the user support a tag or withdraw
 * support. loadTags sends request 10023, and its answer fills the profile fields and builds the
 * tag list. The first entry of that list is a placeholder that opens AddTagActivity. Clicking any
 * other tag flips its support flag and count at once, then sends 10024 to support or 10025 to
 * withdraw. A failure or error on those codes undoes the flip, using the index and flag saved by
 * the click.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.AddTagActivity;
import com.client.xrxs.com.xrxsapp.adapter.AchievementAdapter;
import com.client.xrxs.com.xrxsapp.adapter.TagFlowAdapter;
import com.client.xrxs.com.xrxsapp.api.AccountApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.UserApi;
import com.client.xrxs.com.xrxsapp.bean.AchievementModel;
import com.client.xrxs.com.xrxsapp.bean.TagModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.AppUtils;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.EmployeeDetailView;
import com.client.xrxs.com.xrxsapp.widget.dialog.ImageDetailDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class EmployeeTagPresenter extends BasePresenter implements ApiCallback, TagFlowLayout.OnTagClickListener {

    /**
     * Index 0 is the placeholder that onSuccess adds first. Server tags follow from index 1,
     * matching the flow layout positions.
     */
    private List<TagModel> tags;
    private TagFlowAdapter tagAdapter;
    /**
     * Raw detail map of the last 10023 answer. Position 0 of onTagClick and showAvatar read from
     * it, so both need a loaded profile.
     */
    private ArrayMap<String, Object> userInfo;
    /**
     * rollbackTagSupport reads this, so it always acts on the most recent click.
     */
    private int selectedIndex = -1;
    /**
     * Whether the last click changed the count, which is capped; a rollback undoes only that.
     */
    private boolean countChanged;

    private EmployeeDetailView tagView;
    private String mobile;
    private String employeeName;

    public EmployeeTagPresenter(Activity activity) {
        super(activity);
    }

    // rolls back the optimistic support change of a failed request
    private void rollbackTagSupport(int httpCode) {
        // Only 10024 and 10025 are undone, and failures of other requests such as 10023 leave the
        // tags alone. Example: a support click moved a tag from 5 to 6 and the request fails, so
        // the tag returns to not supported with 5.
        switch (httpCode) {
            case 10024:
                tags.get(selectedIndex).setIsAlreadySupport("0");
                if (countChanged) {
                    tags.get(selectedIndex).setSupport(tags.get(selectedIndex).getSupport() - 1);
                }
                tagAdapter.notifyDataChanged();
                break;
            case 10025:
                tags.get(selectedIndex).setIsAlreadySupport("1");
                if (countChanged) {
                    tags.get(selectedIndex).setSupport(tags.get(selectedIndex).getSupport() + 1);
                }
                tagAdapter.notifyDataChanged();
                break;
        }
    }

    @Override
    public void onInit() {
        tagView = new EmployeeDetailView(activity);
        tagView.setTagClickListener(this);
        tagView.showLoading("加载中");
        this.setCallback(this);
    }

    @Override
    public void onSuccess(int httpCode, ArrayMap<String, Object> data) {
        switch (httpCode) {
            case 10023:
                userInfo = data;
                mobile = data.get("mobile").toString();
                employeeName = data.get("name").toString();

                tagView.bindInfo(data);

                // A fresh list and adapter are built on every load, replacing any earlier ones.
                tags = new ArrayList<>();

                TagModel initModel = new TagModel();
                initModel.setIsAlreadySupport("0");
                initModel.setSupport(0);
                initModel.setTagName("");
                initModel.setId("");
                tags.add(initModel);

                if (data.get("labelList") != null) {
                    List temp = JsonUtils.convertLinkedMapList(
                            (List) data.get("labelList"), TagModel.class);
                    tags.addAll(temp);
                }
                tagAdapter = new TagFlowAdapter(activity, tags);
                tagView.setTagAdapter(tagAdapter);

                if (data.get("achievements") != null) {
                    List temp = (List) data.get("achievements");
                    // The achievement adapter is set only for a non-empty list.
                    if (temp.size() > 0) {
                        List achievementList = JsonUtils.convertLinkedMapList(temp, AchievementModel.class);
                        AchievementAdapter employeeAchievementAdapter = new AchievementAdapter(activity, achievementList, true, null);
                        tagView.setAchievementAdapter(employeeAchievementAdapter);
                    }
                }
                tagView.dismissLoading();
                break;
        }
    }

    @Override
    public void onFailure(int httpCode, Integer errorCode, String errorMessage) {
        rollbackTagSupport(httpCode);
        tagView.dismissLoading();
    }

    @Override
    public void onError(int httpCode, Throwable throwable) {
        rollbackTagSupport(httpCode);
        tagView.dismissLoading();
    }

    @Override
    public void onListLoaded(int httpCode, List data) {

    }

    public void loadTags(String employeeId) {
        sendRequest(RetrofitFactory.createService(UserApi.class).getEmployeeDetail(employeeId),
                10023);
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // Position 0 opens AddTagActivity with the employee id under request code 9998, so the
        // result comes back to the activity under that code.
        if (position == 0) {
            Intent intent = new Intent(activity, AddTagActivity.class);
            intent.putExtra("employeeId",
                    userInfo.get("employeeId").toString());
            activity.startActivityForResult(intent, 9998);
            activity.overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_x_move);
        } else {
            if (AppUtils.isNetworkConnected(activity)) {
                selectedIndex = position;
                // Example: a tag with 998 supports becomes 999, and countChanged is true. At 999
                // the flag flips but the count stays, and countChanged is false.
                if (DeviceInfo.equalsNullSafe(tags.get(position).getIsAlreadySupport(), "0")) {
                    tags.get(position).setIsAlreadySupport("1");
                    countChanged = tags.get(position).getSupport() < 999;
                    if (countChanged) {
                        tags.get(position).setSupport(tags.get(position).getSupport() + 1);
                    }
                    // Sent through sendListRequest, so a failure shows no toast and reaches
                    // onFailure with 10024.
                    sendListRequest(RetrofitFactory.createService(AccountApi.class).supportLabel(tags.get(position).getId()),
                            10024);
                } else {
                    tags.get(position).setIsAlreadySupport("0");
                    // Withdrawing lowers the count only below 1000. So 999 goes to 998, while 1000
                    // or more stays as it is.
                    countChanged = tags.get(position).getSupport() < 1000;
                    if (countChanged) {
                        tags.get(position).setSupport(tags.get(position).getSupport() - 1);
                    }
                    sendListRequest(RetrofitFactory.createService(AccountApi.class).unSupportLabel(tags.get(position).getId()),
                            10025);
                }
                // The UI updates before the server answers. onFailure and onError roll the change
                // back through rollbackTagSupport.
                tagAdapter.notifyDataChanged();
            }
            else{
                // Offline, nothing changes and no request is sent.
                Toasts.makeCenteredToast("无网络连接", activity).show();
            }
        }
        return false;
    }

    public EmployeeDetailView getTagView(){
        return tagView;
    }

    public String getMobile() {
        return mobile;
    }

    public void showAvatar() {
        // The dialog opens only when the avatar value has text.
        if (DeviceInfo.hasText(userInfo.get("avatar").toString())) {
            new ImageDetailDialog(activity, userInfo.get("avatar").toString()).show();
        }
    }

    public String getName() {
        return employeeName;
    }
}
