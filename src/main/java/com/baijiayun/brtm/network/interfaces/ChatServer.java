package com.baijiayun.brtm.network.interfaces;

import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.imodels.BRTMMessageDataModel;
import com.baijiayun.brtm.models.imodels.IUserModel;

import java.util.HashMap;

/**
 * Sends chat messages either as plain text with optional hidden fields or as a prepared message model.
 */
public interface ChatServer {

    void sendMessage(String content, BRTMUserModel from, IUserModel to, String channel, HashMap<String, String> hidden);

    void sendMessage(String content, BRTMMessageDataModel messageModel, BRTMUserModel from, IUserModel to, String channel);
}
