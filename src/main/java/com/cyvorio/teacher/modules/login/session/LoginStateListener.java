package com.cyvorio.teacher.modules.login.session;

import com.cyvorio.teacher.base.database.bean.UserItem;

public interface LoginStateListener {

	/**
	 * param carries the nickName given to syncTextbook.
	 */
	void onUserLoggedIn(UserItem loginedUser,String param);

	void onLoginError(String type, String param);

}
