/*
 * Forwards audio recording and playout error events to two replaceable callbacks, one for
 * recording events and one for playout events. One instance can stand in for both callback types.
 * Each event method reads the current target and passes its arguments on unchanged. Targets can be
 * set, swapped or cleared with null at any time, and while a target is null its events are
 * dropped.
 */
package org.dalsano.webrtc.sdk.audio;

import org.dalsano.webrtc.audio.JavaAudioDeviceModule;

public class AudioErrorProxies implements JavaAudioDeviceModule.AudioRecordErrorCallback, JavaAudioDeviceModule.AudioTrackErrorCallback {


    /**
     * Target for the three recording events. It stays null until setRecordErrorCallback is called,
     * and events are dropped while it is null.
     */
    private JavaAudioDeviceModule.AudioRecordErrorCallback recordErrorCallback = null;
    /**
     * Target for the four playout events, with the same null-means-drop rule as the recording
     * target.
     */
    private JavaAudioDeviceModule.AudioTrackErrorCallback trackErrorCallback = null;

    @Override
    public void onWebRtcAudioRecordError(String errorMessage) {
        // Reads the field once into a local so the null check and the call use the same reference,
        // even if a setter runs on another thread between them.
        JavaAudioDeviceModule.AudioRecordErrorCallback recordErrorCallback = this.recordErrorCallback;
        if (recordErrorCallback != null)
            recordErrorCallback.onWebRtcAudioRecordError(errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        JavaAudioDeviceModule.AudioRecordErrorCallback recordErrorCallback = this.recordErrorCallback;
        if (recordErrorCallback != null)
            recordErrorCallback.onWebRtcAudioRecordInitError(errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode
                                                      audioRecordStartErrorCode, String errorMessage) {
        JavaAudioDeviceModule.AudioRecordErrorCallback recordErrorCallback = this.recordErrorCallback;
        if (recordErrorCallback != null)
            recordErrorCallback.onWebRtcAudioRecordStartError(audioRecordStartErrorCode, errorMessage);
    }

    @Override
    public void onWebRtcAudioTrackError(String errorMessage) {
        // Same single read as the recording events, so clearing the target concurrently cannot
        // turn the checked reference into null before the call.
        JavaAudioDeviceModule.AudioTrackErrorCallback trackErrorCallback = this.trackErrorCallback;
        if (trackErrorCallback != null)
            trackErrorCallback.onWebRtcAudioTrackError(errorMessage);
    }

    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        JavaAudioDeviceModule.AudioTrackErrorCallback trackErrorCallback = this.trackErrorCallback;
        if (trackErrorCallback != null)
            trackErrorCallback.onWebRtcAudioTrackInitError(errorMessage);
    }

    @Override
    public void onWebRtcAudioTrackRun() {
        JavaAudioDeviceModule.AudioTrackErrorCallback trackErrorCallback = this.trackErrorCallback;
        if (trackErrorCallback != null)
            trackErrorCallback.onWebRtcAudioTrackRun();
    }

    @Override
    public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode
                                                     audioTrackStartErrorCode, String errorMessage) {
        JavaAudioDeviceModule.AudioTrackErrorCallback trackErrorCallback = this.trackErrorCallback;
        if (trackErrorCallback != null)
            trackErrorCallback.onWebRtcAudioTrackStartError(audioTrackStartErrorCode, errorMessage);
    }

    /**
     * Passing null stops forwarding of recording events. The swap applies to the next event, not
     * to one already being forwarded.
     */
    public void setRecordErrorCallback(JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback) {
        this.recordErrorCallback = audioRecordErrorCallback;
    }

    /**
     * Setting this leaves the recording target untouched; the two targets are independent.
     */
    public void setTrackErrorCallback(JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback) {
        this.trackErrorCallback = audioTrackErrorCallback;
    }

}
