/*
 * Wraps one VloudClientObserver delegate and relays the client, room, presence, stream and message
 * callbacks it overrides to that delegate unchanged, so the delegate can be swapped at runtime
 * through setObserver. Every relay and setObserver take the same observerLock, so delegate calls
 * never overlap one another and a swap waits until any relay already in progress has returned.
 * Some relays write a debug or warning log line before taking the lock. None of them alter
 * arguments or check the delegate for null.
 */
package org.dalsano.webrtc.sdk;

import org.dalsano.webrtc.Logging;
import org.dalsano.webrtc.sdk.bean.RoomState;
import org.dalsano.webrtc.sdk.bean.UpdateUserInfo;
import org.dalsano.webrtc.sdk.bean.VloudPresence;
import org.dalsano.webrtc.sdk.bean.VloudRoomInfo;

public class DefaultVloudClientObserver extends VloudClientObserver {

    private static final String TAG = "DefaultClientObserver";

    /**
     * Guards observer and is held for the whole delegate call, not only while the reference is
     * read.
     */
    private final Object observerLock;
    /**
     * Not final, so setObserver can replace it. Neither the constructor nor setObserver rejects
     * null, and with null stored here the next relay throws NullPointerException at the delegate
     * call.
     */
    private VloudClientObserver observer;

    /**
     * The lock is created here, so it exists before any relay can run; the initial delegate is
     * stored without taking it.
     */
    public DefaultVloudClientObserver(VloudClientObserver observer) {
        this.observer = observer;
        this.observerLock = new Object();
    }

    /**
     * Blocks while another thread is inside a relay, so once this returns no relay is still
     * calling the previous delegate. A delegate may call this from inside its own callback on the
     * same thread, because Java monitors are reentrant.
     */
    public void setObserver(VloudClientObserver observer) {
        synchronized (observerLock) {
            this.observer = observer;
        }
    }

    @Override
    public void OnCreatePresence(VloudPresence presence, String groupId) {
        synchronized (observerLock) {
            // The delegate runs while the lock is held, so a slow or blocking delegate stalls
            // every other relay and any setObserver call until it returns.
            observer.OnCreatePresence(presence, groupId);
        }

    }

    @Override
    public void OnCreatePresenceFaild(String error) {
        synchronized (observerLock) {
            observer.OnCreatePresenceFaild(error);
        }
    }

    @Override
    public void OnGetPresenceInfo(VloudPresence presence, String info) {
        synchronized (observerLock) {
            observer.OnGetPresenceInfo(presence, info);
        }

    }

    @Override
    public void OnGetPresencePubs(VloudPresence presence, String info) {
        synchronized (observerLock) {
            observer.OnGetPresencePubs(presence, info);
        }

    }

    @Override
    public void OnGetPresences(VloudPresence[] presences, String presenceJson) {
        synchronized (observerLock) {
            observer.OnGetPresences(presences, presenceJson);
        }

    }

    @Override
    public void OnPubPresence(VloudPresence presence, String error) {
        synchronized (observerLock) {
            observer.OnPubPresence(presence, error);
        }

    }

    @Override
    public void OnReleasePresence(VloudPresence presence, String error) {
        synchronized (observerLock) {
            observer.OnReleasePresence(presence, error);
        }

    }

    @Override
    public void OnRequestPresence(VloudPresence presence, String json) {
        synchronized (observerLock) {
            observer.OnRequestPresence(presence, json);
        }

    }

    @Override
    public void OnRoomError(String error) {
        // Only the method name is logged; the error text reaches the delegate alone.
        Logging.d(TAG, "OnRoomError(): [error] ");
        synchronized (observerLock) {
            observer.OnRoomError(error);
        }
    }

    @Override
    public void OnStreamError(String error) {
        // The log is written before locking, so this line appears even while the relay is still
        // waiting for another callback to finish.
        Logging.d(TAG, "OnStreamError(): [error] ");
        synchronized (observerLock) {
            observer.OnStreamError(error);
        }
    }

    @Override
    public void OnUpdatePresence(VloudPresence presence, String success) {
        synchronized (observerLock) {
            observer.OnUpdatePresence(presence, success);
        }

    }

    @Override
    public void OnUpdatePresenceFaild(String error) {
        synchronized (observerLock) {
            observer.OnUpdatePresenceFaild( error);
        }
    }

    @Override
    public void onChangeMaster(String roomId, String newMasterId) {
        synchronized (observerLock) {
            observer.onChangeMaster( roomId,  newMasterId);
        }
    }

    @Override
    public void onClientStateChanged(int state, String info) {
        synchronized (observerLock) {
            observer.onClientStateChanged( state,  info);
        }
    }

    /**
     * The connect, disconnect and reconnect relays each write a debug line first, which gives a
     * log trace of connection changes whatever the delegate does.
     */
    @Override
    public void onConnect() {
        Logging.d(TAG, "onConnect(): [] ");
        synchronized (observerLock) {
            observer.onConnect() ;
        }
    }

    @Override
    public void onConnectFailed(int code, String info) {
        // Unlike the debug-level relays, this one logs at warning level and puts both code and
        // info into the message.
        Logging.w(TAG, "onConnectFailed(): [code, msg] " + code + " msg: " + info);
        synchronized (observerLock) {
            observer.onConnectFailed( code,  info) ;
        }
    }

    @Override
    public void onCustomMessage(String roomId, VloudClientImp.MessageInfo info) {
        synchronized (observerLock) {
            observer.onCustomMessage( roomId,  info) ;
        }
    }

