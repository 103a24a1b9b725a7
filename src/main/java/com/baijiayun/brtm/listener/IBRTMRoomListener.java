package com.baijiayun.brtm.listener;

import com.baijiayun.brtm.context.BRTMError;

/**
 * Room lifecycle, message and error callbacks.
 */
public interface IBRTMRoomListener {
    void onRoomJoined();

    void onLeaveRoom();

    void onMessageReceived(String fromUserNumber, Object message, String cmd);

    void onBroadcastMessageReceived(String fromUserId, Object message);

    void onError(BRTMError error);
}
