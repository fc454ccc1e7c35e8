/*
 * Shows one word's mastery detail for a match: its translation, a scrollable strip of
 * question-type tabs with counts, and a pager with one question-list page per tab. onCreateImpl
 * reads the match id and WordInfo from the arguments. Once the view exists, a delayed loadData
 * call leads the base class to run onProcess, which fetches the word detail, and then onGet, which
 * stores it and builds the tabs and pages. Tabs and pages share indices, so a tap on a tab moves
 * the pager and each page change re-highlights and centers the matching tab.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.WordDetail;
import com.cyvorio.teacher.base.bean.WordInfo;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.QuestionTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一个生词的掌握详情界面
 */
public class SingleTestWordInfoFragment extends BaseUIFragment<AssignTaskModel> {
    // 题目容器
    private ViewPager viewPager;
    // 标题容器
    private LinearLayout dimLayout;
    // 滚动容器
    private HorizontalScrollView dimScrollView;
    // 翻译
    private TextView translationView;
    // 单词的详情
    private WordDetail wordDetail;
    // 单词的info
    private WordInfo wordInfo;
    // matchId
    private String matchId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The arguments must be present; wordInfo is used later for the title and for the request
        // URL, so a missing entry fails there.
        matchId = getArguments().getString("bundle_match_id");
        wordInfo = (WordInfo) getArguments().getSerializable("wordInfo");
    }

    @Override
    public View onCreateViewImpl(Bundle paramBundle) {
        return View.inflate(getActivity(), R.layout.layout_loop_word_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle paramBundle) {
        super.onViewCreatedImpl(contentView, paramBundle);
        this.getUIFragmentHelper().getTitleBar().setTitle(wordInfo.name);
        translationView = (TextView) contentView.findViewById(R.id.loop_word_detail_translation);
        dimLayout = (LinearLayout) contentView.findViewById(R.id.loop_word_detail_dim);
        viewPager = (ViewPager) contentView.findViewById(R.id.loop_word_detail_viewpager);
        dimScrollView = (HorizontalScrollView) contentView.findViewById(R.id.loop_word_detail_dim_scroll);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires both for swipes and for setCurrentPage calls, which keeps the tab strip in
                // step with the pager either way.
                highlightDimItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The fetch starts 200 ms after view creation; the values 1 and 0 come back as action and
        // type in onProcess and onGet, which ignore them.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(1, 0, new Object[0]);
            }
        }, 200L);

    }

    /**
     * 绑定单词的详情
     */
    private void bindWordDetail() {
        // A null or empty translation hides the view instead of showing blank text.
        if (TextUtils.isEmpty(wordDetail.translation)) {
            translationView.setVisibility(View.GONE);
        } else {
            translationView.setText(wordDetail.translation);
        }

        // With no dim items nothing else is built, so the strip stays empty and the pager has no
        // adapter.
        if (wordDetail.dimItems != null && wordDetail.dimItems.size() > 0) {
            int size = wordDetail.dimItems.size();
            List<LoopWordDetailItemFragment> fragments = new ArrayList<LoopWordDetailItemFragment>();
            // Each dim item yields one tab view and one page at the same index i, which is what
            // lets a tab position map directly to a pager page.
            for (int i = 0; i < size; i++) {
                final WordDetail.DimItem dimItem = wordDetail.dimItems.get(i);
                final View dimItemView = View.inflate(getActivity(), R.layout.layout_loop_word_detail_dim_item, null);

                TextView dimItemTitle = (TextView) dimItemView.findViewById(R.id.loop_word_detail_dim_title);
                TextView dimItemCount = (TextView) dimItemView.findViewById(R.id.loop_word_detail_dim_count);
                ImageView dimItemImage = (ImageView) dimItemView.findViewById(R.id.loop_word_detail_dim_image);

                dimItemImage.setImageResource(QuestionTypeUtil.getTypeIcon(dimItem.dimType));
                dimItemTitle.setText(dimItem.title);
                // A count of 3 shows as "(3次)" next to the title.
                dimItemCount.setText("(" + dimItem.count + "次)");
                dimLayout.addView(dimItemView);

                // A final copy of i is captured so each tab's listener opens its own page.
                final int position = i;
                dimItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setCurrentPage(position);
                    }
                });

                Bundle bundle = new Bundle();
                // LoopWordDetailItemFragment reads this key back as an ArrayList.
                bundle.putSerializable("bundle_question_list", dimItem.questionList);
                LoopWordDetailItemFragment fragment = (LoopWordDetailItemFragment) LoopWordDetailItemFragment.newFragment(getActivity(),
                        LoopWordDetailItemFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
                fragments.add(fragment);
            }

            SimplePagerAdapter<LoopWordDetailItemFragment> simplePagerAdapter = new SimplePagerAdapter<LoopWordDetailItemFragment>(getChildFragmentManager());
            simplePagerAdapter.setItems(fragments);
            viewPager.setAdapter(simplePagerAdapter);
            // Keeps about half the pages alive on each side: 5 tabs give a limit of 2, while a
            // single tab gives 0, which ViewPager raises to its minimum of 1.
            viewPager.setOffscreenPageLimit(fragments.size() / 2);

            // 默认高亮第一个
            View view = dimLayout.getChildAt(0);
            // Selected directly because the pager starts on page 0 without calling onPageSelected.
            view.setSelected(true);
        }

    }

    /**
     * 切换选中标题的背景图片
     */
    private void highlightDimItem(int position) {
        // Exactly one tab, the one at position, ends up selected.
        for (int i = 0; i < dimLayout.getChildCount(); i++) {
            if (i == position) {
                dimLayout.getChildAt(i).setSelected(true);
            } else {
                dimLayout.getChildAt(i).setSelected(false);
            }
        }

        // 将该item滚动到中间位置
        int width = DensityUtils.getScreenWidth(getActivity());
        View view = dimLayout.getChildAt(position);
        int left = view.getLeft();
        // Centers the tab on screen: with a 1080 px screen, a tab at left 900 and 200 px wide
        // gives x = 900 + 100 - 540 = 460; negative or too-large values for edge tabs are clamped
        // by the scroll view.
        int x = left + view.getMeasuredWidth() / 2 - width / 2;
        dimScrollView.smoothScrollTo(x, 0);
    }

    /**
     * 切换到position的页卡
     *
     * @param position 要切换到页卡的索引
     */
    private void setCurrentPage(int position) {
        // The change is animated, and onPageSelected then updates the tab highlight.
        viewPager.setCurrentItem(position, true);
    }


    @Override
    public DataResult onProcess(int action, int type, Object... objects) {
        // The URL depends only on the match id and the word id, so action and type do not change
        // the request.
        String url = ApiUrls.getWordDetailUrl(matchId, wordInfo.id);
        DataRequester<WordDetail> requester = new DataRequester<WordDetail>();
        return requester.get(url, new WordDetail(), -1L);
    }

    @Override
    public void onGet(int action, int type, DataResult dataResult, Object... objects) {
        super.onGet(action, type, dataResult, objects);
        // The result is cast to WordDetail, matching the prototype passed to the requester in
        // onProcess, before the tabs and pages are built from it.
        wordDetail = (WordDetail) dataResult;
        bindWordDetail();
    }

    @Override
    public void onFail(int action, int type, DataResult dataResult, Object... objects) {
        // Failure is left to the base class; nothing is bound, so only the title set in
        // onViewCreatedImpl is shown.
        super.onFail(action, type, dataResult, objects);
    }
}
