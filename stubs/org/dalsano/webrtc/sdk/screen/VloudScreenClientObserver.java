// Part of the stand-in for the native Vloud media engine: the adapter for screen client callbacks,
// all empty defaults.
package org.dalsano.webrtc.sdk.screen;

public class VloudScreenClientObserver implements VloudScreenClientImp.ScreenVideoTrackObserver {
  @Override
  public void onVideoTrackAdded() {}

  @Override
  public void onVideoTrackRemoved() {}

  @Override
  public void onRemoteLeave() {}

  @Override
  public void onFailed(int errorCode, String reason) {}

  @Override
  public void OnChannelConnected() {}

  @Override
  public void OnIceConnectionChanged(VloudScreenClientImp.IceConnectionState newState) {}

  @Override
  public void OnChannelDisconnected(boolean remoteLeave) {}

  @Override
  public void OnChannelReconnectFailed() {}

  @Override
  public void OnChannelReconnectComplete(boolean remoteLeave) {}

  @Override
  public void OnChannelConnectFailed(int errorCode, String reason) {}
}
