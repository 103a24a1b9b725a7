// Stand-in for the WebRTC library's loader state: the native library is never loaded here.
package org.dalsano.webrtc;

public class NativeLibrary {
  public static boolean isLoaded() {
    return false;
  }
}
