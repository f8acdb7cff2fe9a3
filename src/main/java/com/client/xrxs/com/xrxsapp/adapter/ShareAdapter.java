/*
 * Binds share models into list rows in one of two modes fixed at construction by shareType. The
 * mode picks the row layout in onCreateViewHolder, decides in onBindViewHolder whether the content
 * title is filled, and decides in the holder whether the h5 block takes clicks. Each row shows an
 * avatar or a two-letter fallback, a time, and an h5 icon and title. Click and long-click events
 * are passed to the listener as the row's layout position plus a flag that is true only in shared
 * mode.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.ShareModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Lists shared items or collected items, depending on the share type.
 */
public class ShareAdapter extends RecyclerView.Adapter{


    private Activity activity;
    private int shareType = 0;//0 shows shared items, any other value collected items
    private List<ShareModel> shareList;
    /**
     * May be null, in which case clicks and long clicks are ignored.
     */
    private ShareItemClickListener listener;

    public ShareAdapter(Activity activity,int shareType,List<ShareModel> shareList,ShareItemClickListener listener) {
        this.activity = activity;
        this.shareType = shareType;
        this.shareList = shareList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return shareList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
        ShareModel shareModel = shareList.get(position);
        String name = shareModel.getName();
        shareViewHolder.nameView.setText(name);
        if (DeviceInfo.isEmptyOrNull(shareModel.getAvatar())){
            //without an avatar, show the last two characters of the name instead
            String initials = name;
            if (name.length()>2){
                // Example: a name "abcd" gives "cd", while a name of two or fewer characters is
                // shown whole.
                initials = name.substring(name.length()-2,name.length());
            }else {
                initials = name;
            }
            shareViewHolder.imgNameView.setText(initials);
            shareViewHolder.imgNameView.setVisibility(View.VISIBLE);
            // A colour resource is set as the image, giving a plain coloured circle behind the
            // initials.
            shareViewHolder.avatarView.setImageResource(R.color.green_light);
        }else {
            // Recycled holders may still show initials from an earlier row, so the text is hidden
            // here.
            shareViewHolder.imgNameView.setVisibility(View.GONE);
            ImageUtils.displayImage(shareViewHolder.avatarView, shareModel.getAvatar());
        }

        shareViewHolder.timeView.setText(shareModel.getTime());
        // The default icon is shown while loading or when no icon is given.
        ImageUtils.displayImageWithStub(shareViewHolder.iconView, shareModel.getIcon(), R.mipmap.myshare_default_icon);

        //image type "1" fills the icon, everything else is shown inside it
        if (DeviceInfo.hasText(shareModel.getImageType()) && DeviceInfo.equalsNullSafe(shareModel.getImageType(),"1")){
            shareViewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else {
            shareViewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        shareViewHolder.h5TitleView.setText(shareModel.getTitle());

        // Only the final row shows the extra margin view, and it is reset to GONE on rows that are
        // not last.
        if (position == shareList.size()-1){
            shareViewHolder.marginView.setVisibility(View.VISIBLE);
        }else {
            shareViewHolder.marginView.setVisibility(View.GONE);
        }

        // In collected mode the title view is neither filled nor changed.
        if (shareType == 0){
            shareViewHolder.titleView.setText(shareModel.getContent());

            //hide the title when there is no content
            if (DeviceInfo.isEmptyOrNull(shareModel.getContent())){
                shareViewHolder.titleView.setVisibility(View.GONE);
            }else {
                shareViewHolder.titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;

        // Both layouts must provide every id the holder looks up, since the same holder class
        // serves both.
        if (shareType == 0) {
            holder = new ShareViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_share, viewGroup, false));
        }else {
            holder = new ShareViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_collection, viewGroup, false));
        }
        return holder;
    }

    /**
     * One instance serves as the click and long-click listener for its own views, registered once
     * when the holder is created.
     */
    private class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        TextView nameView;
        TextView timeView;
        TextView titleView;
        TextView imgNameView;
        TextView h5TitleView;
        RoundedImageView avatarView;
        ImageView iconView;
        LinearLayout mainLayout;
        LinearLayout h5Layout;
        View marginView;

        private ShareViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            imgNameView = (TextView) itemView.findViewById(R.id.tv_img_name);
            h5TitleView = (TextView) itemView.findViewById(R.id.tv_h5_title);
            avatarView = (RoundedImageView) itemView.findViewById(R.id.riv_head);
            iconView = (ImageView) itemView.findViewById(R.id.iv_h5_icon);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.ll_main);
            h5Layout = (LinearLayout) itemView.findViewById(R.id.ll_h5);
            marginView = itemView.findViewById(R.id.view_margin);

            mainLayout.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            mainLayout.setOnLongClickListener(this);

            if (shareType == 0){
                //only shared items react to clicks on the h5 part
                h5Layout.setOnClickListener(this);
                h5Layout.setOnLongClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                // The layout position is looked up at click time, so it follows the row even after
                // it has been rebound.
                listener.onItemClick(v, getLayoutPosition(), shareType==0);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null){
                listener.onItemLongClick(v, getLayoutPosition(), shareType==0);
            }
            // Consumed, so the release after a long press does not also open the item.
            return true;
        }

    }

    /**
     * Receives the clicked view, the row's layout position, and whether the adapter is in shared
     * mode (shareType 0).
     */
    public interface ShareItemClickListener{
        void onItemClick(View v, int position, boolean myShare);
        void onItemLongClick(View v, int position, boolean myShare);
    }
}
