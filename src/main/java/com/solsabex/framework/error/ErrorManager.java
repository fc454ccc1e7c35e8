package com.solsabex.framework.error;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码 → 给用户看的提示
 */
public class ErrorManager {

    /** 既没有对应提示也没有备用提示时显示 */
    private static final String DEFAULT_HINT = "网络连接异常，请稍后再试";

    private static final ErrorManager instance = new ErrorManager();

    private final Map<String, String> hints = new HashMap<String, String>();

    private ErrorManager() {
        hints.put("20201", "用户名或密码错误");
        hints.put("10001", "登录已失效，请重新登录");
    }

    public static ErrorManager getInstance() {
        return instance;
    }

    /**
     * The hint known for this code; otherwise the fallback (usually the server's message);
     * otherwise a general network hint.
     */
    public String getErrorHint(String code, String fallback) {
        String hint = code == null ? null : hints.get(code);
        if (!TextUtils.isEmpty(hint)) {
            return hint;
        }
        if (!TextUtils.isEmpty(fallback)) {
            return fallback;
        }
        return DEFAULT_HINT;
    }
}
