/*
 * Base for the WebSocket connections. It wraps one SocketConnection with retries enabled, keeps a
 * list of backup addresses with a cursor, and routes incoming JSON text to listeners by its
 * message_type field. Subclasses build request JSON and send it through wsClient. Responses are
 * parsed into the registered class, or kept as a raw JsonObject for BRTMJsonModel, then handed to
 * that key's listener. Reconnect events move the backup cursor around the list, and connect uses
 * the address the cursor selects.
 */
package com.baijiayun.brtm.network;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.context.IBRTMWSStatusListener;
import com.baijiayun.brtm.models.BRTMDataModel;
import com.baijiayun.brtm.models.BRTMIpAddress;
import com.baijiayun.brtm.models.BRTMJsonModel;
import com.baijiayun.brtm.util.BRTMJsonUtils;

import websocket.client.core.config.SocketSettings;
import internal.socket.core.connection.RetryInfo;
import internal.socket.core.connection.SocketConnection;
import internal.socket.core.connection.WebSocketListener;
import com.google.gson.JsonObject;

import okio.ByteString;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BRTMWSServer implements WebSocketListener {

    public static final String LP_WS_KEY_MESSAGE_TYPE = "message_type";

    /**
     * Keyed by message_type with one entry per key, so a later registration replaces an earlier
     * one.
     */
    public ConcurrentHashMap<String, ResponseListener> responseListeners;
    public int reconnectCount;

    public interface OnResponseModelListener<T> {
        void onResponseModel(T t);
        void onError(Exception e);
    }

    public IBRTMWSStatusListener wsListener;

    /**
     * -1 means no backup is selected and the current wsClient url is used.
     */
    public int backupIndex;

    public List<BRTMIpAddress> backupIpAddrs;

    public static class ResponseListener<T> {
        public Class clazz;
        public OnResponseModelListener listener;
        public String responseKey;
    }

    public SocketConnection wsClient;

    public BRTMWSServer() {
        this(null);
    }

    public BRTMWSServer(String wsUrl) {
        this(wsUrl, 0);
    }

    public BRTMWSServer(String wsUrl, int port) {
        this(wsUrl, port, null);
    }

    public BRTMWSServer(String wsUrl, List<BRTMIpAddress> ipAddrs) {
        this(wsUrl, 0, ipAddrs);
    }

    public BRTMWSServer(String wsUrl, int port, List<BRTMIpAddress> ipAddrs) {
        responseListeners = new ConcurrentHashMap<>();
        backupIndex = -1;
        reconnectCount = 0;

        // Retries are enabled in the socket settings with a limit of 10.
        SocketSettings.Builder cfg = new SocketSettings.Builder();
        cfg.retryEnabled = true;
        cfg.maxRetryCount = 10;
        SocketSettings socketSettings = new SocketSettings(cfg);

        wsClient = new SocketConnection(wsUrl, socketSettings);
        wsClient.listener = this;
        if (port == 0) {
            wsClient.url = "wss://" + wsUrl;
        } else {
            wsClient.url = "wss://" + wsUrl + ":" + port;
        }
        wsClient.proxyMode = SocketConnection.ProxyMode.None;
        setBackupIpAddrs(ipAddrs);
    }

    /**
     * Uses wsUrl as the full address, with no scheme added.
     */
    public void setAddress(String wsUrl) {
        wsClient.url = wsUrl;
    }

    public void setAddress(String wsUrl, int port) {
        if (wsUrl.contains(":")) {
            wsClient.url = "wss://" + wsUrl;
        } else {
            wsClient.url = "wss://" + wsUrl + ":" + port;
        }
    }

    public void setClientName(String name) {
        wsClient.clientName = name;
    }

    public SocketConnection.ConnectionState getWSConnectionState() {
        return wsClient.connectionState;
    }

    public void setWSListener(IBRTMWSStatusListener wsListener) {
        this.wsListener = wsListener;
    }

    public void connect() {
        wsClient.url = getCurrentIpAddress();
        wsClient.connect();
    }

    public void disconnect() {
        wsClient.close(3998, "user close ws client.");
    }

    /**
     * After destroy no responses are dispatched, because the listener map is empty.
     */
    public void destroy() {
        disconnect();
        responseListeners.clear();
        wsListener = null;
    }

    public String getCurrentIpAddress() {
        // Until a backup is chosen, or when there are none, this returns wsClient.url unchanged,
        // so connect reuses the same address.
        if (backupIpAddrs.size() == 0 || backupIndex < 0) {
            return wsClient.url;
        } else {
            return backupIpAddrs.get(backupIndex).url;
        }
    }

    public void setBackupIpAddrs(List<BRTMIpAddress> backupIpAddrs) {
        if (backupIpAddrs != null) {
            this.backupIpAddrs = new ArrayList<>(backupIpAddrs);
        } else {
            this.backupIpAddrs = new ArrayList<>();
        }

        backupIndex = -1;
    }

    @Override
    public void onClose(SocketConnection socketConnection) {}

    @Override
    public void onStateChanged(SocketConnection socketConnection,SocketConnection.ConnectionState connectionState) {}

    @Override
    public void onFailure(SocketConnection socketConnection, Throwable throwable) {}

    @Override
    public void onReconnect(SocketConnection s) {
        // Cycles the cursor: with three backups it goes -1, 0, 1, 2, 0. reconnectCount still rises
        // when there are no backups.
        if (backupIpAddrs.size() > 0) {
            backupIndex = ++backupIndex % backupIpAddrs.size();
        }
        reconnectCount++;
    }

    @Override
    public void onMessage(SocketConnection webSocketConnection, ByteString message) {
    }


    @Override
    public void onSentMessageFailure(SocketConnection socketConnection, RetryInfo retryInfo) {
        BRTMLogger.e("消息发送失败 " + retryInfo.message);
    }

    @Override
    public void onMessage(SocketConnection s, String text) {
        // The text must be a JSON object with a message_type field. Messages whose type has no
        // registered listener or class are dropped.
        JsonObject jsonObject = BRTMJsonUtils.toJsonObject(text);
        String messageType = jsonObject.get(LP_WS_KEY_MESSAGE_TYPE).getAsString();

        ResponseListener responseListener = responseListeners.get(messageType);
        if (responseListener == null) {
            return;
        }

        Class clazz = responseListener.clazz;
        if (clazz == null) {
            return;
        }

        BRTMDataModel dataModel;
        // Every message except heart_beat and user_count_change is logged verbosely.
        if (!"heart_beat".equals(messageType) && !"user_count_change".equals(messageType)) {
            BRTMLogger.v("onMessage2 " + text);
        }

        // BRTMJsonModel receives the whole JsonObject unparsed. Any other class is parsed from it
        // and must be a BRTMDataModel type for the cast to hold.
        if (BRTMJsonModel.class.equals(clazz)) {
            dataModel = new BRTMJsonModel();
            ((BRTMJsonModel) dataModel).data = jsonObject;
        } else {
            dataModel = (BRTMDataModel) BRTMJsonUtils.parseJsonObject(jsonObject, clazz);
        }
        OnResponseModelListener listener = responseListener.listener;
        if (listener != null) {
            //noinspection unchecked,ConstantConditions
            listener.onResponseModel(dataModel);
        }

    }

    /**
     * Sends straight to the client, without the retry-list pruning that BRTMChatServer.sendRequest
     * does.
     */
    public void sendLoginRequest(String loginRequest) {
        wsClient.send(loginRequest);
    }

    /**
     * Overwrites any listener already stored under key.
     */
    public <T> void registerResponseListenerAndModel(Class<T> clazz, OnResponseModelListener<T> listener, String key) {
        ResponseListener responseListener = new ResponseListener();
        responseListener.responseKey = key;
        responseListener.clazz = clazz;
        responseListener.listener = listener;
        responseListeners.put(key, responseListener);
    }

    public <T> void unregisterResponseListener(String key) {
        responseListeners.remove(key);
    }
}
