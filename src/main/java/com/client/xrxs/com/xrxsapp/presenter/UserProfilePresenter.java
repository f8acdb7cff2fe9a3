/*
 * Runs the personal profile screen and its avatar upload. loadProfile requests the profile
 * (10018), and onSuccess caches employee fields and the upload address in shared preferences, then
 * fills in dimensions, employee info, tags and achievements. An avatar goes from takePhoto or a
 * picked image through resolveImageUri and cropImage to uploadImage, which posts the file to the
 * host parsed from the upload address (10019). The returned url is then sent as the new avatar
 * (10020), and the profile reloads in edit mode. uploadBaseUrl and uploadParams come from the
 * profile reply or from fetchUploadUrl (10027), so one of those must succeed before uploadImage.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.AchievementDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.AchievementAdapter;
import com.client.xrxs.com.xrxsapp.adapter.TagFlowAdapter;
import com.client.xrxs.com.xrxsapp.api.AccountApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.UploadService;
import com.client.xrxs.com.xrxsapp.api.UserApi;
import com.client.xrxs.com.xrxsapp.bean.AchievementModel;
import com.client.xrxs.com.xrxsapp.bean.DimensionModel;
import com.client.xrxs.com.xrxsapp.bean.TagModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.ProfileViewBar;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserProfilePresenter extends BasePresenter implements AchievementAdapter.OnItemClickListener, ApiCallback {

    private ProfileViewBar viewBar;
    /**
     * Employee section of the last profile reply, kept as the map the server sent.
     */
    private LinkedHashMap<String, Object> employeeInfo;
    /**
     * Null until a profile reply with tags arrives; getTags hands out copies of this list.
     */
    private List<TagModel> tags;
    /**
     * The last list given to the adapter, compared with each new reply so an unchanged list is not
     * rebuilt.
     */
    private List<AchievementModel> achievements;
    /**
     * Upload address without its query part
     */
    private String uploadBaseUrl;
    /**
     * Query parameters of the upload address
     */
    private Map<String, String> uploadParams;
    /**
     * File uri the camera writes to; cropImage falls back to it when passed null.
     */
    private Uri captureUri;
    /**
     * Edit state to apply when the next profile reply arrives, set by loadProfile.
     */
    private boolean editable = false;

    public UserProfilePresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onInit() {
        viewBar = new ProfileViewBar(activity, true);
        setCallback(this);
        loadProfile(false);
    }

    @Override
    public void onListLoaded(int requestCode, List result) {

    }

    @Override
    public void onSuccess(int requestCode, android.support.v4.util.ArrayMap<String, Object> result) {
        switch (requestCode) {
            case 10018: {
                // Runs before the null checks below and reads uploadUrl, employeeInfo and
                // customerServiceNumber directly, so a profile reply must carry them.
                saveEmployeeInfo(result);
                if (result.get("dimensionInfo") != null) {
                    // dimensionInfo is expected to be a map whose dimension entry holds the list.
                    List<DimensionModel> dimension = JsonUtils.convertLinkedMapList((List) ((LinkedHashMap) result.get("dimensionInfo")).get("dimension"), DimensionModel.class);
                    viewBar.setDimensions(dimension);
                }
                // Edit mode follows the flag passed to the loadProfile call behind this reply; an
                // avatar upload reloads with true.
                if (editable) {
                    viewBar.enableEdit();
                } else {
                    viewBar.disableEdit();
                }
                if (result.get("employeeInfo") != null) {
                    employeeInfo = (LinkedHashMap<String, Object>) result.get("employeeInfo");
                    viewBar.setEmployeeInfo(employeeInfo);
                }
                if (result.get("tags") != null) {
                    tags = JsonUtils.convertLinkedMapList((List) result.get("tags"), TagModel.class);
                    if (tags == null || tags.size() == 0) {
                        viewBar.setEmptyTagVisibility(View.VISIBLE);
                    } else {
                        viewBar.setEmptyTagVisibility(View.GONE);
                        // Every tag is marked with "1" as its support flag before the adapter is
                        // built.
                        for (int i=0;i<tags.size();i++) {
                            tags.get(i).setIsAlreadySupport("1");
                        }
                        TagFlowAdapter adapter = new TagFlowAdapter(activity, tags);
                        viewBar.setTags(adapter,tags);
                    }
                }
                if (result.get("achievements") != null) {
                    List<AchievementModel> achievementList = JsonUtils.convertLinkedMapList((List) result.get("achievements"), AchievementModel.class);
                    // An identical list leaves the current adapter in place; the break ends the
                    // whole case, and nothing follows this block.
                    if (achievements != null && achievementsEqual(achievementList, achievements)) break;
                    achievements = achievementList;

                    AchievementAdapter adapter = new AchievementAdapter(activity, achievements, true, this);
                    viewBar.setAchievementAdapter(adapter);
                }
                break;
            }
            case 10019: {
                // The upload reply's url becomes the avatar through a second request, and the
                // loading indicator stays up until that request finishes.
                sendRequest(RetrofitFactory.createService(AccountApi.class).updateAvatar(result.get("url").toString()),10020);
                break;
            }
            case 10020: {
                viewBar.dismissLoading();
                Toasts.makeCenteredToast("上传成功",activity).show();
                // Reloads in edit mode so the new avatar is shown.
                loadProfile(true);
                break;
            }
            case 10027: {
                if (result.get("uploadUrl") != null) {
                    String url = result.get("uploadUrl").toString();
                    uploadParams = new HashMap<>();
                    // Same parsing as in saveEmployeeInfo, but only done when uploadUrl is
                    // present.
                    uploadBaseUrl = url.substring(0, url.indexOf("?")) + "/";
                    String params = url.substring(url.indexOf("?") + 1);
                    while (params.contains("&")) {
                        String p = params.substring(0, params.indexOf("&"));
                        String k = p.substring(0,p.indexOf("="));
                        String v = p.substring(p.indexOf("=") + 1);
                        params = params.substring(params.indexOf("&") + 1);
                        uploadParams.put(k, v);
                    }
                    String key = params.substring(0, params.indexOf("="));
                    String val = params.substring(params.indexOf("=") + 1);
                    uploadParams.put(key, val);

                    SharedPreferences sp = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uploadUrl", url);
                    editor.apply();
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, Integer code, String message) {
        // Only the upload requests show the loading indicator (see uploadImage), so only they
        // clear it here; failures of the profile and upload-address requests change nothing.
        if (requestCode == 10020 || requestCode == 10019) {
            viewBar.dismissLoading();
        }
    }

    @Override
    public void onError(int requestCode, Throwable error) {
        if (requestCode == 10020 || requestCode == 10019) {
            viewBar.dismissLoading();
        }
    }

    /**
     * Splits uploadUrl into a base and query parameters, then stores the employee fields; each
     * field read here must be non-null, or toString throws NullPointerException.
     */
    private void saveEmployeeInfo(android.support.v4.util.ArrayMap<String, Object> result) {
        String url = result.get("uploadUrl").toString();
        uploadParams = new HashMap<>();
        // Everything before the first '?' plus a trailing '/', e.g. x/y?a=1&b=2 gives the base
        // x/y/.
        uploadBaseUrl = url.substring(0, url.indexOf("?")) + "/";
        String params = url.substring(url.indexOf("?") + 1);
        // Each pass cuts off one k=v& pair: from a=1&b=2 it stores a=1 and leaves b=2, which the
        // lines below store as the last pair. Keys split at the first '=' and values are not
        // URL-decoded; a url without '?', or a pair without '=', makes substring throw.
        while (params.contains("&")) {
            String p = params.substring(0, params.indexOf("&"));
            String k = p.substring(0,p.indexOf("="));
            String v = p.substring(p.indexOf("=") + 1);
            params = params.substring(params.indexOf("&") + 1);
            uploadParams.put(k, v);
        }
        String key = params.substring(0, params.indexOf("="));
        String val = params.substring(params.indexOf("=") + 1);
        uploadParams.put(key, val);

        LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) result.get("employeeInfo");
        SharedPreferences sp = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("employeeId", map.get("employeeId").toString());
        editor.putString("name", map.get("name").toString());
        editor.putString("mobile", map.get("mobile").toString());
        editor.putString("company", map.get("company").toString());
        editor.putString("position", map.get("position").toString());
        editor.putString("avatar", map.get("avatar").toString());
        editor.putString("uploadUrl", url);
        editor.putString("customerServiceNumber", result.get("customerServiceNumber").toString());

        editor.apply();

    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the achievement detail screen for any row; neither the view nor the position is
        // passed on.
        Intent intent = new Intent(activity, AchievementDetailActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    public void uploadImage(String localFile) {
        // Cleared only on success of 10020, or on a failure or error of 10019 or 10020.
        viewBar.showLoading("上传中...");

        File file = new File(localFile);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The whole file becomes one form part named "file".
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        builder.addFormDataPart("file", file.getName(), body);
        List<MultipartBody.Part> parts = builder.build().parts();
        // uploadBaseUrl stays null until a profile reply or an upload-address reply has been
        // parsed.
        sendRequest(RetrofitFactory.createServiceForUrl(UploadService.class, uploadBaseUrl).upload(uploadParams, parts), 10019);
    }

    public void loadProfile(boolean editable) {
        this.editable = editable;
        sendRequest(RetrofitFactory.createService(UserApi.class).getPersonalCenterInfo(), 10018);
    }

    /**
     * Compares the two lists pair by pair by index, on level id and count, so order matters:
     * [(A,2),(B,1)] against [(B,1),(A,2)] is unequal. Returns true only when the sizes match and
     * every pair matches.
     */
    private boolean achievementsEqual(List<AchievementModel> newList, List<AchievementModel> oldList) {
        boolean result = false;
        if (newList.size() != oldList.size()) {
            return result;
        }
        for (int i=0;i<newList.size();i++) {
            if (!DeviceInfo.equalsNullSafe(newList.get(i).getAchievementLevelId(), oldList.get(i).getAchievementLevelId())
                    || newList.get(i).getCount().intValue() != oldList.get(i).getCount().intValue()) {
                return result;
            }
        }
        return !result;
    }

    public ProfileViewBar getViewBar() {
        return viewBar;
    }

    /**
     * Returns a new list, so callers can't change the presenter's list, though the TagModel
     * objects are shared; the list is empty when no tags have loaded.
     */
    public ArrayList<TagModel> getTags() {
        ArrayList<TagModel> result = new ArrayList<>();
        if (tags != null)
            result.addAll(tags);
        return result;
    }

    public void takePhoto() {
        // Creates one level of temp folder on external storage, and each shot gets a file named by
        // the current time in milliseconds.
        String savePath = Environment.getExternalStorageDirectory() + File.separator + "temp";
        File path = new File(savePath);
        if (!path.exists()) {
            path.mkdir();
        }
        File file = new File(path, System.currentTimeMillis() + ".jpg");
        try {
            if (file.exists()) file.delete();
            // Any file with the same name is replaced by an empty one; failures are only printed,
            // and the capture intent is still sent.
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        captureUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // The result arrives in the activity's onActivityResult under request code 9995.
        activity.startActivityForResult(intent, 9995);
    }

    public Uri resolveImageUri(Intent data) {
        Uri uri = data.getData();

        String imageType = data.getType();
        if (uri.getScheme().equals("file")
                && (imageType.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = activity.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA)
                        .append("=").append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID },
                        buff.toString(), new String[] { path }, null);
                int index = 0;
                cur.moveToFirst();
                // If several rows match, the last row's id wins; with no match index stays 0 and
                // the file uri is kept.
                while (!cur.isAfterLast()) {
                    index = cur.getInt(cur
                            .getColumnIndex(MediaStore.Images.ImageColumns._ID));

                    cur.moveToNext();
                }
                cur.close();
                if (index != 0) {
                    Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
                    if (uri_temp != null) {
                        uri = uri_temp;
                    }
                }
            }
        }
        return uri;
    }

    public void cropImage(Uri uri) {
        // A null uri falls back to the last camera capture file.
        if (uri == null) {
            uri = captureUri;
        }

        File cropFile = new File(Environment.getExternalStorageDirectory(),"/temp/");
        if(!cropFile.exists()){
            cropFile.mkdir();
        }

        File file = new File(Environment.getExternalStorageDirectory(),"/temp/"+System.currentTimeMillis()+".jpg");

        // Square crop with a circular dimmed overlay, output capped at screen width on both sides
        // and written to a new time-named file in the same temp folder; UCrop returns the result
        // to the activity.
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(true);
        options.setActiveWidgetColor(Color.parseColor("#01B4A5"));
        options.setToolbarColor(Color.parseColor("#01B4A5"));
        options.setStatusBarColor(Color.parseColor("#01B4A5"));
        options.setShowCropGrid(false);
        options.setShowCropFrame(false);
        UCrop.of(uri, Uri.fromFile(file))
                .withOptions(options)
                .withAspectRatio(1, 1)
                .withMaxResultSize(DensityUtil.getScreenWidth(activity), DensityUtil.getScreenWidth(activity))
                .start(activity);
    }

    //获取上传文件路径，供用户头像上传接口使用
    public void fetchUploadUrl() {
        // The reply is handled in onSuccess case 10027, which replaces uploadBaseUrl and
        // uploadParams and stores the url.
        sendRequest(RetrofitFactory.createService(AccountApi.class).getUploadUrl(), 10027);
    }
}
