package com.client.xrxs.com.xrxsapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.r;
import android.support.v4.app.u;

import java.util.List;

/**
 * Pages come from fragments in list order.
 */
public class PagerFragmentAdapter extends u {
    private List<Fragment> fragments;
    private List<String> titles;

    public PagerFragmentAdapter(r fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public PagerFragmentAdapter(r fm, List<Fragment> fragments, List<String> titles){
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows fragments. titles is indexed by the same position, so it needs an
        // entry for each page.
        return fragments.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // This relies on the three-argument constructor having set titles.
        return titles.get(position);
    }
}
