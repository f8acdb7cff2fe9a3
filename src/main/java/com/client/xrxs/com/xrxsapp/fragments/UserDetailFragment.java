/*
 * Shows the record fields handed to it in a vertical RecyclerView. The list arrives only through
 * the constructor and goes unchanged to UserInfoAdapter, which builds the rows.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.UserInfoAdapter;
import com.client.xrxs.com.xrxsapp.bean.UserInfoDetailModel;

import java.util.List;

/**
 * One tab of the personal record: its fields as a read-only list.
 */
public class UserDetailFragment extends BaseViewPagerFragment {

    private List<UserInfoDetailModel> items;

    /**
     * items is set only here and read in onCreateView, so the constructor is the only way to
     * supply data.
     */
    public UserDetailFragment(List<UserInfoDetailModel> items) {
        this.items = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_detail, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_user_info);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new UserInfoAdapter(items, null));
        return rootView;
    }
}
