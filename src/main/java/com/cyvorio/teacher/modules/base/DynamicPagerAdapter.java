/*
 * Feeds a ViewPager from a replaceable list of fragments. setFragments swaps the list and calls
 * notifyDataSetChanged. getItemPosition then answers POSITION_NONE for any fragment not in the new
 * list, so the pager drops it. getItem and getCount read the current list.
 */
package com.cyvorio.teacher.modules.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面列表可整体替换的ViewPager适配器：替换时移除旧页面，新页面重新创建
 */
public class DynamicPagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;

    private List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();

    public DynamicPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    /**
     * 替换全部页面；null表示没有页面
     */
    public void setFragments(List<BaseUIFragment> fragments) {
        // Old pages are removed at once, so no saved state of theirs is handed to the new pages.
        if (!this.fragments.isEmpty()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (BaseUIFragment f : this.fragments) {
                if (f.isAdded()) {
                    ft.remove(f);
                }
            }
            ft.commitAllowingStateLoss();
            // Runs the removal now rather than later, so it is done before the pager rebuilds its
            // pages.
            fragmentManager.executePendingTransactions();
        }
        // Stores a copy, so later changes to the caller's list do not change the pages behind the
        // pager's back.
        this.fragments = fragments == null ? new ArrayList<BaseUIFragment>() : new ArrayList<BaseUIFragment>(fragments);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}
