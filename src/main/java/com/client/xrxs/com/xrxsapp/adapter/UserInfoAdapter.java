/*
 * Renders profile fields as rows of three kinds chosen by getItemViewType. These are a text row
 * with label, required marker and value, a row with one picture, and a row with two pictures for
 * the idcodePic field. The view type decides which holder onCreateViewHolder builds, and
 * onBindViewHolder then tells the kinds apart by holder class. Every holder reports clicks to
 * UserInfoClickListener with the clicked view and layout position, so the caller can act per
 * field, and per side in the two-picture row.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.UserInfoDetailModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;

import java.util.List;

public class UserInfoAdapter extends RecyclerView.Adapter {
    /**
     * May be null. getItemCount then reports 0, so the binding methods never reach it.
     */
    private List<UserInfoDetailModel> items;

    private UserInfoClickListener listener;

    public UserInfoAdapter(List<UserInfoDetailModel> items, UserInfoClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type "4" marks a picture field: the field named idcodePic maps to 2, any other type-4
        // field maps to 1, and every other type, such as "0", maps to 0. getType must be non-null
        // because equals is called on it, and hasText guards the field name before its own equals.
        if (items.get(position).getType().equals("4")) {
            if (DeviceInfo.hasText(items.get(position).getFieldName())) {
                if (items.get(position).getFieldName().equals("idcodePic")) {
                    return 2;
                }
            }
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserInfoDetailModel itemModel = items.get(position);
        if (holder instanceof TextViewHolder) {
            // INVISIBLE rather than GONE keeps the marker's space, so labels line up whether a
            // field is required or not.
            if (DeviceInfo.equalsNullSafe(itemModel.getIsRequired(), "1")) {
                ((TextViewHolder) holder).flagView.setVisibility(View.VISIBLE);
            } else {
                ((TextViewHolder) holder).flagView.setVisibility(View.INVISIBLE);
            }
            // A null label becomes empty text, so a recycled row never keeps another field's
            // label.
            if (itemModel.getLabelName() != null) {
                ((TextViewHolder) holder).nameView.setText(itemModel.getLabelName());
            } else {
                ((TextViewHolder) holder).nameView.setText("");
            }
            // A description with text wins. Otherwise the field value's string form is shown,
            // looked up in dataSourceMap when there is one; otherwise the value is empty. For
            // example, value 2 with the map {"2": "Option B"} shows Option B, while value 7,
            // absent from the map, shows 7.
            if (DeviceInfo.hasText(itemModel.getFieldValueDesc())) {
                ((TextViewHolder) holder).valueView.setText(itemModel.getFieldValueDesc());
            } else if (itemModel.getFieldValue() != null && DeviceInfo.hasText(itemModel.getFieldValue().toString())) {
                String fieldValue = itemModel.getFieldValue().toString();
                if (itemModel.getDataSourceMap() != null) {
                    // The map entry is cast to CharSequence, so its values must be strings or
                    // other CharSequences or a ClassCastException is thrown.
                    if (itemModel.getDataSourceMap().containsKey(fieldValue)) {
                        ((TextViewHolder) holder).valueView.setText((CharSequence) itemModel.getDataSourceMap().get(fieldValue));
                    } else {
                        // For the one label compared here, the raw value is never shown, whether
                        // the map lacks the key or is missing. The row shows empty text instead.
                        if (DeviceInfo.equalsNullSafe(itemModel.getLabelName(), "简历")) {
                            ((TextViewHolder) holder).valueView.setText("");
                        } else {
                            ((TextViewHolder) holder).valueView.setText(fieldValue);
                        }
                    }
                } else {
                    if (DeviceInfo.equalsNullSafe(itemModel.getLabelName(), "简历")) {
                        ((TextViewHolder) holder).valueView.setText("");
                    } else {
                        ((TextViewHolder) holder).valueView.setText(fieldValue);
                    }
                }

            } else {
                ((TextViewHolder) holder).valueView.setText("");
            }

            // Labels whose text fields get number input; they match only on rows of type "0".
            String[] numLabels = {"手机", "银行卡号", "公积金账号", "QQ", "生日", "年龄", "联系手机", "紧急联系电话"};
            // Input type is set in both branches on every bind, since a recycled holder may still
            // carry the number type from another row.
            if (itemModel.getType().equals("0") && itemModel.getLabelName() != null && DeviceInfo.inArray(itemModel.getLabelName(), numLabels)) {
                ((TextViewHolder) holder).valueView.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            } else {
                ((TextViewHolder) holder).valueView.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            }
            // A null or "0" max length clears the hint. Otherwise a value such as 20 builds a hint
            // containing 20, which shows only while the field is empty.
            if (itemModel.getMaxLength() == null || itemModel.getMaxLength().equals("0")) {
                ((TextViewHolder) holder).valueView.setHint("");
            } else {
                ((TextViewHolder) holder).valueView.setHint("长度" + itemModel.getMaxLength() + "以内");
            }
            ((TextViewHolder) holder).valueView.setEnabled(false);

        } else if (holder instanceof PhotoViewHolder) {
            // Falls back to a fixed label when the field has none.
            if (itemModel.getLabelName() != null) {
                ((PhotoViewHolder) holder).textView.setText(itemModel.getLabelName());
            } else {
                ((PhotoViewHolder) holder).textView.setText("照片");
            }
        } else if (holder instanceof IdCardViewHolder) {
            ((IdCardViewHolder) holder).leftText.setText("身份证正面");
            ((IdCardViewHolder) holder).rightText.setText("身份证背面");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type outside 0 to 2, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0://文本
                View textView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_info_text, parent, false);
                viewHolder = new TextViewHolder(textView);
                break;
            case 1://一个图片
                View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_info_pic_1, parent, false);
                viewHolder = new PhotoViewHolder(photoView);
                break;
            case 2://两个图片
                View idcardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_info_pic_2, parent, false);
                viewHolder = new IdCardViewHolder(idcardView);
                break;
        }

        return viewHolder;
    }

    private class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView flagView;
        TextView nameView;
        EditText valueView;

        public TextViewHolder(View view) {
            super(view);
            flagView = (TextView) view.findViewById(R.id.tv_flag);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            valueView = (EditText) view.findViewById(R.id.et_value);
            // Text rows take clicks on the whole row view. Every bind disables the value field, so
            // the row only displays the value.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        ImageView iconView;

        public PhotoViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_center);
            textView = (TextView) view.findViewById(R.id.tv_center);
            // In this row only the picture takes clicks, not the label.
            iconView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    private class IdCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView leftText;
        TextView rightText;
        ImageView leftIcon;
        ImageView rightIcon;

        public IdCardViewHolder(View view) {
            super(view);
            leftIcon = (ImageView) view.findViewById(R.id.iv_left);
            rightIcon = (ImageView) view.findViewById(R.id.iv_right);
            leftText = (TextView) view.findViewById(R.id.tv_left);
            rightText = (TextView) view.findViewById(R.id.tv_right);
            // Both pictures share one handler and report the same position. The caller tells left
            // from right by the view passed in, for example by comparing its id with iv_left or
            // iv_right.
            leftIcon.setOnClickListener(this);
            rightIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    public interface UserInfoClickListener {
        void onItemClick(View view, int position);
    }
}
