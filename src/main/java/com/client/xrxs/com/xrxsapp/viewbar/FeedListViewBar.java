/*
 * Drives the today screen: a calendar header that also hosts the feed list, a salary or reminder
 * panel, notice and task icons, pull-to-refresh, and a bottom popup for writing comments. initData
 * calls setTitle, so initViews must run first; setupRecyclerView then takes the list from the
 * calendar and attaches the feed adapter, and the list methods work only after that. bindData
 * updates the header from a key–value map and may move the selected date, which setDate keeps in
 * three fields that refreshCalendarDate reapplies. showCommentPopup builds a new popup each time,
 * and a delayed handler message opens the keyboard. The caller reads getCommentText before
 * dismissCommentPopup clears it.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenliu.badgeview.BadgeView;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.CommentAdapter;
import com.client.xrxs.com.xrxsapp.adapter.FeedAdapter;
import com.client.xrxs.com.xrxsapp.bean.FeedListModel;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.widget.CircleProgress;
import com.client.xrxs.com.xrxsapp.widget.MyCalendarSwipeRefreshLayout;
import com.client.xrxs.com.xrxsapp.widget.calendarview.OnCalendarClickListener;
import com.client.xrxs.com.xrxsapp.widget.calendarview.OnCalendarHeightChangeListener;
import com.client.xrxs.com.xrxsapp.widget.calendarview.schedule.ScheduleLayout;
import com.client.xrxs.com.xrxsapp.widget.calendarview.schedule.ScheduleRecyclerView;

import java.util.Calendar;
import java.util.List;

/**
 * Every clickable view here, including the comment send icon, registers this object as its
 * OnClickListener, so all taps arrive through one onClick.
 */
public class FeedListViewBar extends BaseView {
    private MyCalendarSwipeRefreshLayout refreshLayout;
    private ScheduleLayout calendarLayout;
    private ScheduleRecyclerView scheduleRecycler;
    private RelativeLayout remindLayout, extraLayout;
    private LinearLayout salaryLayout;
    private TextView titleView, salaryHintView, daysUnitView, daysCountView;
    private ImageView remindIcon, taskIcon, noticeIcon, commentSendIcon;
    /**
     * Used to show and hide the comment keyboard; null until initData runs.
     */
    private InputMethodManager inputManager;
    /**
     * Created by setupRecyclerView; scrollToItem reads the first visible row from it.
     */
    private LinearLayoutManager layoutManager;
    private FeedAdapter feedAdapter;
    /**
     * Refers only to the latest popup built by showCommentPopup; earlier popups are no longer
     * referenced here.
     */
    private  PopupWindow commentPopup;
    private EditText commentEdit;
    private BadgeView badgeView;
    /**
     * The selected date is stored with a 0-based month, as Calendar uses; anything that builds a
     * title from it adds 1.
     */
    private int selectedYear,selectedMonth,selectedDay;

