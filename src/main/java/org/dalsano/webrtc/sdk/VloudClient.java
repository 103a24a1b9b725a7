package org.dalsano.webrtc.sdk;

import android.content.Context;

import org.dalsano.webrtc.ContextUtils;
import org.dalsano.webrtc.JNILogging;
import org.dalsano.webrtc.Loggable;
import org.dalsano.webrtc.Logging.Severity;
import org.dalsano.webrtc.sdk.bean.JoinConfig;

/**
 * VloudClient joins a room on a Vloud server and publishes and subscribes the room's streams.
 */
public abstract class VloudClient {

  /**
   * video adapter mode; the name is handed to native code as a field trial value
   */
  public enum VideoLowQualityType {
    DISABLED, BALANCED
  }

  /**
   * client factory method
   *
   * @param serverUrl vloud server address
   * @param observer  receives the client's callbacks
   * @return VloudClient
   */
  public static VloudClient create(String serverUrl, VloudClientObserver observer) {
    // Always returns a VloudClientImp, and each call makes a new client.
    return new VloudClientImp(serverUrl, observer);
  }

  /**
   * Same as client.dispose(). A null client throws NullPointerException.
   */
  public static void destroy(VloudClient client) {
    client.dispose();
  }

  /**
   * init the process-wide parts (context, log) before any client is created
   */
  public static void initGlobals(Context context) {
    // The context is set before the log is initialised.
    ContextUtils.initialize(context);
    VloudSDKConfig.initLog();
  }

  /**
   * Only calls initGlobals; nothing client-specific is set up here.
   */
  public static void initClient(Context context) {
    initGlobals(context);
  }

  /**
   * Only undoes the log set up by initGlobals. The context given to ContextUtils.initialize stays.
   */
  public static void uninitGlobals() {
    VloudSDKConfig.unInitLog();
  }

  public static void setLoggable(Loggable loggable, Severity severity) {
    VloudSDKConfig.setLoggable(loggable, severity);
  }

  public static void setLoggingLevel(Severity minSeverity) {
    VloudSDKConfig.setLoggingLevel(minSeverity);
  }

  public static void setLoggingStoragePath(String path, int maxSize, Severity logSeverity) {
    VloudSDKConfig.setLoggingStoragePath(path, maxSize, logSeverity);
  }

  public static void setOpusEncodeRedundancy(float value) {
    VloudSDKConfig.setOpusEncodeRedundancy(value);
  }

  public static void setVideoAdapter(VideoLowQualityType value) {
    VloudSDKConfig.setVideoAdapter(value);
  }

  /**
   * Package-private, so other classes of this package can reach VloudClientImp's native logging
   * calls through VloudClient.
   */
  static void nativeInjectLoggable(JNILogging jniLogging, int severity) {
    VloudClientImp.nativeInjectLoggable(jniLogging, severity);
  }

  static void nativeDeleteLoggable() {
    VloudClientImp.nativeDeleteLoggable();
  }

  /**
   * leaves the room if still in it and frees the client
   */
  public abstract void dispose();

  public abstract void AddDevice(VloudDevice device);

  /**
   * @param enable     whether streams report statistics
   * @param intervalMs period of the reports of every stream that started reporting
   * @param type       kind of statistics
   */
  public abstract void statisticsStatus(boolean enable, int intervalMs, int type);

  public abstract void joinRoom(JoinConfig config, String token);

  public abstract void leaveRoom();

  public abstract void addStream(VloudStream stream);

  public abstract void removeStream(VloudStream stream);

  /**
   * @param pageSize  users a page
   * @param pageIndex page, from 0
   */
  public abstract void getUserList(int pageSize, int pageIndex);

  public abstract void reConnect(String token, int delayMs);

  public abstract void refreshToken(String token);

  /**
   * @param type 1 communication, 2 media
   */
  public abstract void setSystemVolumeType(int type);

  public abstract void dataChannelSendMessage(String message);
}
