/*
 * Logs a teacher in by mobile number with either a password or an SMS code, and sends that code
 * with a resend countdown. login() checks the inputs, then hands the credentials and one shared
 * callback object to the LoginService fetched in onCreateImpl; its callbacks are posted back to
 * the UI thread before they touch views. Sending a code runs through the framework loader:
 * onPreAction disables the button, onProcess requests the code, and onGet records it and starts
 * the countdown in LoginService, whose ticks come back through the CountdownListener methods. The
 * countdown lives in the service, so a new instance of this page reattaches to it in
 * onViewCreatedImpl and detaches in onDestroyImpl.
 */
package com.cyvorio.teacher.modules.login;

import com.cyvorio.teacher.modules.common.UserCache;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ApiResult;
import com.cyvorio.teacher.base.bean.CodeCheckResponse;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.SmsSession;
import com.cyvorio.teacher.modules.login.session.LoginListener;
import com.cyvorio.teacher.modules.login.session.LoginService;
import com.cyvorio.teacher.modules.login.session.SmsLoginListener;
import com.cyvorio.teacher.widgets.CountdownTimer;

/**
 * 登录页：手机号+密码，或手机号+短信验证码。登录成功后由MainActivity（UserChangeListener）切换页面
 */
public class LoginFragment extends BaseUIFragment<AssignTaskModel>
        implements CountdownTimer.CountdownListener {

    /**
     * Loader id passed to loadData for the send-code request; onProcess and onGet do not check it
     * because it is the only task here.
     */
    private static final int TASK_SEND_CODE = 1;
    /** 验证码重发倒计时（秒） */
    private static final int RESEND_SECONDS = 60;

    /**
     * Used both for logging in and for the countdown, which the service keeps across instances of
     * this page.
     */
    private LoginService mLoginService;

    private EditText mMobileInput;
    private EditText mPasswordInput;
    private EditText mCodeInput;
    private View mPasswordLayout;
    private View mCodeLayout;
    private TextView mSendCodeBtn;
    private TextView mSwitchBtn;
    private Button mLoginBtn;

    /** true：验证码登录；false：密码登录 */
    private boolean mSmsMode;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        mLoginService = (LoginService) getSystemService(UserCache.LOGIN_SERVICE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_login, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("登录");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(false);
        mMobileInput = (EditText) view.findViewById(R.id.login_mobile);
        mPasswordInput = (EditText) view.findViewById(R.id.login_password);
        mCodeInput = (EditText) view.findViewById(R.id.login_code);
        mPasswordLayout = view.findViewById(R.id.login_password_layout);
        mCodeLayout = view.findViewById(R.id.login_code_layout);
        mSendCodeBtn = (TextView) view.findViewById(R.id.login_send_code);
        mSwitchBtn = (TextView) view.findViewById(R.id.login_switch);
        mLoginBtn = (Button) view.findViewById(R.id.login_submit);

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        mSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSmsMode(!mSmsMode);
            }
        });
        mSendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mMobileInput.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastHelper.showToast(getActivity(), "请输入手机号");
                    return;
                }
                // The trimmed mobile number travels as params[0] to onProcess, and comes back
                // unchanged to onGet and onFail.
                loadData(TASK_SEND_CODE, 0, mobile);
            }
        });
        // Each newly created view starts in password mode, whatever mode an earlier view of this
        // page was in.
        setSmsMode(false);
        // 倒计时还在进行（如重新打开登录页），接着显示
        if (mLoginService.getFirstTimer() != null) {
            // The button stays disabled until onFinish re-enables it, and registering this page
            // makes the remaining ticks update its label.
            mSendCodeBtn.setEnabled(false);
            mLoginService.setTimerListener(this);
        }
    }

    /**
     * Exactly one of the two input groups is visible, and the switch button is labelled with the
     * other mode, the one a tap switches to.
     */
    private void setSmsMode(boolean smsMode) {
        mSmsMode = smsMode;
        mPasswordLayout.setVisibility(smsMode ? View.GONE : View.VISIBLE);
        mCodeLayout.setVisibility(smsMode ? View.VISIBLE : View.GONE);
        mSwitchBtn.setText(smsMode ? "密码登录" : "验证码登录");
    }

    private void login() {
        String mobile = mMobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastHelper.showToast(getActivity(), "请输入手机号");
            return;
        }
        if (mSmsMode) {
            String code = mCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastHelper.showToast(getActivity(), "请输入验证码");
                return;
            }
            // Both login paths report through the same mLoginCallback, so the button handling in
            // onStart and onFailure applies to either mode.
            mLoginService.loginWithSms(mobile, code, mLoginCallback);
        } else {
            // Unlike the mobile number and the code, the password is not trimmed, so leading or
            // trailing spaces are sent as typed.
            String password = mPasswordInput.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastHelper.showToast(getActivity(), "请输入密码");
                return;
            }
            mLoginService.loginWithPassword(mobile, password, mLoginCallback);
        }
    }

    // ---------------- 登录回调（LoginManager的工作线程） ----------------

    private class LoginCallback implements LoginListener, SmsLoginListener {
        @Override
        public void onStart() {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    // The null check covers a callback that arrives before the view has bound its
                    // button.
                    if (mLoginBtn != null) {
                        mLoginBtn.setEnabled(false);
                        mLoginBtn.setText("登录中…");
                    }
                }
            });
        }

        @Override
        public void onSuccess(ApiResult apiResult) {
        }

        @Override
        public void onFailure(final String msg) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    // A failure that arrives after the page has left its activity is dropped;
                    // otherwise the button is restored so the teacher can try again.
                    if (getActivity() == null) {
                        return;
                    }
                    mLoginBtn.setEnabled(true);
                    mLoginBtn.setText("登录");
                    ToastHelper.showToast(getActivity(), msg);
                }
            });
        }
    }

    /**
     * One instance serves both login methods, since the class is both a LoginListener and an
     * SmsLoginListener.
     */
    private final LoginCallback mLoginCallback = new LoginCallback();

    // ---------------- 验证码重发倒计时（UI线程） ----------------

    @Override
    public void onStart(int totalSeconds) {
        mSendCodeBtn.setEnabled(false);
        mSendCodeBtn.setText(totalSeconds + "s后重发");
    }

    @Override
    public void onTick(int seconds) {
        if (mSendCodeBtn != null) {
            mSendCodeBtn.setText(seconds + "s后重发");
        }
    }

    @Override
    public void onFinish(int seconds) {
        // The service's timers are released when the countdown ends, just as onGet releases them
        // before starting a new one.
        mLoginService.releaseTimers();
        if (mSendCodeBtn != null) {
            mSendCodeBtn.setEnabled(true);
            mSendCodeBtn.setText("重新发送");
        }
    }

    // ---------------- 发送验证码 ----------------

    @Override
    public void onPreAction(int loaderId, int action) {
        // 不盖住表单，只禁用按钮
        mSendCodeBtn.setEnabled(false);
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        // params[0] is the mobile number given to loadData in the send button's handler.
        String url = ApiUrls.getSmsCodeUrl((String) params[0]);
        return new DataRequester<CodeCheckResponse>().get(url, new CodeCheckResponse());
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        CodeCheckResponse response = (CodeCheckResponse) result;
        // The first returned code, or null when the list is empty, is stored with the mobile
        // number in SmsSession.
        SmsSession.onCodeSent((String) params[0], response.codes.isEmpty() ? null : response.codes.get(0));
        int seconds = RESEND_SECONDS;
        // lastTime from the server sets the countdown length: "45" gives 45 seconds, while a value
        // that is not a whole number, such as "" or "45s", fails to parse and leaves the 60-second
        // default.
        try {
            seconds = Integer.parseInt(response.lastTime);
        } catch (NumberFormatException e) {
        }
        ToastHelper.showToast(getActivity(), "验证码已发送");
        // Releasing first replaces any countdown still running, so a resend starts one fresh count
        // rather than a second one alongside it.
        mLoginService.releaseTimers();
        mLoginService.startTimers(seconds, String.valueOf(seconds), this);
    }

    @Override
    public void onFail(int loaderId, int action, DataResult result, Object... params) {
        // Re-enables the button disabled in onPreAction, so the teacher can retry at once.
        mSendCodeBtn.setEnabled(true);
        String hint = "网络连接异常，请稍后再试";
        // With no result or no raw error code the generic network hint is shown; otherwise
        // ErrorManager maps the code and server message to a hint.
        if (result != null && !TextUtils.isEmpty(result.getRawCode())) {
            hint = ErrorManager.getInstance().getErrorHint(result.getRawCode(), result.getMessage());
        }
        ToastHelper.showToast(getActivity(), hint);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (mLoginService != null) {
            // The countdown outlives this page in the service; clearing the listener stops it
            // calling into a destroyed page, and a later page reattaches in onViewCreatedImpl.
            mLoginService.setTimerListener(null);
        }
    }
}
