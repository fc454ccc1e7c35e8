package com.cyvorio.teacher.modules.message.service;

/**
 * Chat login result, called on the chat client's thread.
 */
public interface EMChatLoginListener {

    void onSuccess();

    /**
     * errorCode is the chat client's code (300-305: the server could not be reached or failed).
     */
    void onError(int errorCode, String errorStr);
}
