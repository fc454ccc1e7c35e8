/*
 * Builds standard pages on top of BaseSubFragment: each page's view stacks a title bar above a
 * body in which its content, an empty view and a loading view overlap, all three taken from a
 * helper the hosting NavigateActivity may supply. Pages open and close through the
 * NavigationStack, slide in once on first show, and pass visibility changes down to visible child
 * pages. loadData runs the cache read, the request and the cache write on a shared background
 * pool, then posts results to the main thread, where the destroyed flag set in onDestroyImpl
 * decides between result callbacks and onRequestCancelled.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.cache.CacheRequest;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.service.navigate.NavigationStack;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 标准页面：标题栏 + 内容 + 空白页 + 加载页，页面的创建与跳转，以及数据加载流程：
 * <pre>
 * loadData(loaderId, action, params)
 *   → onPreAction            (UI线程，默认显示加载页)
 *   → buildCacheRequest      (UI线程，返回null表示不读缓存)
 *   → onCacheLoaded          (UI线程，读到缓存时；请求成功后新结果写入缓存)
 *   → onProcess              (后台线程，返回请求结果)
 *   → onGet / onFail         (UI线程，result.isAvailable() 时 onGet，否则 onFail)
 * </pre>
 * 页面已关闭时结果不再分发，改为回调onRequestCancelled。
 */
public class BaseUIFragment<T extends UIFragmentHelper> extends BaseSubFragment {

    /**
     * 页面进入的动画
     */
    public enum AnimType {
        /** 无动画 */
        ANIM_NONE,
        /** 从右侧滑入（默认） */
        RIGHT_TO_LEFT,
        /** 从底部升起 */
        BOTTOM_TO_TOP
    }

    /** 嵌入在其他页面中的页面，没有标题栏 */
    public static final int TITLE_STYLE_EMBEDDED = 1;

    /**
     * One cached pool serves the loads of all pages; its daemon threads are named page-loader-1,
     * page-loader-2 and so on.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        // Guarded by the synchronized newThread, since the pool may create threads from several
        // callers at once.
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "page-loader-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * All load callbacks are posted here, so they run on the UI thread in the order they were
     * posted.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected LayoutInflater layoutInflater;

    private T uiFragmentHelper;
    private AnimType animType = AnimType.RIGHT_TO_LEFT;
    private int titleStyle = 0;
    private boolean statusBarTint;
    /**
     * Set by the base onGet; decides whether onFail shows the error in the empty view or as a
     * toast.
     */
    private boolean contentLoaded;
    /**
     * Set at the start of onDestroyImpl and never cleared; isAlive reads it on the main thread.
     */
    private boolean destroyed;
    /**
     * Kept per instance, so a page animates only the first time it enters.
     */
    private boolean enterAnimationPlayed;

    /**
     * 创建页面
     *
     * @param args 页面参数，可为null
     */
    public static BaseUIFragment newFragment(Context context, Class<? extends BaseUIFragment> cls, Bundle args) {
        return newFragment(context, cls, args, AnimType.RIGHT_TO_LEFT);
    }

    public static BaseUIFragment newFragment(Context context, Class<? extends BaseUIFragment> cls, Bundle args,
                                             AnimType animType) {
        // Fragment.instantiate builds the page through its public no-argument constructor and sets
        // args as its arguments, so pages must keep such a constructor.
        BaseUIFragment fragment = (BaseUIFragment) Fragment.instantiate(context, cls.getName(), args);
        fragment.setAnimationType(animType);
        return fragment;
    }

    /**
     * 页面辅助类，由NavigateActivity.getUIFragmentHelper提供
     */
    @SuppressWarnings("unchecked")
    public T getUIFragmentHelper() {
        // Built once and cached: the NavigateActivity may supply its own helper, otherwise a
        // default UIFragmentHelper is used; the cast is unchecked, so a page declaring a narrower
        // T relies on the activity returning that type.
        if (uiFragmentHelper == null) {
            Activity activity = getActivity();
            if (activity instanceof NavigateActivity) {
                uiFragmentHelper = (T) ((NavigateActivity) activity).getUIFragmentHelper(this);
            }
            if (uiFragmentHelper == null) {
                uiFragmentHelper = (T) new UIFragmentHelper(this);
            }
        }
        return uiFragmentHelper;
    }

