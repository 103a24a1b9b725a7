/*
 * Supplies native code with CPU and memory usage readings, each delegating to CpuUtil; only the
 * memory reading uses the context given at construction.
 */
package org.dalsano.webrtc.sdk;

import android.content.Context;

import org.dalsano.webrtc.CalledByNative;
import org.dalsano.webrtc.sdk.util.CpuUtil;

public class VloudDevice {
  private Context context;

  public VloudDevice(Context context) {
    this.context = context;
  }

  @CalledByNative
  public int getAppCpu() {
    return CpuUtil.getAppCpuUsage();
  }

  @CalledByNative
  public int getSysCpu() {
    return CpuUtil.getSystemCpuUsage();
  }

  /**
   * Unlike the two CPU readings, this passes the stored context through.
   */
  @CalledByNative
  public int getMemUsage() {
    return CpuUtil.getMemUsage(context);
  }

}
