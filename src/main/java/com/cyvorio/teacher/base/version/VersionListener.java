package com.cyvorio.teacher.base.version;

import com.cyvorio.teacher.base.bean.AppVersionResponse;

/**
 * 版本信息监听器
 */
public interface VersionListener {

	/**
	 * 版本监听回调
	 * 
	 * @param isEnforce
	 *            是否需要强制显示请求结果
	 * @param type
	 *            1表示没有最新版本，2表示请求失败
	 */
	void onVersionResult(boolean isEnforce, int type);

	/**
	 * Called on the background request thread, only for a response whose type is not 0.
	 */
	void onVersionLoaded(boolean isEnforce, AppVersionResponse info);

}
