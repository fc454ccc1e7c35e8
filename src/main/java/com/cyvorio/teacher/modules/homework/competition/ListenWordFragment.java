/*
 * Lists a class report's words in an embedded list page, each with its right/total count and
 * practice times. Words are grouped under section headers whose counts are highlighted and whose
 * tap opens a rule dialog. onCreateImpl reads the report from the arguments; onViewCreatedImpl
 * links the list to the outer header scroller, installs WordAdapter and calls loadWords, which
 * either fills scoreList or puts the adapter into a one-row empty state with a fixed message.
 * Tapping a word opens WordLearnInfoFragment for that word and the report's class. As a
 * HeaderPage, the fragment keeps the scroller and offset, so they reach the list whether they are
 * set before or after the view exists.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ClassReportResponse;
import com.cyvorio.teacher.base.bean.WordInfo;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.modules.classes.WordLearnInfoFragment;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderPage;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollable;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import java.util.List;

public class ListenWordFragment extends BaseUIFragment<AssignTaskModel> implements HeaderPage {

    private InnerListView listView;
    private WordAdapter adapter;

    private ClassReportResponse listenInfo;

    /**
     * At most one rule dialog is kept; showRuleDialog dismisses the previous one before showing a
     * new one.
     */
    private Dialog ruleDialog;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        // getArguments() must be non-null. A missing report leaves listenInfo null, which
        // loadWords turns into the empty message.
        listenInfo = (ClassReportResponse) this.getArguments().getSerializable("listenDetailInfo");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_class_item_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        listView = (InnerListView) view.findViewById(R.id.listView);

        // Applies a scroller and offset that setOuterScroller may have stored before the view
        // existed.
        listView.setOuterScroller(scroller, headerOffset);
        listView.setDividerHeight(0);

        // The adapter must exist before loadWords, which either fills it or switches it to empty
        // mode.
        adapter = new WordAdapter(getActivity());
        listView.setAdapter(adapter);

        loadWords();
    }

    private void loadWords() {
        // A null report, a null list or an empty list all lead to the same empty-state row.
        if (listenInfo != null && listenInfo.scoreList != null && listenInfo.scoreList.size() > 0) {
            adapter.setItems(listenInfo.scoreList);
        } else {
            adapter.showEmptyText("该预习赛暂无单词");
        }
    }

    /**
     * Empty mode overrides the items: getCount reports one row and getView shows emptyText in it.
     */
    private class WordAdapter extends ListDataAdapter<WordInfo> {

        private boolean emptyState;
        private String emptyText;

        public WordAdapter(Context context) {
            super(context);
        }

        @Override
        public boolean isEmpty() {
            return emptyState;
        }

        public void showEmptyText(String text) {
            emptyState = true;
            emptyText = text;
            notifyDataSetChanged();
        }

        @Override
        public void setItems(List<WordInfo> items) {
            // Any setItems call, even with an empty list, leaves empty mode.
            emptyState = false;
            super.setItems(items);
        }

        @Override
        public int getCount() {
            // Empty mode yields one row; otherwise the row count is the size of scoreList.
            return isEmpty() ? 1 : super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordViewHolder holder = null;
            // Child views are looked up once per inflated row and cached in the tag for recycled
            // rows.
            if (convertView == null) {
                holder = new WordViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_listen_word_item, null);
                holder.itemContent = convertView.findViewById(R.id.item_content);
                holder.titleLayout = convertView.findViewById(R.id.title_layout);
                holder.titleName = (TextView) convertView.findViewById(R.id.title_name);
                holder.titleScore = convertView.findViewById(R.id.title_score);
                holder.titleTimes = convertView.findViewById(R.id.title_times);
                holder.wordName = (TextView) convertView.findViewById(R.id.word_name);
                holder.wordScore = (TextView) convertView.findViewById(R.id.word_score);
                holder.wordTimes = (TextView) convertView.findViewById(R.id.word_times);
                holder.emptyView = convertView.findViewById(R.id.student_empty);
                holder.emptyDesc = (TextView) convertView.findViewById(R.id.student_empty_desc);
                convertView.setTag(holder);
            } else {
                holder = (WordViewHolder) convertView.getTag();
            }
            // Both branches set the visibility of itemContent and emptyView, so recycled rows
            // never keep the other mode.
            if (isEmpty()) {
                holder.itemContent.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.emptyDesc.setText(emptyText);
            } else {
                holder.itemContent.setVisibility(View.VISIBLE);
                holder.emptyView.setVisibility(View.GONE);
                final WordInfo item = getItem(position);
                holder.wordName.setText(item.word);
                // Shows rightCount/totalCount, e.g. 3 and 5 give "3/5".
                holder.wordScore.setText(item.rightCount + "/" + item.totalCount);
                holder.wordTimes.setText(item.practiceTimes + "次");
                // item is final so the click listener opens the word bound to this row, not a
                // later one.
                holder.itemContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showWordLearnInfo(item);
                    }
                });
                // Section headers are drawn on the first row of each group, flagged by the data.
                // The low-score header always shows the score and times column titles.
                if (item.isFirstLowScore) {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.titleScore.setVisibility(View.VISIBLE);
                    holder.titleTimes.setVisibility(View.VISIBLE);
                    holder.titleName.setText(highlightCount("低分单词" + " (" + listenInfo.lowScoreCount + "个)"));
                    holder.titleName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StatisticsHelper.onEvent("b_match_listen_word_low", null);
                            showRuleDialog(listenInfo.lowScoreMessage);
                        }
                    });
                } else if (item.isFirstOther) {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    // The column titles appear only on the topmost header: here only when there
                    // are no low-score words, so no low-score header sits above.
                    if (listenInfo.lowScoreCount == 0) {
                        holder.titleScore.setVisibility(View.VISIBLE);
                        holder.titleTimes.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleScore.setVisibility(View.GONE);
                        holder.titleTimes.setVisibility(View.GONE);
                    }
                    SpannableString title;
                    // The wording of the second section depends on whether the report is still
                    // pending; both show otherCount.
                    if (listenInfo.isPending()) {
                        title = highlightCount("待练习单词" + " (" + listenInfo.otherCount + "个)");
                    } else {
                        title = highlightCount("其他单词" + " (" + listenInfo.otherCount + "个)");
                    }
                    holder.titleName.setText(title);
                    holder.titleName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StatisticsHelper.onEvent("b_match_listen_word_other", null);
                            showRuleDialog(listenInfo.otherMessage);
                        }
                    });
                } else {
                    // Rows inside a group hide the header, which also clears a header left on a
                    // recycled view.
                    holder.titleLayout.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    class WordViewHolder {
        public View itemContent, titleLayout, titleScore, titleTimes, emptyView;
        public TextView wordName, wordScore, wordTimes, titleName, emptyDesc;
    }

    /**
     * Colours only the number between "(" and "个". For "X (12个)", the span starts just after "("
     * and ends before "个", so "12" gets color_text_main. Callers must include both markers,
     * because a missing one gives indices that setSpan rejects.
     */
    private SpannableString highlightCount(String text) {
        SpannableString titleSpan = new SpannableString(text);
        titleSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_text_main)),
                text.indexOf("(") + 1, text.indexOf("个"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titleSpan;
    }

    /**
     * One word's mastery in the report's class: WordLearnInfoFragment reads "wordInfo" and
     * "classItem".
     */
    private void showWordLearnInfo(WordInfo wordInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("wordInfo", wordInfo);
        // The class is looked up from the manager service on each tap, using the report's classId.
        bundle.putParcelable("classItem", ((ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses")).getClassById(listenInfo.classId));
        showFragment(WordLearnInfoFragment.newFragment(getActivity(), WordLearnInfoFragment.class, bundle));
    }

    private void showRuleDialog(String text) {
        // Dismissing the previous dialog keeps only one rule dialog on screen.
        if (ruleDialog != null && ruleDialog.isShowing()) {
            ruleDialog.dismiss();
        }
        ruleDialog = DialogHelper.showMessageDialogFull(getActivity(),
                R.drawable.icon_dialog_rule, "", 0,
                "知道了", "", text,
                Gravity.CENTER,
                new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // The button closes the dialog through the stored field, which holds this
                        // dialog until the next showRuleDialog call.
                        ruleDialog.dismiss();
                    }
                });
        ruleDialog.show();
    }

    /**
     * Stored so setOuterScroller can run before the list exists; onViewCreatedImpl applies them.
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
        // Before onViewCreatedImpl, getInnerScroller is null and the values are only stored.
        if (getInnerScroller() != null) {
            getInnerScroller().setOuterScroller(this.scroller, this.headerOffset);
        }
    }

    /**
     * Returns the list that scrolls inside the outer header pager, or null before the view is
     * created.
     */
    public HeaderScrollable getInnerScroller() {
        return listView;
    }
}
