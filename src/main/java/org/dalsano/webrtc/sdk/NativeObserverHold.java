package org.dalsano.webrtc.sdk;

import org.dalsano.webrtc.CalledByNative;

/**
 * this is a wrapper class to hold Vloud native observers; strong reference
 * will be added to the native observer pointers to make sure they are not GCed
 */
public class NativeObserverHold {
  /**
   * Each entry is a native observer pointer held only so its object stays reachable; the Java side
   * never reads the values.
   */
  public Long[] nativeObservers;

  @CalledByNative
  private NativeObserverHold(Long[] nativeObservers) {
    // The array is stored as passed, so native code keeps ownership of its contents.
    this.nativeObservers = nativeObservers;
  }
}
