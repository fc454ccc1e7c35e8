/*
 * Lists the students of an exam or match: submitted participants and supplements as ranked rows,
 * then one synthetic row that shows all non-participants in a grid. onViewCreated calls loadData,
 * onProcess picks the exam or match students URL and returns an ExamInfo, and onGet hands it to
 * bindExamData, which either fills StudentAdapter or switches it to a single empty-state row.
 * Loaded and failed results are also reported to an optional DataCallback. Tapping a ranked row
 * opens ExamResultFragment unless a type 8 exam's status is 1 or 2. The outer scroller is stored
 * and forwarded to the list the same way as in TestQuestionFragment.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.StudentInfo;
import com.cyvorio.teacher.base.bean.ExamInfo;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.classes.adapter.StudentGridAdapter;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamResultFragment;
import com.cyvorio.teacher.widgets.ShareClassDialog;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderPage;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollable;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.List;

public class TestStudentFragment extends BaseUIFragment<AssignTaskModel>
        implements HeaderPage {
    /**
     * Stored because setOuterScroller may run before listView exists; onViewCreated applies them.
     */
    protected OuterScroller scroller;
    protected int scrollPosition;
    private InnerListView listView;

    private String examId;
    private String examType;

    /**
     * Set from the class id argument, or in bindExamData from examInfo.classId if still null. The
     * empty row and inviteStudents use it for the class code and the share dialog.
     */
    private ClassInfoItem classItem;
    /**
     * Stays null until bindExamData or showEmptyState creates it, so nothing is listed before the
     * first load ends.
     */
    private StudentAdapter adapter;
    private ExamInfo examInfo;
    /**
     * Optional listener set by setDataCallback; every use is null-checked.
     */
    private DataCallback dataCallback;

    /**
     * One row layout holds three alternative blocks, the ranked student row, the non-participant
     * grid and the empty view; getView switches them with visibility flags.
     */
    class ViewHolder {
        View rankingView;
        TextView rankIndexView;
        ImageView rankImage;
        ImageView photoView;
        TextView nameView;
        TextView scoreView;
        TextView titleView;
        RelativeLayout rankLayout;

        View unTestGridLine;
        AccuracGridView unTestGrid;

        View emptyView;
        TextView emptyCodeView;
        TextView emptyDescView;
        TextView emptyAddView;
        ImageView emptyImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        if (getArguments() != null) {
            examId = getArguments().getString("bundle_exam_id");
            examType = getArguments().getString("bundle_exam_type");
            String strClassId = getArguments().getString("bundle_match_classid");
            // The lookup runs only for a non-empty id; otherwise bindExamData tries again with the
            // class id from the server.
            if(!TextUtils.isEmpty(strClassId)) {
                classItem = ((ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses"))
                        .getClassById(strClassId);
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle args) {
        return View.inflate(getActivity(), R.layout.layout_class_item_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (InnerListView) view.findViewById(R.id.listView);
        listView.setOuterScroller(scroller, scrollPosition);
        listView.setDividerHeight(0);

        // No parameters are passed; onProcess builds the URL from the examId and examType fields.
        loadData(2);
    }

    @Override
    public void onPageSelected(int position, int page) {

    }

    @Override
    public DataResult onProcess(int type, int mode, Object... params) {
        super.onProcess(type, mode, params);
        // The exam URL takes the numeric type; for type 8 it is replaced by the match URL. A
        // non-numeric examType throws NumberFormatException here.
        String url = ApiUrls.getExamStudentsUrl(examId, Integer.parseInt(examType));
        if (8 == Integer.parseInt(examType))
            url = ApiUrls.getMatchStudentsUrl(examId);
        DataRequester requester = new DataRequester();
        return requester.get(url, new ExamInfo(), -1);
    }

    @Override
    public void onGet(int type, int mode, DataResult result, Object... params) {
        super.onGet(type, mode, result, params);
        examInfo = (ExamInfo) result;
        bindExamData();
    }

    /**
     * The message falls back in steps: the default text, then the server's description when a
     * result exists, then the ErrorManager hint when an error code is present. It only goes to the
     * callback; the list is not changed.
     */
    @Override
    public void onFail(int type, int mode, DataResult result, Object... params) {
        showContent();
       String msg = "获取数据失败";
        if(result != null) {
            msg = result.getErrorDescription();
            if(!TextUtils.isEmpty(result.getErrorCode()))
                msg = ErrorManager.getInstance().getErrorHint(result.getErrorCode(), result.getErrorDescription());
        }
        if(dataCallback != null)
            dataCallback.onExamFailed(msg);
    }

    /**
     * The callback is told first, even when examInfo is null. Rows are ordered participants, then
     * supplements, then one group row for non-participants; e.g. 3 participants, 1 supplement and
     * 4 non-participants give 5 rows, the last holding a 4-cell grid.
     */
    private void bindExamData() {
        if(dataCallback != null)
            dataCallback.onExamLoaded(examInfo);
        if (examInfo != null) {
            if (classItem == null){
                classItem = ((ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses"))
                        .getClassById(examInfo.classId);
            }
            // Null and empty lists count the same; only when all three are missing is the
            // placeholder shown.
            if ((examInfo.participants == null || examInfo.participants.size() == 0)
                    && (examInfo.unjoined == null || examInfo.unjoined.size() == 0)
                    && (examInfo.supplements == null || examInfo.supplements.size() == 0)) {
                showEmptyState();
            } else {
                // A new adapter replaces any earlier one on each successful bind, which also
                // clears any empty state set before.
                adapter = new StudentAdapter(getActivity());
                listView.setAdapter(adapter);

                List<StudentInfo> studentInfoList = new ArrayList<StudentInfo>();
                if (examInfo.participants != null && examInfo.participants.size() > 0) {
                    studentInfoList.addAll(examInfo.participants);
                }

                if (examInfo.supplements != null && examInfo.supplements.size() > 0) {
                    studentInfoList.addAll(examInfo.supplements);
                }

                if (examInfo.unjoined != null && examInfo.unjoined.size() > 0) {
                    // A synthetic entry flagged isUntestedGroup carries the whole unjoined list,
                    // so getView renders it as one titled grid row instead of a ranked row.
                    StudentInfo untestedGroup = new StudentInfo();
                    untestedGroup.isUntestedGroup = true;
                    untestedGroup.untestedStudents = examInfo.unjoined;
                    studentInfoList.add(untestedGroup);
                }
                adapter.setItems(studentInfoList);
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * Reuses an existing adapter if there is one; the empty flag makes it report one row and
     * render the empty view whatever items it holds.
     */
    private void showEmptyState() {
        if (adapter == null) {
            adapter = new StudentAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        adapter.setEmptyState(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing beyond the statistics event when classItem is null; otherwise the class is
     * passed to ShareClassDialog as a parcelable under "classItem".
     */
    private void inviteStudents() {
        StatisticsHelper.onEvent("b_match_common_invite", null);
        Bundle args = new Bundle();
        if (classItem != null){
            args.putParcelable("classItem", classItem);
            ShareClassDialog dlg = (ShareClassDialog) newFragment(getActivity(),
                    ShareClassDialog.class, args, BaseUIFragment.AnimType.ANIM_NONE);
            showFragment(dlg);
        }
    }

    /**
     * Unlike the question list, the gate reads examInfo.status from the loaded data. For type "8",
     * status 1 or 2 only shows a toast; otherwise the tapped student plus the id and type are
     * passed on.
     */
    private void openStudentResult(StudentInfo info) {
        if (examType.equals(String.valueOf(8))) {
            if (examInfo.status == 1){
                ToastHelper.showToast(getActivity(), "还没开始测验，请赛后查看情况");
                return;
            }else if(examInfo.status == 2){
                ToastHelper.showToast(getActivity(), "评测结束后才能查看答题情况哦~");
                return;
            }
        }
        Bundle args = new Bundle();
        args.putSerializable("studentInfo", info);
        args.putInt("intent_exam_id", Integer.parseInt(examId));
        args.putString("intent_exam_type", examType);
        ExamResultFragment fragment = (ExamResultFragment)newFragment(getActivity(),
                ExamResultFragment.class, args);
        showFragment(fragment);
    }

    public void setDataCallback(DataCallback callback) {
        dataCallback = callback;
    }

    /**
     * The emptyState flag overrides isEmpty and getCount so exactly one placeholder row is drawn,
     * independent of the items held.
     */
    private class StudentAdapter extends ListDataAdapter<StudentInfo> {
        private boolean emptyState;

        public StudentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_test_student_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleView = (TextView) convertView.findViewById(R.id.block_title);
                holder.rankingView = convertView.findViewById(R.id.student_ranking);
                holder.rankLayout = (RelativeLayout) convertView.findViewById(R.id.rank_layout);
                holder.rankIndexView = (TextView) convertView.findViewById(R.id.rank_index);
                holder.rankImage = (ImageView) convertView.findViewById(R.id.rank_img);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
                holder.scoreView = (TextView) convertView.findViewById(R.id.score);

                holder.unTestGrid = (AccuracGridView) convertView.findViewById(R.id.un_test_grid);
                holder.unTestGridLine = convertView.findViewById(R.id.line_un_test_grid);

                holder.emptyView = convertView.findViewById(R.id.student_empty);
                holder.emptyAddView = (TextView) convertView.findViewById(R.id.student_empty_add);
                holder.emptyDescView = (TextView) convertView.findViewById(R.id.student_empty_desc);
                holder.emptyCodeView = (TextView) convertView.findViewById(R.id.student_empty_code);
                holder.emptyImage = (ImageView) convertView.findViewById(R.id.student_empty_img);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reset on every bind because rows are recycled; only the group row turns it back on.
            holder.unTestGridLine.setVisibility(View.GONE);

            // Checks the emptyState flag, not the item count.
            if (isEmpty()) {
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.GONE);
                holder.rankingView.setVisibility(View.GONE);
                holder.unTestGrid.setVisibility(View.GONE);
                // A class with status 0 shows its join code and an invite button. Any other
                // status, or no class found, shows the failure text and hides the description and
                // invite button.
                if(classItem != null && classItem.status == 0) {
                    holder.emptyCodeView.setVisibility(View.VISIBLE);
                    holder.emptyImage.setVisibility(View.VISIBLE);
                    holder.emptyCodeView.setText("学生可通过群号\"" + classItem.classCode + "\"加入");
                    holder.emptyDescView.setVisibility(View.VISIBLE);
                    holder.emptyAddView.setVisibility(View.VISIBLE);
                    holder.emptyAddView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inviteStudents();
                        }
                    });
                }else {
                    holder.emptyImage.setVisibility(View.VISIBLE);
                    holder.emptyCodeView.setVisibility(View.VISIBLE);
                    holder.emptyCodeView.setText("获取数据失败");

                    holder.emptyDescView.setVisibility(View.GONE);
                    holder.emptyAddView.setVisibility(View.GONE);
                }
                return convertView;
            } else {
                final StudentInfo student = getItem(position);
                holder.emptyView.setVisibility(View.GONE);

                // Hidden by default; shown only for the group row or for a student flagged
                // isFirst, which starts a new block.
                holder.titleView.setVisibility(View.GONE);
                if (student.isUntestedGroup) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    // Type 8 uses a different wording for the group title and for the toast shown
                    // when a non-participant is tapped.
                    if(examType.equals(String.valueOf(8))){
                        holder.titleView.setText("未参与测评学生");
                    }else {
                        holder.titleView.setText("未参与测验学生");
                    }
                    holder.rankingView.setVisibility(View.GONE);
                    holder.unTestGrid.setVisibility(View.VISIBLE);
                    holder.unTestGridLine.setVisibility(View.VISIBLE);
                    StudentGridAdapter adapter = new StudentGridAdapter(getActivity());
                    adapter.setItems(student.untestedStudents);
                    holder.unTestGrid.setAdapter(adapter);
                    // Non-participants cannot be opened; tapping a cell only explains why.
                    holder.unTestGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            if(examType.equals(String.valueOf(8)))
                                ToastHelper.showToast(getActivity(), "未参与评测学生，不能查看详情");
                            else
                                ToastHelper.showToast(getActivity(), "未参与测验学生，不能查看详情");
                        }
                    });
                } else {
                    if(student.isFirst) {
                        holder.titleView.setVisibility(View.VISIBLE);
                        if(student.rank == -2) {// 该状态下，不显示排名
                            holder.titleView.setText("截止时间后交卷学生");
                        }else {
                            holder.titleView.setText("按时交卷学生");
                        }
                    }
                    holder.rankingView.setVisibility(View.VISIBLE);
                    holder.unTestGrid.setVisibility(View.GONE);

                    // -2 and -1 hide the rank area; 1 to 3 show medal images; any other value is
                    // printed as text, e.g. rank 7 shows "7".
                    int ranking = student.rank;
                    switch (ranking) {
                        case -2:
                        case -1:
                            holder.rankLayout.setVisibility(View.GONE);
                        break;
                        case 1:
                            holder.rankLayout.setVisibility(View.VISIBLE);
                            holder.rankImage.setVisibility(View.VISIBLE);
                            holder.rankIndexView.setVisibility(View.GONE);
                            holder.rankImage.setImageResource(R.drawable.icon_rank_first);
                            break;
                        case 2:
                            holder.rankLayout.setVisibility(View.VISIBLE);
                            holder.rankImage.setVisibility(View.VISIBLE);
                            holder.rankIndexView.setVisibility(View.GONE);
                            holder.rankImage.setImageResource(R.drawable.icon_rank_second);
                            break;
                        case 3:
                            holder.rankLayout.setVisibility(View.VISIBLE);
                            holder.rankImage.setVisibility(View.VISIBLE);
                            holder.rankIndexView.setVisibility(View.GONE);
                            holder.rankImage.setImageResource(R.drawable.icon_rank_third);
                            break;
                        default:
                            holder.rankLayout.setVisibility(View.VISIBLE);
                            holder.rankImage.setVisibility(View.GONE);
                            holder.rankIndexView.setVisibility(View.VISIBLE);
                            holder.rankIndexView.setText(String.valueOf(ranking));
                            break;
                    }

                    // Exam type 3 only changes the label; both show the rate as a whole percent.
                    if (3 == Integer.parseInt(examType))
                        holder.scoreView.setText("准确率：" + (int) (student.rightRate * 100) + "%");
                    else
                        holder.scoreView.setText("正确率：" + (int) (student.rightRate * 100) + "%");

                    // The photo loads asynchronously with default_img as placeholder.
                    holder.nameView.setText(student.userName);
                    ImageLoader.getInstance().displayImage(student.headPhoto, holder.photoView,
                            R.drawable.default_img, new ImageLoadListener());
                    // Only the ranking block is clickable; the listener captures this row's
                    // student, so a recycled row opens the student now bound to it.
                    holder.rankingView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsHelper.onEvent("b_test_detail_student", null);
                            openStudentResult(student);
                        }
                    });
                }
            }
            return convertView;
        }

        @Override
        public boolean isEmpty() {
            return emptyState;
        }

        /**
         * Notifies right away so the list redraws with the placeholder row or the items.
         */
        public void setEmptyState(boolean state) {
            emptyState = state;
            notifyDataSetChanged();
        }

        /**
         * Null or empty lists are ignored, leaving the previous items and the empty flag
         * untouched; only a non-empty list clears the empty state.
         */
        @Override
        public void setItems(List<StudentInfo> items) {
            if (items != null && items.size() != 0) {
                emptyState = false;
                super.setItems(items);
            }
        }

        @Override
        public int getCount() {
            // One row so the placeholder can be drawn while the empty flag is set.
            if (isEmpty())
                return 1;
            return super.getCount();
        }
    }

    @Override
    public void setOuterScroller(OuterScroller scroller, int scrollPosition) {
        // Skips the work when neither value changed.
        if (scroller == this.scroller && scrollPosition == this.scrollPosition)
            return;
        this.scroller = scroller;
        this.scrollPosition = scrollPosition;
        // Before onViewCreated the list is null; the stored values are applied there instead.
        if (getScrollableView() != null)
            getScrollableView().setOuterScroller(this.scroller, this.scrollPosition);
    }

    /**
     * Returns null until onViewCreated has assigned listView.
     */
    public HeaderScrollable getScrollableView() {
        return listView;
    }

    /**
     * onExamLoaded can receive null, because bindExamData calls it before checking examInfo;
     * onExamFailed receives the message worked out in onFail.
     */
    interface DataCallback{
        void onExamLoaded(ExamInfo info);
        void onExamFailed(String msg);
    }
}
