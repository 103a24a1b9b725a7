// Stand-in for the WebRTC library's camera enumerator interface.
package org.dalsano.webrtc;

public interface CameraEnumerator {
  String[] getDeviceNames();

  boolean isFrontFacing(String deviceName);

  CameraVideoCapturer createCapturer(String deviceName,
      CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
