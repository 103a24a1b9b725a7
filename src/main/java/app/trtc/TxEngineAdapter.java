/*
 * Adapts the engine interface of AbstractRtcEngine to the TRTC SDK. Most public methods post a
 * task to workHandler that updates local state and calls engine.cloud, while the inner
 * TrtcListener turns TRTC callbacks into IBRTCEventHandler calls keyed by integer user ids.
 * Alongside the media path, a VloudDataChannel created in enterRoom and torn down in onExitRoom
 * carries JSON event reports, sent through sendEvent, and per-stream stats reports built in
 * onStatistics. Per-user state is shared through remoteStreams, which also holds the local user,
 * and through the mute-state maps that decide when subscribe events go out. enterRoom has to run
 * before the other calls, since it sets user, roomId, callId and the data channel they read; a few
 * calls, such as the volume, torch and screen-capture ones, run directly on the caller's thread.
 */
package app.trtc;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dalsano.webrtc.Logging;
import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.VloudDataChannel;
import org.dalsano.webrtc.sdk.util.CpuUtil;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCStream;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

import app.rtc.AbstractRtcEngine;
import app.rtc.EngineConfig;
import app.rtc.ProxyCanvas;
import app.rtc.util.ContextHolder;

/**
 * One instance serves one room at a time: enterRoom overwrites the session fields below, and both
 * the posted tasks and the TrtcListener callbacks read them.
 */
public class TxEngineAdapter extends AbstractRtcEngine {
    /**
     * Start time of the join report. enterRoom sets it only while it is 0, and onEnterRoom reads
     * it as the report's start and resets it to 0, so a second enterRoom before the callback keeps
     * the earlier time.
     */
    public long joinTime = 0L;

    /**
     * Passed to VloudDataChannel.create in enterRoom. renewToken replaces it without touching an
     * open channel, and the next enterRoom overwrites it again from its params.
     */
    public String sessionTag;
    public String callId;
    /**
     * Null before enterRoom and after onExitRoom, which are the times sendEvent drops reports.
     */
    public VloudDataChannel dataChannel;
    /**
     * Receives every forwarded callback. It is assigned on the work thread by setEventHandler, so
     * the assignment is ordered after any task posted earlier.
     */
    public IBRTCEventHandler listener;
    /**
     * Set by muteAllRemoteVideo; while true, muteRemoteVideo forces mute to true for every user.
     * remoteAudioMuted follows the same rule for audio through muteAllRemoteAudio and
     * muteRemoteAudio.
     */
    public boolean remoteVideoMuted = false;
    public boolean remoteAudioMuted = false;
    /**
     * Both defaults are replaced in enterRoom from params.videoFrameRate and params.videoLoss. A
     * stats report marks video_stutter as 0 only when loss is below lossThreshold and frame rate
     * is above minFrameRate.
     */
    public int minFrameRate = 2;
    public int lossThreshold = 25;
    /**
     * Compared as a plain String against "7.5" in onStatistics; this field, not engine.sdkVersion,
     * decides whether remote jitterBufferDelay is set to -1.
     */
    public String sdkVersion = "7.8.9518";
    /**
     * The muted value last requested per user id by muteRemoteVideo and muteRemoteAudio. The
     * handler for the other media kind reads it to fill the subscribe parameters.
     */
    public Map<Integer, Boolean> remoteVideoMuteStates = new HashMap<>();
    public Map<Integer, Boolean> remoteAudioMuteStates = new HashMap<>();
    /**
     * The muted value last reported in a subscribe or unsubscribe event per user id. A new request
     * equal to this value sends no event.
     */
    public Map<Integer, Boolean> lastRemoteVideoMuteStates = new HashMap<>();
    public Map<Integer, Boolean> lastRemoteAudioMuteStates = new HashMap<>();
    /**
     * Both start true, so before any muteLocal call the publish parameters describe neither audio
     * nor video as on.
     */
    public boolean localVideoMuted = true;
    public boolean localAudioMuted = true;
    public String roomId;
    /**
     * Field initializers run after super(config, "TBRTC") returns, so context here is the value
     * the superclass constructor left. release sets engine to null.
     */
    public TxEngine engine = new TxEngine(context);
    /**
     * Stored by setVideoEncoderConfiguration and read for the resolution, frame rate, bitrate and
     * codec of publish events. muteLocalVideo fills in a default when it is still null.
     */
    public BRTCSendVideoConfig cameraConfig;
    /**
     * Non-null means the small stream is wanted; muteLocalVideo applies it when video is unmuted.
     */
    public BRTCSendVideoConfig smallStreamConfig;
    public TrtcListener cloudListener = new TrtcListener();
    /**
     * Keyed by numeric user id. It holds remote users added by onRemoteUserEnterRoom and the local
     * user added by enterRoom or startLocalPreview. Each RemoteStream carries the BRTCStream flags
     * and the bound render view.
     */
    public Map<Integer, RemoteStream> remoteStreams;

    public TxEngineAdapter(EngineConfig config) {
        super(config, "TBRTC");
        // Logging is limited to errors before the client is set up with the context.
        VloudClient.setLoggingLevel(Logging.Severity.LS_ERROR);
        VloudClient.initClient(context);
        // Both TrtcListener callbacks and workHandler tasks read and write this map. A
        // ConcurrentHashMap rejects null keys and values and lets the muteAll loops iterate while
        // entries change.
        remoteStreams = new ConcurrentHashMap<>();
    }

