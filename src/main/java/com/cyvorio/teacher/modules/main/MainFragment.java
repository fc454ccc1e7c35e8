/*
 * Builds the main screen: a bottom bar of four equal-width labels, each switching what is shown
 * above it. Three tabs are single child fragments, created on first selection and later shown or
 * hidden in one child transaction; the class tab instead uses a ViewPager with one page per class
 * from ClassInfoManager. selectTab is the only switch point, reached from label taps, from
 * onViewCreatedImpl and from CacheManager notices, and mCurrentTab records its result for later
 * calls and for onNewIntent. Class list events refresh the pager adapter, and both listeners are
 * registered in onCreateImpl and removed in onDestroyImpl.
 */
package com.cyvorio.teacher.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.classinfo.ClassInfoListener;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.util.CacheManager;
import com.cyvorio.teacher.modules.common.AssignTaskModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：底部标签栏切换作业、班级、锦标赛和我的页面
 */
public class MainFragment extends BaseUIFragment<AssignTaskModel> {

    private OnMainLoadListener mOnMainLoadListener;

    private LinearLayout mTabBar;
    private ViewPager mClassPager;
    private final List<Tab> mTabs = new ArrayList<Tab>();
    /**
     * Stays -1 until the first selectTab, so the selectTab(0) in onViewCreatedImpl is not skipped
     * as a repeat.
     */
    private int mCurrentTab = -1;

    private ClassInfoManager mClassInfoManager;