    // Focuses the comment box and brings up the soft keyboard once the popup is shown
    private Handler handler = new Handler(){
        // The handler is built during construction with no looper argument, so it runs on the
        // constructing thread's looper. Because dispatchMessage itself is overridden, a Runnable
        // posted here would never run; only message codes are read.
        @Override
        public void dispatchMessage(Message msg) {
            // 666 is the code that showCommentPopup posts, so other message codes are ignored.
            if (msg.what == 666) {
                // Focus goes to the edit box that the latest popup created.
                commentEdit.requestFocus();
                // This call toggles the keyboard rather than forcing it open, so it assumes the
                // keyboard is hidden when the popup appears.
                inputManager.toggleSoftInputFromWindow(commentEdit.getWindowToken(), 0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    public FeedListViewBar(Activity activity) {
        super(activity, true);
    }

    /**
     * Stores the date without checks; callers pass a 0-based month, for example March as 2.
     */
    private void setDate(int year,int month,int day){
       selectedYear= year;
        selectedMonth=month;
        selectedDay=day;
    }

    /**
     * Expects scheduleRecycler and refreshLayout to be set already; setupRecyclerView calls this
     * last for that reason.
     */
    private void setupAdapter(List<FeedListModel> feedList,ScheduleRecyclerView.OnLoadMoreListener loadMoreListener,FeedAdapter.OnItemClickListener feedListener,CommentAdapter.OnCommentClickListener commentListener){
        // A new adapter is built on every call, replacing any earlier one. Both listeners are in
        // place before the adapter is attached.
        feedAdapter = new FeedAdapter(activity, feedList,commentListener);
        feedAdapter.setOnItemClickListener(feedListener);
        scheduleRecycler.setOnLoadMoreListener(loadMoreListener, refreshLayout);
        // Rows used for loading more come from the item_footer layout.
        scheduleRecycler.setFooterResource(R.layout.item_footer);
        // Load-more starts switched on; setLoadMoreEnable can turn it off later.
        scheduleRecycler.setLoadMoreEnable(true);
        scheduleRecycler.setAdapter(feedAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_today;
    }

    /**
     * Needs setupRecyclerView to have run first, since scheduleRecycler is null until then.
     */
    public void refreshItem(int position){
        // Redraws only the row at position, not the whole list.
        scheduleRecycler.notifyData(position);
    }

    /**
     * Type 0 and any unknown type animate the support icon; type 1 animates the collect icon. The
     * row at position must be on screen, because findViewByPosition only returns laid-out rows.
     */
    public void playActionAnimation(int position,int type){
        ImageView imageView;
        switch (type){
            case 0:
                imageView = (ImageView) scheduleRecycler.getLayoutManager().findViewByPosition(position)
                        .findViewById(R.id.iv_support);
                break;
            case 1:
                imageView = (ImageView) scheduleRecycler.getLayoutManager().findViewByPosition(position)
                        .findViewById(R.id.iv_collect);
                break;
            default:
                imageView = (ImageView) scheduleRecycler.getLayoutManager().findViewByPosition(position)
                        .findViewById(R.id.iv_support);
                break;
        }
        // Grows the icon to 120% about its centre over 250 ms and holds that size (fillAfter),
        // then the listener shrinks it back over another 250 ms, so the pulse lasts 500 ms.
        ScaleAnimation growAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation.setFillAfter(true);
        growAnimation.setDuration(250);
        // startAnimation only schedules the animation for the next frame, so a listener set just
        // after it still receives the end event.
        imageView.startAnimation(growAnimation);
        ImageView finalImageView = imageView;
        growAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation shrinkAnimation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
                // With fillAfter off, the icon drops its scale when the shrink ends and keeps no
                // transform.
                shrinkAnimation.setFillAfter(false);
                shrinkAnimation.setDuration(250);
                // Starts at 1.2, the size the grow step held, so there is no visible jump between
                // the two steps.
                finalImageView.startAnimation(shrinkAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void initViews() {
        refreshLayout = (MyCalendarSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // The salary and remind panels are looked up inside the calendar sub-tree, while the icons
        // and the title come from the whole root view.
        View calendarView=rootView.findViewById(R.id.layout_calendar);
        calendarLayout = (ScheduleLayout) calendarView.findViewById(R.id.slSchedule);
        salaryHintView = (TextView) calendarView.findViewById(R.id.tv_salary_text1);
        daysUnitView = (TextView) calendarView.findViewById(R.id.tv_salary_text2);
        daysCountView = (TextView) calendarView.findViewById(R.id.tv_day);
        remindLayout = (RelativeLayout) calendarView.findViewById(R.id.rl_remind);
        extraLayout = (RelativeLayout) calendarView.findViewById(R.id.rl_extra);
        salaryLayout = (LinearLayout) calendarView.findViewById(R.id.ll_salary);
        taskIcon = (ImageView) rootView.findViewById(R.id.iv_task);
        remindIcon = (ImageView) rootView.findViewById(R.id.iv_remind);
        noticeIcon = (ImageView) rootView.findViewById(R.id.iv_notice);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);

        badgeView = com.allenliu.badgeview.a.a(activity);
        // The refresh spinner uses the app's main green colour.
        refreshLayout.setColorSchemeResources(R.color.green_main);
        // Gives focus to extraLayout; focusRoot does nothing if that view was not found.
        focusRoot();
        // Keeps pull-to-refresh from starting inside the top 108 dp. The calendar height listener
        // replaces this value whenever the calendar resizes.
        refreshLayout.setUnSwipeAreaHeight(DensityUtil.dpToPx(activity, 108));//设置不让其有下拉动作的高度层 中 ScheduleRecyclerView显示区域

    }

    /**
     * Does the same as refreshItem.
     */
    public void refreshItemAt(int position){
        scheduleRecycler.notifyData(position);
    }

    public void setRemindIconVisible(boolean visible){
        // GONE frees the icon's space, so neighbouring views can shift when it hides.
        if (visible) {
            remindIcon.setVisibility(View.VISIBLE);
        } else {
            remindIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners() {
        remindLayout.setOnClickListener(this);
        noticeIcon.setOnClickListener(this);
        taskIcon.setOnClickListener(this);
        titleView.setOnClickListener(this);
        calendarLayout.setOnCalendarHeightChangeListener(new OnCalendarHeightChangeListener() {
            @Override
            public void onCalendarHeightChange(float height) {
                // The height is cast to int before dp conversion, so a fractional part such as 0.7
                // dp is dropped.
                refreshLayout.setUnSwipeAreaHeight(DensityUtil.dpToPx(activity, (int) height));
            }
        });
    }

    /**
     * getChildAt is indexed from the first visible row. For example, if row 3 is first and
     * position is 5, child 2 is used. The target row must be visible. Scrolling by its top offset
     * brings its top to the top of the list.
     */
    public void scrollToItem(int position){
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        View view = scheduleRecycler.getChildAt(position - firstIndex);
        int top = view.getTop();
        scheduleRecycler.smoothScrollBy(0, top);
    }

    /**
     * Each call builds a new popup and rebinds commentEdit and commentSendIcon. getCommentText and
     * dismissCommentPopup act only on the most recent popup.
     */
    public void showCommentPopup(String hint){
        // Inflating with no parent drops the layout root's own size params; the next line gives
        // the popup full width and content height instead.
        View view = LayoutInflater.from(activity).inflate(R.layout.popwindow_comment, null);
        // The last argument makes the popup focusable, so the edit box inside it can take key
        // input.
        commentPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView paste = (TextView) view.findViewById(R.id.tv_paste);
        commentEdit = (EditText) view.findViewById(R.id.et_content);
        commentSendIcon = (ImageView) view.findViewById(R.id.iv_send);
        // rl_outside is the popup area around the input row; a tap there runs dismissCommentPopup.
        RelativeLayout outsideLayout = (RelativeLayout) view.findViewById(R.id.rl_outside);
        commentEdit.setHint(hint);
        commentSendIcon.setOnClickListener(this);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the disabled send image and any text shows the enabled one;
                // only the image changes, and the icon still takes clicks.
                if (s.length() == 0){
                    commentSendIcon.setImageResource(R.mipmap.comment_send_disable);
                }else {
                    commentSendIcon.setImageResource(R.mipmap.comment_send_enable);
                }
                // Text is capped at 500 characters. The truncated setText fires this watcher
                // again, but at exactly 500 the cap check fails, so there is no loop.
                if (s.length() > 500){
                    commentEdit.setText(s.subSequence(0,500));
                    // Shown once per over-long edit, because the nested watcher call for the cut
                    // text sees exactly 500 characters.
                    Toasts.makeCenteredToast("最多输入500个字符",activity).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                final ClipData clip = clipboard.getPrimaryClip();
                // The paste button appears only when the first clipboard item coerces to non-empty
                // text. That clip is captured now and reused when the button is tapped.
                if (clip != null && clip.getItemCount() > 0 && DeviceInfo.hasText(clip.getItemAt(0).coerceToText(activity).toString())){
                    paste.setVisibility(View.VISIBLE);
                    // Each long-press with clipboard text replaces this listener, so a tap pastes
                    // the clip from the latest long-press.
                    paste.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String pasetText = clip.getItemAt(0).coerceToText(activity).toString();
                            // Pasted text is added at the end, not at the cursor, and the cursor
                            // is then moved to the end. The 500-character cap still applies
                            // through the watcher.
                            commentEdit.setText(commentEdit.getText().toString()+pasetText);
                            commentEdit.setSelection(commentEdit.getText().toString().length());
                            // INVISIBLE keeps the button's space; the next long-press with
                            // clipboard text shows it again.
                            paste.setVisibility(View.INVISIBLE);
                        }
                    });

                }
                // Returning false lets the EditText run its own long-press handling as well.
                return false;
            }
        });
        outsideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCommentPopup();
            }
        });
        // PopupAnimation is the style used for the popup's show and hide transitions.
        commentPopup.setAnimationStyle(R.style.PopupAnimation);
        commentPopup.setFocusable(true);
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the bottom of rootView's window with no offset; rootView must already be
        // attached to a window, or the popup cannot be shown.
        commentPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        commentPopup.update();
        // The focus and keyboard request is posted 100 ms later so it runs after showAtLocation
        // has put the popup on screen.
        handler.sendEmptyMessageDelayed(666, 100);
    }

    public void setNoticeIconVisible(boolean visible){
        // Same GONE rule as setRemindIconVisible.
        if (visible) {
            noticeIcon.setVisibility(View.VISIBLE);
        } else {
            noticeIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // inputManager is set here, and dismissCommentPopup does nothing until it exists.
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Today's date in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        setDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar months are 0-based, so the title adds 1. setDate keeps the 0-based value.
        setTitle(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
    }

    /**
     * Each key is optional, and a missing key leaves its views unchanged. Numeric values must
     * parse as int, or Integer.parseInt throws NumberFormatException.
     */
    public void bindData(ArrayMap<String,Object> arrayMap){
        if (arrayMap.get("salaryDay") != null){
            // The value is parsed up to twice. "3" shows the count view with 3, while "abc" throws
            // before any view changes for this key.
            String days = arrayMap.get("salaryDay").toString();
            // A negative salaryDay means no payday is set, 0 means payday is today, and a positive
            // value is shown as a day count.
            if (Integer.parseInt(days) < 0){
                daysCountView.setVisibility(View.GONE);
                daysUnitView.setVisibility(View.GONE);
                salaryHintView.setText("暂未设置发薪日");
            }else if (Integer.parseInt(days) == 0){
                daysCountView.setVisibility(View.GONE);
                daysUnitView.setVisibility(View.GONE);
                salaryHintView.setText("今天就发工资啦！");
            }else {
                salaryHintView.setText("距离发工资还有");
                daysUnitView.setVisibility(View.VISIBLE);
                daysCountView.setVisibility(View.VISIBLE);
                // Shows the string as received, so "07" appears with its leading zero even though
                // it parsed as 7.
                daysCountView.setText(days);
            }
        }
        // "time" must look like year-month-day with exactly three dash-separated parts; anything
        // else is skipped. For example, a month part of 3 is stored as 2 for Calendar, while the
        // title still shows 3.
        if (arrayMap.get("time") != null&& arrayMap.get("time").toString().length() != 0 && arrayMap.get("time").toString().contains("-")){
            String dateStr = arrayMap.get("time").toString();
            String[] timeSplit = dateStr.split("-");
            if(timeSplit.length == 3){
                // A part such as "03" parses to 3, but a part containing spaces or letters throws
                // NumberFormatException.
                int year = Integer.parseInt(timeSplit[0]);
                int month = Integer.parseInt(timeSplit[1]);
                int day = Integer.parseInt(timeSplit[2]);
                setDate(year,month-1,day);
                // Moves the calendar widget itself to the date, using the same 0-based month that
                // setDate stored.
                calendarLayout.initData(year, month-1, day);
                setTitle(year + "年" + month + "月");
            }
        }
        if (arrayMap.get("unReadNotice") != null && DeviceInfo.hasText(arrayMap.get("unReadNotice").toString())){
            // The string must be a plain integer such as "2"; "2.0" throws.
            int unread = Integer.parseInt(arrayMap.get("unReadNotice").toString());
            // More than 0 unread shows both the notice icon and the reminder icon. Exactly 0 shows
            // only the notice icon. A negative count hides both.
            if (unread > 0){
                setNoticeIconVisible(true);
                setRemindIconVisible(true);
            }else if (unread == 0){
                setNoticeIconVisible(true);
                setRemindIconVisible(false);
            }else {
                setNoticeIconVisible(false);
                setRemindIconVisible(false);
            }
        }
        // This runs on every call, so bindData always ends with the salary panel visible and the
        // remind panel hidden.
        showSalaryLayout(false);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener){
        // Runs when the user pulls outside the no-pull area; the spinner keeps turning until
        // setRefreshing(false) is called.
        refreshLayout.setOnRefreshListener(listener);
    }

    public void setCalendarClickListener(OnCalendarClickListener calendarClickListener){
        calendarLayout.setOnCalendarClickListener(calendarClickListener);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    /**
     * Must run after initViews, because the recycler comes from calendarLayout. Most list methods
     * here need it to have run.
     */
    public void setupRecyclerView(List<FeedListModel> feedList,ScheduleRecyclerView.OnLoadMoreListener loadMoreListener,FeedAdapter.OnItemClickListener feedListener,CommentAdapter.OnCommentClickListener commentListener){
        // The recycler belongs to calendarLayout and is not looked up by id, so it is known only
        // after calendarLayout has been found.
        scheduleRecycler = calendarLayout.getSchedulerRecyclerView();
        // A new manager is created on each call, and scrollToItem always reads the most recent
        // one.
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        scheduleRecycler.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Turning off change animations means rows updated through notifyData are rebound in
        // place, with no cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        scheduleRecycler.setItemAnimator(itemAnimator);
        setupAdapter(feedList, loadMoreListener,feedListener, commentListener);
    }

    /**
     * The two panels swap places. INVISIBLE is used instead of GONE, so the hidden panel still
     * takes up its space.
     */
    public void showSalaryLayout(boolean show){
        if (show){
            // true shows remindLayout and hides salaryLayout; false does the reverse, which is the
            // state bindData leaves.
            remindLayout.setVisibility(View.VISIBLE);
            salaryLayout.setVisibility(View.INVISIBLE);
        }else {
            remindLayout.setVisibility(View.INVISIBLE);
            salaryLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setLoadMoreEnable(boolean enable){
        // This is the only list method that allows scheduleRecycler to still be null.
        if (scheduleRecycler != null)
            scheduleRecycler.setLoadMoreEnable(enable);
    }

    /**
     * Reapplies the date last passed to setDate, from initData or from a valid "time" in bindData.
     */
    public void refreshCalendarDate(){
        // Moves the calendar and title back to the stored date; a stored month of 2 is shown as
        // 3月.
        calendarLayout.initData(selectedYear,selectedMonth,selectedDay);
        setTitle(selectedYear + "年" + (selectedMonth + 1) + "月");
    }

    public void setRefreshing(boolean refreshing){
        refreshLayout.setRefreshing(refreshing);
    }

    public void refreshList(){
        // Redraws all rows; reloadList does the same.
        scheduleRecycler.notifyData();
    }

    public void focusRoot() {
        if (extraLayout != null){
            // In touch mode a view takes focus only if it is focusable in touch mode, so that is
            // set before the focus request, which draws focus away from input fields.
            extraLayout.setFocusableInTouchMode(true);
            extraLayout.requestFocus();
        }
    }

    public String getCommentText(){
        // Needs a popup to have been shown first, since commentEdit is null until then. Read the
        // text before dismissCommentPopup, which clears it.
        return commentEdit.getText().toString();
    }

    public void reloadList(){
        scheduleRecycler.notifyData();
    }

    public void dismissCommentPopup(){
        // Does nothing if no popup has been shown yet or initData has not run.
        if (commentPopup != null && commentEdit != null && inputManager != null){
            commentEdit.setText("");
            // The toggle hides the keyboard only if it is currently shown; it is skipped when the
            // input method is not active.
            if (inputManager.isActive()) {
                inputManager.toggleSoftInputFromWindow(commentEdit.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            commentPopup.dismiss();
        }
    }

    public void startSigningAnimation() {
        // Only animates when row 0 is laid out and has a cp_signing view; otherwise nothing
        // happens.
        if (scheduleRecycler.getLayoutManager().findViewByPosition(0)!=null){
            // The cast assumes cp_signing in the row-0 layout is a CircleProgress.
            CircleProgress progress= (CircleProgress) scheduleRecycler.getLayoutManager()
                    .findViewByPosition(0).findViewById(R.id.cp_signing);
            if(progress!=null){
                progress.start();
            }
        }
    }

}
