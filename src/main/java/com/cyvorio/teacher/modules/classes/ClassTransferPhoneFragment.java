/*
 * Takes a mobile number, checks its form, asks for confirmation in a dialog, and then posts the
 * transfer of the "class" argument to that number. The request and its success and failure
 * handling are the static helpers of ClassTransferProcessFragment, so both transfer pages behave
 * alike after the network call.
 */
package com.cyvorio.teacher.modules.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DialogHelper;

/**
 * 按手机号转让: hands the class ("class") to the teacher registered under the mobile number typed
 * here, after the same confirmation as ClassTransferProcessFragment.
 */
public class ClassTransferPhoneFragment extends BaseUIFragment<AssignTaskModel> {

    private ClassInfoItem classItem;
    private EditText phoneInput;
    private Dialog confirmDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        classItem = getArguments().getParcelable("class");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_transfer_phone, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("按手机号转让");
        ((TextView) view.findViewById(R.id.class_transfer_phone_desc)).setText("将" + classItem.className + "转让给以下手机号的老师");
        phoneInput = (EditText) view.findViewById(R.id.class_transfer_phone_input);
        view.findViewById(R.id.class_transfer_phone_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTransfer();
            }
        });
    }

    private void confirmTransfer() {
        final String mobile = phoneInput.getText().toString().trim();
        // Accepts exactly 11 digits starting with 1. Spaces at the ends were trimmed, but inner
        // spaces or a "+86" prefix are rejected.
        if (!mobile.matches("1\\d{10}")) {
            ToastHelper.showToast(getActivity(), "请输入正确的手机号");
            return;
        }
        // The dialog is kept in a field because the callback dismisses it through this reference.
        confirmDialog = DialogHelper.showClassTransferDialog(getActivity(), classItem.className, "确定", "取消",
                "确定将" + classItem.className + "转让给" + mobile + "吗？", R.drawable.icon_class_default,
                new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // Only which == 0 sends the request; every button click closes the dialog.
                        if (which == 0) {
                            // The values reach onProcess as args [classId, mobile].
                            loadData(1, 2, classItem.classId, mobile);
                        }
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... args) {
        return ClassTransferProcessFragment.transfer((String) args[0], (String) args[1]);
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... args) {
        super.onGet(loaderId, action, result, args);
        // On success, the class list is reloaded and every page above the home page closes, as on
        // the other transfer page.
        ClassTransferProcessFragment.onTransferred(this, classItem);
    }

    @Override
    public void onFail(int loaderId, int action, DataResult result, Object... args) {
        // A failure leaves this page open so the number can be corrected.
        ClassTransferProcessFragment.showFailure(this, result);
    }
}
