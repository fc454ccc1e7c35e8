/*
 * Contract for the login session: countdown timers, cached-user access, asynchronous login,
 * profile sync and logout, and the shared event dispatcher.
 */
package com.cyvorio.teacher.modules.login.session;

import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.widgets.CountdownTimer;

public interface LoginService {

	/**
	 * 启动两个倒计时，listener 只绑定到第一个
	 */
	public void startTimers(int firstTime, String secondTime, CountdownTimer.CountdownListener listener);

    /**
     * In LoginManager this does nothing before startTimers or after releaseTimers.
     */
    void setTimerListener(CountdownTimer.CountdownListener listener);

    public CountdownTimer getFirstTimer();

	public CountdownTimer getSecondTimer();

	public void releaseTimers();

	public void clearCurrentUser();

    /**
     * Reports through SyncListener, with pair passed as the textbook flag.
     */
    public void updateProfile(String[] keys, String[] values, boolean pair);

	/**
	 * Reports through LoginStateListener, not SyncListener.
	 */
	public void syncTextbook(String fromClass);

	/**
	 * May query the database, since it loads the stored user on a cache miss.
	 */
	public boolean isLoggedIn();

	public UserItem getCurrentUser();
	
	public void loginWithPassword(String tel, String pwd, LoginListener listener);
	
	public void loginWithSms(String tel, String code, SmsLoginListener listener);

    public void logout(LogoutListener listener);

	public LoginEventDispatcher getDispatcher();
	
	public LoginManager.LoginParams getLoginParams();

}
