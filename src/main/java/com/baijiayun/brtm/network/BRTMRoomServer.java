package com.baijiayun.brtm.network;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.BRTMJsonModel;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.BRTMUserSearchResModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomDocUpdateModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.doc.LPRTMAbilitiesChangeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomCommandModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAddModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocDelModel;
import com.baijiayun.brtm.models.response.BRTMResRoomLoginModel;
import com.baijiayun.brtm.models.response.BRTMResRoomWhiteboardModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeDelModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeMultipleModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;
import com.baijiayun.brtm.util.BRTMFlowable;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMObservable;
import com.baijiayun.brtm.util.BRTMRxUtils;

import internal.socket.core.connection.RetryInfo;
import internal.socket.core.connection.SocketConnection;

import app.rtm.command.CustomCommandSender;

import e.e.b.q;
import e.e.b.t;
import e.e.b.w;

import f.a.c_2;
import f.a.g_2;
import f.a.k;
import f.a.m.b_2;
import f.a.p.e.a.h_2;
import f.a.p.e.a.j;
import f.a.s.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * @Name RoomServer
 * @Description 频道服务
 **/
public class BRTMRoomServer extends BRTMWSServer {

    // region Message Type
    private static final String LP_ROOM_SERVER_USER_SEARCH_REQ = "user_search_req";
    private static final String LP_ROOM_SERVER_USER_SEARCH_RES = "user_search_res";

    private static final String LP_ROOM_SERVER_COMMAND_SEND_REQ = "command_send";
    private static final String LP_ROOM_SERVER_COMMAND_SEND_RES = "command_receive";

    private static final String LP_ROOM_SERVER_BROADCAST_SEND = "broadcast_send";
    private static final String LP_ROOM_SERVER_BROADCAST_RECEIVE = "broadcast_receive";

    private static final String LP_ROOM_SERVER_BROADCAST_CACHE_REQ = "broadcast_cache_req";
    private static final String LP_ROOM_SERVER_BROADCAST_CACHE_RES = "broadcast_cache_res";

    private static final String LP_ROOM_SERVER_DOC_ADD_REQ = "doc_add_trigger";
    private static final String LP_ROOM_SERVER_DOC_ADD_RES = "doc_add";

    private static final String LP_ROOM_SERVER_DOC_DEL_REQ = "doc_del_trigger";
    private static final String LP_ROOM_SERVER_DOC_DEL_RES = "doc_del";

    private static final String LP_ROOM_SERVER_DOC_UPDATE_REQ = "doc_update_trigger";
    private static final String LP_ROOM_SERVER_DOC_UPDATE_RES = "doc_update";

    private static final String LP_ROOM_SERVER_DOC_ALL_REQ = "doc_all_req";
    private static final String LP_ROOM_SERVER_DOC_ALL_RES = "doc_all_res";

    private static final String LP_ROOM_SERVER_PAGE_ADD_TRIGGER = "page_add_trigger";
    private static final String LP_ROOM_SERVER_PAGE_ADD = "page_add";

    private static final String LP_ROOM_SERVER_PAGE_DEL_TRIGGER = "page_del_trigger";
    private static final String LP_ROOM_SERVER_PAGE_DEL = "page_del";

    private static final String LP_ROOM_SERVER_PAGE_CHANGE_REQ = "page_change_trigger";
    private static final String LP_ROOM_SERVER_PAGE_CHANGE_RES = "page_change";

    private static final String LP_ROOM_SERVER__RTM_ABILITIES_CHANGE_RES = "rtm_abilities_change";
    private static final String LP_ROOM_SERVER_RTM_ABILITIES_CHANGE_REQ = "rtm_abilities_change_trigger";

    private static final String LP_ROOM_SERVER_SHAPE_ALL_REQ = "shape_all_req";
    private static final String LP_ROOM_SERVER_SHAPE_ALL_RES = "shape_all_res";

    private static final String LP_ROOM_SERVER_SHAPE_ADD_TRIGGER = "shape_add_trigger";
    private static final String LP_ROOM_SERVER_SHAPE_ADD = "shape_add";

    private static final String LP_ROOM_SERVER_SHAPE_APPEND_TRIGGER = "shape_append_trigger";
    private static final String LP_ROOM_SERVER_SHAPE_APPEND = "shape_append";

