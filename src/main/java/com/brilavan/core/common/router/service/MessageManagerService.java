/*
 * Declares init plus four native-prefixed requests, taking a cmsgType code, a name, or no
 * argument.
 */
package com.brilavan.core.common.router.service;

public interface MessageManagerService {
    void init();

    void nativeGetHbGroupMsg(int cmsgType, String cmsgName);

    void nativeGetWeChatInfo(int cmsgType);

    void nativeGetUserSysInfo(String cmsgType);

    void nativeGetChatList();
}
