/*
 * Builds a grouped preview of questions by chaining child adapters: a header adapter opens each
 * group, and one adapter per question picks its layout by questionDim. setSections clears the
 * previous contents and walks the word items in order. It inserts a SortAdapter wherever
 * isNewGroup finds a boundary, then adds the item's questions through buildItems and keeps a flat
 * copy for getQuestions.
 */
package com.cyvorio.teacher.modules.homework.assign.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.solsabex.framework.app.adapter.MergeAdapter;
import com.cyvorio.teacher.base.bean.WordListResponse;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 按题型分组预览题目的adapter
 */
public class QuestionListAdapter extends MergeAdapter{

    private ArrayList<QuestionInfo> questions;

    @Override
    public int getViewTypeCount() {
        // Six view types, matching the type ids 0 to 5 handed to the child adapters (0 headers, 1
        // choice, 2 fill, 3 speak, 4 multi-choice, 5 complex).
        return 6;
    }

    public QuestionListAdapter(Context context) {
        super(context);
        questions = new ArrayList<>();
    }

    /**
     * 构建题目View
     */
    private void buildItems(List<QuestionInfo> questionInfos) {
        for (int i = 0; i < questionInfos.size(); i++) {
            QuestionInfo question = questionInfos.get(i);
            // Dims 23 and 24 share MultiChoiceAdapter, and 30, 31 and 33 share FillBlankAdapter.
            // Any dim not listed falls back to ChoiceQuestionAdapter, so no question is skipped.
            switch (question.questionDim) {
                case 23:
                case 24: {
                    this.addAdapter(new MultiChoiceAdapter(getContext(), this, 4 , question));
                    break;
                }
                case 25: {
                    this.addAdapter(new SpeakBlankAdapter(getContext(), this, 3 , question));
                    break;
                }
                case 30:
                case 31:
                case 33: {
                    this.addAdapter(new FillBlankAdapter(
                            getContext(), this, 2, question));
                    break;
                }
                case 35 : {
                            this.addAdapter(new ComplexQuestionAdapter(
                                    getContext(), this, 5, question));
                            break;
                    }
                default: {
                    this.addAdapter(new ChoiceQuestionAdapter(
                            getContext(), this,  1, question));
                    break;
                }
            }
        }
    }

    /**
     * 插入分组标题并构建题目
     */
    public void setSections(List<WordListResponse.WordItem> sections){
        // Old child adapters and questions are dropped so headers and questions do not pile up
        // on repeated calls.
        this.clearAdapters();
        questions.clear();

        // 构建题目
        for (int i = 0; i < sections.size(); i++) {
            WordListResponse.WordItem section = sections.get(i);
            if (isNewGroup(sections, i)) {
                this.addAdapter(new SortAdapter(getContext(), this, 0, section, i));
            }
            buildItems(section.questions);
            // The flat list keeps the display order, so getQuestions returns questions in the same
            // sequence as their rows.
            questions.addAll(section.questions);
        }

    }

    private boolean isNewGroup(List<WordListResponse.WordItem> sections, int index) {
        boolean newGroup = false;
        if (index == 0) {
            newGroup = true;
        } else {
            WordListResponse.WordItem curItem = sections.get(index);
            WordListResponse.WordItem preItem = sections.get(index - 1);

            // A new group starts when questionDim changes, or when both items have a non-empty
            // wordId and the ids differ. Example: dims 23, 23, 25 with equal word ids get headers
            // at indexes 0 and 2 only.
            if (curItem.questionDim != preItem.questionDim) {
                newGroup = true;
            } else if(!TextUtils.isEmpty(curItem.wordId) && !TextUtils.isEmpty(preItem.wordId)
                    && !curItem.wordId.equals(preItem.wordId)){
               newGroup = true;
            }
        }
        return newGroup;
    }

    public ArrayList<QuestionInfo> getQuestions(){
        // Returns the live list, which the next setSections call clears and refills.
        return questions;
    }

}
