/*
 * Shows a swipeable intro of three text pages above a button that records the intro as seen and
 * opens the login page. The pager adapter builds each page as a plain centered TextView from
 * PAGES. The preference flag written by the button is read here, to jump to the last page on a
 * return visit, and by the splash page, to decide whether this page is shown at all.
 */
package com.cyvorio.teacher.modules.login;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.AssignTaskModel;

/**
 * 首次启动的介绍页，底部按钮进入登录页
 */
public class IntroduceFragment extends BaseUIFragment<AssignTaskModel> {

    /** 看过介绍页后置为true */
    public static final String PREF_INTRODUCED = "pref_introduced";

    /**
     * Page count and order come only from this array, so adding an entry adds a page with no other
     * change.
     */
    private static final String[] PAGES = {
            "布置单词、听力、口语和语法测验",
            "按测验、学生和题目查看报告",
            "组织班级比赛，查看班级学情"
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_introduce, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        ViewPager pager = (ViewPager) view.findViewById(R.id.introduce_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the TextView itself as the page key, so an identity
                // check is enough to match a view to its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setGravity(Gravity.CENTER);
                page.setTextSize(18);
                page.setText(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the TextView added in instantiateItem, so pages the pager drops do not
                // pile up in the container.
                container.removeView((View) object);
            }
        });
        // 看过介绍后再次进入（如退出登录后重启），直接停在最后一页
        if (PreferenceUtils.getBoolean(PREF_INTRODUCED, false)) {
            pager.setCurrentItem(PAGES.length - 1);
        }
        view.findViewById(R.id.introduce_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before navigating, so from then on the splash page skips
                // this fragment whenever the teacher is also logged in.
                PreferenceUtils.putBoolean(PREF_INTRODUCED, true);
                showFragment(BaseUIFragment.newFragment(getActivity(), LoginFragment.class, null));
            }
        });
    }
}
