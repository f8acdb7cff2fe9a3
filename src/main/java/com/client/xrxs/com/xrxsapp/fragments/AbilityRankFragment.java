/*
 * Builds a ranking page inside a view pager. onCreateView reads a department id and a dimension
 * type from the fragment arguments and hands them to an EmployeeRankPresenter. It then mounts the
 * presenter's view bar into the ll_main container. loadDepartment later reuses that presenter to
 * restart the list for another department, so it relies on onCreateView having run with arguments.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.presenter.EmployeeRankPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.AbilityRankViewBar;

public class AbilityRankFragment extends BaseViewPagerFragment{

    private String departmentId;
    private String dimensionType;
    private AbilityRankViewBar rankView;
    private EmployeeRankPresenter rankPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout attributes are not resolved
        // against the pager container.
        rootView = inflater.inflate(R.layout.activity_base_no_bac, null);

        LinearLayout mainView = (LinearLayout) rootView.findViewById(R.id.ll_main);
        Bundle bundle = getArguments();

        // Without arguments, no presenter or view bar is made and only a centered toast is shown,
        // which leaves rankView and rankPresenter null.
        if(bundle!=null){
            this.departmentId = bundle.getString("departmentId");
            this.dimensionType = bundle.getString("dimensionType");
            rankPresenter = new EmployeeRankPresenter(getActivity(),departmentId,dimensionType);
            rankView = rankPresenter.getViewBar();
            mainView.addView(rankView.getRootView());
        }else {
            Toasts.makeCenteredToast("数据异常",getActivity()).show();
        }
        // Returns the inner ll_main container rather than rootView, although rootView is still
        // assigned for the base class's visibility checks.
        return mainView;
    }

    public void loadDepartment(String idDepartment){
        this.departmentId = idDepartment;
        rankView.showLoading("加载中...");
        // The presenter's page state is reset before loading, so the new department's employees
        // load from the first page.
        rankPresenter.resetPage();
        rankPresenter.loadEmployees(idDepartment);
    }

}
