// Stand-in for the WebRTC library's screen capturer: it makes synthetic frames of the "screen" (a
// light picture) while the screen stream is enabled; stopping the capture ends the projection,
// which calls the projection callback's onStop.
package org.dalsano.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid extends SyntheticCapturer {
  private final MediaProjection.Callback mediaProjectionCallback;
  private volatile boolean screenStreamEnabled = true;

  public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
      MediaProjection.Callback mediaProjectionCallback) {
    this.mediaProjectionCallback = mediaProjectionCallback;
  }

  public void enableScreenStream(boolean enable) {
    screenStreamEnabled = enable;
  }

  @Override
  boolean sending() {
    return screenStreamEnabled;
  }

  @Override
  int luma() {
    return 235;
  }

  @Override
  public synchronized void stopCapture() {
    super.stopCapture();
    mediaProjectionCallback.onStop();
  }
}
