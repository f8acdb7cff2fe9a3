/*
 * Turns a list of FeedListModel items into RecyclerView rows. The item's type string, parsed as an
 * integer, picks one of five row layouts, and any other number gets a fallback row.
 * onBindViewHolder then fills the matching holder's views from that item. Rows with likes show the
 * likers' names as tappable spans that open EmployeeDetailActivity, and rows with comments get a
 * nested CommentAdapter that shares this adapter's comment listener together with the row
 * position. Each holder forwards its taps to a single OnItemClickListener set through
 * setOnItemClickListener. Sign-in rows write the next sign-in time into the
 * "SHARE_PREFER_USER_CENTER_INFO" preferences, and share rows read the current employeeId from
 * that same file.
 */
package com.client.xrxs.com.xrxsapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.bean.CommentListModel;
import com.client.xrxs.com.xrxsapp.bean.FeedListModel;
import com.client.xrxs.com.xrxsapp.bean.FeedMetaModel;
import com.client.xrxs.com.xrxsapp.bean.SupportListModel;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.widget.CircleProgress;
import com.client.xrxs.com.xrxsapp.widget.FullyLinearLayoutManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 朋友圈适配器
 */
public class FeedAdapter extends RecyclerView.Adapter {

    /**
     * The hosting Activity. It supplies the density level, the shared preferences, the context for
     * nested comment adapters and layout managers, and the Activity that name spans start
     * EmployeeDetailActivity from.
     */
    private Activity activity;
    /**
     * Stored by reference, so getItemCount and getItemViewType read whatever the list holds at
     * call time; the caller must notify the adapter after changing it.
     */
    private List<FeedListModel> feedList;
    /**
     * Handed to every nested CommentAdapter built during binding, together with the feed row's
     * position, so comment taps can be tied back to their feed item.
     */
    private CommentAdapter.OnCommentClickListener commentListener;
    /**
     * Stays null until setOnItemClickListener is called; every holder checks for null before
     * forwarding a tap, so taps are ignored until then.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Only the comment listener is taken here; the item click listener is attached afterwards
     * through setOnItemClickListener.
     */
    public FeedAdapter(Activity activity, List<FeedListModel> feedList, CommentAdapter.OnCommentClickListener commentListener) {
        this.activity = activity;
        this.feedList = feedList;
        this.commentListener = commentListener;
    }

    /**
     * viewType comes from getItemViewType: 0 is a colleague post, 1 a system message, 2 an H5
     * page, 3 an auto sign-in, 4 a shared article, and anything else the unknown layout, which
     * onBindViewHolder leaves untouched. Each layout is inflated with attachToRoot false because
     * RecyclerView attaches the row itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new EmployeeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_employee, parent, false));
                break;
            case 1:
                holder = new SystemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_system, parent, false));
                break;
            case 2:
                holder = new H5ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_h5, parent, false));
                break;
            case 3:
                holder = new AutoSignViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_autosign, parent, false));
                break;
            case 4:
                holder = new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_share, parent, false));
                break;
            default:
                holder = new UnknownViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_unknown, parent, false));
                break;
        }
        return holder;
    }

    /**
     * The row count always equals the backing list's current size.
     */
    @Override
    public int getItemCount() {
        return feedList.size();
    }

    /**
     * Delegates to the base implementation, which returns RecyclerView.NO_ID, so this adapter does
     * not supply stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * The type string is parsed as a decimal int; for example "3" selects the auto sign-in layout.
     * A value that is not a decimal integer makes Integer.parseInt throw NumberFormatException,
     * and numbers outside 0 to 4 fall through to the unknown layout.
     */
    @Override
    public int getItemViewType(int position) {
        return Integer.parseInt(feedList.get(position).getType());
    }


