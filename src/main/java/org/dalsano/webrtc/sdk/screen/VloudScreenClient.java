/*
 * Abstract entry point for a screen-sharing client backed by native code. create builds a native
 * client and wraps its handle in VloudScreenClientImp, and destroy hands the Java object to native
 * teardown. Both factory methods are synchronized and do nothing when the native library is not
 * loaded; in that case create returns null.
 */
package org.dalsano.webrtc.sdk.screen;

import android.content.Context;

import org.dalsano.webrtc.NativeLibrary;
import org.dalsano.webrtc.sdk.VloudViewRenderer;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;

public abstract class VloudScreenClient {

  public static synchronized VloudScreenClient create(Context context) {
    if (!NativeLibrary.isLoaded()) return null;
    long nativeClient = nativeCreate();
    return new VloudScreenClientImp(nativeClient);
  }

  public static synchronized void destroy(VloudScreenClient client) {
    if (!NativeLibrary.isLoaded()) return;
    nativeDestroy(client);
  }

  private static native long nativeCreate();

  private static native void nativeDestroy(VloudScreenClient client);

  /**
   * 功能描述: <br> 注册voip分享屏幕对象监听者
   */
  public abstract void registerObserver(VloudScreenClientObserver observer);

  /**
   * 功能描述: <br> 注册render渲染
   */
  public abstract void addRender(VloudViewRenderer render);

  /**
   * Counterpart of addRender; detaches a renderer that was added earlier.
   */
  public abstract void removeRender(VloudViewRenderer render);

  /**
   * 功能描述: <br> 加入房间
   */
  public abstract void joinChannel(String server, String channelId, String authentication,
      VloudStreamConfig config, int syncTimeout);

  /**
   * 功能描述: <br> 离开房间
   */
  public abstract void leaveChannel();

}
