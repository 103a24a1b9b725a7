/*
 * Static Java front end for native key-loading and enhancement routines. The soft and hard key
 * loads look up a native library path through the application class loader and pass it, with their
 * arguments, to native code; results return as QsapError values built from native integers.
 * Observer registration and the initialize, uninitialize and status calls first check
 * NativeLibrary.isLoaded. When it is not loaded they do nothing or return false, except
 * uninitialize, which returns true. The load and PIN calls make no such check.
 */
package org.dalsano.webrtc.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.PathClassLoader;

import org.dalsano.webrtc.CalledByNative;
import org.dalsano.webrtc.ContextUtils;
import org.dalsano.webrtc.NativeLibrary;

public class VloudEnhanceSrtp {

  /**
   * Constant order must match the native integer codes, because fromNativeQsapError picks a
   * constant by position; e.g. 0 is kQsapNoError.
   */
  public enum ErrorType {
    kQsapNoError,
    kQsapLoadSoftError,
    kQsapSetDrvDllNameError,
    kQsapInitQuantumKeyDevicesError,
    kQsapInitQuantumKeyDevicesPinError,
    kQsapChangeUserPinError,
    kQsapApplyQuantumEnhancedKeyError,
    kQsapGetQuantumEnhancedKeyError,
    kQsapNoImplement
  }

  public static class QsapError {
    public ErrorType errorType;
    public int errorValue;

    @Override
    public String toString() {
      return "QsapError{" +
          "errorType=" + errorType +
          ", errorValue=" + errorValue +
          '}';
    }
    @CalledByNative("QsapError")
    public static QsapError fromNativeQsapError(int errorType, int errorValue) {
      QsapError qsapError = new QsapError();
      // An errorType outside 0..8 throws ArrayIndexOutOfBoundsException.
      qsapError.errorType = ErrorType.values()[errorType];
      qsapError.errorValue = errorValue;
      return qsapError;
    }
  }

  public interface QsapObserver {
    @CalledByNative("QsapObserver")
    void onEnhanced(QsapError error);
  }

  // Load Soft Key
  public static QsapError LoadSoftKey(String softKey, String appName, String driver) {
    // libPath is null when no application context is available, and the class loader may also
    // return null if it finds no such library.
    String libPath = findNativeLibraryPath(ContextUtils.getApplicationContext(), "SoftKeySDK");
    return nativeLoadSoftKey(softKey, appName, driver, libPath);
  }
  private static native QsapError nativeLoadSoftKey(String softKey, String appName, String driver, String libPath);

  // Load Hard key
  public static QsapError LoadHardKey(int slot, String appName, String driver) {
    String libPath = findNativeLibraryPath(ContextUtils.getApplicationContext(), "GDBapi");
    return nativeLoadHardKey(slot, appName, driver, libPath);
  }

  private static native QsapError nativeLoadHardKey(int slot, String appName, String driver, String libPath);

  // change user PIN
  public static QsapError ChangeUserPin(String oldPin, String newPin) {
    return nativeChangeUserPin(oldPin, newPin);
  }

  private static native QsapError nativeChangeUserPin(String oldPin, String newPin);

  // 注册QsapObserver
  public static void registerEnhance(QsapObserver observer) {
    if (NativeLibrary.isLoaded()) {
      nativeRegisterObserver(observer);
    }
  }

  private static native void nativeRegisterObserver(QsapObserver observer);
  public static void unRegisterEnhance() {
    if (NativeLibrary.isLoaded()) {
      nativeUnRegisterObserver();
    }
  }
  private static native void nativeUnRegisterObserver();

  // 初始化量子增强鉴权
  public static boolean initializeEnhance() {
    if (NativeLibrary.isLoaded()) {
      return nativeInitializeEnhanced();
    } else {
      return false;
    }
  }
  private static native boolean nativeInitializeEnhanced();

  // 反初始化量子增强鉴权
  public static boolean unInitializeEnhance() {
    if (NativeLibrary.isLoaded()) {
      return nativeUnInitializeEnhanced();
    } else {
      // Without the native library nothing can have been initialized, so uninitializing reports
      // success.
      return true;
    }
  }
  private static native boolean nativeUnInitializeEnhanced();

  // 是否初始化量子增强鉴权
  public static boolean isInitializeEnhanced() {
    if (NativeLibrary.isLoaded()) {
      return nativeIsInitializeEnhanced();
    } else {
      return false;
    }
  }
  private static native boolean nativeIsInitializeEnhanced();

  /**
   * Resolves a short library name to the full path the class loader would load it from. The cast
   * requires the context's class loader to be a PathClassLoader and throws ClassCastException
   * otherwise.
   */
  private static String findNativeLibraryPath(Context context, String name) {
    if (context == null) {
      return null;
    }
    if (TextUtils.isEmpty(name)) {
      return null;
    } else {
      PathClassLoader classLoader = (PathClassLoader)context.getClassLoader();
      String libraryPath = classLoader.findLibrary(name);
      return libraryPath;
    }
  }
}
