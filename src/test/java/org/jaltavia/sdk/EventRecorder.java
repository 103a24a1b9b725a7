/*
 * Records each BRTCEventHandler callback it overrides as a short text line in the list it is
 * given, and the tests search that list with Waiting.waitFor. A line holds only the fields the
 * tests match on: a leave keeps just the user id, and screen stopped drops its reason. The list is
 * kept as passed in, so the caller owns it and sees each line as soon as it is added.
 */
package org.jaltavia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

/** For the engines' and call screens' tests: writes each event into a list, as a line the tests wait for. */
public class EventRecorder extends BRTCEventHandler {
    private final List<String> log;

    public EventRecorder(List<String> log) {
        this.log = log;
    }

    @Override
    public void onError(int errorCode) {
        log.add("error " + errorCode);
    }

    @Override
    public void onJoinedRoom(String roomId, int userId, BRTCRoomInfo info) {
        log.add("joined " + roomId + " " + userId);
    }

    @Override
    public void onUserJoined(String roomId, int userId) {
        log.add("userJoined " + roomId + " " + userId);
    }

    @Override
    public void onUserLeave(String roomId, int userId, Constant.BRTCUserOfflineReason reason) {
        log.add("userLeave " + userId);
    }

    @Override
    public void onUserVideoAvailable(int userId, boolean available) {
        log.add("video " + userId + " " + available);
    }

    @Override
    public void onUserAudioAvailable(int userId, boolean available) {
        log.add("audio " + userId + " " + available);
    }

    @Override
    public void onFirstVideoFrameRendered(int userId, int width, int height) {
        log.add("frame " + userId + " " + width + "x" + height);
    }

    @Override
    public void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> volumes, int totalVolume) {
        // One line per user in the list; totalVolume is not recorded, and an empty list adds
        // nothing.
        for (BRTCVolumeInfo info : volumes)
            log.add("volume " + info.userId + " " + info.volume);
    }

    @Override
    public void onStatistics(BRTCStatistics statistics) {
        for (BRTCStatistics.BRTCLocalStatistics local : statistics.localArray)
            log.add("stats local " + local.width + "x" + local.height + " " + (local.videoBitrate > 0));
        for (BRTCStatistics.BRTCRemoteStatistics remote : statistics.remoteArray)
            log.add("stats remote " + remote.userId + " " + remote.width + "x" + remote.height);
    }

    @Override
    public void onLeaveRoom(Constant.BRTCUserOfflineReason reason) {
        // The reason is written through the enum's toString.
        log.add("left " + reason);
    }

    @Override
    public void onScreenCaptureStarted() {
        log.add("screen started");
    }

    @Override
    public void onScreenCapturePaused() {
        log.add("screen paused");
    }

    @Override
    public void onScreenCaptureResumed() {
        log.add("screen resumed");
    }

    @Override
    public void onScreenCaptureStopped(int reason) {
        log.add("screen stopped");
    }
}
