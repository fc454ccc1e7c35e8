/*
 * Base fragment adding key handling, service lookup and a few no-op hooks on top of SafeFragment.
 * Key events go through the final dispatchKeyEvent, which calls the overridable handleKeyEvent.
 * Services resolve first through the framework's ServiceLocator and then through the host
 * Activity.
 */
package com.solsabex.framework.app.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solsabex.framework.service.Framework;
import com.solsabex.framework.service.ServiceLocator;

public class BaseFragment extends SafeFragment {
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    /**
     * 此方法返回true时，表示本fragment消费了键盘输入
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 业务代码请重载handleKeyEvent；处理出错时视为已消费
     */
    public final boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        // Anything thrown by handleKeyEvent is swallowed and reported as consumed, so callers
        // treat the key as handled.
        try {
            return handleKeyEvent(keyCode, event);
        } catch (Throwable t) {
            return true;
        }
    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 记录页面可见性变化
     */
    public void logVisibility(boolean visible) {
        log("Visible: " + visible);
    }

    public void setContentRect(Rect rect) {
        // DO NOTHING.
    }

    /**
     * 接受新的intent
     *
     * @param intent 新的intent
     */
    public void onNewIntent(Intent intent) {
        // DO NOTHING.
    }

    /**
     * 先从框架的服务中查找，找不到时再取Activity的系统服务
     */
    public Object getService(String name) {
        ServiceLocator locator = Framework.getInstance().getServiceLocator();
        Object service = null;
        // The assignment inside the condition lets both a null locator and a null result fall
        // through to the Activity.
        if (locator != null && (service = locator.getService(name)) != null) {
            return service;
        }
        // Before attach or after detach there is no Activity, so the lookup ends with null.
        if (getActivity() == null) {
            return null;
        }
        return getActivity().getSystemService(name);
    }
}
