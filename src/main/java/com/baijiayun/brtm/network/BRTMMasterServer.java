/*
 * Sends one server_info_req login request to a master server and publishes the server_info_res
 * reply, parsed as BRTMLoginModel. The request carries room, user and media capability fields, and
 * adds parent_class_id and ms_config only when they are given. On a socket failure it steps
 * through the backup addresses, reconnecting once per backup, and reports failure to wsListener
 * when they run out. Reconnect events simply close the socket.
 */
package com.baijiayun.brtm.network;

import android.text.TextUtils;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMIpAddress;
import com.baijiayun.brtm.models.room.BRTMLoginModel;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMObservable;

import internal.socket.core.connection.SocketConnection;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;

public class BRTMMasterServer extends BRTMWSServer {

    private static final String LP_MASTER_SERVER_INFO_REQ = "server_info_req";
    private static final String LP_MASTER_SERVER_INFO_RES = "server_info_res";

    private Observable<BRTMLoginModel> observableOfLogin;

    public BRTMMasterServer(String url, List<BRTMIpAddress> ipAddresses) {
        super(url, ipAddresses);
        setAddress(url);
    }

    /**
     * end_type is always the Android client type. The request goes through sendLoginRequest, which
     * sends directly without touching the retry list.
     */
    public void login(String roomId, String parentRoomId, String userNumber, BRTMConstants.BRTMUserRole userType, int classType, int linkCapability, int udpForeignProxy, int tcpForeignProxy, int audioCodec, int webRTCType, Map<Object, Object> msConfig, String partnerId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_WS_KEY_MESSAGE_TYPE, LP_MASTER_SERVER_INFO_REQ);
        jsonObject.addProperty("class_id", roomId);
        jsonObject.addProperty("teacher_number", userNumber);
        jsonObject.addProperty("user_type", userType.getRole());
        jsonObject.addProperty("class_type", classType);
        jsonObject.addProperty("end_type", BRTMConstants.BRTMClientType.Android.getType());
        jsonObject.addProperty("link_capability", linkCapability);
        jsonObject.addProperty("udp_foreign_proxy", udpForeignProxy);
        jsonObject.addProperty("tcp_foreign_proxy", tcpForeignProxy);
        jsonObject.addProperty("audio_codec", audioCodec);
        jsonObject.addProperty("webrtc_type", webRTCType);
        jsonObject.addProperty("partner_id", partnerId);

        if (!TextUtils.isEmpty(parentRoomId)) {
            jsonObject.addProperty("parent_class_id", parentRoomId);
        }
        if (msConfig != null) {
            jsonObject.add("ms_config", BRTMJsonUtils.toJsonObject(msConfig));
        }

        sendLoginRequest(BRTMJsonUtils.toString(jsonObject));
    }

    public Observable<BRTMLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            // Login responses are observed on the main thread.
            observableOfLogin = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMLoginModel.class, LP_MASTER_SERVER_INFO_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfLogin;
    }

    @Override
    public void onStateChanged(SocketConnection socketConnection, SocketConnection.ConnectionState connectionState) {
        super.onStateChanged(socketConnection,connectionState);
    }

    @Override
    public void onReconnect(SocketConnection s) {
        disconnect();
    }

    @Override
    public void onFailure(SocketConnection socketConnection, Throwable t) {
        // Example with two backups: the first failure moves backupIndex from -1 to 0 and
        // reconnects, and the second moves it to 1. The third finds reconnectCount at 2 and
        // reports failure. With no backups, the first failure reports at once.
        if (reconnectCount >= backupIpAddrs.size()) {
            wsListener.onFailure();
            return;
        }

        if (backupIpAddrs.size() > 0) {
            // Pre-increment then wrap, so the index cycles through the list starting from 0.
            backupIndex = ++backupIndex % backupIpAddrs.size();
        }
        reconnectCount++;
        // connect picks up the newly chosen backup address through getCurrentIpAddress.
        connect();
    }
}