    public TitleBar getTitleBar() {
        return getUIFragmentHelper().getTitleBar();
    }

    /**
     * 取服务，同getService
     */
    public Object getSystemService(String name) {
        return getService(name);
    }

    public void setAnimationType(AnimType animType) {
        this.animType = animType == null ? AnimType.ANIM_NONE : animType;
    }

    public AnimType getAnimationType() {
        return animType;
    }

    /**
     * 页面样式，1 表示嵌入在其他页面中（没有标题栏），0 为普通页面
     */
    public void setTitleStyle(int style) {
        this.titleStyle = style;
        // Before the view exists, onCreateViewImpl reads titleStyle and leaves the title bar out;
        // after that only the embedded style has an effect, hiding the bar, and switching back to
        // 0 does not show it again.
        if (getView() != null && style == TITLE_STYLE_EMBEDDED) {
            getTitleBar().setVisibility(View.GONE);
        }
    }

    public int getTitleStyle() {
        return titleStyle;
    }

    /**
     * 状态栏使用标题栏的颜色
     */
    public void enableStatusBarTint(boolean enable) {
        // Read only while the view is created, so it must be set before that.
        this.statusBarTint = enable;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        layoutInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public final View onCreateViewImpl(ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        T helper = getUIFragmentHelper();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Touches on the page must not reach the pages below it.
        root.setClickable(true);
        root.setBackgroundColor(Color.WHITE);
        if (titleStyle != TITLE_STYLE_EMBEDDED) {
            TitleBar titleBar = helper.getTitleBar();
            // The helper and its views outlive a destroyed view, so each is removed from its old
            // parent first; adding a view that still has a parent throws IllegalStateException.
            detach(titleBar);
            root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FrameLayout body = new FrameLayout(context);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        View content = onCreateViewImpl(savedInstanceState);
        if (content != null) {
            detach(content);
            body.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Added after the content, with the loading view added last, so the loading view covers
        // the empty view, which covers the content.
        EmptyView emptyView = helper.getEmptyView();
        detach(emptyView);
        body.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LoadingView loadingView = helper.getLoadingView();
        detach(loadingView);
        body.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // On Lollipop and later the status bar takes the title bar's colour, but only when that
        // background is a plain ColorDrawable, as other drawables have no single colour to read.
        if (statusBarTint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null
                && titleStyle != TITLE_STYLE_EMBEDDED && helper.getTitleBar().getBackground() instanceof
                android.graphics.drawable.ColorDrawable) {
            getActivity().getWindow().setStatusBarColor(
                    ((android.graphics.drawable.ColorDrawable) helper.getTitleBar().getBackground()).getColor());
        }
        return root;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 创建页面内容（不含标题栏等）
     */
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return null;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the first appearance slides in; a page shown again after the one above it closed
        // stays in place.
        if (!enter || animType == AnimType.ANIM_NONE || enterAnimationPlayed) {
            return null;
        }
        enterAnimationPlayed = true;
        Animation animation;
        if (animType == AnimType.BOTTOM_TO_TOP) {
            // Fractions are relative to the page's own size: BOTTOM_TO_TOP starts one page height
            // below (y from 1 to 0), the default starts one page width to the right (x from 1 to
            // 0), and both take 250 ms.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        }
        animation.setDuration(250);
        return animation;
    }

    @Override
    public void onDestroyImpl() {
        // Set before super so any result posted after this point goes to onRequestCancelled.
        destroyed = true;
        super.onDestroyImpl();
    }

    // ---------------- 显示状态 ----------------

    /**
     * 显示内容：隐藏空白页和加载页
     */
    public void showContent() {
        getUIFragmentHelper().getEmptyView().setVisibility(View.GONE);
        getUIFragmentHelper().getLoadingView().setVisibility(View.GONE);
    }

    /**
     * 显示加载失败
     */
    public void showErrorView() {
        getUIFragmentHelper().getLoadingView().setVisibility(View.GONE);
        getUIFragmentHelper().getEmptyView().showError(null);
    }

    /**
     * 页面对用户可见性变化（ViewPager中切换、被其他页面盖住或重新露出）
     */
    public void setVisibleToUser(boolean visible) {
        logVisibility(visible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old hint is read before super updates it; only real changes on an attached page are
        // dispatched, since ViewPager may set the hint before the page is added.
        boolean changed = getUserVisibleHint() != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (changed && isAdded()) {
            dispatchVisibleToUser(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisibleToUser(!hidden);
    }

    /**
     * 页面被盖住或重新露出时，当前显示的子页面（如ViewPager中的当前页）也随之变化
     */
    private void dispatchVisibleToUser(boolean visible) {
        // The page is told first, then each child that is added, not hidden and marked visible,
        // such as the current page of a ViewPager, recurses with the same value.
        setVisibleToUser(visible);
        if (!isAdded()) {
            return;
        }
        List<Fragment> children = getChildFragmentManager().getFragments();
        for (Fragment child : children) {
            // Null entries in the child list fail the instanceof test and are skipped.
            if (child instanceof BaseUIFragment && child.isAdded() && !child.isHidden()
                    && child.getUserVisibleHint()) {
                ((BaseUIFragment<?>) child).dispatchVisibleToUser(visible);
            }
        }
    }

    // ---------------- 导航 ----------------

    /**
     * 打开一个新页面，盖在当前页面上
     */
    public void showFragment(BaseFragment fragment) {
        // Sub-pages go through navigateTo; other fragments are handed to a NavigateActivity host,
        // and are dropped when the host is anything else.
        if (fragment instanceof BaseSubFragment) {
            navigateTo((BaseSubFragment) fragment);
        } else if (getActivity() instanceof NavigateActivity) {
            ((NavigateActivity) getActivity()).showFragment(fragment);
        }
    }

    /**
     * 关闭本页面（返回键、标题栏返回按钮、滑动返回都经过这里）
     */
    public void finish() {
        popBackStack();
    }

    /**
     * 关闭根页面之上的所有页面
     */
    public void finishAll() {
        // The stack is looked up as the "navigate_svs" service; without one the call does nothing.
        NavigationStack stack = (NavigationStack) getService("navigate_svs");
        if (stack != null) {
            stack.popAll();
        }
    }

    /**
     * 拖动时露出下面的页面
     */
    @Override
    public void onPanelSlide(View contentView, float slideOffset) {
        super.onPanelSlide(contentView, slideOffset);
        // While dragging, the page below is made visible so it shows through; onPanelSettled hides
        // it again.
        setBelowPageVisible(true);
    }

    @Override
    public void onPanelSettled(View contentView) {
        super.onPanelSettled(contentView);
        setBelowPageVisible(false);
    }

    private void setBelowPageVisible(boolean visible) {
        NavigationStack stack = (NavigationStack) getService("navigate_svs");
        BaseSubFragment below = stack == null ? null : stack.getBelow(this);
        // Only a page the stack hid is touched; its hidden state stays with the stack.
        if (below != null && below.isHidden() && below.getView() != null) {
            below.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPanelClosed(View contentView) {
        super.onPanelClosed(contentView);
        // A panel dragged fully closed finishes the page the same way the back key does.
        finish();
    }

    // ---------------- 数据加载 ----------------

    public void loadData(int loaderId) {
        loadData(loaderId, 0);
    }

    /**
     * 加载默认（0号）数据
     */
    public void loadDefaultData(int action, Object... params) {
        loadData(0, action, params);
    }

    /**
     * 开始一次加载
     *
     * @param loaderId 加载器，区分页面里的不同请求
     * @param action   动作，如刷新、加载更多
     * @param params   原样传给各回调
     */
    public void loadData(final int loaderId, final int action, final Object... params) {
        // onPreAction and buildCacheRequest run on the calling thread, which is expected to be the
        // UI thread; everything from loadCache to saveCache runs on a pool thread.
        onPreAction(loaderId, action);
        final CacheRequest cacheRequest = buildCacheRequest(loaderId, action, params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DataResult cachedResult = null;
                if (cacheRequest != null) {
                    try {
                        // A throwing cache read goes to onError and counts as no cache, so the
                        // request still runs.
                        cachedResult = cacheRequest.loadCache();
                    } catch (Throwable t) {
                        onError(t);
                    }
                }
                final DataResult cached = cachedResult;
                if (cached != null) {
                    // Posted before the final result on the same handler, so for one load
                    // onCacheLoaded always runs before onGet or onFail; separate loads are not
                    // ordered against each other.
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAlive()) {
                                onCacheLoaded(loaderId, action, cached);
                            }
                        }
                    });
                }
                DataResult result = null;
                try {
                    // A throwing request goes to onError and leaves result null, which ends in
                    // onFail; the base onProcess returns null, so without an override every load
                    // fails.
                    result = onProcess(loaderId, action, params);
                } catch (Throwable t) {
                    onError(t);
                }
                if (cacheRequest != null) {
                    // The fresh answer replaces the cached one for the next load.
                    try {
                        cacheRequest.saveCache(result);
                    } catch (Throwable t) {
                        onError(t);
                    }
                }
                final DataResult finalResult = result;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the callback runs rather than when it is posted, so a page
                        // destroyed or detached meanwhile gets onRequestCancelled; otherwise an
                        // available result goes to onGet, and a null or unavailable one to onFail.
                        if (!isAlive()) {
                            onRequestCancelled(loaderId, action);
                        } else if (finalResult != null && finalResult.isAvailable()) {
                            onGet(loaderId, action, finalResult, params);
                        } else {
                            onFail(loaderId, action, finalResult, params);
                        }
                    }
                });
            }
        });
    }

