// Part of the stand-in for the native Vloud media engine: a room member as the engine reports it,
// with the streams it publishes (as seen by the client that gets the report).
package org.dalsano.webrtc.sdk;

public class VloudUser {
  public static class Permission {
    private final String permission;

    public Permission(String permission) {
      this.permission = permission;
    }

    public String getPermission() {
      return permission;
    }
  }

  private final String userId;
  private final VloudStream[] streams;

  VloudUser(String userId, VloudStream[] streams) {
    this.userId = userId;
    this.streams = streams;
  }

  public String getUserId() {
    return userId;
  }

  public VloudStream[] getStreams() {
    return streams;
  }
}
