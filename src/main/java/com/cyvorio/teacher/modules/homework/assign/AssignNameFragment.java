/*
 * Lets the teacher type a name for the item being assigned and hands it back through NameCallback.
 * The starting text comes from the "name" argument, and the title bar's save button validates the
 * input; on success the callback receives the name before the page closes. The soft keyboard is
 * raised 200 ms after the view is built and hidden on save, pause and finish. Finish itself is
 * postponed 200 ms so the keyboard can go down first.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.widgets.CleanableEditText;

public class AssignNameFragment extends BaseUIFragment<AssignTaskModel> {
    private CleanableEditText nameEditText;
    private String homeworkName;
    /**
     * Set by the caller through setNameCallback; when it is null, a valid name still closes the
     * page but is not delivered anywhere.
     */
    private NameCallback nameCallback;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Arguments are read here, before inflation, so homeworkName is ready when the edit text
        // is filled in onViewCreatedImpl.
        loadArguments();
        setupTitle();
        return View.inflate(getActivity(), R.layout.layout_homework_name, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        nameEditText = (CleanableEditText) view.findViewById(R.id.homework_edit_name);
        nameEditText.getEditText().setTextColor(getResources().getColor(R.color.color_text_main));
        nameEditText.getEditText().setText(homeworkName);
        nameEditText.setInputListener(new CleanableEditText.InputListener());
        // Input is capped at 20 characters, and submitName adds a lower bound of 2.
        nameEditText.setMaxLength(20);
        nameEditText.setFocusable(true);
        getUIFragmentHelper().getTitleBar().setRightMoreButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName(nameEditText.getText());
            }
        });
        // 延迟弹出键盘
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus is requested first so the keyboard that toggleSoftInput brings up types
                // into this field.
                nameEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService("input_method");//获得输入法管理器
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//显示键盘
            }
        }, 200);
    }

    @Override
    public void finish() {

        // The keyboard is hidden first and the real finish runs 200 ms later, so the page does not
        // close while the keyboard is still on screen.
        DensityUtils.hideSoftInput(getActivity());
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                AssignNameFragment.super.finish();
            }
        }, 200);

    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        DensityUtils.hideSoftInput(getActivity());
    }

    /**
     * 提交名字
     *
     * @param name
     */
    private void submitName(String name) {
        DensityUtils.hideSoftInput(getActivity());
        // Empty input and single-character input each show their own toast and keep the page open;
        // "A" has length 1 and is rejected, while "AB" passes.
        if (TextUtils.isEmpty(name)) {
            String toastText = getString(R.string.toast_single_test_name_can_not_be_empty);
            ToastHelper.showToast(getActivity(), toastText);
        } else if (name.length() < 2) {
            String toastText = getString(R.string.toast_single_test_name_can_not_be_two_byte);
            ToastHelper.showToast(getActivity(), toastText);
        } else {
            if (nameCallback != null) {
                nameCallback.onNameEntered(name);
            }
            // This calls the overridden finish, so closing waits another 200 ms after the keyboard
            // is hidden.
            finish();
        }
    }

    private void loadArguments() {
        if (getArguments() != null) {
            homeworkName = getArguments().getString("name");
        }
    }

    private void setupTitle() {
        String titleText = getString(R.string.title_single_test_game_name);
        getTitleBar().setTitle(titleText);
    }

    public void setNameCallback(NameCallback nameCallback) {
        this.nameCallback = nameCallback;
    }

    /**
     * Package-private, so only classes in this package can implement it and receive the name.
     */
    interface NameCallback {
        void onNameEntered(String name);
    }
}