    @Override
    public void setEventHandler(IBRTCEventHandler event) {
        // Posting orders the assignment with other queued tasks instead of setting it on the
        // caller's thread.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                listener = event;
            }
        });
    }

    /**
     * Does nothing while dataChannel is null: until enterRoom creates it and again after onExitRoom
     * destroys it.
     */
    public static void sendEvent(TxEngineAdapter adapter, String type, String event, long start, long end, int success) {
        if (adapter.dataChannel == null) {
            return;
        }
        // buildEventReport combines the event type and payload with the current roomId and callId
        // and the start and end times; success is passed through as given.
        adapter.dataChannel.send(adapter.buildEventReport(type, event, adapter.roomId, adapter.callId, start, end, success));
    }

    /**
     * Translates TRTC callbacks. User ids arrive as strings, are filtered by
     * ContextHolder.isValidUserId and parsed to ints before they reach listener. Several events
     * are only logged or ignored.
     */
    public class TrtcListener extends TRTCCloudListener {
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            Log.d("TXRTCListener", "TXRTCListener.onUserVideoAvailable(): [userId, available] " + userId + "  " + available);
            // Ids that fail the check are dropped without any callback.
            if (ContextHolder.isValidUserId(userId)) {
                int uid = parseUserId(userId);
                // Only the hasVideo flag changes; null arguments leave audio and the mute flags as
                // they are. onUserAudioAvailable follows the same pattern with hasAudio.
                updateStreamState(TxEngineAdapter.this, uid, available, null, null, null);
                listener.onUserVideoAvailable(uid, available);
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int totalVolume) {
            // Each TRTC volume entry is copied into a BRTCVolumeInfo with the same user id string
            // and volume.
            ArrayList<BRTCVolumeInfo> vols = new ArrayList<>();
            if (arrayList != null) {
                for (TRTCCloudDef.TRTCVolumeInfo v : arrayList)
                    vols.add(new BRTCVolumeInfo(v.userId, v.volume));
            }

            // A null list still produces a callback, with an empty list and the given total
            // volume.
            listener.onUserVoiceVolume(vols, totalVolume);
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            Log.d("TXRTCListener", "TXRTCListener.onUserSubStreamAvailable(): [userId, available] " + userId + "  " + available);
            if (ContextHolder.isValidUserId(userId)) {
                listener.onUserSubStreamAvailable(parseUserId(userId), available);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            Log.d("TXRTCListener", "TXRTCListener.onUserAudioAvailable(): [userId, available] " + userId + "  " + available);
            if (ContextHolder.isValidUserId(userId)) {
                int uid = parseUserId(userId);
                updateStreamState(TxEngineAdapter.this, uid, null, available, null, null);
                listener.onUserAudioAvailable(uid, available);
            }
        }

        /**
         * Audio effect, mixing, speed test, CDN, custom command and SEI events are ignored by
         * these empty overrides and not forwarded.
         */
        @Override
        public void onAudioEffectFinished(int i, int i1) {
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d("TXRTCListener", "TXRTCListener.onError(): [errCode, errMsg, extraInfo] " + errCode + ":" + errMsg);
            // The TRTC code and message appear only in the log; the handler always gets -1.
            listener.onError(-1);
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            // Warnings are logged and not forwarded.
            Log.d("TXRTCListener", "TXRTCListener.onWarning(): [warningCode, warningMsg, extraInfo] " + warningCode + ":" + warningMsg);
        }

        @Override
        public void onEnterRoom(long result) {
            Log.d("TXRTCListener", "TXRTCListener.onEnterRoom(): [result] " + result);
            // Sends the join report with start joinTime and end now. result is only logged, and
            // the report carries success 1 whatever its value.
            sendEvent(TxEngineAdapter.this, "joinRoom", buildDeviceInfo(), joinTime, System.currentTimeMillis(), 1);
            joinTime = 0L;
            // BRTCRoomInfo is passed empty, and the room is given as getParentPath(roomId).
            listener.onJoinedRoom(getParentPath(roomId), user.getUserId(), new BRTCRoomInfo());
        }

        @Override
        public void onExitRoom(int reason) {
            Log.d("TXRTCListener", "TXRTCListener.onExitRoom(): [reason] " + reason);
            // desc becomes the payload of the leaveRoom report: "none" for reason 0 and for
            // unknown reasons, "evicted" for 1, "room_close" for 2.
            String desc = "none";
            // Reason 0 is a normal quit. Reasons 1 and 2 also raise onEvicted or onRoomClosed
            // after onLeaveRoom, and any other value is reported as dropped.
            switch (reason) {
                case 0:
                    listener.onLeaveRoom(Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit);
                    break;
                case 1:
                    desc = "evicted";
                    listener.onLeaveRoom(Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonDropped);
                    listener.onEvicted(roomId, user.getUserId());
                    break;
                case 2:
                    desc = "room_close";
                    listener.onLeaveRoom(Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonDropped);
                    listener.onRoomClosed(roomId);
                    break;
                default:
                    listener.onLeaveRoom(Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonDropped);
            }

            // This report goes out before the channel is closed and nulled below.
            sendEvent(TxEngineAdapter.this, "leaveRoom", desc, System.currentTimeMillis(), System.currentTimeMillis(), 1);
            if (dataChannel != null) {
                dataChannel.close();
                // The channel is closed before it is destroyed; nulling it afterwards makes later
                // sendEvent calls return early until the next enterRoom.
                VloudDataChannel.destroy(dataChannel);
                dataChannel = null;
            }
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            // Role switches, cross-room links and publish start and stop, here and below, are only
            // logged.
            Log.d("TXRTCListener", "TXRTCListener.onSwitchRole(): [errCode, errMsg] " + errCode + ":" + errMsg);
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            Log.d("TXRTCListener", "TXRTCListener.onConnectOtherRoom(): [userId, errCode, errMsg] " + userId + "  " + errCode + ":" + errMsg);
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            Log.d("TXRTCListener", "TXRTCListener.onDisConnectOtherRoom(): [errCode, errMsg] " + errCode + ":" + errMsg);
        }

        @Override
        public void onSetMixTranscodingConfig(int errCode, String errMsg) {
        }

        @Override
        public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {
        }

        @Override
        public void onStartPublishCDNStream(int errCode, String errMsg) {
        }

        @Override
        public void onStopPublishCDNStream(int errCode, String errMsg) {
        }

        @Override
        public void onStartPublishing(int err, String errMsg) {
            Log.d("TXRTCListener", "TXRTCListener.onStartPublishing(): [err, errMsg] " + err + ":" + errMsg);
        }

        @Override
        public void onStopPublishing(int err, String errMsg) {
            Log.d("TXRTCListener", "TXRTCListener.onStopPublishing(): [err, errMsg] " + err + ":" + errMsg);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            if (ContextHolder.isValidUserId(userId)) {
                // An existing entry for the same id is replaced by a fresh RemoteStream, so any
                // view or flags bound to the old one are dropped.
                remoteStreams.put(parseUserId(userId), new RemoteStream(userId));
                listener.onUserJoined(getParentPath(roomId), parseUserId(userId));
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            if (ContextHolder.isValidUserId(userId)) {
                remoteStreams.remove(parseUserId(userId));
                // The reason from TRTC is ignored; every departure is reported as a quit.
                listener.onUserLeave(getParentPath(roomId), parseUserId(userId), Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit);
            }
        }

        @Override
        public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] message) {
        }

        @Override
        public void onAudioRouteChanged(int newRoute, int oldRoute) {
            Log.d("TXRTCListener", "TXRTCListener.onAudioRouteChanged(): [newRoute, oldRoute] " + newRoute + "  " + oldRoute);
        }

        @Override
        public void onCameraDidReady() {
            Log.d("TXRTCListener", "TXRTCListener.onCameraDidReady(): [] ");
        }

        @Override
        public void onMicDidReady() {
            Log.d("TXRTCListener", "TXRTCListener.onMicDidReady(): [] ");
        }

        @Override
        public void onConnectionLost() {
            Log.d("TXRTCListener", "TXRTCListener.onConnectionLost(): [] ");
            // The connection states passed are 0 for lost, 3 for reconnecting and 2 for recovered.
            listener.onConnectionChangedToState(0);
        }

        @Override
        public void onTryToReconnect() {
            Log.d("TXRTCListener", "TXRTCListener.onTryToReconnect(): [] ");
            listener.onConnectionChangedToState(3);
        }

        @Override
        public void onConnectionRecovery() {
            Log.d("TXRTCListener", "TXRTCListener.onConnectionRecovery(): [] ");
            listener.onConnectionChangedToState(2);
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        }

        @Override
        public void onStatistics(TRTCStatistics statistics) {
            // The handler is read once, so the closing onStatistics call goes to this same
            // reference even if listener is replaced meanwhile.
            IBRTCEventHandler handler = listener;
            BRTCStatistics brtcStatistics = new BRTCStatistics();
            // Overall fields are copied one for one; the per-stream lists are filled in the two
            // loops below.
            brtcStatistics.appCpu = statistics.appCpu;
            brtcStatistics.rtt = statistics.rtt;
            brtcStatistics.upLoss = statistics.upLoss;
            brtcStatistics.downLoss = statistics.downLoss;
            brtcStatistics.sendBytes = statistics.sendBytes;
            brtcStatistics.receiveBytes = statistics.receiveBytes;
            brtcStatistics.localArray = new ArrayList<>();
            brtcStatistics.remoteArray = new ArrayList<>();
            // stats is built once and shared by every report sent in this callback. Only rtt and
            // the two CPU values come from statistics; the other fields are fixed at 0 or empty
            // strings.
            JsonObject stats = new JsonObject();
            JsonArray transport = new JsonArray();
            JsonObject transportInfo = new JsonObject();
            transportInfo.addProperty("ip", "");
            transportInfo.addProperty("type", "");
            transportInfo.addProperty("localIp", "");
            transportInfo.addProperty("localCandidateType", "");
            transportInfo.addProperty("remoteCandidateType", "");
            transportInfo.addProperty("networkType", "");
            transportInfo.addProperty("rtt", brtcStatistics.rtt);
            transport.add(transportInfo);
            JsonObject cpu = new JsonObject();
            cpu.addProperty("appCpu", brtcStatistics.appCpu);
            cpu.addProperty("systemCpu", statistics.systemCpu);
            JsonObject audioLoss = new JsonObject();
            audioLoss.addProperty("upload", 0);
            audioLoss.addProperty("download", 0);
            JsonObject videoLoss = new JsonObject();
            videoLoss.addProperty("upload", 0);
            videoLoss.addProperty("download", 0);
            JsonObject packetLoss = new JsonObject();
            packetLoss.add("audio", audioLoss);
            packetLoss.add("video", videoLoss);
            JsonObject audioQuality = new JsonObject();
            audioQuality.addProperty("jitter", 0);
            audioQuality.addProperty("interruptionCount", 0);
            audioQuality.addProperty("interruptionDuration", 0);
            JsonObject videoQuality = new JsonObject();
            videoQuality.addProperty("jitter", 0);
            videoQuality.addProperty("interruptionCount", 0);
            videoQuality.addProperty("interruptionDuration", 0);
            JsonObject quality = new JsonObject();
            quality.add("audio", audioQuality);
            quality.add("video", videoQuality);
            JsonObject audioCounters = new JsonObject();
            audioCounters.addProperty("packetsSent", 0);
            audioCounters.addProperty("packetsReceived", 0);
            audioCounters.addProperty("bytesSent", 0);
            audioCounters.addProperty("bytesReceived", 0);
            audioCounters.addProperty("framesEncoded", 0);
            audioCounters.addProperty("framesDecoded", 0);
            audioCounters.addProperty("framesSent", 0);
            JsonObject videoCounters = new JsonObject();
            videoCounters.addProperty("packetsSent", 0);
            videoCounters.addProperty("packetsReceived", 0);
            videoCounters.addProperty("bytesSent", 0);
            videoCounters.addProperty("bytesReceived", 0);
            videoCounters.addProperty("framesEncoded", 0);
            videoCounters.addProperty("framesDecoded", 0);
            videoCounters.addProperty("framesSent", 0);
            JsonObject counters = new JsonObject();
            counters.add("audio", audioCounters);
            counters.add("video", videoCounters);
            JsonObject bandwidth = new JsonObject();
            bandwidth.addProperty("download", 0);
            bandwidth.addProperty("upload", 0);
            stats.add("transport", transport);
            stats.add("cpu", cpu);
            stats.addProperty("audioLevel", 0);
            stats.add("packetLoss", packetLoss);
            stats.add("quality", quality);
            stats.add("statistics", counters);
            stats.add("bandwidth", bandwidth);
            if (!statistics.localArray.isEmpty()) {
                for (TRTCStatistics.TRTCLocalStatistics local : statistics.localArray) {
                    BRTCStatistics.BRTCLocalStatistics localStats = new BRTCStatistics.BRTCLocalStatistics();
                    localStats.width = local.width;
                    localStats.height = local.height;
                    localStats.frameRate = local.frameRate;
                    localStats.videoBitrate = local.videoBitrate;
                    localStats.audioSampleRate = local.audioSampleRate;
                    localStats.audioBitrate = local.audioBitrate;
                    localStats.streamType = local.streamType;
                    brtcStatistics.localArray.add(localStats);
                    JsonObject audioBitrate = new JsonObject();
                    audioBitrate.addProperty("upload", localStats.audioBitrate);
                    audioBitrate.addProperty("download", 0);
                    JsonObject videoBitrate = new JsonObject();
                    videoBitrate.addProperty("upload", localStats.videoBitrate);
                    videoBitrate.addProperty("download", 0);
                    JsonObject bitrate = new JsonObject();
                    bitrate.add("audio", audioBitrate);
                    bitrate.add("video", videoBitrate);
                    JsonObject resolution = new JsonObject();
                    resolution.addProperty("width", localStats.width);
                    resolution.addProperty("height", localStats.height);
                    // These three keys are overwritten for each stream and the report is
                    // serialized right after, so each sent JSON carries the values of its own
                    // stream.
                    stats.addProperty("framerate", localStats.frameRate);
                    stats.add("bitrate", bitrate);
                    stats.add("resolution", resolution);
                    JsonObject report = new JsonObject();
                    report.addProperty("type", "stats");
                    // In push reports, stream and user both name the local user id.
                    report.addProperty("stream", String.valueOf(user.getUserId()));
                    report.addProperty("ts", System.currentTimeMillis());
                    report.add("stats", stats);
                    report.addProperty("user", String.valueOf(user.getUserId()));
                    report.addProperty("room", roomId);
                    report.addProperty("remote", "");
                    report.addProperty("flow", "push");
                    report.addProperty("platform", "Android");
                    report.addProperty("version", "0.0.5");
                    report.addProperty("webrtcType", 1);
                    report.addProperty("callId", callId);
                    report.addProperty("audio_stutter", 0);
                    // With lossThreshold 25 and minFrameRate 2: upLoss 10 and frameRate 15 give 0;
                    // upLoss 25 gives 1 because the check is strict; frameRate 2 gives 1 because
                    // it must be above 2.
                    int upLoss = brtcStatistics.upLoss;
                    int frameRate = localStats.frameRate;
                    report.addProperty("video_stutter", upLoss < lossThreshold && frameRate > minFrameRate ? 0 : 1);
                    // Memory usage is sampled anew for each report.
                    report.addProperty("mem", CpuUtil.getMemUsage(context));
                    report.addProperty("comments", "");
                    report.addProperty("upLossRate", brtcStatistics.upLoss);
                    report.addProperty("downLossRate", 0);
                    report.addProperty("downLink", 0);
                    report.addProperty("blockOp", 0);
                    Log.d("Debug", "TXRTC.TRTCToBRTCStatistics(): [statistics] " + gson.toJson(report));
                    // One push report goes out per local stream, each with its own timestamp.
                    dataChannel.send(gson.toJson(report));
                }
            }
            // The reports have the same shape as in the local loop, but with flow "pull", remote
            // set to the sender's id, and bitrates placed in the download slots.
            if (!statistics.remoteArray.isEmpty()) {
                for (TRTCStatistics.TRTCRemoteStatistics remote : statistics.remoteArray) {
                    BRTCStatistics.BRTCRemoteStatistics remoteStats = new BRTCStatistics.BRTCRemoteStatistics();
                    remoteStats.userId = remote.userId;
                    remoteStats.finalLoss = remote.finalLoss;
                    remoteStats.width = remote.width;
                    remoteStats.height = remote.height;
                    remoteStats.frameRate = remote.frameRate;
                    remoteStats.videoBitrate = remote.videoBitrate;
                    remoteStats.audioSampleRate = remote.audioSampleRate;
                    remoteStats.audioBitrate = remote.audioBitrate;
                    String version = sdkVersion;
                    // String.compareTo is lexicographic. With the default "7.8.9518", '8' sorts
                    // after '5', so the result is positive and jitterBufferDelay is left unset; a
                    // null version also marks it -1.
                    if (version == null || version.compareTo("7.5") < 0) {
                        remoteStats.jitterBufferDelay = -1;
                    }
                    remoteStats.streamType = remote.streamType;
                    brtcStatistics.remoteArray.add(remoteStats);
                    JsonObject audioBitrate = new JsonObject();
                    audioBitrate.addProperty("upload", 0);
                    audioBitrate.addProperty("download", remoteStats.audioBitrate);
                    JsonObject videoBitrate = new JsonObject();
                    videoBitrate.addProperty("upload", 0);
                    videoBitrate.addProperty("download", remoteStats.videoBitrate);
                    JsonObject bitrate = new JsonObject();
                    bitrate.add("audio", audioBitrate);
                    bitrate.add("video", videoBitrate);
                    JsonObject resolution = new JsonObject();
                    resolution.addProperty("width", remoteStats.width);
                    resolution.addProperty("height", remoteStats.height);
                    stats.addProperty("framerate", remoteStats.frameRate);
                    stats.add("bitrate", bitrate);
                    stats.add("resolution", resolution);
                    JsonObject report = new JsonObject();
                    report.addProperty("type", "stats");
                    report.addProperty("stream", remote.userId);
                    report.addProperty("ts", System.currentTimeMillis());
                    report.add("stats", stats);
                    report.addProperty("user", String.valueOf(user.getUserId()));
                    report.addProperty("room", roomId);
                    report.addProperty("remote", remote.userId);
                    report.addProperty("flow", "pull");
                    report.addProperty("platform", "Android");
                    report.addProperty("version", "0.0.5");
                    report.addProperty("webrtcType", 1);
                    report.addProperty("callId", callId);
                    report.addProperty("audio_stutter", 0);
                    int finalLoss = remoteStats.finalLoss;
                    int frameRate = remoteStats.frameRate;
                    // The stutter rule is the same as for push, with the remote stream's finalLoss
                    // in place of upLoss: finalLoss 30 with frameRate 20 gives 1.
                    report.addProperty("video_stutter", finalLoss < lossThreshold && frameRate > minFrameRate ? 0 : 1);
                    report.addProperty("mem", CpuUtil.getMemUsage(context));
                    report.addProperty("comments", "");
                    report.addProperty("upLossRate", 0);
                    // Pull reports carry the overall downLoss, the same value for every remote
                    // stream.
                    report.addProperty("downLossRate", brtcStatistics.downLoss);
                    report.addProperty("downLink", 0);
                    report.addProperty("blockOp", 0);
                    dataChannel.send(gson.toJson(report));
                }
            }
            // The handler gets the converted statistics only after every report has been sent.
            handler.onStatistics(brtcStatistics);
        }

        @Override
        public void onFirstAudioFrame(String userId) {
            Log.d("TXRTCListener", "TXRTCListener.onFirstAudioFrame(): [userId] " + userId);
            // A null id skips the callback.
            if (userId != null && ContextHolder.isValidUserId(userId)) {
                listener.onFirstRemoteAudioFrame(parseUserId(userId));
            }
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            Log.d("TXRTCListener", "TXRTCListener.onSendFirstLocalAudioFrame(): [] ");
            listener.onSendFirstLocalAudioFrame(user.getUserId());

        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            Log.d("TXRTCListener", "TXRTCListener.onFirstVideoFrame(): [userId, streamType, width, height] " + userId + "  " + streamType + "  " + width + "  " + height);
            if (userId == null || ContextHolder.isValidUserId(userId)) {
                int uid = parseUserId(userId);
                // Local and remote entries are both looked up; with no entry, only the callback
                // below is sent.
                RemoteStream item = remoteStreams.get(uid);
                if (item != null) {
                    item.width = width;
                    item.height = height;
                    if (item.view != null) {
                        // The view is relaid out only when the size changes. A view at 640x360
                        // that gets 1280x720 relays out, while a second frame at 1280x720 does
                        // not.
                        int curWidth = item.view.videoWidth;
                        int curHeight = item.view.videoHeight;
                        item.view.videoWidth = width;
                        item.view.videoHeight = height;
                        if (curWidth != width || curHeight != height) {
                            item.view.relayout();
                        }
                    }
                }

                // Sent even when no RemoteStream exists for the user.
                listener.onFirstVideoFrameRendered(uid, width, height);
            }
        }

        @Override
        public void onSendFirstLocalVideoFrame(int streamType) {
            Log.d("TXRTCListener", "TXRTCListener.onSendFirstLocalVideoFrame(): [streamType] " + streamType);
            listener.onSendFirstLocalVideoFrame(user.getUserId());
        }

        @Override
        public void onScreenCaptureStarted() {
            // The four screen-capture events pass straight through to the handler.
            listener.onScreenCaptureStarted();
        }

        @Override
        public void onScreenCapturePaused() {
            listener.onScreenCapturePaused();
        }

        @Override
        public void onScreenCaptureResumed() {
            listener.onScreenCaptureResumed();
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            listener.onScreenCaptureStopped(reason);
        }
    }

    /**
     * Creates a TxRenderCanvas for the canvas and links it back through proxyCanvas.target; a null
     * canvas does nothing. Precondition: canvas is a ProxyCanvas whose getView returns a
     * FrameLayout, as both casts require.
     */
    public static void bindCanvas(TxEngineAdapter adapter, BRTCCanvas canvas) {
        if (canvas != null) {
            ProxyCanvas proxyCanvas = (ProxyCanvas) canvas;
            TxRenderCanvas target = new TxRenderCanvas(proxyCanvas.context);
            target.container = ((FrameLayout) proxyCanvas.getView());
            // Attaching the view is posted to the target's own main handler, so it runs after this
            // method returns.
            target.mainHandler.post(new AttachViewTask(target));
            target.container.addOnLayoutChangeListener(new LayoutChangeListener(target));
            proxyCanvas.target = target;
            // Mirror, render mode and z-order stored on the proxy canvas before binding are copied
            // to the new target once it is linked.
            target.setMirror(proxyCanvas.mirror);
            target.setRenderMode(proxyCanvas.renderMode);
            target.setZOrderMediaOverlay(proxyCanvas.pendingZOrderOnTop);
        }
    }

    @Override
    public void setLogLevel(Constant.BRTCLogLevel level) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The value of the BRTC level is passed as is to the static TRTCCloud log level.
                TRTCCloud.setLogLevel(level.getValue());
            }
        });
    }

    /**
     * Empty: log output settings are not applied.
     */
    @Override
    public void setLogOutput(String log, int level, Constant.BRTCLogLevel trtcLevel) {
    }

    @Override
    public void enterRoom(BRTCConfig brtcParams) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The config must be an EngineConfig, since it is cast directly.
                final EngineConfig params = (EngineConfig) brtcParams;
                roomId = params.roomId;
                user = params.user;
                sessionTag = params.sessionTag;
                callId = params.callId;
                // These replace the stutter defaults used by onStatistics.
                lossThreshold = params.videoLoss;
                minFrameRate = params.videoFrameRate;
                // The data channel has to exist before enterRoom, so that onEnterRoom's report
                // through sendEvent goes out.
                dataChannel = VloudDataChannel.create(appId, sessionTag, context);
                // connect is called right after create.
                dataChannel.connect();

                TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
                trtcParams.sdkAppId = params.sdkAppId;
                trtcParams.userId = String.valueOf(params.user.getUserId());
                trtcParams.userSig = params.userSig;
                // Role 21 here is the role updateMuteState switches back to when the local stream
                // stops living; 20 is used while it lives.
                trtcParams.role = 21;
                trtcParams.streamId = String.valueOf(params.user.getUserId());
                // the room is addressed by strGroupId in businessInfo
                trtcParams.roomId = -1;
                JsonObject bizInfo = new JsonObject();
                bizInfo.addProperty("strGroupId", roomId);
                trtcParams.businessInfo = gson.toJson(bizInfo);
                // enterRoom is called with scene value 1. Then the role is set again and the
                // encoder is given the values of a default BRTCSendVideoConfig.
                engine.cloud.enterRoom(trtcParams, 1);
                engine.cloud.switchRole(21);
                engine.cloud.setVideoEncoderParam(engine.toEncoderParam(new BRTCSendVideoConfig()));
                if (joinTime == 0L) {
                    joinTime = System.currentTimeMillis();
                }

                // The local user gets an entry too, so findStream, stopLocalPreview and the publish
                // calls can find the local BRTCStream.
                RemoteStream stream = new RemoteStream(trtcParams.userId);
                // The entry is keyed by the numeric id, while RemoteStream gets the same id as a
                // string.
                remoteStreams.put(user.getUserId(), stream);
            }
        });
    }

    @Override
    public void renewToken(String tag) {
        // Not posted: the field is written on the caller's thread.
        sessionTag = tag;
    }

    @Override
    public void leaveRoom() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only starts the exit; onExitRoom later sends the leave report and closes the
                // data channel.
                engine.cloud.exitRoom();
            }
        });
    }

    @Override
    public void setVideoEncoderConfiguration(BRTCSendVideoConfig config) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Kept for the publish events built by muteLocalAudio and muteLocalVideo.
                cameraConfig = config;
                engine.cloud.setVideoEncoderParam(engine.toEncoderParam(config));
                int width = config.resolution.width;
                int height = config.resolution.height;
                // The report's start and end are the same instant; config.resolution must be
                // non-null.
                sendEvent(TxEngineAdapter.this, "setVideoProfile", buildResolutionParams(width, height), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    @Override
    public void enableEncSmallVideoStream(boolean enabled, BRTCSendVideoConfig config) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    // Only stored here. It takes effect on the next muteLocalVideo call.
                    smallStreamConfig = config;
                } else {
                    // Disabling only clears the stored config; a running small stream stays until
                    // the next muteLocalVideo(true).
                    smallStreamConfig = null;
                }
            }
        });
    }

    @Override
    public void setVideoEncoderMirror(boolean mirror) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                engine.cloud.setVideoEncoderMirror(mirror);
            }
        });
    }

    @Override
    public void setAudioEncoderConfiguration(BRTCSendAudioConfig config) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                int bitrate = config.bitrate;
                // Skipped entirely when engine.sdkVersion sorts below "7.3" as a string.
                if (engine.sdkVersion.compareTo("7.3") >= 0) {
                    // Maps bitrate to quality: 16 or less gives 1, 17 to 48 gives 2, above 48
                    // gives 3. For example 32 maps to 2 and 64 to 3.
                    int quality = bitrate <= 16 ? 1 : bitrate <= 48 ? 2 : 3;
                    engine.cloud.setAudioQuality(quality);
                }
            }
        });
    }

    @Override
    public void enableLocalAudio(boolean enabled) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                updateStreamState(TxEngineAdapter.this, user.getUserId(), null, true, null, null);
                BRTCStream stream = findStream(user.getUserId());
                // A stream already marked as audio-muted is kept muted at the TRTC level before
                // capture starts or stops.
                if (stream != null && stream.isMuteAudio())
                    engine.cloud.muteLocalAudio(true);
                if (enabled)
                    engine.cloud.startLocalAudio();
                else
                    engine.cloud.stopLocalAudio();
                String userId = String.valueOf(user.getUserId());
                // The event type follows enabled; the payload names the local stream either way.
                String audioEvent = enabled ? "audioEnable" : "audioDisable";
                String event;
                if (enabled) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("stream", userId);
                    event = gson.toJson(obj);
                } else {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("stream", userId);
                    event = gson.toJson(obj);
                }
                sendEvent(TxEngineAdapter.this, audioEvent, event, System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // findStream returns the local entry made in enterRoom or startLocalPreview.
                BRTCStream stream = findStream(user.getUserId());
                // Changing the audio flag can flip the stream's living state, which switches the
                // TRTC role.
                updateMuteState(TxEngineAdapter.this, stream, true, mute);
                engine.cloud.muteLocalAudio(mute);
                int width = 0;
                int height = 0;
                int fps = 0;
                int bitrate = 0;
                String codec = "";
                // cameraConfig is non-null here. localVideoMuted only becomes false in
                // muteLocalVideo, which fills in cameraConfig before storing the flag.
                if (!localVideoMuted) {
                    width = cameraConfig.resolution.width;
                    height = cameraConfig.resolution.height;
                    fps = cameraConfig.frameRate;
                    bitrate = cameraConfig.bitrate;
                    codec = cameraConfig.codec.name();
                }
                // Audio flags come from the new mute, and video flags from the stored
                // localVideoMuted. Width, height, fps, bitrate and codec stay 0 or empty while
                // video is muted.
                String videoParams = buildPublishParams("camera", String.valueOf(user.getUserId()), !mute, !localVideoMuted,
                        !mute, !localVideoMuted, width, height, fps, bitrate, codec, 0, "");
                String streamParams = buildStreamParams(String.valueOf(user.getUserId()));
                // Muting sends unpublish with only the stream id; unmuting sends publish with the
                // full parameters.
                sendEvent(TxEngineAdapter.this, mute ? "unpublish" : "publish", mute ? streamParams : videoParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                // The flag is stored only after the event is built. The event therefore uses the
                // new value via mute and the current value of the other media kind.
                localAudioMuted = mute;
            }
        });
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                BRTCStream stream = findStream(user.getUserId());
                // Same as in muteLocalAudio, but for video; living and the role follow both flags.
                updateMuteState(TxEngineAdapter.this, stream, false, mute);
                engine.cloud.muteLocalVideo(mute);
                BRTCSendVideoConfig config = smallStreamConfig;
                // The small stream is turned on only when a config was stored by
                // enableEncSmallVideoStream. It is turned off when mute is true. With no config
                // and mute false, the small-stream state is left as it was.
                if (!mute && config != null) {
                    // The stored config is converted by toEncoderParam, as for the camera stream.
                    engine.cloud.enableEncSmallVideoStream(true, engine.toEncoderParam(config));
                } else if (mute) {
                    engine.cloud.enableEncSmallVideoStream(false, engine.toEncoderParam(null));
                }
                // Default config, so the publish parameters below always have values even if
                // setVideoEncoderConfiguration was never called.
                if (cameraConfig == null)
                    cameraConfig = new BRTCSendVideoConfig();
                String videoParams = buildPublishParams("camera", String.valueOf(user.getUserId()), !localAudioMuted, !mute,
                        !localAudioMuted, !mute, cameraConfig.resolution.width, cameraConfig.resolution.height,
                        cameraConfig.frameRate, cameraConfig.bitrate, cameraConfig.codec.name(), 0, "");
                String streamParams = buildStreamParams(String.valueOf(user.getUserId()));
                sendEvent(TxEngineAdapter.this, mute ? "unpublish" : "publish", mute ? streamParams : videoParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                // Stored last, after the event, as in muteLocalAudio.
                localVideoMuted = mute;
            }
        });
    }

    @Override
    public void setNetworkQosParam(Constant.BRTCNetworkQosParam qosParam) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudDef.TRTCNetworkQosParam trtcParam = new TRTCCloudDef.TRTCNetworkQosParam();
                // The preference is passed by its value and controlMode as is.
                trtcParam.preference = qosParam.preference.getValue();
                trtcParam.controlMode = qosParam.controlMode;
                engine.cloud.setNetworkQosParam(trtcParam);
            }
        });
    }

    @Override
    public void muteAllRemoteAudio(boolean muted) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                remoteAudioMuted = muted;
                // The TRTC call covers all remote audio at once. The loop then updates the flags
                // on every stored stream, the local one included.
                engine.cloud.muteAllRemoteAudio(remoteAudioMuted);
                for (Map.Entry<Integer, RemoteStream> entry : remoteStreams.entrySet()) {
                    BRTCStream stream = entry.getValue().stream;
                    // Changes only the BRTCStream flag; the per-user maps used by muteRemoteAudio
                    // are not updated here.
                    stream.setMuteAudio(muted);
                    String userId = stream.getUserId();
                    // the local user gets no subscribe event
                    if (userId.equals(user.getStrUid()))
                        continue;
                    // videoParams is used only when muted is false, so both mute arguments are
                    // false at that point.
                    String videoParams = buildMuteParams(muted, false, userId);
                    String streamParams = buildStreamRequestParams(userId);
                    sendEvent(TxEngineAdapter.this, muted ? "unsubscribe" : "subscribe", muted ? streamParams : videoParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                }
            }
        });
    }

    @Override
    public void muteRemoteAudio(int userId, boolean muted) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // While all remote audio is muted, mute is forced to true whatever muted
                // says.
                boolean mute = muted;
                if (remoteAudioMuted) {
                    mute = true;
                }
                // The stream's audio mute flag gets the forced value.
                updateStreamState(TxEngineAdapter.this, userId, null, null, null, mute);
                boolean videoMuted = true;
                // The other media kind counts as muted when this user has no recorded value
                // yet.
                if (remoteVideoMuteStates.containsKey(userId)) {
                    videoMuted = remoteVideoMuteStates.get(userId);
                }
                // The caller's muted is recorded, not the forced mute.
                remoteAudioMuteStates.put(userId, muted);
                // The event is sent only when the muted value differs from the last one
                // reported for this user. The first call for a user always passes. Here
                // muteRemoteAudio sits after this gate, so a repeated value does not reach TRTC
                // either.
                if (lastRemoteAudioMuteStates.containsKey(userId) && remoteAudioMuteStates.containsKey(userId)
                        && lastRemoteAudioMuteStates.get(userId) == remoteAudioMuteStates.get(userId))
                    return;
                // Example for user 5: the first muteRemoteAudio(5, true) sends unsubscribe and
                // records true; a second (5, true) returns at the gate; (5, false) then sends
                // subscribe.
                engine.cloud.muteRemoteAudio(String.valueOf(userId), mute);
                // Audio is marked on, since this payload goes out only when muted is false; video
                // follows the recorded state, which counts as off when none exists.
                String videoParams = buildMuteParams(!muted, !videoMuted, String.valueOf(userId));
                String streamParams = buildStreamRequestParams(String.valueOf(userId));
                sendEvent(TxEngineAdapter.this, muted ? "unsubscribe" : "subscribe", muted ? streamParams : videoParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                // Recorded only after the event, so a call that returned at the gate leaves it
                // unchanged.
                lastRemoteAudioMuteStates.put(userId, muted);
            }
        });
    }

    @Override
    public void muteAllRemoteVideo(boolean muted) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                remoteVideoMuted = muted;
                // Works like muteAllRemoteAudio, but for video.
                engine.cloud.muteAllRemoteVideoStreams(remoteVideoMuted);
                for (Map.Entry<Integer, RemoteStream> entry : remoteStreams.entrySet()) {
                    BRTCStream stream = entry.getValue().stream;
                    stream.setMuteVideo(muted);
                    String userId = stream.getUserId();
                    // the local user gets no subscribe event
                    if (userId.equals(user.getStrUid()))
                        continue;
                    // As in muteAllRemoteAudio, both mute arguments are false whenever this
                    // payload is used.
                    String videoParams = buildMuteParams(false, muted, userId);
                    String streamParams = buildStreamRequestParams(userId);
                    sendEvent(TxEngineAdapter.this, muted ? "unsubscribe" : "subscribe", muted ? streamParams : videoParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);

                }
            }
        });
    }

    @Override
    public void muteRemoteVideo(int userId, boolean muted) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // While all remote video is muted, mute is forced to true whatever muted
                // says.
                boolean mute = muted;
                if (remoteVideoMuted) {
                    mute = true;
                }
                // The stream's video mute flag takes the forced value.
                updateStreamState(TxEngineAdapter.this, userId, null, null, mute, null);
                // Unlike in muteRemoteAudio, the TRTC call comes before the gate, so it runs on
                // every call even when no event is sent.
                engine.cloud.muteRemoteVideoStream(String.valueOf(userId), mute);
                boolean audioMuted = true;
                if (remoteAudioMuteStates.containsKey(userId)) {
                    audioMuted = remoteAudioMuteStates.get(userId);
                }
                // Records the caller's muted, not the forced value; muteRemoteAudio reads it for
                // its payload.
                remoteVideoMuteStates.put(userId, muted);
                // The event is sent only when the muted value changed since the last one
                // reported for this user. The first call for a user always passes.
                if (lastRemoteVideoMuteStates.containsKey(userId) && remoteVideoMuteStates.containsKey(userId)
                        && lastRemoteVideoMuteStates.get(userId) == remoteVideoMuteStates.get(userId))
                    return;
                // Audio follows the recorded state and counts as muted when none exists; video is
                // on, since this payload is used only for unmute.
                String videoParams = buildMuteParams(!audioMuted, !muted, String.valueOf(userId));
                String streamParams = buildStreamRequestParams(String.valueOf(userId));
                sendEvent(TxEngineAdapter.this, muted ? "unsubscribe" : "subscribe", muted ? streamParams : videoParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                lastRemoteVideoMuteStates.put(userId, muted);
            }
        });
    }

    @Override
    public void setRemoteVideoStreamType(int userId, Constant.BRTCVideoStreamType streamType) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Big maps to 0 and any other type to 1.
                engine.cloud.setRemoteVideoStreamType(String.valueOf(userId),
                        streamType == Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig ? 0 : 1);
            }
        });
    }

    @Override
    public void setPriorRemoteVideoStreamType(int streamType) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The int is passed unchanged.
                engine.cloud.setPriorRemoteVideoStreamType(streamType);
            }
        });
    }

    @Override
    public boolean enableTorch(boolean enable) {
        // Not posted: this call and the volume, zoom and torch calls below run on the caller's
        // thread and return what the cloud returns.
        return engine.cloud.enableTorch(enable);
    }

    @Override
    public int getAudioCaptureVolume() {
        return engine.cloud.getAudioCaptureVolume();
    }

    @Override
    public int getAudioPlayoutVolume() {
        return engine.cloud.getAudioPlayoutVolume();
    }

    @Override
    public boolean isCameraTorchSupported() {
        return engine.cloud.isCameraTorchSupported();
    }

    @Override
    public boolean isCameraZoomSupported() {
        return engine.cloud.isCameraZoomSupported();
    }

    @Override
    public void setZoom(int distance) {
        engine.cloud.setZoom(distance);
    }

    @Override
    public void setAudioCaptureVolume(int volume) {
        engine.cloud.setAudioCaptureVolume(volume);
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        engine.cloud.setAudioPlayoutVolume(volume);
    }

    @Override
    public void enableAudioVolumeEvaluation(int intervalMs) {
        engine.cloud.enableAudioVolumeEvaluation(intervalMs);
    }

    @Override
    public void setSystemVolumeType(Constant.BRTCSystemVolumeType type) {
        // BRTC and TRTC order the volume types differently
        int ordinal = type.ordinal();
        // Ordinal 0 stays 0, 1 becomes 2 and 2 becomes 1; any other ordinal makes no call.
        if (ordinal == 0) {
            engine.cloud.setSystemVolumeType(0);
        } else if (ordinal == 1) {
            engine.cloud.setSystemVolumeType(2);
        } else if (ordinal == 2) {
            engine.cloud.setSystemVolumeType(1);
        }
    }

    @Override
    public void stopLocalPreview() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The view is unbound from the local entry before TRTC stops the preview.
                RemoteStream item = remoteStreams.get(user.getUserId());
                if (item != null) {
                    item.setView(null);
                }
                // hasVideo false is recorded for the local user.
                updateStreamState(TxEngineAdapter.this, user.getUserId(), false, null, null, null);
                engine.cloud.stopLocalPreview();
                String userId = String.valueOf(user.getUserId());
                JsonObject obj = new JsonObject();
                obj.addProperty("stream", userId);
                String streamParams = gson.toJson(obj);
                // Reports videoDisable with only the stream id.
                sendEvent(TxEngineAdapter.this, "videoDisable", streamParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    @Override
    public void setLocalRenderMode(Constant.BRTCVideoRenderMode brtcFillMode) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ordinal 1 maps to 0 and every other ordinal to 1; setRemoteRenderMode uses the
                // same mapping.
                engine.cloud.setLocalViewFillMode(brtcFillMode.ordinal() == 1 ? 0 : 1);
            }
        });
    }

    @Override
    public void setLocalViewMirror(boolean enabled) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloud cloud = engine.cloud;
                if (cloud != null) {
                    // true maps to 1 and false to 2.
                    cloud.setLocalViewMirror(enabled ? 1 : 2);
                }
            }
        });
    }

    @Override
    public void startLocalPreview(BRTCCanvas canvas) {
        // Checked on the caller's thread; a wrong canvas type reports onError(-1) at once and
        // posts nothing.
        if (!(canvas instanceof ProxyCanvas)) {
            listener.onError(-1);
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The canvas is bound on the main thread before the work task is posted. The work
                // task reads canvasTarget.target, which bindCanvas sets, so the two posts
                // must stay in this order.
                bindCanvas(TxEngineAdapter.this, canvas);
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStreamState(TxEngineAdapter.this, user.getUserId(), true, null, null, null);
                        RemoteStream item = remoteStreams.get(user.getUserId());
                        // Creates the local entry if enterRoom has not made one yet.
                        if (item == null) {
                            item = new RemoteStream(String.valueOf(user.getUserId()));
                            remoteStreams.put(user.getUserId(), item);
                        }
                        // Keeps a stored video mute in force when the preview starts.
                        if (item.stream.isMuteVideo()) {
                            engine.cloud.muteLocalVideo(true);
                        }
                        ProxyCanvas canvasTarget = (ProxyCanvas) canvas;
                        item.setView((TxRenderCanvas) canvasTarget.target);
                        // The local view is kept in engine.localView so stopScreenCapture can
                        // restart the preview on it.
                        TXCloudVideoView target = engine.localView = (TXCloudVideoView) canvasTarget.target.getView();
                        engine.cloud.startLocalPreview(true, target);
                        String userId = String.valueOf(user.getUserId());
                        JsonObject obj = new JsonObject();
                        obj.addProperty("stream", userId);
                        String streamParams = gson.toJson(obj);
                        // Reports videoEnable after the preview starts.
                        sendEvent(TxEngineAdapter.this, "videoEnable", streamParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    }
                });
            }
        });
    }

    @Override
    public void startRemoteView(int userId, BRTCCanvas canvas) {
        // Same caller-thread check as in startLocalPreview.
        if (!(canvas instanceof ProxyCanvas)) {
            listener.onError(-1);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bindCanvas(TxEngineAdapter.this, canvas);
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RemoteStream item = remoteStreams.get(userId);
                        // An unknown user reports onError(-1); the canvas is already bound by
                        // then.
                        if (item == null) {
                            listener.onError(-1);
                            return;
                        }
                        ProxyCanvas canvasTarget = (ProxyCanvas) canvas;
                        item.setView((TxRenderCanvas) canvasTarget.target);
                        // The view is bound to the entry before TRTC starts rendering into it.
                        engine.cloud.startRemoteView(String.valueOf(userId), (TXCloudVideoView) canvasTarget.target.getView());
                    }
                });
            }
        });
    }

    @Override
    public void stopRemoteView(int userId) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                RemoteStream item = remoteStreams.get(userId);
                // Unknown users are ignored without an error, unlike in startRemoteView.
                if (item == null) {
                    return;
                }
                item.setView(null);
                engine.cloud.stopRemoteView(String.valueOf(userId));
            }
        });
    }

    @Override
    public void updateRemoteView(int userId, BRTCCanvas canvas, Constant.BRTCVideoStreamType stream) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                String strUid = String.valueOf(userId);
                RemoteStream item = remoteStreams.get(userId);
                // An unknown user reports onError(-1).
                if (item == null) {
                    listener.onError(-1);
                    return;
                }
                // bindCanvas is not called here, so canvasTarget.target must already have been set
                // by an earlier bind of this canvas.
                ProxyCanvas canvasTarget = (ProxyCanvas) canvas;
                item.setView((TxRenderCanvas) canvasTarget.target);
                // Same mapping as setRemoteVideoStreamType: big is 0, anything else is 1. The stream
                // type is set before the view starts.
                engine.cloud.setRemoteVideoStreamType(strUid, stream == Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig ? 0 : 1);
                engine.cloud.startRemoteView(strUid, (TXCloudVideoView) canvasTarget.target.getView());
            }
        });
    }

    @Override
    public void setRemoteRenderMode(int userId, Constant.BRTCVideoRenderMode brtcFillMode) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                engine.cloud.setRemoteViewFillMode(String.valueOf(userId), brtcFillMode.ordinal() == 1 ? 0 : 1);
            }
        });
    }

    @Override
    public void snapshotVideo(int userId, IBRTCEventHandler.BRTCSnapShotListener listener) {
        // The snapshot request is posted; the result comes back through the TRTC snapshot
        // listener.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // a null user id snapshots the local video
                engine.cloud.snapshotVideo(userId == TxEngineAdapter.this.user.getUserId() ? null : String.valueOf(userId), 0, new TRTCCloudListener.TRTCSnapshotListener() {
                    @Override
                    public void onSnapshotComplete(Bitmap bitmap) {
                        // listener here is the method parameter, which shadows the listener field,
                        // so the bitmap goes to the caller's snapshot listener.
                        listener.onSnapShotVideo(userId, bitmap);
                    }
                });
            }
        });
    }

    @Override
    public void switchCamera() {
        // Not posted. XOR with true flips frontCamera on each call, and the flag and the camera
        // switch both run on the caller's thread.
        engine.frontCamera ^= true;
        engine.cloud.switchCamera();
    }

    @Override
    public void startScreenCapture(BRTCSendVideoConfig videoConfig, BRTCScreenShareConfig config) {
        // Runs on the caller's thread; only floatingView is copied from the share config.
        TRTCCloudDef.TRTCScreenShareParams shareParams = new TRTCCloudDef.TRTCScreenShareParams();
        shareParams.floatingView = config.floatingView;
        // The preview is stopped before capture starts; stopScreenCapture restarts it on
        // engine.localView, which startLocalPreview sets.
        engine.cloud.stopLocalPreview();
        // videoConfig is converted by the same toEncoderParam used for the camera.
        engine.cloud.startScreenCapture(engine.toEncoderParam(videoConfig), shareParams);
    }

    @Override
    public void stopScreenCapture() {
        engine.cloud.stopScreenCapture();
        // Restarts the preview on engine.localView, with true as the first argument, as in
        // startLocalPreview.
        engine.cloud.startLocalPreview(true, engine.localView);
    }

    @Override
    public void pauseScreenCapture() {
        engine.cloud.pauseScreenCapture();
    }

    @Override
    public void resumeScreenCapture() {
        engine.cloud.resumeScreenCapture();
    }

    /**
     * Returns null when the user has no entry.
     */
    public final BRTCStream findStream(int userId) {
        RemoteStream item = remoteStreams.get(userId);
        return item != null ? item.stream : null;

    }

    @Override
    public void setAudioRoute(Constant.BRTCAudioRouteMode route) {
        // The route's value is passed straight to TRTC.
        engine.cloud.setAudioRoute(route.getValue());
    }

    @Override
    public void release() {
        // With no work thread, nothing is queued and the shared TRTC instance is not destroyed
        // here.
        if (workThread != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (engine != null) {
                        // Destroys the shared TRTC instance and nulls engine, so this adapter is
                        // not usable once the task has run.
                        TRTCCloud.destroySharedInstance();
                        engine = null;
                    }
                }
            });
        }
        // super.release runs right after queueing, without waiting for the destroy task.
        super.release();
    }

    /**
     * Applies only the non-null flags to the user's BRTCStream and leaves the rest alone; the TRTC
     * availability callbacks and the local preview and remote mute calls each pass one flag.
     */
    public static void updateStreamState(TxEngineAdapter adapter, int userId, Boolean videoState, Boolean aVoiceState,
                                         Boolean videoMuteState, Boolean aVoiceMuteState) {
        BRTCStream stream = adapter.findStream(userId);
        // With no entry for userId, a new BRTCStream named by the id string receives the flags.
        if (stream == null) {
            String strUid = String.valueOf(userId);
            stream = new BRTCStream(strUid, strUid);
        }
        if (videoState != null)
            stream.setHasVideo(videoState);
        if (aVoiceState != null)
            stream.setHasAudio(aVoiceState);
        if (videoMuteState != null)
            stream.setMuteVideo(videoMuteState);
        if (aVoiceMuteState != null)
            stream.setMuteAudio(aVoiceMuteState);
    }

    /**
     * Sets one mute flag, then recomputes living as "audio or video not muted" and switches the
     * TRTC role only when living changes: 20 while living, 21 otherwise. stream must be non-null.
     */
    public static void updateMuteState(TxEngineAdapter adapter, BRTCStream stream, boolean isAudio, boolean muted) {
        if (isAudio) stream.setMuteAudio(muted);
        else stream.setMuteVideo(muted);
        boolean prev = stream.isLiving();
        // Example: with both muted, the stream is not living. Unmuting audio makes it living, so
        // switchRole(20) runs; unmuting video next changes nothing; muting both again switches
        // back to 21.
        stream.setLiving(!stream.isMuteAudio() || !stream.isMuteVideo());
        if (prev != stream.isLiving())
            adapter.engine.cloud.switchRole(stream.isLiving() ? 20 : 21);
    }
}
