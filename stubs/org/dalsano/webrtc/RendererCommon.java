// Stand-in for the WebRTC library's renderer helpers: the scaling types and renderer events.
package org.dalsano.webrtc;

public class RendererCommon {
  public interface RendererEvents {
    void onFirstFrameRendered();

    void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
  }

  public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }
}
