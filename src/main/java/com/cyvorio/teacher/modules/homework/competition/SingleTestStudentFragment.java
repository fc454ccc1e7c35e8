/*
 * Loads one match's student results and flattens them into a single list. Participants come first,
 * then supplements, then one extra row that holds all unjoined students. A single
 * empty-placeholder row is used when none of these exist. The adapter draws three kinds of row,
 * chosen by the holder flags. Each load, successful or failed, is reported to the optional
 * callback, so the parent can fill its header. The outer scroller and offset from the pager are
 * stored and applied to the list immediately if it exists, or else when the view is created.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExamInfo;
import com.cyvorio.teacher.base.bean.StudentInfo;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.util.FormatUtils;
import com.cyvorio.teacher.modules.classes.adapter.StudentGridAdapter;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderPage;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词锦标赛结果的学生页：参赛学生按名次（得分、用时），最后一行是未参赛学生。
 * 加载到的 ExamInfo 交给父页面显示头部（StudentLoadCallback）。
 */
public class SingleTestStudentFragment extends BaseUIFragment<AssignTaskModel> implements HeaderPage {

    private String matchId;
    private InnerListView listView;
    private StudentAdapter adapter;
    private StudentLoadCallback studentLoadCallback;
    private OuterScroller scroller;
    /**
     * The page position given by the pager, used as the list's offset under the shared header.
     */
    private int headerOffset;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        matchId = getArguments().getString("bundle_match_id");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_class_item_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        listView = (InnerListView) view.findViewById(R.id.listView);
        // scroller may still be null here if the pager has not yet called setOuterScroller. In
        // that case the later call applies it, because listView is then set.
        listView.setOuterScroller(scroller, headerOffset);
        listView.setDividerHeight(0);
        adapter = new StudentAdapter(getActivity());
        listView.setAdapter(adapter);
        // Starts the framework load with loader id 1. The request is made in onProcess, and its
        // outcome arrives in onGet or onFail.
        loadDefaultData(1);
    }

    public void setStudentLoadCallback(StudentLoadCallback callback) {
        this.studentLoadCallback = callback;
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        // The match id is placed into the students URL; if the argument was missing it is null.
        return new DataRequester<ExamInfo>().get(ApiUrls.getMatchStudentsUrl(matchId), new ExamInfo(), -1L);
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        // The cast assumes the result is the ExamInfo that onProcess requested.
        ExamInfo info = (ExamInfo) result;
        List<StudentInfo> items = new ArrayList<StudentInfo>();
        if (info.participants != null) {
            items.addAll(info.participants);
        }
        if (info.supplements != null) {
            items.addAll(info.supplements);
        }
        // Unjoined students are collapsed into one row, which later shows them in a grid, rather
        // than getting one row each.
        if (info.unjoined != null && info.unjoined.size() > 0) {
            StudentInfo holder = new StudentInfo();
            holder.isUnjoinHolder = true;
            holder.unjoinStudents = info.unjoined;
            items.add(holder);
        }
        // For example, 0 participants, 0 supplements and 3 unjoined students give one unjoin row
        // and no empty row. Only when all three parts are missing or empty does the empty row
        // appear.
        if (items.isEmpty()) {
            StudentInfo holder = new StudentInfo();
            holder.isEmptyHolder = true;
            items.add(holder);
        }
        adapter.setItems(items);
        if (studentLoadCallback != null) {
            // On success the callback gets the full info and a null error.
            studentLoadCallback.onStudentLoaded(info, null);
        }
    }

    @Override
    public void onFail(int loaderId, int action, DataResult result, Object... params) {
        super.onFail(loaderId, action, result, params);
        if (studentLoadCallback != null) {
            // A null result gets a fixed network-failure message; otherwise the server's error
            // description is passed on.
            String error = result == null ? "网络连接失败，请稍后再试" : result.getErrorDescription();
            studentLoadCallback.onStudentLoaded(null, error);
        }
    }

    private class StudentAdapter extends ListDataAdapter<StudentInfo> {

        StudentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // All three row kinds share one layout, and reused rows keep the visibility set by
            // their last bind. That is why each bind below sets all three sections.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_singletest_student_item, null);
            }
            StudentInfo student = getItem(position);
            View emptyView = convertView.findViewById(R.id.student_empty);
            View rankingView = convertView.findViewById(R.id.student_ranking);
            View unjoinView = convertView.findViewById(R.id.student_unjoin);
            // Exactly one section is shown for each holder kind, with ranking rows being those
            // that are neither empty nor unjoin.
            emptyView.setVisibility(student.isEmptyHolder ? View.VISIBLE : View.GONE);
            unjoinView.setVisibility(student.isUnjoinHolder ? View.VISIBLE : View.GONE);
            rankingView.setVisibility(!student.isEmptyHolder && !student.isUnjoinHolder ? View.VISIBLE : View.GONE);
            if (student.isEmptyHolder) {
                ((TextView) convertView.findViewById(R.id.student_empty_code)).setText("还没有学生参赛");
                convertView.findViewById(R.id.student_empty_add).setVisibility(View.GONE);
                convertView.findViewById(R.id.student_empty_desc).setVisibility(View.GONE);
            } else if (student.isUnjoinHolder) {
                ((TextView) convertView.findViewById(R.id.student_unjoin_desc)).setText("未参赛学生");
                ((TextView) convertView.findViewById(R.id.student_unjoin_count)).setText("(" + student.unjoinStudents.size() + "人)");
                // A fresh grid adapter is built on every bind of the unjoin row.
                StudentGridAdapter gridAdapter = new StudentGridAdapter(getActivity());
                gridAdapter.setItems(student.unjoinStudents);
                ((AccuracGridView) convertView.findViewById(R.id.student_unjoin_gridview)).setAdapter(gridAdapter);
            } else {
                RelativeLayout rankingLayout = (RelativeLayout) convertView.findViewById(R.id.student_ranking_layout);
                TextView rankText = (TextView) convertView.findViewById(R.id.student_ranking_index);
                ImageView rankImage = (ImageView) convertView.findViewById(R.id.rank_img);
                // 补交的学生（rank < 0）不排名，前三名用奖牌
                rankingLayout.setVisibility(student.rank > 0 ? View.VISIBLE : View.GONE);
                rankImage.setVisibility(student.rank >= 1 && student.rank <= 3 ? View.VISIBLE : View.GONE);
                rankText.setVisibility(student.rank > 3 ? View.VISIBLE : View.GONE);
                if (student.rank == 1) {
                    rankImage.setImageResource(R.drawable.icon_rank_first);
                } else if (student.rank == 2) {
                    rankImage.setImageResource(R.drawable.icon_rank_second);
                } else if (student.rank == 3) {
                    rankImage.setImageResource(R.drawable.icon_rank_third);
                }
                // The number text is set even when it is hidden, so a recycled row never keeps a
                // stale rank.
                rankText.setText(String.valueOf(student.rank));
                // The out-of-time marker appears only for negative ranks, which are the
                // supplements.
                convertView.findViewById(R.id.student_outtime_layout).setVisibility(student.rank < 0 ? View.VISIBLE : View.GONE);
                ((TextView) convertView.findViewById(R.id.student_name)).setText(student.userName);
                ((TextView) convertView.findViewById(R.id.student_time_used)).setText(FormatUtils.formatTime(student.timeUsed));
                ((TextView) convertView.findViewById(R.id.student_score)).setText(String.valueOf(student.score));
                // default_img is the placeholder shown while the head photo loads into the reused
                // row.
                ImageLoader.getInstance().displayImage(student.headPhoto,
                        (ImageView) convertView.findViewById(R.id.student_head_photo), R.drawable.default_img, new ImageLoadListener());
            }
            return convertView;
        }
    }

    /**
     * Can run before the view exists, when listView is still null. The values are then kept and
     * applied in onViewCreatedImpl.
     */
    @Override
    public void setOuterScroller(OuterScroller scroller, int position) {
        this.scroller = scroller;
        this.headerOffset = position;
        if (listView != null) {
            listView.setOuterScroller(scroller, position);
        }
    }

    /**
     * 学生列表加载完成：student 为 null 时 errorMsg 是出错原因
     */
    public interface StudentLoadCallback {
        /**
         * Called once per load, with either a result and a null message, or null and a message.
         */
        void onStudentLoaded(ExamInfo student, String errorMsg);
    }
}
