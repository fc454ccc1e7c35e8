/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's com.hyphenate.EMError, which cannot be had from
 * Maven Central. Only the error codes this project uses, with the SDK's values.
 */
package com.hyphenate;

public class EMError {

    /** The account logged in on another device. */
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;

    /** The chat server cannot be reached. */
    public static final int SERVER_NOT_REACHABLE = 300;
}
