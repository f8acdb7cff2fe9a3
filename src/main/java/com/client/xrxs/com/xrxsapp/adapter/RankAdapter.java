/*
 * Shows a ranked list of employees, with a header row for the first three places when there are
 * more than two employees. getItemCount, getItemViewType and onBindViewHolder all use the same
 * more-than-two test. With that test true, position 0 is a header bound from list indices 0 to 2,
 * and each later position p shows list index p + 2 with rank p + 3. Otherwise each position shows
 * the employee at the same index with rank p + 1. Rows without a head image URL show a green
 * backing and the last two characters of the name. Clicks go to one OnItemClickListener with the
 * layout position.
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
import com.client.xrxs.com.xrxsapp.bean.EmployeeModel;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter {

    private List<EmployeeModel> employees;
    private OnItemClickListener listener;
    /**
     * Used only to read the density level and to convert dp to pixels when sizing the first-place
     * block.
     */
    private Activity activity;

    /**
     * View type values. HEADER is returned only for position 0 when there are more than two
     * employees.
     */
    private final int ITEM_TYPE_NORMAL = 0;
    private final int ITEM_TYPE_HEADER = 1;

    public RankAdapter(Activity activity, List<EmployeeModel> employees, OnItemClickListener listener) {
        this.activity = activity;
        this.employees = employees;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With more than two employees, three of them share one header row, so the count drops by
        // two: 5 employees give 3 rows (the header, then ranks 4 and 5), and 3 give only the
        // header. Two or fewer employees give one plain row each, and an empty list gives 0.
        return employees.size() > 2 ? employees.size() - 2 : employees.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This test must stay in line with getItemCount and onBindViewHolder, because the bind
        // code casts the holder by the same condition and would cast to the wrong class if they
        // disagreed.
        if (employees.size() > 2 && position == 0) {
            return ITEM_TYPE_HEADER;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header and member branches both depend on this test, which also guarantees that
        // indices 0 to 2 exist for the header.
        if (employees.size() > 2) {
            //判断是否需要头布局
            if (getItemViewType(position) == ITEM_TYPE_HEADER)
            {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The first-place block is resized on every bind. Its width is 140dp when
                // DensityUtil reports level 3 and 120dp otherwise, and its height is 192dp in both
                // cases.
                ViewGroup.LayoutParams params = headerViewHolder.top1Layout.getLayoutParams();

                // 修改top1图片的大小
                if (DensityUtil.getDensityLevel(activity).equals(3)) {
                    params.width = DensityUtil.dpToPx(activity, 140);
                    params.height = DensityUtil.dpToPx(activity, 192);
                } else {
                    params.width = DensityUtil.dpToPx(activity, 120);
                    params.height = DensityUtil.dpToPx(activity, 192);
                }

                headerViewHolder.top1Layout.setLayoutParams(params);

                // Without an image URL, the avatar shows its green backing and the last two
                // characters of the name instead, so "ABCD" shows "CD". getName() must not be null.
                if (DeviceInfo.isEmptyOrNull(employees.get(0).getHeadImageUrl())) {
                    headerViewHolder.top1Image.setImageResource(R.color.green_main);
                    headerViewHolder.top1ImageName.setVisibility(View.VISIBLE);
                    if (employees.get(0).getName().length() > 2) {
                        headerViewHolder.top1ImageName.setText(employees.get(0).getName().substring(employees.get(0).getName().length() - 2, employees.get(0).getName().length()));
                    } else {
                        headerViewHolder.top1ImageName.setText(employees.get(0).getName());
                    }
                } else {
                    headerViewHolder.top1ImageName.setVisibility(View.GONE);
                    ImageUtils.displayImage(headerViewHolder.top1Image, employees.get(0).getHeadImageUrl());
                }
                // The second and third places use the same fallback as the first place: a green
                // backing and the last two characters of the name when there is no URL, otherwise
                // the loaded image with the overlay hidden.
                if (DeviceInfo.isEmptyOrNull(employees.get(1).getHeadImageUrl())) {
                    headerViewHolder.top2Image.setImageResource(R.color.green_main);
                    headerViewHolder.top2ImageName.setVisibility(View.VISIBLE);
                    if (employees.get(1).getName().length() > 2) {
                        headerViewHolder.top2ImageName.setText(employees.get(1).getName().substring(employees.get(1).getName().length() - 2, employees.get(1).getName().length()));
                    } else {
                        headerViewHolder.top2ImageName.setText(employees.get(1).getName());
                    }
                } else {
                    headerViewHolder.top2ImageName.setVisibility(View.GONE);
                    ImageUtils.displayImage(headerViewHolder.top2Image, employees.get(1).getHeadImageUrl());
                }
                if (DeviceInfo.isEmptyOrNull(employees.get(2).getHeadImageUrl())) {
                    headerViewHolder.top3Image.setImageResource(R.color.green_main);
                    headerViewHolder.top3ImageName.setVisibility(View.VISIBLE);
                    if (employees.get(2).getName().length() > 2) {
                        headerViewHolder.top3ImageName.setText(employees.get(2).getName().substring(employees.get(2).getName().length() - 2, employees.get(2).getName().length()));
                    } else {
                        headerViewHolder.top3ImageName.setText(employees.get(2).getName());
                    }
                } else {
                    headerViewHolder.top3ImageName.setVisibility(View.GONE);
                    ImageUtils.displayImage(headerViewHolder.top3Image, employees.get(2).getHeadImageUrl());
                }

                // Names, departments and scores for the three places are set after the avatars,
                // from the same three list entries.
                headerViewHolder.top1Name.setText(employees.get(0).getName());
                headerViewHolder.top2Name.setText(employees.get(1).getName());
                headerViewHolder.top3Name.setText(employees.get(2).getName());
                headerViewHolder.top1Department.setText(employees.get(0).getDepartmentName());
                headerViewHolder.top2Department.setText(employees.get(1).getDepartmentName());
                headerViewHolder.top3Department.setText(employees.get(2).getDepartmentName());
                headerViewHolder.top1Score.setText(employees.get(0).getScore());
                headerViewHolder.top2Score.setText(employees.get(1).getScore());
                headerViewHolder.top3Score.setText(employees.get(2).getScore());
            } else {
                MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
                // Rows after the header are shifted by two in the list. Row 1 reads index 3 and
                // shows rank 4, because the header already shows indices 0 to 2.
                EmployeeModel employee = employees.get(position + 2);
                memberViewHolder.rankText.setText(position + 3 + "");
                memberViewHolder.nameText.setText(employee.getName());
                memberViewHolder.departmentText.setText(employee.getDepartmentName());
                memberViewHolder.scoreText.setText(employee.getScore());
                // Without a URL, the overlay shows the last two characters of the name. The
                // overlay's visibility is set in both branches so that recycled rows don't keep
                // stale initials.
                if (DeviceInfo.isEmptyOrNull(employee.getHeadImageUrl())) {
                    String headName = employee.getName();
                    if (employee.getName().length() > 2) {
                        headName = employee.getName().substring(employee.getName().length() - 2, employee.getName().length());
                    }
                    memberViewHolder.imageNameText.setVisibility(View.VISIBLE);
                    memberViewHolder.imageNameText.setText(headName);
                    memberViewHolder.headImage.setImageResource(R.color.green_main);
                } else {
                    memberViewHolder.imageNameText.setVisibility(View.GONE);
                    // In this branch photos load through displayImageWithStub, with green_main as
                    // the stub colour.
                    ImageUtils.displayImageWithStub(memberViewHolder.headImage, employee.getHeadImageUrl(), R.color.green_main);
                }

                // Hides the divider under the last employee: with 5 employees, row 2 maps to index
                // 4, which equals size - 1. INVISIBLE keeps the line's space in the layout.
                if (position + 2 == employees.size() - 1) {
                    memberViewHolder.dividerLine.setVisibility(View.INVISIBLE);
                } else {
                    memberViewHolder.dividerLine.setVisibility(View.VISIBLE);
                }
            }
        } else {
            MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            EmployeeModel employee = employees.get(position);
            // Without a header, positions map one to one onto the list and ranks start at 1, so
            // position 0 shows "1".
            int rank = position + 1;
            memberViewHolder.rankText.setText(rank + "");
            memberViewHolder.nameText.setText(employee.getName());
            memberViewHolder.departmentText.setText(employee.getDepartmentName());
            memberViewHolder.scoreText.setText(employee.getScore());
            if (DeviceInfo.isEmptyOrNull(employee.getHeadImageUrl())) {
                String headName = employee.getName();
                if (employee.getName().length() > 2) {
                    headName = employee.getName().substring(employee.getName().length() - 2, employee.getName().length());
                }
                memberViewHolder.headImage.setImageResource(R.color.green_main);
                memberViewHolder.imageNameText.setVisibility(View.VISIBLE);
                memberViewHolder.imageNameText.setText(headName);

            } else {
                ImageUtils.displayImage(memberViewHolder.headImage, employee.getHeadImageUrl());
                memberViewHolder.imageNameText.setVisibility(View.GONE);
            }

            // The last row, at index size - 1, hides its divider. Every other row shows it, which
            // resets recycled holders.
            if (position == employees.size() - 1) {
                memberViewHolder.dividerLine.setVisibility(View.INVISIBLE);
            } else {
                memberViewHolder.dividerLine.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Gets the clicked view and its layout position. In header mode, a member row at position p
     * stands for list index p + 2, and a tap on any of the three places reports position 0, so the
     * view is what tells the places apart.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Picks the layout by the type from getItemViewType: the three-place header or a single
        // team-member row. Both holders get the adapter's listener.
        if (viewType == ITEM_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ability_rank_header, parent, false);
            viewHolder = new HeaderViewHolder(view, listener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_member, parent, false);
            viewHolder = new MemberViewHolder(view, listener);
        }

        return viewHolder;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundedImageView top1Image, top2Image, top3Image;
        private TextView top1ImageName, top2ImageName, top3ImageName, top1Name, top2Name, top3Name, top1Department, top2Department, top3Department;
        private TextView top1Score, top2Score, top3Score;
        private LinearLayout top1Layout, top2Layout, top3Layout;

        private OnItemClickListener listener;

        private HeaderViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            top1Layout = (LinearLayout) itemView.findViewById(R.id.ll_top1);
            top2Layout = (LinearLayout) itemView.findViewById(R.id.ll_top2);
            top3Layout = (LinearLayout) itemView.findViewById(R.id.ll_top3);
            top1Image = (RoundedImageView) itemView.findViewById(R.id.riv_top1);
            top2Image = (RoundedImageView) itemView.findViewById(R.id.riv_top2);
            top3Image = (RoundedImageView) itemView.findViewById(R.id.riv_top3);
            top1ImageName = (TextView) itemView.findViewById(R.id.tv_img_name1);
            top2ImageName = (TextView) itemView.findViewById(R.id.tv_img_name2);
            top3ImageName = (TextView) itemView.findViewById(R.id.tv_img_name3);
            top1Name = (TextView) itemView.findViewById(R.id.tv_name_top1);
            top2Name = (TextView) itemView.findViewById(R.id.tv_name_top2);
            top3Name = (TextView) itemView.findViewById(R.id.tv_name_top3);
            top1Department = (TextView) itemView.findViewById(R.id.tv_department_top1);
            top2Department = (TextView) itemView.findViewById(R.id.tv_department_top2);
            top3Department = (TextView) itemView.findViewById(R.id.tv_department_top3);
            top1Score = (TextView) itemView.findViewById(R.id.tv_score_top1);
            top2Score = (TextView) itemView.findViewById(R.id.tv_score_top2);
            top3Score = (TextView) itemView.findViewById(R.id.tv_score_top3);
            // All three place layouts share this handler, so a tap on any of them reaches the
            // listener with the header's position.
            top1Layout.setOnClickListener(this);
            top2Layout.setOnClickListener(this);
            top3Layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnItemClickListener listener;
        ImageView rankImage;
        TextView rankText;
        TextView nameText;
        TextView departmentText;
        RoundedImageView headImage;
        TextView scoreText;
        TextView imageNameText;
        LinearLayout mainLayout;
        View dividerLine;

        private MemberViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            rankImage = (ImageView) itemView.findViewById(R.id.iv_ranking);
            rankText = (TextView) itemView.findViewById(R.id.tv_ranking);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            departmentText = (TextView) itemView.findViewById(R.id.tv_department);
            scoreText = (TextView) itemView.findViewById(R.id.tv_score);
            imageNameText = (TextView) itemView.findViewById(R.id.tv_img_name);
            headImage = (RoundedImageView) itemView.findViewById(R.id.riv_head);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.ll_main);
            dividerLine = itemView.findViewById(R.id.view_line);
            // Only ll_main is given a click handler in this row.
            mainLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getLayoutPosition());
            }
        }
    }
}
