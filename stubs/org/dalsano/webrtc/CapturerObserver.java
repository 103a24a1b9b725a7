// Stand-in for the WebRTC library's interface through which a capturer hands on its frames.
package org.dalsano.webrtc;

public interface CapturerObserver {
  void onCapturerStarted(boolean success);

  void onCapturerStopped();

  void onFrameCaptured(VideoFrame frame);
}
