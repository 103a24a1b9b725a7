package org.dalsano.webrtc.sdk;

import org.dalsano.webrtc.sdk.bean.RoomState;
import org.dalsano.webrtc.sdk.bean.UpdateUserInfo;
import org.dalsano.webrtc.sdk.bean.VloudPresence;
import org.dalsano.webrtc.sdk.bean.VloudRoomInfo;

/**
 * Adapter for client callbacks.
 */

public class VloudClientObserver implements VloudClientImp.ConnectObserver, VloudClientImp.ClientObserver {

  /**
   * invoked when connect to vloud successfully
   */
  @Override
  public void onConnect() {

  }

  /**
   * invoked when disconnect from vloud
   */
  @Override
  public void onDisConnect() {

  }

  /**
   * invoked when client start to reconnect to vloud
   */
  @Override
  public void onReConnect() {

  }

  /**
   * invoked when connect to vloud failed
   */
  @Override
  public void onConnectFailed(int error, String reason) {

  }

  /**
   * invoked when reconnect to vloud failed
   */
  @Override
  public void onReConnectFailed() {

  }

  /**
   * session may generate multi errors
   *
   * @param error
   * @param message
   */

  @Override
  public void onFailed(int error, String message) {

  }

  /**
   * @deprecated
   */
  @Deprecated
  @Override
  public void onMessage(String roomId, VloudUser publisher, String message) {

  }

  /**
   * @param roomId
   * @param message
   */
  @Override
  public void onMessage(String roomId, VloudClientImp.MessageInfo message) {

  }

  /**
   * when receive custom message
   *
   * @param roomId
   * @param info
   */
  @Override
  public void onCustomMessage(String roomId, VloudClientImp.MessageInfo info) {

  }


  /**
   * get message list with pagination
   *
   * @param roomId
   * @param messageListInfo message list info
   */
  @Override
  public void onMessageList(String roomId, VloudClientImp.MessageListInfo messageListInfo) {

  }

  /**
   * invoked when get room info successfully
   *
   * @param roomId
   * @param roomInfo
   */
  @Override
  public void onRoomSynced(String roomId, VloudRoomInfo roomInfo) {

  }

  /**
   * invoked when room joined
   *
   * @param roomId
   * @param roomInfo
   */
  @Override
  public void onRoomJoined(String roomId, VloudRoomInfo roomInfo) {

  }

  /**
   * get user list with pagination
   *
   * @param roomId
   * @param usersPageInfo
   */
  @Override
  public void onUserList(String roomId, VloudClientImp.UsersPageInfo usersPageInfo) {

  }

  /**
   * @deprecated
   */
  @Deprecated
  @Override
  public void onUserList(String roomId, VloudUser[] users, int page, int total, int totalPages) {

  }

  /**
   * invoked when other user join the room
   *
   * @param roomId
   * @param joiner
   */
  @Override
  public void onParticipantJoin(String roomId, VloudUser joiner) {

  }

  /**
   * invoked when other user leave the room
   *
   * @param roomId
   * @param leaver
   */
  @Override
  public void onParticipantLeft(String roomId, VloudUser leaver) {

  }

  /**
   * Called when the room master changes to the given user id; empty by default.
   */
  @Override
  public void onChangeMaster(String roomId, String userId) {

  }

  /**
   * Gives the seconds left before the room token expires, so a new token can be fetched in time.
   */
  @Override
  public void onTokenWillExpire(String roomId, int second) {

  }

  /**
   * Called once the room token has expired; empty by default.
   */
  @Override
  public void onTokenExpire(String roomId) {

  }

  /**
   * invoked when stream published successfully
   *
   * @param stream
   */
  @Override
  public void onStreamPublished(VloudStream stream) {

  }

  /**
   * invoked when stream unpublished successfully
   *
   * @param stream
   */
  @Override
  public void onStreamUnpublished(VloudStream stream) {

  }

  /**
   * unable to transfer stream data to vloud server
   */
  @Override
  public void onStreamDisconnect(VloudStream stream) {

  }

  /**
   * invoked when room closed
   *
   * @param roomId
   */
  @Override
  public void onRoomClosed(String roomId) {

  }

  /**
   * called when user's status be modified
   *
   * @param roomId     id
   * @param user       user
   * @param updateUserInfo updateUserinfo which contain update status
   */
  @Override
  public void onUpdateUser(String roomId, VloudUser user, UpdateUserInfo updateUserInfo) {

  }

  /**
   * @param roomId
   * @param userRejoinedInfo rejoined user info
   */
  @Override
  public void onUserRejoined(String roomId, VloudClientImp.UserRejoinedInfo userRejoinedInfo) {

  }

  /**
   * @param roomId room id
   * @param user   evicted user
   */
  @Override
  public void onEvicted(String roomId, VloudUser user) {

  }

  /**
   * Room statistics arrive here as a RoomState object.
   */
  @Override
  public void onUpdateStats(String roomId, RoomState roomState) {

  }


  /**
   * Older form of the stats callback with flattened fields; overriding it alone misses the
   * RoomState form.
   */
  @Deprecated
  @Override
  public void onUpdateStats(String roomId, String local, String publisher, boolean video_mute, boolean audio_mute, boolean on_monitor) {

  }


  /**
   * Every presence callback here is an empty default, so subclasses override only the ones they
   * need.
   */
  @Override
  public void OnCreatePresenceFaild(String error) {

  }

  @Override
  public void OnCreatePresence(VloudPresence presence, String groupId) {

  }

  @Override
  public void OnReleasePresence(VloudPresence presence, String error) {

  }

  @Override
  public void OnUpdatePresenceFaild(String error) {

  }

  /**
   * The second argument carries the success text for the update.
   */
  @Override
  public void OnUpdatePresence(VloudPresence presence, String success) {

  }

  @Override
  public void OnPubPresence(VloudPresence presence, String error) {

  }

  /**
   * The presence request result arrives as a raw JSON string.
   */
  @Override
  public void OnRequestPresence(VloudPresence presence, String json) {

  }

  /**
   * Only the room id is given, with no error code.
   */
  @Override
  public void OnStreamError(String roomId) {

  }

  @Override
  public void OnRoomError(String roomId) {

  }

  @Override
  public void OnGetPresenceInfo(VloudPresence presence, String info) {

  }

  @Override
  public void OnGetPresencePubs(VloudPresence presence, String info) {

  }

  /**
   * Gives the presences as an array together with their raw JSON.
   */
  @Override
  public void OnGetPresences(VloudPresence[] presences, String presenceJson) {

  }

  /**
   * The type is a plain int and error a string; neither is checked here.
   */
  @Override
  public void onClientStateChanged(int type, String error) {

  }
}
