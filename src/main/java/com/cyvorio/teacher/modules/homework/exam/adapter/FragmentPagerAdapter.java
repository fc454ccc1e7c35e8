/*
 * Pages a caller-supplied list of BaseSubFragment objects through a FragmentStatePagerAdapter, one
 * page per list entry. setFragments must run before the adapter is attached, because getCount and
 * getItem read the list directly and a null list throws.
 */
package com.cyvorio.teacher.modules.homework.exam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solsabex.framework.app.fragment.BaseSubFragment;

import java.util.List;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<BaseSubFragment> fragments;

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<BaseSubFragment> fragments){
        this.fragments = fragments;
    }


    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
