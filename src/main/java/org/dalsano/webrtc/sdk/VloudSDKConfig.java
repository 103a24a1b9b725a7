package org.dalsano.webrtc.sdk;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.dalsano.webrtc.CallSessionFileRotatingLogSink;
import org.dalsano.webrtc.JNILogging;
import org.dalsano.webrtc.Loggable;
import org.dalsano.webrtc.Logging;
import org.dalsano.webrtc.Logging.Severity;
import org.dalsano.webrtc.sdk.audio.LocalAudioDataPipe;

/**
 * Config entity to configure the runtime behavior of Vloud SDK.
 */
public class VloudSDKConfig {
  /**
   * Static config shared process-wide; values must be set before native init reads them.
   */
  private static boolean mVideoHwAcceleration = true;
  private static List<String> fieldTrialList = new LinkedList<>();
  private static Severity level = Severity.LS_ERROR;
  private static String storagePath = null;
  private static int storageMaxSize = 0;
  private static Severity storageLevel = Severity.LS_ERROR;
  private static CallSessionFileRotatingLogSink mCallSessionFileRotatingLogSink = null;
  private static Loggable loggable = null;
  private static Severity loggableLevel = Severity.LS_ERROR;
  private static final LocalAudioDataPipe pipe = new LocalAudioDataPipe();

  /**
   * @return setting trials
   */
  public static String getFieldTrials() {
    // The two built-in trials always come first, followed by the added trials in order; each entry
    // ends in "/" so they concatenate directly.
    StringBuilder trials = new StringBuilder()
      .append("WebRTC-MediaTekH264/Enabled/")
      .append("WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/");
    for (String trial : fieldTrialList) {
      trials.append(trial);
    }
    return trials.toString();
  }

  /**
   * used for send mix audio data outside of webrtc,
   * register local audio data
   */
  public static LocalAudioDataPipe getPipe() {
    return pipe;
  }

  public static boolean getVideoHwAcceleration() {
    return mVideoHwAcceleration;
  }

  public static void initLog() {
    if (loggable == null) {
      // Debug output goes on only when no custom loggable is injected, so the two never run
      // together.
      Logging.enableLogToDebugOutput(level);
    }

    if (storagePath != null) {
      Logging.enableLogTimeStamps();
      Logging.enableLogThreads();
      // A file sink is created on every call with a path set; a sink from an earlier call is
      // disposed first.
      if (mCallSessionFileRotatingLogSink != null) {
        mCallSessionFileRotatingLogSink.dispose();
      }
      mCallSessionFileRotatingLogSink = new CallSessionFileRotatingLogSink(
        storagePath, storageMaxSize, storageLevel
      );
    }

    if (loggable != null) {
      Logging.injectLoggable(loggable, loggableLevel);
      // The loggable is injected both into the Java Logging and, as a JNILogging wrapper, into
      // native code with the severity ordinal.
      VloudClient.nativeInjectLoggable(new JNILogging(loggable), loggableLevel.ordinal());
    }
  }

  /**
   * inject user defined loggable
   */
  public static void setLoggable(Loggable loggable, Severity severity) {
    // Takes effect only on the next initLog call.
    VloudSDKConfig.loggable = loggable;
    loggableLevel = severity;
  }

  /**
   * set logger's logLevel, default to LS_ERROR
   *
   * @param minSeverity
   */
  public static void setLoggingLevel(Severity minSeverity) {
    level = minSeverity;
  }

  /**
   * set log Severity, storage Folder and store size
   *
   * @param path    log save path
   * @param maxSize log save max size
   * @param logSeverity  log to file minimum Severity
   */
  public static void setLoggingStoragePath(String path, int maxSize, Severity logSeverity) {
    File file = new File(path);
    if (!file.exists()) {
      // Missing parent directories are created as well.
      file.mkdirs();
    }
    storagePath = path;
    storageMaxSize = maxSize;
    storageLevel = logSeverity;
  }

  /*
   * set audio's opus encode redundancy, used for better packet loss concealment
   */
  public static void setOpusEncodeRedundancy(float value) {
    // Each call appends a new entry, so repeated calls leave duplicate trials in the string.
    fieldTrialList.add("Vloud-OpusEncodeRedundancy/" + value + "/");
  }

  /*
   * set video adapter mode, default is disabled
   */
  public static void setVideoAdapter(VloudClient.VideoLowQualityType value) {
    // The enum name becomes the trial value, so renaming constants changes what native code sees.
    fieldTrialList.add("Vloud-DegradationPreference/" + value.name() + "/");
  }

  /*
   * choose whether enable video's hardware acceleration
   * when setting this to false, sdk will use software encoder and decoder
   */
  public static void setVideoHwAcceleration(boolean value) {
    mVideoHwAcceleration = value;
  }

  /**
   * Clears field trials and hardware acceleration, but keeps the log levels and storage path.
   */
  public static void unInitLog() {
    if (mCallSessionFileRotatingLogSink != null) {
      mCallSessionFileRotatingLogSink.dispose();
      mCallSessionFileRotatingLogSink = null;
    }
    if (loggable != null) {
      // Clearing the reference before the deletes is harmless, since both delete calls take no
      // argument.
      loggable = null;
      Logging.deleteInjectedLoggable();
      VloudClient.nativeDeleteLoggable();
    }
    fieldTrialList.clear();
    mVideoHwAcceleration = true;
  }
}
