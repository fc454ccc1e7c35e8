/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's com.hyphenate.EMError, which cannot be had from
 * Maven Central. Only the error codes this project and the EMClient stand-in use, with the SDK's values.
 */
package com.hyphenate;

public class EMError {

    /** No error (a connection ended by logout). */
    public static final int EM_NO_ERROR = 0;

    /** The user name is empty or not valid. */
    public static final int INVALID_USER_NAME = 101;

    /** The password is empty or not valid. */
    public static final int INVALID_PASSWORD = 102;

    /** The account logged in on another device. */
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;

    /** The chat server cannot be reached. */
    public static final int SERVER_NOT_REACHABLE = 300;
}
