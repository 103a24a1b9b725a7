// Stand-in for the WebRTC library's file log sink: while it lives, log messages at or above its
// severity are appended to a file in the given directory.
package org.dalsano.webrtc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CallSessionFileRotatingLogSink {
  private static final java.util.List<CallSessionFileRotatingLogSink> sinks =
      new java.util.concurrent.CopyOnWriteArrayList<>();
  private final File file;
  private final int maxFileSize;
  private final Logging.Severity severity;

  public CallSessionFileRotatingLogSink(String dirPath, int maxFileSize, Logging.Severity severity) {
    this.file = new File(dirPath, "webrtc_log_0");
    this.maxFileSize = maxFileSize;
    this.severity = severity;
    sinks.add(this);
  }

  /** Hands a log line (Java or native engine) to every live sink. */
  public static void write(Logging.Severity severity, String tag, String message) {
    for (CallSessionFileRotatingLogSink sink : sinks) {
      if (severity.ordinal() < sink.severity.ordinal() || severity == Logging.Severity.LS_NONE) {
        continue;
      }
      synchronized (sink) {
        // This deletes the one file once it passes maxFileSize, unlike WebRTC, which rotates
        // across several files.
        if (sink.maxFileSize > 0 && sink.file.length() > sink.maxFileSize) {
          sink.file.delete();
        }
        try (FileWriter out = new FileWriter(sink.file, true)) {
          out.write(tag + ": " + message + "\n");
        } catch (IOException e) {
          // the log is best effort
        }
      }
    }
  }

  public void dispose() {
    sinks.remove(this);
  }
}
