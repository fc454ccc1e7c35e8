/*
 * Shows the teacher's current class and textbook above a pager with one page per unit of that
 * class. Class choice goes through ClassInfoManager's dispatcher. onViewCreatedImpl asks for the
 * class list, and classChangeListener picks a class and announces it with notifyCurrentChanged.
 * onCurrentChanged then stores it in currentClass and starts task 1, whose unit response is kept
 * in testInfo and turned into pages by setupPages. A login event and a local match-changed
 * broadcast both reload task 1 for the current class, and onDestroyImpl removes the listeners and
 * the receiver.
 */
package com.cyvorio.teacher.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.BroadcastUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.BookUnitsResponse;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.classinfo.ClassInfoListener;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.modules.base.DynamicPagerAdapter;
import com.cyvorio.teacher.modules.classes.AddGradeClassFragment;
import com.cyvorio.teacher.modules.homework.HomeUnitItemFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignSelectPublisherFragment;
import com.cyvorio.teacher.modules.login.session.LoginService;
import com.cyvorio.teacher.modules.login.session.LoginStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面作业
 */
public class MainTestFragment extends BaseUIFragment<AssignTaskModel> {
    private final int mode = 1;
    private TextView classNameView, classCountView, textbookNameView;
    private ViewPager viewPager;
    private PopupWindow classPopup;
    private ClassInfoManager classManager;
    private LoginService loginService;
    /**
     * Latest list from classManager; the popup maps its menu positions straight to indexes in this
     * list.
     */
    private List<ClassInfoItem> classList;
    /**
     * The selected class, which is null before the first selection and when the teacher has no
     * classes; only selectClass sets it, and only the class listener clears it.
     */
    private ClassInfoItem currentClass;
    /**
     * The last unit response for the current class, read by setupPages.
     */
    private BookUnitsResponse testInfo;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        classManager = (ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses");
        classManager.getDispatcher().addClassInfoListener(classChangeListener);

        loginService = (LoginService) getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getDispatcher().addLoginStateListener(loginListener);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_main_test, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle bundle) {
        super.onViewCreatedImpl(contentView, bundle);
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        classNameView = (TextView) contentView.findViewById(R.id.class_name);
        classCountView = (TextView) contentView.findViewById(R.id.class_count);
        textbookNameView = (TextView) contentView.findViewById(R.id.jiaocai_name);
        textbookNameView.setOnClickListener(clickListener);
        contentView.findViewById(R.id.class_layout).setOnClickListener(clickListener);
        classManager.requestClassList();
        getUIFragmentHelper().getTitleBar().hide();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.teacher_match_changed");
        BroadcastUtils.registerLocalReceiver(matchChangedReceiver, filter);
    }