    /**
     * Dispatches on the holder's class rather than on the view type again, so an UnknownViewHolder
     * matches no branch and binds nothing. Views are recycled, so every branch sets each
     * visibility and text in both outcomes; otherwise a reused row would keep state from an
     * earlier item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FeedListModel feedListModel = feedList.get(position);

        if (viewHolder instanceof SystemViewHolder) {       //系统消息
            SystemViewHolder holder = (SystemViewHolder) viewHolder;
            // The title may carry HTML markup and is later rendered through Html.fromHtml.
            String text = feedListModel.getTitle();
            //字符替换
            if (text.contains("null")) {
                // Only the first occurrence of "null" is replaced, with a single space. For
                // example, "A null B" gives start 2, subStart "A " and subEnd " B", so the result
                // is "A   B". A second "null" in the same title stays as it is.
                int start = text.indexOf("null");
                String subStart = text.substring(0, start);
                String subEnd = text.substring(start + 4, text.length());
                text = subStart + " " + subEnd;
            }
            holder.titleView.setText(Html.fromHtml(text));

            // Devices whose density level is 3 get text one sp larger throughout this adapter: 15
            // instead of 14 for titles here.
            if (DensityUtil.getDensityLevel(activity) == 3) {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            holder.timeView.setText(feedListModel.getTime());

            //设置点赞数量
            if (DeviceInfo.equalsNullSafe(feedListModel.getSupportCount(), "0")) {
                // A support count of exactly "0" blanks the label; any other string is shown as
                // given.
                holder.supportCountView.setText("");
            } else {
                holder.supportCountView.setText(feedListModel.getSupportCount());
            }

            // meta is a JSON string parsed into FeedMetaModel; the null check below covers the
            // case where no model comes back.
            String meta = feedListModel.getMeta();
            FeedMetaModel model = JsonUtils.fromJson(meta, FeedMetaModel.class);
            //无同事信息时显示图标，反之显示同事头像
            if(model == null || DeviceInfo.isEmptyOrNull(model.getEmployeeId())) {
                // With no parsed meta or no employeeId, the plain square icon shows headImageUrl
                // and both round-head views are hidden.
                holder.iconView.setVisibility(View.VISIBLE);
                holder.headView.setVisibility(View.GONE);
                holder.imgNameView.setVisibility(View.GONE);
                ImageUtils.displayImage(holder.iconView, feedListModel.getHeadImageUrl());
            } else {
                // With an employee present, the round head is used; the next check decides between
                // a photo and a name placeholder.
                holder.iconView.setVisibility(View.GONE);
                holder.headView.setVisibility(View.VISIBLE);
                //头像是否需要显示为人名
                if (DeviceInfo.isEmptyOrNull(feedListModel.getHeadImageUrl())) {
                    // With no head image URL, a green fill carries the name's last two characters:
                    // "张三丰" shows "三丰", while a name of two or fewer characters, such as "李四", is
                    // shown whole.
                    String name = model.getName();
                    holder.imgNameView.setVisibility(View.VISIBLE);
                    holder.headView.setImageResource(R.color.green_light);
                    if (name.length() < 3) {
                        holder.imgNameView.setText(name);
                    } else {
                        holder.imgNameView.setText(name.substring(name.length() - 2, name.length()));
                    }
                } else {
                    holder.imgNameView.setVisibility(View.GONE);
                    ImageUtils.displayImage(holder.headView, feedListModel.getHeadImageUrl());
                }
            }

            //如果当前用户赞过此条显示为选中的赞，否则显示未选中的赞
            if (DeviceInfo.hasText(feedListModel.getIsSupport())) {
                // The like icon is selected only when isSupport is exactly "1"; any other text, or
                // no text at all, shows the unselected icon.
                if (DeviceInfo.equalsNullSafe(feedListModel.getIsSupport(), "1")) {
                    holder.supportIcon.setImageResource(R.mipmap.feed_support_selected);
                } else {
                    holder.supportIcon.setImageResource(R.mipmap.feed_support);
                }
            } else {
                holder.supportIcon.setImageResource(R.mipmap.feed_support);
            }

            // These flags record whether a like list and a comment list were shown; the outer
            // comment area and its divider are decided from them after both sections are bound.
            boolean existSupportList = false;
            boolean existCommentView = false;
            //设置点赞列表内容
            if (feedListModel.getSupportModelList() != null && feedListModel.getSupportModelList().size() != 0) {
                // The like list is shown only when there is at least one supporter; a null or
                // empty list hides the frame.
                holder.supportListFrame.setVisibility(View.VISIBLE);
                existSupportList = true;
                List<SupportListModel> tempList = feedListModel.getSupportModelList();
                // Like names use a size one sp below the title: 13 on density level 3, otherwise
                // 12.
                if (DensityUtil.getDensityLevel(activity) == 3) {
                    holder.supportListView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                } else {
                    holder.supportListView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
                // Resetting the text to seven spaces clears names appended during an earlier
                // binding of this recycled view. The names then follow that blank run.
                holder.supportListView.setText("       ");
                // Names are appended in list order with a full-width comma between them and none
                // after the last. For example, A, B and C give "       A，B，C".
                for (int i = 0; i < tempList.size(); i++) {
                    //设置同事名字点击时的画面响应
                    SpannableString spannableName = new SpannableString(tempList.get(i).getName());
                    // Each span covers the whole name, so tapping anywhere on it opens that
                    // employee's detail page.
                    spannableName.setSpan(new EmployeeNameSpan(tempList.get(i).getName(), tempList.get(i).getEmployeeId(), activity), 0, tempList.get(i).getName().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.supportListView.append(spannableName);
                    //名字之间以逗号分隔
                    if (i != tempList.size() - 1) {
                        holder.supportListView.append("，");
                    }
                    // A LinkMovementMethod is required for ClickableSpan taps to reach onClick. It
                    // is set on every pass of the loop, always with the same shared instance.
                    holder.supportListView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                existSupportList = false;
                holder.supportListFrame.setVisibility(View.GONE);
            }

            //设置评论列表内容
            if (feedListModel.getCommentModelList() != null && feedListModel.getCommentModelList().size() != 0) {
                // Each bind builds a fresh layout manager, animator and CommentAdapter for the
                // nested list, so recycled rows never show a previous item's comments.
                existCommentView = true;
                holder.commentListLayout.setVisibility(View.VISIBLE);
                List<CommentListModel> commentList = feedListModel.getCommentModelList();
                holder.commentRecycler.setLayoutManager(new FullyLinearLayoutManager(activity));
                holder.commentRecycler.setItemAnimator(new DefaultItemAnimator());
                holder.commentRecycler.setHasFixedSize(true);
                CommentAdapter adapter = new CommentAdapter(commentList, activity);
                // The feed position is passed along so the shared comment listener can tell which
                // feed row a comment tap came from.
                adapter.setOnCommentClickListener(commentListener, position);
                holder.commentRecycler.setAdapter(adapter);
            } else {
                existCommentView = false;
                holder.commentListLayout.setVisibility(View.GONE);
            }

            //赞和评论都不存在时，隐藏commentLayout
            if (!existCommentView && !existSupportList) {
                // The outer comment area is hidden only when there are neither likes nor comments.
                holder.commentLayout.setVisibility(View.GONE);
            } else {
                holder.commentLayout.setVisibility(View.VISIBLE);
            }

            //赞存在时，设置评论列表上边线可见
            if (existSupportList) {
                // The line above the comment list appears only when the like list sits above it.
                holder.commentLineView.setVisibility(View.VISIBLE);
            } else {
                holder.commentLineView.setVisibility(View.GONE);
            }

            //首条动态显示分隔线
            if (position == 0) {
                // Only the first row shows its top separator line.
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof EmployeeViewHolder) {    //同事动态
            EmployeeViewHolder holder = (EmployeeViewHolder) viewHolder;
            // Colleague posts render both title and content as HTML; missing content is set to an
            // empty string so a recycled row does not keep old text.
            holder.titleView.setText(Html.fromHtml(feedListModel.getTitle()));
            if (DeviceInfo.hasText(feedListModel.getContent())) {
                holder.contentView.setText(Html.fromHtml(feedListModel.getContent()));
            } else {
                holder.contentView.setText("");
            }

            // The title is 15 sp and the content 14 sp on density level 3; otherwise each is one
            // sp smaller.
            if (DensityUtil.getDensityLevel(activity) == 3) {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }


            // After the time, the round head loads headImageUrl directly, with no name placeholder
            // in this layout.
            holder.timeView.setText(feedListModel.getTime());
            //设置并显示同事头像
            ImageUtils.displayImage(holder.headView, feedListModel.getHeadImageUrl());
            //首条动态显示分隔线
            if (position == 0) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof H5ViewHolder) {    //h5页面
            H5ViewHolder holder = (H5ViewHolder) viewHolder;
            // H5 rows follow the same support, like-list and comment steps as system rows. The
            // title here is set as plain text rather than through Html.fromHtml.
            holder.timeView.setText(feedListModel.getTime());
            //设置点赞数量
            if (DeviceInfo.equalsNullSafe(feedListModel.getSupportCount(), "0")) {
                holder.supportCountView.setText("");
            } else {
                holder.supportCountView.setText(feedListModel.getSupportCount());
            }

            if (DensityUtil.getDensityLevel(activity) == 3) {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            holder.titleView.setText(feedListModel.getTitle());
            //如果当前用户赞过此条显示为选中的赞，否则显示未选中的赞
            if (DeviceInfo.hasText(feedListModel.getIsSupport())) {
                if (DeviceInfo.equalsNullSafe(feedListModel.getIsSupport(), "1")) {
                    holder.supportIcon.setImageResource(R.mipmap.feed_support_selected);
                } else {
                    holder.supportIcon.setImageResource(R.mipmap.feed_support);
                }
            } else {
                holder.supportIcon.setImageResource(R.mipmap.feed_support);
            }

            // The round head is always the app logo for H5 rows; the square icon shows the
            // thumbnail URL instead.
            holder.headView.setImageResource(R.mipmap.app_logo);
            ImageUtils.displayImage(holder.iconView, feedListModel.getThumbnail());

            boolean existSupportList = false;
            boolean existCommentView = false;
            //设置点赞列表内容
            if (feedListModel.getSupportModelList() != null && feedListModel.getSupportModelList().size() != 0) {
                holder.supportListFrame.setVisibility(View.VISIBLE);
                existSupportList = true;
                List<SupportListModel> tempList = feedListModel.getSupportModelList();
                if (DensityUtil.getDensityLevel(activity) == 3) {
                    holder.supportListView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                } else {
                    holder.supportListView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
                // Same reset as in the system branch: seven spaces clear earlier names before this
                // item's names are appended.
                holder.supportListView.setText("       ");
                for (int i = 0; i < tempList.size(); i++) {
                    //设置同事名字点击时的画面响应
                    SpannableString spannableName = new SpannableString(tempList.get(i).getName());
                    spannableName.setSpan(new EmployeeNameSpan(tempList.get(i).getName(), tempList.get(i).getEmployeeId(), activity), 0, tempList.get(i).getName().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.supportListView.append(spannableName);
                    //名字之间以逗号分隔
                    if (i != tempList.size() - 1) {
                        holder.supportListView.append("，");
                    }
                    holder.supportListView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                existSupportList = false;
                holder.supportListFrame.setVisibility(View.GONE);
            }

            //设置评论列表内容
            if (feedListModel.getCommentModelList() != null && feedListModel.getCommentModelList().size() != 0) {
                existCommentView = true;
                holder.commentListLayout.setVisibility(View.VISIBLE);
                List<CommentListModel> commentList = feedListModel.getCommentModelList();
                holder.commentRecycler.setLayoutManager(new FullyLinearLayoutManager(activity));
                holder.commentRecycler.setItemAnimator(new DefaultItemAnimator());
                holder.commentRecycler.setHasFixedSize(true);
                // A new CommentAdapter is built on every bind and receives this row's position for
                // the shared listener.
                CommentAdapter adapter = new CommentAdapter(commentList, activity);
                adapter.setOnCommentClickListener(commentListener, position);
                holder.commentRecycler.setAdapter(adapter);
            } else {
                existCommentView = false;
                holder.commentListLayout.setVisibility(View.GONE);
            }

            //赞和评论都不存在时，隐藏commentLayout
            if (!existCommentView && !existSupportList) {
                // Hidden only when both the like list and the comment list are absent.
                holder.commentLayout.setVisibility(View.GONE);
            } else {
                holder.commentLayout.setVisibility(View.VISIBLE);
            }

            //赞存在时，设置评论列表上边线可见
            if (existSupportList) {
                holder.commentLineView.setVisibility(View.VISIBLE);
            } else {
                holder.commentLineView.setVisibility(View.GONE);
            }

            //首条动态显示分隔线
            if (position == 0) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof AutoSignViewHolder) {    //自动签到
            AutoSignViewHolder holder = (AutoSignViewHolder) viewHolder;
            // Title is 15 sp and subtitle 14 sp on density level 3; otherwise 14 and 13.
            if (DensityUtil.getDensityLevel(activity) == 3) {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
            holder.titleView.setText(Html.fromHtml(feedListModel.getTitle()));
            // Empty or missing content becomes an empty subtitle; otherwise the content is
            // rendered as HTML.
            holder.subtitleView.setText(DeviceInfo.isEmptyOrNull(feedListModel.getContent()) ? "" : Html.fromHtml(feedListModel.getContent()));
            holder.timeView.setText(feedListModel.getTime());

            //detailType:0签到中,1签到成功,其他签到失败
            if (DeviceInfo.equalsNullSafe(feedListModel.getDetailType(), "0")) {
                // detailType "0" starts the progress circle and hides the subtitle.
                holder.signProgress.start();
                holder.subtitleView.setVisibility(View.GONE);
            } else if (DeviceInfo.equalsNullSafe(feedListModel.getDetailType(), "1")) {
                // detailType "1" finishes the progress circle with a success flag, and the item's
                // isShowSignResultAnimation value is passed as the second argument. The subtitle
                // shows only when content exists.
                holder.signProgress.finish(true, feedListModel.isShowSignResultAnimation());
                if (DeviceInfo.isEmptyOrNull(feedListModel.getContent())) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                }
            } else {
                // Every other detailType, including a missing one, finishes the progress circle
                // with false and always shows the subtitle.
                holder.signProgress.finish(false, feedListModel.isShowSignResultAnimation());
                holder.subtitleView.setVisibility(View.VISIBLE);
            }

            if (position == 0) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }

            // The sign-in row's meta carries the next sign-in time.
            String meta = feedListModel.getMeta();
            FeedMetaModel model = JsonUtils.fromJson(meta, FeedMetaModel.class);
            // Every value other than "0" is stored under "nextSignTime". This runs on each bind,
            // so after scrolling the most recently bound sign-in row decides the stored value.
            // apply() writes asynchronously.
            if (model != null && !DeviceInfo.equalsNullSafe(model.getNextSignTime(), "0")) {
                SharedPreferences preferences  = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("nextSignTime", model.getNextSignTime());
                editor.apply();
            }
        } else if (viewHolder instanceof ShareViewHolder) {  //分享的文章朋友圈样式
            ShareViewHolder holder = (ShareViewHolder) viewHolder;
            String meta = feedListModel.getMeta();
            // The parsed meta supplies the author's employeeId, the name and the image scale type
            // for share rows; it may be absent.
            FeedMetaModel model = JsonUtils.fromJson(meta, FeedMetaModel.class);


            holder.timeView.setText(feedListModel.getTime());

            // The current user's employeeId is read with "" as its default and compared with the
            // meta's employeeId.
            SharedPreferences preferences  = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
            String employeeId = preferences.getString("employeeId", "");

            // The delete label appears only when the meta's employeeId matches the stored one;
            // missing meta or a missing id hides it.
            if (model != null && model.getEmployeeId() != null) {
                if (DeviceInfo.equalsNullSafe(model.getEmployeeId(), employeeId)) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                }
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            // Content, name and title share one size: 15 sp on density level 3, otherwise 14.
            if (DensityUtil.getDensityLevel(activity) == 3) {
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            holder.contentView.setText(feedListModel.getContent());

            //是否显示内容
            if (DeviceInfo.isEmptyOrNull(feedListModel.getContent())) {
                // The content view is removed entirely when there is no content text.
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
            }

            //如果当前用户赞过此条显示为选中的赞，否则显示未选中的赞
            if (DeviceInfo.hasText(feedListModel.getIsSupport())) {
                // The like icon is selected only for isSupport "1".
                if (DeviceInfo.equalsNullSafe(feedListModel.getIsSupport(), "1")) {
                    holder.supportIcon.setImageResource(R.mipmap.feed_support_selected);
                } else {
                    holder.supportIcon.setImageResource(R.mipmap.feed_support);
                }
            } else {
                holder.supportIcon.setImageResource(R.mipmap.feed_support);
            }

            //是否收藏按钮
            if (DeviceInfo.hasText(feedListModel.getIsFavorite())) {
                // The collect icon shows the collected image only for isFavorite "1"; every other
                // value shows the uncollected image.
                if (DeviceInfo.equalsNullSafe(feedListModel.getIsFavorite(), "1")) {
                    holder.collectIcon.setImageResource(R.mipmap.feed_collect);
                } else {
                    holder.collectIcon.setImageResource(R.mipmap.feed_uncollect);
                }
            } else {
                holder.collectIcon.setImageResource(R.mipmap.feed_uncollect);
            }

            // name starts as "" so that missing meta leaves a blank name label and a blank
            // placeholder.
            String name = "";
            // The head is first reset to the app logo; the branch below then replaces it with a
            // green fill or with the loaded image.
            holder.headView.setImageResource(R.mipmap.app_logo);
            if (model != null) {
                name = model.getName();

                // An imageType of "1" crops the thumbnail to fill the icon; any other value fits
                // it inside. Both are set only when meta is present.
                if (DeviceInfo.hasText(model.getImageType()) && DeviceInfo.equalsNullSafe(model.getImageType(), "1")) {
                    holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    holder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
            holder.nameView.setText(name);

            // With no head image URL, the placeholder shows at most the last two characters of the
            // name, as in the system branch.
            if (DeviceInfo.isEmptyOrNull(feedListModel.getHeadImageUrl())) {
                if (name.length() < 3) {
                    holder.imgNameView.setText(name);
                } else {
                    holder.imgNameView.setText(name.substring(name.length() - 2 , name.length()));
                }
                holder.imgNameView.setVisibility(View.VISIBLE);
                holder.headView.setImageResource(R.color.green_light);
            } else {
                holder.imgNameView.setVisibility(View.GONE);
                ImageUtils.displayImage(holder.headView, feedListModel.getHeadImageUrl());
            }

            // With no thumbnail URL, a fixed default icon is shown; otherwise the URL is loaded,
            // with share_article_icon passed as the stub.
            if (DeviceInfo.isEmptyOrNull(feedListModel.getThumbnail())) {
                holder.iconView.setImageResource(R.mipmap.myshare_default_icon);
            } else {
                ImageUtils.displayImageWithStub(holder.iconView, feedListModel.getThumbnail(), R.mipmap.share_article_icon);
            }


            holder.titleView.setText(feedListModel.getTitle());
            // The view count is shown after the "浏览 " label; String.valueOf converts it whatever
            // its type.
            holder.readCountView.setText("浏览 " + String.valueOf(feedListModel.getViewCount()));

            // A support count of "0" again blanks the label.
            if (DeviceInfo.equalsNullSafe(feedListModel.getSupportCount(), "0")) {
                holder.supportCountView.setText("");
            } else {
                holder.supportCountView.setText(feedListModel.getSupportCount());
            }

            boolean existSupportList = false;
            boolean existCommentView = false;
            //设置点赞列表内容
            if (feedListModel.getSupportModelList() != null && feedListModel.getSupportModelList().size() != 0) {
                holder.supportListFrame.setVisibility(View.VISIBLE);
                existSupportList = true;
                List<SupportListModel> tempList = feedListModel.getSupportModelList();
                if (DensityUtil.getDensityLevel(activity) == 3) {
                    holder.supportListView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                } else {
                    holder.supportListView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
                // As in the other branches, the like list text is reset to seven spaces before
                // names are appended.
                holder.supportListView.setText("       ");
                for (int i = 0; i < tempList.size(); i++) {
                    //设置同事名字点击时的画面响应
                    SpannableString spannableName = new SpannableString(tempList.get(i).getName());
                    spannableName.setSpan(new EmployeeNameSpan(tempList.get(i).getName(), tempList.get(i).getEmployeeId(), activity), 0, tempList.get(i).getName().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.supportListView.append(spannableName);
                    //名字之间以逗号分隔
                    if (i != tempList.size() - 1) {
                        holder.supportListView.append("，");
                    }
                    holder.supportListView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                existSupportList = false;
                holder.supportListFrame.setVisibility(View.GONE);
            }

            //设置评论列表内容
            if (feedListModel.getCommentModelList() != null && feedListModel.getCommentModelList().size() != 0) {
                existCommentView = true;
                holder.commentListLayout.setVisibility(View.VISIBLE);
                List<CommentListModel> commentList = feedListModel.getCommentModelList();
                holder.commentRecycler.setLayoutManager(new FullyLinearLayoutManager(activity));
                holder.commentRecycler.setItemAnimator(new DefaultItemAnimator());
                holder.commentRecycler.setHasFixedSize(true);
                // Built fresh per bind, with this row's position passed to the shared comment
                // listener.
                CommentAdapter adapter = new CommentAdapter(commentList, activity);
                adapter.setOnCommentClickListener(commentListener, position);
                holder.commentRecycler.setAdapter(adapter);
            } else {
                existCommentView = false;
                holder.commentListLayout.setVisibility(View.GONE);
            }

            //赞和评论都不存在时，隐藏commentLayout
            if (!existCommentView && !existSupportList) {
                // The comment area is hidden only when neither list exists; the comment-line rule
                // and the first-row separator rule match the other branches.
                holder.commentLayout.setVisibility(View.GONE);
            } else {
                holder.commentLayout.setVisibility(View.VISIBLE);
            }

            //赞存在时，设置评论列表上边线可见
            if (existSupportList) {
                holder.commentLineView.setVisibility(View.VISIBLE);
            } else {
                holder.commentLineView.setVisibility(View.GONE);
            }

            //首条动态显示分隔线
            if (position == 0) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }
        }
    }

    //设置同事名字点击时的画面响应
    private class EmployeeNameSpan extends ClickableSpan {
        /**
         * Span holding one liker's name and employeeId. A tap opens that employee's detail page,
         * and the name is drawn in a fixed green.
         */
        String employeeName;
        String employeeId;
        Context context;

