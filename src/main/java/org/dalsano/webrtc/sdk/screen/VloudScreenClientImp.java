/*
 * Binds the abstract screen client to a native client handle and forwards observer registration,
 * channel join and leave straight to native methods. Renderers are wrapped into native sink
 * handles and kept in an identity map, so each Java renderer has exactly one native sink. That
 * sink is added on addRender and is removed and freed on removeRender or clear. Native code
 * supplies the observer handle through setNativeVloudScreenClientObserver and calls clear to
 * release it together with every remaining sink.
 */
package org.dalsano.webrtc.sdk.screen;

import java.util.IdentityHashMap;

import org.dalsano.webrtc.CalledByNative;
import org.dalsano.webrtc.JniCommon;
import org.dalsano.webrtc.Logging;
import org.dalsano.webrtc.VideoSink;
import org.dalsano.webrtc.sdk.VloudViewRenderer;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;

public class VloudScreenClientImp extends VloudScreenClient {

  private static final String TAG = "DefaultSCObserver";

  /**
   * Native client pointer given at construction and handed back to native code through
   * getNativeVloudScreenClient.
   */
  private long nativeClient;
  /**
   * Native observer reference set from native code; zero means none is held. clear releases it and
   * resets it to zero, so a second clear does not release it again.
   */
  private long nativeClientObserver;

  /**
   * Keyed by object identity rather than equals, so two renderers that compare equal still get
   * separate sinks. Values are native sink handles owned by this object until removed or cleared.
   */
  private final IdentityHashMap<VideoSink, Long> sinks = new IdentityHashMap<>();

  @CalledByNative
  public VloudScreenClientImp(long client) {
    this.nativeClient = client;
  }

  @CalledByNative
  public long getNativeVloudScreenClient() {
    return nativeClient;
  }

  @CalledByNative
  public void setNativeVloudScreenClientObserver(long observer) {
    this.nativeClientObserver = observer;
  }

  @CalledByNative
  private void clear() {
    if (nativeClientObserver != 0) {
      JniCommon.nativeReleaseRef(nativeClientObserver);
      nativeClientObserver = 0;
    }

    clearRender();
  }

  private void clearRender() {
    Logging.d(TAG, "clearRender(): [] " + this + "  " + nativeClient);
    // Each sink is detached from the client before it is freed; null values are skipped.
    for (Long nativeSink : sinks.values()) {
      if (nativeSink == null) {
        continue;
      }
      nativeRemoveSink(nativeSink);
      nativeFreeSink(nativeSink);
    }
    // Emptying the map afterwards keeps removeRender from freeing these handles a second time.
    sinks.clear();
  }

  @Override
  public void registerObserver(VloudScreenClientObserver observer) {
    nativeRegisterObserver(observer);
  }

  @Override
  public void addRender(VloudViewRenderer render) {
    Logging.d(TAG, "addRender(): [renderer] " + this + "  " + nativeClient + "  " + sinks.size());
    // Null is rejected before any native call, so no native sink is created for it.
    if (render == null) {
      throw new IllegalArgumentException("The VideoSink is not allowed to be null");
    }

    // A renderer already present is ignored, so repeated addRender calls wrap no extra sink.
    if (!sinks.containsKey(render)) {
      final long nativeSink = nativeWrapSink(render);
      sinks.put(render, nativeSink);
      nativeAddSink(nativeSink);
    }
  }

  @Override
  public void removeRender(VloudViewRenderer render) {
    Logging.d(TAG, "removeRender(): [renderer] " + this + "  " + nativeClient + "  " + sinks.size());
    // An unknown or already-removed renderer yields null and nothing else happens, so a second
    // call is a no-op.
    Long nativeSink = sinks.remove(render);
    if (nativeSink != null) {
      nativeRemoveSink(nativeSink);
      nativeFreeSink(nativeSink);
    }
  }

  @Override
  public void joinChannel(String server, String publisher, String token,
      VloudStreamConfig config, int syncTimeout) {
    // The abstract method's channelId and authentication arrive here as publisher and token.
    nativeJoinChannel(server, publisher, token, config, syncTimeout);
  }

  @Override
  public void leaveChannel() {
    nativeDisconnect();
  }

  /**
   * RTC视频流观察者
   */
  public interface ScreenVideoTrackObserver {

    /**
     * 视频流添加回调
     */
    @CalledByNative("ScreenVideoTrackObserver")
    void onVideoTrackAdded();

    /**
     * 视频流移除回调
     */
    @CalledByNative("ScreenVideoTrackObserver")
    void onVideoTrackRemoved();

    /**
     * 房间中发布端离开回调
     */
    @CalledByNative("ScreenVideoTrackObserver")
    void onRemoteLeave();

    /**
     * 失败回调
     *
     * @param errorCode   错误码
     * @param reason      原因
     */
    @CalledByNative("ScreenVideoTrackObserver")
    void onFailed(int errorCode, String reason);

    @CalledByNative("ScreenVideoTrackObserver")
    void OnChannelConnected();

    @CalledByNative("ScreenVideoTrackObserver")
    void OnIceConnectionChanged(IceConnectionState newState);

    @CalledByNative("ScreenVideoTrackObserver")
    void OnChannelDisconnected(boolean remoteLeave);

    @CalledByNative("ScreenVideoTrackObserver")
    void OnChannelReconnectFailed();

    @CalledByNative("ScreenVideoTrackObserver")
    void OnChannelReconnectComplete(boolean remoteLeave);

    @CalledByNative("ScreenVideoTrackObserver")
    void OnChannelConnectFailed(int errorCode, String reason);
  }

  /**
   * Constant order must match the native integer indices: fromNativeIndex maps 0 to Inited and 4
   * to Connected, and an index outside 0..5 throws ArrayIndexOutOfBoundsException.
   */
  public enum IceConnectionState {
    Inited, Connecting, Failed, Disconnected, Connected, Closed;

    @CalledByNative("IceConnectionState")
    public static IceConnectionState fromNativeIndex(int i) {
      return values()[i];
    }
  }

  private static native long nativeWrapSink(VideoSink render);

  private static native void nativeFreeSink(long sink);

  private native void nativeRegisterObserver(VloudScreenClientObserver observer);

  private native void nativeAddSink(long sink);

  private native void nativeRemoveSink(long sink);

  private native void nativeJoinChannel(String server, String publisher, String token,
      VloudStreamConfig config, int syncTimeout);

  private native void nativeDisconnect();

  private native void nativeLeaveRoom();

  private native void nativeCloseScreen();
}
