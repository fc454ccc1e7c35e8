/*
 * Shows the splash layout for one second, then sends the teacher on through a listener set by the
 * host. A main-thread Handler runs the finish task after the delay. The task reads the intro flag
 * written by IntroduceFragment and the login state from LoginService, and onSplashFinished is
 * called only when both are true. Destroying the page removes the pending task.
 */
package com.cyvorio.teacher.modules.login;

import com.cyvorio.teacher.modules.common.UserCache;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.login.session.LoginService;

/**
 * 启动页：停留片刻后，已登录的老师进入 onSplashFinished，首次启动或未登录时进入 onShowIntroduce
 */
public class SplashFragment extends BaseUIFragment<AssignTaskModel> {

    /** 启动页停留时间 */
    private static final long SPLASH_DELAY = 1000;

    private SplashListener mSplashListener;

    /**
     * Bound to the main looper, so mFinishTask runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mFinishTask = new Runnable() {
        @Override
        public void run() {
            // With no listener or no activity the task does nothing, and this page leads nowhere.
            if (mSplashListener == null || getActivity() == null) {
                return;
            }
            LoginService loginService = (LoginService) getSystemService(UserCache.LOGIN_SERVICE);
            boolean introduced = PreferenceUtils.getBoolean(IntroduceFragment.PREF_INTRODUCED, false);
            // For example, a logged-in teacher whose intro flag is still false is sent to the
            // intro, not the main page.
            if (introduced && loginService != null && loginService.isLoggedIn()) {
                mSplashListener.onSplashFinished();
            } else {
                mSplashListener.onShowIntroduce();
            }
        }
    };

    public void setSplashListener(SplashListener listener) {
        this.mSplashListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_splash, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mHandler.postDelayed(mFinishTask, SPLASH_DELAY);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Cancels the delayed task if the page is destroyed within the delay, so no navigation
        // happens afterwards.
        mHandler.removeCallbacks(mFinishTask);
    }

    public interface SplashListener {
        /** 已登录：按用户资料进入基本信息或首页 */
        void onSplashFinished();

        /** 首次启动或未登录：进入介绍页 */
        void onShowIntroduce();
    }
}
