/*
 * Notified of login after the caller's onSuccess, and of logout after local data is cleared.
 */
package com.cyvorio.teacher.modules.login.session;

import com.cyvorio.teacher.base.database.bean.UserItem;

public interface UserChangeListener {

	void onUserLogout(UserItem user);
	
	void onUserLogin(UserItem user);

}
