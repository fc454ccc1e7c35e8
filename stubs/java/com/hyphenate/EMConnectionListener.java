/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's com.hyphenate.EMConnectionListener, which cannot be
 * had from Maven Central. Only the members this project calls.
 */
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
