/*
 * Receives profile sync results; the textbook flag echoes updateProfile's pair argument.
 */
package com.cyvorio.teacher.modules.login.session;

import com.cyvorio.teacher.base.database.bean.UserItem;

public interface SyncListener {

	void onSyncSuccess(UserItem currentUser, boolean textbook);

	void onSyncFailed(String errorCode, boolean textbook);

	public void onSyncError(String schoolName);
	
}
