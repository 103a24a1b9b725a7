// Stand-in for the native Vloud media engine's data channel to its report server: messages sent
// between connect() and close() are handed to the server, which here logs them.
package org.dalsano.webrtc.sdk;

import android.content.Context;

import org.dalsano.webrtc.Logging;

public class VloudDataChannel {
  private final String appId;
  private final String sessionTag;
  private boolean connected;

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
    connected = true;
  }

  public synchronized void send(String message) {
    if (connected) {
      VloudClientImp.log(Logging.Severity.LS_INFO,
          "dataChannel " + appId + "/" + sessionTag + ": " + message);
    }
  }

  public synchronized void close() {
    connected = false;
  }
}
