/*
 * Lets a teacher pick sections, words and question types from one unit for a word test, shows a
 * live estimate of the question count, and opens the question preview with the chosen items. The
 * unit and test type come in as arguments in onCreateImpl, and once the view exists,
 * loadDefaultData requests the unit detail through onProcess. onGet stores the response and calls
 * bindTypeGrid, which builds the type grid and then draws the section and word chips. The three
 * selection lists are shared by every click handler, and each change ends in updateCounts so the
 * two counter labels stay in step with the lists.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ChapterItem;
import com.cyvorio.teacher.base.bean.ExerciseProgress;
import com.cyvorio.teacher.base.bean.QuestionDimListModel;
import com.cyvorio.teacher.base.bean.UnitDetailResponse;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.base.bean.WordInfo;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.QuestionTypeUtil;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.widgets.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择单词测试的Section、单词和题型
 */
public class WordTestAssignFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * Read from the "unitInfo" argument; its unitNum and unitName fill the header, its unitId
     * drives the request, and it is passed on to the next screen.
     */
    private UnitInfo unitInfo;
    /**
     * Read from the "testType" argument; its name goes into the title and it is passed on
     * unchanged.
     */
    private ExerciseProgress testType;

    private TextView mWordTotalCountTxt;
    private TextView mMakeCountTxt;
    private TextView mAllSelectTxt;
    private AccuracGridView mTypeGridView;
    private FlowLayout mWordFlowLayout;
    private FlowLayout mSectionFlowLayout;
    private TextView mUnitNameText;

    /**
     * Null until onGet runs, so the type grid, the chips and the make button's cap check all
     * depend on the request having finished.
     */
    private UnitDetailResponse mUnitDetailResponse;
    /**
     * Starts true, so the first tap on the select-all label runs the clearing branch of
     * toggleSelectAll.
     */
    private boolean allSelect = true;
    /**
     * Sections the teacher has checked; allWordsList holds the words of these sections, and only
     * those words get chips.
     */
    private List<ChapterItem> sectionSelectList = new ArrayList<>();
    /**
     * Checked words, always drawn from allWordsList; its size times mTypeSelectList's size gives
     * the estimated question count.
     */
    private List<WordInfo> wordSelectList = new ArrayList<>();
    private List<WordInfo> allWordsList = new ArrayList<>();
    private List<QuestionDimListModel.QuestionDimItem> mTypeSelectList = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Both arguments must be present, because the title, the header and the request read them
        // without a null check.
        unitInfo = (UnitInfo) getArguments().getSerializable("unitInfo");
        testType = (ExerciseProgress)getArguments().getSerializable("testType");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_word_assign, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("选择"+testType.name+"范围");

        mWordTotalCountTxt = (TextView) contentView.findViewById(R.id.assign_word_total_count);
        mMakeCountTxt = (TextView) contentView.findViewById(R.id.assign_unit_make_txt);
        mAllSelectTxt = (TextView) contentView.findViewById(R.id.assign_unit_all_select);
        mTypeGridView = (AccuracGridView) contentView.findViewById(R.id.assign_type_gridview);
        mWordFlowLayout = (FlowLayout) contentView.findViewById(R.id.word_flowlayout);
        mSectionFlowLayout = (FlowLayout) contentView.findViewById(R.id.section_flowlayout);
        mUnitNameText = (TextView) contentView.findViewById(R.id.unit_name);
        mUnitNameText.setText(unitInfo.unitNum + " " + unitInfo.unitName);

        contentView.findViewById(R.id.assign_unit_make).setOnClickListener(clickListener);
        contentView.findViewById(R.id.assign_unit_all_select).setOnClickListener(clickListener);

        // The unit id arrives as params[0] in onProcess and is cast there, so it must be a String.
        loadDefaultData(1, unitInfo.unitId);
        // On screens narrower than 1080 px the type grid drops to two columns; wider screens keep
        // the column count set in the layout.
        if (DensityUtils.getScreenWidth(getActivity()) < 1080) {
            mTypeGridView.setNumColumns(2);
        }
    }

    private void bindTypeGrid() {
        // With no dimensions the grid is left without an adapter, but the section and word chips
        // are still drawn below.
        if (mUnitDetailResponse.dimensions != null && mUnitDetailResponse.dimensions.size() > 0) {
            final TypeGridAdapter adapter = new TypeGridAdapter(getActivity());
            adapter.setItems(mUnitDetailResponse.dimensions);
            mTypeGridView.setAdapter(adapter);
            mTypeGridView.setOnItemClickListener(new AccuracGridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    QuestionDimListModel.QuestionDimItem item = adapter.getItem(position);
                    // Each tap toggles membership, and notifyDataSetChanged makes getView redraw
                    // the check icons from the updated list.
                    if (mTypeSelectList.contains(item)) {
                        mTypeSelectList.remove(item);
                    } else {
                        mTypeSelectList.add(item);
                    }
                    updateCounts();
                    adapter.notifyDataSetChanged();
                }
            });
        }
        renderSections(mUnitDetailResponse.sections);
        renderWords();
    }

    class TypeGridAdapter extends ListDataAdapter<QuestionDimListModel.QuestionDimItem> {

        public TypeGridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep the previous item's state, so both branches below must set the
            // check icon and the selected flag.
            TypeViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_assign_type_item, null);
                viewHolder = new TypeViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.assign_type_item_text);
                viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.assign_type_icon);
                viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.assign_word_item_select);
                viewHolder.container = convertView.findViewById(R.id.assign_type_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TypeViewHolder) convertView.getTag();
            }
            QuestionDimListModel.QuestionDimItem item = getItem(position);
            viewHolder.titleView.setText(item.name);
            viewHolder.typeIcon.setImageResource(QuestionTypeUtil.getQuestionTypeIcon(item.questionDim));
            if (mTypeSelectList.contains(item)) {
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                viewHolder.container.setSelected(true);
            } else {
                viewHolder.checkIcon.setVisibility(View.GONE);
                viewHolder.container.setSelected(false);
            }
            return convertView;
        }
    }

    class TypeViewHolder {
        public TextView titleView;
        public ImageView typeIcon;
        public ImageView checkIcon;
        public View container;
    }

    /**
     * Rebuilds every section chip from scratch. Selection state comes from sectionSelectList, so it
     * survives re-rendering.
     */
    private void renderSections(List<ChapterItem> sections) {
        // Rows start with no section selected, so allWordsList is empty and no word chips show
        // until a section is tapped.
        mSectionFlowLayout.removeAllViews();
        for (int i = 0; i < sections.size(); i++) {
            final ChapterItem section = sections.get(i);
            View row = layoutInflater.inflate(R.layout.layout_assign_unit_word_item, mWordFlowLayout, false);
            final TextView sectionText = (TextView) row.findViewById(R.id.assign_word_item_text);
            sectionText.setText(section.sectionName);
            final ImageView selectIcon = (ImageView) row.findViewById(R.id.assign_word_item_select);
            if (sectionSelectList.contains(section)) {
                sectionText.setSelected(true);
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                sectionText.setSelected(false);
                selectIcon.setVisibility(View.INVISIBLE);
            }
            sectionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking a section adds all of its words to the shown list and the checked
                    // list at once, so its words start out checked. Unchecking it drops them from
                    // both, which also discards any word the teacher had unchecked by hand.
                    if(sectionSelectList.contains(section)) {
                        sectionSelectList.remove(section);
                        sectionText.setSelected(false);
                        selectIcon.setVisibility(View.INVISIBLE);

                        allWordsList.removeAll(section.wordList);
                        wordSelectList.removeAll(section.wordList);
                    } else {
                        sectionSelectList.add(section);
                        sectionText.setSelected(true);
                        selectIcon.setVisibility(View.VISIBLE);

                        allWordsList.addAll(section.wordList);
                        wordSelectList.addAll(section.wordList);
                    }
                    // Rebuilding the word chips also refreshes the counters, because renderWords
                    // ends with updateCounts.
                    renderWords();
                }
            });

            mSectionFlowLayout.addView(row);
        }
    }

    private void renderWords() {

        mWordFlowLayout.removeAllViews();

        for (int i = 0; i < allWordsList.size(); i++) {
            final WordInfo word = allWordsList.get(i);
            View row = layoutInflater.inflate(R.layout.layout_assign_unit_word_item, mWordFlowLayout, false);
            final TextView wordText = (TextView) row.findViewById(R.id.assign_word_item_text);
            wordText.setText(word.wordContent);
            final ImageView selectIcon = (ImageView) row.findViewById(R.id.assign_word_item_select);
            if (wordSelectList.contains(word)) {
                wordText.setSelected(true);
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                wordText.setSelected(false);
                selectIcon.setVisibility(View.INVISIBLE);
            }

            RelativeLayout.LayoutParams selectParams = (RelativeLayout.LayoutParams) wordText.getLayoutParams();
            // Each word chip gets 5dp margins on all sides, and the check icon gets a negative 5dp
            // right margin so it sits against that edge.
            selectParams.setMargins(DensityUtils.dip2px(5f), DensityUtils.dip2px(5f), DensityUtils.dip2px(5f), DensityUtils.dip2px(5f));
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) selectIcon.getLayoutParams();
            iconParams.setMargins(DensityUtils.dip2px(0f), DensityUtils.dip2px(0f), DensityUtils.dip2px(- 5f), DensityUtils.dip2px(0f));

            wordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling one word changes only this chip and the counters, so the other
                    // chips are not rebuilt.
                    if (wordSelectList.contains(word)) {
                        wordSelectList.remove(word);
                        wordText.setSelected(false);
                        selectIcon.setVisibility(View.INVISIBLE);
                    } else {
                        wordSelectList.add(word);
                        wordText.setSelected(true);
                        selectIcon.setVisibility(View.VISIBLE);
                    }
                    updateCounts();
                }
            });
            mWordFlowLayout.addView(row);
        }

        updateCounts();
    }

    private void toggleSelectAll() {
        // The label is forced visible on every toggle, and its text always names the action the
        // next tap will perform.
        allSelect =! allSelect;
        mAllSelectTxt.setVisibility(View.VISIBLE);
        if(allSelect) {
            StatisticsHelper.onEvent("b_match_assign_select_all", null);
            // Selecting all rebuilds the checked list from the words of every checked section, so
            // words from unchecked sections never come back.
            wordSelectList.clear();
            List<ChapterItem> sections = sectionSelectList;
            if (sections.size() > 0) {
                for (int i = 0; i < sections.size(); i++) {
                    wordSelectList.addAll(sections.get(i).wordList);
                }
            }
            mAllSelectTxt.setText("全部取消");
        } else {
            StatisticsHelper.onEvent("b_match_assign_clear_selected", null);
            wordSelectList.clear();
            mAllSelectTxt.setText("全选");
        }
        renderWords();
    }

    private void updateCounts() {
        // Example: 10 checked words and 3 checked types show "(预计30题)" and "(共选10词)".
        mMakeCountTxt.setText("(预计" + wordSelectList.size()*mTypeSelectList.size() + "题)");
        mWordTotalCountTxt.setText("(共选" + wordSelectList.size() + "词)");
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);
        // params[0] is the unit id given to loadDefaultData, and the URL is built from it alone.
        String url = ApiUrls.getUnitWordsUrl((String) params[0]);
        return new DataRequester<UnitDetailResponse>().get(url, new UnitDetailResponse(), -1L);
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        // Stored before binding, because bindTypeGrid and the make button both read
        // mUnitDetailResponse.
        mUnitDetailResponse = (UnitDetailResponse) result;
        bindTypeGrid();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.assign_unit_make: {
                    // The checks run in a fixed order (section, then type, then word, then the
                    // cap), and only the first one that fails shows a toast.
                    if(sectionSelectList.size() == 0) {
                        ToastHelper.showToast(getActivity(), "至少选择一个Section");
                        return;
                    }

                    if (mTypeSelectList.size() == 0) {
                        ToastHelper.showToast(getActivity(), "至少选择一种题型");
                        return;
                    }

                    if (wordSelectList.size() == 0) {
                        ToastHelper.showToast(getActivity(), "至少选择一个单词");
                        return;
                    }

                    // The cap applies to words times types. With maxQuestionCount 30, 12 words and
                    // 3 types give 36 and are rejected, while 10 words and 3 types give exactly 30
                    // and pass.
                    if(wordSelectList.size()*mTypeSelectList.size() > mUnitDetailResponse.maxQuestionCount) {
                        ToastHelper.showToast(getActivity(), "最多选择" + mUnitDetailResponse.maxQuestionCount + "个单词");
                        return;
                    } else {
                        StatisticsHelper.onEvent("b_match_assign_confirm_words", null);
                        Bundle args = new Bundle();
                        args.putSerializable("unitInfo", unitInfo);
                        args.putSerializable("testType", testType);
                        // These casts work because all three lists are created as ArrayList in
                        // their field initializers. The next fragment reads them under the keys
                        // "sectionInfo", "assign_words" and "assign_dims".
                        args.putSerializable("sectionInfo", (ArrayList<ChapterItem>) sectionSelectList);
                        args.putSerializable("assign_words", (ArrayList<WordInfo>) wordSelectList);
                        args.putSerializable("assign_dims", (ArrayList<QuestionDimListModel.QuestionDimItem>) mTypeSelectList);

                        AssignQuestionListFragment fragment = (AssignQuestionListFragment) AssignQuestionListFragment.newFragment(getActivity(), AssignQuestionListFragment.class, args);
                        showFragment(fragment);
                        return;
                    }
                }

                case R.id.assign_unit_all_select : {
                    toggleSelectAll();
                    break;
                }
            }
        }
    };

}
