/*
 * Shows a centered dialog that pages through a list of DimensionModel entries in a ViewPager, with
 * a close icon that dismisses it and a five-button RadioGroup that follows the current page. The
 * constructor stores the activity, list and start index before initView runs, because initView
 * builds the adapter and the start page from those fields. The pager opens at a large page number
 * offset by checkPosition. Each page change checks the radio button for the page number modulo 5.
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
import com.client.xrxs.com.xrxsapp.adapter.DimensionPagerAdapter;
import com.client.xrxs.com.xrxsapp.bean.DimensionModel;

import java.util.List;

public class AbilityDialog extends Dialog {

    private Activity mActivity;
    private List<DimensionModel> dimensionModelList;
    /**
     * Index of the radio button to check first. Only 0 to 4 line up with a button, since the start
     * page modulo 5 equals this value in that range.
     */
    private int checkPosition;

    public AbilityDialog(Activity activity, List<DimensionModel> dimensionModelList, int checkPosition) {
        super(activity, R.style.dialog);
        mActivity = activity;
        this.dimensionModelList = dimensionModelList;
        this.checkPosition = checkPosition;
        setContentView(R.layout.dialog_ability);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
        // Touches outside the window don't close it, but the back key still does, and the close
        // icon is the other way out.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private void initView() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        ImageView iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new DimensionPagerAdapter(mActivity, dimensionModelList));
        // The listener is attached before setCurrentItem, so the jump to the start page also
        // updates the radio group.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position % 5) {
                    case 0:
                        radioGroup.check(R.id.rb_0);
                        break;
                    case 1:
                        radioGroup.check(R.id.rb_1);
                        break;
                    case 2:
                        radioGroup.check(R.id.rb_2);
                        break;
                    case 3:
                        radioGroup.check(R.id.rb_3);
                        break;
                    case 4:
                        radioGroup.check(R.id.rb_4);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 1073741820 is a multiple of 5, so the start page modulo 5 equals checkPosition. For
        // example, checkPosition 2 gives page 1073741822, and rb_2 is checked.
        viewPager.setCurrentItem(1073741820 + checkPosition);
    }
}
