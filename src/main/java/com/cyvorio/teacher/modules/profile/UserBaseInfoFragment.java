/*
 * Shows a teacher's basic setup screen and enables Finish once both a school and a publisher with
 * grade are known. onCreateImpl registers sync and login listeners with the login service and
 * reads the current user. onViewCreatedImpl fills the rows from that user and, when the school is
 * missing, starts task 1, for which onProcess builds the audit request and onGet shows the result.
 * The listener callbacks update the same views, and mSchoolName is the shared value that the login
 * callback checks before it enables Finish. Row clicks open selection screens, and Finish calls
 * the callback that was set from outside.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.App;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.AuditStatusModel;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.modules.homework.assign.AssignSelectPublisherFragment;
import com.cyvorio.teacher.modules.login.session.LoginService;
import com.cyvorio.teacher.modules.login.session.LoginStateListener;
import com.cyvorio.teacher.modules.login.session.SyncListener;

public class UserBaseInfoFragment extends BaseUIFragment<AssignTaskModel> {
    public static final String TAG = UserBaseInfoFragment.class.getName();
    @Bind(R.id.ll_grade)
    LinearLayout mLlGrade;
    @Bind(R.id.rl_school)
    RelativeLayout mRlSchool;
    @Bind(R.id.rl_jc)
    RelativeLayout mRlJc;
    @Bind(R.id.tv_finish)
    TextView mTvFinish;
    @Bind(R.id.tv_school_name)
    TextView mTvSchoolName;
    @Bind(R.id.tv_publisherName)
    TextView mTvPublisherName;

    /**
     * Read from the "subject_from" argument; it stays 0 when there are no arguments, which acts
     * like any value other than FROM_SETTING.
     */
    private int subjectFrom;
    /**
     * Only this value gives a slideable page with a back button, and lets Back fall through to the
     * base handling.
     */
    private static int FROM_SETTING = 1;

    private LoginService mLoginService;
    private String mSchoolName;

    /**
     * Invoked by the Finish button; when it is null, Finish does nothing.
     */
    public UserBaseInfoFragment.OnFinishCallback mOnFinishCallback;

    private SyncListener mSyncListener = new SyncListener() {
        @Override
        public void onSyncSuccess(final UserItem user, boolean textbook) {
            // The view update is posted through HandlerUtils rather than done directly inside the
            // sync callback.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                        showSchoolName(user.schoolName);
                }
            });
        }

        @Override
        public void onSyncFailed(String errorCode, boolean textbook) {

        }

        @Override
        public void onSyncError(String schoolName) {
            // Stores the name without the prefix so mSchoolName is non-empty, letting a later login
            // callback enable Finish.
            mSchoolName = schoolName;
            showSchoolName("(待审核)" + schoolName);
        }
    };

    /**
     * A login whose fromClass equals this class's name first sends two back presses to the
     * activity; any other login only refreshes the views.
     */
    private LoginStateListener mLoginStateListener = new LoginStateListener() {

        @Override
        public void onUserLoggedIn(final UserItem user, final String fromClass) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (fromClass != null && fromClass.equals(UserBaseInfoFragment.class.getName())) {
                        getActivity().onBackPressed();
                        getActivity().onBackPressed();
                    }
                    mTvPublisherName.setText(user.publisherName + " " + user.gradeName);
                    // Finish is enabled only if a school name was already recorded by refreshInfo,
                    // showSchoolName or onSyncError; this login supplies the publisher part.
                    if (!TextUtils.isEmpty(mSchoolName)) {
                        mTvFinish.setBackgroundResource(R.drawable.bg_shape_button_main_app);
                        mTvFinish.setEnabled(true);
                    }
                }
            });
        }

        @Override
        public void onLoginError(String errorCode, String fromClass) {

        }

    };

    /**
     * Current user taken in onCreateImpl; refreshInfo reads its fields directly, so it must be set
     * before the view is created.
     */
    private UserItem mUser;

    public UserBaseInfoFragment() {
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The listeners are registered before the user is read so that later sync and login events
        // reach this fragment, and onDestroyImpl removes them.
        mLoginService = (LoginService) getSystemService("com.knownbox.wb.teacher_login_service");
        mLoginService.getDispatcher().addSyncListener(mSyncListener);
        mLoginService.getDispatcher().addLoginStateListener(mLoginStateListener);
        if (getArguments() != null) {
            subjectFrom = getArguments().getInt("subject_from");
        }
        // Outside settings the page cannot be swiped away and the user is read only when logged
        // in; from settings the user is read without that check.
        if (subjectFrom != FROM_SETTING) {
            setSlideable(false);
            if (mLoginService.isLoggedIn()) {
                mUser = mLoginService.getCurrentUser();
            }
        } else {
            setSlideable(true);
            mUser = mLoginService.getCurrentUser();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.layout_base_info_fragment, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("基本信息");
        // Hiding the back button here matches handleKeyEvent, which turns Back into an app exit in
        // the same mode.
        if (subjectFrom != FROM_SETTING) {
            getUIFragmentHelper().getTitleBar().setBackBtnVisible(false);
        }
        // 刷新
        refreshInfo();
    }

    /**
     * Derives each row from mUser: a non-empty schoolName fills the school row and mSchoolName,
     * otherwise task 1 asks for the audit status; non-empty publisher and grade ids fill the
     * textbook row. Finish needs both, so schoolName "A" with publisherId "p" and gradeId ""
     * leaves it disabled.
     */
    private void refreshInfo() {
        boolean school = !mUser.schoolName.isEmpty();
        boolean publisher = !mUser.publisherId.isEmpty() && !mUser.gradeId.isEmpty();

        if (school) {
            mTvSchoolName.setText(mUser.schoolName);
            mSchoolName = mUser.schoolName;
        } else {
            // Task id 1 selects the audit request in onProcess and onGet; this class never reads
            // the action value 2.
            loadData(1, 2);
        }

        if (publisher) {
            mTvPublisherName.setText(mUser.publisherName + " " + mUser.gradeName);
        }

        if (publisher && school) {
            mTvFinish.setBackgroundResource(R.drawable.bg_shape_button_main_app);
            mTvFinish.setEnabled(true);
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean processed = false;
        // Outside settings Back exits the whole app, finishes the activity and reports the key as
        // handled; from settings it falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && subjectFrom != FROM_SETTING) {
            if (getActivity() != null) {
                ((App) BaseApp.getAppContext()).exitApp();
                getActivity().finish();
            }
            processed = true;
        } else
            processed = super.handleKeyEvent(keyCode, event);
        return processed;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The views are unbound first, then the listeners are removed so later callbacks no longer
        // reach this fragment.
        ButterKnife.unbind(this);
        if (null != mLoginService) {
            mLoginService.getDispatcher().removeSyncListener(mSyncListener);
            mLoginService.getDispatcher().removeLoginStateListener(mLoginStateListener);
        }
    }

    @OnClick({R.id.rl_school, R.id.rl_jc, R.id.tv_finish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_school:
                Bundle bundle = new Bundle();
                // TAG is the class name, the same string that onUserLoggedIn compares fromClass
                // against.
                bundle.putString("from_clazzName", TAG);
                CitySelectFragment fragment =
                        (CitySelectFragment) CitySelectFragment.newFragment(getActivity(), CitySelectFragment.class, bundle);
                showFragment(fragment);
                break;
            case R.id.rl_jc:
                Bundle publisherBundle = new Bundle();
                publisherBundle.putBoolean("is_force_setting", true);
                publisherBundle.putBoolean("is_temp_select", false);
                publisherBundle.putString("com_cyvorio_wordteacher_clazzname", TAG);
                AssignSelectPublisherFragment publisherFragment = (AssignSelectPublisherFragment) AssignSelectPublisherFragment.newFragment(getActivity(),
                        AssignSelectPublisherFragment.class, publisherBundle);
                showFragment(publisherFragment);
                break;
            case R.id.tv_finish:
                this.submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        if (mOnFinishCallback != null) {
            mOnFinishCallback.onFinish();
        }
    }

    /**
     * Overwrites mSchoolName with the shown text, prefix included, and enables Finish when the
     * cached user from UserCache, not mUser, already has both grade and publisher ids.
     */
    private void showSchoolName(String schoolName) {
        mSchoolName = schoolName;
        mTvSchoolName.setText(schoolName);
        mTvSchoolName.setTextColor(getResources().getColor(R.color.color_4d4d4d));
        if (!TextUtils.isEmpty(UserCache.getUser().gradeId) && !TextUtils.isEmpty(UserCache.getUser().publisherId)) {
            mTvFinish.setBackgroundResource(R.drawable.bg_shape_button_main_app);
            mTvFinish.setEnabled(true);
        }
    }

    public void setOnFinishCallback(UserBaseInfoFragment.OnFinishCallback callback) {
        this.mOnFinishCallback = callback;
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    @Override
    public void onPreAction(int taskId, int action) {
        super.onPreAction(taskId, action);
    }

    @Override
    public DataResult onProcess(int taskId, int action, Object... params) {
        // Only task 1 produces a request, a GET to the school audit URL parsed into an
        // AuditStatusModel; any other task id returns null.
        super.onProcess(taskId, action, params);
        switch (taskId) {
            case 1:
                String url = ApiUrls.getSchoolAuditUrl();
                DataRequester dataRequester = new DataRequester();
                return dataRequester.get(url, new AuditStatusModel());
        }
        return null;
    }

    @Override
    public void onGet(int taskId, int action, DataResult result, Object... params) {
        super.onGet(taskId, action, result, params);
        switch (taskId) {
            case 1:
                AuditStatusModel auditStatusModel = (AuditStatusModel) result;
                // auditState 0 shows the name with the bracketed prefix and 1 shows it plain; any
                // other state leaves the row unchanged. Both shown cases go through
                // showSchoolName, so either can enable Finish.
                if (auditStatusModel.auditState == 0) {
                    showSchoolName("(待审核)" + auditStatusModel.schoolName);
                } else if (auditStatusModel.auditState == 1) {
                    showSchoolName(auditStatusModel.schoolName);
                }
                break;
        }
    }
}
