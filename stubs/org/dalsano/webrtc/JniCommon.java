// Stand-in for the WebRTC library's JNI helpers; there are no native references to release.
package org.dalsano.webrtc;

public class JniCommon {
  public static void nativeReleaseRef(long refCountedPointer) {}
}