        private EmployeeNameSpan(String employeeName, String employeeId, Context context) {
            super();
            this.employeeName = employeeName;
            this.employeeId = employeeId;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            // The Intent is built from the adapter's Activity, and employeeId is sent under the
            // "employeeId" extra.
            Intent intent = new Intent(activity, EmployeeDetailActivity.class);
            intent.putExtra("employeeId", employeeId);
            activity.startActivity(intent);
            // overridePendingTransition applies to the startActivity call just made, so it must
            // come directly after it.
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
        }

        /**
         * Only the colour is set and super is not called, so the link keeps the fixed colour and
         * gets no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#31D5A1"));
        }
    }

    //默认的ViewHolder
    private class UnknownViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for view types outside 0 to 4; onBindViewHolder has no branch for it, so the row
         * shows its layout unchanged.
         */
        private UnknownViewHolder(View itemView) {
            super(itemView);
        }
    }

    //同事信息ViewHolder
    private class EmployeeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Colleague-post row: title, time, content, round head and the first-row separator.
         */
        TextView titleView, timeView, contentView;
        View lineView;
        RoundedImageView headView;

        private EmployeeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            headView = (RoundedImageView) itemView.findViewById(R.id.riv_head);
            lineView = itemView.findViewById(R.id.view_line);
            // The whole row is the only tap target for colleague posts.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getLayoutPosition reports the row's position in the current layout, which is the
                // index the listener uses to find the feed item.
                itemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    //系统消息ViewHolder
    private class SystemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * System-message row. It has both a square icon and a round head with a name overlay, plus
         * the like and comment sections.
         */
        TextView imgNameView, titleView, timeView, supportCountView, supportListView;
        LinearLayout systemLayout, commentLayout, commentListLayout;
        FrameLayout supportListFrame;
        RecyclerView commentRecycler;
        ImageView iconView, commentIcon, supportIcon;
        View lineView, commentLineView;
        RoundedImageView headView;

        private SystemViewHolder(View itemView) {
            super(itemView);
            imgNameView = (TextView) itemView.findViewById(R.id.tv_img_name);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            supportCountView = (TextView) itemView.findViewById(R.id.tv_support_count);
            systemLayout = (LinearLayout) itemView.findViewById(R.id.ll_system);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            supportListFrame = (FrameLayout) itemView.findViewById(R.id.fl_support_list);
            commentListLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment_list);
            commentRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            supportListView = (TextView) itemView.findViewById(R.id.tv_support_list);
            commentIcon = (ImageView) itemView.findViewById(R.id.iv_comment);
            supportIcon = (ImageView) itemView.findViewById(R.id.iv_support);
            iconView = (ImageView) itemView.findViewById(R.id.iv_head);
            headView = (RoundedImageView) itemView.findViewById(R.id.riv_head);
            lineView = itemView.findViewById(R.id.view_line);
            commentLineView = itemView.findViewById(R.id.view_comment_line);
            // The row, the round head, the comment icon and the like icon all send taps to the
            // same listener; the receiver tells them apart by the view it is given.
            itemView.setOnClickListener(this);
            headView.setOnClickListener(this);
            commentIcon.setOnClickListener(this);
            supportIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    //h5页面ViewHolder
    private class H5ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * H5-page row: a thumbnail icon, the app-logo head, and the same like and comment sections
         * as system rows.
         */
        TextView titleView, timeView, supportCountView, supportListView;
        LinearLayout h5Layout, commentLayout, commentListLayout;
        FrameLayout supportListFrame;
        RecyclerView commentRecycler;
        ImageView iconView, commentIcon, supportIcon;
        View lineView, commentLineView;
        RoundedImageView headView;

        private H5ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            supportCountView = (TextView) itemView.findViewById(R.id.tv_support_count);
            h5Layout = (LinearLayout) itemView.findViewById(R.id.ll_h5);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            supportListFrame = (FrameLayout) itemView.findViewById(R.id.fl_support_list);
            commentListLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment_list);
            commentRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            supportListView = (TextView) itemView.findViewById(R.id.tv_support_list);
            commentIcon = (ImageView) itemView.findViewById(R.id.iv_comment);
            supportIcon = (ImageView) itemView.findViewById(R.id.iv_support);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            headView = (RoundedImageView) itemView.findViewById(R.id.riv_head);
            lineView = itemView.findViewById(R.id.view_line);
            commentLineView = itemView.findViewById(R.id.view_comment_line);
            // Taps come from the H5 content block, the comment icon and the like icon, not from
            // the whole row.
            h5Layout.setOnClickListener(this);
            commentIcon.setOnClickListener(this);
            supportIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    //自动签到ViewHolder
    private class AutoSignViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Auto sign-in row. The progress circle reflects detailType, and the subtitle's visibility
         * follows the sign-in result.
         */
        TextView titleView, subtitleView, timeView;
        LinearLayout signLayout;
        CircleProgress signProgress;
        View lineView;

        private AutoSignViewHolder(View itemView) {
            super(itemView);
            signLayout = (LinearLayout) itemView.findViewById(R.id.ll_autosign);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            signProgress = (CircleProgress) itemView.findViewById(R.id.cp_signing);
            lineView = itemView.findViewById(R.id.view_line);
            // Only the sign-in block is clickable in this row.
            signLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    //分享的文章朋友圈样式ViewHolder
    private class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Shared-article row. It adds an author name, a delete label, a collect icon and a read
         * count to the usual like and comment views.
         */
        TextView imgNameView, nameView, titleView, deleteView, timeView, supportCountView,
                supportListView, contentView, readCountView;
        LinearLayout shareLayout, h5Layout, commentLayout, commentListLayout;
        FrameLayout supportListFrame;
        RecyclerView commentRecycler;
        ImageView iconView, commentIcon, collectIcon, supportIcon;
        View lineView, commentLineView;
        RoundedImageView headView;

        private ShareViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            imgNameView = (TextView) itemView.findViewById(R.id.tv_img_name);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            supportCountView = (TextView) itemView.findViewById(R.id.tv_support_count);
            readCountView = (TextView) itemView.findViewById(R.id.tv_read_count);
            deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            commentIcon = (ImageView) itemView.findViewById(R.id.iv_comment);
            collectIcon = (ImageView) itemView.findViewById(R.id.iv_collect);
            supportIcon = (ImageView) itemView.findViewById(R.id.iv_support);
            headView = (RoundedImageView) itemView.findViewById(R.id.riv_head);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_share);
            h5Layout = (LinearLayout) itemView.findViewById(R.id.ll_h5);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            supportListFrame = (FrameLayout) itemView.findViewById(R.id.fl_support_list);
            commentListLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment_list);
            commentRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            supportListView = (TextView) itemView.findViewById(R.id.tv_support_list);
            lineView = itemView.findViewById(R.id.view_line);
            commentLineView = itemView.findViewById(R.id.view_comment_line);
            // Seven views feed one listener: the share block, the H5 block, delete, head, collect,
            // comment and like. The receiver distinguishes them by the view passed.
            shareLayout.setOnClickListener(this);
            h5Layout.setOnClickListener(this);
            deleteView.setOnClickListener(this);
            headView.setOnClickListener(this);
            collectIcon.setOnClickListener(this);
            commentIcon.setOnClickListener(this);
            supportIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null makes every holder ignore taps again.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Receives the tapped view and the row's layout position for all five clickable row types.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
