/*
 * Hosts all pages in one activity: onCreate puts a page container above a hidden debug panel,
 * creates the NavigationStack on that container, then calls the onNavigateReady hook. Pages find
 * the stack as the "navigate_svs" service. The top page sees key presses first; back then closes
 * that page, and leaves the activity only when at most one page remains.
 */
package com.solsabex.framework.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.UIFragmentHelper;
import com.solsabex.framework.service.Framework;
import com.solsabex.framework.service.ServiceLocator;
import com.solsabex.framework.service.navigate.NavigationStack;

/**
 * 单Activity的页面容器：所有页面放在一个容器里，由NavigationStack（服务 "navigate_svs"）管理；
 * 另有一个调试面板（main_debug_panel / main_debug_txt / main_debug_clear），默认隐藏。
 */
public class NavigateActivity extends FragmentActivity {

    private static final String TAG = "NavigateActivity";

    private NavigationStack navigationStack;
    private FrameLayout pageContainer;
    private TextView debugTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The debug panel stands below the pages, so it covers none of them (the bottom tabs).
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pageContainer = new FrameLayout(this);
        // The stack and fragment transactions address the container by id, so it needs one even
        // though no layout file declares it.
        pageContainer.setId(View.generateViewId());
        root.addView(pageContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buildDebugPanel(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        navigationStack = new NavigationStack(this, pageContainer.getId());
        onNavigateReady();
    }

    private View buildDebugPanel() {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setBackgroundColor(0xcc000000);
        panel.setId(appId("main_debug_panel"));
        panel.setVisibility(View.GONE);
        debugTextView = new TextView(this);
        debugTextView.setId(appId("main_debug_txt"));
        debugTextView.setTextColor(Color.WHITE);
        debugTextView.setMaxLines(6);
        panel.addView(debugTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView clear = new TextView(this);
        clear.setId(appId("main_debug_clear"));
        clear.setText("清除");
        clear.setTextColor(Color.WHITE);
        clear.setPadding(24, 12, 24, 12);
        panel.addView(clear, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    /** 应用资源里声明的id（框架不依赖应用的R） */
    private int appId(String name) {
        // getIdentifier returns 0 when the app declares no id of that name; a generated id then
        // keeps the view addressable.
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    /**
     * 页面栈已建立，可以显示页面
     */
    public void onNavigateReady() {
    }

    /**
     * 为页面创建辅助类，子类可返回自己的UIFragmentHelper
     */
    public UIFragmentHelper getUIFragmentHelper(BaseFragment fragment) {
        // Other fragment types get no helper; BaseUIFragment then builds a default one itself.
        if (fragment instanceof BaseUIFragment) {
            return new UIFragmentHelper((BaseUIFragment<?>) fragment);
        }
        return null;
    }

    /**
     * 显示页面
     */
    public void showFragment(BaseFragment fragment) {
        // Sub-pages are attached to this activity and pushed on the NavigationStack; any other
        // fragment is added straight into the container without the stack, and null is ignored.
        if (fragment instanceof BaseSubFragment) {
            ((BaseSubFragment) fragment).attach(this, null);
            navigationStack.push((BaseSubFragment) fragment);
        } else if (fragment != null) {
            // commitAllowingStateLoss lets this run after the activity saved its state, at the
            // cost that the addition may be lost if the activity is later restored.
            getSupportFragmentManager().beginTransaction().add(pageContainer.getId(), fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * 移除当前页面之下的所有页面
     */
    public void removeHistoryFragments() {
        navigationStack.removeHistory();
    }

    public BaseFragment getTopFragment() {
        return navigationStack.getTop();
    }

    public NavigationStack getNavigationStack() {
        return navigationStack;
    }

    /**
     * 追加一行调试日志
     */
    public void appendLog(String log) {
        Log.d(TAG, log);
        if (debugTextView != null) {
            CharSequence old = debugTextView.getText();
            debugTextView.setText(old.length() == 0 ? log : old + "\n" + log);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        // Back is excluded so the top page sees it once, through onBackPressed, which the default
        // key handling triggers; a page returning true consumes any other key.
        if (keyCode != KeyEvent.KEYCODE_BACK && top != null && top.dispatchKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回：栈顶页面先处理返回键，不处理时关闭栈顶页面；只剩一个页面时退出
     */
    @Override
    public void onBackPressed() {
        BaseFragment top = getTopFragment();
        // A synthetic ACTION_DOWN back event is offered first; if the page consumes it, nothing
        // closes.
        if (top != null && top.dispatchKeyEvent(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
            return;
        }
        // With two or more pages, a BaseUIFragment closes through its own finish so subclass
        // overrides run, and other pages are popped directly; with one page or none, the default
        // handling leaves the activity.
        if (navigationStack.size() > 1) {
            if (top instanceof BaseUIFragment) {
                ((BaseUIFragment<?>) top).finish();
            } else {
                navigationStack.pop();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public Object getSystemService(String name) {
        // The stack is served under this name without going through the locator, so pages can find
        // it even when no locator is set.
        if ("navigate_svs".equals(name)) {
            return navigationStack;
        }
        // Names the locator lacks, or all names when there is no locator, fall through to the
        // platform's system services.
        ServiceLocator locator = Framework.getInstance().getServiceLocator();
        if (locator != null) {
            Object service = locator.getService(name);
            if (service != null) {
                return service;
            }
        }
        return super.getSystemService(name);
    }
}
