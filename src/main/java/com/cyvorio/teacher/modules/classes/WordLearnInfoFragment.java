/*
 * Shows how the students of one class have learned a single word. The word comes from the
 * "wordInfo" argument and the class from "classItem". The view adds a header showing the word,
 * then requests learn info with the class id and the word id. When the result arrives, the
 * header's explanation and description are filled and the per-student items go to
 * WordLearnAdapter; when there are no items, an empty-state view showing the class code appears
 * instead.
 */
package com.cyvorio.teacher.modules.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.WordInfo;
import com.cyvorio.teacher.base.bean.WordLearnInfo;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.classes.adapter.WordLearnAdapter;
import com.cyvorio.teacher.modules.common.AssignTaskModel;

public class WordLearnInfoFragment extends BaseUIFragment<AssignTaskModel> {

    private WordInfo wordInfo;
    private ClassInfoItem classInfo;
    /**
     * Null until onGet runs; refreshView reads it, so it must run only after a result arrives.
     */
    private WordLearnInfo learnInfo;

    private ListView wordList;
    private WordLearnAdapter wordAdapter;
    private TextView explainText;
    private TextView descText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        wordInfo = (WordInfo) getArguments().getSerializable("wordInfo");
        classInfo = (ClassInfoItem) getArguments().getParcelable("classItem");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_word_learn_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("掌握详情");

        wordList = (ListView) view.findViewById(R.id.word_learn_list);
        wordAdapter = new WordLearnAdapter(this);

        View header = View.inflate(getActivity(), R.layout.layout_word_learn_info_header, null);
        ((TextView) header.findViewById(R.id.word_learn_info_name)).setText(wordInfo.word + "");
        explainText = (TextView) header.findViewById(R.id.word_learn_info_explain);
        descText = (TextView) header.findViewById(R.id.word_learn_info_desc);
        // The header is added before refreshView attaches the adapter, which is the order older
        // ListView versions require for addHeaderView.
        wordList.addHeaderView(header);
        // classId and wordId become args[0] and args[1] in onProcess, in that order.
        loadDefaultData(1, classInfo.classId, wordInfo.wordId);
    }

    private void refreshView() {
        wordAdapter.setItems(learnInfo.learnItems);
        // Attaching the adapter only here keeps the list showing just the header until data loads.
        wordList.setAdapter(wordAdapter);
        explainText.setText(learnInfo.explain);
        descText.setText(learnInfo.desc);
        if (wordAdapter.getCount() == 0) {
            // The class code is placed inside quotes in the empty-state description.
            String desc = "学生在学生端输入班级部落号\"" + classInfo.classCode + "\"加入";
            getUIFragmentHelper().getEmptyView().setEmptyMargin(DensityUtils.dip2px(171.0F));
            getUIFragmentHelper().getEmptyView().setEmptyBg(getResources().getColor(R.color.white));
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "该班级部落暂无学生", desc, "", null);
        }
    }

    @Override
    public void onPreAction(int loaderId, int action) {
        super.onPreAction(loaderId, action);
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... args) {
        // The base result is discarded; the returned value always comes from the word learn
        // request.
        super.onProcess(loaderId, action, args);
        String url = ApiUrls.getWordLearnInfoUrl((String) args[0], (String) args[1]);
        return (WordLearnInfo) new DataRequester<>()
                .get(url, new WordLearnInfo(), -1L);
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... args) {
        super.onGet(loaderId, action, result, args);
        learnInfo = (WordLearnInfo) result;
        refreshView();
    }
}
