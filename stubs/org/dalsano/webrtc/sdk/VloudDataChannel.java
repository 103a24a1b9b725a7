// Stand-in for the native Vloud media engine's data channel to its report server: messages sent
// while connected are handed to the server, which here logs them; messages sent before connect()
// wait for it, and after close() they are dropped.
package org.dalsano.webrtc.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.dalsano.webrtc.Logging;

public class VloudDataChannel {
  private final String appId;
  private final String sessionTag;
  private final List<String> pending = new ArrayList<>();
  private boolean connected;
  private boolean closed;

  private VloudDataChannel(String appId, String sessionTag) {
    this.appId = appId;
    this.sessionTag = sessionTag;
  }

  public static VloudDataChannel create(String appId, String sessionTag, Context context) {
    return new VloudDataChannel(appId, sessionTag);
  }

  public static void destroy(VloudDataChannel channel) {
    channel.close();
  }

  public synchronized void connect() {
    if (closed) {
      return;
    }
    connected = true;
    for (String message : pending) {
      deliver(message);
    }
    pending.clear();
  }

  public synchronized void send(String message) {
    if (closed) {
      return;
    }
    if (connected) {
      deliver(message);
    } else {
      pending.add(message);
    }
  }

  private void deliver(String message) {
    VloudClientImp.log(Logging.Severity.LS_INFO,
        "dataChannel " + appId + "/" + sessionTag + ": " + message);
  }

  public synchronized void close() {
    closed = true;
    connected = false;
    pending.clear();
  }
}
