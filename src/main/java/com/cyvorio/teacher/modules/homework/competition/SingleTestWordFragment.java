/*
 * Loads a match's word list and shows each word with how many times it was answered wrongly. Only
 * a word with at least one wrong answer opens SingleTestWordInfoFragment, which gets the word and
 * the match id. An empty list shows the framework's empty view instead. The outer scroller from
 * the pager is stored and applied to the list whichever of the view and the scroller arrives
 * first.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.WordInfo;
import com.cyvorio.teacher.base.bean.WordListResult;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderPage;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

/**
 * 单词锦标赛结果的单词页：每个单词和答错次数，答错过的单词打开 SingleTestWordInfoFragment
 */
public class SingleTestWordFragment extends BaseUIFragment<AssignTaskModel> implements HeaderPage {

    private String matchId;
    private InnerListView listView;
    private WordAdapter adapter;
    private OuterScroller scroller;
    /**
     * The page position given by the pager, used as the list's offset.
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
        // scroller may be null at this point; a later setOuterScroller call applies it once the
        // list exists.
        listView.setOuterScroller(scroller, headerOffset);
        listView.setDividerHeight(0);
        adapter = new WordAdapter(getActivity());
        listView.setAdapter(adapter);
        loadDefaultData(1);
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        // The words come from the loop word-list URL built from this match id.
        return new DataRequester<WordListResult>().get(ApiUrls.getLoopWordListUrl(matchId), new WordListResult(), -1L);
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        WordListResult words = (WordListResult) result;
        // wordList is dereferenced directly. When it is empty the adapter keeps no items and the
        // empty view shows "暂无单词".
        if (words.wordList.isEmpty()) {
            getUIFragmentHelper().getEmptyView().showEmpty("暂无单词");
        } else {
            adapter.setItems(words.wordList);
        }
    }

    private void showWordInfo(WordInfo wordInfo) {
        Bundle bundle = new Bundle();
        // putSerializable only accepts a Serializable, so WordInfo must implement it.
        bundle.putSerializable("wordInfo", wordInfo);
        bundle.putString("bundle_match_id", matchId);
        showFragment(SingleTestWordInfoFragment.newFragment(getActivity(), SingleTestWordInfoFragment.class, bundle));
    }

    private class WordAdapter extends ListDataAdapter<WordInfo> {

        WordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_loop_word_item, null);
            }
            final WordInfo word = getItem(position);
            // Both sections are set on every bind because a reused row keeps its previous
            // visibility.
            convertView.findViewById(R.id.loop_word_item_data).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.loop_word_item_empty).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.loop_word_item_name)).setText(word.word);
            // 没有答错的单词没有可看的错题
            ((TextView) convertView.findViewById(R.id.loop_word_item_count))
                    .setText(word.wrongCount > 0 ? "答错" + word.wrongCount + "次" : "未答错");
            // For example, wrongCount 3 shows "答错3次" with the arrow, and 0 shows "未答错" with no
            // arrow.
            convertView.findViewById(R.id.loop_word_item_more).setVisibility(word.wrongCount > 0 ? View.VISIBLE : View.GONE);
            // A new listener is attached on every bind and captures that row's word. Every tap
            // logs the event, but only words with wrong answers open the details.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.onEvent("b_match_singletest_word_item", null);
                    if (word.wrongCount > 0) {
                        showWordInfo(word);
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    public void setOuterScroller(OuterScroller scroller, int position) {
        // Can run before onViewCreatedImpl, when listView is null; the values are stored and
        // applied there.
        this.scroller = scroller;
        this.headerOffset = position;
        if (listView != null) {
            listView.setOuterScroller(scroller, position);
        }
    }
}