    private boolean isAlive() {
        // A page is alive until it is destroyed, loses its activity or is detached.
        return !destroyed && getActivity() != null && !isDetached();
    }

    /**
     * 加载开始前（UI线程），默认显示加载页
     */
    public void onPreAction(int loaderId, int action) {
        getUIFragmentHelper().getLoadingView().showLoading();
    }

    /**
     * 需要先显示缓存数据时返回缓存请求（UI线程）
     */
    public CacheRequest buildCacheRequest(int loaderId, int action, Object... params) {
        return null;
    }

    /**
     * 读到缓存数据（UI线程）
     */
    public void onCacheLoaded(int loaderId, int action, DataResult result) {
        // An unavailable cached result leaves the loading view up until the request answers.
        if (result != null && result.isAvailable()) {
            showContent();
        }
    }

    /**
     * 执行请求（后台线程）
     */
    public DataResult onProcess(int loaderId, int action, Object... params) {
        return null;
    }

    /**
     * 请求成功（UI线程），默认显示内容
     */
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        // Subclasses that override onGet without calling super leave contentLoaded false, so later
        // failures still replace the page with the error view.
        contentLoaded = true;
        showContent();
    }

    /**
     * 请求失败（UI线程）：还没有内容时在空白页显示错误，已有内容时只提示
     */
    public void onFail(int loaderId, int action, DataResult result, Object... params) {
        getUIFragmentHelper().getLoadingView().setVisibility(View.GONE);
        String hint = "网络连接失败，请稍后再试";
        // With no result the fixed default hint is used; otherwise ErrorManager gets the error
        // code together with the result's description, or the default when that is empty.
        if (result != null) {
            hint = ErrorManager.getInstance().getErrorHint(result.getErrorCode(),
                    TextUtils.isEmpty(result.getErrorDescription()) ? hint : result.getErrorDescription());
        }
        // Example: a first load that fails shows the hint in the empty view, while a refresh
        // failing after a successful load only toasts it and keeps the content.
        if (contentLoaded) {
            if (getActivity() != null) {
                // A toast needs a context, so the hint is dropped once the page has left its
                // activity.
                Toast.makeText(getActivity(), hint, Toast.LENGTH_SHORT).show();
            }
        } else {
            getUIFragmentHelper().getEmptyView().showError(hint);
        }
    }

    /**
     * 结果返回时页面已关闭
     */
    public void onRequestCancelled(int loaderId, int action) {
    }
}
