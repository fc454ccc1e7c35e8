/*
 * Shows the homework analysis for one class as two swipeable tabs, each an AnalysisScrollFragment
 * built from the same unit list. The class id, title and analysis type come from the arguments and
 * the textbook from UserCache. After the view is built, a delayed load posts these to the
 * unit-list API, and onGet hands the UnitListModel to showUnitList, which fills the outer
 * ViewPager. Tab clicks only move the pager; the page-change listener then updates the tab
 * highlight and tabIndex. A login-state event, registered for in onCreateImpl and removed in
 * onDestroyImpl, replaces the textbook with its UserItem and reloads the units.
 */
package com.cyvorio.teacher.modules.classes;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.UnitListModel;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.base.DynamicPagerAdapter;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.modules.homework.assign.AssignSelectPublisherFragment;
import com.cyvorio.teacher.modules.login.session.LoginService;
import com.cyvorio.teacher.modules.login.session.LoginStateListener;
import com.cyvorio.teacher.widgets.OnPageChangeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业分析页面(多个页面左右切换)
 */
public class AnalysisDetailFragment extends BaseUIFragment<AssignTaskModel> implements
        View.OnClickListener {
    /**作业分析的类型*/
    private int type;
    /**班级id*/
    private String classId;
    /**标题*/
    private String title;
    private ViewPager viewPager;
    private LoginService loginService;
    /**左侧标签*/
    private View tabClass;
    /**右侧标签*/
    private View tabStudent;
    /**教材名*/
    private TextView bookNameView;
    private DynamicPagerAdapter pagerAdapter;
    /**
     * Index of the highlighted tab, -1 until updateTabState first runs; selectTab compares against
     * it to skip a move to the tab already shown.
     */
    private int tabIndex = -1;
    /**
     * Current textbook; it starts as the cached user, is overwritten by the UserItem of each login
     * event, and its ids go into every unit-list request and into both child pages.
     */
    private UserItem bookInfo;

    /**
     * 根据index，动态修改Tab的背景的字体的颜色
     * @param index 参数index
     */
    private void updateTabState(int index) {
        // Stored before the switch, so an index other than 0 or 1 is recorded but changes no
        // highlight and sends no event; each call for 0 or 1, including the one from showUnitList
        // on every reload, records one statistics event.
        tabIndex = index;
        switch (index) {
            case 0:
                StatisticsHelper.onEvent("b_analysis_detail_tab_test", null);
                tabClass.setSelected(true);
                tabStudent.setSelected(false);
                break;
            case 1:
                StatisticsHelper.onEvent("b_analysis_detail_tab_student",null);
                tabClass.setSelected(false);
                tabStudent.setSelected(true);
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        // Read once here; afterwards only loginListener replaces bookInfo.
        bookInfo = UserCache.getUser();
        classId = getArguments().getString("class_id");
        title = getArguments().getString("title");
        type = getArguments().getInt("type");

        // The listener registered here lives as long as the fragment, not its view, and is removed
        // in onDestroyImpl.
        loginService = (LoginService) getService("com.knownbox.wb.teacher_login_service");
        loginService.getDispatcher().addLoginStateListener(loginListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_analysis_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        view.findViewById(R.id.title_back).setOnClickListener(this);

        view.findViewById(R.id.book_layout).setOnClickListener(this);
        bookNameView = (android.widget.TextView) view.findViewById(R.id.book_name);
        // Edition and book names are joined with no separator; loginListener writes the same
        // format when the book changes.
        bookNameView.setText(bookInfo.editionName + bookInfo.bookName);

        tabClass = view.findViewById(R.id.tab_class);
        // The left tab starts highlighted to match page 0, before updateTabState has set tabIndex.
        tabClass.setSelected(true);
        tabStudent = view.findViewById(R.id.tab_student);
        tabStudent.setSelected(false);

        tabClass.setOnClickListener(this);
        tabStudent.setOnClickListener(this);

        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        // The adapter gets no pages here; showUnitList fills it and attaches it to the pager once
        // units arrive.
        pagerAdapter = new DynamicPagerAdapter(getChildFragmentManager());

        // 延迟显示列表
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(2);
            }
        }, 200);
    }

    @Override
    public void onPreAction(int loaderId, int action) {
        
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);
        // Sends the analysis type, class and current textbook as a JSON body; a JSONException is
        // only logged, so the request still goes out with whichever keys were put before it.
        String url = ApiUrls.getAnalysisUnitListUrl();
        JSONObject paramsJsonObject = new JSONObject();
        try {
            // this.type is the analysis type from the arguments; the loaderId parameter is the load
            // id passed to loadData and is not sent.
            paramsJsonObject.put("type", this.type);
            paramsJsonObject.put("class_id", this.classId);
            paramsJsonObject.put("edition_id", this.bookInfo.editionId);
            paramsJsonObject.put("book_id", this.bookInfo.bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new DataRequester<UnitListModel>().post(url, paramsJsonObject.toString(),
                new UnitListModel());
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        // The cast matches the UnitListModel that onProcess passes to DataRequester.
        showUnitList((UnitListModel) result);
    }

    private void showUnitList(UnitListModel result) {
        // On a null result or an empty unit list nothing is touched, so the pages and tab state
        // already shown stay as they were.
        if (result != null && result.units.size() != 0) {
            // Both pages get the same unit list, type, class and textbook; only isLeftTab differs,
            // true giving per-unit class statistics and false giving per-unit student lists in
            // AnalysisScrollFragment.
            List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();
            Bundle bundle = new Bundle();
            bundle.putSerializable("UnitList", result);
            bundle.putInt("type", type);
            bundle.putString("class_id", classId);
            bundle.putString("edition_id", this.bookInfo.editionId);
            bundle.putString("book_id", this.bookInfo.bookId);
            bundle.putBoolean("isLeftTab", true);
            AnalysisScrollFragment classFragment = (AnalysisScrollFragment) AnalysisScrollFragment
                    .newFragment(getActivity(), AnalysisScrollFragment.class, bundle, AnimType.ANIM_NONE);

            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("UnitList", result);
            bundle2.putInt("type", type);
            bundle2.putString("class_id", classId);
            bundle2.putString("edition_id", this.bookInfo.editionId);
            bundle2.putString("book_id", this.bookInfo.bookId);
            bundle2.putBoolean("isLeftTab", false);
            AnalysisScrollFragment stuFragment = (AnalysisScrollFragment) AnalysisScrollFragment
                    .newFragment(getActivity(), AnalysisScrollFragment.class, bundle2, AnimType.ANIM_NONE);

            fragments.add(classFragment);
            fragments.add(stuFragment);
            // Replacing the fragment list and setting the adapter again rebuilds both pages when a
            // reload brings another textbook.
            pagerAdapter.setFragments(fragments);
            viewPager.setAdapter(pagerAdapter);
            // A reload (another book, a login event) must not register the listener twice.
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);
            // Returns to the left tab and sets the highlight and tabIndex to 0 directly, whatever
            // the listener does for this call.
            viewPager.setCurrentItem(0);
            updateTabState(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.book_layout:
                selectPublisher();
                break;
            case R.id.tab_class:
                selectTab(0);
                break;
            case R.id.tab_student:
                selectTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the publisher picker with this class's name and is_temp_select; loginListener compares
     * a login event's origin against the same class name.
     */
    private void selectPublisher() {
        Bundle arguments = new Bundle();
        arguments.putString("com_cyvorio_wordteacher_clazzname", AnalysisDetailFragment.class.getName());
        arguments.putBoolean("is_temp_select", true);
        AssignSelectPublisherFragment publisherFragment = (AssignSelectPublisherFragment)
                AssignSelectPublisherFragment.newFragment(getActivity(), AssignSelectPublisherFragment.class, arguments);
        showFragment(publisherFragment);
    }

    private void selectTab(int index) {
        // Only moves the pager; the highlight follows when the page-change listener calls
        // updateTabState, and a click on the current tab does nothing.
        if (tabIndex != index) {
            viewPager.setCurrentItem(index, true);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new OnPageChangeAdapter() {
        @Override
        public void onPageSelected(int index) {
            updateTabState(index);
        }
    };

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            // Views and adapter are dropped with the view, while loginListener stays registered
            // until onDestroyImpl.
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.setFragments(null);
            pagerAdapter = null;
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (loginService != null) {
            loginService.getDispatcher().removeLoginStateListener(loginListener);
        }
    }

    LoginStateListener loginListener = new LoginStateListener() {
        @Override
        public void onUserLoggedIn(final UserItem userItem, final String from) {
            // The update runs in a posted runnable instead of inside the dispatcher's call.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    // When the event's origin is this class's name, as passed by selectPublisher,
                    // the activity goes back twice before the book is updated; other origins only
                    // update and reload.
                    if (from != null && from.equals(AnalysisDetailFragment.class.getName())) {
                        AnalysisDetailFragment.this.getActivity().onBackPressed();
                        AnalysisDetailFragment.this.getActivity().onBackPressed();
                    }
                    AnalysisDetailFragment.this.bookInfo = userItem;
                    bookNameView.setText(userItem.editionName + userItem.bookName);
                    // Reloads units for the new textbook; showUnitList then rebuilds both tab
                    // pages and returns to the left tab.
                    loadData(0);
                }
            });
        }

        @Override
        public void onLoginError(String errorCode, String fromClass) {
            
        }
    };

}
