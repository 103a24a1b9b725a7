package com.baijiayun.brtm.network.interfaces;

import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.imodels.BRTMMessageDataModel;
import com.baijiayun.brtm.models.imodels.IUserModel;

import java.util.HashMap;

/**
 * Sends chat messages either as plain text with extra headers or as a prepared message model.
 */
public interface ChatServer {

    void sendMessage(String sig, BRTMUserModel user1, IUserModel user2, String message, HashMap<String, String> header);

    void sendMessage(String sig, BRTMMessageDataModel message, BRTMUserModel user1, IUserModel user2, String content);
}
