/*
 * Keeps three separate listener lists (user change, login state and sync) and fans each notify
 * call out in registration order, on whatever thread calls it. The add methods skip a listener
 * already present by equals, so registering twice still gives one callback per event. The remove
 * methods drop one matching entry and do nothing if none is present.
 */
package com.cyvorio.teacher.modules.login.session;

import com.cyvorio.teacher.base.database.bean.UserItem;

import java.util.ArrayList;
import java.util.List;

public class LoginEventDispatcher {

	/**
	 * Each list holds only listeners of its own kind, so a notify method never reaches the other
	 * two lists.
	 */
	private List<UserChangeListener> userListeners;
	private List<LoginStateListener> stateListeners;
	private List<SyncListener> syncListeners;

	public LoginEventDispatcher() {
		userListeners = new ArrayList<>();
		stateListeners = new ArrayList<>();
		syncListeners = new ArrayList<>();
	}

	public void addUserChangeListener(UserChangeListener listener) {
		if (!userListeners.contains(listener)) {
			userListeners.add(listener);
		}
	}
	
	public void removeUserChangeListener(UserChangeListener listener) {
		userListeners.remove(listener);
	}
	
	public void addLoginStateListener(LoginStateListener listener) {
		if (!stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}
	
	public void removeLoginStateListener(LoginStateListener listener) {
		stateListeners.remove(listener);
	}
	
	/**
	 * Called by syncTextbook on success; fromClass passes through unchanged so each listener can
	 * tell which caller started the sync.
	 */
	public void notifyUserLoggedIn(UserItem user, String fromClass) {
		for (LoginStateListener l : stateListeners) {
			l.onUserLoggedIn(user, fromClass);
		}
	}
	
	public void notifyLoginError(String errorCode, String fromClass) {
		for (LoginStateListener l : stateListeners) {
			l.onLoginError(errorCode, fromClass);
		}
	}
	
	public void notifySyncError(String schoolName) {
		for (SyncListener l : syncListeners) {
			l.onSyncError(schoolName);
		}
	}

	public void addSyncListener(SyncListener listener) {
		if (!syncListeners.contains(listener)) {
			syncListeners.add(listener);
		}
	}
	
	public void removeSyncListener(SyncListener listener) {
		syncListeners.remove(listener);
	}
	
	/**
	 * The textbook flag is whatever updateProfile received as pair.
	 */
	public void notifySyncSuccess(UserItem user, boolean textbook) {
		for (SyncListener l : syncListeners) {
			l.onSyncSuccess(user, textbook);
		}
	}
	
	public void notifySyncFailed(String errorCode, boolean textbook) {
		for (SyncListener l : syncListeners) {
			l.onSyncFailed(errorCode, textbook);
		}
	}
	
	public void notifyUserLogin(UserItem user) {
		for (UserChangeListener l : userListeners) {
			l.onUserLogin(user);
		}
	}
	
	public void notifyUserLogout(UserItem user) {
		// Indexed loop that skips null entries; add does no null check, so one null can be stored,
		// and the other notify methods do not make this check.
		for (int i = 0; i <userListeners.size(); i++) {
			UserChangeListener listener = userListeners.get(i);
			if (listener != null)
			listener.onUserLogout(user);
		}
	}

}
