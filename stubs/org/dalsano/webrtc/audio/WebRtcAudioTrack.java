// Stand-in for the WebRTC library's playout track: it keeps the usage attribute that later
// AudioTracks would be created with.
package org.dalsano.webrtc.audio;

import android.media.AudioAttributes;

public class WebRtcAudioTrack {
  private static volatile int usageAttribute = AudioAttributes.USAGE_VOICE_COMMUNICATION;

  public static synchronized void setAudioTrackUsageAttribute(int usage) {
    usageAttribute = usage;
  }
}
