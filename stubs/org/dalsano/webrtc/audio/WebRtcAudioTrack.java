// Stand-in for the WebRTC library's playout track. Nothing is played out here, so the usage
// attribute that its AudioTracks would be created with is not kept.
package org.dalsano.webrtc.audio;

public class WebRtcAudioTrack {
  public static void setAudioTrackUsageAttribute(int usage) {}
}
