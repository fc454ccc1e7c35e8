package com.cyvorio.teacher.widgets;

import android.support.v4.view.ViewPager;

/**
 * ViewPager.OnPageChangeListener with empty bodies, so a listener overrides only what it needs.
 */
public class OnPageChangeAdapter implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
