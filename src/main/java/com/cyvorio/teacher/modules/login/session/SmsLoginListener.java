/*
 * Callbacks for SMS login, called in the same order as LoginListener.
 */
package com.cyvorio.teacher.modules.login.session;

import com.cyvorio.teacher.base.bean.ApiResult;

public interface SmsLoginListener {

	public void onStart();

	public void onSuccess(ApiResult result);

	public void onFailure(String msg);

}
