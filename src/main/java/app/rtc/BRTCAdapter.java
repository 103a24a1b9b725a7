/*
 * Adapts RtcEngineApi onto an engine that only exists after a token request completes. enterRoom
 * checks the config and posts the sign and a timestamp as JSON to a getVT endpoint picked by a
 * stored deploy type. Its callback decodes the returned token's payload into an EngineConfig,
 * creates a TXRTC or BoomRTC engine and enters the room. Until then, most API calls are wrapped in
 * small Runnable tasks and handed to runOrQueue, which queues them. The callback publishes engine
 * and drains the queue under lock, so early calls reach the new engine in call order, and engine
 * callbacks go through forwardingHandler to the handler from setEventHandler.
 */
package app.rtc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import app.net.http.HttpRequest;
import app.net.http.RequestTask;
import app.rtc.bridge.BrtcEngine;
import app.rtc.util.ContextHolder;
import app.rtc.mode.RtcProvider;
import app.trtc.TxEngine;
import app.trtc.TxEngineAdapter;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.BRTCEventHandler;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

public class BRTCAdapter implements RtcEngineApi {
    /**
     * Null until the enterRoom token callback assigns it while holding lock; the task classes
     * dereference it without a check, so they must only run through runOrQueue or the drain loop,
     * after it is set.
     */
    public AbstractRtcEngine engine;
    /**
     * Guards pendingTasks and the moment engine changes from null, so runOrQueue cannot add a task
     * after the drain in enterRoom has finished.
     */
    public final Object lock = new Object();
    /**
     * Read at each forwarded callback, so replacing it through setEventHandler affects later
     * events only.
     */
    public IBRTCEventHandler eventHandler;
    /**
     * Written by setAudioCaptureVolume and returned by getAudioPlayoutVolume while engine is still
     * null.
     */
    public int captureVolume = 100;
    /**
     * Written by setAudioPlayoutVolume and returned by getAudioCaptureVolume while engine is still
     * null.
     */
    public int playoutVolume = 100;

    public BRTCAdapter() {
    }

