/*
 * Chat contract: register one handler for incoming text, send a message, or send one addressed to
 * a single IUserModel.
 */
package com.baijiayun.brtm.viewmodels.interfaces;

import com.baijiayun.brtm.models.imodels.IUserModel;

public interface IBRTMChatVM {
    void registerChatEventHandler(IBRTMChatEventHandler handler);

    void sendMessage(String message);

    void sendMessageToUser(IUserModel user, String message);
}
