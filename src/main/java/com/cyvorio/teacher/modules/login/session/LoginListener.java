/*
 * Callbacks for password login, called from LoginManager's worker thread.
 */
package com.cyvorio.teacher.modules.login.session;

import com.cyvorio.teacher.base.bean.ApiResult;

public interface LoginListener {

	public void onStart();

	public void onSuccess(ApiResult apiResult);

	public void onFailure(String msg);

}
