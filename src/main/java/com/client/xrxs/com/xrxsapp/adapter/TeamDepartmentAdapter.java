/*
 * Lays out a team department's detail cards, optionally headed by a header card. headerVisible,
 * computed from the first item's type, decides the view type of position 0, and the holder's class
 * then picks header or detail binding. Each detail card builds a nested RecyclerView: types "0"
 * and "6" get a two-column DepartmentGridAdapter, other numeric types get a
 * DepartmentProgressAdapter in a linear list, and type 7 also shows an extra line from the item's
 * meta. Taps on the main layout, the nested list and the header's cancel icon all reach one
 * DepartmentItemClickListener with the layout position.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.MyteamDepartmentDetailListModel;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.client.xrxs.com.xrxsapp.util.SpanUtils;
import com.client.xrxs.com.xrxsapp.widget.FullyGridLayoutManager;
import com.client.xrxs.com.xrxsapp.widget.FullyLinearLayoutManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Department detail list. The first item may be a header, marked by a null type; every other item
 * needs a numeric type string.
 */
public class TeamDepartmentAdapter extends RecyclerView.Adapter {

    /**
     * Starts true but is replaced in the constructor; after that only refreshHeaderState changes
     * it.
     */
    private boolean headerVisible = true;
    /**
     * Held by reference. getItemCount, getItemViewType and binding all read it live, so every
     * change must be followed by a notify call.
     */
    private List<MyteamDepartmentDetailListModel> modelList;
    private Activity activity;
    /**
     * May be null; both holders check it before reporting a click.
     */
    private DepartmentItemClickListener listener;

    /**
     * modelList must be non-null, because it is read at once for the header check.
     */
    public TeamDepartmentAdapter(Activity activity,List<MyteamDepartmentDetailListModel> modelList,DepartmentItemClickListener listener) {
        this.activity = activity;
        this.modelList = modelList;
        this.listener = listener;
        // Evaluated once here. After the list's first item changes, call refreshHeaderState before
        // notifying, or the view types will be wrong.
        headerVisible = (modelList.size() > 0 && modelList.get(0).getType() == null);
    }

    /**
     * Re-evaluates whether the first item is the header: the header item has no type.
     */
    public void refreshHeaderState(){
        // Example: a first item whose type is null gives true; an empty list, or a first item with
        // type "3", gives false.
        headerVisible = (modelList.size() > 0 && modelList.get(0).getType() == null);
    }



