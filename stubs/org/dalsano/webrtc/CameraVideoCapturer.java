// Stand-in for the WebRTC library's camera capturer interface, with zoom and torch.
package org.dalsano.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
  interface CameraEventsHandler {}

  interface CameraSwitchHandler {}

  void switchCamera(CameraSwitchHandler switchEventsHandler);

  boolean isCameraZoomSupported();

  void setZoom(int zoom);

  boolean isCameraTorchSupported();

  boolean enableTorch(boolean enable);
}
