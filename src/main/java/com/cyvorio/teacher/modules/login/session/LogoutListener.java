package com.cyvorio.teacher.modules.login.session;

/**
 * Logout progress. LoginManager calls both on its worker thread: onStart before the local data is
 * cleared, onFinish once the user's rows are gone.
 */
public interface LogoutListener {

	void onStart();

	void onFinish();

}
