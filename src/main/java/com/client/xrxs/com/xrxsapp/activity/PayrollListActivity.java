/*
 * Lists the payroll months. onCreate installs the row click listener and then calls
 * loadPayrollList, which fetches the list through the login-aware subscription helper. On a zero
 * code, showList turns each raw map into a PayrollItemModel and binds a PayrollAdapter. If the
 * list is null or empty, it shows the empty marker instead. Tapping a row reads its model back
 * from the adapter and opens PayrollDetailActivity, passing the model's yearmo under "yearmo", the
 * key that screen reads.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.PayrollAdapter;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.PayrollAttendanceApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.bean.ApiResultList;
import com.client.xrxs.com.xrxsapp.bean.PayrollItemModel;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayrollListActivity extends BaseActivity {

    /**
     * The adapter item is cast to PayrollItemModel. That holds because showList is the only place
     * in this file that binds an adapter, and it binds one built from those models.
     */
    private void openDetail(int position) {

        PayrollItemModel itemModel = (PayrollItemModel) ((ListView) findViewById(R.id.id_payroll_listview_list)).getAdapter().getItem(position);
        startPageWithStringExtra(PayrollDetailActivity.class, "yearmo", itemModel.getYearmo());
    }

    private void showList(List list) {
        View mark = findViewById(R.id.id_payroll_listview_list_no);
        // A null list and an empty list are treated alike: the marker becomes visible and any
        // adapter already bound is left as it was.
        if (list != null && list.size() > 0) {
            mark.setVisibility(View.GONE);
            List<PayrollItemModel> items = new ArrayList<>();

            // Each element must be a Map. Models are added in response order, so a list position
            // matches the response index.
            for (int i = 0; i < list.size(); i++) {
                PayrollItemModel itemModel = PayrollItemModel.transfer((Map) list.get(i));
                items.add(itemModel);
            }

            PayrollAdapter adapter = new PayrollAdapter(this, R.layout.payroll_item, items);
            ListView listView = (ListView) findViewById(R.id.id_payroll_listview_list);
            listView.setAdapter(adapter);
        } else {
            mark.setVisibility(View.VISIBLE);
        }
    }
    private void loadPayrollList() {

        PayrollAttendanceApi payrollApi = RetrofitFactory.createService(PayrollAttendanceApi.class);
        ApiResponseHandler.subscribeListWithLogin(payrollApi.getPayrollList(), this, new ApiCallback() {
            // A non-zero code toasts the server message. Exceptions raised while converting or
            // binding are caught, and the list stays as it was.
            public void handleResult(ApiResultList result) {
                try {
                    if (result.getCode()!=0) {
                        Toasts.makeCenteredToast(result.getMessage(),getApplication()).show();
                    } else {
                        showList(result.getData());
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onNext(Object o) {
                handleResult((ApiResultList) o);
            }
        });
    }

    /**
     * The click listener is attached before the load starts, so it is already in place when the
     * adapter is bound.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_payroll_list);
        ListView listView = (ListView) this.findViewById(R.id.id_payroll_listview_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(position);
            }
        });
        this.loadPayrollList();
    }

    /**
     * onPause and onResume bracket the analytics page "PayrollList".
     */
    public void onPause() {
        MobclickAgent.onPageEnd("PayrollList");
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PayrollList");
    }
}
