package com.cyvorio.teacher.modules.common;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class InputConfirmClickListener implements View.OnClickListener {
	DialogHelper.InputCallback callback;
	Dialog dialog;
	EditText input;
	@Override
	public void onClick(View v) {
	// Reports confirmed with the untrimmed text. All three fields must be set beforehand.
	callback.onInputConfirmed(dialog, true, input.getText().toString());
	}
}
