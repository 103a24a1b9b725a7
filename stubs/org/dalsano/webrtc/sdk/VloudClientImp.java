// Stand-in for the native Vloud media engine's client together with its media server: rooms are
// held in memory, keyed by server URL and room id, so clients in one process meet in a room. Each
// client has its own signalling thread; every callback runs there, after the call that causes it
// has returned (the join's, like a server's answer, only once the caller's current Looper task
// has finished, so that they never overtake what the caller does right after joinRoom). Joining
// gives onConnect, onRoomJoined (with the room's info) and onUserList (the members already there,
// with their published streams); the other members get onParticipantJoin before any stream of the
// newcomer. Leaving gives the others onStreamUnpublished for the leaver's streams, then
// onParticipantLeft.
package org.dalsano.webrtc.sdk;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.dalsano.webrtc.CallSessionFileRotatingLogSink;
import org.dalsano.webrtc.JNILogging;
import org.dalsano.webrtc.Logging;
import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.dalsano.webrtc.sdk.bean.RoomState;
import org.dalsano.webrtc.sdk.bean.UpdateUserInfo;
import org.dalsano.webrtc.sdk.bean.VloudPresence;
import org.dalsano.webrtc.sdk.bean.VloudRoomInfo;

public class VloudClientImp extends VloudClient {
  private static final String TAG = "VloudClientImp";
  private static final int PAGE_SIZE = 10;

