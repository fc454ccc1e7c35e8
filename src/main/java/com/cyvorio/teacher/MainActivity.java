/*
 * Hosts every top-level page of the teacher app in one activity and switches between them by
 * integer page ids. Startup shows the splash page; only the splash callbacks fetch the debug,
 * login, version and chat services and register listeners on them, so any code touching those
 * services checks for null first. Login and logout events pick the next page from the user's
 * profile fields, version events open the update dialog whose download reports through uiHandler
 * to a progress dialog, and a chat disconnect caused by another device opens the kicked dialog.
 * onDestroy closes the dialogs and removes each listener that initServices added.
 */
package com.cyvorio.teacher;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.FragmentConfig;
import com.solsabex.framework.app.fragment.UIFragmentHelper;
import com.solsabex.framework.log.LogUtil;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.service.debug.DebugListener;
import com.solsabex.framework.service.debug.DebugService;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ToastHelper;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.cyvorio.teacher.base.bean.AppVersionResponse;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.version.VersionListener;
import com.cyvorio.teacher.base.version.VersionManager;
import com.cyvorio.teacher.base.util.ChannelUtils;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.util.StoragePaths;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.CrashHandler;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.DownloadTask;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.modules.common.WidgetFactory;
import com.cyvorio.teacher.modules.login.IntroduceFragment;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.login.SplashFragment;
import com.cyvorio.teacher.modules.login.session.LoginService;
import com.cyvorio.teacher.modules.login.session.LoginStateListener;
import com.cyvorio.teacher.modules.login.session.LogoutListener;
import com.cyvorio.teacher.modules.login.session.UserChangeListener;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.message.service.EMChatLoginListener;
import com.cyvorio.teacher.modules.message.service.EMChatService;
import com.cyvorio.teacher.modules.profile.UserBaseInfoFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

@SuppressLint("NewApi")
public class MainActivity extends NavigateActivity {

    /**
     * showPage compares these ids; the three user-info ids open the same fragment but remain
     * distinct, so moving between them still counts as a page change.
     */
    private static final int PAGE_ID_LOGIN = 17;
    private static final int PAGE_ID_MAIN = 18;
    private static final int PAGE_ID_SPLASH = 19;
    private static final int PAGE_ID_INTRODUCE = 20;
    private static final int PAGE_ID_USER_INFO_HEAD = 21;
    private static final int PAGE_ID_USER_INFO_PAPER = 22;
    private static final int PAGE_ID_USER_INFO_GRADE = 23;

    private VersionManager updateService; // 版本更新服务
    private LoginService loginService; // 登录服务

    private ProgressDialog progressDialog;

    private EMChatService messageService;

    // 当前显示的页面
    private int currentPage = -1;

