/*
 * Renders payroll summary rows, inflating the given layout once per position and storing the built
 * view by position for reuse. Each row shows the item's name with its year and month, a
 * begin-to-end range, and the actual pay, counted days and pre-tax salary. Any null text field is
 * shown as an empty string.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.PayrollItemModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayrollAdapter extends ArrayAdapter<PayrollItemModel> {
    private int layoutResId;
    /**
     * Entries are never removed or replaced, so a position's row keeps the content it had when
     * first built.
     */
    private Map<Integer, View> viewCache = new HashMap<>();

    public PayrollAdapter(Context context, int layoutResId, List<PayrollItemModel> payrollItemModels) {
        super(context, layoutResId, payrollItemModels);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (viewCache.containsKey(position)){
            view = viewCache.get(position);
        }else {
            // The item is read only when a row is first built. yearmo must be a decimal integer
            // string, because Integer.valueOf throws NumberFormatException otherwise. Dividing by
            // 100 gives the year and the remainder gives the month, which %d prints without a
            // leading zero.
            PayrollItemModel item = getItem(position);
            view = LayoutInflater.from(getContext()).inflate(layoutResId, null);

            // yearmo is encoded as yyyyMM
            Integer yearmo = Integer.valueOf(item.getYearmo());
            ((TextView) view.findViewById(R.id.id_payroll_list_item_yearmo)).setText(
                    String.format("%s %d年%d月", item.getName(), yearmo / 100, yearmo % 100)
            );
            ((TextView) view.findViewById(R.id.id_payroll_list_item_range)).setText(
                    (item.getBeginMd() == null ? "" : item.getBeginMd()) + " 至" + (item.getEndMd() == null ? "" : item.getEndMd())
            );

            ((TextView) view.findViewById(R.id.id_payroll_list_item_actualPay)).setText(
                    item.getActualPay() == null ? "" : item.getActualPay()
            );

            ((TextView) view.findViewById(R.id.id_payroll_list_item_calDays)).setText(
                    item.getCalDays() == null ? "" : item.getCalDays()
            );

            ((TextView) view.findViewById(R.id.id_payroll_list_item_salaryBeforeTax)).setText(
                    item.getSalaryBeforeTax() == null ? "" : item.getSalaryBeforeTax()
            );
            // Later calls for this position return this view unchanged and ignore convertView.
            viewCache.put(position,view);
        }
        return view;
    }
}
