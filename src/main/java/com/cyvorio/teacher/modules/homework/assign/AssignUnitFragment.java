/*
 * Lets a teacher pick the scope of a match, meaning textbook units, recommended word packages,
 * single words and question types, then hands that selection to a submit page. The match data is
 * loaded from a URL that depends on the match type passed in the arguments, and bindData builds
 * the unit grid, package rows and type grid from it. Selection lives in three shared lists: units,
 * words and questionTypes. Every tap updates these lists and the views that mirror them. Logging
 * in again, which happens after a textbook change, clears the lists and reloads. The count limits
 * from the loaded data are checked before moving on to submission.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.MatchData;
import com.cyvorio.teacher.base.bean.QuestionDimListModel;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.base.bean.WordInfo;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.QuestionTypeUtil;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.modules.login.session.LoginService;
import com.cyvorio.teacher.modules.login.session.LoginStateListener;
import com.cyvorio.teacher.widgets.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class AssignUnitFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * Read from the arguments in onCreateImpl. Later code calls equals on it with no null check,
     * so the argument must be supplied.
     */
    private String matchType;
    private LoginService loginService;

    /**
     * The words currently ticked, across all selected units and packages. Its size drives the
     * submit label and the count checks.
     */
    private List<WordInfo> words = new ArrayList<WordInfo>();
    /**
     * Selected units and packages, newest first. Index i here always matches child i of
     * wordListLayout, because selectUnit inserts into both at 0 and removes from both at the same
     * index.
     */
    private List<UnitInfo> units = new ArrayList<UnitInfo>();
    private List<QuestionDimListModel.QuestionDimItem> questionTypes = new ArrayList<>();
    /**
     * Tells toggleSelectAll which state is current. It is reset to true whenever the last unit is
     * deselected.
     */
    private boolean selectAll = true;

    /**
     * The last loaded response. The click handler reads its count and clock limits, so submitting
     * before the first load finishes would find it null.
     */
    private MatchData matchData;

    @Override
    public void onCreateImpl(Bundle bundle) {
        // The listener registered here is removed in onDestroyImpl. Without that, the dispatcher
        // would keep calling back into a destroyed fragment.
        super.onCreateImpl(bundle);
        this.enableStatusBarTint(true);
        loginService = (LoginService) getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getDispatcher().addLoginStateListener(loginCallback);
        if (getArguments() != null) {
            matchType = getArguments().getString("assign_matches_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_assign_unit, null);
    }

    /**
     * Fires after a login, including the one that follows picking a new textbook in the publisher
     * picker. It drops the whole selection so nothing from the previous book survives the reload.
     */
    LoginStateListener loginCallback = new LoginStateListener() {
        @Override
        public void onUserLoggedIn(final UserItem userItem, final String className) {
            // The lists are cleared at once on the calling thread, while the view work is posted
            // to the main thread through HandlerUtils.
            units.clear();
            words.clear();
            questionTypes.clear();
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    // the publisher picker was opened from this fragment: close it and its parent page
                    if (className != null && className.equals(AssignUnitFragment.class.getName())) {
                        getActivity().onBackPressed();
                        getActivity().onBackPressed();
                    }
                    // The unit cards are removed after the lists were cleared, so the index
                    // pairing between units and wordListLayout holds again. selectUnit(null,
                    // false) then hides the select-all label and resets the submit text.
                    wordListLayout.removeAllViews();
                    selectUnit(null, false);
                    // Uses the logged-in item when no user is cached, so the title button still
                    // shows the new edition and book name.
                    if (UserCache.getUser() == null) {
                        getUIFragmentHelper().getTitleBar().setRightMoreButton(userItem.editionName + userItem.bookName, clickListener);
                    } else {
                        getUIFragmentHelper().getTitleBar().setRightMoreButton(UserCache.getUser().editionName + UserCache.getUser().bookName, clickListener);
                    }
                    loadDefaultData(1, new Object[0]);
                }
            });
        }

        @Override
        public void onLoginError(String errorCode, String fromClass) {
        }
    };


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Assumes a cached user exists by the time the view is created, since UserCache.getUser()
        // is dereferenced directly here.
        getUIFragmentHelper().getTitleBar().setRightMoreButton(UserCache.getUser().editionName + UserCache.getUser().bookName, clickListener);
        wordListLayout = ((LinearLayout) view.findViewById(R.id.assign_unit_word_list));
        recommendPkgView = view.findViewById(R.id.assign_recommend_pkg);
        unitLayout = view.findViewById(R.id.assign_unit_layout);
        typeGridView = (AccuracGridView) view.findViewById(R.id.assign_type_gridview);
        pkgContainer = (LinearLayout) view.findViewById(R.id.assign_pkg_container);
        unitCountText = ((TextView) view.findViewById(R.id.assign_unit_count));
        wordTotalText = (TextView) view.findViewById(R.id.assign_word_total_count);
        makeText = ((TextView) view.findViewById(R.id.assign_unit_make_txt));
        unitGridView = (AccuracGridView) view.findViewById(R.id.assign_unit_grdiview);
        allSelectText = ((TextView) view.findViewById(R.id.assign_unit_all_select));
        typeCountText = ((TextView) view.findViewById(R.id.assign_type_count));
        typeTitleText = ((TextView) view.findViewById(R.id.assign_type_title));
        view.findViewById(R.id.assign_unit_preview).setOnClickListener(clickListener);
        view.findViewById(R.id.assign_unit_make).setOnClickListener(clickListener);
        view.findViewById(R.id.assign_unit_all_select).setOnClickListener(clickListener);
        // The first load is posted 200 ms later instead of running immediately. The reload in the
        // login callback uses the same loader id, 1.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDefaultData(1, new Object[0]);
            }
        }, 200L);
        typeTitleText.setText("锦标赛题型");
        if (matchType.equals("6")) {
            getUIFragmentHelper().getTitleBar().setTitle("视听说锦标赛范围");
        }
        if (matchType.equals("4")) {
            getUIFragmentHelper().getTitleBar().setTitle("单词锦标赛范围");
        }
        if (matchType.equals("1")) {
            getUIFragmentHelper().getTitleBar().setTitle("循环PK赛范围");
        }
    }

    class UnitItemHolder {
        public TextView indexText;
        public TextView countText;
        public TextView descText;
        public FlowLayout flowLayout;
        public ImageView typeIcon;
        public ImageView checkIcon;
        public View selectBg;
    }


    /**
     * One listener serves the preview button, the make button, the select-all label and the title
     * bar's right text. The title bar text is registered as this listener in onViewCreatedImpl and
     * in the login callback.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.assign_unit_preview:
                    StatisticsHelper.onEvent("b_match_assign_assign_preview_questiontype", null);
                    Bundle bundle = new Bundle();
                    bundle.putString("assign_matches_type", matchType);
                    // The preview page receives only the match type, not the current selection.
                    showFragment(AssignUnitPreviewFragment.newFragment(getActivity(), AssignUnitPreviewFragment.class,
                            bundle, BaseUIFragment.AnimType.BOTTOM_TO_TOP));
                    break;
                case R.id.assign_unit_make:
                    StatisticsHelper.onEvent("b_match_assign_confirm_words", null);
                    if (matchType.equals("6")) {
                        StatisticsHelper.onEvent("b_match_listen_confirm_word", null);
                    }
                    // For type "1" the limits count words. For example, with minCount 10 and
                    // maxCount 50, choosing 8 words shows a toast and the break leaves the page
                    // unchanged.
                    if (matchType.equals("1")) {
                        if (words.size() < matchData.minCount) {
                            ToastHelper.showToast(getActivity(), "最少选择" + matchData.minCount + "个单词");
                            break;
                        }
                        if (words.size() > matchData.maxCount) {
                            ToastHelper.showToast(getActivity(), "最多选择" + matchData.maxCount + "个单词");
                            break;
                        }
                    } else if (matchType.equals("6") || matchType.equals("4")) {
                        if (words.size() * questionTypes.size() > matchData.maxCount) {
                            ToastHelper.showToast(getActivity(), "最多选择" + matchData.maxCount + "题发布");
                            break;
                        }
                        if (words.size() * questionTypes.size() < matchData.minCount) {
                            ToastHelper.showToast(getActivity(), "至少选择" + matchData.minCount + "题发布");
                            break;
                        }
                    }
                    // These casts hold because all three fields were created as ArrayList. The
                    // submit page gets the same list objects, so edits made there would show up
                    // here.
                    ArrayList assignUnits = (ArrayList) units;
                    Bundle argsBundle = new Bundle();
                    argsBundle.putSerializable("assignUnits", assignUnits);
                    argsBundle.putSerializable("assign_words", (ArrayList) words);
                    argsBundle.putSerializable("assign_dims", (ArrayList) questionTypes);
                    // The day and clock limits come from the loaded match data and are passed
                    // through unchanged.
                    argsBundle.putInt("bundle_min_day", matchData.minDay);
                    argsBundle.putInt("bundle_start_clock", matchData.startClock);
                    argsBundle.putInt("bundle_end_clock", matchData.endClock);
                    argsBundle.putString("assign_matches_type", matchType);
                    AssignMatchSubmitFragment fragment = (AssignMatchSubmitFragment) AssignMatchSubmitFragment.newFragment(getActivity(), AssignMatchSubmitFragment.class, argsBundle);
                    showFragment(fragment);
                    break;
                case R.id.assign_unit_all_select:
                    toggleSelectAll();
                    break;
                case R.id.title_bar_rightText:
                    StatisticsHelper.onEvent("b_match_assign_change_textbook", null);
                    openPublisherPicker();
                    break;
            }
        }
    };

    /**
     * The first tap after adding a unit flips selectAll from true to false and clears every word.
     * The next tap refills words from all selected units, in units order.
     */
    private void toggleSelectAll() {
        selectAll = !selectAll;
        // The label is shown even when no unit is selected; in that case the select-all branch
        // leaves words empty.
        allSelectText.setVisibility(View.VISIBLE);
        if (selectAll) {
            StatisticsHelper.onEvent("b_match_assign_select_all", null);
            words.clear();
            if (units.size() > 0) {
                for (int i = 0; i < units.size(); i++) {
                    words.addAll(units.get(i).words);
                }
            }
            allSelectText.setText("清空勾选");
        } else {
            StatisticsHelper.onEvent("b_match_assign_clear_selected", null);
            words.clear();
            allSelectText.setText("全选");
        }
        // Only the word chips and counts are redrawn here. The unit cards themselves stay, since
        // units is not changed.
        refreshSubmitText();
        refreshSelectState();
    }

    /**
     * Shows every type from the loaded data. A tile is checked when questionTypes contains its
     * item. Because bindData fills questionTypes with the same item objects that are given to this
     * adapter, the check matches tiles to the selection.
     */
    class QuestionTypeAdapter extends ListDataAdapter<QuestionDimListModel.QuestionDimItem> {

        public QuestionTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A standard convertView recycling pattern. The holder is created once per inflated
            // view and kept in its tag; only the fields for this layout are filled.
            UnitItemHolder holder = null;
            if (null == convertView) {
                convertView = View.inflate(getActivity(), R.layout.layout_assign_type_item, null);
                holder = new UnitItemHolder();
                holder.countText = (TextView) convertView.findViewById(R.id.assign_type_item_text);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.assign_type_icon);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.assign_word_item_select);
                holder.selectBg = convertView.findViewById(R.id.assign_type_layout);
                convertView.setTag(holder);
            } else {
                holder = (UnitItemHolder) convertView.getTag();
            }
            QuestionDimListModel.QuestionDimItem item = getItem(position);
            holder.countText.setText(item.name);
            holder.typeIcon.setImageResource(QuestionTypeUtil.getIcon(item.questionDim));
            if (questionTypes.contains(item)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.selectBg.setSelected(true);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.selectBg.setSelected(false);
            }
            return convertView;
        }
    }


    /**
     * The grid of textbook units. A cell turns white with a visible background when its UnitInfo
     * is in units. The grid's click handler in bindData calls notifyDataSetChanged, so cells
     * redraw after each toggle.
     */
    class UnitAdapter extends ListDataAdapter<UnitInfo> {

        public UnitAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UnitItemHolder holder = null;
            if (null == convertView) {
                convertView = View.inflate(getActivity(), R.layout.layout_assign_unit_item, null);
                holder = new UnitItemHolder();
                holder.indexText = (TextView) convertView.findViewById(R.id.assign_unit_item_index);
                holder.countText = (TextView) convertView.findViewById(R.id.assign_unit_item_name);
                holder.selectBg = convertView.findViewById(R.id.assign_unit_item_select_bg);
                convertView.setTag(holder);
            } else {
                holder = (UnitItemHolder) convertView.getTag();
            }
            UnitInfo item = getItem(position);
            holder.countText.setText(item.title);
            // Concatenating with an empty string turns the numeric index into text; passing an int
            // directly would be read as a resource id.
            holder.indexText.setText(item.index + "");
            if (units.contains(item)) {
                holder.indexText.setTextColor(getResources().getColor(R.color.white));
                holder.countText.setTextColor(getResources().getColor(R.color.white));
                holder.selectBg.setVisibility(View.VISIBLE);
            } else {
                holder.indexText.setTextColor(getResources().getColor(R.color.color_text_main));
                holder.countText.setTextColor(getResources().getColor(R.color.color_text_main));
                holder.selectBg.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Tags the picker with this class name. That lets onUserLoggedIn recognise that the change
     * came from here and go back past the picker.
     */
    private void openPublisherPicker() {
        Bundle bundle = new Bundle();
        bundle.putString("com_cyvorio_wordteacher_clazzname", AssignUnitFragment.class.getName());
        showFragment((AssignSelectPublisherFragment) AssignSelectPublisherFragment.newFragment(getActivity(), AssignSelectPublisherFragment.class, bundle));
    }

    private LinearLayout wordListLayout;
    private GridView unitGridView;
    private AccuracGridView typeGridView;
    private LinearLayout pkgContainer;
    private TextView unitCountText;
    private TextView wordTotalText;
    private TextView allSelectText;
    private TextView makeText;
    private TextView typeCountText;
    private TextView typeTitleText;
    private View recommendPkgView;
    private View unitLayout;


    /**
     * Builds the whole page from one response. The steps are: the empty-state check, the unit
     * grid, the package rows, the question types and initial type selection, a refresh of the
     * selection state, and finally the class list passed to the manager.
     */
    private void bindData(final MatchData matchData) {
        this.matchData = matchData;
        // The empty view is shown only when both units and packages are missing or empty. If
        // either one has content, the page is shown.
        if ((matchData.units == null || matchData.units.size() == 0)
                && (matchData.wordPackages == null || matchData.wordPackages.size() == 0)) {
            getUIFragmentHelper().getEmptyView().showEmpty("您所选的教材版本暂未支持，\n内容正火速建设中");
            return;
        }

        showContent();

        if (matchData.units != null && matchData.units.size() > 0) {
            unitLayout.setVisibility(View.VISIBLE);
            final UnitAdapter unitAdapter = new UnitAdapter(getActivity());
            unitAdapter.setItems(matchData.units);
            unitGridView.setAdapter(unitAdapter);
            // Spreads five 50 dp columns across the screen, using one twelfth of the leftover
            // width as side padding. For example, 1080 px wide at density 3 gives (1080 - 5 × 150)
            // / 12 = 27 px on each side.
            int sidePadding = (DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dp2px(50f) * 5) / 12;
            unitGridView.setPadding(sidePadding, 0, sidePadding, 0);
            unitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    StatisticsHelper.onEvent("b_match_assign_select_unit", null);
                    UnitInfo unitInfo = unitAdapter.getItem(position);
                    if (units.contains(unitInfo)) {
                        selectUnit(unitInfo, false);
                    } else {
                        selectUnit(unitInfo, true);
                    }
                    unitAdapter.notifyDataSetChanged();
                }
            });
        } else {
            unitLayout.setVisibility(View.GONE);
        }

        // Clears earlier rows so that a reload does not stack duplicate package rows.
        pkgContainer.removeAllViews();
        if (matchData.wordPackages != null && matchData.wordPackages.size() > 0) {
            recommendPkgView.setVisibility(View.VISIBLE);
            for (int i = 0; i < matchData.wordPackages.size(); i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_assign_word_pkg_item, pkgContainer, false);
                final TextView pkgNameText = (TextView) view.findViewById(R.id.word_package_name);
                final TextView pkgCountText = (TextView) view.findViewById(R.id.word_package_word_count);
                final ImageView pkgSelectIcon = (ImageView) view.findViewById(R.id.assign_item_select);
                // Packages are UnitInfo objects too, so a selected package goes into units and
                // gets a word card just like a textbook unit.
                final UnitInfo info = matchData.wordPackages.get(i);
                pkgNameText.setText(info.name);
                pkgCountText.setText("(" + info.words.size() + ")");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (units.contains(info)) {
                            selectUnit(info, false);
                        } else {
                            StatisticsHelper.onEvent("b_match_recommend_word_package", null);
                            selectUnit(info, true);
                        }
                        // The highlight is flipped on its own instead of being read from units. It
                        // stays in step only as long as this row is the only thing that toggles
                        // this package.
                        pkgNameText.setSelected(!pkgNameText.isSelected());
                        pkgSelectIcon.setVisibility(pkgNameText.isSelected() ? View.VISIBLE : View.GONE);
                    }
                });
                pkgContainer.addView(view);
            }
        } else {
            recommendPkgView.setVisibility(View.GONE);
        }


        // Replaces whatever type list the server sent with a fixed local list before the selection
        // is set up.
        buildQuestionTypes();

        if (matchData.questionTypes != null && matchData.questionTypes.size() > 0) {
            // Types "1" and "6" start with every question type selected; any other type starts
            // with only the first one.
            if (matchType.equals("1") || matchType.equals("6")) {
                questionTypes.addAll(matchData.questionTypes);
            } else {
                questionTypes.add(matchData.questionTypes.get(0));
            }
            typeCountText.setText("(已选" + questionTypes.size() + "种)");
            final QuestionTypeAdapter questionTypeAdapter = new QuestionTypeAdapter(getActivity());
            questionTypeAdapter.setItems(matchData.questionTypes);
            typeGridView.setAdapter(questionTypeAdapter);
            typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    StatisticsHelper.onEvent("b_match_assign_select_questiontype", null);
                    if (matchType.equals("6")) {
                        StatisticsHelper.onEvent("b_match_listen_question_type_select", null);
                    }
                    QuestionDimListModel.QuestionDimItem typeItem = questionTypeAdapter.getItem(position);
                    // Removing the last selected type is refused, so questionTypes never drops
                    // below one. This keeps the words-times-types estimate from collapsing to
                    // zero.
                    if (questionTypes.contains(typeItem)) {
                        if (questionTypes.size() == 1) {
                            ToastHelper.showToast(getActivity(), "至少选择一种题型");
                            return;
                        }
                        questionTypes.remove(typeItem);
                    } else {
                        questionTypes.add(typeItem);
                    }
                    refreshSubmitText();
                    questionTypeAdapter.notifyDataSetChanged();
                    typeCountText.setText("(已选" + questionTypes.size() + "种)");
                }
            });
        }
        // With a null unit, this only resets the select-all label and the submit text to match the
        // now-empty selection.
        selectUnit(null, false);
        ClassInfoManager manager = (ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses");
        manager.setClassList(matchData.classes);
    }

    /**
     * Builds the type list from a fixed id array: four ids for type "6" and five for every other
     * type. Each name comes from QuestionTypeUtil.
     */
    private void buildQuestionTypes() {
        matchData.questionTypes = new ArrayList<>();
        int[] typeArray = new int[]{5, 3, 4, 1, 2};
        if (matchType.equals("6")) {
            typeArray = new int[]{10, 13, 11, 12};
        }
        for (int id : typeArray) {
            QuestionDimListModel.QuestionDimItem item = new QuestionDimListModel.QuestionDimItem();
            item.questionDim = id;
            item.name = QuestionTypeUtil.getName(item.questionDim);
            matchData.questionTypes.add(item);
        }
    }

    /**
     * Adds or removes one unit or package, together with its words and its card. A null unit skips
     * that part and only refreshes the label and submit text. The caller decides whether to add,
     * based on units.contains.
     */
    private void selectUnit(UnitInfo unit, boolean add) {
        if (unit != null) {
            if (add) {
                // New units go to the front of the list and the card goes to child 0, which keeps
                // the list and the layout aligned by index.
                units.add(0, unit);
                words.addAll(unit.words);
                addUnitView(unit, 0);
            } else {
                // The index is read before removing, because it must point at the card that pairs
                // with this unit.
                int index = units.indexOf(unit);
                wordListLayout.removeViewAt(index);
                units.remove(unit);
                // Removes by equality, so a word also held by another selected unit loses every
                // matching entry, not just one.
                words.removeAll(unit.words);
            }
        }
        // With no units left the label is hidden and selectAll goes back to true, so the next
        // first unit starts fully selected.
        if (units.size() == 0) {
            allSelectText.setVisibility(View.GONE);
            selectAll = true;
            allSelectText.setText("全选");
        } else {
            // The label is set to clear only when the first unit is added. Adding more units
            // leaves whatever text toggleSelectAll last wrote.
            if (units.size() == 1 && add) {
                allSelectText.setText("清空勾选");
            }
            allSelectText.setVisibility(View.VISIBLE);
        }
        refreshSubmitText();
    }

    /**
     * Sets every word chip in every card to match selectAll and rewrites each card's count. It
     * relies on child i of wordListLayout belonging to units.get(i).
     */
    private void refreshSelectState() {
        for (int i = 0; i < wordListLayout.getChildCount(); i++) {
            View view = wordListLayout.getChildAt(i);
            final UnitInfo unitInfo = units.get(i);
            UnitItemHolder holder = (UnitItemHolder) view.getTag();
            FlowLayout flowLayout = holder.flowLayout;
            for (int j = 0; j < flowLayout.getChildCount(); j++) {
                View wordItemView = flowLayout.getChildAt(j);
                final TextView wordText = (TextView) wordItemView.findViewById(R.id.assign_word_item_text);
                final ImageView checkIcon = (ImageView) wordItemView.findViewById(R.id.assign_word_item_select);
                wordText.setSelected(selectAll);
                checkIcon.setVisibility(selectAll ? View.VISIBLE : View.INVISIBLE);
            }
            if (selectAll) {
                holder.countText.setText(unitInfo.name + " (已选" + unitInfo.words.size() + "词)");
                // selectedCount has to be set here as well as in the label, because the per-word
                // click handler counts up and down from it.
                unitInfo.selectedCount = unitInfo.words.size();
            } else {
                holder.countText.setText(unitInfo.name + " (已选0词)");
                units.get(i).selectedCount = 0;
            }
        }
    }

    /**
     * Inflates a card for one unit, with one chip per word, and inserts it at the given position.
     * Chips are checked by whether words contains them. Since selectUnit adds the unit's words
     * first, a new card starts with every word checked.
     */
    private void addUnitView(final UnitInfo unitInfo, int position) {
        final UnitItemHolder holder = new UnitItemHolder();
        View view = View.inflate(getActivity(), R.layout.layout_assign_word_item, null);
        holder.countText = (TextView) view.findViewById(R.id.assign_unit_item_count);
        holder.descText = (TextView) view.findViewById(R.id.assign_unit_item_desc);
        holder.flowLayout = (FlowLayout) view.findViewById(R.id.assign_unit_item_flowlayout);
        // Only this first label goes through highlightCount. Later updates from clicks and
        // refreshSelectState set plain text.
        holder.countText.setText(highlightCount(unitInfo.name + " (已选" + unitInfo.words.size() + "词)"));
        if (unitInfo.hideDesc) {
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(unitInfo.desc);
        }
        view.setTag(holder);
        // Starts the count at the full word total, matching the all-checked chips created just
        // after.
        unitInfo.selectedCount = unitInfo.words.size();
        holder.flowLayout.removeAllViews();
        for (int i = 0; i < unitInfo.words.size(); i++) {
            final WordInfo word = unitInfo.words.get(i);
            View wordItemView = layoutInflater.inflate(R.layout.layout_assign_unit_word_item, holder.flowLayout, false);
            final TextView wordText = (TextView) wordItemView.findViewById(R.id.assign_word_item_text);
            wordText.setText(word.text);
            final ImageView checkIcon = (ImageView) wordItemView.findViewById(R.id.assign_word_item_select);
            if (words.contains(word)) {
                wordText.setSelected(true);
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                wordText.setSelected(false);
                checkIcon.setVisibility(View.INVISIBLE);
            }
            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) wordText.getLayoutParams();
            // A 5 dp margin around each word, with the check icon pushed 5 dp past the right edge
            // so it overlaps the chip's corner.
            textLayoutParams.setMargins(DensityUtils.dp2px(5f), DensityUtils.dp2px(5f), DensityUtils.dp2px(5f), DensityUtils.dp2px(5f));

            RelativeLayout.LayoutParams checkImgLayoutParams = (RelativeLayout.LayoutParams) checkIcon.getLayoutParams();
            checkImgLayoutParams.setMargins(DensityUtils.dp2px(0f), DensityUtils.dp2px(0f), DensityUtils.dp2px(-5f), DensityUtils.dp2px(0f));

            // Toggles one word in the shared words list and moves this card's selectedCount by one
            // in the same direction. It then redraws the count and the submit text.
            wordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.onEvent("b_match_assign_select_word", null);
                    if (words.contains(word)) {
                        words.remove(word);
                        wordText.setSelected(false);
                        checkIcon.setVisibility(View.INVISIBLE);
                        unitInfo.selectedCount--;
                    } else {
                        words.add(word);
                        wordText.setSelected(true);
                        checkIcon.setVisibility(View.VISIBLE);
                        unitInfo.selectedCount++;
                    }
                    holder.countText.setText(unitInfo.name + " (已选" + unitInfo.selectedCount + "词)");
                    refreshSubmitText();
                }
            });
            holder.flowLayout.addView(wordItemView);
        }
        wordListLayout.addView(view, position);
    }

    /**
     * Shows how many words are chosen, plus an estimate of words times types. For example, 12
     * words with 5 types reads as about 60 questions. Only the three known match types update the
     * labels.
     */
    private void refreshSubmitText() {
        if (matchType.equals("1")) {
            makeText.setText("确认发布" + words.size() + "词");
            makeText.setText("确认发布" + words.size() + "词(约" + (words.size() * questionTypes.size()) + "题)");
        } else if (matchType.equals("4")) {
            wordTotalText.setText("(共选" + words.size() + "词)");
            makeText.setText("确认发布" + words.size() + "词(约" + (words.size() * questionTypes.size()) + "题)");
        } else if (matchType.equals("6")) {
            wordTotalText.setText("(共选" + words.size() + "词)");
            makeText.setText("确认发布" + words.size() + "词(约" + (words.size() * questionTypes.size()) + "题)");
        }

    }

    /**
     * Runs the load for any loader id. The URL is chosen by match type, and the response is parsed
     * into a fresh MatchData.
     */
    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);
        String url = ApiUrls.getMatchUrl(matchType);
        DataRequester<MatchData> requester = new DataRequester<>();
        return requester.get(url, new MatchData(), -1L);
    }

    @Override
    public void onGet(final int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);

        // The result is cast without a check, and bindData reads its units right away.
        MatchData model = (MatchData) result;
        bindData(model);
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (loginService != null) {
            loginService.getDispatcher().removeLoginStateListener(loginCallback);
        }
    }

    /**
     * Colours and resizes the text from the first "(" to the end, at 13 sp. The callers always
     * pass a string containing " (", so the start index is valid.
     */
    private SpannableString highlightCount(String text) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_text_primary)),
                text.indexOf("("), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(13, true),
                text.indexOf("("), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
