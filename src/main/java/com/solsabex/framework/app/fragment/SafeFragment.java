/*
 * Apart from onCreateView, each lifecycle override calls the support Fragment's own method first,
 * outside the try, and then its *Impl hook inside it, so only failures from the hooks reach
 * onError. Throwable is caught, so errors as well as exceptions end up there.
 */
package com.solsabex.framework.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 安全的Fragment：生命周期回调转到各个*Impl方法，其中抛出的异常交给onError处理，不会使程序崩溃
 */
public class SafeFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            onCreateImpl(savedInstanceState);
        } catch (Throwable t) {
            onError(t);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base onCreateView is not called and the inflater is not passed on; the hook builds
        // the view itself.
        try {
            return onCreateViewImpl(container, savedInstanceState);
        } catch (Throwable t) {
            // A failing hook leaves the page with no view.
            onError(t);
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            onViewCreatedImpl(view, savedInstanceState);
        } catch (Throwable t) {
            onError(t);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            onResumeImpl();
        } catch (Throwable t) {
            onError(t);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            onPauseImpl();
        } catch (Throwable t) {
            onError(t);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            onDestroyViewImpl();
        } catch (Throwable t) {
            onError(t);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            onDestroyImpl();
        } catch (Throwable t) {
            onError(t);
        }
    }

    /**
     * Runs after the support Fragment's onCreate has finished.
     */
    public void onCreateImpl(Bundle savedInstanceState) {
    }

    /**
     * 创建页面的View
     */
    public View onCreateViewImpl(ViewGroup container, Bundle savedInstanceState) {
        // Returning null by default means a page that does not override this gets no view.
        return null;
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
    }

    public void onResumeImpl() {
    }

    public void onPauseImpl() {
    }

    public void onDestroyViewImpl() {
    }

    public void onDestroyImpl() {
    }

    /**
     * 生命周期方法中抛出的异常
     */
    public void onError(Throwable t) {
        // Logs with the class's simple name as the tag.
        Log.e(getClass().getSimpleName(), "fragment error", t);
    }

    public void log(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }
}
