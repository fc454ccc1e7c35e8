/*
 * Summarises a finished word-group result. setData fills a list adapter with the groups and shows
 * the time used, the finished percentage coloured by threshold, the title, and an image loaded
 * from subject. Groups whose isListenSpeakType is true are flattened to their sub-questions before
 * listing.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.result;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.DateUtil;
import com.cyvorio.teacher.modules.homework.exam.adapter.ExamResultLVAdapter;
import com.cyvorio.teacher.modules.homework.exam.data.WordGroupResult;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamResultFragment;

import java.util.ArrayList;
import java.util.List;

public class ExamAccountResultView extends BaseExamResultView {

    ListView listView;
    TextView rightRateView;
    TextView nameView;
    ImageView headView;
    TextView timeUseView;
    TextView scoreDescView;

    public ExamAccountResultView(ExamResultFragment fragment) {
        super(fragment);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_exam_account_result, this);
        listView = (ListView) findViewById(R.id.list_view);
        rightRateView = (TextView) findViewById(R.id.right_rate);
        nameView = (TextView) findViewById(R.id.name);
        timeUseView = (TextView) findViewById(R.id.time_use);
        headView = (ImageView) findViewById(R.id.head);
        scoreDescView = (TextView) findViewById(R.id.score_desc);
    }

    @Override
    public void setData(WordGroupResult result) {
        // A null result leaves the view unchanged.
        if (result != null) {
            data = result;
            ExamResultLVAdapter adapter = new ExamResultLVAdapter(fragment, data);
            listView.setAdapter(adapter);
            adapter.setItems(buildAnswerList(data));

            // totalCount is divided by 1000 with integer division before formatting, so 125400
            // becomes 125.
            timeUseView.setText("答题用时：" + DateUtil.formatTime(data.totalCount / 1000));
            // Only level 3 replaces the score label; other levels keep the layout's text.
            if (data.level == 3) {
                scoreDescView.setText("准确率：");
            }
            rightRateView.setText(data.finishedCount + "%");
            rightRateView.setTextColor(getColor());
            nameView.setText(data.title);
            ImageLoader.getInstance().displayImage(data.subject, headView,  R.drawable.default_img, new ImageLoadListener());
        }
    }

    /**
     * Thresholds are inclusive: 90 and above gives color_58d73f, 60 to 89 gives color_ffc039, and
     * below 60 gives color_ff9088, so 75 is drawn in color_ffc039.
     */
    private int getColor() {
        return data.finishedCount >= 90 ? getResources().getColor(R.color.color_58d73f) :
                data.finishedCount >= 60 ? getResources().getColor(R.color.color_ffc039) :
                        getResources().getColor(R.color.color_ff9088);
    }

    /**
     * 听说类型的题组展开为所有子题目
     *
     * @param data
     */
    private List<WordGroupResult.WordGroup> buildAnswerList(WordGroupResult data) {
        // Flattened groups are new objects with only wordId, title and questions set. Their
        // questions are every question's subQuestions joined in order, so questions with 3 and 2
        // sub-questions yield 5. Each such subQuestions list must be non-null, since addAll
        // rejects null. Other groups are added as they are.
        List<WordGroupResult.WordGroup> groups = new ArrayList<>();
        WordGroupResult.WordGroup wordGroup;
        for (int i = 0; i < data.wordGroups.size(); i++) {
            wordGroup = data.wordGroups.get(i);
            if (wordGroup.isListenSpeakType()) {
                WordGroupResult.WordGroup group = new WordGroupResult.WordGroup();
                group.wordId = wordGroup.wordId;
                group.title = wordGroup.title;
                group.questions = new ArrayList();
                for (int j = 0; j < wordGroup.questions.size(); j++) {
                    group.questions.addAll(wordGroup.questions.get(j).subQuestions);
                }
                groups.add(group);
            } else {
                groups.add(wordGroup);
            }
        }
        return groups;
    }


}
