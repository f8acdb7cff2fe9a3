/*
 * Fills the profile page from data handed in by its caller: the employee card, a row of
 * ability-dimension cells, a tag flow and a three-column achievement grid. initViews also
 * configures the achievement grid, so setAchievementAdapter is usable right after it.
 * setDimensions builds its cells at run time rather than taking them from the layout. Each setter
 * only writes to views and none keeps the data, so calling one again simply redraws that part.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.AchievementAdapter;
import com.client.xrxs.com.xrxsapp.adapter.TagFlowAdapter;
import com.client.xrxs.com.xrxsapp.bean.DimensionModel;
import com.client.xrxs.com.xrxsapp.bean.TagModel;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.client.xrxs.com.xrxsapp.widget.dialog.AbilityDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 我的: own card, ability dimensions, tags, achievements and the rows to the other own pages.
 * Clicks on the avatar and on the rows go to the click listener by view id.
 */
public class ProfileViewBar extends BaseView {

    private RoundedImageView avatarView;
    private TextView avatarTextView;
    private TextView editView;
    private TextView nameView;
    private TextView positionView;
    private TextView companyView;
    private LinearLayout dimensionLayout;
    private TextView emptyTagView;
    private TagFlowLayout tagLayout;
    private RecyclerView achievementView;

    public ProfileViewBar(Activity activity, boolean isFlexHeight) {
        super(activity, isFlexHeight);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_profile;
    }

    @Override
    public void initViews() {
        avatarView = (RoundedImageView) rootView.findViewById(R.id.riv_user);
        avatarTextView = (TextView) rootView.findViewById(R.id.tv_img_name);
        editView = (TextView) rootView.findViewById(R.id.tv_edit);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        positionView = (TextView) rootView.findViewById(R.id.tv_position);
        companyView = (TextView) rootView.findViewById(R.id.tv_company);
        dimensionLayout = (LinearLayout) rootView.findViewById(R.id.ll_dimension);
        emptyTagView = (TextView) rootView.findViewById(R.id.tv_no_tag);
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.tagFlowLayout);
        achievementView = (RecyclerView) rootView.findViewById(R.id.rv_achievement);

        // The grid is set up here rather than in initData, so its layout manager exists as soon as
        // the views are bound.
        achievementView.setLayoutManager(new GridLayoutManager(activity, 3));
        achievementView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void bindListeners() {
        // These rows are looked up only to attach the listener and are not kept as fields; every
        // id must exist in layout_profile, because findViewById's result is used without a null
        // check.
        int[] ids = {R.id.riv_user, R.id.tv_add_tag, R.id.tv_achievement, R.id.tv_user_detail,
                R.id.tv_attendance, R.id.tv_account_security, R.id.tv_about};
        for (int id : ids) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
    }

    /**
     * One cell per dimension; a tap opens the dimension cards on that dimension.
     */
    public void setDimensions(final List<DimensionModel> dimensions) {
        // Clearing first keeps a repeat call from stacking a second row of cells after the first.
        dimensionLayout.removeAllViews();
        for (int i = 0; i < dimensions.size(); i++) {
            // Copied into a final local so each anonymous listener keeps its own index; for
            // example, the third cell opens the dialog at position 2.
            final int position = i;
            TextView cell = new TextView(activity);
            // Width 0 with weight 1 splits the row evenly; with four dimensions each cell takes a
            // quarter of the width.
            cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            cell.setGravity(Gravity.CENTER);
            cell.setText(dimensions.get(i).getDimensionName() + "\n" + dimensions.get(i).getScore());
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built anew on each tap, with the same list reference and the
                    // tapped index.
                    new AbilityDialog(activity, dimensions, position).show();
                }
            });
            dimensionLayout.addView(cell);
        }
    }

    public void enableEdit() {
        editView.setVisibility(View.VISIBLE);
    }

    public void disableEdit() {
        // GONE, unlike INVISIBLE, also frees the space the edit text took.
        editView.setVisibility(View.GONE);
    }

    public void setEmployeeInfo(LinkedHashMap<String, Object> info) {
        // The presenter has already stored these four keys, so they are present.
        String name = info.get("name").toString();
        String avatar = info.get("avatar").toString();
        nameView.setText(name);
        positionView.setText(info.get("position").toString());
        companyView.setText(info.get("company").toString());
        // Without an avatar the last two characters of the name stand in.
        if (DeviceInfo.isEmptyOrNull(avatar)) {
            avatarTextView.setVisibility(View.VISIBLE);
            // Example: a four-character name shows its last two characters, and a name of one or
            // two characters is shown whole.
            avatarTextView.setText(name.length() > 2 ? name.substring(name.length() - 2) : name);
            // The image view is filled with a color resource as the background behind the
            // initials.
            avatarView.setImageResource(R.color.green_main);
        } else {
            avatarTextView.setVisibility(View.GONE);
            ImageUtils.displayImage(avatarView, avatar);
        }
    }

    public void setEmptyTagVisibility(int visibility) {
        emptyTagView.setVisibility(visibility);
        // Exactly one of the two is shown: VISIBLE hides the tag layout, while INVISIBLE or GONE
        // shows it.
        tagLayout.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void setTags(TagFlowAdapter adapter, List<TagModel> tags) {
        tagLayout.setAdapter(adapter);
    }

    public void setAchievementAdapter(AchievementAdapter adapter) {
        achievementView.setAdapter(adapter);
    }
}
