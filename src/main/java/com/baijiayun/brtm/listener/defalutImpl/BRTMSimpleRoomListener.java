/*
 * IBRTMRoomListener whose callbacks do nothing except onError, which logs the error through
 * BRTMLogger; subclasses override only what they need.
 */
package com.baijiayun.brtm.listener.defalutImpl;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMRoomListener;

public class BRTMSimpleRoomListener implements IBRTMRoomListener {


    @Override
    public void onRoomJoined() {

    }

    @Override
    public void onLeaveRoom() {

    }

    @Override
    public void onMessageReceived(String key, Object value, String fromUserNumber) {

    }

    @Override
    public void onBroadcastMessageReceived(String key, Object value) {

    }

    @Override
    public void onError(BRTMError error) {
        // An override of onError that skips super loses this logging.
        BRTMLogger.e(error);
    }
}
