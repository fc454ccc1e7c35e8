/*
 * Feeds a ViewPager from a fixed list of fragments, one page per item, in list order.
 */
package com.solsabex.framework.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定一组Fragment的ViewPager适配器
 */
public class SimplePagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private List<T> items = new ArrayList<T>();

    public SimplePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setItems(List<T> items) {
        // The list is kept as given rather than copied, and null becomes empty; after changing it
        // in place, callers must notify the adapter themselves.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