    /**
     * Turns download events into dialog work on the handler's thread: what 1 shows the progress
     * dialog, what 2 sets progress from an Integer in obj, and what 3 dismisses it; other codes
     * are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                showDownloadProgress();
            } else if (msg.what == 2) {
                updateProgress((Integer) msg.obj);
            } else if (msg.what == 3) {
                dismissProgress();
            }
        }
    };

    private UserChangeListener loginListener = new UserChangeListener() {
        @Override
        public void onUserLogin(final UserItem user) {
            // A null user is ignored entirely, so there is no page change, chat login or
            // preference write.
            if (user != null) {
                if (messageService != null) {
                    messageService.login();
                }
                LogUtil.log("MainActivity onLogin");
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first incomplete profile step wins: an empty grade, then a subject
                        // or textbook that is empty or "0", then an empty head photo, otherwise
                        // the main page; e.g. grade "3" with subject "0" opens the paper step.
                        if (user.grade.isEmpty()) {
                            showPage(PAGE_ID_USER_INFO_GRADE);
                        } else if (user.textbook.equals("0")
                                || user.subject.equals("0")
                                || user.textbook.isEmpty()
                                || user.subject.isEmpty()) {
                            showPage(PAGE_ID_USER_INFO_PAPER);
                        } else {
                            if (user.headPhoto.isEmpty()) {
                                showPage(PAGE_ID_USER_INFO_HEAD);
                            } else {
                                showPage(PAGE_ID_MAIN);
                            }
                        }
                        setLoadingVisible(false);
                        if (messageService != null) {
                            messageService.login();
                        }
                    }
                });
                ((App) App.getInstance()).initLoginUser();
                PreferenceUtils.putBoolean("back_fromloginorregist", true);
            }
        }

        @Override
        public void onUserLogout(UserItem user) {
            if (messageService != null) {
                messageService.logout();
            }
            // The login page appears 200 ms after the chat logout call, while the new-teacher flag
            // below is reset at once, before that delay ends.
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setLoadingVisible(true);
                    showPage(PAGE_ID_LOGIN);
                }
            }, 200);
            // 重置是否是新老师状态
            PreferenceUtils.putBoolean("prefs_isnew_teacher", false);
        }
    };

    private VersionListener updateListener = new VersionListener() {
        @Override
        public void onVersionResult(boolean isEnforce, int type) {
        }

        @Override
        public void onVersionLoaded(final boolean isEnforce, final AppVersionResponse response) {
            // Both parameters are ignored; showUpdateDialog reads the current version info from
            // updateService itself.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog();
                }
            });
        }
    };

    private DebugService debugService; // debug服务

    private TextView debugText; // debug内容
    private View debugPanel; // debug面板

    private Dialog updateDialog; // 更新对话框

    private Dialog kickedDialog = null; // 被踢对话框

    private DebugListener debugListener = new DebugListener() {
        @Override
        public void onDebugMessage(final String message) {
            // Both debug callbacks post their view updates through HandlerUtils instead of
            // touching debugText or debugPanel inline.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    debugText.setText(message);
                }
            });
        }

        @Override
        public void onDebugPanelVisible(final boolean show) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    debugPanel.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    };

    private EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onDisconnected(int error) {
            // Every disconnect error is logged, but only the signed-in-on-another-device code
            // opens the kicked dialog.
            appendLog("emchat error: " + error);
            if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                // 显示帐号在其他设备登陆dialog
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        showKickedDialog();
                    }
                });
            }
        }

        @Override
        public void onConnected() {
        }
    };


    /**
     * Static, so the retry budget is shared by all MainActivity instances and survives recreation
     * of the activity; onSuccess resets it to 0.
     */
    private static int retryCount = 0;

    private EMChatLoginListener messageListener = new EMChatLoginListener() {
        @Override
        public void onSuccess() {
            retryCount = 0;
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            appendLog("onError");
            if (errorCode == 302
                    || errorCode == 303
                    || errorCode == 305
                    || errorCode == 301
                    || errorCode == 300
                    || errorCode == 304) {
                // For the six listed codes, counts 0, 1 and 2 each call login and increment; at 3
                // the counter resets to 0 without a call, so a later failure starts a fresh round
                // of three. Other codes get no retry.
                if (retryCount < 3) {
                    messageService.login();
                    retryCount++;
                } else {
                    retryCount = 0;
                }

            }
        }
    };


    DownloadTask.DownloadListener downloadListener = new DownloadTask.DownloadListener() {

        @Override
        public void onDownloadStart() {
            // The progress dialog appears 100 ms after start, while progress messages are sent
            // with no delay, so updateProgress skips any that arrive while progressDialog is still
            // null.
            uiHandler.sendEmptyMessageDelayed(1, 100);
        }

        @Override
        public void onDownloadProgress(int progress) {
            Message message = new Message();
            message.what = 2;
            message.obj = progress;
            uiHandler.sendMessage(message);
        }

        @Override
        public void onDownloadComplete() {
            // Completion closes the dialog after one second, which leaves the final progress on
            // screen; failure closes it immediately.
            uiHandler.sendEmptyMessageDelayed(3, 1000);
        }

        @Override
        public void onDownloadFailed() {
            uiHandler.sendEmptyMessage(3);
        }
    };

    private LoginStateListener loginStatusListener = new LoginStateListener() {
        @Override
        public void onUserLoggedIn(UserItem userInfo, String fromClass) {
            // Only logins whose source is this activity's class name switch to the main page;
            // login errors are not handled here.
            if (fromClass != null && fromClass.equals(MainActivity.class.getName())) {
                showPage(PAGE_ID_MAIN);
            }
        }

        @Override
        public void onLoginError(String errorCode, String fromClass) {
        }
    };