    private static final String LP_ROOM_SERVER_SHAPE_DEL_TRIGGER = "shape_del_trigger";
    private static final String LP_ROOM_SERVER_SHAPE_DEL = "shape_del";

    private static final String LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER = "shape_update_trigger";
    private static final String LP_ROOM_SERVER_SHAPE_UPDATE = "shape_update";

    private static final String LP_ROOM_SERVER_SHAPE_LASER_TRIGGER = "shape_laser_trigger";
    private static final String LP_ROOM_SERVER_SHAPE_LASER = "shape_laser";

    private static final String LP_ROOM_SERVER_CUSTOM_CAST_SEND = "customcast_send";
    private static final String LP_ROOM_SERVER_CUSTOM_CAST_RECEIVE = "customcast_receive";

    private static final String LP_ROOM_SERVER_CUSTOM_CAST_CACHE_REQ = "customcast_cache_req";
    private static final String LP_ROOM_SERVER_CUSTOM_CAST_CACHE_RES = "customcast_cache_res";

    private static final String LP_ROOM_SERVER_HEART_BEAT = "heart_beat";
    private static final String LP_ROOM_SERVER_LOGIN_REQ = "login_req";
    private static final String LP_ROOM_SERVER_LOGIN_RES = "login_res";

    private static final String LP_ROOM_SERVER_LOGIN_CONFLICT = "login_conflict";
    private HashMap<String, Object> mCommonParams;

    // endregion


    private static final int MAX_RECONNECT_COUNT = 3;

    private boolean documentEnable;

    private int reConnectCount;
    // region Disposable
    private b_2 disposableOfHeartBeat;
    private b_2 disposableOfUserSearch;

    private final int _1minuteMaxCount = 60;

    private final long _1minute = 1 * 60 * 1000L;

    private List<Long> frequencyControlList;
    // endregion

    private g_2<BRTMResRoomLoginModel> observableOfLogin;


    // region Flowable for backpressure
    private c_2<BRTMResRoomPageChangeModel> observableOfPageChange;

    private c_2<BRTMResRoomShapeSingleModel> observableOfShapeAdd;
    private c_2<BRTMResRoomShapeDelModel> observableOfShapeDel;
    private c_2<BRTMResRoomShapeMultipleModel> observableOfShapeUpdate;
    private c_2<BRTMResRoomShapeSingleModel> observableOfShapeLaser;
    private g_2<BRTMResRoomShapeMultipleModel> observableOfShapeAll;
    private c_2<BRTMResRoomShapeSingleModel> observableOfShapeAppend;

    private c_2<BRTMResRoomDocAddModel> observableOfDocAdd;
    private c_2<BRTMResRoomDocDelModel> observableOfDocDel;
    private c_2<BRTMResRoomDocUpdateModel> observableOfDocUpdate;
    private g_2<BRTMResRoomDocAllModel> observableOfDocAll;

    private c_2<BRTMResRoomWhiteboardModel> observableOfPageAdd;
    private c_2<BRTMResRoomWhiteboardModel> observableOfPageDel;

    private g_2<LPRTMAbilitiesChangeModel> observableOfRTMAbilitiesChange;

    private c_2<BRTMJsonModel> observableOfBroadcastReceive;
    private c_2<BRTMJsonModel> observableOfBroadcastCache;

    private c_2<BRTMJsonModel> observableOfCustomCastReceive;
    private c_2<BRTMJsonModel> observableOfCustomCastCache;
    private g_2<BRTMResRoomCommandModel> observableOfCommandReceive;
    // endregion

    private g_2<BRTMUserSearchResModel> observableOfUserSearch;

    private a<String> publishSubjectOfJsCommand = new a<>();
    private a<BRTMError> publishSubjectOfFailure = new a<>();


