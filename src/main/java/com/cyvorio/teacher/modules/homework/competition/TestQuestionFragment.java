/*
 * Shows an exam's or match's questions as a list of sections, each section row holding a grid of
 * question cells with a correct-rate badge. onViewCreated starts loadData, onProcess fetches a
 * WordGroupResult, and onGet keeps it and hands a flattened section list to SectionAdapter, which
 * builds a QuestionAdapter per row. matchStatus is shared by the cells and the click handler: only
 * status 3 shows percentages, and for exam type 8 statuses 1 and 2 block opening
 * ExamAnalyzeFragment. setOuterScroller may run before the view exists, so the scroller and
 * position are stored and applied to the list in onViewCreated.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.data.WordGroupResult;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamAnalyzeFragment;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderPage;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollable;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.List;

public class TestQuestionFragment extends BaseUIFragment<AssignTaskModel> implements HeaderPage {
    /**
     * Kept here because setOuterScroller can be called before listView exists; onViewCreated
     * passes both values to the list once it is inflated.
     */
    protected int scrollPosition;
    protected OuterScroller scroller;
    private InnerListView listView;

    /**
     * Both come from the arguments as strings; examType is later parsed with Integer.parseInt, so
     * a non-numeric value throws NumberFormatException in onProcess and openQuestionAnalysis.
     */
    private String examId;
    private String examType;

    private ClassInfoItem classItem;
    private SectionAdapter adapter;
    private WordGroupResult examResult;
    /**
     * Read by the cells (3 shows rates, anything else shows the pending badge) and by
     * openQuestionAnalysis (1 and 2 block navigation for exam type 8).
     */
    private int matchStatus;

    /**
     * Shared by both adapters; QuestionAdapter fills only the number, rate and image fields, and
     * SectionAdapter fills only the grid, title and divider.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView questionNoView;
        ImageView rateImage;
        public TextView rateView;
        public AccuracGridView gridView;
        public View dividerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        // Without arguments examId and examType stay null, and the later equals and parseInt calls
        // on them would fail.
        if (getArguments() != null) {
            examId = getArguments().getString("bundle_exam_id");
            examType = getArguments().getString("bundle_exam_type");
            String strClassId = getArguments().getString("bundle_match_classid");
            if(!TextUtils.isEmpty(strClassId)) {
                classItem = ((ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses"))
                        .getClassByName(strClassId);
            }

            matchStatus = getArguments().getInt("bundle_match_status");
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

        adapter = new SectionAdapter(getActivity());
        listView.setAdapter(adapter);
        // onProcess reads params[0] as the id string and params[1] as the numeric type string,
        // matching the order of examId and examType here.
        loadData(2, 0, examId, examType);
    }

    /**
     * Relies on onViewCreated having created adapter; calling it earlier throws
     * NullPointerException. Redrawing lets every visible cell pick up the new badge style.
     */
    public void setMatchStatus(int matchStatus){
        this.matchStatus = matchStatus;
        adapter.notifyDataSetChanged();
    }

    private void showSortedQuestions(WordGroupResult result) {
        adapter.setItems(flattenSections(result));
    }

    /**
     * Sections that are not listen-speak are added as the same objects. A listen-speak section is
     * replaced by a new section with only wordId, title and the concatenated sub-questions; for
     * example, questions with 3 and 2 sub-questions give one section of 5 cells.
     */
    private List<WordGroupResult.WordGroup> flattenSections(WordGroupResult result) {
        List<WordGroupResult.WordGroup> sections = new ArrayList<>();
        for (int i = 0; i < result.wordGroups.size(); i++) {
            WordGroupResult.WordGroup section = result.wordGroups.get(i);
            if (section.isListenSpeakType()) {
                WordGroupResult.WordGroup listenRepeat = new WordGroupResult.WordGroup();
                listenRepeat.wordId = section.wordId;
                listenRepeat.title = section.title;

                listenRepeat.questions = new ArrayList<>();
                for (int j = 0; j < section.questions.size(); j++) {
                    QuestionInfo question = section.questions.get(j);
                    listenRepeat.questions.addAll(question.subQuestions);
                }
                sections.add(listenRepeat);
            } else {
                sections.add(section);
            }
        }
        return sections;
    }

    /**
     * For type "8", status 1 or 2 only shows a toast. Otherwise the whole stored result is sent
     * with the tapped question's globalIndex and subIndex, so examResult must already be set by
     * onGet.
     */
    private void openQuestionAnalysis(QuestionInfo info) {
        if (examType.equals(String.valueOf(8))) {
            if (matchStatus == 1){
                ToastHelper.showToast(getActivity(), "还没开始测验，请赛后查看情况");
                return;
            }else if(matchStatus == 2){
                ToastHelper.showToast(getActivity(), "评测结束后才能查看答题情况哦~");
                return;
            }
        }
        Bundle args = new Bundle();
        // This writes the numeric type into the shared examResult itself before it is serialized
        // into the arguments.
        examResult.level = Integer.parseInt(examType);
        args.putSerializable("intent_exam_result_info", examResult);
        args.putInt("intent_exam_result_position", info.globalIndex);
        args.putInt("intent_exam_result_sub_position", info.subIndex);
        args.putInt("intent_exam_id", Integer.parseInt(examId));
        ExamAnalyzeFragment fragment = (ExamAnalyzeFragment)newFragment(getActivity(),
                ExamAnalyzeFragment.class, args);
        showFragment(fragment);
    }

    @Override
    public DataResult onProcess(int type, int mode, Object... params) {
        super.onProcess(type, mode, params);
        // The default URL uses the id and type from the load parameters; for type 8 it is replaced
        // by the match URL built from the examId field.
        String url = ApiUrls.getExamQuestionsUrl((String) params[0], Integer.parseInt((String) params[1]));
        if (8 == Integer.parseInt(examType))
            url = ApiUrls.getMatchQuestionsUrl(examId);
        DataRequester requester = new DataRequester();
        return (WordGroupResult) requester.get(url, new WordGroupResult(), -1);
    }

    @Override
    public void onGet(int type, int mode, DataResult result, Object... params) {
        super.onGet(type, mode, result, params);
        // Stored so openQuestionAnalysis can forward the full result later; the cells themselves
        // come from this same result.
        examResult = (WordGroupResult) result;
        showSortedQuestions(examResult);
    }

    /**
     * Binds one question cell; a new instance is created for each section row by SectionAdapter.
     */
    private class QuestionAdapter extends ListDataAdapter<QuestionInfo> {
        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout
                        .layout_test_detail_question_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.questionNoView = (TextView) convertView.findViewById(R.id.question_no);
                holder.rateView = (TextView) convertView.findViewById(R.id.question_rate);
                holder.rateImage = (ImageView) convertView.findViewById(R.id.rate_img);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // parentIndex is zero-based, so index 0 is shown as "1".
            holder.questionNoView.setText("" + (getItem(position).parentIndex + 1));
            // rightRate is a fraction truncated to a whole percent, e.g. 0.875 becomes 87, which
            // falls in the 60 to 89 band and gets the yellow background.
            int rightRate = (int) (getItem(position).rightRate * 100);

            // Hidden on every bind, so a recycled cell never shows a leftover image.
            holder.rateImage.setVisibility(View.GONE);
            if(matchStatus == 3) {
                holder.rateView.setText((int) (getItem(position).rightRate * 100) + "%");

                // Bands: 90 and above green, 60 to 89 yellow, below 60 red.
                if (rightRate >= 90) {
                    holder.rateView.setBackgroundResource(R.drawable.bg_shape_question_green);
                } else if (rightRate >= 60) {
                    holder.rateView.setBackgroundResource(R.drawable.bg_shape_question_yellow);
                } else {
                    holder.rateView.setBackgroundResource(R.drawable.bg_shape_question_red);
                }
                holder.rateView.setTextSize(14);
                holder.rateView.setTextColor(getResources().getColor(R.color.white));
            }else {
                // Any status other than 3 resets text, size, color and background, so a recycled
                // cell that showed a rate is fully restyled.
                holder.rateView.setText("待评分");
                holder.rateView.setTextSize(10);
                holder.rateView.setTextColor(getResources().getColor(R.color.color_text_main));
                holder.rateView.setBackgroundResource(R.drawable.bg_shape_question_gray);
            }

            // Rebound on every getView so a recycled cell opens the question at its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.onEvent("b_test_answer_detail", null);
                    openQuestionAnalysis(getItem(position));
                }
            });
            return convertView;
        }
    }

    private class SectionAdapter extends ListDataAdapter<WordGroupResult.WordGroup> {
        public SectionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout
                        .layout_test_question_sort_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.gridView = (AccuracGridView) convertView.findViewById(R.id.gridView);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.dividerView = convertView.findViewById(R.id.divider);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WordGroupResult.WordGroup section = getItem(position);
            holder.titleView.setText(section.title);

            // Only the first section row shows the divider; the explicit GONE is needed because
            // rows are recycled.
            if(position == 0) {
                holder.dividerView.setVisibility(View.VISIBLE);
            }else {
                holder.dividerView.setVisibility(View.GONE);
            }

            // A fresh grid adapter is built on each bind, so a recycled row always shows the
            // current section's questions.
            QuestionAdapter adapter = new QuestionAdapter(getActivity());
            adapter.setItems(section.questions);
            holder.gridView.setAdapter(adapter);

            return convertView;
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
}
