/*
 * Contract for app version info: load the stored copy, refresh it from the server, and reach the
 * dispatcher for results.
 */
package com.cyvorio.teacher.base.version;

import com.cyvorio.teacher.base.bean.AppVersionResponse;

/**
 * 版本管理器
 */
public interface VersionManager {

	void load();

	AppVersionResponse getVersionInfo();

	void refresh(boolean isEnforce);

	VersionDispatcher getDispatcher();

}
