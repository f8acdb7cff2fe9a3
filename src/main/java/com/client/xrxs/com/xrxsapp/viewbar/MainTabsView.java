/*
 * Hosts the main screen's ViewPager and its three bottom tabs. Tapping a tab layout moves the
 * pager to page 0, 1 or 2. selectTab works in the other direction: it sets the matching radio
 * button checked and highlighted and the other two unchecked in the plain text color. The
 * page-change listener passed to setPagerAdapter is where a caller can hook that call, and
 * setRemindVisible shows or hides the reminder icon.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;

public class MainTabsView extends BaseView {
    private RadioButton todayRadio;                                 //今日单选按钮
    private RadioButton jobRadio;                                   //工作单选按钮
    private RadioButton mineRadio;                                  //我的单选按钮
    private RelativeLayout todayTab;                                //今日标签按钮
    private RelativeLayout jobTab;                                  //工作标签按钮
    private RelativeLayout mineTab;                                 //我的标签按钮
    private ViewPager pager;                                        //pager视图
    private ImageView remindIcon;                                   //提醒图标

    public MainTabsView(Activity activity, boolean isFlexHeight) {
        super(activity, isFlexHeight);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        pager=(ViewPager) rootView.findViewById(R.id.vp_main);
        todayRadio=(RadioButton) rootView.findViewById(R.id.rb_today);
        jobRadio=(RadioButton) rootView.findViewById(R.id.rb_job);
        mineRadio=(RadioButton) rootView.findViewById(R.id.rb_mine);
        todayTab=(RelativeLayout) rootView.findViewById(R.id.rl_today);
        jobTab=(RelativeLayout) rootView.findViewById(R.id.rl_job);
        mineTab=(RelativeLayout) rootView.findViewById(R.id.rl_mine);
        remindIcon=(ImageView) rootView.findViewById(R.id.iv_remind);
    }

    @Override
    public void bindListeners() {
        // One listener serves all three tab layouts and switches on the clicked view's id; it only
        // moves the pager and changes no radio state itself.
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.rl_today:
                        pager.setCurrentItem(0);
                        break;
                    case R.id.rl_job:
                        pager.setCurrentItem(1);
                        break;
                    case R.id.rl_mine:
                        pager.setCurrentItem(2);
                        break;
                }
            }
        };
        todayTab.setOnClickListener(onClickListener);
        jobTab.setOnClickListener(onClickListener);
        mineTab.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {

    }

    /**
     * 设置底部标签的选择状态
     * @param position 当前pager位置
     */
    public void selectTab(int position){
        // Each case sets all three radios explicitly instead of relying on a RadioGroup; a
        // position outside 0 to 2 falls to default and leaves the tabs as they were.
        switch (position){
            case 0:
                todayRadio.setChecked(true);
                jobRadio.setChecked(false);
                mineRadio.setChecked(false);
                todayRadio.setTextColor(Color.parseColor("#26a69a"));
                jobRadio.setTextColor(Color.parseColor("#555555"));
                mineRadio.setTextColor(Color.parseColor("#555555"));
                break;
            case 1:
                jobRadio.setChecked(true);
                todayRadio.setChecked(false);
                mineRadio.setChecked(false);
                jobRadio.setTextColor(Color.parseColor("#26a69a"));
                todayRadio.setTextColor(Color.parseColor("#555555"));
                mineRadio.setTextColor(Color.parseColor("#555555"));
                break;
            case 2:
                mineRadio.setChecked(true);
                jobRadio.setChecked(false);
                todayRadio.setChecked(false);
                mineRadio.setTextColor(Color.parseColor("#26a69a"));
                todayRadio.setTextColor(Color.parseColor("#555555"));
                jobRadio.setTextColor(Color.parseColor("#555555"));
                break;
            default:
                break;
        }
    }

    /**
     * 设置适配器
     * @param fragmentAdapter 适配器
     * @param pageChangeListener pager监听器
     */
    public void setPagerAdapter(PagerFragmentAdapter fragmentAdapter,
                                ViewPager.OnPageChangeListener pageChangeListener){
        // A limit of 3 keeps up to three pages on each side of the current one alive, so with
        // three tabs no page is torn down when switching.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(fragmentAdapter);
        // setOnPageChangeListener holds a single listener, so a later call replaces this one.
        pager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 设置需要提醒的图标是否显示
     * @param isShow 是否显示
     */
    public void setRemindVisible(boolean isShow){
        // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
        if (isShow)remindIcon.setVisibility(View.VISIBLE);
        else remindIcon.setVisibility(View.GONE);
    }
}
