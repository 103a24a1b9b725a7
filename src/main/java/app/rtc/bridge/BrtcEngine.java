/*
 * Adapts a room-based real-time audio and video client to the AbstractRtcEngine interface. Public
 * calls mostly post work to workHandler, where they update StreamHolder records and the client's
 * streams, then send event reports over the data channel through sendSignal. clientObserver keeps
 * remoteStreams and volumeStates in step with participants and published streams, and
 * streamObserver turns per-stream state and statistics into eventDispatcher events. enterRoom has
 * to run first, since it sets user, token and localStream, which most later methods dereference.
 * Statistics collected under statsLock are drained every two seconds by reportStats, which
 * reschedules itself on workHandler and posts each snapshot to the main thread.
 */
package app.rtc.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.net.http.AudioRouter;
import app.net.http.GainController;
import app.rtc.AbstractRtcEngine;
import app.rtc.EngineConfig;
import app.rtc.EventHandlerProxy;
import app.rtc.ProxyCanvas;
import app.rtc.util.ContextHolder;

import org.dalsano.webrtc.Camera1Enumerator;
import org.dalsano.webrtc.CameraEnumerator;
import org.dalsano.webrtc.CameraVideoCapturer;
import org.dalsano.webrtc.Logging;
import org.dalsano.webrtc.ScreenCapturerAndroid;
import org.dalsano.webrtc.VideoCapturer;
import org.dalsano.webrtc.VideoFrame;
import org.dalsano.webrtc.VideoSink;
import org.dalsano.webrtc.sdk.Utils;
import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.VloudClientImp;
import org.dalsano.webrtc.sdk.VloudClientObserver;
import org.dalsano.webrtc.sdk.VloudDevice;
import org.dalsano.webrtc.sdk.VloudStream;
import org.dalsano.webrtc.sdk.VloudStreamImp;
import org.dalsano.webrtc.sdk.VloudStreamObserver;
import org.dalsano.webrtc.sdk.VloudUser;
import org.dalsano.webrtc.sdk.audio.AudioSink;
import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.dalsano.webrtc.sdk.bean.VloudRoomInfo;
import org.dalsano.webrtc.sdk.bean.VloudStatsReport;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.dalsano.webrtc.sdk.util.CpuUtil;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCStream;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

/**
 * Engine that owns one client, one local StreamHolder and a map of remote ones keyed by numeric
 * user id; it is built by create, which wires up the client, the audio router and the
 * screen-capture thread.
 */
public class BrtcEngine extends AbstractRtcEngine {

    /**
     * Video sink that passes the rotated size of the first frame it receives to its listener and
     * ignores every later frame; this class makes a new one for each bindRender call.
     */
    public static class FirstFrameSink implements VideoSink {
        public FrameSizeListener frameSizeListener;
        /**
         * Starts false and becomes true after the first frame, so later frames are not reported
         * even if their size changes.
         */
        public boolean sizeReported;

        public FirstFrameSink(FrameSizeListener listener) {
            frameSizeListener = listener;
            sizeReported = false;
        }

        @Override
        public void onFrame(VideoFrame videoFrame) {
            // Rotated dimensions are used, so a frame stored as 640x360 with a 90 degree rotation
            // is reported as 360x640.
            if (!sizeReported) {
                frameSizeListener.onFrameSizeChanged(
                        videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight());
            }
            sizeReported = true;
        }
    }

    /**
     * Callback for FirstFrameSink; each implementation in this class forwards to
     * onFirstVideoFrameRendered with the user id of the stream being bound.
     */
    public interface FrameSizeListener {
        void onFrameSizeChanged(int width, int height);
    }

    /**
     * Start of the current join attempt in epoch milliseconds, shared by every engine instance
     * because it is static. enterRoom sets it only while it is zero, and onRoomJoined or onFailed
     * send the joinRoom report with it and then reset it to zero.
     */
    public static long joinStartTime;

    /**
     * Canvas passed to startLocalPreview, kept so that setLocalViewMirror can change its mirror
     * mode later.
     */
    public BRTCCanvas localCanvas;

    /**
     * Config for an extra, smaller video layer; enableEncSmallVideoStream sets or clears it, and
     * publishLocalStream reads it only when it builds a new stream.
     */
    public BRTCSendVideoConfig smallVideoConfig;

    /**
     * Switches playback between routes and exposes the system AudioManager used to read and set
     * playout volume.
     */
    public AudioRouter audioManagerHelper;

    /**
     * Guards the remoteStreams lookup in findStream.
     */
    public final Object stateLock = new Object();

    /**
     * Guards the statistics accumulator that the stream report callbacks write and reportStats
     * drains.
     */
    public final Object statsLock = new Object();

    /**
     * Proxy around the application's handler, created by setEventHandler and set to null by
     * release; several client callbacks call it directly, so setEventHandler has to run before
     * events arrive.
     */
    public EventHandlerProxy eventDispatcher;

    /**
     * Record for this user's own stream, recreated by each enterRoom; its stream field stays null
     * until publishLocalStream builds one, and becomes null again when setStreamMute unpublishes
     * it.
     */
    public StreamHolder localStream;

    /**
     * Room id from enterRoom, sent with every event report.
     */
    public String roomId;

    /**
     * Join token from enterRoom; onConnectFailed reconnects with it and renewToken replaces it.
     */
    public String token;

    /**
     * Set as soon as enterRoom calls joinRoom; the stream observer callbacks and applyTrackState
     * ignore events until it is true.
     */
    public boolean joined = false;

    /**
     * Screen-capture helper created once in create; while its captureStarted flag is set,
     * getVideoCapturer and publishLocalStream use the screen capturer and screen config.
     */
    public BRTCScreenCapture screenCapture;

    /**
     * Background thread on which screen-capture setup runs, started by create.
     */
    public HandlerThread screenThread;

    /**
     * Handler on screenThread; startScreenCapture and stopScreenCapture send it empty messages 3
     * and 4, removing any queued copy first.
     */
    public Handler screenHandler;

    /**
     * Preferred layer for remote streams; onStreamPublished reads it once for each newly published
     * stream.
     */
    public Constant.BRTCVideoStreamType streamType;

    /**
     * Camera capturer that getVideoCapturer creates on first use; stopLocalPreview stops it and
     * clears it, so the next preview creates a new one.
     */
    public CameraVideoCapturer cameraCapturer;

    /**
     * Capturer that getVideoCapturer returns while screen capture is started.
     */
    public ScreenCapturerAndroid screenCapturer;

    /**
     * Volume report interval in milliseconds, at least 100 whenever enableAudioVolumeEvaluation
     * turns reports on; the local audio sink divides it by 10 to get the gain controller period,
     * so 300 gives 30.
     */
    public int volumeThreshold;

    /**
     * Camera encoder config, set together with screenVideoConfig by setVideoEncoderConfiguration;
     * when it is null, publishLocalStream falls back to H264 at 15 fps with one 640x360 layer at
     * bitrate 400.
     */
    public BRTCSendVideoConfig videoConfig;

    /**
     * Encoder config used in place of videoConfig while screen capture is started;
     * startScreenCapture replaces it only when it is given a non-null config.
     */
    public BRTCSendVideoConfig screenVideoConfig;

    /**
     * Audio encoder config; when it is null, publishing uses OPUS with bandwidth 32, and
     * muteLocalAudio puts a default instance here before it builds its report.
     */
    public BRTCSendAudioConfig audioConfig;

    /** 是否禁用远端视频 */
    public boolean remoteVideoMuted = false;

    /** 是否禁用远端音频 */
    public boolean remoteAudioMuted = false;

    /** audio开关 用来 渲染音量大小 */
    public boolean audioDataEnabled = false;

    /**
     * Read when a stream is built: Clear keeps the resolution when the encoder has to degrade, and
     * any other preference keeps the frame rate.
     */
    public Constant.BRTCNetworkQosParam.BRTCVideoQosPreference qosPreference =
            Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear;

    public Constant.BRTCLogLevel logLevel = Constant.BRTCLogLevel.BRTCLogLevelNone;
    /**
     * True after setAudioRoute picks route ordinal 0 and false after ordinal 1;
     * getAudioPlayoutVolume reads the music stream when it is true and the voice-call stream when
     * it is false.
     */
    public boolean speakerOn;

    /**
     * Time the next statistics tick is due, in epoch milliseconds; it stays zero until the first
     * reportStats run sets it to the current time, and each tick then moves it forward by exactly
     * 2000.
     */
    public long lastStatsTime = 0;

    /**
     * Last per-user remote video mute requested through muteRemoteVideo; muteRemoteAudio and
     * muteAllRemoteAudio read it and treat a missing entry as muted.
     */
    public Map<Integer, Boolean> videoMuteStates = new HashMap<>();
    /**
     * Last per-user remote audio mute from muteRemoteAudio; muteAllRemoteAudio fills it only for
     * users with no entry, and muteRemoteVideo treats a missing entry as muted.
     */
    public Map<Integer, Boolean> audioMuteStates = new HashMap<>();
    /**
     * Video mute value for which a subscribe or unsubscribe signal was last sent per user;
     * muteRemoteVideo sends a signal only when the new request differs from it or no entry exists.
     */
    public Map<Integer, Boolean> sentVideoSubscribe = new HashMap<>();
    /**
     * Audio mute value for which a signal was last sent per user, used by muteRemoteAudio in the
     * same way.
     */
    public Map<Integer, Boolean> sentAudioSubscribe = new HashMap<>();
    /**
     * Both flags start true and are updated only at the end of muteLocalVideo and muteLocalAudio;
     * each decides whether the other method's publish report carries its media fields or zeros.
     */
    public boolean localVideoMuted = true;
    public boolean localAudioMuted = true;
    /**
     * Accumulator that onStreamReport fills and reportStats drains, both under statsLock; the
     * constructor creates its two lists before any report can arrive.
     */
    public BRTCStatistics statistics;

    /**
     * A single instance is reused for every tick, so removeCallbacks in reportStats and release
     * can find and drop the pending tick.
     */
    public final Runnable statsTask =
            new Runnable() {
                @Override
                public void run() {
                    reportStats(BrtcEngine.this);
                }
            };

