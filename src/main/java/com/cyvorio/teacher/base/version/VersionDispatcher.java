package com.cyvorio.teacher.base.version;

import com.cyvorio.teacher.base.bean.AppVersionResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本号分发类
 */
public class VersionDispatcher {

	private List<VersionListener> listeners = new ArrayList<VersionListener>();

	/**
	 * Duplicates are ignored, so each listener gets one callback per notify.
	 */
	public void addListener(VersionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(VersionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners must not add or remove themselves inside a callback, or the loop throws
	 * ConcurrentModificationException.
	 */
	public void notifyLoaded(boolean isEnforce, AppVersionResponse info) {
		for (VersionListener listener : listeners) {
			listener.onVersionLoaded(isEnforce, info);
		}
	}

	public void notifyError(boolean isEnforce, int type) {
		for (VersionListener listener : listeners) {
			listener.onVersionResult(isEnforce, type);
		}
	}
}
