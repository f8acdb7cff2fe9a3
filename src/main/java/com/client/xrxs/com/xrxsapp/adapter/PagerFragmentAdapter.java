package com.client.xrxs.com.xrxsapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages come from fragments in list order.
 * A state adapter, so a new adapter set on a pager (MainActivity rebuilds its pager after login)
 * replaces the old fragments with its own.
 */
public class PagerFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public PagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public PagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles){
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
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
