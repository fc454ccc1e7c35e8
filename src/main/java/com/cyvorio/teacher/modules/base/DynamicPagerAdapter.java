package com.cyvorio.teacher.modules.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.List;

/**
 * 页面可替换的ViewPager适配器: setFragments replaces the pages (null clears them). The old pages
 * are removed from the fragment manager first, and every page reports POSITION_NONE, so the pager
 * rebuilds its pages from the new list.
 */
public class DynamicPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager mFragmentManager;

    private List<BaseUIFragment> mFragments;

    public DynamicPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    public void setFragments(List<BaseUIFragment> fragments) {
        if (mFragments != null && !mFragments.isEmpty()) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            for (BaseUIFragment f : mFragments) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
            if (!mFragmentManager.isDestroyed()) {
                mFragmentManager.executePendingTransactions();
            }
        }
        mFragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Pages are tagged by identity, so a new page at an old position is not mistaken for the
        // removed one.
        return System.identityHashCode(mFragments.get(position));
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
