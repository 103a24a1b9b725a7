/*
 * Room callbacks for join, leave and errors, and for key-value messages sent by one user number or
 * broadcast.
 */
package com.baijiayun.brtm.listener;

import com.baijiayun.brtm.context.BRTMError;

public interface IBRTMRoomListener {
    void onRoomJoined();

    void onLeaveRoom();

    void onMessageReceived(String key, Object value, String fromUserNumber);

    void onBroadcastMessageReceived(String key, Object value);

    void onError(BRTMError error);
}
