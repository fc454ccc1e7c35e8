/*
 * Keeps the latest app version info; load restores it from preferences and refresh requests it on
 * a new thread. An available response of type 0 clears the stored info and reports result 1; any
 * other type is stored and sent through notifyLoaded. An unavailable response reports result 2 and
 * leaves the stored info unchanged.
 */
package com.cyvorio.teacher.base.version;

import android.text.TextUtils;

import com.solsabex.framework.network.DataRequester;
import com.cyvorio.teacher.base.bean.AppVersionResponse;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.util.PreferenceUtils;

public class VersionManagerImpl implements VersionManager {

	/**
	 * Volatile because the refresh thread writes it while getVersionInfo may read it from another
	 * thread.
	 */
	private volatile AppVersionResponse versionInfo;
	private VersionDispatcher dispatcher = new VersionDispatcher();

	@Override
	public void load() {
		String result = PreferenceUtils.getString("versionInfo");
		// With nothing stored, versionInfo stays as it was, null after construction.
		if (!TextUtils.isEmpty(result)) {
			versionInfo = new AppVersionResponse();
			versionInfo.parseJsonString(result);
		}
	}

	@Override
	public AppVersionResponse getVersionInfo() {
		return versionInfo;
	}

	@Override
	public void refresh(final boolean isEnforce) {
		new Thread() {
			@Override
			public void run() {
				requestVersion(isEnforce);
			}
		}.start();
	}

	@Override
	public VersionDispatcher getDispatcher() {
		return dispatcher;
	}

	/** 请求版本号 */
	private void requestVersion(boolean isEnforce) {
		String url = ApiUrls.getVersionUrl();
		DataRequester dataRequester = new DataRequester();
		AppVersionResponse appVersionResponse = (AppVersionResponse) dataRequester
				.get(url, new AppVersionResponse());
		// Dispatcher callbacks run on this request thread, not on the thread that called refresh.
		if (appVersionResponse.isAvailable()) {
			if (appVersionResponse.type == 0) {
				versionInfo = null;
				PreferenceUtils.putString("versionInfo", null);
				getDispatcher().notifyResult(isEnforce, 1);
			} else {
				versionInfo = appVersionResponse;
				// Kept for load() on the next start.
				PreferenceUtils.putString("versionInfo", appVersionResponse.getJsonString());
				getDispatcher().notifyLoaded(isEnforce, appVersionResponse);
			}
		} else {
			getDispatcher().notifyResult(isEnforce, 2);
		}
	}

}
