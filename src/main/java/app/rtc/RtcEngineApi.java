/*
 * Lists the operations an engine offers the app: setting the event handler, entering and leaving a
 * room, local preview and capture, and remote views keyed by user id. It also covers muting and
 * volume, encoder and stream settings, screen capture, camera zoom and torch, tokens and logging.
 * AbstractRtcEngine implements this interface but leaves every one of these methods to its
 * subclasses.
 */
package app.rtc;

import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

public interface RtcEngineApi {
    /**
     * EventHandlerProxy implements the same handler interface, so a proxy wrapping the real
     * handler can be passed here to move callbacks onto a chosen thread.
     */
    void setEventHandler(IBRTCEventHandler handler);

    void enterRoom(BRTCConfig config);

    void stopLocalPreview();

    /**
     * ProxyCanvas extends BRTCCanvas, so it is accepted here and by the remote view methods as
     * well.
     */
    void startLocalPreview(BRTCCanvas canvas);

    void muteLocalVideo(boolean mute);

    void muteLocalAudio(boolean mute);

    void setAudioPlayoutVolume(int volume);

    void setPriorRemoteVideoStreamType(int streamType);

    void setAudioRoute(Constant.BRTCAudioRouteMode route);

    int getAudioCaptureVolume();

    void stopRemoteView(int uid);

    void setLocalRenderMode(Constant.BRTCVideoRenderMode mode);

    void setZoom(int zoom);

    boolean enableTorch(boolean enable);

    boolean isCameraZoomSupported();

    boolean isCameraTorchSupported();

    void setAudioCaptureVolume(int volume);

    void setAudioEncoderConfiguration(BRTCSendAudioConfig config);

    void setVideoEncoderConfiguration(BRTCSendVideoConfig config);

    void stopScreenCapture();

    void startScreenCapture(BRTCSendVideoConfig videoConfig, BRTCScreenShareConfig shareConfig);

    void setSystemVolumeType(Constant.BRTCSystemVolumeType type);

    void updateRemoteView(int uid, BRTCCanvas canvas, Constant.BRTCVideoStreamType streamType);

    void startRemoteView(int uid, BRTCCanvas canvas);

    void setRemoteRenderMode(int uid, Constant.BRTCVideoRenderMode mode);

    void setRemoteVideoStreamType(int uid, Constant.BRTCVideoStreamType streamType);

    /**
     * The snapshot result comes back through the listener, since this method returns nothing.
     */
    void snapshotVideo(int uid, IBRTCEventHandler.BRTCSnapShotListener listener);

    void muteAllRemoteAudio(boolean mute);

    void switchCamera();

    void renewToken(String token);

    void setLocalViewMirror(boolean enable);

    void muteRemoteAudio(int uid, boolean mute);

    void muteAllRemoteVideo(boolean mute);

    void muteRemoteVideo(int uid, boolean mute);

    void resumeScreenCapture();

    void pauseScreenCapture();

    void leaveRoom();

    void setNetworkQosParam(Constant.BRTCNetworkQosParam param);

    void setLogOutput(String path, int maxSize, Constant.BRTCLogLevel level);

    void setLogLevel(Constant.BRTCLogLevel level);

    int getAudioPlayoutVolume();

    void setVideoEncoderMirror(boolean enable);

    void enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig config);

    void enableLocalAudio(boolean enable);

    void enableAudioVolumeEvaluation(int interval);

}