    /**
     * Added, removed and list-changed events all rebuild the class pager's pages; updated and
     * current-class events change nothing here.
     */
    private ClassInfoListener mClassInfoListener = new ClassInfoListener() {
        @Override
        public void onListChanged() {
            if (mClassPager != null && mClassPager.getAdapter() != null) {
                // Acts only after the class tab has been selected once, because selectTab creates
                // the adapter lazily.
                mClassPager.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onAdded(ClassInfoItem classInfo) {
            onListChanged();
        }

        @Override
        public void onRemoved(ClassInfoItem classInfo) {
            onListChanged();
        }

        @Override
        public void onUpdated(ClassInfoItem classInfo) {
        }

        @Override
        public void onCurrentChanged(ClassInfoItem classInfo) {
        }
    };

    /** CacheManager.notifyChange(what)：换到第 what 个标签（班级分析无数据时的“详情”给 0，作业） */
    private CacheManager.OnCacheChangeListener mCacheChangeListener = new CacheManager.OnCacheChangeListener() {
        @Override
        public void onCacheChange(int what, Object data) {
            // The value is used directly as a tab index, so senders must pass 0 to 3 for the four
            // tabs added in onViewCreatedImpl.
            selectTab(what);
        }
    };

    /** 一个首页标签：一个页面，或（班级）每个班级一页的翻页 */
    private static class Tab {
        String title;
        Class<? extends BaseUIFragment> pageClass;
        boolean perClass;
        TextView label;
        /**
         * Null until the tab is first selected; it stays null for the class tab, whose pages live
         * in the pager.
         */
        Fragment page;
    }

    public void setOnMainLoadListener(OnMainLoadListener listener) {
        this.mOnMainLoadListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        // When this service is absent, the class tab shows no pages because classes() returns an
        // empty list.
        mClassInfoManager = (ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses");
        if (mClassInfoManager != null) {
            mClassInfoManager.getDispatcher().addClassInfoListener(mClassInfoListener);
            // The class list is requested at creation, before the class tab is ever shown.
            mClassInfoManager.requestClassList();
        }
        CacheManager.addOnCacheChangeListener(mCacheChangeListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mTabBar = (LinearLayout) view.findViewById(R.id.main_tab_bar);
        mClassPager = (ViewPager) view.findViewById(R.id.main_class_pager);
        // 每个首页标签一行
        addTab("作业", MainTestFragment.class, false);
        addTab("班级", com.cyvorio.teacher.modules.classes.ClassAnalysisItemFragment.class, true);
        addTab("锦标赛", MainBankFragment.class, false);
        addTab("我", MainProfileFragment.class, false);
        if (!mTabs.isEmpty()) {
            selectTab(0);
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                if (mOnMainLoadListener != null) {
                    mOnMainLoadListener.onMainLoad();
                }
            }
        });
    }

    private void addTab(String title, Class<? extends BaseUIFragment> pageClass, boolean perClass) {
        final Tab tab = new Tab();
        tab.title = title;
        tab.pageClass = pageClass;
        tab.perClass = perClass;
        tab.label = new TextView(getActivity());
        tab.label.setText(title);
        tab.label.setGravity(Gravity.CENTER);
        tab.label.setPadding(0, 24, 0, 24);
        // Taken before the add, so it equals this tab's position in both mTabs and the bar.
        final int index = mTabs.size();
        tab.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        // Width 0 with weight 1 gives each label an equal share of the bar, a quarter each with
        // four tabs.
        mTabBar.addView(tab.label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mTabs.add(tab);
    }

    private void selectTab(int index) {
        // A repeated selection is ignored, including a CacheManager notice for the tab already
        // shown.
        if (index == mCurrentTab) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < mTabs.size(); i++) {
            Tab tab = mTabs.get(i);
            boolean selected = i == index;
            tab.label.setSelected(selected);
            tab.label.setTextColor(getResources().getColor(selected ? R.color.color_main_app : R.color.color_878787));
            if (tab.perClass) {
                // The class pager gets its adapter the first time the class tab is selected and
                // keeps it; after that only its visibility changes.
                if (selected && mClassPager.getAdapter() == null) {
                    mClassPager.setAdapter(newClassAdapter(tab.pageClass));
                }
                mClassPager.setVisibility(selected ? View.VISIBLE : View.GONE);
            } else if (selected && tab.page == null) {
                tab.page = newFragment(getActivity(), tab.pageClass, null, AnimType.ANIM_NONE);
                // shown once added (below), so the page hears setVisibleToUser(true) as on a later show
                tab.page.setUserVisibleHint(false);
                transaction.add(R.id.main_content, tab.page);
            } else if (tab.page != null) {
                if (selected) {
                    transaction.show(tab.page);
                } else {
                    transaction.hide(tab.page);
                }
            }
        }
        // commitAllowingStateLoss does not throw when the state has already been saved, which
        // matters because CacheManager notices can arrive at any time.
        transaction.commitAllowingStateLoss();
        mCurrentTab = index;
        Tab shown = mTabs.get(index);
        // Only a page added in this call still has a false hint; pending transactions run first,
        // so the page is attached when it receives true.
        if (shown.page != null && !shown.page.getUserVisibleHint()) {
            getChildFragmentManager().executePendingTransactions();
            shown.page.setUserVisibleHint(true);
        }
    }

    /** 班级标签：ClassInfoManager中的每个班级一页（参数 classItem） */
    private PagerAdapter newClassAdapter(final Class<? extends BaseUIFragment> pageClass) {
        // FragmentStatePagerAdapter keeps only saved state for pages out of view, so class pages
        // can be rebuilt later through getItem with their classItem argument.
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // getItem reads the live list, so a position is valid only while it matches
                // getCount at that moment.
                args.putParcelable("classItem", classes().get(position));
                return newFragment(getActivity(), pageClass, args, AnimType.ANIM_NONE);
            }

            @Override
            public int getCount() {
                return classes().size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return classes().get(position).className;
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all
                // current pages, so a removed or reordered class never leaves a stale page.
                return POSITION_NONE;
            }
        };
    }

    private List<ClassInfoItem> classes() {
        List<ClassInfoItem> list = mClassInfoManager == null ? null : mClassInfoManager.getClassList();
        // Never returns null; with no manager or no list, the pager has zero pages.
        return list == null ? new ArrayList<ClassInfoItem>() : list;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 交给当前标签页处理
        if (mCurrentTab >= 0 && mTabs.get(mCurrentTab).page instanceof BaseUIFragment) {
            ((BaseUIFragment<?>) mTabs.get(mCurrentTab).page).onNewIntent(intent);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (mClassInfoManager != null) {
            // Removing both listeners stops ClassInfoManager and CacheManager from calling into a
            // destroyed page.
            mClassInfoManager.getDispatcher().removeClassInfoListener(mClassInfoListener);
        }
        CacheManager.removeOnCacheChangeListener(mCacheChangeListener);
    }

    public interface OnMainLoadListener {
        /** 首页已显示 */
        void onMainLoad();
    }
}