    @Override
    public int getItemCount() {
        return modelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the header and 1 a detail card; onCreateViewHolder uses the same values.
        if (headerVisible && position == 0){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Detail cards show the top spacer only at position 0 and the bottom spacer only at the
        // last position. With a header at 0, the first card at 1 gets no top spacer, and a list
        // holding one detail card gets the top spacer but no bottom one.
        MyteamDepartmentDetailListModel model = modelList.get(position);
        // The header's holder type follows getItemViewType, so a null-type first item is bound as
        // the header only while headerVisible is true.
        if (holder instanceof DepartmentHeaderViewHolder){
            // Without an icon url a bundled icon is set, so a recycled holder never keeps another
            // item's image.
            if (DeviceInfo.hasText(model.getIconUrl())){
                ImageUtils.displayImage(((DepartmentHeaderViewHolder)holder).iconView,model.getIconUrl());
            }else {
                ((DepartmentHeaderViewHolder)holder).iconView.setImageResource(R.mipmap.myteam_department_header_icon_remind);
            }
            ((DepartmentHeaderViewHolder)holder).contentView.setText(model.getTitle());
        }else {
            //spacing above the first and below the last item
            if (position == 0){
                ((DepartmentViewHolder)holder).topView.setVisibility(View.VISIBLE);
                ((DepartmentViewHolder)holder).bottomView.setVisibility(View.GONE);
            }else if (position == modelList.size()-1){
                ((DepartmentViewHolder)holder).topView.setVisibility(View.GONE);
                ((DepartmentViewHolder)holder).bottomView.setVisibility(View.VISIBLE);
            }else {
                ((DepartmentViewHolder)holder).topView.setVisibility(View.GONE);
                ((DepartmentViewHolder)holder).bottomView.setVisibility(View.GONE);
            }
            ((DepartmentViewHolder)holder).detailLayout.setVisibility(View.VISIBLE);

            // Detail cards use the same icon fallback as the header, for the same recycling
            // reason.
            if (DeviceInfo.hasText(model.getIconUrl())){
                ImageUtils.displayImage(((DepartmentViewHolder)holder).iconView,model.getIconUrl());
            }else {
                ((DepartmentViewHolder)holder).iconView.setImageResource(R.mipmap.myteam_department_header_icon_remind);
            }
            ((DepartmentViewHolder)holder).titleView.setText(model.getTitle());
            ((DepartmentViewHolder)holder).contentView.setText(Html.fromHtml(model.getContent()));

            // The model's isOpen flag alone decides whether the detail section is shown, and the
            // arrow icon follows it. Because the flag lives on the model, the state survives
            // recycling.
            if (model.isOpen()){
                ((DepartmentViewHolder)holder).detailLayout.setVisibility(View.VISIBLE);
                ((DepartmentViewHolder) holder).openIcon.setImageResource(R.mipmap.arrow_close_gray_top);
            }else {
                ((DepartmentViewHolder)holder).detailLayout.setVisibility(View.GONE);
                ((DepartmentViewHolder) holder).openIcon.setImageResource(R.mipmap.arrow_open_gray_bottom);
            }

            int type;
            //types "0" and "6" are shown as a grid, all others as a list
            if (!DeviceInfo.equalsNullSafe(model.getType(),"0") && !DeviceInfo.equalsNullSafe(model.getType(),"6")){
                // A non-numeric or null type throws NumberFormatException here. A new nested
                // adapter is built on every bind, so no nested state is carried across binds.
                DepartmentProgressAdapter progressAdapter = new DepartmentProgressAdapter(activity,Integer.parseInt(model.getType()), model.getDataList());
                ((DepartmentViewHolder) holder).recyclerView.setLayoutManager(new FullyLinearLayoutManager(activity));
                ((DepartmentViewHolder) holder).recyclerView.setAdapter(progressAdapter);
                // Parsed a second time for the switch; the value is the one already given to the
                // progress adapter.
                type = Integer.parseInt(model.getType());
                switch (type){
                    // Type 7 adds an extra line built from the item's meta, so getMeta must be
                    // non-null for that type.
                    case 7:
                        ((DepartmentViewHolder) holder).extraLayout.setVisibility(View.VISIBLE);
                        ((DepartmentViewHolder) holder).extraView.setText(new SpanUtils(activity)
                                .append("\u4eba\u5747\u5f02\u5e38\u8003\u52e4")
                                .setForegroundColor(Color.parseColor("#999999")).clearStyle()
                                .setFontSize(DensityUtil.dpToPx(activity,12),false)
                                .append(" "+model.getMeta().getUnusual()+" ")
                                .setForegroundColor(Color.parseColor("#31D5A1"))
                                .setFontSize(DensityUtil.dpToPx(activity,16),false)
                                .append("\u6b21")
                                .setForegroundColor(Color.parseColor("#999999")).clearStyle()
                                .setFontSize(DensityUtil.dpToPx(activity,12),false)
                                .create());
                        break;
                    // Hides the extra line again on holders recycled from a type 7 item.
                    default:
                        ((DepartmentViewHolder) holder).extraLayout.setVisibility(View.GONE);
                        break;
                }
            }else {
                // This branch is reached for the "0" and "6" types, which the grid adapter
                // receives as 0 or 6. extraLayout is hidden here as well, because a holder reused
                // from a type 7 card would still show it.
                type = Integer.parseInt(model.getType());
                DepartmentGridAdapter adapter = new DepartmentGridAdapter(activity,type,model.getDataList());
                // Grid types lay out their data in two columns.
                int columnCount = 2;

                ((DepartmentViewHolder) holder).recyclerView.setLayoutManager(new FullyGridLayoutManager(activity,columnCount));

                ((DepartmentViewHolder) holder).recyclerView.setAdapter(adapter);

                ((DepartmentViewHolder) holder).extraLayout.setVisibility(View.GONE);

            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
            // viewType comes from getItemViewType, which only returns 0 or 1.
            switch (viewType){
                case 0:
                    holder = new DepartmentHeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myteam_department_header, viewGroup, false));
                    break;
                case 1:
                    holder = new DepartmentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myteam_department, viewGroup, false));
                    break;
            }
        return holder;
    }

    /**
     * Holder of a detail card. It listens for clicks on mainLayout and for touches on the nested
     * list, so a tap inside the list also follows the card's click path.
     */
    private class DepartmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnTouchListener{

        /**
         * Spacer views that binding turns on or off by position.
         */
        View topView;
        View bottomView;
        RoundedImageView iconView;
        TextView titleView;
        TextView contentView;
        LinearLayout mainLayout;
        ImageView openIcon;
        RecyclerView recyclerView;
        /**
         * Collapsible section, shown only while the model is open.
         */
        LinearLayout detailLayout;
        /**
         * The extra line, visible only on type 7 cards.
         */
        LinearLayout extraLayout;
        TextView extraView;
        CardView cardView;

        public DepartmentViewHolder(View itemView) {
            super(itemView);

            topView = itemView.findViewById(R.id.view_top);
            bottomView = itemView.findViewById(R.id.view_bottom);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.ll_main);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.ll_detail);
            extraLayout = (LinearLayout) itemView.findViewById(R.id.ll_extra);
            openIcon = (ImageView) itemView.findViewById(R.id.iv_open);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            extraView = (TextView) itemView.findViewById(R.id.tv_extra);
            iconView = (RoundedImageView) itemView.findViewById(R.id.riv_icon);

            // Each holder keeps one animator, while the adapter and layout manager are replaced on
            // every bind.
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The nested list's size does not change with its contents.
            recyclerView.setHasFixedSize(true);

            mainLayout.setOnClickListener(this);
            // Touches on the nested list are also replayed on the main layout, so a tap there
            // reaches mainLayout's click listener.
            recyclerView.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the tapped view with the row's current layout position.
            if (listener != null){
                listener.onItemClick(v,getLayoutPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            //forward touches on the nested list to the main layout so the item still reacts to clicks
            MotionEvent forwarded = MotionEvent.obtain(event);
            forwarded.setLocation(event.getX(),event.getY() + mainLayout.getHeight() - detailLayout.getHeight());
            // Example: with mainLayout 300 px and detailLayout 200 px high, a touch at y=50 in the
            // list is replayed at y=150.
            mainLayout.onTouchEvent(forwarded);
            // Returns the copy to the MotionEvent pool; it must not be used after this.
            forwarded.recycle();
            // Returning false lets the nested list still receive the touch itself, at its own
            // coordinates, since only a copy was moved.
            return false;
        }
    }

    /**
     * Header card; only its cancel icon reports clicks, with the header's position.
     */
    private class DepartmentHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView contentView;
        ImageView cancelIcon;
        ImageView iconView;

        public DepartmentHeaderViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            iconView = (ImageView)itemView.findViewById(R.id.iv_icon);
            cancelIcon = (ImageView) itemView.findViewById(R.id.iv_cancel);
            cancelIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The detail cards use the same listener, so implementers tell a cancel tap apart by
            // its view.
            if (listener != null){
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Receives the tapped view and its layout position, for both the header and detail cards.
     */
    public interface DepartmentItemClickListener{
        void onItemClick(View v, int position);
    }
}
