/*
 * Runs an employee search screen with a search button, a hidden text field, a cancel button and a
 * paged result list. setEmployees must run first: it builds the adapter from the given list,
 * keyword and click listener and attaches the load-more callback. After that, search only changes
 * the adapter's keyword and redraws. expandSearch and collapseSearch animate the button using
 * animations prepared once in initData, and switch the field and cancel visibility when the slide
 * ends, opening or closing the keyboard. The field hides the keyboard whenever it loses focus.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.EmployeeSearchAdapter;
import com.client.xrxs.com.xrxsapp.bean.EmployeeModel;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.widget.LoadMoreRecyclerView;

import java.util.List;

/**
 * 搜索用户
 */

public class TeamEmployeeViewBar extends BaseView {

    private TextView searchText, cancelText;
    private EditText searchEdit;
    private InputMethodManager inputManager;
    private LoadMoreRecyclerView employeeList;
    private EmployeeSearchAdapter employeeAdapter;
    private TranslateAnimation slideIn, slideOut;
    AlphaAnimation fadeIn, fadeOut;

    private void showKeyboard() {
        // requestFocus returns false when the field cannot take focus, for example while it is
        // GONE, and then no keyboard is requested.
        if(searchEdit.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    public TeamEmployeeViewBar(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_team_employee;
    }

    /**
     * Watchers accumulate: each call adds one more and does not replace the earlier ones.
     */
    public void addSearchWatcher(TextWatcher textWatcher){
        searchEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Needs setEmployees to have created employeeAdapter; the list is then redrawn through
     * notifyData so the rows pick up the new keyword.
     */
    public void search(String queryString){
        employeeAdapter.setKeyword(queryString);
        employeeList.notifyData();
    }

    public void setEmployees(List<EmployeeModel> employeeList, EmployeeSearchAdapter.EmployeeClickListener employeeClickListener, LoadMoreRecyclerView.OnLoadMoreListener onLoadMoreListener,String keyWord){
        this.employeeList.setOnLoadMoreListener(onLoadMoreListener);
        // A new adapter is built on every call, so a repeated call replaces the previous adapter
        // together with its keyword.
        employeeAdapter = new EmployeeSearchAdapter(employeeList,employeeClickListener,keyWord);
        this.employeeList.setAdapter(employeeAdapter);
    }

    public void setLoadMoreEnabled(boolean canLoadMore){
        employeeList.setLoadMoreEnable(canLoadMore);
    }

    @Override
    public void initViews() {
        employeeList = (LoadMoreRecyclerView) rootView.findViewById(R.id.rv_search);
        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        searchText = (TextView) rootView.findViewById(R.id.tv_search);
        cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);

        employeeList.setLayoutManager(new LinearLayoutManager(activity));
        employeeList.setItemAnimator(new DefaultItemAnimator());
        employeeList.setHasFixedSize(true);
        employeeList.setFooterResource(R.layout.item_footer);
    }

    @Override
    public void bindListeners() {
        cancelText.setOnClickListener(this);
        searchText.setOnClickListener(this);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//失去焦点收起键盘
                    hideKeyboard();
                }
            }
        });
    }

    @Override
    public void initData() {
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The slide starts at the button's own position and ends 110dp, converted to pixels, to
        // the left, over 300ms.
        slideOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0F, Animation.ABSOLUTE, -DensityUtil.dpToPx(activity, 110),
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        slideOut.setDuration(300);
        slideOut.setFillAfter(false);
        fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(300);
        // The reverse slide starts 110dp left of the button's place, returns the button to its
        // original position and keeps that end state.
        slideIn = new TranslateAnimation(Animation.ABSOLUTE, -DensityUtil.dpToPx(activity, 110), Animation.RELATIVE_TO_PARENT, 0F,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        slideIn.setDuration(300);
        slideIn.setFillAfter(true);
        fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setFillAfter(true);
        fadeIn.setDuration(300);
    }

    public String getSearchText(){
        return searchEdit.getText().toString();
    }

    //展开搜索框
    public void expandSearch(){
        // true makes the set share one interpolator, so the slide and the fade run together over
        // the same 300ms.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slideOut);
        set.addAnimation(fadeOut);
        searchText.startAnimation(set);
        // The listener is attached to slideOut alone and replaced on each call; its end callback
        // performs the visibility swap.
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelText.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.VISIBLE);

                //设置好搜索框后隐藏掉搜索按钮
                searchText.setVisibility(View.GONE);
                searchEdit.requestFocus();
                showKeyboard();
            }
        });
    }

    //收起搜索框
    public void collapseSearch(){
        // setText notifies any added search watchers of the empty query; clearing focus fires the
        // focus listener, which hides the keyboard before the slide starts.
        searchEdit.setText("");
        searchEdit.clearFocus();
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slideIn);
        set.addAnimation(fadeIn);
        searchText.startAnimation(set);
        // As in expandSearch, the end callback on slideIn alone swaps the visibility back once the
        // button has returned.
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelText.setVisibility(View.GONE);
                searchEdit.setVisibility(View.GONE);

                //收起搜索框后显示出搜索按钮
                searchText.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });
    }
}
