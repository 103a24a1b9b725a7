// Stand-in for the WebRTC library's log receiver interface.
package org.dalsano.webrtc;

public interface Loggable {
  void onLogMessage(String message, Logging.Severity severity, String tag);
}
