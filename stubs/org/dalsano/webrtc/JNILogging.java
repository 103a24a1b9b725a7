// Stand-in for the WebRTC library's wrapper that native code logs through.
package org.dalsano.webrtc;

public class JNILogging {
  private final Loggable loggable;

  public JNILogging(Loggable loggable) {
    this.loggable = loggable;
  }

  @CalledByNative
  public void logToInjectable(String message, Integer severity, String tag) {
    loggable.onLogMessage(message, Logging.Severity.values()[severity], tag);
  }
}
