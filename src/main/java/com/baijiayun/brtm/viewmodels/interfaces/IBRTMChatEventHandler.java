/*
 * Callback that receives the text of a chat message; it is registered through IBRTMChatVM.
 */
package com.baijiayun.brtm.viewmodels.interfaces;

public interface IBRTMChatEventHandler {
    void onMessageReceived(String text);
}
