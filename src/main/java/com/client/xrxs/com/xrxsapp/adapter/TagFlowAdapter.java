/*
 * Builds one pill-shaped view per tag for a flow layout, showing the tag name and a support count
 * capped at 99. An entry with neither a name nor an id becomes the add-tag placeholder, which has
 * a gray background and no count. Real tags use white text on a filled background when the current
 * user has already supported them, and colored text otherwise. Every view's opacity rises with its
 * support count.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.TagModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class TagFlowAdapter extends TagAdapter {
    private List<TagModel> tags;
    private Activity activity;
    public TagFlowAdapter(Activity activity, List<TagModel> tags) {
        super(tags);
        this.activity = activity;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_person_tag, parent, false);
        LinearLayout main = (LinearLayout) view.findViewById(R.id.ll_main);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView flag = (TextView) view.findViewById(R.id.tv_flag);
        TextView amount = (TextView) view.findViewById(R.id.tv_amount);
        String tagName =tags.get(position).getTagName();
        int num = tags.get(position).getSupport();
        // The cap affects only the displayed number; for example, 150 supports shows "99". The
        // opacity step below uses the uncapped count.
        if (num > 99) {
            num = 99;
        }
        amount.setText(num + "");
        // an entry without name and id is the "add tag" placeholder
        if (DeviceInfo.isEmptyOrNull(tagName) && DeviceInfo.isEmptyOrNull(tags.get(position).getId())) {
            name.setText("+ 添加印象");
            main.setBackgroundResource(R.drawable.shape_gray_add_tag);
            name.setTextColor(Color.parseColor("#646464"));
            flag.setVisibility(View.GONE);
            amount.setVisibility(View.GONE);
        } else {
            name.setText(tagName);
            main.setBackgroundResource(R.drawable.shape_green_circle_button);
            name.setTextColor(Color.WHITE);
            amount.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the flag's space in the layout, so a zero count hides the flag
            // without shrinking the pill.
            if (num == 0)
                flag.setVisibility(View.INVISIBLE);
            else
                flag.setVisibility(View.VISIBLE);
            // Only the exact string "1" counts as already supported, and equalsNullSafe lets a
            // null value fall to the else branch. Either branch overrides the text color and
            // background set just above.
            if (DeviceInfo.equalsNullSafe(tags.get(position).getIsAlreadySupport(), "1")) {
                name.setTextColor(Color.parseColor("#FFFFFF"));
                flag.setTextColor(Color.parseColor("#FFFFFF"));
                amount.setTextColor(Color.parseColor("#FFFFFF"));
                main.setBackgroundResource(R.drawable.shape_green_circle_button);
            } else {
                name.setTextColor(Color.parseColor("#00A597"));
                flag.setTextColor(Color.parseColor("#00A597"));
                amount.setTextColor(Color.parseColor("#00A597"));
                main.setBackgroundResource(R.drawable.shape_green_tag_selected);
            }
        }
        // Opacity steps on the raw support count: 0 gives 0.4, 1 to 4 gives 0.6, 5 to 19 gives
        // 0.8, and 20 or more gives 1.0. Placeholder entries also get whichever step their count
        // selects.
        view.setAlpha(tags.get(position).getSupport() == 0 ? 0.4f : tags.get(position).getSupport() < 5 ? 0.6f : tags.get(position).getSupport() < 20 ? 0.8f : 1.0f);
        return view;
    }
}
