/*
 * Shows one feed item's detail screen and its comment entry. bindFeed fills the header, the title,
 * the share card and the delete, like and favourite controls from a key-value map, and separate
 * setters attach the like and comment adapters and show or hide the panels. showCommentInput shows
 * or hides the input row and soft keyboard and stores needsScrollAdjust. The global layout
 * listener added in bindListeners reads that flag on later layout passes and scrolls the content
 * so the input row ends up above the keyboard. It uses keyboardTopOffset, which stays -1 until
 * setKeyboardTopOffset is called.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.FeedDetailCommentAdapter;
import com.client.xrxs.com.xrxsapp.adapter.SupportImageAdapter;
import com.client.xrxs.com.xrxsapp.bean.FeedMetaModel;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.sdk.pingback.StatsSDK;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.widget.FullScreenRelativeLayout;
import com.client.xrxs.com.xrxsapp.widget.FullyGridLayoutManager;
import com.client.xrxs.com.xrxsapp.widget.FullyLinearLayoutManager;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Feed详情
 */
public class FeedDetailBar extends BaseView
{

    /**
     * 标题
     */
    private TextView feedTitle;

    /**
     * 名称
     */
    private TextView imageNameText;

    /**
     * 时间
     */
    private TextView timeText;

    /**
     * 点赞按钮
     */
    private ImageView supportImage;

    /**
     * 收藏按钮
     */
    private ImageView collectImage;

    /**
     * 评论按钮
     */
    private ImageView commentImage;

    /**
     * 点赞数
     */
    private TextView supportCountText;

    /**
     * 点赞列表
     */
    private RecyclerView supportList;

    /**
     * 评论列表
     */
    private RecyclerView commentList;

    /**
     * 点赞父布局
     */
    private RelativeLayout supportListLayout;

    /**
     * 评论父布局
     */
    private RelativeLayout commentListLayout;

    /**
     * 发送布局
     */
    private LinearLayout sendCommentLayout;

    /**
     * 评论输入
     */
    private EditText commentInput;

    /**
     * 发送按钮
     */
    private ImageView sendImage;

    /**
     * 点赞和评论布局
     */
    private LinearLayout commentLayout;

    /**
     * 错误信息提示
     */
    private LinearLayout errorLayout;

    /**
     * 滚动容器
     */
    private NestedScrollView scrollView;

    /**
     * 删除按钮
     */
    private TextView deleteText;

    /**
     * Gets focus in touch mode through requestHeadFocus, which initViews calls last.
     */
    private RelativeLayout headLayout;

    /**
     * 分享布局
     */
    private RelativeLayout shareLayout;

    /**
     * 头像
     */
    private RoundedImageView headImage;

    /**
     * H5文本布局
     */
    private LinearLayout h5Layout;

    /**
     * 滚动内容布局
     */
    private LinearLayout scrollContentLayout;

    /**
     * H5文本标题
     */
    private TextView h5TitleText;

    /**
     * 分享标题名称
     */
    private TextView shareNameText;

    /**
     * 分享标题
     */
    private TextView shareTitleText;

    /**
     * 分享观看数
     */
    private TextView shareWatchText;

    /**
     * 分享Icon
     */
    private ImageView iconImage;

    /**
     * FullScreenViewGroup
     */
    private FullScreenRelativeLayout fullScreenLayout;

    /**
     * 是否需要滚动一点位置
     */
    private boolean needsScrollAdjust = false;

