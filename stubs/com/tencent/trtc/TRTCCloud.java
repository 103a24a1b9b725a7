/*
 * Keeps a static room table behind a lock on the class. Each state change calls sync, which makes
 * every member of the room compare what the others publish with its own seen bits and post the
 * differences. The real SDK learns of remote users over the network instead. No camera, microphone
 * or encoder is touched, and several setters below keep nothing.
 */
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the TRTC SDK's engine, whose native code runs only on a phone. Rooms live in
 * memory in this process, so members that enter the same room meet: an anchor (role 20) is seen by
 * the others and publishes the microphone and the camera or screen it started. Every listener
 * callback is posted to the main thread after the call that causes it. No media flows: a view is
 * painted while video reaches it, and statistics, volumes and snapshots are worked out from what
 * each member publishes.
 */
public class TRTCCloud {
    private static final int ANCHOR = 20;
    private static final int PRESENT = 1, AUDIO = 2, VIDEO = 4;
    private static final Map<String, List<TRTCCloud>> rooms = new HashMap<>();
    private static TRTCCloud shared;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private long enterTime;
    private String room;
    private String userId;
    private int role;
    private TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
    private TXCloudVideoView localView;
    private boolean camera, frontCamera = true, audioStarted, audioMuted, videoMuted, screen, screenPaused;
    private boolean sentAudio, sentVideo;
    private int captureVolume = 100, playoutVolume = 100, volumeInterval;
    private boolean allAudioMuted, allVideoMuted;
    private final Map<String, Boolean> audioMutes = new HashMap<>(), videoMutes = new HashMap<>();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    /** What this member has reported of each other member, as PRESENT, AUDIO and VIDEO bits. */
    private final Map<String, Integer> seen = new HashMap<>();
    private final Set<String> rendered = new HashSet<>();
    private long sendBytes, receiveBytes;
    private final Runnable statisticsTask = this::reportStatistics, volumeTask = this::reportVolumes;

    /** A member of its own; the app uses the one of sharedInstance. */
    public TRTCCloud(Context context) {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (shared == null)
            shared = new TRTCCloud(context);
        return shared;
    }

    public static synchronized void destroySharedInstance() {
        if (shared != null) {
            // Destroyed without a word: no exit callback reaches the listener.
            shared.listener = null;
            shared.exitRoom();
            shared = null;
        }
    }

    /**
     * A fixed string here; the real SDK returns the version of the library that is actually
     * loaded.
     */
    public static String getSDKVersion() {
        return "7.8.9518";
    }

