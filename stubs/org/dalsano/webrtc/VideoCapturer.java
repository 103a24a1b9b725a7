// Stand-in for the WebRTC library's capturer interface.
package org.dalsano.webrtc;

public interface VideoCapturer {
  /**
   * WebRTC's version also takes a SurfaceTextureHelper and a Context.
   */
  void initialize(CapturerObserver observer);

  void startCapture(int width, int height, int framerate);

  void stopCapture();
}
