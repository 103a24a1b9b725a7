package org.dalsano.webrtc.audio;

// The modules of control audio.

public class WebRtcAudioControl {

    // Sets the audio data usage attribute used by the internal AudioTrack.
    public static void setAudioTrackUsageAttribute(int usage) {
        // The value is passed through unchanged; it is stored statically, so it affects every
        // AudioTrack created after this call.
        WebRtcAudioTrack.setAudioTrackUsageAttribute(usage);
    }
}
