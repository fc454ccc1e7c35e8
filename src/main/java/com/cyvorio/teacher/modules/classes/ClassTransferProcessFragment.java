/*
 * Confirms and performs the hand-over of one class to the teacher chosen on the previous page. The
 * page text is built from the teacher and class arguments. The submit button opens a confirmation
 * dialog whose confirm choice starts loadData with the class id and the teacher's mobile, which
 * onProcess sends through transfer. onGet and onFail go to onTransferred and showFailure; these
 * three static helpers are also used by ClassTransferPhoneFragment, so both routes share one
 * request and one outcome.
 */
package com.cyvorio.teacher.modules.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.TeacherListInfo;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转让班群: shows the teacher chosen in ClassTransferSelectFragment ("teacherInfo", with the
 * current teacher in currentUser) and the class ("class"); after the confirmation dialog the class
 * is handed over. On success the class list is reloaded and every page above the home page closes,
 * since the class is no longer this teacher's.
 */
public class ClassTransferProcessFragment extends BaseUIFragment<AssignTaskModel> {

    private TeacherListInfo.TeacherInfo teacher;
    private ClassInfoItem classItem;
    private Dialog confirmDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The teacher arrives as a Serializable and the class as a Parcelable, so a caller must
        // put them with the matching Bundle methods.
        teacher = (TeacherListInfo.TeacherInfo) getArguments().getSerializable("teacherInfo");
        classItem = getArguments().getParcelable("class");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_transfer_process, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("转让班群");
        ImageLoader.getInstance().displayImage(teacher.headPhoto, (ImageView) view.findViewById(R.id.class_transfer_process_head),
                R.drawable.bt_chat_teacher_default, new ImageLoadListener());
        ((TextView) view.findViewById(R.id.class_transfer_process_name)).setText(teacher.userName);
        ((TextView) view.findViewById(R.id.class_transfer_process_mobile)).setText(teacher.mobile);
        // With no currentUser, the "从…老师" part is left out, giving "将<class>转让给<teacher>老师，…".
        String from = teacher.currentUser == null ? "" : "从" + teacher.currentUser.userName + "老师";
        ((TextView) view.findViewById(R.id.class_transfer_process_desc)).setText("将" + classItem.className + from
                + "转让给" + teacher.userName + "老师，转让后你将不再管理该班群。");
        view.findViewById(R.id.class_transfer_process_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTransfer();
            }
        });
    }

    private void confirmTransfer() {
        // Each click builds a new dialog and stores it in confirmDialog, the field the callback
        // dismisses.
        confirmDialog = DialogHelper.showClassTransferDialog(getActivity(), classItem.className, "确定", "取消",
                "确定将" + classItem.className + "转让给" + teacher.userName + "老师吗？", R.drawable.icon_class_default,
                new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        if (which == 0) {
                            // The server identifies the teacher by mobile number, the same field
                            // the phone page fills from its input.
                            loadData(1, 2, classItem.classId, teacher.mobile);
                        }
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... args) {
        return transfer((String) args[0], (String) args[1]);
    }

    /** POSTs {class_id, mobile} to the transfer call; shared with ClassTransferPhoneFragment. */
    static DataResult transfer(String classId, String mobile) {
        JSONObject body = new JSONObject();
        try {
            body.put("class_id", classId);
            body.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is read as a plain DataResult; only its error text is read later, in
        // showFailure.
        return new DataRequester<>().post(ApiUrls.getClassTransferUrl(), body.toString(), new DataResult());
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... args) {
        super.onGet(loaderId, action, result, args);
        onTransferred(this, classItem);
    }

    /**
     * 转让成功: drops the handed-over class from the tabs at once (so its page does not load again),
     * reloads the class list and goes back to the home page.
     */
    static void onTransferred(BaseUIFragment<?> page, ClassInfoItem classItem) {
        ToastHelper.showToast(page.getActivity(), "转让成功");
        // The manager is used without a null check, so both callers need the service to exist.
        ClassInfoManager manager = (ClassInfoManager) page.getSystemService("com.cyvorio.wb_updateclasses");
        manager.removeClass(classItem.className);
        manager.requestClassList();
        // finishAll runs last, after the toast and the manager calls have used this page's
        // activity and services.
        page.finishAll();
    }

    @Override
    public void onFail(int loaderId, int action, DataResult result, Object... args) {
        showFailure(this, result);
    }

    /** A failed transfer keeps the page and tells why (e.g. 该手机号未注册). */
    static void showFailure(BaseUIFragment<?> page, DataResult result) {
        // showContent is called first so the page shows its content again after the request.
        page.showContent();
        // The server's error text wins; only an empty or missing one falls back to the generic
        // message.
        ToastHelper.showToast(page.getActivity(), result != null && !TextUtils.isEmpty(result.getErrorDescription())
                ? result.getErrorDescription() : "转让失败，请稍后再试");
    }
}
