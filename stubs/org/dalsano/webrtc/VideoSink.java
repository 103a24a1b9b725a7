// Stand-in for the WebRTC library's video sink interface.
package org.dalsano.webrtc;

public interface VideoSink {
  @CalledByNative
  void onFrame(VideoFrame frame);
}
