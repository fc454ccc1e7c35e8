/*
 * Shows a teacher's paged list of competitions from the server, with pull-to-refresh, load-more at
 * the end of the list, and a delete mode where rows are ticked and then removed in one request.
 * Loader 0 fetches pages of 10 items at pageIndex, and loader 1 posts the ticked ids. Results come
 * back through onGet and onFail, which update the adapter, the empty view and the paging flags.
 * editMode (0 normal, 1 editing) is shared by the title-bar button, the adapter rows and the
 * delete flow, and each item's enabled flag marks it as ticked. A local broadcast reloads from
 * page 1, as do class add and remove events, and onDestroyImpl unregisters both listeners.
 */
package com.cyvorio.teacher.modules.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.cache.CacheRequest;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.BroadcastUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExamListResponse;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.classinfo.ClassInfoListener;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DateUtil;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.homework.assign.EvaluatingSelectFragment;
import com.cyvorio.teacher.modules.homework.competition.CompetitionTypeFragment;
import com.cyvorio.teacher.modules.homework.competition.ListenSpeakDetailFragment;
import com.cyvorio.teacher.modules.homework.competition.LoopDetailFragment;
import com.cyvorio.teacher.modules.homework.competition.NationalCompDetailFragment;
import com.cyvorio.teacher.modules.homework.competition.SingleTestDetailFragment;
import com.cyvorio.teacher.modules.homework.competition.TestDetailFragment;
import com.cyvorio.teacher.widgets.LoadMoreListView;
import com.cyvorio.teacher.widgets.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页锦标赛fragment
 */
public class MainBankFragment extends BaseUIFragment<AssignTaskModel> {

    private LoadMoreListView listView;
    private CompetitionAdapter adapter;
    private View evaluatingSubmit;
    private Dialog deleteDialog;
    /**
     * Next page to request, counting from 1. Every full reload resets it to 1, and onGet advances
     * it after each non-empty page, so buildCacheRequest and onProcess read the same value during
     * one load.
     */
    private int pageIndex = 1;
    /**
     * 是否是编辑模式
     * 0 非编辑模式 1 编辑模式
     */
    private int editMode = 0;
    private SwipeRefreshLayout refreshLayout;
    private View emptyLayout;
    /**
     * Set when a page returns fewer than 10 items, or when a load-more returns nothing while rows
     * are shown. While it is set, loadDefaultData drops append requests until a different action
     * clears it.
     */
    private boolean noMoreData = false;
    /**
     * Kept so that onDestroyImpl can remove the class listener registered in onCreateImpl.
     */
    private ClassInfoManager classInfoManager;

