/*
 * Lets the user add impression tags for an employee. onCreate loads the recommended tag options
 * into a TagFlowLayout and caps the length of a custom tag typed into the EditText. Tapping the
 * completion text trims the custom name and combines it with the selected options into a JSON
 * list. submitTag posts that list with the employee id. On success the returned labels are made
 * into TagModel objects and sent back to the caller with result code 9998 before the screen
 * closes; failures end in centered toasts.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.RecommendTagAdapter;
import com.client.xrxs.com.xrxsapp.api.AccountApi;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.bean.AddTagModel;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.bean.RecommendTagModel;
import com.client.xrxs.com.xrxsapp.bean.TagModel;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.AppUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.umeng.analytics.MobclickAgent;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class AddTagActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its selected positions index into recommendTags, because both come from the same options
     * reply.
     */
    private TagFlowLayout tagFlowLayout;
    /**
     * Null until the options request succeeds; it is the same list handed to the flow layout's
     * adapter.
     */
    private List<RecommendTagModel> recommendTags;
    private EditText tagEdit;
    /**
     * Taken from the intent in onCreate; if that is empty, onClick fills it from the stored user
     * info and keeps it for later taps.
     */
    private String employeeId;

    /**
     * Without a network connection this only shows a toast. labelOptions is the JSON array string
     * built in onClick.
     */
    private void submitTag(String employeeId, String labelOptions) {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                //提交数据
                ApiResponseHandler.subscribeWithLogin(
                        RetrofitFactory.createService(AccountApi.class).addLabel(employeeId, labelOptions),
                        this, new ApiCallback() {
                            public void acceptResult(ApiResult baseModel) {
                                // Code 0 is the only case treated as success.
                                if (baseModel.getCode() == 0) {
                                    Toasts.makeCenteredToast("添加成功", AddTagActivity.this).show();
                                    // Each map in "labelList" must hold "labelId" and "name";
                                    // every entry becomes a TagModel with support 0 and
                                    // isAlreadySupport "1", in the same order. For example, two
                                    // entries give a list of two tags.
                                    ArrayList<LinkedHashMap<String, Object>> list = (ArrayList<LinkedHashMap<String, Object>>) baseModel.getData().get("labelList");
                                    ArrayList<TagModel> tags = new ArrayList<>();
                                    for (int i = 0; i < list.size(); i++) {
                                        TagModel tag = new TagModel();
                                        tag.setId(list.get(i).get("labelId").toString());
                                        tag.setTagName(list.get(i).get("name").toString());
                                        tag.setSupport(0);
                                        tag.setIsAlreadySupport("1");
                                        tags.add(tag);
                                    }
                                    Intent intent = new Intent();
                                    Bundle bl = new Bundle();
                                    // The list goes into a Bundle under "addedTagList", and that
                                    // Bundle is put into the intent under the same key, so the
                                    // caller reads the Bundle first and then the list.
                                    bl.putParcelableArrayList("addedTagList", tags);
                                    intent.putExtra("addedTagList", bl);
                                    // setResult comes before finish so the caller receives 9998
                                    // together with the data.
                                    setResult(9998, intent);
                                    finish();
                                } else {
                                    com.a.a.c("请求失败,code:" + baseModel.getCode() + ",message:" + baseModel
                                            .getMessage());
                                    // Any failure code is logged, but code 2006 shows no toast.
                                    if (baseModel.getCode() != 2006) {
                                        Toasts.makeCenteredToast("添加失败," + baseModel.getMessage(), AddTagActivity.this).show();
                                    }
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                acceptResult((ApiResult) o);
                            }
                        });
            } catch (Exception e) {
                // Catches exceptions thrown while building or subscribing the request; a null
                // message leaves only the prefix in the toast.
                Toasts.makeCenteredToast("数据异常：" + (e.getMessage() == null ? "" : e.getMessage()),
                        this).show();
                com.a.a.d("调用出错" + (e.getMessage() == null ? "" : e.getMessage()));
            }
        } else {
            Toasts.makeCenteredToast("无网络连接", this).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finishWithTransition();
                break;
            case R.id.tv_right: //完成
                String customTagName = tagEdit.getText().toString().trim();
                while (customTagName.startsWith(" ") || customTagName.startsWith("\u3000")) {
                    customTagName = customTagName.substring(1, customTagName.length()).trim();
                }
                while (customTagName.endsWith(" ") || customTagName.endsWith("\u3000")) {
                    customTagName = customTagName.substring(0, customTagName.length() - 1).trim();
                }
                // The toast appears only when the custom name is empty and no recommended tag is
                // selected; either one alone is enough to go on.
                if (DeviceInfo.isEmptyOrNull(customTagName) && tagFlowLayout.getSelectedList().size() == 0) {
                    Toasts.makeCenteredToast("标签不能为空", this).show();
                    return;
                } else {
                    //添加新标签
                    List<AddTagModel> paramList = new ArrayList<>();
                    // The custom tag entry, when present, comes first and carries only a name;
                    // each selected option adds an entry carrying only its optionId.
                    if (DeviceInfo.hasText(customTagName)) {
                        AddTagModel vo = new AddTagModel();
                        vo.setName(customTagName);
                        paramList.add(vo);
                    }
                    //推荐标签
                    Set<Integer> selectPositions = tagFlowLayout.getSelectedList();
                    Iterator<Integer> iterator = selectPositions.iterator();
                    while (iterator.hasNext()) {
                        int index = iterator.next();
                        AddTagModel vo = new AddTagModel();
                        vo.setOptionId(recommendTags.get(index).getOptionId());
                        paramList.add(vo);
                    }
                    //转换成json格式字符串
                    String labelOptions;
                    try {
                        labelOptions = new ObjectMapper().writeValueAsString(paramList);
                    } catch (JsonProcessingException e) {
                        // A serialization failure is rethrown unchecked out of onClick, and
                        // submitTag is not reached.
                        throw new RuntimeException(e);
                    }
                    // Falls back to the logged-in user's id from preferences, or an empty string
                    // if none is stored.
                    if (DeviceInfo.isEmptyOrNull(employeeId)) {
                        SharedPreferences userPrefs = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO",
                                Context.MODE_PRIVATE);
                        employeeId = userPrefs.getString("employeeId", "");
                    }
                    submitTag(employeeId, labelOptions);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the starting intent has no "employeeId" extra; onClick handles that case.
        employeeId = getIntent().getStringExtra("employeeId");
        setContentView(R.layout.activity_base);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_main);
        //标题
        final TitleBarManager titleBar = new TitleBarManager(this, false);
        titleBar.setBlankTitleBar();
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_add_tag, null);
        rootLayout.addView(titleBar.getView());
        rootLayout.addView(contentView);
        // view_title is looked up through the activity because the title bar view has just been
        // added to rootLayout.
        View titleView = findViewById(R.id.view_title);
        TextView backText = (TextView) titleView.findViewById(R.id.tv_back);
        TextView completeText = (TextView) titleView.findViewById(R.id.tv_right);
        tagFlowLayout = (TagFlowLayout) contentView.findViewById(R.id.tagFlowLayout);
        tagEdit = (EditText) contentView.findViewById(R.id.et_tag_edit);
        TextView title = (TextView) titleView.findViewById(R.id.tv_title);
        title.setText("添加新印象");
        backText.setText("");
        completeText.setText("完成");
        // setCompoundDrawables draws a drawable using its own bounds, so they are set to its
        // minimum size first.
        Drawable customerIcon = getResources().getDrawable(R.mipmap.arrow_back_black);
        customerIcon.setBounds(0, 0, customerIcon.getMinimumWidth(), customerIcon.getMinimumHeight());
        backText.setCompoundDrawables(customerIcon, null, null, null);
        // The completion text is made visible here; it is the button that triggers submission.
        completeText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(this);
        completeText.setOnClickListener(this);
        tagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cap is 5 plus whatever countInvalidXmlCharPairs returns for the current text. For
                // example, if it returns 3, input longer than 8 characters is cut to 8.
                int effectiveCharNums = 5 + DeviceInfo.countInvalidXmlCharPairs(tagEdit.getText().toString());
                if (s.toString().length() > effectiveCharNums) {
                    // setText fires onTextChanged again, but the shortened text is within the cap,
                    // so that second call stops without cutting further.
                    tagEdit.setText(s.toString().substring(0, effectiveCharNums));
                    Editable editable = tagEdit.getText();
                    // Puts the cursor after the last kept character so typing continues at the
                    // end.
                    Selection.setSelection(editable, editable.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // With no connection the options are never requested and recommendTags stays null.
        if (AppUtils.isNetworkConnected(this)) {
            try {
                //查询标签选项
                ApiResponseHandler.subscribeWithLogin(
                        RetrofitFactory.createService(AccountApi.class).getLabelOptions(), this,
                        new ApiCallback() {

                            public void acceptResult(ApiResult baseModel) {
                                if (baseModel.getCode() == 0) {
                                    // The "options" list of maps becomes RecommendTagModel
                                    // objects; the same list backs the adapter, so positions
                                    // selected in the layout match its indices.
                                    recommendTags = JsonUtils.convertLinkedMapList((List)
                                            baseModel.getData().get("options"), RecommendTagModel.class);
                                    RecommendTagAdapter adapter = new RecommendTagAdapter(AddTagActivity.this,
                                            recommendTags);
                                    tagFlowLayout.setAdapter(adapter);
                                } else {
                                    com.a.a.c("请求失败,code:" + baseModel.getCode() + ",message:" + baseModel
                                            .getMessage());
                                    // As in submitTag, code 2006 is logged but shows no toast.
                                    if (baseModel.getCode() != 2006) {
                                        Toasts.makeCenteredToast("请求失败," + baseModel.getMessage(),
                                                AddTagActivity.this).show();
                                    }
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                acceptResult((ApiResult) o);
                            }
                        });
            } catch (Exception e) {
                Toasts.makeCenteredToast("异常：" + (e.getMessage() == null ? "" : e.getMessage()),
                        this).show();
                com.a.a.d("调用出错" + (e.getMessage() == null ? "" : e.getMessage()));
            }
        } else {
            Toasts.makeCenteredToast("无网络连接", this).show();
        }
    }

    @Override
    protected void onResume() {
        // Analytics timing for "AddTag" spans from onResume to onPause.
        MobclickAgent.onPageStart("AddTag");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("AddTag");
        super.onPause();
    }
}
