/*
 * Gives an app one shared object through which it drives audio, video, room and screen-capture
 * calls. sharedInstance creates a BRTC with its BRTCAdapter on first use or after destroy, and
 * destroy passes a release task to the adapter and drops both. Most instance methods check that
 * the adapter still exists, wrap their arguments in a task object and hand it to the adapter's
 * runOrQueue. joinRoom and the torch and zoom calls use the adapter directly, and setEventHandler
 * and the two volume setters write adapter fields. After destroy, a kept reference makes every
 * call a no-op or return -1, null or false.
 */
package org.jaltavia.sdk;

import android.content.Context;

import app.rtc.BRTCAdapter;
import app.rtc.EnableAudioVolumeEvaluationTask;
import app.rtc.EnableEncSmallVideoStreamTask;
import app.rtc.LeaveRoomTask;
import app.rtc.MuteAllRemoteAudioTask;
import app.rtc.MuteAllRemoteVideoTask;
import app.rtc.MuteLocalAudioTask;
import app.rtc.MuteLocalVideoTask;
import app.rtc.MuteRemoteAudioTask;
import app.rtc.MuteRemoteVideoTask;
import app.rtc.PauseScreenCaptureTask;
import app.rtc.ProxyCanvas;
import app.rtc.ReleaseTask;
import app.rtc.RenewTokenTask;
import app.rtc.ResumeScreenCaptureTask;
import app.rtc.SendAudioConfigTask;
import app.rtc.SetAudioCaptureTask;
import app.rtc.SetAudioCaptureVolumeTask;
import app.rtc.SetAudioRouteTask;
import app.rtc.SetLocalRenderModeTask;
import app.rtc.SetLocalViewMirrorTask;
import app.rtc.SetLogFileTask;
import app.rtc.SetLogLevelTask;
import app.rtc.SetNetworkQosTask;
import app.rtc.SetRemoteRenderModeTask;
import app.rtc.SetRemoteVideoStreamTypeTask;
import app.rtc.SetStreamPriorityTask;
import app.rtc.SetSystemVolumeTypeTask;
import app.rtc.SetVideoConfigTask;
import app.rtc.SetVideoEncoderMirrorTask;
import app.rtc.SetVolumeTask;
import app.rtc.SetZoomTask;
import app.rtc.StartLocalPreviewTask;
import app.rtc.StartRemoteViewTask;
import app.rtc.StartScreenCaptureTask;
import app.rtc.StopLocalPreviewTask;
import app.rtc.StopRemoteViewTask;
import app.rtc.StopScreenCaptureTask;
import app.rtc.SwitchCameraTask;
import app.rtc.TakeSnapshotTask;
import app.rtc.UpdateRemoteViewTask;

import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

public class BRTC {

    /**
     * The one shared instance. sharedInstance creates it and destroy clears it.
     */
    private static BRTC brtc;
    /**
     * Lock for creating and tearing down brtc. It stops two threads from building two instances or
     * both running the release in destroy.
     */
    private static final Object brtcLock = new Object();

    /**
     * Holds the state that every method reaches. Null means this BRTC was destroyed, and each
     * method then returns early.
     */
    private BRTCAdapter brtcAdapter;

    /**
     * Runs under brtcLock so it cannot interleave with creation in sharedInstance. The release
     * task is built and handed over before the field is nulled, because the task needs the adapter
     * reference. Calling destroy twice, or before any sharedInstance, does nothing because brtc is
     * null.
     */
    public static void destroy(){
        synchronized (brtcLock) {//保证同步
            if (brtc!=null){
                if (brtc.brtcAdapter!=null){
                    brtc.brtcAdapter.runOrQueue(new ReleaseTask(brtc.brtcAdapter));
                    brtc.brtcAdapter = null;
                }
                brtc = null;
            }

        }
    }

    /**
     * Called only from sharedInstance, right after construction. The null check stops a second
     * call from replacing an adapter that already holds the volumes and event handler.
     */
    private void init(){
        if (brtcAdapter==null) {
            brtcAdapter = new BRTCAdapter();
        }
    }

