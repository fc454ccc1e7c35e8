/*
 * Lets the teacher change the head photo, name, teaching section and subject, and birthday. Every
 * change goes through save, which records the pending keys and values, shows loading and asks the
 * login service to update the profile. The result comes back on syncListener, and onSaved applies
 * the same pairs to the local user, writes it to SchoolTable and broadcasts the change. A head
 * photo first goes through the loader: onProcess uploads the picked file and onGet passes the URL
 * to save. Pending state lives in shared fields, so only one save is tracked at a time.
 */
package com.cyvorio.teacher.modules.profile;

import com.cyvorio.teacher.modules.common.UserCache;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.BroadcastUtils;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.base.service.upload.QiniuUploadService;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.database.table.SchoolTable;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.QuestionTypeUtil;
import com.cyvorio.teacher.modules.homework.imagepicker.ImagePickerFragment;
import com.cyvorio.teacher.modules.login.session.LoginService;
import com.cyvorio.teacher.modules.login.session.SyncListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 编辑个人信息：头像（选图、上传）、姓名、教学信息、生日。每项改动经 LoginService.updateProfile 存到
 * 服务器，成功后改本地用户并发出 "com.cyvorio.teacher_userinfochange"，个人中心据此刷新。
 */
public class UserInfoEditFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * Sent after each successful save; receivers must match this exact string.
     */
    private static final String ACTION_USER_INFO_CHANGE = "com.cyvorio.teacher_userinfochange";
    /**
     * Loader id that onProcess and onGet use to recognise the head photo upload.
     */
    private static final int TASK_UPLOAD = 1;

    private LoginService loginService;
    /**
     * The service's current user, taken in onCreateImpl and replaced by the updated user after
     * each save. While it is null, clickListener ignores every tap.
     */
    private UserItem user;

    private ImageView headView;
    private TextView nameView;
    private TextView teachingView;
    private TextView birthdayView;

    /** 正在保存的字段和值，成功后写到本地用户 */
    private String[] savingKeys;
    /**
     * Parallel to savingKeys: onSaved pairs index i of one with index i of the other.
     */
    private String[] savingValues;
    /**
     * Subject name picked in the teaching dialog; it is shown only after that two-field save
     * succeeds.
     */
    private String savingTeachingName;

    /**
     * Used both to parse the stored birthday and to format the picked one, so stored and sent
     * birthdays share the yyyy-MM-dd form.
     */
    private final SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        loginService = (LoginService) getSystemService(UserCache.LOGIN_SERVICE);
        // Registered here and removed in onDestroyImpl; without the removal, the dispatcher would
        // keep calling a destroyed fragment.
        loginService.getDispatcher().addSyncListener(syncListener);
        // updateProfile reads the service's own user, so it is loaded here.
        user = loginService.getCurrentUser();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_user_info_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("个人信息");
        headView = (ImageView) view.findViewById(R.id.user_info_edit_head);
        nameView = (TextView) view.findViewById(R.id.user_info_edit_name);
        teachingView = (TextView) view.findViewById(R.id.user_info_edit_teaching);
        birthdayView = (TextView) view.findViewById(R.id.user_info_edit_birthday);
        view.findViewById(R.id.user_info_edit_head_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.user_info_edit_name_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.user_info_edit_teaching_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.user_info_edit_birthday_layout).setOnClickListener(clickListener);
        if (user != null) {
            ((TextView) view.findViewById(R.id.user_info_edit_mobile)).setText(user.mobile);
            // The teaching line is set only here and in onSaved through savingTeachingName;
            // showUser does not touch it.
            teachingView.setText(user.section + " " + QuestionTypeUtil.getSubjectName(user.subject));
        }
        showUser();
    }

    /**
     * Redraws the name, birthday and head image from user, and returns early until the view is
     * built.
     */
    private void showUser() {
        if (user == null || nameView == null) {
            return;
        }
        nameView.setText(user.userName);
        birthdayView.setText(user.birthday);
        ImageLoader.getInstance().displayImage(user.headPhoto, headView, R.drawable.profile_icon_default);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (user == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.user_info_edit_head_layout:
                    pickHeadPhoto();
                    break;
                case R.id.user_info_edit_name_layout:
                    editName();
                    break;
                case R.id.user_info_edit_teaching_layout:
                    DialogHelper.showTeachingInfoDialog(getActivity(), new DialogHelper.TeachingInfoCallback() {
                        @Override
                        public void onTeachingInfoSelected(String section, String subjectId, String subjectName) {
                            // A teacher whose section is known keeps it; the picker then offers that one only.
                            String gradePart = !TextUtils.isEmpty(user.section) ? user.gradePart
                                    : "High".equals(section) ? "30" : "20";
                            // For gradePart above, a user with an empty section who picks "High"
                            // sends "30", and any other pick sends "20". A user with a section
                            // resends their current gradePart unchanged.
                            savingTeachingName = subjectName;
                            // Two keys make save pass true to updateProfile and let onSaved show
                            // the teaching name.
                            save(new String[]{"grade_part", "subject"}, new String[]{gradePart, subjectId});
                        }
                    }).show();
                    break;
                case R.id.user_info_edit_birthday_layout:
                    DialogHelper.showBirthdayPicker(getActivity(), birthdaySeconds(), new DialogHelper.DateCallback() {
                        @Override
                        public void onDateSet(long time) {
                            // The picker reports seconds, so the value is multiplied by 1000 for
                            // Date; birthdaySeconds does the reverse for the initial date.
                            save(new String[]{"birthday"}, new String[]{birthdayFormat.format(new Date(time * 1000))});
                        }
                    }).show();
                    break;
            }
        }
    };

    /**
     * Converts the stored birthday to seconds for the picker. Empty or unparseable text gives 0;
     * "2000-01-01" parses as midnight in the device's time zone, divided by 1000.
     */
    private long birthdaySeconds() {
        if (!TextUtils.isEmpty(user.birthday)) {
            try {
                return birthdayFormat.parse(user.birthday).getTime() / 1000;
            } catch (ParseException e) {
            }
        }
        return 0;
    }

    private void editName() {
        DialogHelper.showFillBlankDialog(getActivity(), "修改姓名", "确定", "取消", user.userName,
                InputType.TYPE_CLASS_TEXT, new DialogHelper.InputCallback() {
                    @Override
                    public void onInputConfirmed(Dialog dialog, boolean confirmed, String text) {
                        if (confirmed) {
                            // An empty name shows a toast and returns before dismiss, so the
                            // dialog stays open for another try.
                            if (TextUtils.isEmpty(text)) {
                                ToastHelper.showToast(getActivity(), "请输入姓名");
                                return;
                            }
                            save(new String[]{"user_name"}, new String[]{text});
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    private void pickHeadPhoto() {
        Bundle bundle = new Bundle();
        // The picker is limited to one image, so paths.get(0) is the only pick.
        bundle.putInt("max", 1);
        ImagePickerFragment picker = (ImagePickerFragment) newFragment(getActivity(), ImagePickerFragment.class, bundle);
        picker.setOnImagesPickedListener(new ImagePickerFragment.OnImagesPickedListener() {
            @Override
            public void onImagesPicked(ArrayList<String> paths) {
                // The upload runs through the loader under TASK_UPLOAD, with the path as
                // params[0].
                loadData(TASK_UPLOAD, 0, paths.get(0));
            }
        });
        showFragment(picker);
    }

    /** 上传头像（后台线程），成功后把地址存为 head_photo */
    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        if (loaderId == TASK_UPLOAD) {
            QiniuUploadService uploadService = (QiniuUploadService) getSystemService("com.cyvorio.service.upload_qiniu");
            // Returns the remote URL, or null when the upload fails.
            String url = uploadService.upload((String) params[0]);
            DataResult result = new DataResult();
            if (url != null) {
                // Wraps the URL as a code-0 JSON result, escaping any quotes so the JSON stays
                // well formed. The pending keys are set here so that onGet's save sends
                // head_photo.
                result.parseJsonString("{\"code\":\"0\",\"data\":{\"url\":\"" + url.replace("\"", "\\\"") + "\"}}");
                savingKeys = new String[]{"head_photo"};
                savingValues = new String[]{url};
            } else {
                result.parseJsonString("{\"code\":\"-1\",\"message\":\"头像上传失败\"}");
            }
            return result;
        }
        return super.onProcess(loaderId, action, params);
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        // onGet follows onProcess for this loader and passes the pending head_photo pair to save.
        if (loaderId == TASK_UPLOAD) {
            save(savingKeys, savingValues);
        }
    }

    private void save(String[] keys, String[] values) {
        savingKeys = keys;
        savingValues = values;
        // Loading stays up until onSaved or onSyncFailed hides it.
        getUIFragmentHelper().getLoadingView().showLoading();
        loginService.getCurrentUser();
        // The third argument is true only for the two-field teaching save.
        loginService.updateProfile(keys, values, keys.length == 2);
    }

    /**
     * onSaved ignores any success that arrives while savingKeys is null.
     */
    private SyncListener syncListener = new SyncListener() {
        @Override
        public void onSyncSuccess(final UserItem currentUser, boolean textbook) {
            // Work is posted through HandlerUtils before any view is touched.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    onSaved(currentUser);
                }
            });
        }

        @Override
        public void onSyncFailed(String errorCode, boolean textbook) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    // A failure leaves savingKeys set, so a later success from the dispatcher
                    // still applies those pairs.
                    if (getView() != null) {
                        getUIFragmentHelper().getLoadingView().setVisibility(View.GONE);
                        ToastHelper.showToast(getActivity(), "保存失败，请稍后再试");
                    }
                }
            });
        }

        // This page takes no action on onSyncError.
        @Override
        public void onSyncError(String schoolName) {
        }
    };

    /** 服务器已接受：本地用户跟着改，存库，通知个人中心 */
    private void onSaved(UserItem currentUser) {
        // Returns without changes when nothing is pending or the view is gone.
        if (savingKeys == null || getView() == null) {
            return;
        }
        // Prefers the user the service reports, falling back to the local snapshot when that is
        // null.
        UserItem target = currentUser != null ? currentUser : user;
        // Only the five listed keys are copied; any other key is skipped.
        for (int i = 0; i < savingKeys.length; i++) {
            String key = savingKeys[i];
            String value = savingValues[i];
            if ("user_name".equals(key)) {
                target.userName = value;
            } else if ("head_photo".equals(key)) {
                target.headPhoto = value;
            } else if ("birthday".equals(key)) {
                target.birthday = value;
            } else if ("grade_part".equals(key)) {
                target.gradePart = value;
            } else if ("subject".equals(key)) {
                target.subject = value;
            }
        }
        if (savingTeachingName != null && savingKeys.length == 2) {
            teachingView.setText(savingTeachingName);
        }
        // Pending state is cleared before the database write, so a repeated success does nothing.
        savingKeys = null;
        savingTeachingName = null;
        user = target;
        DataBaseManager.getInstance().getTable(SchoolTable.class).updateItem(target);
        getUIFragmentHelper().getLoadingView().setVisibility(View.GONE);
        showUser();
        ToastHelper.showToast(getActivity(), "保存成功");
        // Sent last, after both the local user and the table are updated.
        BroadcastUtils.sendBroadcast(new Intent(ACTION_USER_INFO_CHANGE));
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Pairs with the addSyncListener call in onCreateImpl.
        loginService.getDispatcher().removeSyncListener(syncListener);
    }
}
