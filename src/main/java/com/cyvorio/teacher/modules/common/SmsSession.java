package com.cyvorio.teacher.modules.common;

/**
 * The SMS verification state of the login screen: the code last sent to a mobile and when it was
 * sent. LoginManager resets it when an SMS login goes out, so a code is used at most once.
 */
public class SmsSession {

    private static String mobile;
    private static String code;
    private static long sentTime;

    /**
     * Records that a code was sent to this mobile (the code itself when the server returns it).
     */
    public static synchronized void onCodeSent(String toMobile, String sentCode) {
        mobile = toMobile;
        code = sentCode;
        sentTime = System.currentTimeMillis();
    }

    public static synchronized String getMobile() {
        return mobile;
    }

    public static synchronized String getCode() {
        return code;
    }

    /**
     * Milliseconds since the last code was sent, or -1 when none is pending.
     */
    public static synchronized long getElapsed() {
        return sentTime == 0 ? -1 : System.currentTimeMillis() - sentTime;
    }

    /**
     * 清除验证码状态
     */
    public static synchronized void reset() {
        mobile = null;
        code = null;
        sentTime = 0;
    }
}
