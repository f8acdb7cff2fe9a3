/*
 * Builds a tabbed ability-ranking screen. onInit creates the view and requests the department and
 * dimension lists. The reply tagged 10040 turns each dimension into one AbilityRankFragment tab,
 * scoped to the department at departmentIndex. showDepartmentPicker lets the user switch
 * department later: it rewrites the title and tells every tab fragment to reload with the new
 * department id. Both steps share departmentList, dimensionList and fragmentList, so the picker
 * depends on the 10040 reply having filled them.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.WorkApi;
import com.client.xrxs.com.xrxsapp.bean.DepartmentModel;
import com.client.xrxs.com.xrxsapp.bean.DimensionTypeModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.fragments.AbilityRankFragment;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.AbilityRankView;

import java.util.ArrayList;
import java.util.List;

public class AbilityRankPresenter extends BasePresenter implements ApiCallback {

    private AbilityRankView pagerBar;
    private List<DepartmentModel> departmentList;
    private List<DimensionTypeModel> dimensionList;
    private List<Fragment> fragmentList;
    private List<String> titleList;
    /**
     * Position in departmentList of the department on screen; the constructor sets it and each
     * picker selection overwrites it.
     */
    private int departmentIndex = 0;

    public AbilityRankPresenter(Activity activity,int departmentIndex) {
        super(activity);
        this.departmentIndex = departmentIndex;
    }

    @Override
    public void onInit() {

        pagerBar = new AbilityRankView(activity);
        pagerBar.showLoading("加载中...");
        // Registers this presenter so replies to sendRequest come back through onSuccess,
        // onFailure or onError with the tag passed in.
        setCallback(this);

        sendRequest(RetrofitFactory.createService(WorkApi.class).getAbilityListTitle(), 10040);

    }

    @Override
    public void onSuccess(int tag, android.support.v4.util.ArrayMap<String, Object> map) {

        switch (tag)
        {
            case 10040:

                // The reply values are cast to raw lists and handed to
                // JsonUtils.convertLinkedMapList to get typed model lists.
                List departmentList,dimensionList;

                departmentList = (List)map.get("departmentList");
                dimensionList = (List)map.get("dimensionList");

                this.departmentList = JsonUtils.convertLinkedMapList(departmentList,DepartmentModel.class);
                this.dimensionList = JsonUtils.convertLinkedMapList(dimensionList,DimensionTypeModel.class);
                pagerBar.setTitle(this.departmentList.get(departmentIndex).getName());
                fragmentList = new ArrayList<>();

                //实例化fragment
                for(int i = 0;i < this.dimensionList.size();i++)
                {
                    AbilityRankFragment fragment = new AbilityRankFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("dimensionType",this.dimensionList.get(i).getType());
                    // Every tab gets the same department id and only the dimension type differs,
                    // so three dimensions give three fragments for one department.
                    bundle.putString("departmentId",this.departmentList.get(departmentIndex).getDepartmentId());
                    fragment.setArguments(bundle);
                    fragmentList.add(fragment);
                }

                //初始化fragment标题
                titleList = new ArrayList<>();
                // Titles are added in the same order as the fragments, so the adapter pairs title
                // i with fragment i.
                for(int i = 0;i < this.dimensionList.size();i++)
                {
                    titleList.add(this.dimensionList.get(i).getName());
                }

                //实例化viewpager适配器
                PagerFragmentAdapter pagerFragmentAdapter = new PagerFragmentAdapter(((FragmentActivity)activity).getSupportFragmentManager(),fragmentList,titleList);
                pagerBar.setAdapter(pagerFragmentAdapter);

                break;
        }
    }

    @Override
    public void onFailure(int tag, Integer errCode, String errMsg) {
        // On failure or error only the loading indicator is removed; no tabs are built and the
        // department lists stay null.
        pagerBar.dismissLoading();
    }

    @Override
    public void onError(int tag, Throwable throwable) {
        pagerBar.dismissLoading();
    }

    @Override
    public void onListLoaded(int tag, List list) {

    }

    public void showDepartmentPicker()
    {
        String[] departments;

        // Names are copied in list order, so a dialog item index equals a departmentList index,
        // which onSelection relies on.
        departments = new String[departmentList.size()];

        for (int i = 0;i < departmentList.size();i++)
        {
            departments[i] = departmentList.get(i).getName();
        }

        // With a single department there is nothing to switch to, so a toast replaces the dialog.
        if(departments.length == 1)
        {
            Toasts.makeCenteredToast("只有这一个部门",activity).show();
            return;
        }

        SpannableString title = new SpannableString("选择部门");
        // The span from 0 to 4 covers the whole four-character title; the true flag makes 18 a
        // size in dip.
        title.setSpan(new AbsoluteSizeSpan(18, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableString positiveText = new SpannableString("确认");
        positiveText.setSpan(new AbsoluteSizeSpan(16, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        new MaterialDialog.Builder(activity)
                .title(title)
                .widgetColor(Color.parseColor("#26a69a"))
                .items(departments)
                .itemsColor(Color.parseColor("#26a69a"))
                .positiveText(positiveText)
                .itemsCallbackSingleChoice(departmentIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        departmentIndex = which;
                        pagerBar.setTitle(departmentList.get(departmentIndex).getName());
                        // The existing fragments are reused rather than rebuilding the adapter;
                        // fragment i is still the tab for dimension i.
                        for(int i = 0;i<dimensionList.size();i++)
                        {
                            ((AbilityRankFragment) fragmentList.get(i)).loadDepartment(departmentList.get(departmentIndex).getDepartmentId());
                        }

                        return false;
                    }
                }).show();

    }

    public AbilityRankView getPagerBar() {
        return pagerBar;
    }
}
