/*
 * Gives empty implementations of the video-track, audio-track and stream-info callbacks, so a
 * listener can subclass it and override only the events it needs. No method keeps state or calls
 * another, so any callback left alone stays a no-op.
 */
package org.dalsano.webrtc.sdk;

import org.dalsano.webrtc.sdk.bean.VloudStatsReport;

/**
 * Adapter for stream callbacks.
 */
public class VloudStreamObserver implements VloudStreamImp.StreamVideoTrackObserver, VloudStreamImp.StreamAudioTrackObserver, VloudStreamImp.StreamInfoObserver {

  @Override
  public void onVideoTrackAdded(VloudStream stream) {

  }

  @Override
  public void onVideoTrackRemoved(VloudStream stream) {

  }

  /**
   * Gets an error code and reason instead of a stream, unlike the other callbacks here.
   */
  @Override
  public void OnStreamFailed(int errorCode, String reason) {

  }


  @Override
  public void onStreamStateChange(VloudStream stream, VloudStreamImp.StreamState streamState) {

  }

  @Override
  public void onAudioTrackAdded(VloudStream stream) {

  }

  @Override
  public void onAudioTrackRemoved(VloudStream stream) {

  }

  @Override
  public void onStreamConnectionChange(VloudStream stream, VloudStreamImp.ConnectionState connectionState) {

  }

  @Override
  public void onStreamBridgeStateChange(VloudStream stream, boolean bridging) {

  }

  @Override
  public void onStreamAVStateChange(VloudStream stream, boolean audioEnable, boolean videoEnable) {

  }

  /**
   * Video and audio statistics arrive through separate callbacks, each with its own report for the
   * stream.
   */
  @Override
  public void onStreamReport(VloudStream stream, VloudStatsReport report) {

  }

  @Override
  public void onStreamAudioReport(VloudStream stream, VloudStatsReport report) {

  }

  /**
   * The four analyze callbacks carry their details as a plain string, not a typed report.
   */
  @Override
  public void OnStartAnalyze(VloudStream stream, String info) {

  }

  @Override
  public void OnStopAnalyze(VloudStream stream, String info) {

  }

  @Override
  public void OnAnalyzeData(VloudStream stream, String info) {

  }

  @Override
  public void OnAnalyzeError(VloudStream stream, String info) {

  }

}