    private BroadcastReceiver matchChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cyvorio.teacher_match_changed".equals(intent.getAction())) {
                // Reloads the units of the class already shown; setupPages then rebuilds the pages
                // and picks the page again.
                loadData(1, 2, currentClass.classId);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.class_layout:
                    StatisticsHelper.onEvent("b_test_main_switch_class", null);
                    showClassPopup();
                    break;
                case R.id.jiaocai_name:
                    openTextbookSelect();
                    break;
            }

        }
    };

    /**
     * 登录监听
     */
    LoginStateListener loginListener = new LoginStateListener() {
        @Override
        public void onUserLoggedIn(final UserItem userItem, final String openFragmentClassName) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    // When the login flow was started under this class's name, two back presses
                    // pop the screens opened on top; openTextbookSelect passes exactly that name.
                    if (openFragmentClassName != null) {
                        if (openFragmentClassName.equals(MainTestFragment.class.getName())) {
                            getActivity().onBackPressed();
                            getActivity().onBackPressed();
                        }
                    }
                    // The cached user wins for the textbook label, and the logged-in item is used
                    // only when the cache is empty; edition and book go on two lines.
                    if (UserCache.getUser() == null) {
                        textbookNameView.setText(userItem.editionName + "\n" + userItem.bookName);
                    } else {
                        textbookNameView.setText(UserCache.getUser().editionName + "\n" + UserCache.getUser().bookName);
                    }
                    // A teacher without a class has no units to load.
                    if (currentClass != null) {
                        loadData(1, 2, currentClass.classId);
                    }
                }
            });
        }

        @Override
        public void onLoginError(String errorCode, String fromClass) {

        }
    };

    private void setupPages() {
        List<UnitInfo> list = testInfo.units;
        // Keeps about half the pages alive on each side; for example, 6 units give a limit of
        // 6/2+1 = 4. The negative margin makes neighbouring pages overlap by 5dp.
        viewPager.setOffscreenPageLimit(list.size() / 2 + 1);
        viewPager.setPageMargin(-DensityUtils.dip2px(5.0F));

        DynamicPagerAdapter pagerAdapter = new DynamicPagerAdapter(getChildFragmentManager());
        List<BaseUIFragment> fragments = new ArrayList<>();
        int selectIndex = 0;
        // Builds one HomeUnitItemFragment per unit, each given its UnitInfo and the current class
        // id.
        for (int i = 0; i < list.size(); i++) {
            Bundle args = new Bundle();
            args.putSerializable("unitInfo", list.get(i));
            args.putString("bundle_match_classid", currentClass.classId);// 传入classid
            fragments.add(
                    BaseUIFragment.newFragment(getActivity(), HomeUnitItemFragment.class, args,
                            BaseUIFragment.AnimType.ANIM_NONE));
            // The pager opens on the unit whose id equals unitIdCursor. With no cursor or no match
            // it opens on the first unit, and if several match, the last one wins.
            if (!TextUtils.isEmpty(testInfo.unitIdCursor) && testInfo.unitIdCursor.equals(list.get(i).unitId)) {
                selectIndex = i;
            }
        }
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectIndex, true);
        // Unlike the login listener, this joins the edition and book names with no separator.
        textbookNameView.setText(testInfo.editionName + testInfo.bookName);
    }

    private ClassInfoListener classChangeListener = new ClassInfoListener() {

        @Override
        public void onListChanged() {
            showContent();

            classList = classManager.getClassList();
            // For a non-empty list with no current class, the id saved by selectClass is restored;
            // a saved id equal to the second class's id gives index 1, and index 0 is used
            // otherwise. With a current class, it is looked up again by id to get the manager's
            // item, or the first class is taken if it is gone.
            if (classList != null && classList.size() != 0) {
                if (currentClass == null) {
                    int index = 0;
                    String classid = PreferenceUtils.getString("pref_select_class");
                    if (!TextUtils.isEmpty(classid)) {
                        for (int i = 0; i < classList.size(); i++) {
                            if (classid.equals(classList.get(i).classId)) {
                                index = i;
                                break;
                            }
                        }
                    }
                    ClassInfoItem classInfo = classList.get(index);
                    // The choice is announced rather than applied here; onCurrentChanged does the
                    // work.
                    classManager.getDispatcher().notifyCurrentChanged(classInfo);
                } else {
                    ClassInfoItem classInfo = classManager.getClassById(currentClass.classId) != null ? classManager.getClassById(currentClass.classId) : classList.get(0);
                    classManager.getDispatcher().notifyCurrentChanged(classInfo);
                }
            } else {
                // With no classes, currentClass is cleared and null is announced, which
                // onCurrentChanged ignores, so the labels and pages keep their old content.
                currentClass = null;
                classManager.getDispatcher().notifyCurrentChanged(null);
            }
        }

        @Override
        public void onAdded(ClassInfoItem item) {
            classList = classManager.getClassList();
            // A newly added class becomes the current one.
            classManager.getDispatcher().notifyCurrentChanged(item);
        }

        @Override
        public void onRemoved(ClassInfoItem item) {
            classList = classManager.getClassList();
            // Uses a reference comparison: only when the removed object is the current one does
            // the selection move, to the first remaining class or to null.
            if (currentClass != null && item != null && currentClass == item) {
                if (classList.size() > 0) {
                    ClassInfoItem classInfo = classList.get(0);
                    classManager.getDispatcher().notifyCurrentChanged(classInfo);
                } else {
                    currentClass = null;
                    classManager.getDispatcher().notifyCurrentChanged(null);
                }
            }
        }

        @Override
        public void onUpdated(ClassInfoItem item) {
            // Refreshes the labels and the saved id without reloading units.
            selectClass(item, false);
        }

        @Override
        public void onCurrentChanged(ClassInfoItem clazzInfo) {
            // Null announcements are ignored; a real class is applied, its units are reloaded, and
            // it is then handed back to the manager as current.
            if (clazzInfo != null) {
                selectClass(clazzInfo, true);
                classManager.setCurrentClass(clazzInfo);
            }
        }
    };

    private void selectClass(ClassInfoItem clazzInfo, boolean isChange) {
        // Saved so that onListChanged can restore this class when no class is current yet.
        PreferenceUtils.setString("pref_select_class", clazzInfo.classId);
        currentClass = clazzInfo;
        if (classList != null && classList.size() > 0) {
            // Copies the new name into the list entry with the same id, so the popup shows it even
            // when clazzInfo is a different object.
            for (int i = 0; i < classList.size(); i++) {
                if (classList.get(i).classId.equals(clazzInfo.classId)) {
                    classList.get(i).className = clazzInfo.className;
                    break;
                }
            }
        }
        classNameView.setText(currentClass.className);
        classCountView.setText("共" + currentClass.studentCount + "人");

        // Only a real change reloads units; onUpdated passes false.
        if (isChange) {
            loadData(1, 2, currentClass.classId);
        }
    }

    private void showClassPopup() {
        // There is nothing to choose without classes, so no popup opens.
        if (classList == null || classList.size() == 0) {
            return;
        }
        // The arrow points up while the popup is open, and onDismiss turns it back down.
        Drawable up = getResources().getDrawable(R.drawable.bt_question_link_array_up);
        up.setBounds(0, 0, up.getIntrinsicWidth(), up.getIntrinsicHeight());
        classNameView.setCompoundDrawables(null, null, up, null);
        List<com.solsabex.framework.app.fragment.ListDialogFragment.MenuItem> menuItems = new ArrayList<>();
        // Index of the current class, found by reference; it stays -1 when no item matches.
        int selectedItem = -1;
        for (int i = 0; i < classList.size(); i++) {
            ClassInfoItem item = classList.get(i);
            menuItems.add(new com.solsabex.framework.app.fragment.ListDialogFragment.MenuItem(0, R.drawable.icon_assign_word_item_select,
                    item.className, "" + item.studentCount));
            if (currentClass != null && currentClass == item) {
                selectedItem = i;
            }
        }
        // The add-class entry is appended last, so every position before it equals a classList
        // index.
        menuItems.add(new com.solsabex.framework.app.fragment.ListDialogFragment.MenuItem(0, R.drawable.icon_add_class, "新建班群", ""));
        classPopup = DialogHelper.showClassSelectPopup(getActivity(), selectedItem, menuItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the add-class entry, and any other position picks and
                // announces that class; the popup closes in both cases.
                if (position == parent.getCount() - 1) {
                    openAddClass();
                } else {
                    ClassInfoItem classInfo = classList.get(position);
                    classManager.getDispatcher().notifyCurrentChanged(classInfo);
                }
                classPopup.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classPopup.dismiss();
            }
        });
        classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Drawable down = getResources().getDrawable(R.drawable.bt_question_link_array_down);
                down.setBounds(0, 0, down.getIntrinsicWidth(), down.getIntrinsicHeight());
                classNameView.setCompoundDrawables(null, null, down, null);
            }
        });
        classPopup.showAsDropDown(classCountView, 0, DensityUtils.dip2px(16.0F));
    }

    private void openAddClass() {
        Bundle args = new Bundle();
        args.putInt("type", 1);
        AddGradeClassFragment fragment = (AddGradeClassFragment) Fragment.instantiate(getActivity(),
                AddGradeClassFragment.class.getName(), args);
        fragment.setOnAddClassListener(new AddGradeClassFragment.OnAddClassListener() {

            @Override
            public void onAddClass(String grade, String className) {

            }
        });
        showFragment(fragment);
    }

    private void openTextbookSelect() {
        Bundle args = new Bundle();
        args.putString("com_cyvorio_wordteacher_clazzname", MainTestFragment.class.getName());
        AssignSelectPublisherFragment fragment = (AssignSelectPublisherFragment) BaseUIFragment.newFragment(getActivity(),
                AssignSelectPublisherFragment.class, args);
        showFragment(fragment);
    }

    @Override
    public com.solsabex.framework.network.DataResult onProcess(int taskId, int command, Object... params) {
        super.onProcess(taskId, command, params);
        com.solsabex.framework.network.DataResult result = null;
        if (taskId == 1) {
            String url = ApiUrls.getClassUnitsUrl((String) params[0]);
            DataRequester<BookUnitsResponse> requester = new DataRequester<>();
            result = requester.get(url, new BookUnitsResponse(), -1);
        }
        return result;
    }

    @Override
    public void onGet(int taskId, int command, DataResult result, Object... params) {
        super.onGet(taskId, command, result, params);
        if (taskId == 1) {
            // The response replaces testInfo, and the pages are rebuilt from it.
            testInfo = (BookUnitsResponse) result;
            setupPages();
        }
    }

    @Override
    public void onFail(int taskId, int command, DataResult result, Object... params) {
        // Failures only reach the base class, so the pages keep their last content.
        super.onFail(taskId, command, result, params);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Undoes the listener registrations made in onCreateImpl and the receiver registration
        // made in onViewCreatedImpl.
        if (loginService != null) {
            loginService.getDispatcher().removeLoginStateListener(loginListener);
        }
        if (classManager != null) {
            classManager.getDispatcher().removeClassInfoListener(classChangeListener);
        }
        if (matchChangedReceiver != null) {
            BroadcastUtils.unregisterLocalReceiver(matchChangedReceiver);
        }
    }
}
