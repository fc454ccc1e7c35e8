/*
 * Shows the confirmation screen after a match, preview, evaluation or test has been published,
 * built entirely from the arguments passed in: the kind code, the chosen item, start and end times
 * in milliseconds and the class names. onCreateImpl copies those arguments into fields,
 * onViewCreatedImpl fills the labels by branching on the kind code, and refreshTitleLabels then
 * overrides some row titles. Until a stored preference flag is set, a delayed prompt asks the
 * teacher to complete their profile. Both the confirm button and finish close through finishAll.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExamListResponse;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DateUtil;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.modules.profile.UserInfoEditFragment;

import java.util.Calendar;

public class AssignMatchSuccessFragment extends BaseUIFragment<AssignTaskModel> implements View.OnClickListener {
    private TextView gameType;
    private TextView successNotice;
    private TextView gameClass;
    /**
     * Kind code compared as a string: "1", "6" and "8" get their own layouts below, "4" only gets
     * its own row titles, and any other value uses the default word-test text.
     */
    private String matchesType;
    private ExamListResponse.ExamItem competition;
    /**
     * Start and end times in milliseconds; they are divided by 1000 for DateUtil's date formatters
     * and used unchanged for Calendar.
     */
    private long submitStartDate;
    private long submitEndDate;
    private String submitClassNames;
    private TextView successDesc;
    private TextView gameTypeTitle;
    private TextView gameNameTitle;
    private TextView gameDateTitle;
    private TextView gameTimeTitle;
    private TextView gameClassTitle;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Swipe-to-close is turned off for this page; closing goes through onClick or finish
        // below.
        setSlideable(false);
        // onViewCreatedImpl dereferences competition and matchesType, so callers are expected to
        // supply these arguments.
        if (getArguments() != null) {
            matchesType = getArguments().getString("assign_matches_type");
            submitStartDate = getArguments().getLong("submit_start_date");
            submitEndDate = getArguments().getLong("submit_end_date");
            submitClassNames = getArguments().getString("submit_class_names");
            matchesType = getArguments().getString("assign_matches_type");
            competition = (ExamListResponse.ExamItem) getArguments().getSerializable("submit_competition");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getUIFragmentHelper().getTitleBar().setTitle("发布成功");
        // The title bar's back button is hidden, in line with the disabled slide.
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(false);
        return View.inflate(getActivity(), R.layout.layout_match_makeout_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        gameTypeTitle = (TextView) view.findViewById(R.id.tv_game_type_title);
        gameNameTitle = (TextView) view.findViewById(R.id.tv_game_name_title);
        gameDateTitle = (TextView) view.findViewById(R.id.tv_game_date_title);
        gameTimeTitle = (TextView) view.findViewById(R.id.tv_game_time_title);
        gameClassTitle = (TextView) view.findViewById(R.id.tv_game_class_title);
        successDesc = (TextView) view.findViewById(R.id.success_desc);
        // The reward line appears only when the item carries a non-zero coin maximum; maxCoin 50
        // shows the 50-coin message, while 0 hides the view entirely.
        if (competition.maxCoin != 0) {
            successDesc.setVisibility(View.VISIBLE);
            successDesc.setText("学生完成本次比赛\n最多可获得" + competition.maxCoin + "金币");
        } else {
            successDesc.setVisibility(View.GONE);
        }
        gameType = (TextView) view.findViewById(R.id.tv_game_type);
        gameClass = (TextView) view.findViewById(R.id.tv_game_class);
        gameClass.setText(submitClassNames);
        successNotice = (TextView) view.findViewById(R.id.success_notice);
        ((TextView) view.findViewById(R.id.time_homework_submmit_name)).setText(competition.name);
        String date = "";
        if (matchesType.equals("1")) {
            successNotice.setText(getString(R.string.tv_release_game_success));
            gameType.setText(getString(R.string.tv_circle_practice_game));
            // Kind "1" shows a start-to-end date range; a start of 1,700,000,000,000 ms reaches
            // the formatter as 1,700,000,000 seconds.
            date = DateUtil.formatDate(submitStartDate / 1000) + "-" + DateUtil.formatDate(submitEndDate / 1000);
        } else if (matchesType.equals("6")) {
            successNotice.setText(getString(R.string.tv_release_listen_success));
            gameType.setText(getString(R.string.tv_listen_speak_game));
            date = DateUtil.formatDate(submitStartDate / 1000);
        } else if (matchesType.equals("8")) {
            // Kind "8" hides the name row and puts the evaluation name in the type row. It reuses
            // the date and time rows for full start and end date-times and relabels their titles
            // to match.
            successNotice.setText("发布评测成功！");
            date = DateUtil.formatDateTime(submitStartDate / 1000);
            gameType.setText(competition.evaluationName);
            view.findViewById(R.id.tv_game_name_layout).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_game_type_title)).setText("评测名称");
            gameClassTitle.setText("评测班级");
            gameDateTitle.setText("开始时间");
            gameTimeTitle.setText("结束时间");
        } else {
            successNotice.setText(getString(R.string.tv_release_word_test_success));
            gameType.setText(getString(R.string.tv_single_test_game));
            date = DateUtil.formatDate(submitStartDate / 1000);
        }
        ((TextView) view.findViewById(R.id.time_homework_submmit_date)).setText(date);
        // Calendars are built from the raw millisecond values because formatTime takes a Calendar
        // rather than seconds.
        Calendar cStart = Calendar.getInstance();
        cStart.setTimeInMillis(submitStartDate);
        Calendar cEnd = Calendar.getInstance();
        cEnd.setTimeInMillis(submitEndDate);
        String time = "";
        if (matchesType.equals("1")) {
            // Kind "1" presents the time span as a daily window, with a "daily" prefix before the
            // start and end times.
            time = "每日" + DateUtil.formatTime(cStart) + "-" + DateUtil.formatTime(cEnd);
            ((TextView) view.findViewById(R.id.time_homework_submmit_time)).setText(time);
        } else if (matchesType.equals("8")) {
            time = DateUtil.formatDateTime(submitEndDate / 1000);
            ((TextView) view.findViewById(R.id.time_homework_submmit_time)).setText(time);
        } else {
            time = DateUtil.formatTime(cStart) + "-" + DateUtil.formatTime(cEnd);
            ((TextView) view.findViewById(R.id.time_homework_submmit_time)).setText(time);
        }

        view.findViewById(R.id.success_confirm).setOnClickListener(this);
        // The profile prompt is delayed 500 ms and guarded by a preference flag. The flag is
        // written after showProfileIncompleteDialog returns, even when the profile is complete and
        // no dialog appears, so the check runs at most once while the flag stays set.
        if (!PreferenceUtils.getBoolean("makeout_homework_success_dialog", false)) {
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // the page may have closed within the 500 ms
                    if (getActivity() == null) return;
                    showProfileIncompleteDialog();
                    PreferenceUtils.putBoolean("makeout_homework_success_dialog", true);
                }
            }, 500);
        }
        // Runs after the branches above so its titles win. Kind "4", which took the default
        // branch, and kind "6" get their own wording, while "8" keeps the titles set earlier.
        refreshTitleLabels();
    }

    private void refreshTitleLabels() {
        if ("4".equals(matchesType)) {
            gameNameTitle.setText("测验名称");
            gameDateTitle.setText("测验日期");
            gameTimeTitle.setText("测验时间");
            gameClassTitle.setText("测验班级");
        } else if ("6".equals(matchesType)) {
            gameNameTitle.setText("预习名称");
            gameDateTitle.setText("预习日期");
            gameTimeTitle.setText("预习时间");
            gameClassTitle.setText("预习班级");
        }
    }

    /**
     * The last dialog shown, kept so that a repeat call can dismiss it first and the button
     * callback can close it.
     */
    private Dialog dialog;

    private void showProfileIncompleteDialog() {
        // Any one of mobile, subject or grade being empty is enough to show the prompt.
        UserItem userItem = UserCache.getUser();
        // 个人信息完整时不提示
        if (!TextUtils.isEmpty(userItem.mobile)
                && !TextUtils.isEmpty(userItem.subject)
                && !TextUtils.isEmpty(userItem.grade)) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper.showMessageDialogWithIcon(getActivity(), R.drawable.icon_dialog_message, "一切为了学生",
                "在”我的“页面点击头像完善个人信息,有助于学生加入班群。", "取消", "去设置", new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // Index 0 opens the profile editor; every button index then dismisses the
                        // stored dialog.
                        if (which == 0) {   //去设置
                            openUserInfoEdit();
                        }
                        // Uses the outer field because the callback parameter of the same name
                        // shadows it.
                        AssignMatchSuccessFragment.this.dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void openUserInfoEdit() {
        showFragment((UserInfoEditFragment) UserInfoEditFragment.newFragment(getActivity(), UserInfoEditFragment.class, null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.success_confirm:
                finishAll();
                break;
        }
    }

    /**
     * Any finish request goes through finishAll, the same path as the confirm button, instead of
     * the default single-page finish.
     */
    @Override
    public void finish() {
        finishAll();
    }
}
