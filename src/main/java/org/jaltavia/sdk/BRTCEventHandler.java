/*
 * Implements every IBRTCEventHandler callback with an empty body. An app can extend it, override
 * only the events it needs and pass the subclass to BRTC.setEventHandler. No method here keeps
 * state or calls into the SDK, so events that are not overridden are dropped.
 */
package org.jaltavia.sdk;

import java.util.ArrayList;

import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

public class BRTCEventHandler implements IBRTCEventHandler {

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onEvicted(String roomId, int reason) {

    }

    @Override
    public void firstRemoteAudioFrameDecoded(int userId) {

    }

    @Override
    public void firstRemoteVideoFrameDecoded(int userId, int width, int height) {

    }

    @Override
    public void onFirstVideoFrameRendered(int userId, int width, int height) {

    }

    @Override
    public void onFirstRemoteAudioFrame(int userId) {

    }

    /**
     * The parameter is named frameSize here but userId in the interface. Overriding matches on
     * types only, so this is the same int the interface method receives.
     */
    @Override
    public void onSendFirstLocalAudioFrame(int frameSize) {

    }

    /**
     * Named interval here and userId in the interface. The value is the same single int the
     * interface method receives.
     */
    @Override
    public void onSendFirstLocalVideoFrame(int interval) {

    }

    @Override
    public void onTokenPrivilegeWillExpire(String token, int seconds) {

    }

    @Override
    public void onTokenExpire(String token) {

    }

    /**
     * Named int constants for connection states, 0 to 4, are in Constant.BRTCConnectionStateType.
     */
    @Override
    public void onConnectionChangedToState(int state) {

    }


    @Override
    public void onJoinedRoom(String roomId, int userId, BRTCRoomInfo roomInfo) {

    }

    @Override
    public void onLeaveRoom(Constant.BRTCUserOfflineReason reason) {

    }

    @Override
    public void onRoomClosed(String roomId) {

    }

    @Override
    public void onUserVideoAvailable(int userId, boolean available) {

    }

    @Override
    public void onUserAudioAvailable(int userId, boolean available) {

    }

    @Override
    public void onUserSubStreamAvailable(int userId, boolean available) {

    }

    @Override
    public void onStatistics(BRTCStatistics statistics) {

    }

    @Override
    public void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> volumeInfoList, int totalVolume) {

    }

    @Override
    public void onUserJoined(String roomId, int userId) {

    }

    @Override
    public void onUserLeave(String roomId, int userId, Constant.BRTCUserOfflineReason reason) {

    }

    @Override
    public void onScreenCaptureStarted() {

    }

    @Override
    public void onScreenCapturePaused() {

    }

    @Override
    public void onScreenCaptureResumed() {

    }

    @Override
    public void onScreenCaptureStopped(int reason) {

    }
}
