/*
 * A debug screen that shows the server address, version and channel, the logged-in user, and the
 * newest crash log CrashHandler wrote. It has rows to toggle debug mode, open that log in a dialog
 * and clear the debug log. The DebugService fetched in onCreateImpl holds the switch state and the
 * checkbox only mirrors it. Each toggle also creates or deletes the .debugkey file.
 */
package com.cyvorio.teacher.modules.debugs;

import com.cyvorio.teacher.modules.common.UserCache;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.debug.DebugService;
import com.solsabex.framework.utils.ToastHelper;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.util.ChannelUtils;
import com.cyvorio.teacher.base.util.StoragePaths;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.login.session.LoginService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 隐藏的调试页（个人中心连点头像5次后出现的入口）：开关调试面板（存为 StoragePaths 根目录下的
 * .debugkey，下次启动仍然有效），显示服务器、版本渠道、当前用户，查看最近的崩溃日志，清除调试日志。
 */
public class DebugFragment extends BaseUIFragment<AssignTaskModel> {

    private DebugService debugService;
    private CheckBox debugSwitch;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // It is fetched here because onViewCreatedImpl and every click read it.
        debugService = (DebugService) getSystemService("debug_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_debug, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("调试");
        debugSwitch = (CheckBox) view.findViewById(R.id.debug_switch);
        // On opening, the checkbox shows the service's current state. Clicks are handled on the
        // surrounding row layout.
        debugSwitch.setChecked(debugService.isDebugEnabled());
        ((TextView) view.findViewById(R.id.debug_server)).setText(
                System.getProperty("teacher.api.base", "http://127.0.0.1:8089"));
        ((TextView) view.findViewById(R.id.debug_version)).setText(VersionUtils.getVersionName(getActivity())
                + " / " + ChannelUtils.getChannel(getActivity()));
        // The user is read straight from the login service by its key, so the row stays empty when
        // nobody is logged in.
        LoginService loginService = (LoginService) getSystemService(UserCache.LOGIN_SERVICE);
        UserItem user = loginService == null ? null : loginService.getCurrentUser();
        ((TextView) view.findViewById(R.id.debug_user)).setText(user == null ? "" : user.userId + " " + user.mobile);
        // The crash row shows 无 when no log file exists.
        File crash = latestCrashLog();
        ((TextView) view.findViewById(R.id.debug_crash)).setText(crash == null ? "无" : crash.getName());

        view.findViewById(R.id.debug_switch_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.debug_crash_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.debug_clear_layout).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.debug_switch_layout:
                    // The new state is the opposite of what the service reports, not of the
                    // checkbox.
                    setDebugEnabled(!debugService.isDebugEnabled());
                    break;
                case R.id.debug_crash_layout:
                    File crash = latestCrashLog();
                    // Nothing opens when there is no crash log. Otherwise the whole file is read
                    // on the UI thread and shown under its file name.
                    if (crash != null) {
                        DialogHelper.showDebugDialog(getActivity(), crash.getName(), read(crash)).show();
                    }
                    break;
                case R.id.debug_clear_layout:
                    debugService.clearLog();
                    ToastHelper.showToast(getActivity(), "已清除");
                    break;
            }
        }
    };

    private void setDebugEnabled(boolean enabled) {
        File key = new File(StoragePaths.getRootDir(), ".debugkey");
        try {
            if (enabled) {
                // Parent directories are made first so that createNewFile can succeed. If the key
                // already exists, createNewFile just returns false.
                key.getParentFile().mkdirs();
                key.createNewFile();
            } else {
                key.delete();
            }
        } catch (IOException e) {
            ToastHelper.showToast(getActivity(), "无法写入 " + key.getPath());
        }
        // The service and the checkbox take the new state whether or not the key file step
        // succeeded.
        debugService.setDebugEnabled(enabled);
        debugSwitch.setChecked(enabled);
    }

    /** CrashHandler 把每次崩溃写到 files/crash 下 */
    private File latestCrashLog() {
        // listFiles returns null when the crash directory does not exist yet, which yields null
        // here. Otherwise the file with the largest lastModified wins, and on a tie the first one
        // listed is kept.
        File[] logs = new File(getActivity().getFilesDir(), "crash").listFiles();
        File latest = null;
        if (logs != null) {
            for (File log : logs) {
                if (latest == null || log.lastModified() > latest.lastModified()) {
                    latest = log;
                }
            }
        }
        return latest;
    }

    private static String read(File file) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    sb.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // On a read error, the text gathered so far is kept and the exception message is
            // appended to it.
            sb.append(e.getMessage());
        }
        return sb.toString();
    }
}
