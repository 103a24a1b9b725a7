/*
 * Defines the callbacks an app passes to BRTC.setEventHandler, which stores the handler on the
 * adapter. Room, user, first-frame, screen-capture, token, volume and statistics events come
 * through these methods. Users are identified by int ids and rooms by String ids. BRTCEventHandler
 * gives a no-op body for each method, so apps can override only some of them.
 */
package org.jaltavia.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

public interface IBRTCEventHandler{

    void onEvicted(String roomId, int reason);

    void onError(int errorCode);

    void onConnectionChangedToState(int connectionState);

    void firstRemoteVideoFrameDecoded(int userId, int width, int height);

    void firstRemoteAudioFrameDecoded(int userId);

    void onSendFirstLocalVideoFrame(int userId);

    void onJoinedRoom(String roomId, int userId, BRTCRoomInfo roomInfo);

    /**
     * Carries only a reason, with no room or user id, unlike onUserLeave.
     */
    void onLeaveRoom(Constant.BRTCUserOfflineReason reason);

    void onRoomClosed(String roomId);

    void onFirstVideoFrameRendered(int userId, int width, int height);

    void onUserJoined(String roomId, int userId);

    void onUserLeave(String roomId, int userId, Constant.BRTCUserOfflineReason reason);

    void onUserVideoAvailable(int userId, boolean available);

    void onUserAudioAvailable(int userId, boolean available);

    void onUserSubStreamAvailable(int userId, boolean available);

    void onStatistics(BRTCStatistics statistics);

    void onFirstRemoteAudioFrame(int userId);

    void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> volumeInfoList, int totalVolume);

    void onScreenCaptureStarted();

    void onScreenCapturePaused();

    void onScreenCaptureResumed();

    void onScreenCaptureStopped(int reason);

    void onSendFirstLocalAudioFrame(int userId);

    void onTokenPrivilegeWillExpire(String token, int seconds);

    void onTokenExpire(String token);

    /**
     * A separate listener passed with a user id on each BRTC.snapShotVideo call, rather than set
     * once like the main handler.
     */
    interface BRTCSnapShotListener {
        void onSnapShotVideo(int userid, Bitmap snapShotVideo);
    }
}
