/*
 * Builds the profile tab by placing the presenter's ProfileViewBar in the shared base layout, then
 * turns bar clicks into actions. Most taps open another screen with a slide transition, the avatar
 * offers camera or gallery, and add-tag waits for a result. All picture and tag work goes through
 * the one UserProfilePresenter made in onCreateView, so onCreateView must have run before any
 * click or result.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.AboutActivity;
import com.client.xrxs.com.xrxsapp.activity.AccountSecurityActivity;
import com.client.xrxs.com.xrxsapp.activity.AchievementDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.AddTagActivity;
import com.client.xrxs.com.xrxsapp.activity.AttendanceActivity;
import com.client.xrxs.com.xrxsapp.activity.UserInfoDetailActivity;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.UserProfilePresenter;
import com.client.xrxs.com.xrxsapp.viewbar.ProfileViewBar;
import com.yalantis.ucrop.UCrop;

/**
 * 我的 tab. Results reach it through MainActivity, which hands every result to its fragments:
 * camera (9995) and gallery (9997) go to the crop, the crop to the upload, added tags (9998)
 * reload the profile.
 */
public class UserinfoFragment extends BaseViewPagerFragment implements ViewClickListener {

    private UserProfilePresenter presenter;

    private ProfileViewBar viewBar;

    /**
     * Starts clz from the host activity and overrides its transition at once, so the new page
     * slides in from the right.
     */
    private void openPage(Class clz) {
        Intent intent = new Intent(getActivity(), clz);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the generic base layout; ll_main is the container the bar's root view goes into.
        rootView = inflater.inflate(R.layout.activity_base, null);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_main);
        presenter = new UserProfilePresenter(getActivity());
        viewBar = presenter.getViewBar();
        // The bar reports clicks to onViewClick with the clicked view's id; ids missing from the
        // switch are ignored.
        viewBar.setClickListener(this);
        layout.addView(viewBar.getRootView());
        return rootView;
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.riv_user:
                new MaterialDialog.Builder(getActivity())
                        .items("拍照", "从相册选择")
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // Position 0 is the first item, 拍照, so it takes the presenter's
                                // camera path; any other position, here only 从相册选择, picks from the
                                // gallery.
                                if (position == 0) {
                                    presenter.takePhoto();
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    // Started on the activity rather than the fragment, so the
                                    // result comes back through the activity with 9997 unchanged.
                                    getActivity().startActivityForResult(intent, 9997);
                                }
                            }
                        })
                        .show();
                break;
            case R.id.tv_add_tag:
                // Without an employeeId extra AddTagActivity adds to the own employee.
                getActivity().startActivityForResult(new Intent(getActivity(), AddTagActivity.class), 9998);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
                break;
            case R.id.tv_achievement:
                openPage(AchievementDetailActivity.class);
                break;
            case R.id.tv_user_detail:
                openPage(UserInfoDetailActivity.class);
                break;
            case R.id.tv_attendance:
                openPage(AttendanceActivity.class);
                break;
            case R.id.tv_account_security:
                openPage(AccountSecurityActivity.class);
                break;
            case R.id.tv_about:
                openPage(AboutActivity.class);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the result code, so the profile reloads even when the tag page closes
        // without RESULT_OK.
        if (requestCode == 9998) {
            presenter.loadProfile(false);
            return;
        }
        // A cancelled camera, gallery or crop leaves nothing to go on with.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 9995:
                // cropImage gets null here, so nothing from data is used for the camera case.
                presenter.cropImage(null);
                break;
            case 9997:
                // The presenter turns the gallery result into a uri before cropping.
                presenter.cropImage(presenter.resolveImageUri(data));
                break;
            case UCrop.REQUEST_CROP:
                // UCrop.getOutput reads the cropped file's uri from data, and its path is what
                // gets uploaded.
                presenter.uploadImage(UCrop.getOutput(data).getPath());
                break;
        }
    }
}
