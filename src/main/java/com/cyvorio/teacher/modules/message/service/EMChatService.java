package com.cyvorio.teacher.modules.message.service;

/**
 * 环信聊天服务: logs the current teacher in to the chat server and out again. Results and
 * connection events reach the listeners registered on the observer.
 */
public interface EMChatService {

    void login();

    void logout();

    EMChatObserver getEMChatObserver();
}