    /**
     * Ignored here; in the real SDK this changes how much is logged.
     */
    public static void setLogLevel(int level) {
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    private void post(Runnable event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    event.run();
            }
        });
    }

    /** The room is the strGroupId of businessInfo when roomId is -1, else roomId. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        String key = String.valueOf(params.roomId);
        if (params.roomId == -1) {
            try {
                key = new JSONObject(params.businessInfo).getString("strGroupId");
            } catch (JSONException | NullPointerException e) {
                key = null;
            }
        }
        if (key == null || params.sdkAppId == 0 || params.userId == null || params.userId.isEmpty()
                || params.userSig == null || params.userSig.isEmpty()) {
            post(() -> listener.onError(-1, "invalid enter room params", null));
            post(() -> listener.onEnterRoom(-1));
            return;
        }
        synchronized (TRTCCloud.class) {
            if (room != null)
                leave();
            room = key;
            userId = params.userId;
            role = params.role;
            enterTime = System.currentTimeMillis();
            rooms.computeIfAbsent(room, k -> new ArrayList<>()).add(this);
            post(() -> listener.onEnterRoom(Math.max(1, System.currentTimeMillis() - enterTime)));
            sync();
            main.removeCallbacks(statisticsTask);
            main.postDelayed(statisticsTask, 2000);
        }
    }

    public void exitRoom() {
        synchronized (TRTCCloud.class) {
            if (room == null)
                return;
            leave();
            post(() -> listener.onExitRoom(0));
        }
    }

    private void leave() {
        List<TRTCCloud> members = rooms.get(room);
        members.remove(this);
        if (members.isEmpty())
            rooms.remove(room);
        room = null;
        seen.clear();
        for (String uid : rendered)
            paint(remoteViews.get(uid), false);
        rendered.clear();
        if (!members.isEmpty())
            members.get(0).sync();
    }

    public void switchRole(int role) {
        synchronized (TRTCCloud.class) {
            this.role = role;
            if (room != null)
                post(() -> listener.onSwitchRole(0, ""));
            sync();
        }
    }

    /** PRESENT, AUDIO and VIDEO bits of what this member shows the others. */
    private int published() {
        if (room == null || role != ANCHOR)
            return 0;
        int state = PRESENT;
        if (audioStarted && !audioMuted)
            state |= AUDIO;
        if ((camera || screen && !screenPaused) && !videoMuted)
            state |= VIDEO;
        return state;
    }

    private int[] videoSize() {
        int[] size = TRTCCloudDef.size(encParam.videoResolution);
        return encParam.videoResolutionMode == 1 ? new int[]{size[1], size[0]} : size;
    }

    private boolean muted(Map<String, Boolean> mutes, boolean all, String uid) {
        Boolean mute = mutes.get(uid);
        return mute != null ? mute : all;
    }

    private void paint(TXCloudVideoView view, boolean on) {
        if (view != null)
            main.post(() -> view.setBackgroundColor(on ? Color.DKGRAY : Color.TRANSPARENT));
    }

    /** Reports to every member of this member's room what changed since it last looked. */
    private void sync() {
        if (room == null)
            return;
        List<TRTCCloud> members = rooms.get(room);
        for (TRTCCloud observer : members)
            observer.look(members);
    }

    private void look(List<TRTCCloud> members) {
        int state = published();
        if ((state & AUDIO) != 0 && !sentAudio)
            post(() -> listener.onSendFirstLocalAudioFrame());
        if ((state & VIDEO) != 0 && !sentVideo)
            post(() -> listener.onSendFirstLocalVideoFrame(0));
        sentAudio = (state & AUDIO) != 0;
        sentVideo = (state & VIDEO) != 0;
        Map<String, Integer> now = new HashMap<>();
        for (TRTCCloud member : members) {
            if (member != this && member.published() != 0)
                now.put(member.userId, member.published());
        }
        Set<String> uids = new HashSet<>(seen.keySet());
        uids.addAll(now.keySet());
        for (String uid : uids) {
            int before = seen.containsKey(uid) ? seen.get(uid) : 0;
            int after = now.containsKey(uid) ? now.get(uid) : 0;
            if ((before & PRESENT) == 0 && (after & PRESENT) != 0)
                post(() -> listener.onRemoteUserEnterRoom(uid));
            if ((before & AUDIO) != (after & AUDIO)) {
                post(() -> listener.onUserAudioAvailable(uid, (after & AUDIO) != 0));
                if ((after & AUDIO) != 0 && !muted(audioMutes, allAudioMuted, uid))
                    post(() -> listener.onFirstAudioFrame(uid));
            }
            if ((before & VIDEO) != (after & VIDEO))
                post(() -> listener.onUserVideoAvailable(uid, (after & VIDEO) != 0));
            if ((before & PRESENT) != 0 && (after & PRESENT) == 0)
                post(() -> listener.onRemoteUserLeaveRoom(uid, 0));
            if (after == 0)
                seen.remove(uid);
            else
                seen.put(uid, after);
        }
        // A remote view shows video while the user sends it and this member does not mute it.
        for (String uid : remoteViews.keySet()) {
            TRTCCloud sender = null;
            for (TRTCCloud member : members) {
                if (member != this && member.userId.equals(uid))
                    sender = member;
            }
            boolean shows = sender != null && (sender.published() & VIDEO) != 0 && !muted(videoMutes, allVideoMuted, uid);
            if (shows && rendered.add(uid)) {
                int[] size = sender.videoSize();
                paint(remoteViews.get(uid), true);
                post(() -> listener.onFirstVideoFrame(uid, 0, size[0], size[1]));
            } else if (!shows && rendered.remove(uid)) {
                paint(remoteViews.get(uid), false);
            }
        }
    }

    private void update() {
        synchronized (TRTCCloud.class) {
            sync();
        }
    }

    /**
     * Only sets flags and paints the view dark grey; the real SDK opens the camera and draws its
     * frames into the view.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        paint(localView, false);
        localView = view;
        camera = true;
        paint(view, true);
        post(() -> listener.onCameraDidReady());
        post(() -> listener.onFirstVideoFrame(null, 0, videoSize()[0], videoSize()[1]));
        update();
    }

    public void stopLocalPreview() {
        camera = false;
        paint(localView, false);
        update();
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /**
     * Here zoom support only means that a preview is running, and torch support means the rear
     * camera is running; enableTorch(false) always answers true. The real SDK asks the device's
     * camera.
     */
    public boolean isCameraZoomSupported() {
        return camera;
    }

    public boolean isCameraTorchSupported() {
        return camera && !frontCamera;
    }

    /**
     * Does nothing here; the real SDK changes the camera's zoom.
     */
    public void setZoom(int distance) {
    }

    public boolean enableTorch(boolean enable) {
        return !enable || isCameraTorchSupported();
    }

    public void muteLocalVideo(boolean mute) {
        videoMuted = mute;
        update();
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    /**
     * This setter and the four after it keep nothing here, so mirroring, the small stream, QoS and
     * fill mode never change what other members see or the statistics, whereas the real SDK
     * applies them.
     */
    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallParam) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setLocalViewMirror(int mirrorType) {
    }

    public void startLocalAudio() {
        audioStarted = true;
        post(() -> listener.onMicDidReady());
        update();
    }

    public void stopLocalAudio() {
        audioStarted = false;
        update();
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
        update();
    }

    /**
     * Ignored here, as is setSystemVolumeType; the real SDK applies the audio quality and the
     * volume type.
     */
    public void setAudioQuality(int quality) {
    }

    public void setAudioCaptureVolume(int volume) {
        captureVolume = volume;
    }

    public int getAudioCaptureVolume() {
        return captureVolume;
    }

    public void setAudioPlayoutVolume(int volume) {
        playoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        return playoutVolume;
    }

    public void setSystemVolumeType(int type) {
    }

    public void setAudioRoute(int route) {
        post(() -> listener.onAudioRouteChanged(route, 1 - route));
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        synchronized (TRTCCloud.class) {
            if (rendered.remove(userId))
                paint(remoteViews.get(userId), false);
            remoteViews.put(userId, view);
            sync();
        }
    }

    public void stopRemoteView(String userId) {
        synchronized (TRTCCloud.class) {
            if (rendered.remove(userId))
                paint(remoteViews.get(userId), false);
            remoteViews.remove(userId);
        }
    }

    /**
     * This and the next two methods keep nothing, unlike the real SDK, which applies the fill mode
     * and stream types to remote video.
     */
    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setRemoteVideoStreamType(String userId, int streamType) {
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        audioMutes.put(userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        allAudioMuted = mute;
        audioMutes.clear();
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        videoMutes.put(userId, mute);
        update();
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allVideoMuted = mute;
        videoMutes.clear();
        update();
    }

    /** A null userId takes the local video. The bitmap is null while no such video is seen. */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener snapshotListener) {
        int[] size = null;
        synchronized (TRTCCloud.class) {
            if (userId == null && (camera || screen && !screenPaused) && !videoMuted) {
                size = videoSize();
            } else if (room != null) {
                for (TRTCCloud member : rooms.get(room)) {
                    if (member.userId.equals(userId) && rendered.contains(userId))
                        size = member.videoSize();
                }
            }
        }
        Bitmap bitmap = size == null ? null : Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        // The bitmap is blank and sized from the encoder parameters, whereas the real SDK returns
        // a captured frame.
        main.post(() -> snapshotListener.onSnapshotComplete(bitmap));
    }

    /** Sends the screen in place of the camera, on the main video stream. */
    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam param, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        if (param != null)
            encParam = param;
        screen = true;
        screenPaused = false;
        post(() -> listener.onScreenCaptureStarted());
        update();
    }

    public void pauseScreenCapture() {
        if (!screen)
            return;
        screenPaused = true;
        post(() -> listener.onScreenCapturePaused());
        update();
    }

    public void resumeScreenCapture() {
        if (!screen)
            return;
        screenPaused = false;
        post(() -> listener.onScreenCaptureResumed());
        update();
    }

    public void stopScreenCapture() {
        if (!screen)
            return;
        screen = false;
        post(() -> listener.onScreenCaptureStopped(0));
        update();
    }

    /** Volumes follow each sender's capture volume and this member's playout volume and mutes. */
    public void enableAudioVolumeEvaluation(int intervalMs) {
        boolean running = volumeInterval > 0;
        volumeInterval = intervalMs;
        if (!running && intervalMs > 0) {
            main.removeCallbacks(volumeTask);
            main.postDelayed(volumeTask, intervalMs);
        }
    }

    private void reportVolumes() {
        if (volumeInterval <= 0)
            return;
        ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
        int total = 0;
        synchronized (TRTCCloud.class) {
            if (room != null) {
                for (TRTCCloud member : rooms.get(room)) {
                    boolean heard = member == this || !muted(audioMutes, allAudioMuted, member.userId);
                    if ((member.published() & AUDIO) == 0 || !heard)
                        continue;
                    TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
                    info.userId = member.userId;
                    // Volumes are computed, not measured: a sender with capture volume 80, heard
                    // at playout volume 50, reports 80 * 50 / 100 = 40.
                    info.volume = member == this ? captureVolume : member.captureVolume * playoutVolume / 100;
                    volumes.add(info);
                    total = Math.max(total, info.volume);
                }
            }
        }
        int totalVolume = total;
        if (listener != null && room != null)
            listener.onUserVoiceVolume(volumes, totalVolume);
        main.postDelayed(volumeTask, volumeInterval);
    }

    /** Every 2 s while in the room: what this member sends and what it receives. */
    private void reportStatistics() {
        TRTCStatistics stats = new TRTCStatistics();
        synchronized (TRTCCloud.class) {
            if (room == null)
                return;
            if ((published() & (AUDIO | VIDEO)) != 0) {
                TRTCStatistics.TRTCLocalStatistics local = new TRTCStatistics.TRTCLocalStatistics();
                fill(local, this);
                stats.localArray.add(local);
                // Bytes are worked out from bitrates rather than counted: 900 kbps of video plus
                // 50 kbps of audio adds 950 * 1000 / 8 * 2 = 237500 bytes per 2 s report.
                sendBytes += (local.videoBitrate + local.audioBitrate) * 1000L / 8 * 2;
            }
            for (TRTCCloud member : rooms.get(room)) {
                if (member == this || (member.published() & (AUDIO | VIDEO)) == 0)
                    continue;
                TRTCStatistics.TRTCRemoteStatistics remote = new TRTCStatistics.TRTCRemoteStatistics();
                TRTCStatistics.TRTCLocalStatistics sent = new TRTCStatistics.TRTCLocalStatistics();
                fill(sent, member);
                remote.userId = member.userId;
                if (rendered.contains(member.userId)) {
                    remote.width = sent.width;
                    remote.height = sent.height;
                    remote.frameRate = sent.frameRate;
                    remote.videoBitrate = sent.videoBitrate;
                }
                if (!muted(audioMutes, allAudioMuted, member.userId)) {
                    remote.audioSampleRate = sent.audioSampleRate;
                    remote.audioBitrate = sent.audioBitrate;
                }
                stats.remoteArray.add(remote);
                receiveBytes += (remote.videoBitrate + remote.audioBitrate) * 1000L / 8 * 2;
            }
            stats.sendBytes = sendBytes;
            stats.receiveBytes = receiveBytes;
        }
        if (listener != null)
            listener.onStatistics(stats);
        main.postDelayed(statisticsTask, 2000);
    }

    private static void fill(TRTCStatistics.TRTCLocalStatistics stats, TRTCCloud member) {
        int state = member.published();
        if ((state & VIDEO) != 0) {
            int[] size = member.videoSize();
            stats.width = size[0];
            stats.height = size[1];
            stats.frameRate = member.encParam.videoFps;
            stats.videoBitrate = member.encParam.videoBitrate;
        }
        if ((state & AUDIO) != 0) {
            // Fixed figures for any audio sender, unlike the measured rates of the real SDK.
            stats.audioSampleRate = 48000;
            stats.audioBitrate = 50;
        }
    }
}
