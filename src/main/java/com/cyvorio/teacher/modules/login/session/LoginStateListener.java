package com.cyvorio.teacher.modules.login.session;

import com.cyvorio.teacher.base.database.bean.UserItem;

public interface LoginStateListener {

	/**
	 * fromClass carries the class name given to syncTextbook.
	 */
	void onUserLoggedIn(UserItem loginedUser,String fromClass);

	void onLoginError(String errorCode, String fromClass);

}