    /**
     * Created only on API 26 and later, where it samples CPU usage; release cancels it under the
     * same API check.
     */
    public Timer statsTimer;
    /**
     * Call id taken from the room info in onRoomJoined and sent with every later event report; it
     * is null before that.
     */
    public String callId;

    /**
     * Remote records keyed by numeric user id; onParticipantJoin adds entries and
     * onParticipantLeft removes them.
     */
    public Map<Integer, StreamHolder> remoteStreams = new HashMap<>();

    /**
     * Gain state per user id, including the local user; after each audio buffer the stored state
     * is replaced by the one GainController.adjust returns, and the local sink reads every entry
     * to build volume reports.
     */
    public Map<Integer, GainController.GainState> volumeStates = new HashMap<>();

    /**
     * Client created in create and destroyed on the work thread by release.
     */
    public VloudClient client;

    /**
     * Receives room and connection events from the client and turns them into eventDispatcher
     * calls and stream bookkeeping; connect and reconnect both report connection state 2.
     */
    public VloudClientObserver clientObserver =
            new VloudClientObserver() {
                @Override
                public void onClientStateChanged(int state, String info) {
                    // 客户端网络状态变更
                }

                @Override
                public void onConnect() {
                    // 连接
                    eventDispatcher.onConnectionChangedToState(2);
                }

                @Override
                public void onConnectFailed(int errCode, String message) {
                    // 连接失败
                    client.reConnect(token, 1000);
                    eventDispatcher.onConnectionChangedToState(4);
                }

                @Override
                public void onDisConnect() {
                    // 断开连接
                    eventDispatcher.onConnectionChangedToState(0);
                }

                @Override
                public void onEvicted(String roomId, VloudUser bUser) {
                    // 踢出房间成功
                    if (!ContextHolder.isValidUserId(bUser.getUserId())) {
                        return;
                    }
                    if (eventDispatcher != null) {
                        eventDispatcher.onEvicted(
                                roomId,
                                parseUserId(bUser.getUserId()));
                    }
                    // Every valid eviction is reported, but the room is left only when the evicted
                    // id equals this user's id.
                    if (user.getUserId() == parseUserId(bUser.getUserId())) {
                        workHandler.post(
                                new LeaveRoomRunnable(
                                        BrtcEngine.this,
                                        Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonEvicted));
                    }
                }

                @Override
                public void onFailed(int errCode, String message) {
                    // 操作失败
                    Log.d("Debug", "VideoActivity.onFailed(): code:" + errCode + "msg: " + message);
                    // Client error codes 22 and 3328 are both reported as 4000; every other code
                    // is reported as -1.
                    eventDispatcher.onError(errCode != 22 && errCode != 3328 ? -1 : 4000);
                    // Any failure closes the join timing with a joinRoom report of state 0. If no
                    // join is pending, joinStartTime is already zero and the report carries 0 as
                    // its start time; resetting it lets the next enterRoom start a fresh
                    // measurement.
                    sendSignal("joinRoom", buildDeviceInfo(), joinStartTime, System.currentTimeMillis(), 0);
                    joinStartTime = 0;
                }

                @Override
                public void onParticipantJoin(String roomId, VloudUser bUser) {
                    // Negative ids are skipped along with invalid ones, so no record, gain state
                    // or event is created for them.
                    if (!ContextHolder.isValidUserId(bUser.getUserId()) || parseUserId(bUser.getUserId()) < 0) {
                        return;
                    }
                    // A new record and gain state replace any existing ones for the same id, so a
                    // repeated join, including one that arrives through onUserList, drops the
                    // earlier record.
                    StreamHolder stream = new StreamHolder(bUser.getUserId());
                    remoteStreams.put(parseUserId(bUser.getUserId()), stream);
                    volumeStates.put(parseUserId(bUser.getUserId()), new GainController.GainState());
                    eventDispatcher.onUserJoined(getParentPath(roomId), parseUserId(bUser.getUserId()));
                }

                @Override
                public void onParticipantLeft(String roomId, VloudUser bUser) {
                    if (!ContextHolder.isValidUserId(bUser.getUserId())) {
                        return;
                    }
                    int userId = parseUserId(bUser.getUserId());
                    StreamHolder stream = findStream(userId);
                    if (stream != null) {
                        remoteStreams.remove(userId);
                    }

                    // onUserLeave is sent even when no record existed for the id, and this path
                    // always gives the reason Quit.
                    eventDispatcher.onUserLeave(
                            getParentPath(roomId),
                            userId,
                            Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit);
                }

                @Override
                public void onReConnect() {
                    // 重连成功
                    eventDispatcher.onConnectionChangedToState(2);
                }

                @Override
                public void onReConnectFailed() {
                    // 重连失败
                    eventDispatcher.onConnectionChangedToState(3);
                }

                @Override
                public void onRoomClosed(String roomId) {
                    // 关闭房间成功
                    // Told before the leave is queued, as in onEvicted: the leave's onLeaveRoom
                    // makes the app drop its handler, and a later onRoomClosed would be lost.
                    if (eventDispatcher != null) {
                        eventDispatcher.onRoomClosed(roomId);
                    }
                    workHandler.post(
                            new LeaveRoomRunnable(
                                    BrtcEngine.this,
                                    Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonRoomClose));
                }

                @Override
                public void onRoomJoined(String roomId, VloudRoomInfo roomInfo) {
                    eventDispatcher.onJoinedRoom(
                            getParentPath(roomId), user.getUserId(), new BRTCRoomInfo());
                    // Stored before the joinRoom report below, so that report already carries the
                    // new call id.
                    callId = roomInfo.getCallId();
                    // State 1 marks a successful join, timed from joinStartTime to now; a fresh,
                    // empty BRTCRoomInfo was passed to the app above.
                    sendSignal("joinRoom", buildDeviceInfo(), joinStartTime, System.currentTimeMillis(), 1);
                    joinStartTime = 0;
                }

                @Override
                public void onStreamPublished(VloudStream vStream) {
                    if (!ContextHolder.isValidUserId(vStream.getUserId())) {
                        return;
                    }
                    // A stream whose user has no record is reported as error -1 and is not
                    // subscribed; onUserList avoids this by calling onParticipantJoin for each
                    // user before onStreamPublished.
                    int userId = parseUserId(vStream.getUserId());
                    final StreamHolder stream = findStream(userId);
                    if (stream == null) {
                        eventDispatcher.onError(-1);
                        return;
                    }
                    // Remote audio goes through the gain controller, and the result is stored
                    // under the publisher's id; only the local sink sends volume events, so remote
                    // levels reach the app through those reports.
                    vStream.addSink(
                            new AudioSink() {
                                @Override
                                public void onData(
                                        ByteBuffer buffer,
                                        int bitsPerSample,
                                        int sampleRate,
                                        int channels,
                                        int frames) {
                                    if (!audioDataEnabled) {
                                        return;
                                    }
                                    // rewind moves the position back so each call reads the whole
                                    // buffer; the samples are then viewed as 16-bit little-endian
                                    // shorts over the same bytes.
                                    buffer.rewind();
                                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                                    ShortBuffer samples = buffer.asShortBuffer();
                                    GainController.GainState gainState = GainController.adjust(samples, 1,
                                            volumeStates.get(
                                                    Integer.parseInt(vStream.getUserId())));
                                    volumeStates.put(
                                            Integer.parseInt(vStream.getUserId()),
                                            gainState);
                                }
                            });
                    stream.setStream(vStream);
                    if (null != stream.stream) {
                        // If any of these three calls throws IllegalStateException, the rest of
                        // the block is skipped and only the stack trace is printed; the layer
                        // choice below still runs.
                        try {
                            stream.stream.registerObserver(streamObserver);
                            stream.stream.subscribe();
                            stream.stream.startReportStatus();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        if (null != stream.stream.getConfig()) {
                            // streamType is set only by setPriorRemoteVideoStreamType: level 1
                            // gives Sub and any other level gives Big. While it is still null,
                            // the else branch applies and SUB is requested.
                            if (streamType == Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig) {
                                stream.stream.getConfig().setVideoStreamType(VloudStreamConfig.VideoStreamType.BIG);
                            } else {
                                stream.stream.getConfig().setVideoStreamType(VloudStreamConfig.VideoStreamType.SUB);
                            }
                        }
                    }
                }

                @Override
                public void onStreamUnpublished(VloudStream vStream) {
                    if (!ContextHolder.isValidUserId(vStream.getUserId())) {
                        return;
                    }
                    int userId = parseUserId(vStream.getUserId());
                    final StreamHolder stream = findStream(userId);
                    if (stream == null) {
                        eventDispatcher.onError(-1);
                        return;
                    }
                    // The record is kept and only its stream is cleared, so a later publish by the
                    // same user finds the record by id and attaches the new stream.
                    stream.setStream(null);
                }

                @Override
                public void onTokenExpire(String roomId) {
                    // Token过期
                    workHandler.post(
                            new LeaveRoomRunnable(
                                    BrtcEngine.this,
                                    Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit));
                    if (eventDispatcher != null) {
                        eventDispatcher.onTokenExpire(getParentPath(roomId));
                    }
                }

                @Override
                public void onTokenWillExpire(String roomId, int remainTime) {
                    // Token即将过期
                    if (eventDispatcher != null) {
                        eventDispatcher.onTokenPrivilegeWillExpire(
                                getParentPath(roomId), remainTime);
                    }
                }

                @Override
                public void onUserList(String roomId, VloudClientImp.UsersPageInfo info) {
                    // Each listed user goes through the same path as a live join followed by its
                    // publishes, so any existing record for that user is replaced.
                    for (VloudUser user : info.users) {
                        onParticipantJoin(roomId, user);
                        VloudStream[] streams = user.getStreams();
                        if (streams != null && streams.length != 0) {
                            for (VloudStream stream : streams) {
                                onStreamPublished(stream);
                            }
                        }
                    }

                    // Paging is driven by index: with total 3, a page at index 0 requests index 1,
                    // index 1 requests index 2, and at index 2 the check 3 > 3 fails, so paging
                    // stops.
                    if (info.total > info.index + 1) {
                        client.getUserList(info.pageSize, info.index + 1);
                    }
                }

                // Rejoin notices are ignored.
                @Override
                public void onUserRejoined(String roomId, VloudClientImp.UserRejoinedInfo info) {
                }
            };

    /**
     * Per-stream callbacks, registered on each remote stream in onStreamPublished and on the local
     * stream in publishLocalStream; every handler does nothing before joined is set.
     */
    public VloudStreamObserver streamObserver =
            new VloudStreamObserver() {
                @Override
                public void onStreamAVStateChange(
                        VloudStream vStream, boolean hasAudio, boolean hasVideo) {
                    if (!joined) {
                        return;
                    }
                    if (!ContextHolder.isValidUserId(vStream.getUserId())) {
                        return;
                    }
                    int userId = parseUserId(vStream.getUserId());
                    // The local user's own stream produces no availability events.
                    if (userId == user.getUserId()) {
                        return;
                    }
                    StreamHolder stream = findStream(userId);
                    if (stream == null) {
                        eventDispatcher.onError(-1);
                        return;
                    }
                    // Both flags are reported every time, even when only one of them changed.
                    eventDispatcher.onUserAudioAvailable(userId, hasAudio);
                    eventDispatcher.onUserVideoAvailable(userId, hasVideo);
                }

                @Override
                public void onStreamReport(VloudStream vStream, VloudStatsReport report) {

                    if (!joined) {
                        return;
                    }
                    // The user id doubles as the stream id, since publishLocalStream creates the
                    // local stream with the user id as its stream id.
                    String streamId = vStream.getUserId();
                    if (!ContextHolder.isValidUserId(streamId)) {
                        return;
                    }
                    int userId = parseUserId(streamId);
                    StreamHolder stream = findStream(userId);
                    if (stream == null) {
                        return;
                    }
                    if (report != null) {
                        // Local reports fill the upload fields and remote reports fill the
                        // download fields. Each report appends one item, but the byte and loss
                        // totals are overwritten rather than summed, so with several remote
                        // streams the last report before a tick sets them.
                        if (userId == user.getUserId()) {
                            BRTCStatistics.BRTCLocalStatistics item =
                                    new BRTCStatistics.BRTCLocalStatistics();

                            item.audioBitrate = (int) report.bitrate.audioUpload;
                            item.videoBitrate = (int) report.bitrate.videoUpload;
                            // The sample rate is fixed at 48000 rather than read from the report.
                            item.audioSampleRate = 48000;
                            item.frameRate = report.framerate;
                            item.height = report.resolution.height;
                            item.width = report.resolution.width;
                            item.streamType = stream.streamType.getValue();
                            synchronized (statsLock) {
                                statistics.sendBytes =
                                        report.statsStatistics.getAudioBytesSent()
                                                + report.statsStatistics.getVideoBytesSent();
                                if (null != report.transport_new) {
                                    // Round-trip time is taken from the first transport entry
                                    // only.
                                    statistics.rtt = (int) report.transport_new[0].RTT;
                                }
                                // Audio and video loss are added before the cast, so 1.6 and 2.7
                                // give 4.3, stored as 4.
                                statistics.upLoss = (int) (report.packetLoss.audioUpload + report.packetLoss.videoUpload);
                                statistics.localArray.add(item);
                            }
                        } else {
                            BRTCStatistics.BRTCRemoteStatistics item =
                                    new BRTCStatistics.BRTCRemoteStatistics();
                            // Remote items keep the raw string id rather than the parsed number.
                            item.userId = streamId;

                            item.finalLoss = (int) report.packetLoss.total;

                            item.audioBitrate = (int) report.bitrate.audioDownload;
                            item.videoBitrate = (int) report.bitrate.videoDownload;
                            item.audioSampleRate = 48000;
                            item.frameRate = report.framerate;
                            item.height = report.resolution.height;
                            item.width = report.resolution.width;
                            item.jitterBufferDelay = (int) report.quality.audio.jitter;
                            item.streamType = stream.streamType.getValue();
                            synchronized (statsLock) {
                                statistics.receiveBytes =
                                        report.statsStatistics.getAudioBytesReceived()
                                                + report.statsStatistics.getVideoBytesReceived();
                                statistics.downLoss =
                                        (int) (report.packetLoss.audioDownload + report.packetLoss.videoDownload);
                                statistics.remoteArray.add(item);
                            }
                        }
                    }
                }

                @Override
                public void onStreamConnectionChange(VloudStream vStream, VloudStreamImp.ConnectionState connectionState) {
                    if (!joined) {
                        return;
                    }
                    if (!ContextHolder.isValidUserId(vStream.getUserId())) {
                        return;
                    }
                    if (connectionState == VloudStreamImp.ConnectionState.Connected) {
                        int userId = parseUserId(vStream.getUserId());
                        StreamHolder stream = findStream(userId);
                        if (stream == null) {
                            eventDispatcher.onError(-1);
                            return;
                        }

                        // Only the first Connected event per record counts. ready stays true
                        // afterwards, so reconnects of the same stream send nothing; setStreamMute
                        // clears it when it tears down the local stream, so a republished stream
                        // reports again.
                        if (stream.ready) {
                            return;
                        }
                        stream.ready = true;

                        // First-frame events are sent only for media that the record does not mark
                        // as muted; remote streams get only the audio event here, because their
                        // video event comes from FirstFrameSink when a frame is rendered.
                        if (userId == user.getUserId()) {
                            if (!stream.brtcStream.isMuteAudio()) {
                                eventDispatcher.onSendFirstLocalAudioFrame(user.getUserId());
                            }
                            if (!stream.brtcStream.isMuteVideo()) {
                                eventDispatcher.onSendFirstLocalVideoFrame(user.getUserId());
                            }
                        } else {
                            if (!stream.brtcStream.isMuteAudio()) {
                                eventDispatcher.onFirstRemoteAudioFrame(userId);
                            }
                        }
                    }
                }

                // Each track callback passes exactly one non-null flag; null tells applyTrackState
                // and updateStreamState to leave that media alone.
                @Override
                public void onAudioTrackAdded(VloudStream vStream) {
                    applyTrackState(BrtcEngine.this, vStream, null, true);
                }

                @Override
                public void onAudioTrackRemoved(VloudStream vStream) {
                    applyTrackState(BrtcEngine.this, vStream, null, false);
                }

                @Override
                public void onVideoTrackAdded(VloudStream vStream) {
                    applyTrackState(BrtcEngine.this, vStream, true, null);
                }

                @Override
                public void onVideoTrackRemoved(VloudStream vStream) {
                    applyTrackState(BrtcEngine.this, vStream, false, null);
                }
            };

    /**
     * Creates the statistics accumulator and its empty lists, which onStreamReport and reportStats
     * need before any report arrives. On API 26 and later it also starts a timer that samples CPU
     * usage at once and then every 2000 ms; reportStats reads the sampled value through
     * CpuUtil.getAppCpuUsage.
     */
    public BrtcEngine(EngineConfig config) {
        super(config, "BBRTC");

        statistics = new BRTCStatistics();
        statistics.localArray = new ArrayList<>();
        statistics.remoteArray = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 26) {
            if (statsTimer == null) {
                statsTimer = new Timer();
            }
            statsTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            CpuUtil.queryCpuUsage();
                        }
                    },
                    0,
                    2000);
        }
    }

    /**
     * Takes one statistics snapshot and schedules the next tick. Any pending statsTask is removed
     * first, so a direct call such as the one in enterRoom does not leave two ticks queued. The
     * lists are copied into a new BRTCStatistics and cleared under statsLock, so each item is
     * delivered once and reports that arrive during delivery go into the next tick. The snapshot
     * is posted to mainHandler through StatisticsNotifier.
     */
    public static void reportStats(BrtcEngine engine) {
        engine.workHandler.removeCallbacks(engine.statsTask);
        BRTCStatistics brtcStatistics = new BRTCStatistics();
        synchronized (engine.statsLock) {
            brtcStatistics.appCpu = CpuUtil.getAppCpuUsage();
            brtcStatistics.rtt = engine.statistics.rtt;
            brtcStatistics.upLoss = engine.statistics.upLoss;
            brtcStatistics.downLoss = engine.statistics.downLoss;
            brtcStatistics.sendBytes = engine.statistics.sendBytes;
            brtcStatistics.receiveBytes = engine.statistics.receiveBytes;
            brtcStatistics.localArray = new ArrayList<>();
            brtcStatistics.remoteArray = new ArrayList<>();
            brtcStatistics.localArray.addAll(engine.statistics.localArray);
            brtcStatistics.remoteArray.addAll(engine.statistics.remoteArray);
            engine.statistics.remoteArray.clear();
            engine.statistics.localArray.clear();
        }

        if (engine.mainHandler != null) {
            engine.mainHandler.post(
                    new StatisticsNotifier(engine, brtcStatistics));
        }

        if (engine.workHandler != null) {
            // The first run sets the grid start to now, so the first delay works out to 2000.
            if (engine.lastStatsTime == 0) {
                engine.lastStatsTime = System.currentTimeMillis();
            }

            // 按固定2秒间隔重新调度
            long delay =
                    engine.lastStatsTime + 2000 - System.currentTimeMillis();
            delay = delay > 0 ? delay : 0;

            engine.workHandler.postDelayed(engine.statsTask, delay);
            // Ticks stay on a fixed grid: if lastStatsTime was 10000 and this run happens at
            // 10300, the delay is 10000 + 2000 - 10300 = 1700, so the next tick is still due at
            // 12000. A run that is late past the next slot gets delay 0, and the full step is
            // still added here.
            engine.lastStatsTime += 2000;
        }
    }

    /**
     * Applies a track added or removed event in which exactly one of hasVideo and hasAudio is
     * non-null. The record's has-flags are updated first. The stream's matching media is then
     * enabled only if the record is not muted, so a remote user the app muted stays off when that
     * user's track comes back. For remote users, availability is reported as track present and
     * config enabled.
     */
    public static void applyTrackState(
            BrtcEngine engine, final VloudStream stream, Boolean hasVideo, Boolean hasAudio) {
        if (!engine.joined) {
            return;
        }
        if (!ContextHolder.isValidUserId(stream.getUserId())) {
            return;
        }
        int userId = engine.parseUserId(stream.getUserId());
        StreamHolder vStream = engine.findStream(userId);
        if (vStream == null) {
            engine.eventDispatcher.onError(-1);
            return;
        }
        engine.updateStreamState(vStream, hasVideo, hasAudio, null, null);
        VloudStreamConfig config = stream.getConfig();
        // 根据本地预设，更新音视频是否启用
        if (hasVideo != null) {
            // Reads the mute state stored by enableRemoteVideo or setStreamMute, including a value
            // set before this stream existed.
            stream.enableVideo(!vStream.brtcStream.isMuteVideo());
            if (userId != engine.user.getUserId()) {
                engine.eventDispatcher.onUserVideoAvailable(
                        userId, hasVideo && config.getVideoEnable());
            }
        }
        if (hasAudio != null) {
            stream.enableAudio(!vStream.brtcStream.isMuteAudio());
            if (userId != engine.user.getUserId()) {
                engine.eventDispatcher.onUserAudioAvailable(
                        userId, hasAudio && config.getAudioEnable());
            }
        }
    }

    /**
     * Stores a mute flag on the local BRTCStream and rebuilds or tears down the published local
     * stream whenever that changes whether any media is live. living means audio or video is
     * unmuted: with audio muted and video unmuted, muting video turns living from true to false,
     * so the stream is unpublished, removed from the client and released. Unmuting either media
     * from the fully muted state publishes a new stream built from the current configs.
     */
    public static void setStreamMute(BrtcEngine engine, BRTCStream brtcStream, boolean isAudio, boolean isMute) {
        if (isAudio) {
            brtcStream.setMuteAudio(isMute);
        } else {
            brtcStream.setMuteVideo(isMute);
        }
        boolean living = brtcStream.isLiving();
        brtcStream.setLiving(!brtcStream.isMuteAudio() || !brtcStream.isMuteVideo());
        if (living != brtcStream.isLiving()) {
            try {
                // Teardown runs stopReportStatus, unPublish, removeStream and release in that
                // order, the reverse of the publish steps below; ready is cleared so the next
                // Connected event for a new stream sends first-frame events again.
                if (living) {
                    engine.localStream.stream.stopReportStatus();
                    engine.localStream.stream.unPublish();
                    engine.client.removeStream(engine.localStream.stream);
                    engine.releaseLocalStream();
                    engine.localStream.ready = false;
                } else {
                    engine.publishLocalStream(engine.getVideoCapturer());
                    // With no stream made, the stream stays down until the next unmute tries again.
                    if (engine.localStream.stream == null) {
                        brtcStream.setLiving(false);
                        return;
                    }
                    // addStream comes before publish, the same order that the teardown branch
                    // reverses.
                    engine.client.addStream(engine.localStream.stream);
                    engine.localStream.stream.publish();
                    engine.localStream.stream.startReportStatus();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The mute value is stored in the record before the stream is touched, so even with no stream
     * attached, applyTrackState finds it and applies it once a track arrives.
     */
    public static void enableRemoteAudio(BrtcEngine engine, StreamHolder stream, boolean mute) {
        engine.updateStreamState(stream, null, null, null, mute);
        if (stream.stream != null) {
            try {
                stream.stream.enableAudio(!mute);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as enableRemoteAudio for video: the stored mute is what applyTrackState applies when a
     * video track appears later.
     */
    public static void enableRemoteVideo(BrtcEngine engine, StreamHolder stream, boolean mute) {
        engine.updateStreamState(stream, null, null, mute, null);
        if (stream.stream != null) {
            try {
                stream.stream.enableVideo(!mute);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a RenderCanvas for a ProxyCanvas and stores it in target, where the later bindRender
     * calls read it; callers run this on the main thread. The cast means any other BRTCCanvas
     * would throw, which is why startRemoteView and startLocalPreview check the type first.
     * Mirror, render mode and pending z-order set on the proxy are copied to the new canvas.
     */
    public static void bindCanvas(BrtcEngine engine, final BRTCCanvas canvas) {
        if (canvas == null) return;

        ProxyCanvas bCanvas = (ProxyCanvas) canvas;
        RenderCanvas nativeCanvas = new RenderCanvas(bCanvas.context);

        View view = bCanvas.getView();
        // Only a FrameLayout view gets the native view added, through a post to the render
        // canvas's own main handler; with any other view the canvas has no container.
        if (view instanceof FrameLayout) {
            nativeCanvas.container = (FrameLayout) view;
            nativeCanvas.mainHandler.post(new AddViewRunnable(nativeCanvas));
        }

        bCanvas.target = nativeCanvas;

        nativeCanvas.setMirror(bCanvas.mirror);
        nativeCanvas.setRenderMode(bCanvas.renderMode);
        nativeCanvas.setZOrderMediaOverlay(bCanvas.pendingZOrderOnTop);
    }

    /**
     * Factory to use instead of the constructor. It sets the global client options, initializes
     * the globals with the engine's context before VloudClient.create, attaches the device, turns
     * on statistics with interval 2000, creates the audio router and starts the screen setup
     * thread with priority value 5.
     */
    public static BrtcEngine create(EngineConfig config) {
        BrtcEngine engine = new BrtcEngine(config);
        VloudClient.setLoggable(new LogForwarder(engine), Logging.Severity.LS_VERBOSE);
        VloudClient.setOpusEncodeRedundancy(10.0F);
        VloudClient.setVideoAdapter(VloudClient.VideoLowQualityType.BALANCED);
        VloudClient.initGlobals(engine.context);
        engine.client = VloudClient.create(config.serverUrl, engine.clientObserver);
        engine.client.AddDevice(new VloudDevice(engine.context));
        engine.client.statisticsStatus(true, 2000, 1);
        engine.remoteStreams = new HashMap<>();
        engine.audioManagerHelper = new AudioRouter(engine.context);
        // A new engine always has a null screenCapture here, so the thread is always started; the
        // handler is then assigned to the capture helper in either case.
        if (engine.screenCapture == null) {
            engine.screenCapture = new BRTCScreenCapture(engine.context);
            engine.screenThread = new HandlerThread("screen_setup_thread", 5);
            engine.screenThread.start();
            engine.screenHandler = new ScreenCaptureHandler(engine, engine.screenThread.getLooper());
        }
        engine.screenCapture.handler = engine.screenHandler;
        return engine;
    }

    /**
     * Maps a user id to its record: this user's id returns localStream, which is null before
     * enterRoom, and any other id is looked up in remoteStreams under stateLock, giving null when
     * there is no entry.
     */
    public final StreamHolder findStream(int userId) {
        if (userId == user.getUserId()) {
            return localStream;
        } else {
            synchronized (stateLock) {
                return remoteStreams.get(userId);
            }
        }
    }

    /**
     * Releases the native stream and clears the reference, so publishLocalStream will build a new
     * one; the record itself is kept. If release throws, the stack trace is printed and the
     * reference is still cleared.
     */
    public final void releaseLocalStream() {
        if (localStream.stream != null) {
            try {
                localStream.stream.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            localStream.setStream(null);
        }
    }

    /**
     * Writes only the non-null arguments into the record's BRTCStream, so a caller can change one
     * field and leave the rest as they are; a null record is logged and ignored.
     */
    public final void updateStreamState(
            StreamHolder stream,
            Boolean hasVideo,
            Boolean hasAudio,
            Boolean muteVideo,
            Boolean muteAudio) {
        if (stream == null) {
            Log.w("Warning", "BoomRTC.updateStreamState(): boomStream is null");
            return;
        }
        BRTCStream brtcStream = stream.brtcStream;
        if (hasVideo != null) {
            brtcStream.setHasVideo(hasVideo);
        }
        if (hasAudio != null) {
            brtcStream.setHasAudio(hasAudio);
        }
        if (muteVideo != null) {
            brtcStream.setMuteVideo(muteVideo);
        }
        if (muteAudio != null) {
            brtcStream.setMuteAudio(muteAudio);
        }
    }

    /**
     * Binding is split across threads: bindCanvas runs on the main thread, and the stream lookup
     * is posted to the work thread only after it returns, so target is already set when bindRender
     * reads it. If the user has no record yet, the work-thread step returns and the canvas stays
     * created but unbound.
     */
    @Override
    public void startRemoteView(int userId, final BRTCCanvas canvas) {
        if (!(canvas instanceof ProxyCanvas)) {
            eventDispatcher.onError(-1);
            return;
        }
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        bindCanvas(BrtcEngine.this, canvas);

                        workHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        StreamHolder stream = findStream(userId);
                                        if (stream == null) {
                                            return;
                                        }
                                        stream.bindRender(
                                                ((ProxyCanvas) canvas).target,
                                                new FirstFrameSink(
                                                        new FrameSizeListener() {
                                                            @Override
                                                            public void onFrameSizeChanged(
                                                                    int width, int height) {
                                                                eventDispatcher
                                                                        .onFirstVideoFrameRendered(
                                                                                userId, width, height);
                                                            }
                                                        }));
                                    }
                                });
                    }
                });
    }

    /**
     * Returns the screen capturer while screen capture is started, and otherwise the cached camera
     * capturer, which it creates on first use. Front-facing Camera1 devices are tried first and
     * the others after; a createCapturer call that returns null moves on to the next device. With
     * no usable camera, error -1 is reported and null is returned, which publishLocalStream treats
     * as nothing to publish.
     */
    public final VideoCapturer getVideoCapturer() {
        VideoCapturer capturer = null;
        if (screenCapture.captureStarted) {
            capturer = screenCapturer;
        } else {
            if (cameraCapturer == null) {
                CameraEnumerator enumerator = new Camera1Enumerator();

                String[] devices = enumerator.getDeviceNames();
                for (String device : devices) {
                    if (enumerator.isFrontFacing(device)) {
                        cameraCapturer = enumerator.createCapturer(device, null);
                        if (cameraCapturer != null) break;
                    }
                }

                if (cameraCapturer == null) {
                    for (String device : devices) {
                        if (!enumerator.isFrontFacing(device)) {
                            cameraCapturer = enumerator.createCapturer(device, null);
                            if (cameraCapturer != null) break;
                        }
                    }
                }
                // Reached only when neither pass produced a capturer, including the case of a
                // device list with no entries.
                if (cameraCapturer == null) {
                    eventDispatcher.onError(-1);
                    return null;
                }
            }
            capturer = cameraCapturer;
        }
        return capturer;
    }

    /**
     * Builds and attaches the local stream only when none exists and a capturer is given;
     * otherwise it does nothing, so repeated calls keep the existing stream. Configs are read at
     * build time, so later changes to them take effect only when a new stream is built.
     */
    public final void publishLocalStream(VideoCapturer capturer) {
        if (localStream.stream == null && capturer != null) {
            BRTCSendVideoConfig config = videoConfig;
            if (screenCapture.captureStarted) {
                config = screenVideoConfig;
            }
            int streamId = user.getUserId();
            BRTCSendAudioConfig audio = audioConfig;
            BRTCSendVideoConfig small = smallVideoConfig;
            //自己配置流参数
            VloudStreamConfig.Builder streamConfig = VloudStreamConfig.Builder.create();
            streamConfig.setStreamId(String.valueOf(streamId));
            // With flag 1 unset, both media are on; with it set, audio follows flag 2 and video
            // follows flag 4. muteLocalAudio and muteLocalVideo check the same flags before they
            // allow an unmute.
            streamConfig.setHasAudio(hasFlag(1) ? hasFlag(2) : true);
            streamConfig.setHasVideo(hasFlag(1) ? hasFlag(4) : true);
            streamConfig.setVloudDegradationPreference(qosPreference == Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear
                    ? VloudStreamConfig.VloudDegradationPreference.MAINTAIN_RESOLUTION : VloudStreamConfig.VloudDegradationPreference.MAINTAIN_FRAMERATE);
            HashMap<String, Boolean> processConfig = new HashMap<>();
            processConfig.put("highpass_filter", true);//高通滤波
            processConfig.put("noise_suppression", true);//噪声抑制
            processConfig.put("echo_cancellation", true);//回音消除
            streamConfig.setAudioProcessConfig(processConfig);
            streamConfig.setAudioNack(true).setAudioProcessing(true);
            if (config != null) {
                Log.v("BRTC", "create video config:" + config.toString());
            }
            if (small != null) {
                Log.v("BRTC", "with small video config: " + small.toString());
            }
            // Without an audio config, OPUS is used with bandwidth 32; with a config, its bitrate
            // becomes the bandwidth value and its codec name is used.
            if (audio == null) {
                streamConfig.setAudioCodec(BRTCSendAudioConfig.AudioCodec.OPUS.name()).setAudioBandWidth(32);
            } else {
                streamConfig.setAudioBandWidth(audio.bitrate).setAudioCodec(audio.codec.name());
            }
            // Without a video config, one 640x360 layer at bitrate 400 is added with H264 at 15
            // fps.
            if (config == null) {
                streamConfig.setVideoCodec(BRTCSendVideoConfig.VideoCodec.H264.name())
                        .setFps(BRTCSendVideoConfig.FRAME_RATE.FRAME_RATE_FPS_15.getValue())
                        .addVideoInfo(640, 360, 400);
            } else {
                streamConfig.addVideoInfo(config.resolution.width, config.resolution.height, config.bitrate);
                streamConfig.setVideoCodec(config.codec.name()).setFps(config.frameRate);
            }
            // The small layer is added after the main one, so the main layer comes first.
            // updateRemoteView and setRemoteVideoStreamType toggle layers only when more than one
            // exists.
            if (small != null) {
                streamConfig.addVideoInfo(small.resolution.width, small.resolution.height, small.bitrate);
            }
            // The observer is registered as soon as the stream exists, so its Connected event can
            // set ready and send the local first-frame events; the user's gain state is reset for
            // the new stream.
            VloudStream stream = VloudStream.create(streamConfig.getConfig());

            stream.registerObserver(streamObserver);
            stream.setVideoCapture(capturer);
            localStream.setStream(stream);
            volumeStates.put(user.getUserId(), new GainController.GainState());
            Log.d("Debug", "VideoActivity.addSink(): ");
            stream.addSink(
                    new AudioSink() {
                        @Override
                        public void onData(
                                ByteBuffer buffer,
                                int bitsPerSample,
                                int sampleRate,
                                int channels,
                                int frames) {

                            // audioDataEnabled is set only together with a volumeThreshold of at
                            // least 100, so whenever this sink goes on, the period computed below
                            // is at least 10.
                            if (!audioDataEnabled) {
                                return;
                            }

                            buffer.rewind();
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            ShortBuffer samples = buffer.asShortBuffer();
                            GainController.GainState gainState =
                                    GainController.adjust(samples, 1,
                                            volumeStates.get(user.getUserId()));
                            // The period is recomputed from volumeThreshold on every buffer, so a
                            // new interval from enableAudioVolumeEvaluation applies from the next
                            // buffer.
                            gainState.period = volumeThreshold / 10;
                            // A report goes out when the returned counter is zero. The largest
                            // gain across all users, local included, is sent as the total, so
                            // gains 12, 40 and 7 give 40; the total starts at 0, so it never drops
                            // below that, and each user appears once with its id as a string.
                            if (gainState.counter == 0) {
                                int gain = 0;
                                ArrayList<BRTCVolumeInfo> arrayList = new ArrayList<>();
                                for (Map.Entry<Integer, GainController.GainState> item :
                                        volumeStates.entrySet()) {
                                    if (gain < item.getValue().gain) {
                                        gain = item.getValue().gain;
                                    }
                                    arrayList.add(
                                            new BRTCVolumeInfo("" + item.getKey(), item.getValue().gain));
                                }

                                eventDispatcher.onUserVoiceVolume(arrayList, gain);
                            }
                            volumeStates.put(
                                    user.getUserId(),
                                    gainState);
                        }
                    });
        }
    }

    /**
     * Turns the screen capturer's frames back on without restarting capture and then reports the
     * resume; it does nothing unless capture has started.
     */
    @Override
    public void resumeScreenCapture() {
        if (screenCapture.captureStarted && screenCapture != null) {
            ScreenCapturerAndroid capturer = screenCapture.screenCapturer;
            if (capturer != null) {
                capturer.enableScreenStream(true);
            }
            eventDispatcher.onScreenCaptureResumed();
        }
    }

    /**
     * Starts screen sharing in three steps: store the screen config if one is given, show the
     * optional floating view as an overlay window, then ask the screen thread to start. The
     * request is sent only when captureState is 0 on API 21 or later, and the state is set to 1
     * first, so a second call made during startup sends nothing. If screenCaptureActivity is
     * already set, an error is logged instead.
     */
    @Override
    public void startScreenCapture(BRTCSendVideoConfig videoConfig, BRTCScreenShareConfig screenShareConfig) {
        int sdkInt = Build.VERSION.SDK_INT;

        if (screenCapture == null) {
            return;
        }

        if (videoConfig != null)
            screenVideoConfig = videoConfig;

        View floatingView = screenShareConfig.floatingView;
        if (floatingView != null) {
            // On API 23 and later the overlay needs the draw-over-other-apps permission; without
            // it a toast is shown and capture goes on with no floating view.
            if (sdkInt >= 23 && !Settings.canDrawOverlays(floatingView.getContext())) {
                Toast.makeText(screenCapture.context.getApplicationContext(),
                        "can't show floating window for no drawing overlay permission", Toast.LENGTH_SHORT).show();
            } else {
                screenCapture.view = floatingView;
                WindowManager wm =
                        (WindowManager) floatingView.getContext().getSystemService(Context.WINDOW_SERVICE);
                // The window type depends on the API level: 2038 on 26 and later, 2002 on 25, and
                // 2005 on 24 and earlier.
                int windowType = 2005;
                if (sdkInt >= 26) {
                    windowType = 2038;
                } else if (sdkInt > 24) {
                    windowType = 2002;
                }
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(windowType);
                params.flags = 262152;
                params.width = -2;
                params.height = -2;
                params.format = -3;
                wm.addView(floatingView, params);
            }
        }
        if (screenCapture.captureState.get() == 0
                && sdkInt >= 21) {
            if (BRTCScreenCapture.screenCaptureActivity != null) {
                Log.e(
                        "BRTCScreenCapture",
                        "start failed you may best" + " confim the user permission");
            } else {
                screenCapture.captureState.set(1);
                // Removing any queued start message first keeps at most one start request in the
                // queue.
                screenCapture.handler.removeMessages(3);
                screenCapture.handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Stops delivering screen frames without ending capture and reports the pause; it does nothing
     * unless capture has started.
     */
    @Override
    public void pauseScreenCapture() {
        if (screenCapture.captureStarted && screenCapture != null) {
            ScreenCapturerAndroid capturer = screenCapture.screenCapturer;
            if (capturer != null) {
                capturer.enableScreenStream(false);
            }
            eventDispatcher.onScreenCapturePaused();
        }
    }

    /**
     * Applies one mute value to every remote record and sends a subscribe or unsubscribe signal
     * for each user. It neither checks nor updates the per-user sent maps, so each call signals
     * every user. remoteVideoMuted then keeps later per-user unmutes in muteRemoteVideo muted
     * until this is called with false.
     */
    @Override
    public void muteAllRemoteVideo(final boolean mute) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        remoteVideoMuted = mute;
                        for (Map.Entry<Integer, StreamHolder> stream :
                                remoteStreams.entrySet()) {
                            enableRemoteVideo(BrtcEngine.this, stream.getValue(), mute);
                            String userId = stream.getValue().brtcStream.getUserId();
                            // The subscribe parameters here always carry audio false and video
                            // true, whatever the user's audio state.
                            String params = buildMuteParams(false, true, userId);
                            String requestParams = buildStreamRequestParams(userId);
                            sendSignal(
                                    mute ? "unsubscribe" : "subscribe",
                                    mute ? requestParams : params,
                                    System.currentTimeMillis(),
                                    System.currentTimeMillis(),
                                    1);
                        }
                    }
                });
    }

    /**
     * Binds the canvas on the main thread, then on the work thread publishes a local stream if
     * none exists, starts its preview, binds the renderer and sends a videoEnable report.
     * localStream is created by enterRoom, so this has to come after it. If no capturer can be
     * made, the stream stays null and the preview is skipped, but the renderer binding and report
     * still happen.
     */
    @Override
    public void startLocalPreview(final BRTCCanvas canvas) {
        if (!(canvas instanceof ProxyCanvas)) {
            eventDispatcher.onError(-1);
            return;
        }
        localCanvas = canvas;
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        bindCanvas(BrtcEngine.this, canvas);

                        workHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        publishLocalStream(getVideoCapturer());

                                        try {
                                            if (localStream.stream != null) {
                                                localStream.stream.preview();
                                            }
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }

                                        localStream.bindRender(
                                                ((ProxyCanvas) canvas).target,
                                                new FirstFrameSink(
                                                        new FrameSizeListener() {
                                                            @Override
                                                            public void onFrameSizeChanged(
                                                                    int width, int height) {
                                                                eventDispatcher
                                                                        .onFirstVideoFrameRendered(
                                                                                user.getUserId(),
                                                                                width,
                                                                                height);
                                                            }
                                                        }));
                                        String userId = String.valueOf(user.getUserId());
                                        JsonObject json = new JsonObject();
                                        json.addProperty("stream", userId);
                                        sendSignal("videoEnable", gson.toJson(json),
                                                System.currentTimeMillis(),
                                                System.currentTimeMillis(),
                                                1);
                                    }
                                });
                    }
                });
    }

    /**
     * Removes the floating overlay if one was added and requests a stop only when a capture state
     * is set, but reports stopped with code 0 in every case, even when nothing was running.
     */
    @Override
    public void stopScreenCapture() {
        if (screenCapture == null) {
            return;
        }
        // The view is cleared after removal, so a second stop call does not try to remove it
        // again.
        if (screenCapture.view != null) {
            final WindowManager wm =
                    (WindowManager) screenCapture.view.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeViewImmediate(screenCapture.view);
            screenCapture.view = null;
        }
        // Stopping mirrors the start: state back to 0 and captureStarted cleared before the one
        // pending stop message is posted, so its handler sees them and getVideoCapturer falls
        // back to the camera.
        if (screenCapture.captureState.get() != 0) {
            screenCapture.captureState.set(0);
            screenCapture.captureStarted = false;
            screenCapture.handler.removeMessages(4);
            screenCapture.handler.sendEmptyMessage(4);
        }
        eventDispatcher.onScreenCaptureStopped(0);
    }

    /**
     * Sets the camera and screen configs to the same value on the work thread and reports the new
     * resolution; the running stream keeps its layers until publishLocalStream builds a new one.
     */
    @Override
    public void setVideoEncoderConfiguration(final BRTCSendVideoConfig config) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        videoConfig = config;
                        screenVideoConfig = config;
                        String params = buildResolutionParams(videoConfig.resolution.width, videoConfig.resolution.height);
                        sendSignal("setVideoProfile", params,
                                System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    }
                });
    }

    /**
     * Stored on the work thread; it takes effect only when publishLocalStream next builds a
     * stream, and in the reports of muteLocalAudio and muteLocalVideo.
     */
    @Override
    public void setAudioEncoderConfiguration(final BRTCSendAudioConfig config) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        audioConfig = config;
                    }
                });
    }

    //重新绑定渲染控件
    @Override
    public void updateRemoteView(final int userId, final BRTCCanvas canvas, final Constant.BRTCVideoStreamType streamType) {
        // Switches the layer and rebinds the canvas on the work thread. The layer is toggled only
        // when the stream has more than one video layer, sending 1 for BIG and 0 for anything
        // else. If the record has no stream yet, the method returns before bindRender, so the
        // canvas is not bound. The canvas is not passed through bindCanvas here, so its target
        // must already be set by an earlier bind.
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        StreamHolder stream = findStream(userId);
                        if (stream == null) {
                            return;
                        }

                        try {
                            VloudStream vloudStream = stream.stream;
                            if (vloudStream == null) {
                                return;
                            }

                            if (vloudStream.getConfig().getVideoStreamCount() > 1) {
                                stream.streamType = streamType;
                                int toggleType =
                                        stream.streamType == Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig
                                                ? 1
                                                : 0;
                                vloudStream.toggleVideoStream(toggleType);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                        stream.bindRender(
                                ((ProxyCanvas) canvas).target,
                                new FirstFrameSink(
                                        new FrameSizeListener() {
                                            @Override
                                            public void onFrameSizeChanged(
                                                    int width, int height) {
                                                eventDispatcher
                                                        .onFirstVideoFrameRendered(
                                                                userId, width, height);
                                            }
                                        }));
                    }
                });
    }

    /**
     * Mutes or unmutes local audio on the work thread and reports publish or unpublish. Unmuting
     * is refused with 5002 when flag 1 is set without flag 2, the same rule publishLocalStream
     * uses for the stream config. setStreamMute may rebuild or tear down the whole stream before
     * the track is toggled. localAudioMuted is updated only at the end, so the report reads the
     * current video state from localVideoMuted.
     */
    @Override
    public void muteLocalAudio(final boolean mute) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!mute && hasFlag(1) && !hasFlag(2)) {
                            eventDispatcher.onError(5002);
                            return;
                        }

                        if (localStream == null) {
                            return;
                        }

                        setStreamMute(BrtcEngine.this, localStream.brtcStream, true, mute);

                        if (localStream.stream != null) {
                            try {
                                localStream.stream.enableAudio(!mute);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sent on every mute change once the stream has connected, whether the
                        // change is a mute or an unmute.
                        if (localStream.ready) {
                            eventDispatcher.onSendFirstLocalAudioFrame(user.getUserId());
                        }
                        // The report below reads audioConfig's bitrate and codec, so a default
                        // instance is stored when none was set; it also becomes the config that
                        // later stream builds use.
                        if(audioConfig == null){
                            audioConfig = new BRTCSendAudioConfig();
                        }
                        String codec = "";
                        int videoBitrate = 0;
                        int frameRate = 0;
                        int height = 0;
                        int width = 0;
                        // Video fields stay at zero or empty while local video is muted or has
                        // no config.
                        if (!localVideoMuted && videoConfig != null){
                            width = videoConfig.resolution.width;
                            height = videoConfig.resolution.height;
                            frameRate = videoConfig.frameRate;
                            videoBitrate = videoConfig.bitrate;
                            codec = videoConfig.codec.name();
                        }
                        // The publish report pairs the new audio state with the current video
                        // state: unmuting audio while video is muted sends audio true, video
                        // false, zeroed video fields and the audio bitrate and codec.
                        String paramaudio = buildPublishParams("camera",String.valueOf(user.getUserId()), !mute,!localVideoMuted,!mute,!localVideoMuted,width,height,frameRate,videoBitrate,codec,audioConfig.bitrate,audioConfig.codec.name());
                        String unpublishparam = buildStreamParams(String.valueOf(user.getUserId()));
                        sendSignal(mute ? "unpublish" : "publish", mute ? unpublishparam : paramaudio,
                                System.currentTimeMillis(),
                                System.currentTimeMillis(),
                                1);
                        localAudioMuted = mute;
                    }
                });
    }

    /**
     * Mirror of muteLocalAudio for video: unmuting is refused with 5001 when flag 1 is set without
     * flag 4, the stream may be rebuilt or torn down, and a publish report pairs the new video
     * state with the current audio state.
     */
    @Override
    public void muteLocalVideo(final boolean mute) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!mute && hasFlag(1) && !hasFlag(4)) {
                            eventDispatcher.onError(5001);
                            return;
                        }

                        if (localStream == null) {
                            return;
                        }

                        setStreamMute(BrtcEngine.this, localStream.brtcStream, false, mute);

                        if (localStream.stream != null) {
                            try {
                                localStream.stream.enableVideo(!mute);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                        if (localStream.ready) {
                            eventDispatcher.onSendFirstLocalVideoFrame(user.getUserId());
                        }

                        String codec = "";
                        int audioBitrate = 0;
                        // localAudioMuted becomes false only after muteLocalAudio(false) has run,
                        // and that call fills audioConfig when it was null.
                        if (!localAudioMuted){
                            audioBitrate = audioConfig.bitrate;
                            codec = audioConfig.codec.name();
                        }
                        String paramaudio ="";
                        if (!mute) {
                            int width = videoConfig != null ? videoConfig.resolution.width : 0;
                            int height = videoConfig != null ? videoConfig.resolution.height : 0;
                            int frameRate = videoConfig != null ? videoConfig.frameRate : 0;
                            int videoBitrate = videoConfig != null ? videoConfig.bitrate : 0;
                            String codecvideo = videoConfig != null ? videoConfig.codec.name() : "";
                            paramaudio= buildPublishParams("camera", String.valueOf(user.getUserId()), !localAudioMuted,!mute, !localAudioMuted,!mute, width, height, frameRate, videoBitrate, codecvideo, audioBitrate, codec);
                        } else {
                            paramaudio = buildStreamParams(String.valueOf(user.getUserId()));
                        }
                        sendSignal(mute ? "unpublish" : "publish", paramaudio,
                                System.currentTimeMillis(),
                                System.currentTimeMillis(),
                                1);
                        localVideoMuted = mute;
                    }
                });
    }

    /**
     * Stored directly rather than posted to the work thread; it applies to remote streams
     * published after the call, not to ones already set up.
     */
    @Override
    public void setPriorRemoteVideoStreamType(final int level) {
        this.streamType =
                (level == 1)
                        ? Constant.BRTCVideoStreamType.BRTCVideoStreamTypeSub
                        : Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
    }

    /**
     * Only an existing local stream is changed; the setting is not stored, so a stream built later
     * does not pick it up.
     */
    @Override
    public void setVideoEncoderMirror(final boolean enable) {
        StreamHolder stream = localStream;
        if (stream != null && stream.stream != null) {
            stream.stream.setVideoEncoderMirror(enable);
        }
    }

    /**
     * Applies a per-user remote video mute. While remoteVideoMuted is set, the effective value is
     * muted, but videoMuteStates keeps the requested value. A signal is sent only when the request
     * differs from the last one sent for the user, so calling with true twice sends unsubscribe
     * once. The subscribe parameters carry the user's audio state from audioMuteStates, which
     * counts as muted when unknown.
     */
    @Override
    public void muteRemoteVideo(final int userId, final boolean mute) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamHolder stream = findStream(userId);
                if (stream == null) {
                    return;
                }
                boolean videoMuted = remoteVideoMuted ? true : mute;
                enableRemoteVideo(BrtcEngine.this, stream, videoMuted);
                boolean audioMuted = audioMuteStates.containsKey(userId) ? audioMuteStates.get(userId) : true;


                videoMuteStates.put(userId, mute);
                // The duplicate check compares the requested value, while the signal type below
                // follows the effective value that includes the global mute.
                if (!(sentVideoSubscribe.containsKey(userId) && videoMuteStates.containsKey(userId) && sentVideoSubscribe.get(userId) ==
                        videoMuteStates.get(userId))) {
                    String params = buildMuteParams(!audioMuted, !mute, String.valueOf(userId));
                    String requestParams = buildStreamRequestParams(String.valueOf(userId));
                    sendSignal(videoMuted ? "unsubscribe" : "subscribe", videoMuted ? requestParams : params,
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            1);
                    sentVideoSubscribe.put(userId, mute);
                }
            }
        });
    }

    /**
     * Same as muteRemoteVideo for audio: remoteAudioMuted forces the effective value,
     * audioMuteStates keeps the request, and signals are de-duplicated against sentAudioSubscribe.
     */
    @Override
    public void muteRemoteAudio(final int userId, final boolean mute) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        StreamHolder stream = findStream(userId);
                        if (stream == null) {
                            return;
                        }
                        // The global remote-audio switch overrides the per-user value, as in
                        // muteRemoteVideo.
                        boolean audioMuted = remoteAudioMuted ? true : mute;
                        enableRemoteAudio(BrtcEngine.this, stream, audioMuted);
                        // Sent again on every call once the stream has connected, whether the call
                        // mutes or unmutes.
                        if (stream.ready) {
                            eventDispatcher.onFirstRemoteAudioFrame(
                                    parseUserId(stream.brtcStream.getUserId()));
                        }
                        boolean videoMuted = videoMuteStates.containsKey(userId) ? videoMuteStates.get(userId) : true;

                        audioMuteStates.put(userId, mute);
                        if (!(sentAudioSubscribe.containsKey(userId) && audioMuteStates.containsKey(userId) && sentAudioSubscribe.get(
                                userId) == audioMuteStates.get(userId))) {
                            String params = buildMuteParams(!mute, !videoMuted, String.valueOf(userId));
                            String requestParams = buildStreamRequestParams(String.valueOf(userId));
                            sendSignal(audioMuted ? "unsubscribe" : "subscribe", audioMuted ? requestParams : params,
                                    System.currentTimeMillis(),
                                    System.currentTimeMillis(),
                                    1);
                            sentAudioSubscribe.put(userId, mute);
                        }
                    }
                });
    }

    /**
     * Stores the mode in the record on the work thread and marks it as chosen by the app; no
     * canvas is changed here.
     */
    @Override
    public void setRemoteRenderMode(final int userId, final Constant.BRTCVideoRenderMode renderMode) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        StreamHolder stream = findStream(userId);
                        if (stream == null) {
                            return;
                        }
                        stream.renderModeSet = true;
                        stream.renderMode = renderMode;
                    }
                });
    }

    /**
     * Same as setRemoteRenderMode for the local record, which exists only after enterRoom.
     */
    @Override
    public void setLocalRenderMode(final Constant.BRTCVideoRenderMode renderMode) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        StreamHolder stream = localStream;
                        stream.renderModeSet = true;
                        stream.renderMode = renderMode;
                    }
                });
    }

    /**
     * Applies at once on the calling thread and only to an existing local stream; the value is not
     * stored for a stream built later.
     */
    @Override
    public void setAudioCaptureVolume(int volume) {
        if (localStream != null && localStream.stream != null) {
            localStream.stream.setRecordVolume(volume);
        }
    }

    /**
     * Returns 0 when no local stream exists.
     */
    @Override
    public int getAudioCaptureVolume() {
        if (localStream.stream != null) {
            return localStream.stream.getRecordVolume();
        }
        return 0;
    }

    /**
     * Intervals between 1 and 99 are raised to 100, and 0 or a negative value turns evaluation off
     * while keeping the last interval; 50 gives 100 and 250 stays 250.
     */
    @Override
    public void enableAudioVolumeEvaluation(final int interval) {
        if (interval >= 100) {
            volumeThreshold = interval;
            audioDataEnabled = true;
        } else if (interval > 0 && interval < 100) {
            volumeThreshold = 100;
            audioDataEnabled = true;
        } else {
            audioDataEnabled = false;
        }
    }

    /**
     * Does nothing until getVideoCapturer has created a camera capturer.
     */
    @Override
    public void switchCamera() {
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera(null);
        }
    }

    /**
     * Only sends an audioEnable or audioDisable report carrying the stream id; both branches build
     * the same JSON and no stream state changes.
     */
    @Override
    public void enableLocalAudio(boolean enable) {
        String userId = String.valueOf(user.getUserId());
        String type = enable ? "audioEnable" : "audioDisable";
        String params;
        if (enable) {
            JsonObject json = new JsonObject();
            json.addProperty("stream", userId);
            params = gson.toJson(json);
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("stream", userId);
            params = gson.toJson(json);
        }
        sendSignal(type, params,
                System.currentTimeMillis(), System.currentTimeMillis(), 1);
    }

    /**
     * Converts the current level of the routed stream to a 0 to 100 scale: level 7 of max 15 gives
     * 100 / 15 * 7 = 46.67, truncated to 46. A max of 0 returns 0 before any division.
     */
    @Override
    public int getAudioPlayoutVolume() {
        float max =
                speakerOn
                        ? audioManagerHelper.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        : audioManagerHelper.audioManager.getStreamMaxVolume(
                        AudioManager.STREAM_VOICE_CALL);

        if (max == 0) {
            return 0;
        }

        float i =
                100.0f / max
                        * (speakerOn
                        ? audioManagerHelper.audioManager.getStreamVolume(
                        AudioManager.STREAM_MUSIC)
                        : audioManagerHelper.audioManager.getStreamVolume(
                                AudioManager.STREAM_VOICE_CALL));
        return (int) i;
    }

    /**
     * Stops the preview, unbinds the renderer, stops and drops the camera capturer and sends
     * videoDisable, all on the work thread; the published stream itself is not released.
     */
    @Override
    public void stopLocalPreview() {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (localStream.stream != null) {
                                localStream.stream.unPreview();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        localStream.bindRender(null, null);
                        // If stopCapture throws, the exception is ignored and cameraCapturer keeps
                        // its old value.
                        if (cameraCapturer != null) {
                            try {
                                cameraCapturer.stopCapture();
                                cameraCapturer = null;
                            } catch (Exception e) {
                            }
                        }
                        String userId = String.valueOf(user.getUserId());
                        JsonObject json = new JsonObject();
                        json.addProperty("stream", userId);
                        sendSignal("videoDisable", gson.toJson(json),
                                System.currentTimeMillis(),
                                System.currentTimeMillis(),
                                1);
                    }
                });
    }

    /**
     * Returns false until a camera capturer exists; the same holds for the torch checks below.
     */
    @Override
    public boolean isCameraZoomSupported() {
        if (cameraCapturer == null) {
            return false;
        }

        return cameraCapturer.isCameraZoomSupported();
    }

    @Override
    public void setZoom(final int distance) {
        if (cameraCapturer != null) {
            cameraCapturer.setZoom(distance);
        }
    }

    @Override
    public boolean isCameraTorchSupported() {
        if (cameraCapturer == null) {
            return false;
        }
        return cameraCapturer.isCameraTorchSupported();
    }

    /**
     * Returns false without a camera capturer, and otherwise the capturer's own result.
     */
    @Override
    public boolean enableTorch(boolean enable) {
        return cameraCapturer == null ? false : cameraCapturer.enableTorch(enable);
    }

    /**
     * Queued on the work thread, so any calls posted before it run first.
     */
    @Override
    public void leaveRoom() {
        workHandler.post(new LeaveRoomRunnable(this, Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit));
    }

    /**
     * The stored token is replaced too, so a reconnect after a later connect failure uses the new
     * one.
     */
    @Override
    public void renewToken(String newToken) {
        token = newToken;
        client.refreshToken(newToken);
    }

    /**
     * Only changes the config used by the next stream build; the given config is ignored when
     * enable is false.
     */
    @Override
    public void enableEncSmallVideoStream(final boolean enable, final BRTCSendVideoConfig config) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (enable) {
                            smallVideoConfig = config;
                        } else {
                            smallVideoConfig = null;
                        }
                    }
                });
    }

    /**
     * Runs on the work thread: it clears the remote records, takes user, room, token and context
     * from the config, which must be an EngineConfig or the cast throws, and reports 3003 for a
     * missing user or 3002 for a missing token. It then joins, marks joined, creates localStream
     * with a fresh gain state and starts the statistics ticks. joined is set right after the join
     * request, before onRoomJoined confirms it.
     */
    @Override
    public void enterRoom(final BRTCConfig config) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        EngineConfig engineConfig = (EngineConfig) config;
                        remoteStreams.clear();
                        user = engineConfig.user;
                        roomId = engineConfig.roomId;
                        token = engineConfig.token;
                        context = engineConfig.context;
                        if (user == null) {
                            eventDispatcher.onError(3003);
                            return;
                        }
                        if (token == null) {
                            eventDispatcher.onError(3002);
                            return;
                        }
                        JsonObject customInfo = new JsonObject();
                        customInfo.addProperty("platform", "Android");
                        customInfo.addProperty("device", Build.MANUFACTURER + Build.MODEL);
                        // Custom info is a JSON string with platform, device, network and role,
                        // and role is always anchor.
                        customInfo.addProperty("network", getNetworkName());
                        customInfo.addProperty("role", "anchor");
                        JoinConfig jconfig =
                                new JoinConfig.Builder()
                                        .setRoomId(engineConfig.roomId)
                                        .setUserId(String.valueOf(engineConfig.user.getUserId()))
                                        .setPlatform("Android")
                                        .setVersion("0.0.5")
                                        .setCustomInfo(new Gson().toJson(customInfo))
                                        .setVideoLoss(engineConfig.videoLoss)
                                        .setAudioLoss(engineConfig.audioLoss)
                                        .setVideoFrameRate(engineConfig.videoFrameRate)
                                        .setVideoInterval(engineConfig.videoInterval)
                                        .setAudioInterval(engineConfig.audioInterval)
                                        .create();

                        client.joinRoom(jconfig, engineConfig.token);
                        joined = true;
                        // Only the first attempt sets the start time; a retry before onRoomJoined
                        // or onFailed keeps the earlier start, so the joinRoom report covers every
                        // attempt.
                        if (joinStartTime == 0) {
                            joinStartTime = System.currentTimeMillis();
                        }
                        // localStream is created after the join request, so findStream for this
                        // user returns null until this line runs.
                        localStream = new StreamHolder(String.valueOf(user.getUserId()));
                        volumeStates.put(
                                user.getUserId(),
                                new GainController.GainState());
                        // Starts the two-second statistics cycle that reportStats keeps
                        // rescheduling.
                        reportStats(BrtcEngine.this);
                    }
                });
    }

    /**
     * Read only by publishLocalStream, so it takes effect the next time a local stream is built.
     */
    @Override
    public void setNetworkQosParam(Constant.BRTCNetworkQosParam param) {
        qosPreference = param.preference;
    }

    /**
     * Ordinal 0 sets speakerOn and ordinal 1 clears it; any other ordinal leaves it unchanged, but
     * routing is still applied again.
     */
    @Override
    public void setAudioRoute(Constant.BRTCAudioRouteMode route) {
        switch (route.ordinal()) {
            case 0:
                speakerOn = true;
                break;
            case 1:
                speakerOn = false;
                break;
        }

        audioManagerHelper.routeAudio(speakerOn);
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        // The value is clamped to 0..100 and scaled against the stream maximum, the percentage
        // that getAudioPlayoutVolume reads back.
        if (volume > 100) {
            volume = 100;
        } else if (volume < 0) {
            volume = 0;
        }
        // With volume 50 and a maximum of 15, the level set is 50 * 15 / 100 = 7 by integer
        // division.
        audioManagerHelper.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                volume * audioManagerHelper.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100,
                AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    public void setLogLevel(Constant.BRTCLogLevel level) {
        logLevel = level;
    }

    /**
     * Maps log level ordinals to client severities: 0 to verbose, 1 and 2 to info, 3 to warning, 4
     * and 5 to error, and any other to none.
     */
    @Override
    public void setLogOutput(String filepath, int maxFileSize, Constant.BRTCLogLevel level) {
        Logging.Severity severity;
        switch (level.ordinal()) {
            case 0:
                severity = Logging.Severity.LS_VERBOSE;
                break;
            case 1:
            case 2:
                severity = Logging.Severity.LS_INFO;
                break;
            case 3:
                severity = Logging.Severity.LS_WARNING;
                break;
            case 4:
            case 5:
                severity = Logging.Severity.LS_ERROR;
                break;
            default:
                severity = Logging.Severity.LS_NONE;
                break;
        }
        VloudClient.setLoggingStoragePath(filepath, maxFileSize, severity);
    }

    /**
     * Changes only the canvas given to startLocalPreview, so it does nothing before that call.
     */
    @Override
    public void setLocalViewMirror(boolean enable) {
        if (localCanvas != null) {
            localCanvas.setMirror(
                    enable
                            ? Constant.BRTCVideoMirrorMode.BRTCVideoMirrorModeEnabled
                            : Constant.BRTCVideoMirrorMode.BRTCVideoMirrorModeDisabled);
        }
    }

    /**
     * Unbinds the renderer on the work thread; the record and its subscription are kept.
     */
    @Override
    public void stopRemoteView(final int userId) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        StreamHolder stream = findStream(userId);
                        if (stream == null) {
                            return;
                        }
                        stream.bindRender(null, null);
                    }
                });
    }

    /**
     * Adds a one-shot render sink to the user's stream. It turns the next frame into JPEG at
     * quality 100, decodes that into a Bitmap for the listener and then removes itself. The lookup
     * runs on the caller's thread, and the listener is never called when the user has no stream.
     */
    @Override
    public void snapshotVideo(
            final int userId, final IBRTCEventHandler.BRTCSnapShotListener listener) {
        VloudStream stream = null;
        if (userId == user.getUserId()) {
            stream = localStream.stream;
        } else if (remoteStreams.get(userId) != null) {
            stream = remoteStreams.get(userId).stream;
        }

        if (stream != null) {
            final VloudStream vloudStream = stream;
            vloudStream.addRender(
                    new VideoSink() {
                        @Override
                        public void onFrame(VideoFrame videoFrame) {
                            byte[] bytes = Utils.videoFrameToJpegByteArray(videoFrame, 100);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            listener.onSnapShotVideo(userId, bitmap);

                            vloudStream.removeRender(this);
                        }
                    });
        }
    }

    /**
     * Applies one audio mute value to every remote record and sends a subscribe or unsubscribe
     * signal per user, each time, without checking the sent maps.
     */
    @Override
    public void muteAllRemoteAudio(final boolean mute) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        remoteAudioMuted = mute;
                        for (Map.Entry<Integer, StreamHolder> stream :
                                remoteStreams.entrySet()) {
                            enableRemoteAudio(BrtcEngine.this, stream.getValue(), mute);
                            String userId = stream.getValue().brtcStream.getUserId();
                            boolean videoMuted =
                                    videoMuteStates.containsKey(Integer.valueOf(userId))
                                            ? videoMuteStates.get(Integer.valueOf(userId))
                                            : true;
                            // The subscribe parameters always carry audio true, together with the
                            // user's video state, which counts as unmuted only when
                            // videoMuteStates holds false.
                            boolean audioMuted = true;
                            String params = buildMuteParams(audioMuted, !videoMuted, userId);
                            String requestParams = buildStreamRequestParams(userId);
                            sendSignal(
                                    mute ? "unsubscribe" : "subscribe",
                                    mute ? requestParams : params,
                                    System.currentTimeMillis(),
                                    System.currentTimeMillis(),
                                    1);
                            // Only users with no entry get one, so an earlier per-user choice made
                            // through muteRemoteAudio is kept.
                            if (!audioMuteStates.containsKey(Integer.valueOf(userId))) {
                                audioMuteStates.put(Integer.parseInt(userId), mute);
                            }
                        }
                    }
                });
    }

    /**
     * Client teardown, global cleanup, clearing the remote records and the dispatcher, and
     * cancelling the CPU timer all run on the work thread after any work already queued. The
     * pending statistics tick is removed right after posting, on the caller's thread, and
     * super.release is called at once without waiting for the posted teardown.
     */
    @Override
    public void release() {
        if (workThread != null) {
            workHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (client != null) {
                                VloudClient.destroy(client);
                                client = null;
                            }
                            VloudClient.uninitGlobals();
                            remoteStreams.clear();
                            remoteStreams = null;
                            eventDispatcher = null;
                            if (Build.VERSION.SDK_INT >= 26) {
                                statsTimer.cancel();
                                statsTimer.purge();
                                statsTimer = null;
                            }
                        }
                    });

            // Drops a tick already queued; a reportStats run that is already executing can still
            // queue another one.
            workHandler.removeCallbacks(statsTask);
        }

        super.release();
    }

    /**
     * Each call builds a new proxy that posts to mainHandler and also hands it to screen capture
     * as its listener, so capture events reach the same handler.
     */
    @Override
    public void setEventHandler(IBRTCEventHandler eventHandler) {
        eventDispatcher =
                new EventHandlerProxy(
                        mainHandler,
                        eventHandler);

        if (screenCapture != null) {
            screenCapture.captureListener = eventDispatcher;
        }
    }

    /**
     * Ordinals 0 and 1 set communication mode and client volume type 1, ordinal 2 sets normal mode
     * and type 2, and any other ordinal changes nothing.
     */
    @Override
    public void setSystemVolumeType(Constant.BRTCSystemVolumeType brtcSystemVolumeType) {
        switch (brtcSystemVolumeType.ordinal()) {
            case 0:
            case 1:
                audioManagerHelper.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                client.setSystemVolumeType(1);

                break;
            case 2:
                audioManagerHelper.audioManager.setMode(AudioManager.MODE_NORMAL);
                client.setSystemVolumeType(2);
                break;
        }
    }

    /**
     * Same layer switch as updateRemoteView, but without rebinding a canvas; it does nothing for a
     * stream with one layer or with no stream attached.
     */
    @Override
    public void setRemoteVideoStreamType(
            final int userId, final Constant.BRTCVideoStreamType brtcVideoStreamType) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        StreamHolder stream = findStream(userId);
                        if (stream == null) {
                            return;
                        }

                        try {
                            VloudStream vloudStream = stream.stream;
                            if (vloudStream == null) {
                                return;
                            }

                            if (vloudStream.getConfig().getVideoStreamCount() > 1) {
                                stream.streamType = brtcVideoStreamType;
                                int streamType =
                                        stream.streamType == Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig
                                                ? 1
                                                : 0;
                                vloudStream.toggleVideoStream(streamType);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Every event report goes through here: buildEventReport wraps the type, payload, room id,
     * call id, times and state, and the result is sent over the client's data channel. client is
     * set in create and cleared in release.
     */
    public final void sendSignal(String type, String data, long startTime, long endTime, int state) {

        String ipParams =
                data;

        client.dataChannelSendMessage(
                buildEventReport(type, ipParams, roomId, callId, startTime, endTime, state));
    }
}
