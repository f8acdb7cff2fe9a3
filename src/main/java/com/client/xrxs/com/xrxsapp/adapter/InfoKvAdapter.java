/*
 * Renders a list of name/value pairs as rows. For each position it inflates the given layout once,
 * fills the name and value text views, shows the key/value container and hides the required
 * marker. Each finished row is stored by position and returned as-is on later calls for that
 * position.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoKvAdapter extends ArrayAdapter<InfoKvAdapter.InfoItem> {
    private int layoutResId;
    /**
     * Keyed by list position. Once an entry is stored it is returned unchanged, so changes to an
     * item after its row was first built are not bound again, and convertView is never used.
     */
    Map<Integer, View> cache = new HashMap<>();

    public InfoKvAdapter(Context context, int layoutResId, List<InfoItem> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        InfoItem item = getItem(position);
        if (cache.containsKey(position)){
            view = cache.get(position);
        }else {
            // Inflated with a null parent, so the row is built only from the given layout
            // resource.
            view = LayoutInflater.from(getContext()).inflate(layoutResId, null);

            String name = item.getName();
            ((TextView) view.findViewById(R.id.id_info_item_kv_name)).setText(name);

            view.findViewById(R.id.id_info_item_kv).setVisibility(View.VISIBLE);
            String value = item.getValue();
            ((TextView) view.findViewById(R.id.id_info_item_kv_value)).setText(value);

            view.findViewById(R.id.id_info_item_kv_require).setVisibility(View.GONE);
            // Because of this store, the branch above runs at most once per position for this
            // adapter instance.
            cache.put(position,view);
        }
        return view;
    }

    public static class InfoItem{
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
