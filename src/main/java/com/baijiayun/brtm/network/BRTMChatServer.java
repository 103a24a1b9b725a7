/*
 * Speaks a JSON-over-WebSocket chat protocol on top of BRTMWSServer. Each outgoing request is a
 * JSON object whose message_type names the operation, and it is sent through sendRequest to the
 * shared socket client. login stores its arguments and sends a login request. The login_res reply
 * reaches subscribers of getObservableOfLogin through the base class's listener map. Broadcast and
 * whisper messages come from the sendMessage overloads, and connection state starts or stops a
 * heartbeat timer. Failed login requests move to the head of the retry list, and duplicate login
 * entries are pruned before each send.
 */
package com.baijiayun.brtm.network;

import android.text.TextUtils;

import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.chatresponse.BRTMResChatLoginModel;
import com.baijiayun.brtm.models.imodels.BRTMMessageDataModel;
import com.baijiayun.brtm.models.imodels.IUserModel;
import com.baijiayun.brtm.network.interfaces.ChatServer;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMObservable;

import internal.socket.core.connection.RetryInfo;
import internal.socket.core.connection.SocketConnection;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class BRTMChatServer extends BRTMWSServer implements ChatServer {

    private static final String TAG = "BRTMChatServer";

    /**
     * Values of the message_type field that tag each outgoing request and incoming response.
     */
    private static final String LP_CHAT_SERVER_LOGIN_REQ = "login_req";
    private static final String LP_CHAT_SERVER_LOGIN_RES = "login_res";
    private static final String LP_CHAT_SERVER_MESSAGE_SEND = "message_send";
    private static final String LP_CHAT_SERVER_WHISPER_MESSAGE_SEND = "message_whisper_send";
    private static final String LP_CHAT_SERVER_MESSAGE_RECEIVE = "message_receive";
    private static final String LP_CHAT_SERVER_WHISPER_MESSAGE_RECEIVE = "message_whisper_receive";
    private static final String LP_CHAT_SERVER_HEART_BEAT = "heart_beat";

    private static final int MIN_EXEC_DELAY_TIME = 1000;

    /**
     * Runs requestHeart while connected; this timer and heartTimerTask are created again after a
     * cancel.
     */
    private Timer heartTimer;
    private TimerTask heartTimerTask;
    private int reConnectDelay = 1;

    private Observable<BRTMResChatLoginModel> observableOfLogin;

    /**
     * Arguments of the most recent login call, stored before the request is sent.
     */
    private String loginClassId;
    private String loginPartnerId;
    private BRTMUserModel loginUserModel;

    /**
     * The user model is serialized to JSON text and parsed back into a tree, so it nests under
     * user as an object rather than as a quoted string.
     */
    public void login(String classId, BRTMUserModel userModel, String partnerId) {
        loginClassId = classId;
        loginUserModel = userModel;
        loginPartnerId = partnerId;

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_LOGIN_REQ);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("partner_id", partnerId);
        jsonObject.add("user", BRTMJsonUtils.jsonParser.parse(BRTMJsonUtils.toString(userModel)));

        sendRequest(BRTMJsonUtils.toString(jsonObject));
    }

    /**
     * Called from the heartbeat timer's thread; it goes through sendRequest like any other
     * request.
     */
    public void requestHeart() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_HEART_BEAT);
        sendRequest(BRTMJsonUtils.toString(jsonObject));
    }

    /**
     * A null recipient makes a broadcast with to set to -1 and type message_send; a non-null
     * recipient makes a whisper carrying the recipient's id, number and full serialized model.
     * channel is left out when null or empty, and hidden is added only when non-null.
     */
    private void sendMessage(String content, IUserModel to, BRTMUserModel from, String channel, HashMap<String, String> hidden) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("content", content);
        if (!TextUtils.isEmpty(channel)) {
            jsonObject.addProperty("channel", channel);
        }
        if (to == null) {
            jsonObject.addProperty("to", "-1");
            jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_MESSAGE_SEND);
        } else {
            jsonObject.addProperty("to", to.getUserId());
            jsonObject.addProperty("to_num", to.getNumber());
            jsonObject.add("to_user", BRTMJsonUtils.jsonParser.parse(BRTMJsonUtils.toString(to)));
            jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_WHISPER_MESSAGE_SEND);
        }
        jsonObject.add("from", BRTMJsonUtils.jsonParser.parse(BRTMJsonUtils.toString(from)));

        if (hidden != null) {
            jsonObject.add("hidden", BRTMJsonUtils.jsonParser.parse(BRTMJsonUtils.toString(hidden)));
        }
        sendRequest(BRTMJsonUtils.toString(jsonObject));
    }

    public void sendRequest(String msg) {
        // count tracks how many retry entries equal msg. Only login requests are pruned, so
        // duplicates of other messages stay. Example: with three queued copies of the same login
        // text, the first is kept and the second and third are removed. The login test is a
        // substring match on the serialized text.
        int count = 0;
        // keep only one pending copy of an identical login request
        for (Iterator<RetryInfo> it = wsClient.getRetryInfoList().iterator(); it.hasNext(); ) {
            RetryInfo item = it.next();
            if (item.message.equals(msg)) {
                if (msg.contains(LP_CHAT_SERVER_LOGIN_REQ)) {
                    if (++count > 1) {
                        // Removal goes through the iterator so the list is not changed behind the
                        // loop.
                        it.remove();
                    }
                }
            }
        }
        wsClient.send(msg);
    }

    public void resetReconnectDelay() {
        reConnectDelay = 1;
    }

    /**
     * Public overload; the from and to arguments are in the opposite order to the private method
     * it forwards to.
     */
    @Override
    public void sendMessage(String content, BRTMUserModel from, IUserModel to, String channel, HashMap<String, String> hidden) {
        sendMessage(content, to, from, channel, hidden);
    }

    @Override
    public void sendMessage(String content, BRTMMessageDataModel messageModel, BRTMUserModel from, IUserModel to, String channel) {
        // Without a data model this falls back to the plain overload, which sends no hidden field.
        if (messageModel == null) {
            sendMessage(content, from, to, channel, null);
            return;
        }
        // Builds the same broadcast or whisper shape as the private sendMessage, plus the model
        // nested under data. The message_type set here is overwritten by the branch below, since
        // addProperty replaces an existing key.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_MESSAGE_SEND);
        jsonObject.addProperty("content", content);
        if (!TextUtils.isEmpty(channel)) {
            jsonObject.addProperty("channel", channel);
        }
        if (to == null) {
            jsonObject.addProperty("to", "-1");
            jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_MESSAGE_SEND);
        } else {
            jsonObject.addProperty("to", to.getUserId());
            jsonObject.addProperty("to_num", to.getNumber());
            jsonObject.add("to_user", BRTMJsonUtils.jsonParser.parse(BRTMJsonUtils.toString(to)));
            jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_WHISPER_MESSAGE_SEND);
        }
        jsonObject.add("from", BRTMJsonUtils.jsonParser.parse(BRTMJsonUtils.toString(from)));
        jsonObject.add("data", BRTMJsonUtils.jsonParser.parse(BRTMJsonUtils.toString(messageModel)));

        sendRequest(BRTMJsonUtils.toString(jsonObject));
    }

    /**
     * Timer and task are created together only when no timer exists; the first heartbeat runs
     * immediately, then one every 10 seconds.
     */
    private void startHeartBeatTimer() {
        if (heartTimer == null) {
            heartTimer = new Timer();
            heartTimerTask = new TimerTask() {
                @Override
                public void run() {
                    requestHeart();
                }
            };
        }
        heartTimer.schedule(heartTimerTask, 0, 10 * 1000);
    }

    /**
     * Created once and reused; each subscription registers a listener for login_res. No observeOn
     * is applied, so items arrive on the thread that calls onMessage.
     */
    public Observable<BRTMResChatLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            observableOfLogin = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMResChatLoginModel.class, LP_CHAT_SERVER_LOGIN_RES));
        }
        return observableOfLogin;
    }

    /**
     * Replaces the base rotation through backup addresses: a reconnect event just closes the
     * socket.
     */
    @Override
    public void onReconnect(SocketConnection socketConnection) {
        disconnect();
    }

    @Override
    public void onSentMessageFailure(SocketConnection socketConnection, RetryInfo retryInfo) {
        // The base call logs the failure before the retry list is reordered.
        super.onSentMessageFailure(socketConnection, retryInfo);
        // a failed login request is retried first
        if (retryInfo.message.contains(LP_CHAT_SERVER_LOGIN_REQ)) {
            // Removing before inserting at index 0 leaves a single entry for this retry instead of
            // two.
            wsClient.getRetryInfoList().remove(retryInfo);
            wsClient.getRetryInfoList().add(0, retryInfo);
        }
    }

    @Override
    public void onStateChanged(SocketConnection socketConnection, SocketConnection.ConnectionState connectionState) {
        // Connected starts the heartbeat; any other state stops it if one is running.
        if (connectionState == SocketConnection.ConnectionState.Connected) {
            startHeartBeatTimer();
        } else if (heartTimer != null) {
            heartTimer.cancel();
            // a cancelled timer cannot be scheduled again
            heartTimer = null;
        }
    }

    /**
     * Socket failures are ignored here, so there is no backup rotation or wsListener callback as
     * in the master server.
     */
    @Override
    public void onFailure(SocketConnection socketConnection, Throwable throwable) {}
}
