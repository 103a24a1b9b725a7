/*
 * Sends chat text as the current user through the context's chat server, either without a target
 * user or to one given user.
 */
package com.baijiayun.brtm.viewmodels;

import android.text.TextUtils;

import com.baijiayun.brtm.context.IBRTMSDKContext;
import com.baijiayun.brtm.models.imodels.IUserModel;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMChatEventHandler;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMChatVM;

public class BRTMChatViewModel extends BRTMBaseViewModel implements IBRTMChatVM {

    public BRTMChatViewModel(IBRTMSDKContext context) {
        super(context);
    }


    private void subscribe() {
    }


    @Override
    public void sendMessage(String msg) {
        // Passes a null target user so both send paths share one length rule.
        sendMessageToUser(null, msg);
    }

    @Override
    public void sendMessageToUser(IUserModel user, String msg) {
        // Null or empty text returns before any server call; a 150-character message is cut to its
        // first 140.
        if (TextUtils.isEmpty(msg))
            return;
        // Messages are capped at 140 characters
        if (msg.length() > 140)
            msg = msg.substring(0, 140);
        // Fails if destroy already ran, since the context is then null.
        getLPSDKContext().getChatServer().sendMessage(msg, getLPSDKContext().getCurrentUser(), user, null, null);
    }

    @Override
    public void registerChatEventHandler(IBRTMChatEventHandler eventHandler) {

    }
}