    // Forwards the engine's callbacks to the handler set by the application
    public IBRTCEventHandler forwardingHandler = new BRTCEventHandler() {
        @Override
        public void onError(int errorCode) {
            if (eventHandler != null) {
                eventHandler.onError(errorCode);
            }
        }

        @Override
        public void onEvicted(String roomCode, int reason) {
            if (eventHandler != null) {
                eventHandler.onEvicted(roomCode, reason);
            }
        }

        @Override
        public void onJoinedRoom(String roomId, int userId, BRTCRoomInfo roomInfo) {
            if (eventHandler != null) {
                eventHandler.onJoinedRoom(roomId, userId, roomInfo);
            }
        }

        @Override
        public void onUserJoined(String roomId, int userId) {
            if (eventHandler != null) {
                eventHandler.onUserJoined(roomId, userId);
            }
        }

        @Override
        public void onUserAudioAvailable(int userId, boolean available) {
            if (eventHandler != null) {
                eventHandler.onUserAudioAvailable(userId, available);
            }
        }

        @Override
        public void onUserVideoAvailable(int userId, boolean available) {
            if (eventHandler != null) {
                eventHandler.onUserVideoAvailable(userId, available);
            }
        }

        @Override
        public void onUserSubStreamAvailable(int userId, boolean available) {
            if (eventHandler != null) {
                eventHandler.onUserSubStreamAvailable(userId, available);
            }
        }

        @Override
        public void onFirstVideoFrameRendered(int userId, int width, int height) {
            if (eventHandler != null) {
                eventHandler.onFirstVideoFrameRendered(userId, width, height);
            }
        }

        @Override
        public void onFirstRemoteAudioFrame(int userId) {
            if (eventHandler != null) {
                eventHandler.onFirstRemoteAudioFrame(userId);
            }
        }

        @Override
        public void firstRemoteVideoFrameDecoded(int userId, int width, int height) {
            if (eventHandler != null) {
                eventHandler.firstRemoteVideoFrameDecoded(userId, width, height);
            }
        }

        @Override
        public void firstRemoteAudioFrameDecoded(int userId) {
            if (eventHandler != null) {
                eventHandler.firstRemoteAudioFrameDecoded(userId);
            }
        }

        @Override
        public void onLeaveRoom(Constant.BRTCUserOfflineReason reason) {
            if (eventHandler != null) {
                eventHandler.onLeaveRoom(reason);
            }
        }

        @Override
        public void onStatistics(BRTCStatistics statistics) {
            if (eventHandler != null) {
                eventHandler.onStatistics(statistics);
            }
        }

        @Override
        public void onRoomClosed(String roomCode) {
            if (eventHandler != null) {
                eventHandler.onRoomClosed(roomCode);
            }
        }

        @Override
        public void onSendFirstLocalVideoFrame(int userId) {
            if (eventHandler != null) {
                eventHandler.onSendFirstLocalVideoFrame(userId);
            }
        }

        @Override
        public void onSendFirstLocalAudioFrame(int userId) {
            if (eventHandler != null) {
                eventHandler.onSendFirstLocalAudioFrame(userId);
            }
        }

        @Override
        public void onTokenExpire(String token) {
            if (eventHandler != null) {
                eventHandler.onTokenExpire(token);
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> volumes, int totalVolume) {
            if (eventHandler != null) {
                eventHandler.onUserVoiceVolume(volumes, totalVolume);
            }
        }

        @Override
        public void onUserLeave(String roomId, int userId, Constant.BRTCUserOfflineReason reason) {
            if (eventHandler != null) {
                eventHandler.onUserLeave(roomId, userId, reason);
            }
        }


        @Override
        public void onConnectionChangedToState(int state) {
            if (eventHandler != null) {
                eventHandler.onConnectionChangedToState(state);
            }
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token, int time) {
            if (eventHandler != null) {
                eventHandler.onTokenPrivilegeWillExpire(token, time);
            }
        }

        @Override
        public void onScreenCaptureStarted() {
            eventHandler.onScreenCaptureStarted();
        }

        @Override
        public void onScreenCapturePaused() {
            eventHandler.onScreenCapturePaused();
        }

        @Override
        public void onScreenCaptureResumed() {
            eventHandler.onScreenCaptureResumed();
        }

        @Override
        public void onScreenCaptureStopped(int flag) {
            eventHandler.onScreenCaptureStopped(flag);
        }
    };
    /**
     * Calls made before engine exists, kept in arrival order; appended by runOrQueue and emptied
     * by the enterRoom callback, both only while lock is held.
     */
    public ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

    /**
     * Must be called before enterRoom, which throws IllegalArgumentException when a config is
     * given but no handler has been set.
     */
    @Override
    public void setEventHandler(IBRTCEventHandler handler) {
        this.eventHandler = handler;
    }

    /**
     * Returns right after starting the token request on a new thread; engine is created later in
     * tokenCallback. Error codes the handler sees: 4000 for a null config, 3001 for a null or
     * empty appId, 3002 for a response without a usable ut, 3004 for a room mismatch, and -1 for
     * any exception while decoding the token or creating the engine.
     */
    @Override
    public void enterRoom(final BRTCConfig config) {
        if (config == null) {
            eventHandler.onError(4000);
            return;
        }

        if (eventHandler == null) {
            throw new IllegalArgumentException("Invalid IBRTCEventHandler. Please call setEventHandler first");
        }

        if (config.appId == null || config.appId.isEmpty()) {
            eventHandler.onError(3001);
            return;
        }

        String sign = config.sign;
        Context context = config.context;
        // The same context is used below to read the deploy type preference.
        ContextHolder.setContext(context);
        ResponseHandler tokenCallback = new ResponseHandler<JsonObject>() {
            @Override
            public void onResult(JsonObject root) {
                // A response without "ut", or with a null one, is reported like an empty one.
                if (root == null || !root.has("ut") || root.get("ut").isJsonNull()) {
                    eventHandler.onError(3002);
                } else {
                    String ut = root.get("ut").getAsString();
                    if (ut != null) {
                        // The second dot-separated part of the token carries the engine settings
                        String[] elements = ut.split("\\.");
                        // split takes a regex, hence the escaped dot; a token such as "h.p.s"
                        // gives three parts and elements[1] is "p", while a token with no dot
                        // gives one part and error 3002.
                        if (elements.length < 2) {
                            eventHandler.onError(3002);
                        } else {
                            try {
                                // The payload is decoded with the NO_PADDING flag and turned into
                                // a String with the platform default charset; malformed Base64
                                // throws and the catch below reports -1.
                                String out = new String(Base64.decode(elements[1], Base64.NO_PADDING));
                                JsonParser parser = new JsonParser();
                                JsonObject object = parser.parse(out).getAsJsonObject();
                                EngineConfig engineConfig = new EngineConfig(config);
                                // The room claim "r", when present, is compared before the "@"
                                // suffix is appended below, so it must equal the room id as passed
                                // in; a mismatch reports 3004 and no engine is created.
                                if (object.has("r")) {
                                    String roomId = object.get("r").getAsString();
                                    if (!engineConfig.roomId.equals(roomId)) {
                                        eventHandler.onError(3004);
                                        return;
                                    }
                                }

                                engineConfig.token = ut;
                                RtcProvider engineType;
                                // "m" is required: a missing key makes get return null and the
                                // call throw, ending in -1. Only m == 1 selects TXRTC, which also
                                // needs "c" and "l"; any other number selects BoomRTC.
                                if (object.get("m").getAsInt() == 1) {
                                    engineType = RtcProvider.TXRTC;
                                    engineConfig.sdkAppId = object.get("c").getAsInt();
                                    engineConfig.sessionTag = object.get("l").getAsString();
                                } else {
                                    engineType = RtcProvider.BoomRTC;
                                }

                                // The optional claims "sub", "sig", "s" and "u" overwrite
                                // EngineConfig fields only when present; otherwise the values
                                // EngineConfig was built with are kept.
                                if (object.has("sub")) {
                                    engineConfig.user = new BRTCUser(object.get("sub").getAsInt());
                                }

                                if (object.has("sig")) {
                                    engineConfig.userSig = object.get("sig").getAsString();
                                }

                                if (object.has("s")) {
                                    engineConfig.serverUrl = object.get("s").getAsString();
                                }

                                if (object.has("u")) {
                                    engineConfig.userAppId = object.get("u").getAsString();
                                }

                                // Example: room "room1" with "u" = "app7" becomes "room1@app7";
                                // with no "u" and a null userAppId, string concatenation makes the
                                // suffix "@null".
                                engineConfig.roomId += "@" + engineConfig.userAppId;

                                // Thresholds come from report.rtc in the response root, not from
                                // the token; getAsJsonObject returns null when report is absent,
                                // so the block is skipped, and each threshold key is optional.
                                JsonObject report = root.getAsJsonObject("report");
                                if (report != null) {
                                    JsonObject rtc = report.getAsJsonObject("rtc");
                                    if (rtc.has("video_loss_rate_threshold")) {
                                        engineConfig.videoLoss = rtc.get("video_loss_rate_threshold").getAsInt();
                                    }
                                    if (rtc.has("audio_loss_rate_threshold")) {
                                        engineConfig.audioLoss = rtc.get("audio_loss_rate_threshold").getAsInt();
                                    }

                                    if (rtc.has("send_frame_rate_threshold")) {
                                        engineConfig.videoFrameRate = rtc.get("send_frame_rate_threshold").getAsInt();
                                    }

                                    if (rtc.has("video_frame_render_interval_threshold")) {
                                        engineConfig.videoInterval = rtc.get("video_frame_render_interval_threshold").getAsInt();
                                    }

                                    if (rtc.has("audio_frame_render_interval_threshold")) {
                                        engineConfig.audioInterval = rtc.get("audio_frame_render_interval_threshold").getAsInt();
                                    }
                                }

                                // Token and userSig are masked in this log line.
                                Log.v("BRTCAdapter", "getTokenBySign return [tAppId=" + engineConfig.sdkAppId + ", token=***, userAppId=" + engineConfig.userAppId + ", uri=" + engineConfig.serverUrl + ", userSign=***]");
                                Log.v("BRTCAdapter", "createBRTCAdaptee, engine type = " + engineType);
                                // The handler is attached before enterRoom, so callbacks raised
                                // while entering already go through forwardingHandler.
                                AbstractRtcEngine created = createBRTCAdaptee(engineType, engineConfig);
                                created.setEventHandler(forwardingHandler);
                                created.enterRoom(engineConfig);
                                // "p" is optional; without it flags keeps its value.
                                if (object.has("p")) {
                                    created.flags = object.get("p").getAsInt();
                                }
                                // Run the calls made before the engine existed; the engine is
                                // published under the same lock, so runOrQueue queues until then.
                                synchronized (lock) {
                                    // Tasks run while lock is held, so a concurrent runOrQueue
                                    // blocks until the drain ends and then sees engine set, which
                                    // keeps later calls behind the queued ones.
                                    engine = created;
                                    for (int i = 0; i < pendingTasks.size(); i++) {
                                        pendingTasks.get(i).run();
                                    }
                                    pendingTasks.clear();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                eventHandler.onError(-1);
                            }
                        }
                    }
                }
            }
        };
        final StringBuilder builder = new StringBuilder();
        // Deploy type comes from the private "brtc" preferences under "kDeployType" and defaults
        // to 0: 1 picks the beta host, 2 the alpha host, and 0 or any other value the production
        // host.
        SharedPreferences sp = context.getSharedPreferences("brtc", Context.MODE_PRIVATE);
        int defaultDeployType = 0;
        int deployType = sp.getInt("kDeployType", defaultDeployType);
        Log.d("BRTCAdapter", "##### Current deploy type is " + deployType);
        switch (deployType) {
            case 1: {
                builder.append("https://api.rtc-beta.example");
                break;
            }
            case 2: {
                builder.append("https://api.rtc-alpha.example");
                break;
            }
            default:
                builder.append("https://api.rtc-prod.example");
                break;
        }

        // For example, deploy type 2 yields the alpha host followed by /api/v1/getVT.
        builder.append("/api/v1/getVT");

        final String api = builder.toString();

        JsonObject jsonObject = new JsonObject();
        // The body carries the caller's sign and the current time in milliseconds, written as a
        // string rather than a number.
        jsonObject.addProperty("u_sig", sign);
        jsonObject.addProperty("ts", String.valueOf(System.currentTimeMillis()));
        GsonBuilder builder1 = new GsonBuilder();
        // Set on the builder before create(), so it applies to the serializer that writes the body.
        builder1.disableHtmlEscaping();
        // Without disabled HTML escaping, Gson would write characters such as =, <, > and & in the
        // sign as unicode escapes.
        Gson gson = builder1.create();
        String body = gson.toJson(jsonObject);
        HttpRequest request = new HttpRequest(HttpRequest.HttpMethod.POST, api, body, new JsonCallback(this, tokenCallback), 3000);
        request.contentType = "application/json";
        RequestTask task = new RequestTask(request);
        // The request runs on a new thread, so enterRoom returns before any response; API calls
        // made meanwhile go to pendingTasks.
        new Thread(task).start();
    }

    /**
     * On the TXRTC path the config is wrapped in TxEngineAdapter, all remote audio and video is
     * muted on its cloud before its listener is attached, and the adapter is returned; BoomRTC and
     * any other value use BrtcEngine.create.
     */
    AbstractRtcEngine createBRTCAdaptee(RtcProvider engineType, EngineConfig config) {
        AbstractRtcEngine result;
        switch (engineType) {
            case TXRTC:
                TxEngineAdapter engine = new TxEngineAdapter(config);
                TxEngine txEngine = engine.engine;
                TxEngineAdapter.TrtcListener listener = engine.cloudListener;
                txEngine.cloud.muteAllRemoteAudio(true);
                txEngine.cloud.muteAllRemoteVideoStreams(true);
                txEngine.cloud.setListener(listener);
                result = engine;
                break;
            case BoomRTC:
            default:
                result = BrtcEngine.create(config);
                break;
        }
        return result;
    }

    // Runs the task now if the engine exists, otherwise keeps it until enterRoom has created one
    public final void runOrQueue(Runnable task) {
        synchronized (lock) {
            if (this.engine == null) {
                pendingTasks.add(task);
                return;
            }
        }
        task.run();
    }

    @Override
    public void setLocalViewMirror(boolean enable) {
        runOrQueue(new SetLocalViewMirrorTask(this, enable));
    }

    @Override
    public int getAudioPlayoutVolume() {
        // Falls back to the stored captureVolume, 100 by default, while no engine exists.
        if (engine != null) {
            return engine.getAudioPlayoutVolume();
        }
        return this.captureVolume;
    }

    /**
     * Not queued: before engine exists this returns false and the request is dropped rather than
     * replayed.
     */
    @Override
    public boolean enableTorch(boolean enabled) {
        return this.engine != null && this.engine.enableTorch(enabled);
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        runOrQueue(new MuteAllRemoteAudioTask(this, mute));
    }

    @Override
    public void stopScreenCapture() {
        runOrQueue(new StopScreenCaptureTask(this));
    }

    @Override
    public void stopLocalPreview() {
        runOrQueue(new StopLocalPreviewTask(this));
    }

    /**
     * Capability queries are not queued, so this answers false until engine exists.
     */
    @Override
    public boolean isCameraTorchSupported() {
        return engine != null && engine.isCameraTorchSupported();
    }

    @Override
    public boolean isCameraZoomSupported() {
        return engine != null && engine.isCameraZoomSupported();
    }

    @Override
    public void renewToken(String token) {
        runOrQueue(new RenewTokenTask(this, token));
    }

    /**
     * Queued like the other calls, so a leaveRoom made before the token arrives still runs on the
     * new engine, after enterRoom has been called on it.
     */
    @Override
    public void leaveRoom() {
        runOrQueue(new LeaveRoomTask(this));
    }

    @Override
    public void startLocalPreview(BRTCCanvas canvas) {
        runOrQueue(new StartLocalPreviewTask(this, canvas));
    }

    @Override
    public void setAudioEncoderConfiguration(BRTCSendAudioConfig config) {
        runOrQueue(new SendAudioConfigTask(this, config));
    }

    @Override
    public void setAudioCaptureVolume(int volume) {
        // The value is stored before queueing so getAudioPlayoutVolume can return it while the
        // engine does not yet exist.
        this.captureVolume = volume;
        runOrQueue(new SetAudioCaptureVolumeTask(this, volume));
    }

    @Override
    public void setVideoEncoderConfiguration(BRTCSendVideoConfig sendConfig) {
        runOrQueue(new SetVideoConfigTask(this, sendConfig));
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        // The value is stored before queueing so getAudioCaptureVolume can return it while the
        // engine does not yet exist.
        this.playoutVolume = volume;
        runOrQueue(new SetVolumeTask(this, volume));
    }

    @Override
    public void setLocalRenderMode(Constant.BRTCVideoRenderMode mode) {
        runOrQueue(new SetLocalRenderModeTask(this, mode));
    }

    @Override
    public void muteAllRemoteVideo(boolean mute) {
        runOrQueue(new MuteAllRemoteVideoTask(this, mute));
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        runOrQueue(new MuteLocalVideoTask(this, mute));
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        runOrQueue(new MuteLocalAudioTask(this, mute));
    }

    @Override
    public void setVideoEncoderMirror(boolean enable) {
        runOrQueue(new SetVideoEncoderMirrorTask(this, enable));
    }

    @Override
    public void enableLocalAudio(boolean enabled) {
        runOrQueue(new SetAudioCaptureTask(this, enabled));
    }

    @Override
    public int getAudioCaptureVolume() {
        // Falls back to the last value passed to setAudioPlayoutVolume, 100 by default.
        if (engine != null) {
            return engine.getAudioCaptureVolume();
        }
        return this.playoutVolume;
    }

    @Override
    public void setSystemVolumeType(Constant.BRTCSystemVolumeType sysVolumeType) {
        runOrQueue(new SetSystemVolumeTypeTask(this, sysVolumeType));
    }

    @Override
    public void resumeScreenCapture() {
        runOrQueue(new ResumeScreenCaptureTask(this));
    }

    @Override
    public void pauseScreenCapture() {
        runOrQueue(new PauseScreenCaptureTask(this));
    }

    @Override
    public void muteRemoteVideo(int uid, boolean mute) {
        runOrQueue(new MuteRemoteVideoTask(this, uid, mute));
    }

    @Override
    public void muteRemoteAudio(int uid, boolean mute) {
        runOrQueue(new MuteRemoteAudioTask(this, uid, mute));
    }

    @Override
    public void updateRemoteView(int uid, BRTCCanvas canvas, Constant.BRTCVideoStreamType streamType) {
        runOrQueue(new UpdateRemoteViewTask(this, uid, canvas, streamType));
    }

    @Override
    public void setRemoteRenderMode(int uid, Constant.BRTCVideoRenderMode mode) {
        runOrQueue(new SetRemoteRenderModeTask(this, uid, mode));
    }

    @Override
    public void setAudioRoute(Constant.BRTCAudioRouteMode route) {
        runOrQueue(new SetAudioRouteTask(this, route));
    }

    @Override
    public void switchCamera() {
        runOrQueue(new SwitchCameraTask(this));
    }

    @Override
    public void enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig videoConfig) {
        runOrQueue(new EnableEncSmallVideoStreamTask(this, enable, videoConfig));
    }

    /**
     * The listener is held in the task and reaches the engine only when the task runs.
     */
    @Override
    public void snapshotVideo(int uid, IBRTCEventHandler.BRTCSnapShotListener listener) {
        runOrQueue(new TakeSnapshotTask(this, uid, listener));
    }

    @Override
    public void setRemoteVideoStreamType(int uid, Constant.BRTCVideoStreamType streamType) {
        runOrQueue(new SetRemoteVideoStreamTypeTask(this, uid, streamType));
    }

    @Override
    public void setLogLevel(Constant.BRTCLogLevel level) {
        runOrQueue(new SetLogLevelTask(this, level));
    }

    /**
     * maxPartCount becomes SetLogFileTask's size argument, which comes before level.
     */
    @Override
    public void setLogOutput(String path, int maxPartCount, Constant.BRTCLogLevel level) {
        runOrQueue(new SetLogFileTask(this, path, maxPartCount, level));
    }

    @Override
    public void stopRemoteView(int uid) {
        runOrQueue(new StopRemoteViewTask(this, uid));
    }

    @Override
    public void enableAudioVolumeEvaluation(int interval) {
        runOrQueue(new EnableAudioVolumeEvaluationTask(this, interval));
    }

    @Override
    public void setNetworkQosParam(Constant.BRTCNetworkQosParam param) {
        runOrQueue(new SetNetworkQosTask(this, param));
    }

    @Override
    public void setPriorRemoteVideoStreamType(int streamType) {
        runOrQueue(new SetStreamPriorityTask(this, streamType));
    }

    @Override
    public void startRemoteView(int uid, BRTCCanvas canvas) {
        runOrQueue(new StartRemoteViewTask(this, uid, canvas));
    }

    @Override
    public void startScreenCapture(BRTCSendVideoConfig videoConfig, BRTCScreenShareConfig screenConfig) {
        runOrQueue(new StartScreenCaptureTask(this, videoConfig, screenConfig));
    }

    @Override
    public void setZoom(int ratio) {
        runOrQueue(new SetZoomTask(this, ratio));
    }

}