    /**
     * Looks up the class info manager and registers classChangeListener, so that adding or
     * removing a class reloads the first page. onDestroyImpl performs the matching removal.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(0);
        classInfoManager = (ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses");
        classInfoManager.getDispatcher().addClassInfoListener(classChangeListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_competition, null);
    }

    /**
     * Wires up the views and starts the first load. Action 1 is used for a full first-page load
     * and action 2 for appending the next page; loadDefaultData, onPreAction and onGet all branch
     * on these two values.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("锦标赛");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(false);
        initRightMenu();
        listView = (LoadMoreListView) view.findViewById(R.id.competition_list);
        adapter = new CompetitionAdapter(this.getActivity());
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Load-more needs no page change here, because onGet already moved pageIndex to
                // the next page. loadDefaultData ignores this call once noMoreData is set.
                loadDefaultData(2);
            }
        });
        emptyLayout = view.findViewById(R.id.empty_layout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.competition_list_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_text_primary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // pageIndex must be reset before the load, otherwise the refresh would request the
                // page after the last one appended.
                pageIndex = 1;
                loadDefaultData(1);
            }
        });
        loadDefaultData(1);
        // The submit button and the empty-state description open the same competition type picker,
        // so an empty list still offers a way to create a match.
        view.findViewById(R.id.competition_submit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsHelper.onEvent("b_match_assign", null);
                        showFragment(CompetitionTypeFragment.newFragment(
                                MainBankFragment.this.getActivity(), CompetitionTypeFragment.class, null));
                    }
                });
        view.findViewById(R.id.empty_text_desc).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsHelper.onEvent("b_match_assign", null);
                        showFragment(CompetitionTypeFragment.newFragment(
                                MainBankFragment.this.getActivity(), CompetitionTypeFragment.class, null));
                    }
                });
        // Shown or hidden after every list response according to its hasEvaluation flag, through
        // setEvaluatingVisible.
        evaluatingSubmit = view.findViewById(R.id.evaluating_submit);
        evaluatingSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(EvaluatingSelectFragment.newFragment(MainBankFragment.this.getActivity(), EvaluatingSelectFragment.class, null));
            }
        });

        // The receiver is registered here and unregistered in onDestroyImpl.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvorio.teacher_match_changed");
        BroadcastUtils.registerLocalReceiver(matchChangedReceiver, intentFilter);
    }

    /**
     * Installs the title-bar button that drives delete mode. onGet calls it again after each
     * non-empty full load, which returns the button to its normal label. With rows present and
     * editMode 0, a tap enters edit mode and shows "取消" (cancel). In edit mode, a tap opens the
     * confirmation dialog if any row is ticked and otherwise leaves edit mode. With an empty
     * adapter the tap does nothing. While rows are being ticked, updateRightMenu relabels this
     * same button.
     */
    private void initRightMenu() {
        getUIFragmentHelper().getTitleBar().setRightMoreTxtColor(ContextCompat.getColor(getActivity(), R.color.color_text_main));
        getUIFragmentHelper().getTitleBar().setRightMoreButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (adapter.getCount() > 0) {
                        if (editMode == 0) {// 非编辑模式
                            StatisticsHelper.onEvent("b_match_delete", null);
                            editMode = 1;
                            adapter.notifyDataSetChanged();
                            getUIFragmentHelper().getTitleBar().setRightMoreTxt("取消");
                            getUIFragmentHelper().getTitleBar().setRightMoreTxtColor(ContextCompat.getColor(getActivity(), R.color.color_main_app));
                        } else if (editMode == 1) {// 编辑模式

                            if (hasSelectedItems()) {
                                showDeleteDialog();
                            } else {
                                editMode = 0;
                                adapter.notifyDataSetChanged();
                                getUIFragmentHelper().getTitleBar().setRightMoreTxt("删除");
                                getUIFragmentHelper().getTitleBar().setRightMoreTxtColor(ContextCompat.getColor(getActivity(), R.color.color_text_main));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Dismisses any dialog that is still showing before creating a new one, so deleteDialog always
     * refers to the current dialog. The callback closes the dialog for every button.
     */
    private void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = DialogHelper.showMessageDialogFull(this.getActivity(),
                R.drawable.icon_competition_create, "", 0, "删除", "取消",
                "删除比赛同时会删除所有比赛数据\n您确定吗?", Gravity.CENTER,
                new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClick(Dialog dialog, int button) {
                        if (button == 0) {
                            // The selection is checked again when the button is pressed. Loader 1
                            // then posts the ticked ids, and its onGet branch removes those rows
                            // locally instead of reloading the list.
                            if (hasSelectedItems()) {
                                loadData(1, 2);
                            }
                        }
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.show();
    }

    /**
     * Hides with GONE rather than INVISIBLE, so the button takes up no layout space when there is
     * no evaluation.
     */
    private void setEvaluatingVisible(boolean isVisible) {
        if (isVisible) {
            evaluatingSubmit.setVisibility(View.VISIBLE);
        } else {
            evaluatingSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Only adding or removing a class triggers a first-page reload; list, update and current-class
     * events are ignored.
     */
    private ClassInfoListener classChangeListener = new ClassInfoListener() {
        @Override
        public void onListChanged() {

        }

        @Override
        public void onUpdated(ClassInfoItem classInfoItem) {

        }

        @Override
        public void onRemoved(ClassInfoItem classInfoItem) {
            reloadData();
        }

        @Override
        public void onAdded(ClassInfoItem classInfoItem) {
            reloadData();
        }

        @Override
        public void onCurrentChanged(ClassInfoItem classInfoItem) {

        }
    };

    /**
     * Shared first-page reload; pageIndex is reset first for the same reason as in the
     * pull-to-refresh handler.
     */
    private void reloadData() {
        pageIndex = 1;
        loadDefaultData(1);
    }

    private BroadcastReceiver matchChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Filters on the same action that was added to the IntentFilter in onViewCreatedImpl,
            // then reloads from page 1.
            if ("com.cyvorio.teacher_match_changed".equals(intent.getAction())) {
                pageIndex = 1;
                loadDefaultData(1);
            }
        }
    };

    /**
     * Every load from this fragment passes through here. An append (action 2) is dropped while
     * noMoreData is true, and any load that gets past this check clears the flag. Example: page 3
     * returns 4 items, so noMoreData becomes true and scrolling to the end again does nothing. A
     * pull-to-refresh then calls with action 1, the flag is cleared, and loading restarts at page
     * 1.
     */
    @Override
    public void loadDefaultData(int action, Object... args) {
        if (action == 2 && noMoreData) {
            // 如果没有更多数据了，就不再发起请求
            return;
        }
        noMoreData = false;
        super.loadDefaultData(action, args);
    }

    /**
     * For the list loader, an append only hides the list's work view and the superclass pre-action
     * is skipped; other actions on loader 0 do nothing here. Other loaders use the superclass
     * behaviour.
     */
    @Override
    public void onPreAction(int loaderId, int action) {
        if (loaderId == 0) {
            switch (action) {
                case 2:
                    listView.setMakeWorkViewVisible(false);
                    break;
            }
        } else {
            super.onPreAction(loaderId, action);
        }
    }

    /**
     * Runs the network request for a loader, and the returned result goes to onGet or onFail.
     * Loader 0 sends a GET for 10 items at pageIndex, parsed as ExamListResponse. Loader 1 posts
     * the ticked ids. Any other loader id returns null.
     */
    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);
        DataResult dataResult = null;
        switch (loaderId) {
            case 0:
                String url = ApiUrls.getMatchListUrl(10, pageIndex);
                DataRequester<ExamListResponse> req = new DataRequester<ExamListResponse>();
                dataResult = req.get(url, new ExamListResponse(), -1);
                break;
            case 1:
                String deleteUrl = ApiUrls.getDeleteMatchUrl();
                DataRequester<DataResult> deleteRequest = new DataRequester<DataResult>();
                dataResult = deleteRequest
                        .post(deleteUrl, getSelectedIdsJsonOrEmpty(), new DataResult());
                break;

        }
        return dataResult;
    }

    /**
     * Only the list loader is cached, keyed by the same page URL that onProcess requests, so
     * cached data and network data describe the same page. Returning null for loader 1 means
     * deletion is never cached.
     */
    @Override
    public CacheRequest buildCacheRequest(int loaderId, int action, Object... args) {
        CacheRequest loader = null;
        switch (loaderId) {
            case 0:
                String url = ApiUrls.getMatchListUrl(10, pageIndex);
                loader = new CacheRequest(url, new ExamListResponse());
                break;
        }
        return loader;
    }

    /**
     * A cached page only fills an empty adapter. If rows are already shown it is ignored, so
     * cached data never replaces or duplicates rows already on screen. A null or empty cached page
     * changes nothing.
     */
    @Override
    public void onCacheLoaded(int loaderId, int action, DataResult dataResult) {
        super.onCacheLoaded(loaderId, action, dataResult);
        if (loaderId == 0) {
            if (adapter.getCount() > 0) {
                return;
            }
            ExamListResponse response = (ExamListResponse) dataResult;
            if (response != null && response.examList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                adapter.setItems(response.examList);
            }
        }
    }

    /**
     * Applies a successful result. For the list it stops the spinner and sets the evaluating
     * button. It then either appends rows (action 2 with rows present) or replaces them, resetting
     * edit mode and the title button. Example: a first load returns 10 items, so pageIndex becomes
     * 2 and load-more stays on. The next append returns 3 items, which are added, noMoreData
     * becomes true and pageIndex becomes 3. For loader 1 the deletion succeeded, so the ticked
     * rows are removed locally.
     */
    @Override
    public void onGet(int loaderId, int action, DataResult dataResult, Object... results) {
        super.onGet(loaderId, action, dataResult, results);
        if (loaderId == 0) {
            refreshLayout.setRefreshing(false);
            listView.setFootVisible(true);
            ExamListResponse response = (ExamListResponse) dataResult;
            setEvaluatingVisible(response.hasEvaluation);
            if (response != null && response.examList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                if (action == 2) {
                    if (adapter.getCount() > 0) {
                        adapter.addItems(response.examList);
                    } else {
                        // An append onto an empty adapter, such as after a failed first load,
                        // replaces the rows instead.
                        adapter.setItems(response.examList);
                    }
                } else {
                    // A full load replaces every row, so any ticked state and edit mode are
                    // dropped and the title button is rebuilt.
                    editMode = 0;
                    adapter.setItems(response.examList);
                    initRightMenu();
                }
                // 10 matches the page size passed to getMatchListUrl in onProcess and
                // buildCacheRequest; changing one without the others would break end-of-list
                // detection.
                if (response.examList.size() < 10) {
                    noMoreData = true;
                    listView.setMakeWorkViewVisible(true);
                } else {
                    listView.setMakeWorkViewVisible(false);
                }
                // Advanced only after a non-empty page, so an empty response leaves the next
                // request on the same page.
                pageIndex++;

            } else {
                // An empty load-more with rows already shown only marks the end of the list. An
                // empty result with no rows, or an empty full load, clears the adapter and shows
                // the empty view.
                if (action == 2) {
                    // 自动加载下一页数据时没有加载到数据，则不显示空界面
                    if (adapter.getCount() > 0) {
                        showContent();
                        noMoreData = true;
                        listView.setMakeWorkViewVisible(true);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        adapter.setItems(null);
                        showEmptyView("暂无锦标赛记录");
                    }
                } else {
                    adapter.setItems(null);
                    showEmptyView("暂无锦标赛记录");
                }
            }
        } else if (loaderId == 1) {
            removeSelectedItems();
        }
    }

    @Override
    public void onFail(int loaderId, int action, DataResult dataResult, Object... args) {
        // For the list it stops the spinner. If rows are already shown they stay on screen.
        // Otherwise the empty view shows ErrorManager's hint for the error code, falling back to
        // "暂无锦标赛记录" (no competition records). A failure on loader 1 goes to the superclass, and
        // nothing in this class changes the ticked rows.
        if (loaderId == 0) {
            showContent();
            refreshLayout.setRefreshing(false);
            if (adapter.getCount() > 0) {
                showContent();
                return;
            }
            String info = ErrorManager.getInstance().getErrorHint(dataResult.getErrorCode(), "暂无锦标赛记录");
            showEmptyView(info);
        } else {
            super.onFail(loaderId, action, dataResult, args);
        }

    }

    /**
     * Replaces the title button with a blank label and a null listener, so delete mode cannot be
     * entered while the list is empty. initRightMenu brings it back after the next non-empty full
     * load. The list footer is also hidden, and onGet shows it again on the next list response.
     */
    private void showEmptyView(String text) {
        getUIFragmentHelper().getTitleBar().setRightMoreButton(" ", null);
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setFootVisible(false);
        TextView textView = (TextView) emptyLayout.findViewById(R.id.empty_text);
        textView.setText(text);
    }


    /**
     * Renders each ExamItem as a row whose root is 45dp wider than the screen. The card's left
     * margin is 10dp in normal mode and 45dp in edit mode. itemLayoutParams and selectLayoutParams
     * are fields, but every getView reassigns them from the row being bound before using them.
     */
    public class CompetitionAdapter extends ListDataAdapter<ExamListResponse.ExamItem> {
        private RelativeLayout.LayoutParams itemLayoutParams;
        private RelativeLayout.LayoutParams selectLayoutParams;
        /**
         * Read once in the constructor from the activity's display metrics; all row widths are
         * derived from it.
         */
        private int screenWidth = 0;

        public CompetitionAdapter(Context context) {
            super(context);
            DisplayMetrics metric = new DisplayMetrics();
            MainBankFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            screenWidth = metric.widthPixels;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder vh = null;
            if (contentView == null) {
                vh = new ViewHolder();
                contentView = LayoutInflater.from(context).inflate(
                        R.layout.layout_competitions_item, parent, false);
                vh.itemLayout = (RelativeLayout) contentView.findViewById(R.id.item_layout);
                vh.rootLayout = (RelativeLayout) contentView.findViewById(R.id.root_layout_view);
                itemLayoutParams = (RelativeLayout.LayoutParams) contentView.findViewById(R.id.item_layout).getLayoutParams();
                // Card width is the screen width minus 10dp on each side. Example: a 1080px screen
                // where dip2px(10f) returns 30 gives 1080 − 60 = 1020px.
                itemLayoutParams.width = screenWidth - DensityUtils.dip2px(10f) * 2;

                // Under the same example, where dip2px(45f) returns 135, the root becomes 1080 +
                // 135 = 1215px.
                contentView.findViewById(R.id.root_layout_view).getLayoutParams().width = screenWidth + DensityUtils.dip2px(45f);
                RelativeLayout.LayoutParams stateLayoutParams = (RelativeLayout.LayoutParams) contentView
                        .findViewById(R.id.state_layout).getLayoutParams();
                // Places a 100dp-wide block in the middle of the screen. Example: (1080 − 300) / 2
                // = 390px left margin when dip2px(100f) returns 300.
                stateLayoutParams.leftMargin = (screenWidth - DensityUtils.dip2px(100f)) / 2;
                vh.titleText = (TextView) contentView
                        .findViewById(R.id.title);
                vh.timeText = (TextView) contentView
                        .findViewById(R.id.time);
                vh.gradeText = (TextView) contentView
                        .findViewById(R.id.grade);
                vh.stateText = (TextView) contentView
                        .findViewById(R.id.state);
                vh.joinCountText = (TextView) contentView.findViewById(R.id.join_count);
                vh.studentCountText = (TextView) contentView.findViewById(R.id.student_count);
                vh.selectButton = (ImageView) contentView.findViewById(R.id.select_btn);

                selectLayoutParams = (RelativeLayout.LayoutParams) contentView.findViewById(R.id.select_btn).getLayoutParams();
                vh.recommendView = (View) contentView.findViewById(R.id.cyvorio_recommend);
                vh.studentText = (TextView) contentView.findViewById(R.id.student_text);
                vh.typeImage = (TextView) contentView.findViewById(R.id.type_img);
                contentView.setTag(vh);
            } else {
                vh = (ViewHolder) contentView.getTag();
                // the margins below are this row's own
                itemLayoutParams = (RelativeLayout.LayoutParams) vh.itemLayout.getLayoutParams();
                selectLayoutParams = (RelativeLayout.LayoutParams) vh.selectButton.getLayoutParams();
            }
            // Margins are reapplied on every bind because a recycled row keeps whatever margins it
            // had under the previous editMode.
            if (itemLayoutParams != null) {
                if (editMode == 0) {
                    itemLayoutParams.setMargins(DensityUtils.dip2px(10f), 0, DensityUtils.dip2px(10f), DensityUtils.dip2px(10f));
                } else if (editMode == 1) {
                    itemLayoutParams.setMargins(DensityUtils.dip2px(45f), 0, DensityUtils.dip2px(10f), DensityUtils.dip2px(10f));
                }
                vh.itemLayout.setLayoutParams(itemLayoutParams);
            }
            final ExamListResponse.ExamItem examItem = getItem(position);
            vh.titleText.setText(examItem.name);
            vh.gradeText.setText(examItem.className);
            // These defaults are restored on every bind because types 3 and 7 hide the join count
            // and select button, and a recycled row would otherwise keep that state.
            vh.joinCountText.setVisibility(View.VISIBLE);
            vh.joinCountText.setText(examItem.finishCount);
            vh.studentCountText.setText("/" + examItem.totalCount);
            vh.studentCountText.setTextColor(getResources().getColor(R.color.color_878787));
            vh.selectButton.setVisibility(View.VISIBLE);
            vh.recommendView.setVisibility(View.GONE);
            // Types 1 and 3 show dateText, while types 4, 6 and 7 show dateRangeText. For any type
            // not listed, the label and time text keep the values from the row's previous binding.
            if ("1".equals(examItem.type)) {
                vh.typeImage.setBackgroundResource(R.drawable.bg_shape_match_fcc621);
                vh.typeImage.setText("训练");
                vh.typeImage.setTextColor(getResources().getColor(R.color.color_fcc621));
                vh.timeText.setText(examItem.dateText);
            } else if ("4".equals(examItem.type)) {
                vh.typeImage.setBackgroundResource(R.drawable.bg_shape_match_fe6461);
                vh.typeImage.setText("测验");
                vh.typeImage.setTextColor(getResources().getColor(R.color.color_fe6461));
                vh.timeText.setText(examItem.dateRangeText);
            } else if ("6".equals(examItem.type)) {
                vh.typeImage.setBackgroundResource(R.drawable.bg_shape_match_83d368);
                vh.typeImage.setText("视听说");
                vh.typeImage.setTextColor(getResources().getColor(R.color.color_83d368));
                vh.timeText.setText(examItem.dateRangeText);
            } else if ("3".equals(examItem.type)) {
                vh.typeImage.setBackgroundResource(R.drawable.bg_shape_match_fcc621);
                vh.typeImage.setText("训练");
                vh.typeImage.setTextColor(getResources().getColor(R.color.color_fcc621));
                vh.timeText.setText(examItem.dateText);
                vh.selectButton.setVisibility(View.GONE);
                vh.recommendView.setVisibility(View.VISIBLE);
                vh.joinCountText.setVisibility(View.GONE);
                vh.studentCountText.setText(examItem.finishCount);
                vh.studentCountText.setTextColor(getResources().getColor(R.color.color_text_primary));
            } else if ("7".equals(examItem.type)) {
                vh.typeImage.setBackgroundResource(R.drawable.bg_shape_match_fe6461);
                vh.typeImage.setText("测验");
                vh.typeImage.setTextColor(getResources().getColor(R.color.color_fe6461));
                vh.timeText.setText(examItem.dateRangeText);
                vh.selectButton.setVisibility(View.GONE);
                vh.recommendView.setVisibility(View.VISIBLE);
                vh.joinCountText.setVisibility(View.GONE);
                vh.studentCountText.setText(examItem.finishCount);
                vh.studentCountText.setTextColor(getResources().getColor(R.color.color_text_primary));
            } else if ("8".equals(examItem.type)) {
                vh.typeImage.setBackgroundResource(R.drawable.bg_shape_match_fe6461);
                vh.typeImage.setText("摸底评测");
                vh.typeImage.setTextColor(getResources().getColor(R.color.color_fe6461));
                // beginTime and stopTime are parsed as numeric strings and each is formatted by
                // DateUtil, joined with a dash.
                vh.timeText.setText(DateUtil.formatDate(Long.parseLong(examItem.beginTime)) + "-" + DateUtil.formatDate(Long.parseLong(examItem.stopTime)));
            }
            // 每个状态分组的第一项留出分组间距
            boolean groupFirst = position == 0
                    || (examItem.status == 1 && examItem.status != getItem(position - 1).status)
                    || (examItem.status == 5 && examItem.status != getItem(position - 1).status)
                    || ((examItem.status == 2 || examItem.status == 3 || examItem.status == 4)
                    && (getItem(position - 1).status == 1 || getItem(position - 1).status == 5));
            // The position == 0 test short-circuits, so getItem(position - 1) is never reached for
            // the first row. Example statuses [1,1,3,4,5]: positions 0, 2 and 4 start groups. A
            // group head gets a 30dp card top margin and a 65dp select top margin; other rows get
            // 0 and 35dp, so the button sits 35dp below the card top in both cases.
            if (groupFirst) {
                selectLayoutParams.topMargin = DensityUtils.dip2px(65f);
                itemLayoutParams.topMargin = DensityUtils.dip2px(30f);
            } else {
                selectLayoutParams.topMargin = DensityUtils.dip2px(35f);
                itemLayoutParams.topMargin = DensityUtils.dip2px(0f);
            }
            // Status 1 shows "not started" and 5 shows "ended", both in grey. Every other status
            // shows "in progress" with a highlighted join count.
            if (examItem.status == 1) {
                vh.stateText.setText("未开始");
                vh.joinCountText.setTextColor(getResources().getColor(R.color.color_878787));
            } else if (examItem.status == 5) {
                vh.stateText.setText("已结束");
                vh.joinCountText.setTextColor(getResources().getColor(R.color.color_878787));
            } else {
                vh.stateText.setText("进行中");
                vh.joinCountText.setTextColor(getResources().getColor(R.color.color_27dbd7));
            }
            // The button's selected state mirrors examItem.enabled, the same flag that
            // hasSelectedItems and getSelectedIds read.
            vh.selectButton.setSelected(examItem.enabled);
            // A new listener is attached on each bind so that it captures the item now bound to
            // this recycled row.
            vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In normal mode a tap opens a detail screen chosen by type. Types 3 and 7
                    // share NationalCompDetailFragment. Type 8 passes only the serialized item
                    // under its own key. Any other type does nothing.
                    if (editMode == 0) {
                        StatisticsHelper.onEvent("b_competition_look_details", null);
                        Bundle args = new Bundle();
                        args.putString("bundle_match_id", examItem.examId);
                        args.putString("bundle_match_title", examItem.name);
                        args.putString("bundle_match_time", examItem.dateText);
                        args.putString("bundle_match_classname", examItem.className);
                        args.putString("bundle_match_studentcount", examItem.totalCount);
                        args.putString("bundle_match_classid", examItem.classId);
                        args.putInt("bundle_match_status", examItem.status);
                        args.putSerializable("bundle_match_item", examItem);
                        if ("1".equals(examItem.type)) {
                            StatisticsHelper.onEvent("b_match_card_loop", null);
                            showFragment(LoopDetailFragment.newFragment(MainBankFragment.this.getActivity(), LoopDetailFragment.class, args));
                        } else if ("4".equals(examItem.type)) {
                            StatisticsHelper.onEvent("b_match_card_singletest", null);
                            showFragment(SingleTestDetailFragment.newFragment(MainBankFragment.this.getActivity(), SingleTestDetailFragment.class, args));
                        } else if ("6".equals(examItem.type)) {
                            StatisticsHelper.onEvent("b_match_card_listen_speak", null);
                            showFragment(ListenSpeakDetailFragment.newFragment(MainBankFragment.this.getActivity(), ListenSpeakDetailFragment.class, args));
                        } else if ("3".equals(examItem.type)) {
                            StatisticsHelper.onEvent("b_match_card_official_rank", null);
                            showFragment(NationalCompDetailFragment.newFragment(MainBankFragment.this.getActivity(), NationalCompDetailFragment.class, args));
                        } else if ("7".equals(examItem.type)) {
                            StatisticsHelper.onEvent("b_match_card_official_test", null);
                            showFragment(NationalCompDetailFragment.newFragment(MainBankFragment.this.getActivity(), NationalCompDetailFragment.class, args));
                        } else if ("8".equals(examItem.type)) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("competitionInfo", examItem);
                            showFragment(TestDetailFragment.newFragment(MainBankFragment.this.getActivity(), TestDetailFragment.class, bundle));
                        }
                    } else if (editMode == 1) {
                        StatisticsHelper.onEvent("b_match_delete_icon_checked", null);
                        // Types 3, 7 and 2 cannot be ticked. A toggle redraws the rows and updates
                        // the count shown on the title button.
                        if (!"3".equals(examItem.type) && !"7".equals(examItem.type) && !"2".equals(examItem.type)) {
                            examItem.enabled = !examItem.enabled;
                            adapter.notifyDataSetChanged();
                            updateRightMenu();
                        }
                    }
                }
            });
            // Returning true marks the long press as handled, so it produces no further click
            // handling.
            vh.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            // Applies the same toggle rules as the row click, then refreshes the rows and the
            // title button.
            vh.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsHelper.onEvent("b_match_delete_icon_checked", null);
                    if (!"3".equals(examItem.type) && !"7".equals(examItem.type) && !"2".equals(examItem.type)) {
                        examItem.enabled = !examItem.enabled;
                        adapter.notifyDataSetChanged();
                        updateRightMenu();
                    }
                }
            });
            return contentView;
        }

        /**
         * Caches the row's child views in the tag so a recycled row skips the findViewById
         * lookups.
         */
        class ViewHolder {
            public RelativeLayout itemLayout;
            public TextView titleText;
            public TextView timeText;
            public TextView gradeText;
            public TextView stateText;
            public TextView joinCountText;
            public ImageView selectButton;
            public TextView studentCountText;
            public RelativeLayout rootLayout;
            public View recommendView;
            public TextView typeImage;
            public TextView studentText;
        }
    }

    private boolean hasSelectedItems() {
        // Returns true at the first ticked item and false for an empty list.
        List<ExamListResponse.ExamItem> items = adapter.getItems();
        for (ExamListResponse.ExamItem item : items) {
            if (item.enabled) {
                return true;
            }
        }

        return false;
    }

    private void removeSelectedItems() {
        // Runs after the server confirms a deletion. It keeps the unticked items in their order,
        // leaves edit mode and resets the title button. Example: 5 rows with 2 ticked leaves 3
        // rows. pageIndex is not changed.
        List<ExamListResponse.ExamItem> items = adapter.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }

        List<ExamListResponse.ExamItem> results = new ArrayList<ExamListResponse.ExamItem>();
        for (ExamListResponse.ExamItem item : items) {
            if (!item.enabled) {
                results.add(item);
            }
        }

        editMode = 0;
        adapter.setItems(results);
        updateRightMenu();
        // When every row was deleted, the empty view also blanks the title button.
        if (results.size() <= 0) {
            showEmptyView("暂无锦标赛记录");
        }
    }

    /***
     * 获取选中的ID
     */
    private ArrayList<String> getSelectedIds() {

        // Returns null when the adapter has no items, otherwise the ids of the ticked items in
        // adapter order, which may be an empty list.
        List<ExamListResponse.ExamItem> items = adapter.getItems();
        if (items == null || items.isEmpty()) {
            return null;
        }

        ArrayList<String> ids = new ArrayList<String>();
        for (ExamListResponse.ExamItem item : items) {
            if (item.enabled) {
                ids.add(item.examId);
            }
        }
        return ids;
    }

    /***
     * 获取选中的ID,转为json
     */
    private String getSelectedIdsJsonOrEmpty() {
        // Example: ticked ids "a" and "b" give {"match_ids":["a","b"]}. No ticked ids gives an
        // empty string.
        ArrayList<String> ids = getSelectedIds();
        if (ids == null || ids.isEmpty()) {
            return "";
        }

        String selectedIds = null;

        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (String id : ids) {
                array.put(id);
            }
            object.put("match_ids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        selectedIds = object.toString();

        return selectedIds;
    }


    // 刷新顶部菜单
    private void updateRightMenu() {
        // In edit mode the label reads "确认删除(n)" (confirm delete) with the ticked count, or "取消"
        // (cancel) when nothing is ticked. In normal mode it goes back to "删除" (delete). Called
        // after each toggle and after a removal.
        if (editMode == 1) {
            getUIFragmentHelper().getTitleBar().setRightMoreTxtColor(ContextCompat.getColor(getActivity(), R.color.color_main_app));
            if (getSelectedIds() != null && getSelectedIds().size() > 0) {
                getUIFragmentHelper().getTitleBar().setRightMoreTxt(buildSelectedTitle("确认删除(" + getSelectedIds().size() + ")"));
            } else {
                getUIFragmentHelper().getTitleBar().setRightMoreTxt("取消");
            }
        } else if (editMode == 0) {
            getUIFragmentHelper().getTitleBar().setRightMoreTxtColor(ContextCompat.getColor(getActivity(), R.color.color_text_main));
            getUIFragmentHelper().getTitleBar().setRightMoreTxt("删除");
        }
    }

    /**
     * Sets the text from "(" to the end at size 11 in device-independent units. Example: in
     * "确认删除(3)" the "(" is at index 4, so "(3)" is drawn smaller. The only caller passes text that
     * contains "(".
     */
    private SpannableString buildSelectedTitle(String title) {
        SpannableString spannableString = new SpannableString(title);
        //大小
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(11, true);
        spannableString.setSpan(sizeSpan, title.indexOf("("), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Unregisters the broadcast receiver registered in onViewCreatedImpl and the class listener
     * registered in onCreateImpl, so neither can reload a destroyed fragment.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (matchChangedReceiver != null) {
            BroadcastUtils.unregisterLocalReceiver(matchChangedReceiver);
        }
        if (classInfoManager != null) {
            classInfoManager.getDispatcher().removeClassInfoListener(classChangeListener);
        }
    }
}