    /**
     * 验证频率管控
     *
     * @return true 为超过每分钟60次
     */
    private boolean interceptBroadcastSend() {
        // The list is created on first use and is never cleared elsewhere here, so the limit is
        // shared by broadcasts, custom broadcasts and commands.
        if (frequencyControlList == null)
            frequencyControlList = new ArrayList<>();

        long now = System.currentTimeMillis();

        // Sliding one-minute window: timestamps older than 60000 ms are dropped before the new
        // send is counted. A timestamp exactly 60000 ms old still counts, because the test is
        // strictly greater.
        Iterator<Long> iterator = frequencyControlList.iterator();
        while (iterator.hasNext()) {
            Long time = iterator.next();
            if (now - time > _1minute) {
                iterator.remove();
            }
        }

        // The current send is recorded even when the result rejects it, so rejected attempts also
        // fill the window and keep extending the block while a caller keeps retrying.
        frequencyControlList.add(System.currentTimeMillis());

        // The window holds the sends of the last minute including this one, so the 61st call
        // within 60 seconds returns true. Example: 60 sends at t=0..59s allow each call; a 61st at
        // t=59.5s is rejected.
        return frequencyControlList.size() > _1minuteMaxCount;
    }

    private void requestHeart() {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_HEART_BEAT));
        sendRequest(jsonObject);
    }

    private void sendRequest(String message) {
        // 去重登录请求
        ArrayList<RetryInfo> retryInfos = (ArrayList<RetryInfo>) wsClient.e();
        int loginSentCount = 0;
        // Only queued copies that equal this exact text and carry the login type are counted. The
        // first match is kept and every later identical match is removed, so one queued login is
        // resent however often login is called.
        for (Iterator<RetryInfo> iterator = retryInfos.iterator(); iterator.hasNext(); ) {
            RetryInfo retryInfo = iterator.next();
            // The check looks for the login type as a substring of the whole message, so any
            // message whose text contains that word is treated the same way.
            if (retryInfo.message.equals(message) && message.contains(LP_ROOM_SERVER_LOGIN_REQ)) {
                loginSentCount++;
                if (loginSentCount > 1) {
                    iterator.remove();
                }
            }
        }

        // Heartbeats are left out of the verbose log because one is sent every 10 seconds.
        if (BRTMLogger.enableLog && !message.contains(LP_ROOM_SERVER_HEART_BEAT))
            BRTMLogger.v("sendMessage2 " + message);

        wsClient.g(message);
    }

    private boolean shouldInterceptSignal(String messageType) {
        // When documents are disabled, every message type beginning with doc, shape or page is
        // dropped both outgoing and incoming. A new type with one of these prefixes falls under
        // the same rule.
        return !documentEnable && (messageType.startsWith("doc") || messageType.startsWith("shape") || messageType.startsWith("page"));
    }

    private b_2 subscribeHeartBeat() {
        TimeUnit unit = TimeUnit.SECONDS;
        k scheduler = f.a.r.a.a_4;
        // The shared computation scheduler must be set; a null one fails here instead of later
        // inside the interval.
        if (scheduler == null) {
            throw new NullPointerException("scheduler is null");
        }

        // 每 10 秒发送一次心跳
        h_2 interval = new h_2(Math.max(0L, 10L), Math.max(0L, 10L), unit, scheduler);
        // Ticks are moved to the main thread before the heartbeat is sent, so sending happens on
        // one thread.
        return
                new j<>(interval)
                        .d(f.a.l.a.a.a())
                        .e(tick -> requestHeart());
    }


    @Override
    public void destroy() {
        super.destroy();
        // disconnect is called after the base destroy and also completes both subjects, so a
        // destroyed server emits no more failures or JS commands.
        disconnect();

        // The pending user search is only disposed on destroy, not on disconnect.
        BRTMRxUtils.dispose(disposableOfUserSearch);
    }

    @Override
    public void disconnect() {
        super.disconnect();

        BRTMRxUtils.dispose(disposableOfHeartBeat);

        // Completing the subjects is final: after disconnect, later emissions through these same
        // instances reach no subscriber, and getObservableOfFailure returns the completed one
        // because the field is not null.
        publishSubjectOfJsCommand.a();
        publishSubjectOfFailure.a();
    }

    public c_2<BRTMJsonModel> getObservableOfBroadcastCache() {
        // Each stream is created lazily and cached, so every caller gets the same stream for a
        // message type. The BUFFER strategy keeps every broadcast when subscribers fall behind.
        if (observableOfBroadcastCache == null) {
            observableOfBroadcastCache = c_2.c(
                    new BRTMWSResponseEmitterFlowable<>(this, BRTMJsonModel.class, LP_ROOM_SERVER_BROADCAST_CACHE_RES),
                    f.a.a.BUFFER);
        }
        return observableOfBroadcastCache;
    }

    public c_2<BRTMJsonModel> getObservableOfBroadcastReceive() {
        if (observableOfBroadcastReceive == null) {
            observableOfBroadcastReceive = c_2.c(
                    new BRTMWSResponseEmitterFlowable<>(this, BRTMJsonModel.class, LP_ROOM_SERVER_BROADCAST_RECEIVE),
                    f.a.a.BUFFER);
        }
        return observableOfBroadcastReceive;
    }

    public g_2<BRTMResRoomCommandModel> getObservableOfCommandReceive() {
        if (observableOfCommandReceive == null) {
            observableOfCommandReceive = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMResRoomCommandModel.class, LP_ROOM_SERVER_COMMAND_SEND_RES));
        }
        return observableOfCommandReceive;
    }

    public c_2<BRTMJsonModel> getObservableOfCustomCastCache() {
        if (observableOfCustomCastCache == null) {
            observableOfCustomCastCache = c_2.c(
                    new BRTMWSResponseEmitterFlowable<>(this, BRTMJsonModel.class, LP_ROOM_SERVER_CUSTOM_CAST_CACHE_RES),
                    f.a.a.BUFFER);
        }
        return observableOfCustomCastCache;
    }

    public c_2<BRTMJsonModel> getObservableOfCustomCastReceive() {
        if (observableOfCustomCastReceive == null) {
            observableOfCustomCastReceive = c_2.c(
                    new BRTMWSResponseEmitterFlowable<>(this, BRTMJsonModel.class, LP_ROOM_SERVER_CUSTOM_CAST_RECEIVE),
                    f.a.a.BUFFER);
        }
        return observableOfCustomCastReceive;
    }

    public c_2<BRTMResRoomDocAddModel> getObservableOfDocAdd() {
        if (observableOfDocAdd == null) {
            observableOfDocAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomDocAddModel.class, LP_ROOM_SERVER_DOC_ADD_RES));
        }
        return observableOfDocAdd;
    }

    public g_2<BRTMResRoomDocAllModel> getObservableOfDocAll() {
        if (observableOfDocAll == null) {
            observableOfDocAll = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMResRoomDocAllModel.class, LP_ROOM_SERVER_DOC_ALL_RES));
        }
        return observableOfDocAll;
    }

    public c_2<BRTMResRoomDocDelModel> getObservableOfDocDel() {
        if (observableOfDocDel == null) {
            observableOfDocDel = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomDocDelModel.class, LP_ROOM_SERVER_DOC_DEL_RES));
        }
        return observableOfDocDel;
    }

    public c_2<BRTMResRoomDocUpdateModel> getObservableOfDocUpdate() {
        if (observableOfDocUpdate == null) {
            observableOfDocUpdate = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomDocUpdateModel.class, LP_ROOM_SERVER_DOC_UPDATE_RES));
        }
        return observableOfDocUpdate;
    }

    public g_2<BRTMError> getObservableOfFailure() {
        if (publishSubjectOfFailure == null) {
            publishSubjectOfFailure = new a<>();
        }
        return publishSubjectOfFailure;
    }

    public a<String> getObservableOfJSCommandNotifier() {
        return publishSubjectOfJsCommand;
    }

    public g_2<BRTMResRoomLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            observableOfLogin = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMResRoomLoginModel.class, LP_ROOM_SERVER_LOGIN_RES));
        }
        return observableOfLogin;
    }

    public c_2<BRTMResRoomPageChangeModel> getObservableOfPageChange() {
        if (observableOfPageChange == null) {
            observableOfPageChange = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomPageChangeModel.class, LP_ROOM_SERVER_PAGE_CHANGE_RES));
        }
        return observableOfPageChange;
    }

    public g_2<LPRTMAbilitiesChangeModel> getObservableOfRTMAbilitiesChange() {
        if (observableOfRTMAbilitiesChange == null) {
            observableOfRTMAbilitiesChange = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, LPRTMAbilitiesChangeModel.class, LP_ROOM_SERVER__RTM_ABILITIES_CHANGE_RES));
        }
        return observableOfRTMAbilitiesChange;
    }

    public c_2<BRTMResRoomShapeSingleModel> getObservableOfShapeAdd() {
        if (observableOfShapeAdd == null) {
            // The extra true passed for shape streams differs from the doc, page and laser
            // streams. Keep the same flag when adding a new shape message type.
            observableOfShapeAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_ADD, true));
        }
        return observableOfShapeAdd;
    }

    public g_2<BRTMResRoomShapeMultipleModel> getObservableOfShapeAll() {
        if (observableOfShapeAll == null) {
            observableOfShapeAll = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_ALL_RES, true));
        }
        return observableOfShapeAll;
    }

    public c_2<BRTMResRoomShapeSingleModel> getObservableOfShapeAppend() {
        if (observableOfShapeAppend == null) {
            observableOfShapeAppend = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_APPEND, true));
        }
        return observableOfShapeAppend;
    }

    public c_2<BRTMResRoomShapeDelModel> getObservableOfShapeDel() {
        if (observableOfShapeDel == null) {
            observableOfShapeDel = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomShapeDelModel.class, LP_ROOM_SERVER_SHAPE_DEL, true));
        }
        return observableOfShapeDel;
    }

    public c_2<BRTMResRoomShapeSingleModel> getObservableOfShapeLaser() {
        if (observableOfShapeLaser == null) {
            observableOfShapeLaser = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_LASER));
        }
        return observableOfShapeLaser;
    }

    public c_2<BRTMResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        if (observableOfShapeUpdate == null) {
            observableOfShapeUpdate = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_UPDATE, true));
        }
        return observableOfShapeUpdate;
    }

    public g_2<BRTMUserSearchResModel> getObservableOfUserSearch() {
        if (observableOfUserSearch == null) {
            observableOfUserSearch = BRTMObservable.create(new BRTMWSResponseEmitter<BRTMUserSearchResModel>(this, BRTMUserSearchResModel.class, LP_ROOM_SERVER_USER_SEARCH_RES));
        }
        return observableOfUserSearch;
    }

    public c_2<BRTMResRoomWhiteboardModel> getObservableOfWhiteboardAdd() {
        if (observableOfPageAdd == null) {
            observableOfPageAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomWhiteboardModel.class, LP_ROOM_SERVER_PAGE_ADD));
        }
        return observableOfPageAdd;
    }

    public c_2<BRTMResRoomWhiteboardModel> getObservableOfWhiteboardDel() {
        if (observableOfPageDel == null) {
            observableOfPageDel = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomWhiteboardModel.class, LP_ROOM_SERVER_PAGE_DEL));
        }
        return observableOfPageDel;
    }

    public boolean isDocumentEnable() {
        return documentEnable;
    }

    public void login(String className, BRTMUserModel user, String sign, String partnerId, boolean checkUnique) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_LOGIN_REQ));
        jsonObject.h("speak_state", jsonObject.l(1));
        jsonObject.h("token", jsonObject.l(sign));
        jsonObject.h("class_name", jsonObject.l(className));
        jsonObject.h("check_unique", jsonObject.l(checkUnique ? 1 : 0));
        jsonObject.h("partner_id", jsonObject.l(partnerId));


        t support = new t();
        support.h("points_decoder", support.l(2));
        support.h("doodle_version", support.l(1));
        support.h("protocol_version", support.l(1));
        jsonObject.h("support", support);

        jsonObject.h("user", BRTMJsonUtils.jsonParser.b(BRTMJsonUtils.toString(user)));
        sendRequest(jsonObject);
    }

    @Override
    public void onMessage(SocketConnection socketConnection, String text) {
        // A message without message_type fails here before the intercept check, because the parsed
        // field is read without a null check.
        String messageType = BRTMJsonUtils.toJsonObject(text).n("message_type").g();
        // Intercepted messages are logged and not passed to the base handler, so their observables
        // never fire.
        if (shouldInterceptSignal(messageType)) {
            BRTMLogger.e("intercept " + documentEnable + ", onMessage " + text);
            return;
        }

        super.onMessage(socketConnection, text);

        // Doc, page and user messages go to the JS bridge after the normal dispatch, and are also
        // delivered to the typed observables.
        if (messageType.startsWith("doc") || messageType.startsWith("page") || messageType.startsWith("user")) {
            // 将文档、页面和用户相关消息抛到js
            if (publishSubjectOfJsCommand != null)
                publishSubjectOfJsCommand.c(text);
        }
    }

    @Override
    public void onFailure(SocketConnection socketConnection, Throwable t) {

    }

    @Override
    public void onReconnect(SocketConnection socketConnection) {
        super.onReconnect(socketConnection);

        BRTMLogger.e("RoomServer onReconnect");
        // Failure is reported once the count has reached 3 before this reconnect, so the fourth
        // reconnect triggers it. The count is still incremented afterwards and is never reset
        // here.
        if (reConnectCount >= MAX_RECONNECT_COUNT) {
            publishSubjectOfFailure.c(new BRTMError(1004, "room server 连接超时"));

            // disconnect completes the failure subject, so this error is the last item any failure
            // subscriber receives.
            disconnect();
        }

        reConnectCount++;
    }

    @Override
    public void onStateChanged(SocketConnection socketConnection, SocketConnection.ConnectionState state) {
        super.onStateChanged(socketConnection, state);

        if (state == SocketConnection.ConnectionState.Connected) {
            BRTMLogger.e("RoomServer onStateChanged connected");
            // A new heartbeat is started on every Connected state. Any other state disposes it, so
            // only one runs while the connection stays up.
            disposableOfHeartBeat = subscribeHeartBeat();
        } else {
            BRTMRxUtils.dispose(disposableOfHeartBeat);
        }
    }

    public void requestAddWhiteboard() {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_PAGE_ADD_TRIGGER));
        // The main whiteboard uses doc id "0". Pages are added and deleted only on that document.
        jsonObject.h("doc_id", jsonObject.l("0"));
        sendRequest(jsonObject);
    }

    public void requestBroadcastCache(String key) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_BROADCAST_CACHE_REQ));
        jsonObject.h("key", jsonObject.l(key));
        sendRequest(jsonObject);
    }

    public void requestCustomBroadcastCache(String key) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_CUSTOM_CAST_CACHE_REQ));
        jsonObject.h("key", jsonObject.l(key));
        sendRequest(jsonObject);
    }

    public void requestDeleteWhiteboard(int pageId) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_PAGE_DEL_TRIGGER));
        jsonObject.h("doc_id", jsonObject.l("0"));
        jsonObject.h("page_id", jsonObject.l(pageId));
        sendRequest(jsonObject);
    }

    public void requestDocAdd(BRTMDocumentModel doc) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_DOC_ADD_REQ));

        t openDocument = BRTMJsonUtils.toJsonObject(doc);
        // The local id is removed so that the add request carries no document id.
        openDocument.a.remove("id");

        jsonObject.h("doc", openDocument);
        sendRequest(jsonObject);
    }

    public void requestDocAllReq() {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_DOC_ALL_REQ));
        sendRequest(jsonObject);
    }

    public void requestDocDelete(String docId) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_DOC_DEL_REQ));
        jsonObject.h("doc_id", jsonObject.l(docId));
        sendRequest(jsonObject);
    }

    public void requestPageChange(String docId, int page) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_PAGE_CHANGE_REQ));
        jsonObject.h("doc_id", jsonObject.l(docId));
        jsonObject.h("page", jsonObject.l(page));

        // 主画布需要增加page_id
        if ("0".equals(docId)) {
            jsonObject.h("page_id", jsonObject.l(page));
        }
        sendRequest(jsonObject);
    }

    public void requestRTMAbilitiesChange(int abilities) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_RTM_ABILITIES_CHANGE_REQ));
        jsonObject.h("rtm_abilities", jsonObject.l(abilities));
        sendRequest(jsonObject);
    }

    public void requestShapeAdd(BRTMResRoomShapeSingleModel shape, int hasAppend) {
        requestShapeAdd(shape, hasAppend, false);
    }

    public void requestShapeAdd(BRTMResRoomShapeSingleModel shape, int hasAppend, boolean useSPrefix) {
        t jsonObject = BRTMJsonUtils.toJsonObject(shape);

        t jsonShape = jsonObject.o("shape");
        jsonShape.h("hasAppend", jsonShape.l(hasAppend));

        // The index is removed before the shape is sent, and doodleVersion is fixed at 1, matching
        // the doodle_version sent at login.
        jsonShape.a.remove("index");
        jsonShape.h("doodleVersion", jsonShape.l(1));

        // Font style fields are removed when the shape has no text. Appended shapes always drop
        // them.
        if (shape.shape.text == null) {
            jsonShape.a.remove("fontItalic");
            jsonShape.a.remove("fontWeight");
        }

        // With useSPrefix the message type becomes an s_ variant. Note that an s_ type does not
        // start with "shape", so the document intercept does not block it.
        jsonObject.h("message_type", jsonObject.l(useSPrefix ? "s_shape_add_trigger" : LP_ROOM_SERVER_SHAPE_ADD_TRIGGER));
        sendRequest(jsonObject);
    }

    public void requestShapeAll(String docId, int page) {
        requestShapeAll(docId, page, "", false);
    }

    public void requestShapeAll(String docId, int page, String layer, boolean useSPrefix) {
        t msg = new t();
        msg.h("message_type", msg.l(useSPrefix ? "s_shape_all_req" : LP_ROOM_SERVER_SHAPE_ALL_REQ));
        msg.h("doc_id", msg.l(docId));
        msg.h("page", msg.l(page));
        // layer is sent only with the s_ variant; the two-argument overload sends an empty layer
        // that is never used.
        if (useSPrefix) {
            msg.h("layer", msg.l(layer));
        }
        sendRequest(msg);
    }

    public void requestShapeAppendAdd(BRTMResRoomShapeSingleModel shape, boolean useSPrefix) {
        t jsonObject = BRTMJsonUtils.toJsonObject(shape);

        t jsonShape = jsonObject.o("shape");
        jsonShape.a.remove("fontItalic");
        jsonShape.a.remove("fontWeight");

        jsonObject.h("message_type", jsonObject.l(useSPrefix ? "s_shape_append_trigger" : LP_ROOM_SERVER_SHAPE_APPEND_TRIGGER));
        sendRequest(jsonObject);
    }

    public void requestShapeAppendAdd(BRTMResRoomShapeSingleModel shape) {
        requestShapeAppendAdd(shape, false);
    }

    public void requestShapeDel(BRTMResRoomShapeDelModel delShape) {
        requestShapeDel(delShape, false);
    }

    public void requestShapeDel(BRTMResRoomShapeDelModel delShape, boolean useSPrefix) {
        t jsonObject = BRTMJsonUtils.toJsonObject(delShape);
        jsonObject.h("message_type", jsonObject.l(useSPrefix ? "s_shape_del_trigger" : LP_ROOM_SERVER_SHAPE_DEL_TRIGGER));
        sendRequest(jsonObject);
    }

    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel laserShape) {
        requestShapeLaserUpdate(laserShape, false);
    }

    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel laserShape, boolean useSPrefix) {
        t jsonObject = BRTMJsonUtils.toJsonObject(laserShape);
        jsonObject.h("message_type", jsonObject.l(useSPrefix ? "s_shape_laser_trigger" : LP_ROOM_SERVER_SHAPE_LASER_TRIGGER));
        sendRequest(jsonObject);
    }

    public void requestShapeUpdate(BRTMResRoomShapeSingleModel shape) {
        requestShapeUpdate(shape, false);
    }

    public void requestShapeUpdate(BRTMResRoomShapeSingleModel shape, boolean useSPrefix) {
        t jsonObject = BRTMJsonUtils.toJsonObject(shape);
        jsonObject.h("message_type", jsonObject.l(useSPrefix ? "s_shape_update_trigger" : LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER));
        sendRequest(jsonObject);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel shape) {
        requestShapeUpdate(shape, false);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel shape, boolean useSPrefix) {
        t jsonObject = BRTMJsonUtils.toJsonObject(shape);
        jsonObject.h("message_type", jsonObject.l(useSPrefix ? "s_shape_update_trigger" : LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER));
        sendRequest(jsonObject);
    }

    public void requestUserSearch(String filter, String type) {
        t jsonObject = new t();
        jsonObject.h("query", jsonObject.l(filter));
        jsonObject.h("field", jsonObject.l(type));
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_USER_SEARCH_REQ));
        sendRequest(jsonObject);
    }

    public BRTMError sendBRTMCommand(String commandType, w data, String from, String to) {
        if (interceptBroadcastSend()) {
            return BRTMError.getNewError(3003, "发送频率过高");
        } else {
            // 先查询接收方用户，查询结果返回后再发送指令
            requestUserSearch(to, "number");
            // Only the most recent command's search subscription is kept. Starting a new command
            // drops the listener of an earlier one whose search has not returned yet.
            BRTMRxUtils.dispose(disposableOfUserSearch);

            disposableOfUserSearch = getObservableOfUserSearch()
                    .h(new CustomCommandSender(this, commandType, data, from)
                            , f.a.p.b.a.e
                            , f.a.p.b.a.c
                            , f.a.p.b.a.d
                    );

            return null;
        }
    }

    public BRTMError sendBroadcast(String key, q value, boolean cache) {
        if (interceptBroadcastSend()) {
            return BRTMError.getNewError(3003, "发送频率过高");
        } else {
            t jsonObject = new t();
            jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_BROADCAST_SEND));
            jsonObject.h("key", jsonObject.l(key));
            jsonObject.h("value", value);
            // The options text is parsed as lenient JSON with unquoted keys. all is always true
            // and cache follows the argument.
            jsonObject.h("options", BRTMJsonUtils.jsonParser.b("{cache: " + cache + ", all: true}"));
            sendRequest(jsonObject);
            return null;
        }
    }

    public BRTMError sendCommand(String commandType, t data, String from, String to) {
        if (interceptBroadcastSend()) {
            return BRTMError.getNewError(3003, "发送频率过高");
        } else {
            t jsonObject = new t();
            jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_COMMAND_SEND_REQ));
            // command_type is written into the caller's data object, so the caller's instance is
            // changed.
            data.h("command_type", data.l(commandType));
            jsonObject.h("data", data);
            jsonObject.h("from", jsonObject.l(from));
            jsonObject.h("to", jsonObject.l(to));
            sendRequest(jsonObject);
            return null;
        }
    }

    public BRTMError sendCustomBroadcast(String key, q value, boolean cache) {
        if (interceptBroadcastSend()) {
            return BRTMError.getNewError(3003, "发送频率过高");
        } else {
            t jsonObject = new t();
            jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_CUSTOM_CAST_SEND));
            jsonObject.h("key", jsonObject.l(key));
            jsonObject.h("value", value);
            jsonObject.h("options", BRTMJsonUtils.jsonParser.b("{cache: " + cache + ", all: true}"));
            sendRequest(jsonObject);
            return null;
        }
    }

    public void setDocumentEnable(boolean documentEnable) {
        this.documentEnable = documentEnable;
    }

    public void setInitCommonParams(HashMap<String, Object> commonParams) {
        // null is replaced by an empty map, so after this call the merge in sendRequest always
        // runs but may add nothing.
        if (commonParams == null) {
            this.mCommonParams = new HashMap<>();
        } else {
            this.mCommonParams = commonParams;
        }
    }

    public void sendRequest(t jsonObject) {
        try {
            // A request without message_type, or one blocked by the document switch, is dropped.
            // Any exception during building is only logged and the send is silently skipped.
            if (shouldInterceptSignal(jsonObject.n("message_type").g())) return;
            if (this.mCommonParams != null) {

                // Common parameters are added to every outgoing message at its top level and
                // overwrite fields with the same name, including message_type. Only String,
                // Boolean, Integer, Long and JSON object values are copied; other types are
                // skipped.
                for (String key : this.mCommonParams.keySet()) {
                    Object value = this.mCommonParams.get(key);
                    if (value instanceof String) {
                        jsonObject.k(key, String.valueOf(value));
                    } else if (value instanceof Boolean) {
                        jsonObject.i(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        jsonObject.j(key, (Integer) value);
                    } else if (value instanceof Long) {
                        jsonObject.j(key, (Long) value);
                    } else if (value instanceof t) {
                        jsonObject.h(key, (t) value);
                    }
                }
            }
            sendRequest(BRTMJsonUtils.toString(jsonObject));
        } catch (Exception e) {
            BRTMLogger.e(e.getMessage());
        }
    }
}