    @Override
    public UIFragmentHelper getUIFragmentHelper(BaseFragment fragment) {
        // Fragments that are not BaseUIFragment get a null helper from createPageController.
        return createPageController(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 打开webview调试功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is turned on only in debuggable builds on KitKat or newer,
            // where the API exists.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // 初始化友盟
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel(this), null, true);
        MobclickAgent.startWithConfigure(config);

        // 通用异常
        CrashHandler.getInstance(this).init();

        FragmentConfig.getInstance().setWidgetFactory(new WidgetFactory());

        // The splash page comes first, and services are started from its callbacks, not from
        // onCreate.
        showPage(PAGE_ID_SPLASH);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);

        // When App reports that the login state is no longer valid, the kicked dialog opens over
        // the splash page right away.
        if (!App.loginStateValid) {
            showKickedDialog();
        }
    }

    /**
     * 初始化服务
     */
    private void initServices() {
        // Called from the splash callbacks; ConfigLoadTask fetches the remote config off the main
        // thread while the services below are set up.
        new ConfigLoadTask().execute();
        debugService = (DebugService) getSystemService("debug_service");
        // Debug mode is turned on only when a .debugkey file exists in the storage root; if the
        // file is absent, the service's current setting is left as it is.
        if (new File(StoragePaths.getRootDir(), ".debugkey").exists()) {
            debugService.setDebugEnabled(true);
        }

        debugService.getObserver().addDebugListener(debugListener);

        // 初始化登录服务并监听登录事件
        loginService = (LoginService) getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getDispatcher().addUserChangeListener(loginListener);
        loginService.getDispatcher().addLoginStateListener(loginStatusListener);

        // 初始化更新服务并监听版本更新
        updateService = (VersionManager) getSystemService("com.cyvorio.wb_update");
        // The listener is registered before load and refresh, so their results reach
        // updateListener.
        updateService.getDispatcher().addListener(updateListener);
        updateService.load();
        updateService.refresh(true);

        // 初始化消息服务
        messageService = (EMChatService) getSystemService("com.cyvorio.wb.student_emchatservice");
        // Both chat listeners are attached before login, so its outcome reaches messageListener
        // and connectionListener.
        messageService.getEMChatObserver().addEMChatLoginListener(messageListener);
        messageService.getEMChatObserver().addConnectionListener(connectionListener);
        messageService.login();

        debugPanel = findViewById(R.id.main_debug_panel);
        debugText = (TextView) findViewById(R.id.main_debug_txt);
        findViewById(R.id.main_debug_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (debugService != null)
                    debugService.clearLog();
            }
        });
        debugText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dlg = DialogHelper.showDebugDialog(MainActivity.this, "Debug日志", debugText.getText().toString());
                dlg.show();
            }
        });
        // An already enabled debug mode shows the panel through the same listener path that a
        // service event would use.
        if (debugService.isDebugEnabled()) {
            debugListener.onDebugPanelVisible(true);
        }

        // A session that is already logged in when services start also initializes App's login
        // user, as onUserLogin does for new logins.
        if (loginService != null && loginService.isLoggedIn()) {
            ((App) App.getInstance()).initLoginUser();
        }
        afterInit();
    }

    private void afterInit() {

    }

    /**
     * 切换显示的页面
     */
    private void showPage(int page) {
        // A request for the current page does nothing: with currentPage 18 and page 18, the main
        // fragment stays. Going from 23 to 22 rebuilds the user-info page because the ids differ.
        // Unknown ids change no fragment but still become currentPage.
        if (currentPage != page) {
            switch (page) {
                case PAGE_ID_LOGIN:
                    showLoginPage();
                    break;
                case PAGE_ID_MAIN:
                    showMainPage();
                    break;
                case PAGE_ID_SPLASH:
                    showSplashPage();
                    break;
                case PAGE_ID_INTRODUCE:
                    showIntroducePage();
                    break;
                case PAGE_ID_USER_INFO_GRADE:
                case PAGE_ID_USER_INFO_HEAD:
                case PAGE_ID_USER_INFO_PAPER:
                    showUserInfoPage();
                    break;
            }
            currentPage = page;
        }
    }

    private void showUserInfoPage() {
        UserBaseInfoFragment fragment = (UserBaseInfoFragment) UserBaseInfoFragment.newFragment(this,
                UserBaseInfoFragment.class, null, BaseUIFragment.AnimType.ANIM_NONE);
        // Finishing the profile steps always leads to the main page, whichever user-info id opened
        // it.
        fragment.setOnFinishCallback(new UserBaseInfoFragment.OnFinishCallback() {
            @Override
            public void onFinish() {
                showPage(PAGE_ID_MAIN);
            }

        });
        showFragment(fragment);
        // History is cleared only after the new fragment is shown.
        removeHistoryFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each service is null-checked because initServices only runs after the splash callbacks,
        // so an activity destroyed during the splash never fetched them.
        if (kickedDialog != null && kickedDialog.isShowing()) {
            kickedDialog.dismiss();
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (debugService != null) {
            debugService.getObserver().removeDebugListener(debugListener);
        }
        if (loginService != null) {
            loginService.getDispatcher().removeUserChangeListener(loginListener);
            loginService.getDispatcher().removeLoginStateListener(loginStatusListener);
        }
        if (updateService != null) {
            updateService.getDispatcher().removeListener(updateListener);
        }
        if (messageService != null) {
            messageService.getEMChatObserver().removeEMChatLoginListener(messageListener);
            messageService.getEMChatObserver().removeConnectionListener(connectionListener);
        }
        setLoadingVisible(false);
    }

    private void setLoadingVisible(boolean visible) {

    }

    /**
     * 显示用户被踢对话框
     */
    private void showKickedDialog() {
        // When App disables the kicked dialog, nothing is shown at all.
        if (App.kickedDialogDisabled)
            return;
        // A visible kicked dialog is replaced, so kickedDialog tracks at most one at a time.
        if (kickedDialog != null && kickedDialog.isShowing()) {
            kickedDialog.dismiss();
        }
        kickedDialog = DialogHelper.showTextDialog(this, "提示", "确定", null, "该账号已在其他设备登录，如果不是您的操作，请重新登录修改密码。", new DialogHelper.ButtonCallback() {
            @Override
            public void onButtonClick(Dialog dialog, int item) {
                if (loginService != null) {
                    // The only button logs out with no logout listener and then closes the dialog.
                    loginService.logout((LogoutListener) null);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Back cannot cancel the dialog and its decor view's touch listener is cleared, which
        // leaves the button as the way to close it.
        kickedDialog.setCancelable(false);
        kickedDialog.getWindow().getDecorView().setOnTouchListener(null);
        kickedDialog.show();
    }

    /**
     * 显示更新对话框
     */
    private void showUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        // No dialog appears when the update service holds no version info.
        if (updateService.getVersionInfo() != null) {
            updateDialog = DialogHelper.showTextDialog(this, "更新", "下载安装", "取消", updateService.getVersionInfo().newFeature, new DialogHelper.ButtonCallback() {
                @Override
                public void onButtonClick(Dialog dialog, int item) {
                    // Item 0 is the download button; the APK is saved in external storage under
                    // the version name, e.g. version "2.3.1" gives 2.3.1.apk.
                    if (item == 0) {
                        if (updateService != null) {

                            DownloadTask downloadTask = new DownloadTask();
                            downloadTask.setDownloadListener(downloadListener);
                            File file = new File(
                                    Environment.getExternalStorageDirectory(),
                                    updateService.getVersionInfo().version+".apk");
                            downloadTask.execute(updateService.getVersionInfo().downloadUrl,
                                    file.getAbsolutePath());
                            // A forced update keeps its dialog (and the app) while the download's progress shows.
                            if (2 != updateService.getVersionInfo().type && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            ToastHelper.showToast(MainActivity.this, "正在下载新版本，请稍候！");
                        }
                    } else {
                        // Cancelling a type-2 update finishes the activity before the dialog is
                        // dismissed; for other types the dialog just closes.
                        if (2 == updateService.getVersionInfo().type) {
                            finish();
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });
            // 强制更新
            if (2 == updateService.getVersionInfo().type) {
                // A forced update's dialog also ignores back and has its decor view's touch
                // listener cleared.
                updateDialog.getWindow().getDecorView().setOnTouchListener(null);
                updateDialog.setCancelable(false);
            }
            updateDialog.show();
        }
    }

    /**
     * 显示首页
     */
    private void showMainPage() {
        final MainFragment mainFragment = (MainFragment) Fragment.instantiate(this,
                MainFragment.class.getName(), null);
        mainFragment.setOnMainLoadListener(new MainFragment.OnMainLoadListener() {

            @Override
            public void onMainLoad() {
                LogUtil.logWithTag("Tag","onMainLoad.................");
                // Once the main fragment reports it has loaded, earlier pages are cleared and the
                // launching intent is forwarded, as onNewIntent does for later intents.
                removeHistoryFragments();
                Intent intent = getIntent();
                if (intent != null) {
                    mainFragment.onNewIntent(intent);
                }
            }
        });
        mainFragment.setAnimationType(BaseUIFragment.AnimType.ANIM_NONE);
        showFragment(mainFragment);
    }

    /**
     * 显示启动页
     */
    private void showSplashPage() {
        SplashFragment fragment = (SplashFragment) Fragment.instantiate(this,
                SplashFragment.class.getName(), null);
        fragment.setSplashListener(new SplashFragment.SplashListener() {
            @Override
            public void onSplashFinished() {
                // The cached user picks the page: an empty grade first, then an empty subject or
                // textbook, else the main page; unlike onUserLogin, "0" values and a missing head
                // photo do not divert here.
                if (TextUtils.isEmpty(UserCache.getUser().grade)) {
                    showPage(PAGE_ID_USER_INFO_GRADE);
                } else if (TextUtils.isEmpty(UserCache.getUser().subject)
                        || TextUtils.isEmpty(UserCache.getUser().textbook)) {
                    showPage(PAGE_ID_USER_INFO_PAPER);
                } else {
                    showPage(PAGE_ID_MAIN);
                }
                // Services start only after the page choice has been made.
                initServices();
            }

            @Override
            public void onShowIntroduce() {
                showPage(PAGE_ID_INTRODUCE);
                // The introduction path also starts the services, so both splash outcomes register
                // the listeners.
                initServices();
            }
        });
        fragment.setAnimationType(BaseUIFragment.AnimType.ANIM_NONE);
        showFragment(fragment);
    }

    private void showIntroducePage() {
        IntroduceFragment fragment = (IntroduceFragment) Fragment.instantiate(this,
                IntroduceFragment.class.getName(), null);
        fragment.setAnimationType(BaseUIFragment.AnimType.ANIM_NONE);
        showFragment(fragment);
        removeHistoryFragments();
    }

    /**
     * 显示登录页
     */
    private void showLoginPage() {
        LogUtil.log("showLoginFragment");
        LoginFragment fragment = (LoginFragment) LoginFragment.newFragment(this,
                LoginFragment.class, null, BaseUIFragment.AnimType.ANIM_NONE);
        showFragment(fragment);
        removeHistoryFragments();
    }

    /**
     * 显示升级下载进度
     */
    private void showDownloadProgress() {
        // A visible progress dialog is replaced, so repeated start messages never stack dialogs.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //进度条设置为水平
        progressDialog.setTitle("下载更新");
        //进度框标题
        progressDialog.setMax(100);

        // With max set to 100, incoming progress values act as percentages; the user cannot
        // dismiss the dialog, so only message 3 or onDestroy closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.bg_update_progressdialog));

        progressDialog.show();
    }

    // 更新进度
    private void updateProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /* 创建一个页面的ViewHandler */
    public AssignTaskModel createPageController(BaseFragment fragment) {
        // Returns null for fragments that are not BaseUIFragment.
        if (fragment instanceof BaseUIFragment) {
            return new AssignTaskModel(
                    (BaseUIFragment) fragment);
        }
        return null;
    }

    @Override
    public void onNavigateReady() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Manual Umeng page and session tracking, paired with onPause; automatic activity duration
        // tracking was turned off in onCreate.
        MobclickAgent.onPageStart("MainActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents reach only a MainFragment on top of the stack while a user is logged in;
        // otherwise they are dropped here.
        if (loginService != null && loginService.isLoggedIn() && intent != null) {
            BaseFragment fragment = getTopFragment();
            if (fragment instanceof MainFragment) {
                fragment.onNewIntent(intent);
            }
        }
    }

    private class ConfigLoadTask extends AsyncTask<Object, Void, DataResult> {

        public ConfigLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected DataResult doInBackground(Object... params) {
            return requestConfig(params);
        }

        @Override
        protected void onPostExecute(DataResult result) {
            onConfigLoaded(result);
        }

        protected DataResult requestConfig(Object... args) {
            // Runs a GET on the config URL in doInBackground; the result goes to onConfigLoaded on
            // the main thread.
            String url = ApiUrls.getConfigUrl();
            DataRequester<DataResult> requester = new DataRequester<>();
            return requester.get(url, new DataResult(), -1);
        }

        protected void onConfigLoaded(DataResult result) {
            // onConfigLoaded passes the result on to AsyncTask's own onPostExecute.
            super.onPostExecute(result);
        }
    }
}
