/*
 * Lists the words of one match, each with how many times it was answered wrong, and opens a detail
 * page for any word answered wrong at least once. The list is an InnerListView inside a header
 * pager. setOuterScroller may be called before or after the view exists, so the scroller and
 * offset are kept in fields and applied whenever the list is present. The load result goes from
 * onGet through refreshWordList into WordAdapter, which switches to a single placeholder row when
 * no words come back.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.WordInfo;
import com.cyvorio.teacher.base.bean.WordListResult;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderPage;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollable;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import java.util.List;

public class LoopWordFragment extends BaseUIFragment<AssignTaskModel> implements HeaderPage {
    //比赛id
    private String matchId = "";
    /**
     * Filled by setOuterScroller; onViewCreatedImpl passes the values to the list, so values set
     * before the view exists take effect there.
     */
    protected OuterScroller scroller;
    protected int headerOffset;
    private InnerListView listView;
    private WordAdapter adapter;
    //单词结果
    private WordListResult wordResult;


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
        // If setOuterScroller has not been called yet, the list gets a null scroller and offset 0
        // until it is.
        listView.setOuterScroller(scroller, headerOffset);
        listView.setDividerHeight(0);
        adapter = new WordAdapter(getActivity());
        // A plain 15dp spacer in the main background colour, added as a list header above the word
        // rows.
        View headerView = new View(getContext());
        AbsListView.LayoutParams headerlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(15f));
        headerView.setLayoutParams(headerlp);
        headerView.setBackgroundColor(getResources().getColor(R.color.color_main_background));
        listView.addHeaderView(headerView);
        // The adapter is attached before the word-list load is started, so onGet always finds an
        // adapter to fill. matchId is passed as the load's first argument and onProcess reads it
        // back from objects[0].
        listView.setAdapter(adapter);
        //获取单词列表
        loadDefaultData(2, matchId);
    }

    /**
     * Passes the word and match id under the keys that LoopWordInfoFragment reads in its
     * onCreateImpl.
     */
    private void showWordInfo(WordInfo wordInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("wordInfo", wordInfo);
        bundle.putString("bundle_match_id", matchId);
        showFragment((LoopWordInfoFragment) LoopWordInfoFragment.newFragment(getActivity(),
                LoopWordInfoFragment.class, bundle));
    }

    class ViewHolder {
        public TextView nameText;
        public TextView countText;
        public ImageView moreIcon;
        public View dataView;
        public View emptyView;
    }

    /**
     * When emptyState is set, getCount reports 1 and the one row shows its empty view instead of
     * word data. setItems clears that state again.
     */
    class WordAdapter extends ListDataAdapter<WordInfo> {
        private boolean emptyState;

        public WordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_loop_word_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.loop_word_item_name);
                holder.countText = (TextView) convertView.findViewById(R.id.loop_word_item_count);
                holder.dataView = convertView.findViewById(R.id.loop_word_item_data);
                holder.emptyView = convertView.findViewById(R.id.loop_word_item_empty);
                holder.moreIcon = (ImageView) convertView.findViewById(R.id.loop_word_item_more);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // In the empty state no item is read, because the backing list may hold none.
            if (isEmptyState()) {
                holder.dataView.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.VISIBLE);
            } else {
                holder.dataView.setVisibility(View.VISIBLE);
                holder.emptyView.setVisibility(View.GONE);

                final WordInfo word = this.getItem(position);
                holder.nameText.setText(word.word);

                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) holder.countText.getLayoutParams();
                // A wrongCount of 0 or less hides the arrow, keeps a 15dp right margin and shows
                // "未答错". Otherwise the arrow is shown and the count moves to 32dp to leave room
                // for it. Example: wrongCount 2 shows "答错2次" next to the arrow.
                if (word.wrongCount <= 0) {
                    holder.moreIcon.setVisibility(View.GONE);
                    layoutParams.rightMargin = DensityUtils.dip2px(15f);
                    holder.countText.setText("未答错");
                } else {
                    holder.moreIcon.setVisibility(View.VISIBLE);
                    layoutParams.rightMargin = DensityUtils.dip2px(32f);
                    holder.countText.setText("答错" + word.wrongCount + "次");
                }

                holder.countText.setLayoutParams(layoutParams);

                // Every tap is logged, but only a word with at least one wrong answer opens its
                // detail page.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsHelper.onEvent("b_match_loop_word_item", null);
                        if (word.wrongCount > 0) {
                            showWordInfo(word);
                        }
                    }
                });
            }
            return convertView;
        }

        public boolean isEmptyState() {
            return emptyState;
        }

        public void setEmptyState(boolean emptyState) {
            this.emptyState = emptyState;
            // Refreshing is required because getCount depends on this flag.
            notifyDataSetChanged();
        }

        @Override
        public void setItems(List<WordInfo> items) {
            // Cleared here so that a later non-empty result replaces the placeholder row.
            emptyState = false;
            super.setItems(items);
        }

        @Override
        public int getCount() {
            return isEmptyState() ? 1 : super.getCount();
        }
    }

    /**
     * Relies on onGet having stored wordResult just before the call. An empty or null word list
     * switches the adapter to the placeholder row.
     */
    private void refreshWordList() {
        if (wordResult.wordList != null && wordResult.wordList.size() > 0) {
            adapter.setItems(wordResult.wordList);
        } else {
            adapter.setEmptyState(true);
        }
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... objects) {
        // objects[0] is the matchId passed when the load was started in onViewCreatedImpl.
        String url = ApiUrls.getLoopWordListUrl((String) objects[0]);
        return new DataRequester<WordListResult>().get(url, new WordListResult(), -1L);
    }

    @Override
    public void onGet(int loaderId, int action, DataResult dataResult, Object... objects) {
        super.onGet(loaderId, action, dataResult, objects);
        wordResult = (WordListResult) dataResult;
        refreshWordList();
    }

    @Override
    public void onFail(int loaderId, int action, DataResult dataResult, Object... objects) {
        super.onFail(loaderId, action, dataResult, objects);
    }

    @Override
    public void setOuterScroller(OuterScroller scroller, int headerOffset) {
        // Re-applies only when the scroller or offset changes. Before the view is created the list
        // is null, so the values are only stored.
        if (scroller != this.scroller || headerOffset != this.headerOffset) {
            this.scroller = scroller;
            this.headerOffset = headerOffset;
            if (getInnerListView() != null) {
                getInnerListView().setOuterScroller(this.scroller, this.headerOffset);
            }
        }
    }

    public HeaderScrollable getInnerListView() {
        return listView;
    }
}
