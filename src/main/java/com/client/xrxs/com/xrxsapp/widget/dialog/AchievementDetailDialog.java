/*
 * Shows a full-screen dialog that pages through AchievementModel entries in a ViewPager, with a
 * close icon that dismisses it. A three-button RadioGroup tracks the page number modulo 3. The
 * list and start index are stored before initView builds the adapter from them, and the pager
 * begins at a large page number offset by checkPosition.
 */
package com.client.xrxs.com.xrxsapp.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.AchievementPagerAdapter;
import com.client.xrxs.com.xrxsapp.bean.AchievementModel;

import java.util.List;

public class AchievementDetailDialog extends Dialog {

    private Activity mActivity;
    private List<AchievementModel> achievementList;
    private int checkPosition;

    public AchievementDetailDialog(Activity activity, List<AchievementModel> achievementList, int checkPosition) {
        super(activity, R.style.dialog);
        mActivity = activity;
        this.achievementList = achievementList;
        this.checkPosition = checkPosition;
        setContentView(R.layout.dialog_achievement_detail);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
        // Outside touches are ignored, so only the back key and iv_close dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private void initView() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new AchievementPagerAdapter(mActivity, achievementList));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only three buttons exist, so pages cycle through rb_0, rb_1 and rb_2 whatever
                // the list length.
                switch (position % 3) {
                    case 0:
                        radioGroup.check(R.id.rb_0);
                        break;
                    case 1:
                        radioGroup.check(R.id.rb_1);
                        break;
                    case 2:
                        radioGroup.check(R.id.rb_2);
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 1073741823 is divisible by 3, so the start page modulo 3 equals checkPosition for values
        // 0 to 2. For example, checkPosition 1 gives page 1073741824, and rb_1 is checked.
        viewPager.setCurrentItem(1073741823 + checkPosition);
    }
}
