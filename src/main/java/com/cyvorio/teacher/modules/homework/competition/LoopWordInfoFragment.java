/*
 * Shows the detail of one word: its translation and, for each dimension, a tab with an icon, title
 * and count, plus a pager page listing that dimension's questions. The word and match id come from
 * the arguments. The load starts 200 ms after the view is created, and onGet binds the result.
 * Tabs in dimContainer and pages in the ViewPager share indices: tapping tab i switches to page i,
 * and selecting page i highlights tab i and scrolls it toward the middle.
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

public class LoopWordInfoFragment extends BaseUIFragment<AssignTaskModel> {
    private String matchId;
    private WordInfo wordInfo;
    private WordDetail wordDetail;

    private TextView translationText;
    private LinearLayout dimContainer;
    private ViewPager viewPager;
    private HorizontalScrollView dimScroll;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);

        matchId = getArguments().getString("bundle_match_id");
        wordInfo = (WordInfo) getArguments().getSerializable("wordInfo");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_loop_word_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // wordInfo comes from the arguments and must be present, since its word becomes the title.
        getUIFragmentHelper().getTitleBar().setTitle(wordInfo.word);
        getUIFragmentHelper().getTitleBar().setDividerVisible(View.GONE);

        translationText = (TextView) view.findViewById(R.id.loop_word_detail_translation);
        dimContainer = (LinearLayout) view.findViewById(R.id.loop_word_detail_dim);
        viewPager = (ViewPager) view.findViewById(R.id.loop_word_detail_viewpager);
        dimScroll = (HorizontalScrollView) view.findViewById(R.id.loop_word_detail_dim_scroll);

        // Only page selection is handled; it keeps the highlighted tab in step with the pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDimSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The load is posted with a 200 ms delay, so bindWordDetail runs only after the views
        // looked up above exist.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDefaultData(1);
            }
        }, 200L);
    }

    private void bindWordDetail() {
        // An empty translation hides the text. Otherwise the text is set and its visibility is
        // left as the layout defines it.
        if (TextUtils.isEmpty(wordDetail.translation)) {
            translationText.setVisibility(View.GONE);
        } else {
            translationText.setText(wordDetail.translation);
        }

        // With no dimensions, no tabs are added and the pager gets no adapter.
        if (wordDetail.dimItems != null && wordDetail.dimItems.size() > 0) {
            int size = wordDetail.dimItems.size();
            List<LoopWordDetailItemFragment> fragments = new ArrayList<LoopWordDetailItemFragment>();
            for (int i = 0; i < size; i++) {
                // A final copy of the index for the tab's click listener, so tab i switches to
                // page i.
                final int position = i;
                WordDetail.DimItem dimItem = wordDetail.dimItems.get(i);
                View dimItemView = View.inflate(getActivity(), R.layout.layout_loop_word_detail_dim_item, null);
                TextView dimTitle = (TextView) dimItemView.findViewById(R.id.loop_word_detail_dim_title);
                TextView dimCount = (TextView) dimItemView.findViewById(R.id.loop_word_detail_dim_count);
                ImageView dimImage = (ImageView) dimItemView.findViewById(R.id.loop_word_detail_dim_image);
                dimImage.setImageResource(QuestionTypeUtil.getTypeIconRes(dimItem.dimType));
                dimTitle.setText(dimItem.title);
                dimCount.setText("(" + dimItem.count + "次)");
                dimContainer.addView(dimItemView);
                dimItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchPage(position);
                    }
                });

                Bundle bundle = new Bundle();
                // The questions go under the key that LoopWordDetailItemFragment reads in its
                // onCreateImpl.
                bundle.putSerializable("bundle_question_list", dimItem.questionList);
                LoopWordDetailItemFragment fragment = (LoopWordDetailItemFragment)
                        LoopWordDetailItemFragment.newFragment(getActivity(),
                                LoopWordDetailItemFragment.class,
                                bundle,
                                BaseUIFragment.AnimType.ANIM_NONE);
                fragments.add(fragment);
            }
            SimplePagerAdapter pagerAdapter = new SimplePagerAdapter(getChildFragmentManager());
            pagerAdapter.setItems(fragments);
            viewPager.setAdapter(pagerAdapter);
            // Integer half of the page count: 5 pages keep 2 on each side and 4 keep 2. With 1
            // page the value is 0, which ViewPager raises to its minimum of 1.
            viewPager.setOffscreenPageLimit(fragments.size() / 2);
            // Highlights the first tab to match page 0, since onPageSelected does not fire for the
            // starting page.
            dimContainer.getChildAt(0).setSelected(true);
        }
    }

    private void updateDimSelection(int position) {
        for (int i = 0; i < dimContainer.getChildCount(); i++) {
            if (i == position) {
                dimContainer.getChildAt(i).setSelected(true);
            } else {
                dimContainer.getChildAt(i).setSelected(false);
            }
        }

        View view = dimContainer.getChildAt(position);
        int offsetLeft = view.getLeft();
        // Scrolls the tab's centre toward the screen's centre. Example: left 600, width 200,
        // screen 1080 gives 600 + 100 - 540 = 160. Negative results for tabs near the start are
        // clamped to 0 by HorizontalScrollView.
        int horizontalMiddle = offsetLeft + view.getMeasuredWidth() / 2 - DensityUtils.getScreenWidth(getActivity()) / 2;
        dimScroll.smoothScrollTo(horizontalMiddle, 0);
    }

    private void switchPage(int position) {
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... objects) {
        // The detail is fetched for this word within this match.
        String url = ApiUrls.getWordDetailUrl(matchId, wordInfo.wordId);
        return new DataRequester<WordDetail>().get(url, new WordDetail(), -1L);
    }

    @Override
    public void onGet(int loaderId, int action, DataResult dataResult, Object... objects) {
        super.onGet(loaderId, action, dataResult, objects);
        wordDetail = (WordDetail) dataResult;
        bindWordDetail();
    }

    @Override
    public void onFail(int loaderId, int action, DataResult dataResult, Object... objects) {
        super.onFail(loaderId, action, dataResult, objects);
    }
}
