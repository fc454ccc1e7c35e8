/*
 * Shows the students of a class report in an embedded list page. Participants are ranked with a
 * medal or a number, their time and score, followed by one grid row of students who did not take
 * part, or by a single empty-state row when there is no data. onCreateImpl reads the report from
 * the arguments and looks up its class through the class-info service; onViewCreatedImpl then
 * links the list to the outer header scroller and calls loadData, which builds the header, adapter
 * and rows. The sort button in the header flips sortDescending, and toggleSort rebuilds the rows
 * from joinList. As a HeaderPage, the fragment stores the outer scroller and offset, so they reach
 * the list whether they are set before or after the view exists.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ClassReportResponse;
import com.cyvorio.teacher.base.bean.StudentInfo;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.util.FormatUtils;
import com.cyvorio.teacher.modules.classes.adapter.StudentGridAdapter;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.widgets.ShareClassDialog;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderPage;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollable;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListenStudentFragment extends BaseUIFragment<AssignTaskModel> implements HeaderPage {

    private InnerListView listView;
    private StudentAdapter adapter;

    private TextView sortView;
    /**
     * Pixel width of the student column, 300/750 of the screen width. The header cell and the user
     * layout of every joined row both use it, so the columns line up.
     */
    private int headerWidth;

    private ClassReportResponse listenInfo;
    private ClassInfoItem classInfo;

    /**
     * Starts true because loadData shows joinList in the order given, which is the order
     * toggleSort treats as descending.
     */
    private boolean sortDescending = true;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        // getArguments() must be non-null here. If the key is missing, listenInfo stays null and
        // loadData falls through to the empty state.
        listenInfo = (ClassReportResponse) this.getArguments().getSerializable("listenDetailInfo");
        if (listenInfo != null) {
            // classInfo stays null when there is no report or the manager has no such class. The
            // empty row then shows the failure text, and showInviteDialog opens nothing.
            classInfo = ((ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses")).getClassById(listenInfo.classId);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_class_item_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        listView = (InnerListView) view.findViewById(R.id.listView);

        // setOuterScroller may already have stored scroller and headerOffset before this view
        // existed, when listView was still null, so they are handed to the list here.
        listView.setOuterScroller(scroller, headerOffset);
        listView.setDividerHeight(0);

        // Integer math, e.g. a 1080 px screen gives 1080*300/750 = 432 px. It must be set before
        // loadData, which uses it for the header's minimum width.
        headerWidth = (DensityUtils.getScreenWidth(getActivity()) * 300) / 750;
        loadData();
    }

    /**
     * While emptyState is set, getCount reports exactly one row and getView draws the empty-state
     * layout instead of any item.
     */
    private class StudentAdapter extends ListDataAdapter<StudentInfo> {

        private boolean emptyState;


        public StudentAdapter(Context context) {
            super(context);
        }

        @Override
        public boolean isEmpty() {
            return emptyState;
        }

        /**
         * Entering empty mode only happens here; the existing items stay stored but are not drawn
         * while the flag is set.
         */
        public void setEmpty(boolean empty) {
            emptyState = empty;
            notifyDataSetChanged();
        }

        @Override
        public void setItems(List<StudentInfo> items) {
            // an empty list keeps the current content
            if (items == null || items.size() == 0) return;
            // Only a non-empty list leaves empty mode, so an empty-state row is never replaced by
            // an empty list.
            emptyState = false;
            super.setItems(items);
        }

        @Override
        public int getCount() {
            // Empty mode yields one row, e.g. for the "no data" message; otherwise the count is
            // the stored items, including the trailing not-joined holder row.
            return isEmpty() ? 1 : super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StudentViewHolder holder = null;
            // Child views are looked up once per inflated row and cached in the tag; recycled rows
            // take the holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_singletest_student_item, null);
                holder = new StudentViewHolder();
                holder.rankingIndex = (TextView) convertView.findViewById(R.id.student_ranking_index);
                holder.rankingLayout = (RelativeLayout) convertView.findViewById(R.id.student_ranking_layout);
                holder.studentName = (TextView) convertView.findViewById(R.id.student_name);
                holder.headPhoto = (ImageView) convertView.findViewById(R.id.student_head_photo);
                holder.rankImage = (ImageView) convertView.findViewById(R.id.rank_img);
                holder.timeUsed = (TextView) convertView.findViewById(R.id.student_time_used);
                holder.score = (TextView) convertView.findViewById(R.id.student_score);
                holder.outtimeLayout = (RelativeLayout) convertView.findViewById(R.id.student_outtime_layout);
                holder.outtimeCount = (TextView) convertView.findViewById(R.id.student_outtime_count);
                holder.emptyView = convertView.findViewById(R.id.student_empty);
                holder.ranking = convertView.findViewById(R.id.student_ranking);
                holder.emptyAddButton = (TextView) convertView.findViewById(R.id.student_empty_add);
                holder.emptyDesc = (TextView) convertView.findViewById(R.id.student_empty_desc);
                holder.emptyCode = (TextView) convertView.findViewById(R.id.student_empty_code);
                holder.emptyImage = (ImageView) convertView.findViewById(R.id.student_empty_img);
                holder.userLayout = (LinearLayout) convertView.findViewById(R.id.student_user_layout);

                holder.unjoinCount = (TextView) convertView.findViewById(R.id.student_unjoin_count);
                holder.unjoinGrid = (AccuracGridView) convertView.findViewById(R.id.student_unjoin_gridview);
                holder.unjoinView = convertView.findViewById(R.id.student_unjoin);
                holder.unjoinDesc = (TextView) convertView.findViewById(R.id.student_unjoin_desc);

                convertView.setTag(holder);
            } else {
                holder = (StudentViewHolder) convertView.getTag();
            }
            // Each branch below sets emptyView, ranking and unjoinView explicitly, so a recycled
            // row never keeps the mode of the item it showed before.
            if (isEmpty()) {
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.ranking.setVisibility(View.GONE);
                holder.unjoinView.setVisibility(View.GONE);
                // No class or a nonzero class status shows a load-failure message with no invite
                // button; status 0 shows the class code and the invite button.
                if (classInfo == null || classInfo.status != 0) {
                    holder.emptyImage.setVisibility(View.VISIBLE);
                    holder.emptyCode.setVisibility(View.VISIBLE);
                    holder.emptyCode.setText("获取数据失败");
                    holder.emptyDesc.setVisibility(View.GONE);
                    holder.emptyAddButton.setVisibility(View.GONE);
                } else {
                    holder.emptyCode.setVisibility(View.VISIBLE);
                    holder.emptyImage.setVisibility(View.VISIBLE);
                    holder.emptyCode.setText("\u5b66\u751f\u53ef\u901a\u8fc7\u7fa4\u53f7" + "\"" + classInfo.classCode + "\"" + "\u52a0\u5165");
                    holder.emptyDesc.setVisibility(View.VISIBLE);
                    holder.emptyAddButton.setVisibility(View.VISIBLE);
                    // The listener is set again on every bind because the row view may be
                    // recycled.
                    holder.emptyAddButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showInviteDialog();
                        }
                    });
                }
            } else {
                StudentInfo student = getItem(position);
                if (student.isEmptyHolder) {  //无学生占位view
                    // Placeholder rows hide the image, description and code text, leaving only the
                    // invite button.
                    holder.emptyView.setVisibility(View.VISIBLE);
                    holder.unjoinView.setVisibility(View.GONE);
                    holder.ranking.setVisibility(View.GONE);
                    holder.emptyImage.setVisibility(View.GONE);
                    holder.emptyDesc.setVisibility(View.GONE);
                    holder.emptyCode.setVisibility(View.GONE);
                    holder.emptyAddButton.setVisibility(View.VISIBLE);
                    holder.emptyAddButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showInviteDialog();
                        }
                    });
                } else if (student.isUnjoinHolder) { //未参赛学生
                    holder.emptyView.setVisibility(View.GONE);
                    holder.ranking.setVisibility(View.GONE);
                    holder.unjoinView.setVisibility(View.VISIBLE);

                    // The grid label is one of two texts, picked by whether the report is still
                    // pending. listenInfo is non-null here because rows only come from loadData or
                    // toggleSort, which both require it.
                    if (listenInfo.isPending()) {
                        holder.unjoinDesc.setText("\u5f85\u53c2\u8d5b\u5b66\u751f");
                    } else {
                        holder.unjoinDesc.setText("\u672a\u53c2\u8d5b\u5b66\u751f");
                    }

                    // The count is the size of the holder's list, e.g. five students put 5 inside
                    // the parentheses.
                    holder.unjoinCount.setText("(" + student.unjoinStudents.size() + "\u4eba)");
                    // A new grid adapter is built on every bind, so the grid always shows this
                    // holder's unjoinStudents.
                    StudentGridAdapter gridAdapter = new StudentGridAdapter(getActivity());
                    gridAdapter.setItems(student.unjoinStudents);
                    holder.unjoinGrid.setAdapter(gridAdapter);
                } else {    //已参赛
                    holder.emptyView.setVisibility(View.GONE);
                    holder.ranking.setVisibility(View.VISIBLE);
                    holder.unjoinView.setVisibility(View.GONE);
                    // The overtime block is hidden for every joined row; outtimeCount is never
                    // filled in this adapter.
                    holder.outtimeLayout.setVisibility(View.GONE);

                    // The cast requires userLayout's parent to be a RelativeLayout in the row
                    // layout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.userLayout.getLayoutParams();
                    params.width = headerWidth;
                    holder.userLayout.setLayoutParams(params);

                    int ranking = student.rank;
                    // Rank -1 hides the rank column; ranks 1 to 3 show the first, second or third
                    // medal image; any other value, e.g. 7, shows the number as text.
                    switch (ranking) {
                        case -1:
                            holder.rankingLayout.setVisibility(View.GONE);
                            break;
                        case 1:
                            holder.rankingLayout.setVisibility(View.VISIBLE);
                            holder.rankImage.setVisibility(View.VISIBLE);
                            holder.rankingIndex.setVisibility(View.GONE);
                            holder.rankImage.setImageResource(R.drawable.icon_rank_first);
                            break;
                        case 2:
                            holder.rankingLayout.setVisibility(View.VISIBLE);
                            holder.rankImage.setVisibility(View.VISIBLE);
                            holder.rankingIndex.setVisibility(View.GONE);
                            holder.rankImage.setImageResource(R.drawable.icon_rank_second);
                            break;
                        case 3:
                            holder.rankingLayout.setVisibility(View.VISIBLE);
                            holder.rankImage.setVisibility(View.VISIBLE);
                            holder.rankingIndex.setVisibility(View.GONE);
                            holder.rankImage.setImageResource(R.drawable.icon_rank_third);
                            break;
                        default:
                            holder.rankingLayout.setVisibility(View.VISIBLE);
                            holder.rankImage.setVisibility(View.GONE);
                            holder.rankingIndex.setVisibility(View.VISIBLE);
                            holder.rankingIndex.setText(ranking + "");
                            break;
                    }
                    holder.timeUsed.setText(FormatUtils.formatTime(student.timeUsed));
                    holder.score.setText(student.score + "");
                    holder.studentName.setText(student.userName);
                    // default_img is shown while headPhoto loads.
                    ImageLoader.getInstance().displayImage(student.headPhoto, holder.headPhoto, R.drawable.default_img, new ImageLoadListener());
                }
            }
            return convertView;
        }
    }

    /**
     * Only runs when there is a joined list. Descending shows joinList in the order given and
     * ascending shows it reversed. The not-joined holder is appended after either order, so it
     * always stays last.
     */
    private void toggleSort() {
        if (listenInfo != null && listenInfo.joinList != null) {
            sortDescending = !sortDescending;
            List<StudentInfo> items = new ArrayList<>();
            if (listenInfo.joinList != null) {
                items.addAll(listenInfo.joinList);
                if (!sortDescending) {
                    Collections.reverse(items);
                }
            }
            // trailing item that holds the students who did not join
            if (listenInfo.unJoinList != null && listenInfo.unJoinList.size() > 0) {
                StudentInfo item = new StudentInfo();
                item.isUnjoinHolder = true;
                item.unjoinStudents = listenInfo.unJoinList;
                items.add(item);
            }
            // adapter.setItems ignores an empty list, but this list is never empty: the sort
            // header exists only when joinList is non-empty.
            adapter.setItems(items);
            // Updating the label after the rows keeps the text and icon in step with the new
            // sortDescending value.
            updateSortText();
        }
    }

    /**
     * One shared listener dispatches by view id; only the header sort view is wired to it.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.listen_student_header_sort:
                    toggleSort();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Caches the views of one row layout. Each row uses one of three groups: the empty block, the
     * ranking block or the not-joined block.
     */
    class StudentViewHolder {
        public TextView rankingIndex, studentName, timeUsed, score, outtimeCount;
        public LinearLayout userLayout;
        public RelativeLayout rankingLayout, outtimeLayout;
        public ImageView rankImage, headPhoto;

        public View emptyView, ranking, unjoinView;
        public TextView emptyAddButton, emptyDesc, emptyCode, unjoinCount, unjoinDesc;
        public ImageView emptyImage;
        public AccuracGridView unjoinGrid;
    }

    private void loadData() {
        // There is data if either list is non-empty. A report with only absent students still gets
        // a list, but without the sort header.
        if (listenInfo != null && (listenInfo.joinList != null && listenInfo.joinList.size() != 0 || listenInfo.unJoinList != null && listenInfo.unJoinList.size() != 0)) {
            if (listenInfo.joinList != null && listenInfo.joinList.size() > 0) {
                View header = View.inflate(getActivity(), R.layout.layout_listen_student_header, null);
                sortView = (TextView) header.findViewById(R.id.listen_student_header_sort);
                if (listenInfo.joinList != null && listenInfo.joinList.size() > 0) {
                    sortView.setVisibility(View.VISIBLE);
                    sortView.setOnClickListener(sortClickListener);
                } else {
                    sortView.setVisibility(View.GONE);
                }
                // The header is added before setAdapter because older Android ListView versions
                // reject headers added after an adapter is set.
                listView.addHeaderView(header);
                // The minimum width matches headerWidth so the header's student column lines up
                // with each row's user layout.
                header.findViewById(R.id.listen_student_header_student).setMinimumWidth(headerWidth);
                // This runs after the sort view's visibility is set, because updateSortText does
                // nothing while the view is hidden.
                updateSortText();
            }
            adapter = new StudentAdapter(getActivity());
            listView.setAdapter(adapter);
            List<StudentInfo> items = new ArrayList<>();
            if (listenInfo.joinList != null && listenInfo.joinList.size() > 0) {
                items.addAll(listenInfo.joinList);
            }
            // The not-joined students collapse into one synthetic item, flagged isUnjoinHolder,
            // that getView draws as a grid.
            if (listenInfo.unJoinList != null && listenInfo.unJoinList.size() > 0) {
                StudentInfo item = new StudentInfo();
                item.isUnjoinHolder = true;
                item.unjoinStudents = listenInfo.unJoinList;
                items.add(item);
            }
            adapter.setItems(items);
        } else {
            showEmptyState();
        }
    }

    /**
     * Sets the label and left icon for the current order. setBounds is needed because
     * setCompoundDrawables draws the drawable with the bounds as given.
     */
    private void updateSortText() {
        if (sortView != null && sortView.getVisibility() == View.VISIBLE) {
            if (sortDescending) {
                sortView.setText("分数从高到低");
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_sort_high_to_low);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortView.setCompoundDrawables(drawable, null, null, null);
                // The icon is separated from the text by 3 dp converted to pixels.
                sortView.setCompoundDrawablePadding(DensityUtils.dip2px(3.0F));
            } else {
                sortView.setText("分数从低到高");
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_sort_low_to_high);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortView.setCompoundDrawables(drawable, null, null, null);
                sortView.setCompoundDrawablePadding(DensityUtils.dip2px(3.0F));
            }
        }
    }

    /**
     * Creates the adapter if loadData did not, e.g. when listenInfo is null, so the single empty
     * row can still be drawn.
     */
    private void showEmptyState() {
        if (adapter == null) {
            adapter = new StudentAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        adapter.setEmpty(true);
        adapter.notifyDataSetChanged();
    }

    private void showInviteDialog() {
        // The event is logged on every tap, even when no class is known and no dialog follows.
        StatisticsHelper.onEvent("b_match_common_invite", null);
        Bundle args = new Bundle();
        if (classInfo != null) {
            // ShareClassDialog receives the class under the key "classItem".
            args.putParcelable("classItem", classInfo);
            showFragment((ShareClassDialog) ShareClassDialog.newFragment(
                    getActivity(), ShareClassDialog.class, args, BaseUIFragment.AnimType.ANIM_NONE));
        }
    }

    /**
     * Stored here so setOuterScroller can be called before the list exists; onViewCreatedImpl
     * applies them.
     */
    protected OuterScroller scroller;
    protected int headerOffset;

    @Override
    public void setOuterScroller(OuterScroller scroller, int offset) {
        // Repeating the same scroller and offset does nothing.
        if (scroller == this.scroller && offset == this.headerOffset) {
            return;
        }
        this.scroller = scroller;
        this.headerOffset = offset;
        // getInnerScroller is null until onViewCreatedImpl has found the list, so early calls only
        // store the values.
        if (getInnerScroller() != null) {
            getInnerScroller().setOuterScroller(this.scroller, this.headerOffset);
        }
    }

    /**
     * The list is what scrolls inside the outer header pager; it returns null before the view is
     * created.
     */
    public HeaderScrollable getInnerScroller() {
        return listView;
    }
}
