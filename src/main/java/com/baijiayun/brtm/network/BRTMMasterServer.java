package com.baijiayun.brtm.network;

import android.text.TextUtils;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMIpAddress;
import com.baijiayun.brtm.models.room.BRTMLoginModel;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMObservable;

import internal.socket.core.connection.SocketConnection;
import e.e.b.t;

import f.a.g_2;
import f.a.l.a.a;

import java.util.List;
import java.util.Map;

/**
 * Socket client for the master server. It sends one server info request and reports the reply,
 * switching to backup addresses when the connection fails.
 */
public class BRTMMasterServer extends BRTMWSServer {

    private static final String LP_MASTER_SERVER_INFO_REQ = "server_info_req";
    private static final String LP_MASTER_SERVER_INFO_RES = "server_info_res";

    private g_2<BRTMLoginModel> observableOfLogin;

    public BRTMMasterServer(String url, List<BRTMIpAddress> ipAddresses) {
        super(url, ipAddresses);
        setAddress(url);
    }

    public void login(String roomId, String parentRoomId, String userNumber, BRTMConstants.BRTMUserRole userType, int classType, int linkCapability, int udpForeignProxy, int tcpForeignProxy, int audioCodec, int multiMode, Map<Object, Object> msConfig, String partnerId) {
        t jsonObject = new t();
        jsonObject.h(LP_WS_KEY_MESSAGE_TYPE, jsonObject.l(LP_MASTER_SERVER_INFO_REQ));
        jsonObject.h("class_id", jsonObject.l(roomId));
        jsonObject.h("teacher_number", jsonObject.l(userNumber));
        jsonObject.h("user_type", jsonObject.l(userType.getRole()));
        jsonObject.h("class_type", jsonObject.l(classType));
        jsonObject.h("end_type", jsonObject.l(BRTMConstants.BRTMClientType.Android.getType()));
        jsonObject.h("link_capability", jsonObject.l(linkCapability));
        jsonObject.h("udp_foreign_proxy", jsonObject.l(udpForeignProxy));
        jsonObject.h("tcp_foreign_proxy", jsonObject.l(tcpForeignProxy));
        jsonObject.h("audio_codec", jsonObject.l(audioCodec));
        jsonObject.h("webrtc_type", jsonObject.l(multiMode));
        jsonObject.h("partner_id", jsonObject.l(partnerId));

        // parent_class_id is sent only when parentRoomId is not empty, and ms_config only when
        // msConfig is not null.
        if (!TextUtils.isEmpty(parentRoomId)) {
            jsonObject.h("parent_class_id", jsonObject.l(parentRoomId));
        }
        if (msConfig != null) {
            jsonObject.h("ms_config", BRTMJsonUtils.toJsonObject(msConfig));
        }

        // Sent with sendLoginRequest, which skips the retry list trimming that
        // BRTMChatServer.sendRequest applies.
        sendLoginRequest(BRTMJsonUtils.toString(jsonObject));
    }

    public g_2<BRTMLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            // Login responses are observed on the scheduler returned by a.a().
            observableOfLogin = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMLoginModel.class, LP_MASTER_SERVER_INFO_RES)).g(a.a());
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
        if (reconnectCount >= backupIpAddrs.size()) {
            wsListener.onFailure();
            return;
        }

        if (backupIpAddrs.size() > 0) {
            backupIndex = ++backupIndex % backupIpAddrs.size();
        }
        reconnectCount++;
        connect();
    }
}