    /**
     * Returns the live instance and creates a new one if none exists. The outer check skips the
     * lock once an instance exists. The inner check, made under the lock, stops a thread that
     * waited on the lock from creating a second instance.
     */
    public static BRTC sharedInstance(){
        //双重校验锁
        if (brtc==null) {
            synchronized (brtcLock) {//保证同步
                if (brtc==null) {
                    brtc = new BRTC();
                    brtc.init();
                }
            }
        }
        return brtc;
    }


    /**
     * The canvas can be passed to startLocalPreview, startRemoteView and updateRemoteView. This
     * returns null once the instance is destroyed, so callers must check before passing it on.
     */
    public BRTCCanvas createCanvas(Context context) {
        if (brtcAdapter==null)
            return null;

        return new ProxyCanvas(context);
    }

    /**
     * 设置音量回调间隔
     * @param interval 间隔
     * */
    public void enableAudioVolumeEvaluation(int interval){
        // Like most methods below, this only builds a task from the adapter and its arguments. The
        // task class does the work when runOrQueue runs it.
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new EnableAudioVolumeEvaluationTask(brtcAdapter,interval));
    }

    /**
     * 是否开启小流模式
     * @param enable true开启，false不开启
     * */
    public void enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig smallVideoConfig) {
        if (brtcAdapter==null)
            return;
        // The small-stream config goes to the task even when enable is false. This method does not
        // drop or check it.
        brtcAdapter.runOrQueue(new EnableEncSmallVideoStreamTask(brtcAdapter,enable,smallVideoConfig));
    }

    /**
     * 开启本地麦克风采集
     * @param enable true开启，false不开启
     * */
    public void enableLocalAudio(boolean enable) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetAudioCaptureTask(brtcAdapter,enable));
    }

    /**
     * 开启闪光灯
     * @param enable true开启，false不开启
     * */
    public boolean enableTorch(boolean enable) {
        if (brtcAdapter==null)
            return false;
        // Answered by the adapter at call time rather than through a task. False can also mean the
        // instance was destroyed.
        return brtcAdapter.enableTorch(enable);
    }

    /**
     * Returns -1 after destroy(). Without an engine it returns the value last stored by
     * setAudioCaptureVolume, which is kept in captureVolume.
     */
    public int getAudioCaptureVolume() {
        if (brtcAdapter==null)
            return -1;
        // When an engine exists, its own value wins over the stored field.
        if (brtcAdapter.engine!=null){
            return brtcAdapter.engine.getAudioCaptureVolume();
        }
        return brtcAdapter.captureVolume;
    }

    public int getAudioPlayoutVolume() {
        if (brtcAdapter==null)
            return -1;
        if (brtcAdapter.engine!=null){
            return brtcAdapter.engine.getAudioPlayoutVolume();
        }
        // Falls back to the value last stored by setAudioPlayoutVolume. A result of -1 means
        // destroyed, not a volume.
        return brtcAdapter.playoutVolume;
    }

    public String getSDKVersion() {
        if (brtcAdapter==null)
            return null;
        // The version is a fixed string in this class. Null signals a destroyed instance.
        return "0.0.5";
    }

    public boolean isCameraTorchSupported() {
        if (brtcAdapter==null)
            return false;
        return brtcAdapter.isCameraTorchSupported();
    }

    public boolean isCameraZoomSupported() {
        if (brtcAdapter==null)
            return false;
        return brtcAdapter.isCameraZoomSupported();
    }

    /**
     * Unlike most calls here, entering a room calls the adapter at once instead of passing through
     * runOrQueue. After destroy, it silently does nothing.
     */
    public void joinRoom( BRTCConfig brtcConfig){
        if (brtcAdapter!=null)
            brtcAdapter.enterRoom(brtcConfig);
    }

    public void leaveRoom() {
        if (brtcAdapter==null)
            return;
        // Leaving does not drop the adapter, so the same instance can join again. Only destroy
        // releases it.
        brtcAdapter.runOrQueue(new LeaveRoomTask(brtcAdapter));
    }

    /**
     * 是否停止所有远端音频播放
     * @param mute true停止，false播放
     * */
    public void muteAllRemoteAudioStreams(boolean mute) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new MuteAllRemoteAudioTask(brtcAdapter,mute));
    }

    /**
     * 是否停止所有远端视频播放
     * @param mute true停止，false播放
     * */
    public void muteAllRemoteVideoStreams(boolean mute) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new MuteAllRemoteVideoTask(brtcAdapter,mute));

    }

    /**
     * 是否静音本地音频流
     * @param mute true静音，false取消静音
     * */
    public void muteLocalAudioStream(boolean mute) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new MuteLocalAudioTask(brtcAdapter,mute));
    }

    /**
     *  是否停止本地视频流
     *  @param mute true停止，false恢复
     *  */
    public void muteLocalVideoStream(boolean mute) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new MuteLocalVideoTask(brtcAdapter,mute));
    }

    /**
     * 是否停止远端音频播放
     * @param userId
     * @param mute true停止，false播放
     * */
    public void muteRemoteAudioStream(int userId, boolean mute) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new MuteRemoteAudioTask(brtcAdapter,userId,mute));
    }

    /**
     * 是否停止远端视频播放
     * @param userId
     * @param mute true停止，false播放
     * */
    public void muteRemoteVideoStream(int userId, boolean mute) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new MuteRemoteVideoTask(brtcAdapter,userId,mute));
    }

    /**
     * Pause and resume each pass a task that carries only the adapter. Whether capture is running
     * is not tracked in this class.
     */
    public void pauseScreenCapture() {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new PauseScreenCaptureTask(brtcAdapter));
    }

    public void renewToken(String token) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new RenewTokenTask(brtcAdapter,token));
    }

    public void resumeScreenCapture() {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new ResumeScreenCaptureTask(brtcAdapter));
    }

    /**
     * 设置采集音量
     * @param volume 音量
     * */
    public void setAudioCaptureVolume(int volume) {
        if (brtcAdapter==null)
            return;
        // Stored before the task is handed over, so getAudioCaptureVolume can report it even with
        // no engine. Example: with no engine, setAudioCaptureVolume(80) and then
        // getAudioCaptureVolume() returns 80.
        brtcAdapter.captureVolume = volume;
        brtcAdapter.runOrQueue(new SetAudioCaptureVolumeTask(brtcAdapter,volume));
    }

    public void setAudioEncoderConfiguration(BRTCSendAudioConfig brtcSendAudioConfig) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SendAudioConfigTask(brtcAdapter,brtcSendAudioConfig));
    }

    /**
     * 设置播放音量
     * */
    public void setAudioPlayoutVolume(int volume) {
        if (brtcAdapter==null)
            return;
        // Same pattern as the capture volume: this field backs the fallback in
        // getAudioPlayoutVolume. The task that does the work is SetVolumeTask.
        brtcAdapter.playoutVolume = volume;
        brtcAdapter.runOrQueue(new SetVolumeTask(brtcAdapter,volume));
    }

    public void setAudioRoute(Constant.BRTCAudioRouteMode brtcAudioRouteMode) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetAudioRouteTask(brtcAdapter,brtcAudioRouteMode));
    }

    /**
     * 设置事件回调
     * */
    public void setEventHandler(IBRTCEventHandler eventHandler) {
        if (brtcAdapter==null)
            return;
        // Assigned directly, not through a task, so it takes effect at once. A later call replaces
        // the earlier handler, and null is stored as given. A new instance made after destroy has
        // a new adapter and needs the handler set again.
        brtcAdapter.eventHandler = eventHandler;
    }

    /**
     * 设置本地渲染模式
     * */
    public void setLocalRenderMode(Constant.BRTCVideoRenderMode brtcVideoRenderMode) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetLocalRenderModeTask(brtcAdapter,brtcVideoRenderMode));
    }

    /**
     * 设置本地镜像
     * @param enable true开启，false不开启
     * */
    public void setLocalViewMirror(boolean enable) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetLocalViewMirrorTask(brtcAdapter,enable));
    }

    /**
     * 设置日志级别
     * */
    public void setLogLevel(Constant.BRTCLogLevel brtcLogLevel) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetLogLevelTask(brtcAdapter,brtcLogLevel));
    }

    /**
     * 日志输出路径设置
     * @param filePath 日志输出路径
     * @param brtcLogLevel 日志级别
     * */
    public void setLogPath(String filePath, int structureTime, Constant.BRTCLogLevel brtcLogLevel) {
        if (brtcAdapter==null)
            return;
        // structureTime is forwarded unchanged to SetLogFileTask. This method checks neither the
        // path nor the time.
        brtcAdapter.runOrQueue(new SetLogFileTask(brtcAdapter,filePath,structureTime,brtcLogLevel));
    }

    public void setNetworkQosParam(Constant.BRTCNetworkQosParam brtcNetworkQosParam) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetNetworkQosTask(brtcAdapter,brtcNetworkQosParam));
    }

    /**
     * 设置优先拉取的userid
     * @param userId 用户id
     * */
    public void setPriorRemoteVideoStreamType(int userId) {
        if (brtcAdapter==null)
            return;
        // Only the user id reaches SetStreamPriorityTask. No stream type argument is taken or
        // passed.
        brtcAdapter.runOrQueue(new SetStreamPriorityTask(brtcAdapter,userId));
    }

    public void setRemoteRenderMode(int userId, Constant.BRTCVideoRenderMode brtcVideoRenderMode) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetRemoteRenderModeTask(brtcAdapter,userId,brtcVideoRenderMode));
    }

    public void setRemoteVideoStreamType(int userId, Constant.BRTCVideoStreamType brtcVideoStreamType) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetRemoteVideoStreamTypeTask(brtcAdapter,userId,brtcVideoStreamType));
    }

    public void setSystemVolumeType(Constant.BRTCSystemVolumeType brtcSystemVolumeType) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetSystemVolumeTypeTask(brtcAdapter,brtcSystemVolumeType));
    }

    public void setVideoEncoderConfiguration(BRTCSendVideoConfig brtcSendVideoConfig) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetVideoConfigTask(brtcAdapter,brtcSendVideoConfig));
    }

    public void setVideoEncoderMirror(boolean enable) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetVideoEncoderMirrorTask(brtcAdapter,enable));
    }

    public void setZoom(int level) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SetZoomTask(brtcAdapter,level));
    }


    public void snapShotVideo(int userId, IBRTCEventHandler.BRTCSnapShotListener brtcSnapShotListener) {
        if (brtcAdapter==null)
            return;
        // The listener is given to the task together with the user id. This method never calls it
        // itself.
        brtcAdapter.runOrQueue(new TakeSnapshotTask(brtcAdapter,userId,brtcSnapShotListener));
    }

    public void startLocalPreview(BRTCCanvas brtcCanvas) {
        if (brtcAdapter==null)
            return;
        // A null canvas is not rejected here. Handling it is up to StartLocalPreviewTask.
        brtcAdapter.runOrQueue(new StartLocalPreviewTask(brtcAdapter,brtcCanvas));
    }

    public void startRemoteView(int userId, BRTCCanvas brtcCanvas) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new StartRemoteViewTask(brtcAdapter,userId,brtcCanvas));
    }

    public void startScreenCapture(BRTCSendVideoConfig brtcSendVideoConfig, BRTCScreenShareConfig brtcScreenShareConfig) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new StartScreenCaptureTask(brtcAdapter,brtcSendVideoConfig,brtcScreenShareConfig));
    }

    public void stopLocalPreview() {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new StopLocalPreviewTask(brtcAdapter));
    }

    public void stopRemoteView(int userId) {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new StopRemoteViewTask(brtcAdapter,userId));
    }

    public void stopScreenCapture() {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new StopScreenCaptureTask(brtcAdapter));
    }

    public void switchCamera() {
        if (brtcAdapter==null)
            return;
        brtcAdapter.runOrQueue(new SwitchCameraTask(brtcAdapter));
    }

    public void updateRemoteView(int userId, BRTCCanvas brtcCanvas, Constant.BRTCVideoStreamType brtcVideoStreamType) {
        if (brtcAdapter==null)
            return;
        // All three arguments go to one task. Null canvas or stream type values are not checked
        // here.
        brtcAdapter.runOrQueue(new UpdateRemoteViewTask(brtcAdapter,userId,brtcCanvas,brtcVideoStreamType));
    }
}