    @Override
    public void onDisConnect() {
        Logging.d(TAG, "onDisConnect(): [] ");
        synchronized (observerLock) {
            observer.onDisConnect();
        }
    }

    @Override
    public void onEvicted(String roomId, VloudUser initiator) {
        synchronized (observerLock) {
            observer.onEvicted(roomId, initiator);
        }
    }

    @Override
    public void onFailed(int code, String message) {
        synchronized (observerLock) {
            observer.onFailed(code, message);
        }
    }

    /**
     * This deprecated form is forwarded as received, alongside the MessageInfo overload. This
     * wrapper does not convert one form into the other, so the delegate only gets the form the
     * caller invoked.
     */
    @Deprecated
    @Override
    public void onMessage(String type, VloudUser user, String message) {
        synchronized (observerLock) {
            observer.onMessage(type, user, message);
        }
    }

    @Override
    public void onMessageList(String type, VloudClientImp.MessageListInfo info) {
        synchronized (observerLock) {
            observer.onMessageList(type, info);
        }
    }

    @Override
    public void onParticipantJoin(String roomId, VloudUser user) {
        synchronized (observerLock) {
            observer.onParticipantJoin(roomId, user);
        }
    }

    @Override
    public void onParticipantLeft(String roomId, VloudUser user) {
        synchronized (observerLock) {
            observer.onParticipantLeft(roomId, user);
        }
    }

    @Override
    public void onReConnect() {
        Logging.d(TAG, "onReConnect(): [] ");
        synchronized (observerLock) {
            observer.onReConnect();
        }

    }

    @Override
    public void onReConnectFailed() {
        Logging.d(TAG, "onReConnectFailed(): [] ");
        synchronized (observerLock) {
            observer.onReConnectFailed() ;
        }
    }

    @Override
    public void onRoomClosed(String roomId) {
        Logging.d(TAG, "onRoomClosed(): [roomId] ");
        synchronized (observerLock) {
            observer.onRoomClosed(roomId);
        }

    }

    @Override
    public void onRoomJoined(String roomId, VloudRoomInfo info) {
        synchronized (observerLock) {
            observer.onRoomJoined(roomId, info);
        }
    }

    @Override
    public void onRoomSynced(String message, VloudRoomInfo info) {
        synchronized (observerLock) {
            observer.onRoomSynced(message, info);
        }
    }

    @Override
    public void onStreamDisconnect(VloudStream stream) {
        // The stream is passed on by reference and nothing here reads it, so a null stream reaches
        // the delegate unchecked.
        Logging.d(TAG, "onStreamDisconnect(): [stream] ");
        synchronized (observerLock) {
            observer.onStreamDisconnect(stream);
        }
    }

    @Override
    public void onStreamPublished(VloudStream stream) {
        Logging.d(TAG, "onStreamPublished(): [stream] ");
        synchronized (observerLock) {
            observer.onStreamPublished( stream);
        }
    }

    @Override
    public void onStreamUnpublished(VloudStream stream) {
        Logging.d(TAG, "onStreamUnpublished(): [stream] ");
        synchronized (observerLock) {
            observer.onStreamUnpublished(stream);
        }

    }

    @Override
    public void onTokenWillExpire(String roomId, int second) {
        // Only the seconds value is logged; roomId goes to the delegate but not into the log.
        Logging.d(TAG, "onTokenWillExpire(): [roomId, seconds] " + second);
        synchronized (observerLock) {
            observer.onTokenWillExpire( roomId,  second);
        }

    }

    @Override
    public void onTokenExpire(String roomId) {
        Logging.d(TAG, "onTokenWillExpire(): [roomId] ");
        synchronized (observerLock) {
            observer.onTokenExpire( roomId);
        }
    }

    @Override
    public void onMessage(String roomId, VloudClientImp.MessageInfo message) {
        synchronized (observerLock) {
            observer.onMessage( roomId,  message);
        }
    }

    @Override
    public void onUpdateStats(String streamId, RoomState roomState) {
        synchronized (observerLock) {
            observer.onUpdateStats( streamId,  roomState);
        }
    }

    /**
     * The deprecated string-based stats form is relayed separately from the RoomState overload,
     * with no conversion between them.
     */
    @Deprecated
    @Override
    public void onUpdateStats(String streamId, String type, String message, boolean audio, boolean video, boolean data) {
        synchronized (observerLock) {
            observer.onUpdateStats( streamId,  type,  message,  audio,  video,  data);
        }
    }

    @Override
    public void onUpdateUser(String roomId, VloudUser user, UpdateUserInfo updateUserInfo) {
        synchronized (observerLock) {
            observer.onUpdateUser( roomId,  user,  updateUserInfo);
        }
    }

    @Override
    public void onUserList(String roomId, VloudClientImp.UsersPageInfo info) {
        synchronized (observerLock) {
            observer.onUserList( roomId,  info);
        }
    }

    /**
     * In this deprecated paging form, currentPage, perPage and totalPage are relayed as received,
     * with no range checks. The UsersPageInfo overload is handled independently.
     */
    @Deprecated
    @Override
    public void onUserList(String roomId, VloudUser[] users, int currentPage, int perPage, int totalPage) {
        synchronized (observerLock) {
            observer.onUserList( roomId,  users,  currentPage,  perPage,  totalPage);
        }
    }

    @Override
    public void onUserRejoined(String roomId, VloudClientImp.UserRejoinedInfo info) {
        // As in the other logged relays, the log leaves out roomId and info.
        Logging.d(TAG, "onUserRejoined(): [roomId, info] ");
        synchronized (observerLock) {
            observer.onUserRejoined( roomId,  info);
        }

    }
}
