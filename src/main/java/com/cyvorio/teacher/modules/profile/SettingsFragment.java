/*
 * Settings page that shows the current textbook (edition and book name) taken from the login
 * service's user, opens UserBaseInfoFragment to switch it, shows the app version name, and logs
 * out after a confirmation dialog. The login service is looked up in onCreateImpl before any view
 * work, and both the textbook display and logout read through it. The textbook line is rebuilt
 * whenever the page becomes visible again, so a switch made in the opened page appears on return.
 */
package com.cyvorio.teacher.modules.profile;

import com.cyvorio.teacher.modules.common.UserCache;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.login.session.LoginService;
import com.cyvorio.teacher.modules.login.session.LogoutListener;

/**
 * 设置：切换教材（UserBaseInfoFragment 的设置模式）、当前版本、退出登录。
 * 退出后登录服务通知用户切换，MainActivity 回到登录页。
 */
public class SettingsFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * Set once in onCreateImpl; showTextbook and logout both depend on it, so neither may run
     * before onCreateImpl.
     */
    private LoginService loginService;
    /**
     * Null until onViewCreatedImpl; the null check in showTextbook covers any call that arrives
     * before the view is built.
     */
    private TextView textbookView;
    /**
     * Holds the dialog from the latest confirmLogout; each call replaces it.
     */
    private Dialog logoutDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        loginService = (LoginService) getSystemService(UserCache.LOGIN_SERVICE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_settings, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("设置");
        textbookView = (TextView) view.findViewById(R.id.settings_textbook);
        ((TextView) view.findViewById(R.id.settings_version)).setText(VersionUtils.getVersionName(getActivity()));
        // Both rows share clickListener, which tells them apart by view id.
        view.findViewById(R.id.settings_textbook_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.settings_logout).setOnClickListener(clickListener);
        showTextbook();
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // 从切换教材回来时显示新教材
        if (visible) {
            showTextbook();
        }
    }

    /**
     * Joins the edition and book names with one space and trims the result. For example, edition
     * "X" with an empty book gives "X ", which becomes "X"; both empty gives an empty line.
     * Nothing changes while the user or the view is missing, so the old text stays.
     */
    private void showTextbook() {
        UserItem user = loginService.getCurrentUser();
        if (textbookView != null && user != null) {
            String name = (TextUtils.isEmpty(user.editionName) ? "" : user.editionName + " ")
                    + (TextUtils.isEmpty(user.bookName) ? "" : user.bookName);
            textbookView.setText(name.trim());
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids other than the two registered rows fall through the switch and do nothing.
            switch (v.getId()) {
                case R.id.settings_textbook_layout:
                    openTextbook();
                    break;
                case R.id.settings_logout:
                    confirmLogout();
                    break;
            }
        }
    };

    private void openTextbook() {
        Bundle bundle = new Bundle();
        // UserBaseInfoFragment reads this bundle value; this page always passes 1.
        bundle.putInt("subject_from", 1);
        final UserBaseInfoFragment fragment = (UserBaseInfoFragment) newFragment(getActivity(),
                UserBaseInfoFragment.class, bundle);
        // When the opened page reports that it is done, the callback finishes that same instance,
        // which is why the fragment is held in a final local.
        fragment.setOnFinishCallback(new UserBaseInfoFragment.OnFinishCallback() {
            @Override
            public void onFinish() {
                fragment.finish();
            }
        });
        showFragment(fragment);
    }

    private void confirmLogout() {
        logoutDialog = DialogHelper.showTextDialog(getActivity(), "退出登录", "退出", "取消", "确定退出当前账号吗？",
                new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClick(Dialog dialog, int button) {
                        // The dialog is dismissed first. Only button 0 starts logout; any other
                        // button just closes the dialog.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (button == 0) {
                            logout();
                        }
                    }
                });
        logoutDialog.show();
    }

    private void logout() {
        StatisticsHelper.onEvent("b_logout", null);
        // The service tells the user-change listeners only about a user it holds, so it loads the
        // current one first (the profile tab clears it after refreshing the user info).
        loginService.getCurrentUser();
        // The loading view stays up until the logout listener's onFinish hides it.
        getUIFragmentHelper().getLoadingView().showLoading();
        loginService.logout(new LogoutListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Hiding goes through HandlerUtils.post, and the getView() check skips it once the
                // fragment's view is gone.
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getUIFragmentHelper().getLoadingView().setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }
}
