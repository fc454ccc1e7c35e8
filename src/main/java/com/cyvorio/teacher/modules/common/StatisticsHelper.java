package com.cyvorio.teacher.modules.common;

import com.solsabex.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 统计事件
 */
public class StatisticsHelper {

    /**
     * Sends an analytics event to umeng, with the extra attributes when there are any.
     */
    public static void onEvent(String eventId, Map<String, String> extra) {
        if (BaseApp.getAppContext() == null) {
            return;
        }
        if (extra == null || extra.isEmpty()) {
            MobclickAgent.onEvent(BaseApp.getAppContext(), eventId);
        } else {
            MobclickAgent.onEvent(BaseApp.getAppContext(), eventId, extra);
        }
    }
}
