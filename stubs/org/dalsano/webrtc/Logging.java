// Stand-in for the WebRTC library's logging front: messages at or above the injected severity go
// to the injected Loggable, else (when debug output is on) to android.util.Log.
package org.dalsano.webrtc;

import android.util.Log;

public class Logging {
  public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

  private static volatile Loggable loggable;
  private static volatile Severity loggableSeverity = Severity.LS_NONE;
  private static volatile Severity debugSeverity = Severity.LS_NONE;

  public static void enableLogToDebugOutput(Severity severity) {
    debugSeverity = severity;
  }

  /**
   * Empty in this stub, unlike WebRTC, where this turns on timestamps in native log output.
   */
  public static void enableLogTimeStamps() {}

  public static void enableLogThreads() {}

  public static synchronized void injectLoggable(Loggable injected, Severity severity) {
    loggable = injected;
    loggableSeverity = severity;
  }

  public static synchronized void deleteInjectedLoggable() {
    loggable = null;
  }

  private static void log(Severity severity, String tag, String message) {
    CallSessionFileRotatingLogSink.write(severity, tag, message);
    Loggable target = loggable;
    if (target != null) {
      if (severity.ordinal() >= loggableSeverity.ordinal()) {
        target.onLogMessage(message, severity, tag);
      }
      return;
    }
    if (severity.ordinal() >= debugSeverity.ordinal()) {
      // LS_ERROR and LS_VERBOSE are printed at INFO here, since only LS_WARNING maps to its own
      // level.
      Log.println(severity == Severity.LS_WARNING ? Log.WARN : Log.INFO, tag, message);
    }
  }

  public static void d(String tag, String message) {
    log(Severity.LS_INFO, tag, message);
  }

  public static void w(String tag, String message) {
    log(Severity.LS_WARNING, tag, message);
  }
}
