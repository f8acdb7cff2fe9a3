/*
 * Shows one month's payroll in detail. onCreate sets the layout and calls loadPayroll, which reads
 * the "yearmo" intent extra and requests the detail through the login-aware subscription helper. A
 * zero result code stores the response map in payrollData, and showPayroll then fills a key/value
 * list from its "payrollDetail" part and three header text views from its "payrollBasic" part. A
 * non-zero code only shows the server message in a toast. payrollData is the one piece of state
 * the rendering methods share, so they can only run after it has been set.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.InfoKvAdapter;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.PayrollAttendanceApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PayrollDetailActivity extends BaseActivity {
    /**
     * Month key taken from the intent. It must be set before requestPayrollDetail runs, because it
     * is passed as the request argument.
     */
    private String yearMo;
    private Map<String,Object> payrollData=null;

    public void loadPayroll() {
        this.yearMo = this.getIntent().getStringExtra("yearmo");
        this.requestPayrollDetail();
    }

    public void showPayroll() {
        // Runs only from the success branch, after payrollData is set. Both buildDetailItems
        // and showPayrollBasic dereference it.
        InfoKvAdapter adapter = new InfoKvAdapter(this, R.layout.info_list_item, this.buildDetailItems());
        ListView listView = (ListView)this.findViewById(R.id.id_payroll_detail);
        listView.setAdapter(adapter);
        showPayrollBasic();
    }
    private void showPayrollBasic(){
        TextView titleTv=(TextView)findViewById(R.id.id_payroll_detail_title_1);
        TextView contentTv=(TextView)findViewById(R.id.id_payroll_detail_title_2);
        TextView descTv=(TextView)findViewById(R.id.id_payroll_detail_titl_3);
        // Every field is cast to String. A key missing from payrollBasic is concatenated or
        // formatted as the text "null" rather than failing.
        LinkedHashMap data=(LinkedHashMap)payrollData.get("payrollBasic");
        titleTv.setText((String)data.get("name")+" "+(String)data.get("yearmo"));
        contentTv.setText("（"+(String)data.get("beginMd")+"至"+(String)data.get("endMd")+"）");
        descTv.setText(String.format("本月实发工资：%s元  计薪天数：%s",(String)data.get("actualPay"),(String)data.get("calDays")));
    }

    public void requestPayrollDetail() {
        PayrollAttendanceApi payrollApi = RetrofitFactory.createService(PayrollAttendanceApi.class);
        ApiResponseHandler.subscribeWithLogin(payrollApi.getPayrollDetail(yearMo), this, new ApiCallback() {
            @Override
            public void onNext(Object o) {
                handleResult((ApiResult) o);
            }

            public void handleResult(ApiResult result) {
                // Any exception thrown while rendering, such as a ClassCastException from a
                // response of another shape, is caught here and the screen stays unfilled.
                try {
                    // A non-zero code means the server refused the request: its message is toasted
                    // and nothing is rendered.
                    if (result.getCode() !=  0) {
                        Toasts.makeCenteredToast(result.getMessage(),getApplication()).show();
                    } else {
                        // Assign before showPayroll, which reads this field.
                        payrollData = result.getData();
                        showPayroll();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Row order follows the "header" list. Each header entry gives its "field_name" as the label
     * and its "field" as the key into the "data" map. Example: header [{field:"base",
     * field_name:"Base"}] with data {base:"5000"} gives one row, Base / 5000. A header field that
     * is absent from data gives a row with a null value.
     */
    private List<InfoKvAdapter.InfoItem> buildDetailItems() {
        List<InfoKvAdapter.InfoItem> data = new ArrayList();
        LinkedHashMap payrollDetail = (LinkedHashMap)payrollData.get("payrollDetail");
        ArrayList headDataList=(ArrayList)payrollDetail.get("header");
        LinkedHashMap valueDataMap=(LinkedHashMap)payrollDetail.get("data");
        for(LinkedHashMap item:(ArrayList<LinkedHashMap>)headDataList){
            InfoKvAdapter.InfoItem clItem = new InfoKvAdapter.InfoItem();
            clItem.setName((String)item.get("field_name"));
            clItem.setValue((String)valueDataMap.get((String)item.get("field")));
            data.add(clItem);
        }
        return data;
    }

    /**
     * The layout has to be in place before loadPayroll, because the success path looks up views by
     * id.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.payroll_detail);
        this.loadPayroll();
    }

    /**
     * onPause and onResume bracket the analytics page "PayrollDetail".
     */
    public void onPause() {
        MobclickAgent.onPageEnd("PayrollDetail");
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PayrollDetail");
    }
}