    /**
     * 计算滚动距离用的偏移量
     */
    private int keyboardTopOffset = -1;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_feed_detail;
    }

    public FeedDetailBar(Activity activity)
    {
        super(activity,true);
    }

    /**
     * A type of 0 animates the like icon, and any other value animates the favourite icon. The
     * icon grows from 1.0 to 1.2 about its centre over 250 ms. Because fillAfter is true, it stays
     * enlarged until the listener starts a 250 ms shrink back to 1.0, so one pulse takes about 500
     * ms.
     */
    public void pulseIcon(int type)
    {
        final ImageView target;
        if(type == 0)
        {
            target = supportImage;
        }
        else
        {
            target = collectImage;
        }
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,1.2f,1.0f,1.2f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(250);
        target.startAnimation(scaleAnimation);
        // The listener is attached after startAnimation, and this still works because a view
        // animation only begins on the next drawing pass.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation){}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                ScaleAnimation shrinkAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                shrinkAnimation.setFillAfter(false);
                shrinkAnimation.setDuration(250);
                target.startAnimation(shrinkAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });
    }

    /**
     * The "title" and "time" keys must be present: both are read with toString() and no null
     * check, so a missing key throws NullPointerException. The other keys are optional, and when
     * one is absent its view keeps its current state.
     */
    public void bindFeed(ArrayMap<String,Object> feed)
    {
        String name = "";
        // A default model is used when "meta" is missing or blank, so the later meta getters still
        // have an object to call and name stays empty.
        FeedMetaModel meta = new FeedMetaModel();
        if(feed.get("meta") != null && DeviceInfo.hasText(feed.get("meta").toString()))
        {
            meta = JsonUtils.fromJson(feed.get("meta").toString(),FeedMetaModel.class);
            name = meta.getName();
        }
        if(feed.get("headImageUrl") != null && DeviceInfo.hasText(feed.get("headImageUrl").toString()))
        {
            ImageUtils.displayImageWithStub(headImage,feed.get("headImageUrl").toString(),R.mipmap.app_logo);
        }
        else
        {
            // Without a head image URL, the avatar falls back to text: the last two characters of
            // the name, so "ABCD" becomes "CD". Names of two characters or fewer, including the
            // empty name used when meta is absent, are shown whole.
            String headImageName = name;
            if(headImageName.length() > 2)
            {
                headImageName = headImageName.substring(headImageName.length() - 2,headImageName.length());
            }
            imageNameText.setVisibility(View.VISIBLE);
            imageNameText.setText(headImageName);
        }
        // The plain title view parses the title as HTML, while the h5 branch below shows the same
        // string as raw text.
        String title = feed.get("title").toString();
        h5Layout.setVisibility(View.GONE);
        feedTitle.setVisibility(View.VISIBLE);
        feedTitle.setText(Html.fromHtml(title));
        // A count of "0" or a missing count leaves the label's current text as it is rather than
        // clearing it.
        if(feed.get("supportCount") != null && !DeviceInfo.equalsNullSafe(feed.get("supportCount").toString(),"0"))
        {
            supportCountText.setText(feed.get("supportCount").toString());
        }
        if(feed.get("type") != null)
        {
            // Types "2" and "4" both swap the plain title for the h5 card with a thumbnail; only
            // type "4" adds the statistics event, the delete button and the share details below.
            if(DeviceInfo.equalsNullSafe(feed.get("type").toString(),"2") ||
                    DeviceInfo.equalsNullSafe(feed.get("type").toString(),"4"))
            {
                if(feed.get("thumbnail") != null && DeviceInfo.hasText(feed.get("thumbnail").toString()))
                {
                    ImageUtils.displayImageWithStub(iconImage,feed.get("thumbnail").toString(), R.mipmap.myshare_default_icon);
                }
                else
                {
                    iconImage.setImageResource(R.mipmap.myshare_default_icon);
                }
                h5Layout.setVisibility(View.VISIBLE);
                feedTitle.setVisibility(View.GONE);
                h5TitleText.setText(title);
                // Only an image type of exactly "1" crops the thumbnail to fill the view; any
                // other value fits it inside.
                if(DeviceInfo.hasText(meta.getImageType()) && DeviceInfo.equalsNullSafe(meta.getImageType(),"1"))
                {
                    iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else
                {
                    iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
            if(DeviceInfo.equalsNullSafe(feed.get("type").toString(),"4"))
            {
                // Posted once for each bindFeed call on a type "4" feed.
                StatsSDK.postActivity("xinrenxinshi.com.learningZone");
                if(DeviceInfo.hasText(meta.getEmployeeId()))
                {
                    // The delete option is visible only when the feed's non-blank employeeId
                    // equals the one stored in the SHARE_PREFER_USER_CENTER_INFO preferences; a
                    // blank feed id keeps it hidden.
                    SharedPreferences userInfo = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
                    String employeeId = userInfo.getString("employeeId","");
                    if(DeviceInfo.equalsNullSafe(meta.getEmployeeId(),employeeId))
                    {
                        deleteText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        deleteText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    deleteText.setVisibility(View.GONE);
                }
                shareLayout.setVisibility(View.VISIBLE);
                shareNameText.setText(name);
                // Present but empty content hides the share title, while a missing content key
                // leaves it untouched.
                if(feed.get("content") != null)
                {
                    if(DeviceInfo.isEmptyOrNull(feed.get("content").toString()))
                    {
                        shareTitleText.setVisibility(View.GONE);
                    }
                    else
                    {
                        shareTitleText.setText(feed.get("content").toString());
                    }
                }
                if(feed.get("viewCount") != null)
                {
                    shareWatchText.setText("浏览 " + feed.get("viewCount").toString());
                }
                collectImage.setVisibility(View.VISIBLE);
                // Only the string "1" counts as favourited; any other value or a missing key shows
                // the unfavourited icon.
                if(feed.get("isFavorite") != null && DeviceInfo.equalsNullSafe(feed.get("isFavorite").toString(),"1"))
                {
                    setCollected(true);
                }
                else
                {
                    setCollected(false);
                }
            }
        }
        timeText.setText(feed.get("time").toString());
        // As with favourites, only "1" shows the selected like icon.
        if(feed.get("isSupport") != null && DeviceInfo.equalsNullSafe(feed.get("isSupport").toString(),"1"))
        {
            setSupported(true);
        }
        else
        {
            setSupported(false);
        }
    }

    /**
     * 设置支持的adapter
     */
    public void setSupportAdapter(SupportImageAdapter adapter)
    {
        // 按可用宽度计算每行头像个数
        int height = DensityUtil.dpToPx(activity, 36);
        // The column count is the layout width minus 30 dp, divided by the 36 dp avatar cell and
        // rounded down. Example at 2 px per dp: a 720 px layout gives (720 - 60) / 72 = 9.
        // getWidth() returns 0 until the layout has been measured, which gives a count below one,
        // so call this after layout.
        int width = supportListLayout.getWidth() - DensityUtil.dpToPx(activity,30);
        int lineSize = width / height;
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(activity,lineSize);
        supportList.setLayoutManager(gridLayoutManager);
        supportList.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells RecyclerView that adapter changes do not alter the list's own size.
        supportList.setHasFixedSize(true);
        supportList.setAdapter(adapter);
    }

    /**
     * 设置评论列表的adapter
     */
    public void setCommentAdapter(FeedDetailCommentAdapter adapter)
    {
        commentList.setLayoutManager(new FullyLinearLayoutManager(activity));
        commentList.setItemAnimator(new DefaultItemAnimator());
        commentList.setHasFixedSize(true);
        commentList.setAdapter(adapter);
    }

    /**
     * 更新点赞人数
     */
    public void setSupportCount(String supportCount)
    {
        supportCountText.setText(supportCount);
    }

    /**
     * 设置是否点赞
     * @param hasSelected 是否被点赞了
     */
    public void setSupported(boolean hasSelected)
    {
        if(hasSelected)
        {
            supportImage.setImageResource(R.mipmap.feed_support_selected);
        }
        else
        {
            supportImage.setImageResource(R.mipmap.feed_support);
        }
    }

    /**
     * 切换面板显示
     * @param support 点赞是否可见
     * @param comment 评论是否可见
     */
    public void setPanelVisibility(boolean support,boolean comment)
    {
        // 如果点赞列表和评论列表都没有
        if(!support && !comment)
        {
            commentLayout.setVisibility(View.GONE);
        }
        else
        {
            commentLayout.setVisibility(View.VISIBLE);
        }
        // The inner panels follow their own flags, so when only comment is true the outer layout
        // is shown with the like panel hidden.
        if(!support)
        {
            supportListLayout.setVisibility(View.GONE);
        }
        else
        {
            supportListLayout.setVisibility(View.VISIBLE);
        }
        if(!comment)
        {
            commentListLayout.setVisibility(View.GONE);
        }
        else
        {
            commentListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示评论输入框
     * @param show 显示输入框，并弹出键盘
     */
    public void showCommentInput(boolean show,boolean needsScrollAdjust,String hint)
    {
        // The flag is stored before the keyboard is shown, so any layout pass that follows already
        // sees it; passing false cancels an adjustment that has not happened yet.
        this.needsScrollAdjust = needsScrollAdjust;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(show)
        {
            sendCommentLayout.setVisibility(View.VISIBLE);
            commentInput.requestFocus();
            // Focus is requested first so the forced keyboard attaches to this field.
            imm.showSoftInput(commentInput,InputMethodManager.SHOW_FORCED);
        }
        else
        {
            sendCommentLayout.setVisibility(View.GONE);
            // Hiding the row also clears the draft, whereas hideKeyboard below hides only the
            // keyboard and keeps both the row and its text.
            commentInput.setText("");
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(),0); //隐藏键盘
        }
        // A blank hint leaves the previous hint in place rather than clearing it.
        if(DeviceInfo.hasText(hint))
        {
            commentInput.setHint(hint);
        }
    }

    @Override
    public void initViews()
    {
        fullScreenLayout = (FullScreenRelativeLayout)rootView.findViewById(R.id.frl_main);
        headImage = (RoundedImageView)rootView.findViewById(R.id.riv_head);
        scrollView = (NestedScrollView)rootView.findViewById(R.id.scrollView);
        feedTitle = (TextView)rootView.findViewById(R.id.tv_feed_title);
        imageNameText = (TextView)rootView.findViewById(R.id.tv_img_name);
        timeText = (TextView)rootView.findViewById(R.id.tv_time);
        h5TitleText = (TextView)rootView.findViewById(R.id.tv_h5_title);
        supportImage = (ImageView)rootView.findViewById(R.id.iv_support);
        iconImage = (ImageView)rootView.findViewById(R.id.iv_icon);
        scrollContentLayout = (LinearLayout)rootView.findViewById(R.id.ll_scrollview);
        h5Layout = (LinearLayout)rootView.findViewById(R.id.ll_h5);
        supportListLayout = (RelativeLayout)rootView.findViewById(R.id.rl_support_list);
        commentListLayout = (RelativeLayout)rootView.findViewById(R.id.rl_comment_list);
        supportList = (RecyclerView)rootView.findViewById(R.id.rv_support);
        commentList = (RecyclerView)rootView.findViewById(R.id.rv_comment);
        commentLayout = (LinearLayout)rootView.findViewById(R.id.ll_comment);
        sendCommentLayout = (LinearLayout)rootView.findViewById(R.id.ll_send_comment);
        commentInput = (EditText)rootView.findViewById(R.id.et_content);
        sendImage = (ImageView)rootView.findViewById(R.id.iv_send);
        errorLayout = (LinearLayout)rootView.findViewById(R.id.ll_error);
        deleteText = (TextView)rootView.findViewById(R.id.tv_delete);
        collectImage = (ImageView)rootView.findViewById(R.id.iv_collect);
        commentImage = (ImageView)rootView.findViewById(R.id.iv_comment);
        headLayout = (RelativeLayout)rootView.findViewById(R.id.rl_head);
        shareLayout = (RelativeLayout)rootView.findViewById(R.id.rl_share);
        shareNameText = (TextView)rootView.findViewById(R.id.tv_share_name);
        shareTitleText = (TextView)rootView.findViewById(R.id.tv_share_title);
        shareWatchText = (TextView)rootView.findViewById(R.id.tv_share_watch);
        supportCountText = (TextView)rootView.findViewById(R.id.tv_support_count);
        // This runs after all the lookups because it needs headLayout, and it puts the starting
        // focus on the head layout instead of an input.
        requestHeadFocus();
    }

    /**
     * 设置点赞布局可见性
     */
    public void setSupportListVisibility(int visibility)
    {
        supportListLayout.setVisibility(visibility);
    }

    /**
     * 设置是否收藏
     * @param isCollected 是否被收藏
     */
    public void setCollected(boolean isCollected)
    {
        if(isCollected)
        {
            collectImage.setImageResource(R.mipmap.feed_collect);
        }
        else
        {
            collectImage.setImageResource(R.mipmap.feed_uncollect);
        }
    }

    /**
     * 绑定监听器
     */
    @Override
    public void bindListeners()
    {
        timeText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        supportImage.setOnClickListener(this);
        collectImage.setOnClickListener(this);
        commentImage.setOnClickListener(this);
        sendImage.setOnClickListener(this);
        h5Layout.setOnClickListener(this);
        commentInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after){}

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count)
            {
                // Empty text shows comment_send_disable; any text shows comment_send_enable.
                if(s.length() == 0)
                {
                    sendImage.setImageResource(R.mipmap.comment_send_disable);
                }
                else
                {
                    sendImage.setImageResource(R.mipmap.comment_send_enable);
                }
                // setText re-enters this method with exactly 500 characters, which passes the
                // check, so the toast appears once. Example: pasting that takes the text to 520
                // characters keeps only the first 500.
                if(s.length() > 500)
                {
                    commentInput.setText(s.subSequence(0,500));
                    Toasts.makeCenteredToast("最多输入500个字符",activity).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s){}
        });
        // Captured once so the listener can read the visible window frame on every pass.
        final View decorView = activity.getWindow().getDecorView();
        // Runs on every layout pass. needsScrollAdjust is cleared once the content has scrolled,
        // so later passes while typing do not scroll again.
        fullScreenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if(needsScrollAdjust)
                {
                    // For the manufacturer matched here below API 22, the band calculation is
                    // skipped. The view scrolls by a full screen height, which NestedScrollView
                    // clamps to the end of its content, and the flag is cleared at once.
                    if(Build.MANUFACTURER.equals("Meizu") && Build.VERSION.SDK_INT < 22)
                    {
                        scrollView.scrollBy(0,DensityUtil.getScreenHeight(activity));
                        needsScrollAdjust = false;
                    }
                    else
                    {
                        // Gets the input's position on screen. The bounds y1 and y2 are one third
                        // and three fifths of the root height, for example 640 and 1152 px for a
                        // 1920 px root.
                        int[] location = new int[2];
                        commentInput.getLocationOnScreen(location);
                        int y1 = fullScreenLayout.getRootView().getHeight() / 3;
                        int y2 = fullScreenLayout.getRootView().getHeight() * 3 / 5;
                        int y3 = DensityUtil.getScreenHeight(activity) - DensityUtil.getStatusBarHeight(activity) - DensityUtil.dpToPx(activity, 48);
                        int y4 = fullScreenLayout.getRootView().getHeight();

                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        // dis is the part of the root height covered by neither the visible frame
                        // nor the status bar, and it grows when the soft keyboard shrinks the
                        // visible frame. Example: a root of 1920, a frame from 72 to 1100 and a
                        // status bar of 72 give 1920 - 1028 - 72 = 820.
                        int dis = decorView.getRootView().getHeight() - (rect.bottom - rect.top) - DensityUtil.getStatusBarHeight(activity);

                        // When the input's top lies outside this strict band, needsScrollAdjust
                        // stays true and the check runs again on the next layout pass.
                        if(location[1] > y1 && location[1] < y2)
                        {
                            // Continuing the example with a screen height of 1920, a
                            // keyboardTopOffset of 1500, a row height of 120 and a bottom offset
                            // of 0: 820 - 420 + 120 - 0 = 520 px scrolled. With the default offset
                            // of -1, the middle term becomes the screen height plus one.
                            int scrollDistance = dis - (DensityUtil.getScreenHeight(activity) - keyboardTopOffset) + sendCommentLayout.getHeight() - DensityUtil.getBottomOffset(activity);
                            scrollView.scrollBy(0,scrollDistance);
                            needsScrollAdjust = false;
                        }
                        else if(location[1] > y3 && location[1] < y4)
                        {
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置计算滚动距离用的偏移量
     */
    public void setKeyboardTopOffset(int offset)
    {
        // The layout listener reads this value only when it scrolls, so it uses whatever value is
        // set by then.
        keyboardTopOffset = offset;
    }

    @Override
    public void initData()
    {

    }

    /**
     * 显示错误提示
     */
    public void showError()
    {
        // Swaps the whole scrolling content for the error layout, and nothing in this view shows
        // the content again.
        scrollView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 获取输入框的评论内容
     */
    public String getCommentText()
    {
        return commentInput.getText().toString();
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard()
    {
        // Leaves the input row visible and its text intact, unlike showCommentInput(false).
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(),0); //隐藏键盘
    }

    /**
     * 请求头布局Focus
     */
    public void requestHeadFocus()
    {
        // The null check matters because this public method can run before initViews has assigned
        // headLayout. The layout is made focusable in touch mode first, since in touch mode
        // requestFocus does not move focus to a view that is not.
        if(headLayout != null)
        {
            headLayout.setFocusableInTouchMode(true);
            headLayout.requestFocus();
        }
    }
}
