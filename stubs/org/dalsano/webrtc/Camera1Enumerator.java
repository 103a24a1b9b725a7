// Stand-in for the WebRTC library's camera enumerator. The device has two synthetic cameras: a
// front one (no torch) and a back one (with torch); both zoom. Their capturers make synthetic
// frames, the front camera's darker than the back camera's.
package org.dalsano.webrtc;

public class Camera1Enumerator implements CameraEnumerator {
  static final String FRONT = "Camera 1, Facing front, Orientation 270";
  static final String BACK = "Camera 0, Facing back, Orientation 90";

  @Override
  public String[] getDeviceNames() {
    return new String[] {FRONT, BACK};
  }

  @Override
  public boolean isFrontFacing(String deviceName) {
    return FRONT.equals(deviceName);
  }

  @Override
  public CameraVideoCapturer createCapturer(String deviceName,
      CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    if (!FRONT.equals(deviceName) && !BACK.equals(deviceName)) {
      return null;
    }
    return new Camera1Capturer(deviceName);
  }

  static class Camera1Capturer extends SyntheticCapturer implements CameraVideoCapturer {
    private volatile String device;

    Camera1Capturer(String device) {
      this.device = device;
    }

    @Override
    int luma() {
      return FRONT.equals(device) ? 60 : 180;
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
      // The handler is never called here, while WebRTC reports the finished or failed switch to
      // it.
      device = FRONT.equals(device) ? BACK : FRONT;
    }

    @Override
    public boolean isCameraZoomSupported() {
      return true;
    }

    @Override
    public void setZoom(int zoom) {}

    @Override
    public boolean isCameraTorchSupported() {
      return BACK.equals(device);
    }

    @Override
    public boolean enableTorch(boolean enable) {
      return isCameraTorchSupported();
    }
  }
}
