/*
 * Shows a paged grid of a match's words with their Chinese meanings, plus a count text passed in
 * as an argument. The first page is loaded with type 1 when the view is created. Each time the
 * last item becomes visible, the next page is loaded with type 2, until loadingFinished is set.
 * onProcess builds the URL from the current pageIndex, onGet sends results to handleWordResult to
 * replace or append items, and onFail moves pageIndex back after a failed type-2 load.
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
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.WordInfo;
import com.cyvorio.teacher.base.bean.WordListResult;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.widgets.LoadMoreGridView;

/**
 * 全国赛单词
 */
public class NationCompWordFragment extends BaseUIFragment<AssignTaskModel> {
    private String matchId;
    /**
     * Read from the "bundle_match_studentcount" argument and shown as-is in wordCountView.
     */
    private String wordCount;
    private WordGridAdapter adapter;

    //控件
    private TextView wordCountView;
    private LoadMoreGridView gridView;

    /**
     * Pages are 1-based. The index is increased before each load-more request and taken back
     * when that request fails.
     */
    private int pageIndex = 1;
    /**
     * Also the test for the last page: any page shorter than this ends paging.
     */
    private int pageSize = 20;
    /**
     * Set once a page comes back short or empty. Nothing in this class resets it, so later
     * scrolling sends no more requests.
     */
    private boolean loadingFinished;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        matchId = getArguments().getString("bundle_match_id");
        wordCount = getArguments().getString("bundle_match_studentcount");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_nation_comp_word, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar().setTitle("比赛单词");
        wordCountView = (TextView) view.findViewById(R.id.tvWordCount);
        gridView = (LoadMoreGridView) view.findViewById(R.id.gridView);
        adapter = new WordGridAdapter(getActivity());
        gridView.setAdapter(adapter);

        wordCountView.setText(wordCount);

        // Loader 1 with type 1 loads the first page; handleWordResult treats type 1 as a full
        // replace.
        loadData(1, 1);

        gridView.setOnLastItemVisibleListener(new LoadMoreGridView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!loadingFinished) {
                    // The index is raised before the request because onProcess reads pageIndex
                    // when it builds the URL.
                    pageIndex++;
                    loadData(1, 2);
                }
            }
        });
    }

    @Override
    public DataResult onProcess(int loaderId, int loadType, Object... objects) {
        DataResult result = null;
        if (loaderId == 1) {
            String url = ApiUrls.getNationWordListUrl(matchId, pageIndex, pageSize);
            DataRequester dr = new DataRequester<WordListResult>();
            result = dr.get(url, new WordListResult());
        }
        return result;
    }

    @Override
    public void onGet(int loaderId, int loadType, DataResult dataResult, Object... objects) {
        super.onGet(loaderId, loadType, dataResult, objects);
        if (loaderId == 1) {
            handleWordResult((WordListResult) dataResult, loadType);
        }
    }

    @Override
    public void onFail(int loaderId, int loadType, DataResult dataResult, Object... objects) {
        super.onFail(loaderId, loadType, dataResult, objects);
        // a failed load-more asks for the same page next time
        if (loadType == 2) {
            pageIndex--;
        }
    }

    private void handleWordResult(WordListResult result, int loadType) {
        // An empty first page shows the empty view. An empty later page ends paging and shows a
        // toast.
        if (result == null || result.wordList.size() == 0) {
            if (loadType == 1) {
                getUIFragmentHelper().getEmptyView().showEmpty("暂无单词");
            } else {
                loadingFinished = true;
                ToastHelper.showToast(getActivity(), "没有更多数据");
            }
            return;
        }
        // A short page is taken as the last. With pageSize 20, a page of 13 words is appended and
        // paging stops. A full page of 20 keeps paging, so a total that is a multiple of 20 ends
        // with one more request that returns empty and shows the toast.
        if (result.wordList.size() != pageSize) {
            loadingFinished = true;
        }
        // Type 1 replaces the grid's items; type 2 appends the new page after the ones already
        // shown.
        if (loadType == 1) {
            adapter.setItems(result.wordList);
        } else {
            adapter.addItems(result.wordList);
        }
    }

    class WordGridAdapter extends ListDataAdapter<WordInfo> {
        public WordGridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, with their two text views cached in an ItemHolder stored as the
            // row's tag.
            ItemHolder itemHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_item_cham_word, null);
                itemHolder = new ItemHolder();
                itemHolder.wordText = ((TextView) convertView.findViewById(R.id.tvWord));
                itemHolder.wordZhText = ((TextView) convertView.findViewById(R.id.tvWordZH));
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            WordInfo wordInfo = getItem(position);
            itemHolder.wordText.setText(wordInfo.word);
            itemHolder.wordZhText.setText(wordInfo.wordZh);
            return convertView;
        }

        class ItemHolder {
            public TextView wordText;
            public TextView wordZhText;
        }
    }
}