  /** Guards every room and publication; the media server's state. */
  static final Object SERVER = new Object();
  private static final Map<String, Room> rooms = new HashMap<>();
  static final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1, r -> {
    Thread thread = new Thread(r, "vloud_engine_timer");
    thread.setDaemon(true);
    return thread;
  });

  private static volatile JNILogging nativeLogging;
  private static volatile int nativeLoggingSeverity;

  public interface ConnectObserver {
    void onConnect();

    void onDisConnect();

    void onReConnect();

    void onConnectFailed(int error, String reason);

    void onReConnectFailed();

    void onClientStateChanged(int type, String error);
  }

  public interface ClientObserver {
    void onFailed(int error, String message);

    void onMessage(String roomId, VloudUser publisher, String message);

    void onMessage(String roomId, MessageInfo message);

    void onCustomMessage(String roomId, MessageInfo info);

    void onMessageList(String roomId, MessageListInfo messageListInfo);

    void onRoomSynced(String roomId, VloudRoomInfo roomInfo);

    void onRoomJoined(String roomId, VloudRoomInfo roomInfo);

    void onUserList(String roomId, UsersPageInfo usersPageInfo);

    void onUserList(String roomId, VloudUser[] users, int page, int total, int totalPages);

    void onParticipantJoin(String roomId, VloudUser joiner);

    void onParticipantLeft(String roomId, VloudUser leaver);

    void onChangeMaster(String roomId, String userId);

    void onTokenWillExpire(String roomId, int second);

    void onTokenExpire(String roomId);

    void onStreamPublished(VloudStream stream);

    void onStreamUnpublished(VloudStream stream);

    void onStreamDisconnect(VloudStream stream);

    void onRoomClosed(String roomId);

    void onUpdateUser(String roomId, VloudUser user, UpdateUserInfo updateUserInfo);

    void onUserRejoined(String roomId, UserRejoinedInfo userRejoinedInfo);

    void onEvicted(String roomId, VloudUser user);

    void onUpdateStats(String roomId, RoomState roomState);

    void onUpdateStats(String roomId, String local, String publisher, boolean video_mute,
        boolean audio_mute, boolean on_monitor);

    void OnCreatePresenceFaild(String error);

    void OnCreatePresence(VloudPresence presence, String groupId);

    void OnReleasePresence(VloudPresence presence, String error);

    void OnUpdatePresenceFaild(String error);

    void OnUpdatePresence(VloudPresence presence, String success);

    void OnPubPresence(VloudPresence presence, String error);

    void OnRequestPresence(VloudPresence presence, String json);

    void OnStreamError(String roomId);

    void OnRoomError(String roomId);

    void OnGetPresenceInfo(VloudPresence presence, String info);

    void OnGetPresencePubs(VloudPresence presence, String info);

    void OnGetPresences(VloudPresence[] presences, String presenceJson);
  }

  public static class MessageInfo {}

  public static class MessageListInfo {}

  public static class UserRejoinedInfo {}

  public static class UsersPageInfo {
    public VloudUser[] users;
    /** number of pages */
    public int total;
    /** this page, from 0 */
    public int index;
    public int pageSize;
  }

  private static class Room {
    final String roomId;
    final String callId = UUID.randomUUID().toString();
    final long startup = System.currentTimeMillis();
    final List<VloudClientImp> members = new ArrayList<>();
    String creatorId;

    Room(String roomId) {
      this.roomId = roomId;
    }
  }

  private final String serverUrl;
  final VloudClientObserver observer;
  private final ExecutorService signal;
  private Room room;
  String userId;
  volatile boolean statisticsEnabled;
  volatile int statisticsInterval = 2000;
  /** local streams added to this client */
  final List<VloudStreamImp> streams = new ArrayList<>();
  /** other members' streams as this client sees them */
  final List<VloudStreamImp> remoteStreams = new ArrayList<>();

  VloudClientImp(String serverUrl, VloudClientObserver observer) {
    this.serverUrl = serverUrl;
    this.observer = observer;
    this.signal = Executors.newSingleThreadExecutor(r -> {
      Thread thread = new Thread(r, "vloud_signaling_thread");
      thread.setDaemon(true);
      return thread;
    });
  }

  static void nativeInjectLoggable(JNILogging jniLogging, int severity) {
    nativeLogging = jniLogging;
    nativeLoggingSeverity = severity;
  }

  static void nativeDeleteLoggable() {
    nativeLogging = null;
  }

  /** The engine's own log lines, which reach the injected loggable like native logs do. */
  static void log(Logging.Severity severity, String message) {
    CallSessionFileRotatingLogSink.write(severity, TAG, message);
    JNILogging logging = nativeLogging;
    if (logging != null && severity.ordinal() >= nativeLoggingSeverity) {
      logging.logToInjectable(message, severity.ordinal(), TAG);
    }
  }

  void post(Runnable task) {
    try {
      signal.execute(task);
    } catch (RejectedExecutionException e) {
      // the client is destroyed: nothing more reaches its observer
    }
  }

  @Override
  public void dispose() {
    post(() -> {
      synchronized (SERVER) {
        leave();
        // the client's streams die with it
        for (VloudStreamImp stream : streams) {
          stream.release();
        }
        streams.clear();
      }
    });
    signal.shutdown();
    // like the native destroy, it returns when the client's last callback has run
    try {
      signal.awaitTermination(5, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public void AddDevice(VloudDevice device) {}

  @Override
  public void statisticsStatus(boolean enable, int intervalMs, int type) {
    statisticsEnabled = enable;
    statisticsInterval = intervalMs;
  }

  @Override
  public void joinRoom(JoinConfig config, String token) {
    final String roomId = config.getRoomId();
    final String joiner = config.getUserId();
    Runnable join = () -> {
      VloudRoomInfo info;
      UsersPageInfo page;
      synchronized (SERVER) {
        leave();
        String key = serverUrl + "|" + roomId;
        room = rooms.get(key);
        if (room == null) {
          room = new Room(roomId);
          room.creatorId = joiner;
          rooms.put(key, room);
        }
        userId = joiner;
        for (VloudClientImp member : room.members) {
          member.post(() -> member.observer.onParticipantJoin(roomId, new VloudUser(joiner, null)));
        }
        room.members.add(this);
        info = roomInfo(room);
        page = page(PAGE_SIZE, 0);
      }
      log(Logging.Severity.LS_INFO, "joinRoom(): room " + roomId + " user " + joiner);
      observer.onConnect();
      observer.onRoomJoined(roomId, info);
      observer.onUserList(roomId, page);
    };
    Looper caller = Looper.myLooper();
    if (caller != null) {
      new Handler(caller).post(() -> post(join));
    } else {
      post(join);
    }
  }

  private VloudRoomInfo roomInfo(Room room) {
    long now = System.currentTimeMillis();
    try {
      Constructor<VloudRoomInfo> constructor = VloudRoomInfo.class.getDeclaredConstructor(
          String.class, String.class, String.class, int.class, boolean.class, long.class, long.class,
          long.class, int.class, int.class, String.class, String.class, boolean.class, boolean.class,
          boolean.class, boolean.class, boolean.class, boolean.class, boolean.class, String.class);
      constructor.setAccessible(true);
      return constructor.newInstance(room.roomId, room.callId, userId, room.members.size(), true,
          room.startup, now - room.startup, now, 0, 0, room.creatorId, room.creatorId,
          false, false, false, false, true, false, true, "");
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The members other than this client, a page of them, with their published streams. */
  private UsersPageInfo page(int pageSize, int index) {
    List<VloudClientImp> others = new ArrayList<>(room.members);
    others.remove(this);
    UsersPageInfo page = new UsersPageInfo();
    page.pageSize = pageSize;
    page.index = index;
    page.total = (others.size() + pageSize - 1) / pageSize;
    List<VloudUser> users = new ArrayList<>();
    for (int i = index * pageSize; i < others.size() && i < (index + 1) * pageSize; i++) {
      VloudClientImp member = others.get(i);
      List<VloudStream> published = new ArrayList<>();
      for (VloudStreamImp stream : member.streams) {
        if (stream.published) {
          published.add(stream.remoteFor(this));
        }
      }
      users.add(new VloudUser(member.userId, published.toArray(new VloudStream[0])));
    }
    page.users = users.toArray(new VloudUser[0]);
    return page;
  }

  /** Takes this client out of its room; called with SERVER held on the signalling thread. */
  private void leave() {
    if (room == null) {
      return;
    }
    final String roomId = room.roomId;
    final String leaver = userId;
    for (VloudStreamImp stream : streams) {
      stream.unpublishLocked();
    }
    for (VloudStreamImp remote : new ArrayList<>(remoteStreams)) {
      remote.dropRemote();
    }
    room.members.remove(this);
    for (VloudClientImp member : room.members) {
      member.post(() -> member.observer.onParticipantLeft(roomId, new VloudUser(leaver, null)));
    }
    if (room.members.isEmpty()) {
      rooms.values().remove(room);
    }
    room = null;
    log(Logging.Severity.LS_INFO, "leaveRoom(): room " + roomId + " user " + leaver);
  }

  boolean inRoom() {
    return room != null;
  }

  /** The other members of the room; called with SERVER held. */
  List<VloudClientImp> others() {
    List<VloudClientImp> others = new ArrayList<>();
    if (room != null) {
      others.addAll(room.members);
      others.remove(this);
    }
    return others;
  }

  @Override
  public void leaveRoom() {
    post(() -> {
      synchronized (SERVER) {
        leave();
      }
    });
  }

  @Override
  public void addStream(VloudStream stream) {
    final VloudStreamImp local = (VloudStreamImp) stream;
    local.client = this;
    post(() -> {
      synchronized (SERVER) {
        if (!streams.contains(local)) {
          streams.add(local);
        }
      }
    });
  }

  @Override
  public void removeStream(VloudStream stream) {
    final VloudStreamImp removed = (VloudStreamImp) stream;
    post(() -> {
      synchronized (SERVER) {
        if (removed.isLocal()) {
          removed.unpublishLocked();
          streams.remove(removed);
        } else {
          removed.dropRemote();
        }
      }
    });
  }

  @Override
  public void getUserList(int pageSize, int pageIndex) {
    post(() -> {
      UsersPageInfo page;
      String roomId;
      synchronized (SERVER) {
        if (room == null) {
          return;
        }
        roomId = room.roomId;
        page = page(pageSize, pageIndex);
      }
      observer.onUserList(roomId, page);
    });
  }

  @Override
  public void reConnect(String token, int delayMs) {
    timer.schedule(() -> post(observer::onReConnect), delayMs, TimeUnit.MILLISECONDS);
  }

  @Override
  public void refreshToken(String token) {}

  @Override
  public void setSystemVolumeType(int type) {}

  @Override
  public void dataChannelSendMessage(String message) {
    post(() -> log(Logging.Severity.LS_INFO, "dataChannelSendMessage(): " + message));
  }
}
