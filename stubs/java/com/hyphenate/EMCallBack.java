/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's com.hyphenate.EMCallBack, which cannot be had from
 * Maven Central. Only the members this project calls.
 */
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
