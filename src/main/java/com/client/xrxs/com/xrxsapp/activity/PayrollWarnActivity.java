/*
 * Prompt screen urging the user to set a payroll query password. It has two exits. The
 * set-password button opens PayrollPasswordActivity with isSet true, and the other button opens
 * PayrollListActivity. Both exits finish this activity, so back does not return to the prompt.
 * initViews fills in the notice text and styles the title bar.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

public class PayrollWarnActivity extends BaseActivity {
    private TitleBar titleBar;

    /**
     * 初始化视图
     */
    private void initViews() {
        // The notice is built from HTML so that two differently coloured segments fit in a single
        // TextView.
        TextView mark = (TextView) findViewById(R.id.id_payroll_warn_mark);
        mark.setText(Html.fromHtml("<font color=\"#ff6915\" size=\"9px\">[温馨提示] </font><font color=\"#999999\" size=\"9px\">为了保证您的工资隐私，请您尽快设置您的工资条查询密码</font>"));

        titleBar = (TitleBar) findViewById(R.id.title_bar);

        titleBar.setImmersive(statusBarTinted);
        // The 40 dp height is converted to pixels for the current screen density.
        titleBar.setHeight(DensityUtil.dpToPx(this, 40));
        titleBar.setBackgroundColor(Color.parseColor("#26A69A"));
        titleBar.setTitle("工资条");
        titleBar.setTitleSize(16);
        titleBar.setTitleColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * The window feature is requested before setContentView, and initViews runs after it, since
     * initViews looks up views in the layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_payroll_warn);
        this.initViews();
        this.findViewById(R.id.id_payroll_pw_set).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startPageWithBooleanExtra(PayrollPasswordActivity.class, "isSet", true);
                finish();
            }
        });
        this.findViewById(R.id.id_payroll_to_listview_list).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startPage(PayrollListActivity.class);
                finish();
            }
        });
    }

    /**
     * onPause and onResume bracket the analytics page "PayrollWarn".
     */
    public void onPause() {
        MobclickAgent.onPageEnd("PayrollWarn");
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PayrollWarn");
    }
}
