/*
 * Keeps a websocket session with a room server: each request is a Gson JsonObject tagged with a
 * "message_type", and each incoming message type can be read through a stream built once by its
 * getter. Outgoing objects go through sendRequest(JsonObject), which drops blocked types, merges
 * in the common parameters and passes the text to sendRequest(String), which trims repeated login
 * retries before handing it to wsClient. Incoming text enters onMessage, which applies the same
 * blocking by prefix, hands the message to the superclass and relays doc, page and user messages
 * to the JS command subject. Connection state starts and stops a 10-second heartbeat, and
 * onReconnect reports a timeout and disconnects after repeated reconnects. Broadcast, custom
 * broadcast and both command sends share one sliding-window limit of 60 per minute.
 */
package com.baijiayun.brtm.network;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.context.BRTMConstants;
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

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

    /**
     * In each pair below, the first value is written into "message_type" by a request method and
     * the second is the type a getter's emitter listens for; "command_receive" is what
     * getObservableOfCommandReceive listens for.
     */
    private static final String LP_ROOM_SERVER_COMMAND_SEND_REQ = "command_send";
    private static final String LP_ROOM_SERVER_COMMAND_SEND_RES = "command_receive";

    private static final String LP_ROOM_SERVER_BROADCAST_SEND = "broadcast_send";
    private static final String LP_ROOM_SERVER_BROADCAST_RECEIVE = "broadcast_receive";

    private static final String LP_ROOM_SERVER_BROADCAST_CACHE_REQ = "broadcast_cache_req";
    private static final String LP_ROOM_SERVER_BROADCAST_CACHE_RES = "broadcast_cache_res";

    /**
     * Every doc, page and shape type here begins with "doc", "page" or "shape", which is exactly
     * what shouldInterceptSignal and onMessage test, so renaming one changes whether it is
     * filtered or relayed to JS.
     */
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

    /**
     * Neither abilities type begins with a filtered prefix, so they pass even while documentEnable
     * is false.
     */
    private static final String LP_ROOM_SERVER_RTM_ABILITIES_CHANGE_RES = "rtm_abilities_change";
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

    /**
     * Also matched as a substring in sendRequest(String) to keep heartbeats out of the verbose
     * log.
     */
    private static final String LP_ROOM_SERVER_HEART_BEAT = "heart_beat";
    /**
     * Matched as a substring in sendRequest(String) to decide which messages get duplicate retries
     * removed.
     */
    private static final String LP_ROOM_SERVER_LOGIN_REQ = "login_req";
    private static final String LP_ROOM_SERVER_LOGIN_RES = "login_res";

    private static final String LP_ROOM_SERVER_LOGIN_CONFLICT = "login_conflict";
    /**
     * Null until setInitCommonParams is called; once set, its entries are written into every
     * outgoing JsonObject after the request's own fields, so a shared key replaces the request's
     * value.
     */
    private HashMap<String, Object> mCommonParams;

    // endregion


    private static final int MAX_RECONNECT_COUNT = 3;

    /**
     * Defaults to false, so doc, shape and page signals are dropped in both directions until
     * setDocumentEnable(true) is called.
     */
    private boolean documentEnable;

    /**
     * Consecutive reconnect attempts; set back to 0 whenever the state reaches Connected and
     * raised by one in each onReconnect.
     */
    private int reConnectCount;
    // region Disposable
    private Disposable disposableOfHeartBeat;
    /**
     * Subscription of the most recent sendBRTMCommand to the user-search stream; it is disposed
     * before a new one is made, so at most one is held at a time, and it is disposed in destroy
     * but not in disconnect.
     */
    private Disposable disposableOfUserSearch;

    /**
     * Limit checked by interceptBroadcastSend; a call is rejected once the window holds more than
     * this many timestamps.
     */
    private final int maxSendsPerMinute = 60;

    /**
     * Window length: 1 × 60 × 1000 = 60000 ms.
     */
    private final long oneMinuteMillis = 1 * 60 * 1000L;

    /**
     * Timestamps of send attempts within the window, created on first use and shared by all four
     * rate-limited send methods.
     */
    private List<Long> frequencyControlList;
    // endregion

    private Observable<BRTMResRoomLoginModel> observableOfLogin;


    // region Flowable for backpressure
    private Flowable<BRTMResRoomPageChangeModel> observableOfPageChange;

    /**
     * These stream fields start null and are filled by their getters on first call; the same
     * instance is returned afterwards.
     */
    private Flowable<BRTMResRoomShapeSingleModel> observableOfShapeAdd;
    private Flowable<BRTMResRoomShapeDelModel> observableOfShapeDel;
    private Flowable<BRTMResRoomShapeMultipleModel> observableOfShapeUpdate;
    private Flowable<BRTMResRoomShapeSingleModel> observableOfShapeLaser;
    /**
     * Full-snapshot replies use Observable while incremental shape, doc and page changes use
     * Flowable.
     */
    private Observable<BRTMResRoomShapeMultipleModel> observableOfShapeAll;
    private Flowable<BRTMResRoomShapeSingleModel> observableOfShapeAppend;

    private Flowable<BRTMResRoomDocAddModel> observableOfDocAdd;
    private Flowable<BRTMResRoomDocDelModel> observableOfDocDel;
    private Flowable<BRTMResRoomDocUpdateModel> observableOfDocUpdate;
    private Observable<BRTMResRoomDocAllModel> observableOfDocAll;

    private Flowable<BRTMResRoomWhiteboardModel> observableOfPageAdd;
    private Flowable<BRTMResRoomWhiteboardModel> observableOfPageDel;

    private Observable<LPRTMAbilitiesChangeModel> observableOfRTMAbilitiesChange;

    /**
     * The broadcast and custom-broadcast streams are built with Flowable.create and an unbounded
     * BUFFER strategy rather than through BRTMFlowable.create.
     */
    private Flowable<BRTMJsonModel> observableOfBroadcastReceive;
    private Flowable<BRTMJsonModel> observableOfBroadcastCache;

    private Flowable<BRTMJsonModel> observableOfCustomCastReceive;
    private Flowable<BRTMJsonModel> observableOfCustomCastCache;
    private Observable<BRTMResRoomCommandModel> observableOfCommandReceive;
    // endregion

    private Observable<BRTMUserSearchResModel> observableOfUserSearch;

    /**
     * Fed with the raw text of doc, page and user messages by onMessage; completed in disconnect
     * and never replaced, so after disconnect further onNext calls reach no one.
     */
    private PublishSubject<String> publishSubjectOfJsCommand = PublishSubject.create();
    /**
     * Fed only by onReconnect; completed in disconnect like the JS subject.
     */
    private PublishSubject<BRTMError> publishSubjectOfFailure = PublishSubject.create();


    /**
     * 验证频率管控
     *
     * @return true 为超过每分钟60次
     */
    private boolean interceptBroadcastSend() {
        // The list is made lazily, so the first rate-limited send creates it.
        if (frequencyControlList == null)
            frequencyControlList = new ArrayList<>();

        long now = System.currentTimeMillis();

        // Drops timestamps older than the window; one exactly 60000 ms old stays, e.g. with now =
        // 100000 an entry at 40000 is kept and one at 39999 is removed.
        Iterator<Long> iterator = frequencyControlList.iterator();
        while (iterator.hasNext()) {
            Long time = iterator.next();
            if (now - time > oneMinuteMillis) {
                iterator.remove();
            }
        }

        // The attempt is recorded before the limit check, so rejected attempts also fill the
        // window: after 60 sends in a minute the 61st makes the size 61 > 60 and is refused, and
        // repeated tries keep it refused.
        frequencyControlList.add(System.currentTimeMillis());

        return frequencyControlList.size() > maxSendsPerMinute;
    }

    /**
     * Goes through sendRequest(JsonObject), so heartbeats carry the common parameters;
     * "heart_beat" has no filtered prefix and is never dropped.
     */
    private void requestHeart() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_HEART_BEAT);
        sendRequest(jsonObject);
    }

    /**
     * Receives the final text from sendRequest(JsonObject); public callers should use that
     * overload so filtering and common parameters apply.
     */
    private void sendRequest(String message) {
        // 去重登录请求
        List<RetryInfo> retryInfos = wsClient.getRetryInfoList();
        int loginSentCount = 0;
        // Only when the message text contains "login_req": retry entries with exactly this text
        // are counted, the first is kept and every later one is removed, so a repeated login
        // leaves at most one identical queued retry.
        for (Iterator<RetryInfo> iterator = retryInfos.iterator(); iterator.hasNext(); ) {
            RetryInfo retryInfo = iterator.next();
            if (retryInfo.message.equals(message) && message.contains(LP_ROOM_SERVER_LOGIN_REQ)) {
                loginSentCount++;
                if (loginSentCount > 1) {
                    iterator.remove();
                }
            }
        }

        // Any text containing "heart_beat" anywhere is left out of the verbose log.
        if (BRTMLogger.enableLog && !message.contains(LP_ROOM_SERVER_HEART_BEAT))
            BRTMLogger.v("sendMessage2 " + message);

        wsClient.send(message);
    }

    /**
     * A prefix test only, e.g. "doc_all_req" is blocked while documentEnable is false, but
     * "s_shape_add_trigger" starts with "s_" and passes, and "user_search_res" always passes.
     */
    private boolean shouldInterceptSignal(String messageType) {
        return !documentEnable && (messageType.startsWith("doc") || messageType.startsWith("shape") || messageType.startsWith("page"));
    }

    /**
     * The interval's first tick comes 10 seconds after subscribing; onBackpressureDrop discards
     * ticks that arrive while the main thread has not yet handled earlier ones.
     */
    private Disposable subscribeHeartBeat() {
        // 每 10 秒发送一次心跳
        // Ticks are moved to the main thread before the heartbeat is sent, so sending happens on
        // one thread.
        return Flowable.interval(10L, 10L, TimeUnit.SECONDS, Schedulers.computation())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> requestHeart());
    }


    /**
     * Tears down in this order: superclass first, then disconnect, which stops the heartbeat and
     * completes both subjects, and last any pending command-sender subscription.
     */
    @Override
    public void destroy() {
        super.destroy();
        disconnect();

        BRTMRxUtils.dispose(disposableOfUserSearch);
    }

    @Override
    public void disconnect() {
        // Completing the two subjects ends the JS and failure streams for good, since neither is
        // recreated in code that runs again later; the heartbeat is disposed here as well as on
        // any non-Connected state.
        super.disconnect();

        BRTMRxUtils.dispose(disposableOfHeartBeat);

        publishSubjectOfJsCommand.onComplete();
        publishSubjectOfFailure.onComplete();
    }

    /**
     * Each getter builds its emitter on the first call, passing this server and the incoming
     * message type, and caches the result; later calls return the same stream.
     */
    public Flowable<BRTMJsonModel> getObservableOfBroadcastCache() {
        if (observableOfBroadcastCache == null) {
            observableOfBroadcastCache = Flowable.create(
                    new BRTMWSResponseEmitterFlowable<>(this, BRTMJsonModel.class, LP_ROOM_SERVER_BROADCAST_CACHE_RES),
                    BackpressureStrategy.BUFFER);
        }
        return observableOfBroadcastCache;
    }

    public Flowable<BRTMJsonModel> getObservableOfBroadcastReceive() {
        if (observableOfBroadcastReceive == null) {
            observableOfBroadcastReceive = Flowable.create(
                    new BRTMWSResponseEmitterFlowable<>(this, BRTMJsonModel.class, LP_ROOM_SERVER_BROADCAST_RECEIVE),
                    BackpressureStrategy.BUFFER);
        }
        return observableOfBroadcastReceive;
    }

    /**
     * Listens for "command_receive", the incoming side of sendCommand's "command_send".
     */
    public Observable<BRTMResRoomCommandModel> getObservableOfCommandReceive() {
        if (observableOfCommandReceive == null) {
            observableOfCommandReceive = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMResRoomCommandModel.class, LP_ROOM_SERVER_COMMAND_SEND_RES));
        }
        return observableOfCommandReceive;
    }

    public Flowable<BRTMJsonModel> getObservableOfCustomCastCache() {
        if (observableOfCustomCastCache == null) {
            observableOfCustomCastCache = Flowable.create(
                    new BRTMWSResponseEmitterFlowable<>(this, BRTMJsonModel.class, LP_ROOM_SERVER_CUSTOM_CAST_CACHE_RES),
                    BackpressureStrategy.BUFFER);
        }
        return observableOfCustomCastCache;
    }

    public Flowable<BRTMJsonModel> getObservableOfCustomCastReceive() {
        if (observableOfCustomCastReceive == null) {
            observableOfCustomCastReceive = Flowable.create(
                    new BRTMWSResponseEmitterFlowable<>(this, BRTMJsonModel.class, LP_ROOM_SERVER_CUSTOM_CAST_RECEIVE),
                    BackpressureStrategy.BUFFER);
        }
        return observableOfCustomCastReceive;
    }

    /**
     * Listens for the server's "doc_add" result, not for the "doc_add_trigger" that requestDocAdd
     * sends.
     */
    public Flowable<BRTMResRoomDocAddModel> getObservableOfDocAdd() {
        if (observableOfDocAdd == null) {
            observableOfDocAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomDocAddModel.class, LP_ROOM_SERVER_DOC_ADD_RES));
        }
        return observableOfDocAdd;
    }

    /**
     * Delivers replies to requestDocAllReq.
     */
    public Observable<BRTMResRoomDocAllModel> getObservableOfDocAll() {
        if (observableOfDocAll == null) {
            observableOfDocAll = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMResRoomDocAllModel.class, LP_ROOM_SERVER_DOC_ALL_RES));
        }
        return observableOfDocAll;
    }

    public Flowable<BRTMResRoomDocDelModel> getObservableOfDocDel() {
        if (observableOfDocDel == null) {
            observableOfDocDel = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomDocDelModel.class, LP_ROOM_SERVER_DOC_DEL_RES));
        }
        return observableOfDocDel;
    }

    public Flowable<BRTMResRoomDocUpdateModel> getObservableOfDocUpdate() {
        if (observableOfDocUpdate == null) {
            observableOfDocUpdate = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomDocUpdateModel.class, LP_ROOM_SERVER_DOC_UPDATE_RES));
        }
        return observableOfDocUpdate;
    }

    /**
     * Returns the subject as an Observable so callers can only subscribe; the field is set at
     * construction and only completed later, so it is never null here.
     */
    public Observable<BRTMError> getObservableOfFailure() {
        if (publishSubjectOfFailure == null) {
            publishSubjectOfFailure = PublishSubject.create();
        }
        return publishSubjectOfFailure;
    }

    /**
     * Hands out the subject itself, so callers can both subscribe and push; its items are raw JSON
     * strings.
     */
    public PublishSubject<String> getObservableOfJSCommandNotifier() {
        return publishSubjectOfJsCommand;
    }

    /**
     * Delivers "login_res" replies to login.
     */
    public Observable<BRTMResRoomLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            observableOfLogin = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMResRoomLoginModel.class, LP_ROOM_SERVER_LOGIN_RES));
        }
        return observableOfLogin;
    }

    public Flowable<BRTMResRoomPageChangeModel> getObservableOfPageChange() {
        if (observableOfPageChange == null) {
            observableOfPageChange = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomPageChangeModel.class, LP_ROOM_SERVER_PAGE_CHANGE_RES));
        }
        return observableOfPageChange;
    }

    public Observable<LPRTMAbilitiesChangeModel> getObservableOfRTMAbilitiesChange() {
        if (observableOfRTMAbilitiesChange == null) {
            observableOfRTMAbilitiesChange = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, LPRTMAbilitiesChangeModel.class, LP_ROOM_SERVER_RTM_ABILITIES_CHANGE_RES));
        }
        return observableOfRTMAbilitiesChange;
    }

    /**
     * The shape add, all, append, del and update emitters get an extra true argument; the laser,
     * doc and page emitters are built without it.
     */
    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeAdd() {
        if (observableOfShapeAdd == null) {
            observableOfShapeAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_ADD, true));
        }
        return observableOfShapeAdd;
    }

    /**
     * Delivers replies to requestShapeAll when it is called without the s prefix.
     */
    public Observable<BRTMResRoomShapeMultipleModel> getObservableOfShapeAll() {
        if (observableOfShapeAll == null) {
            observableOfShapeAll = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_ALL_RES, true));
        }
        return observableOfShapeAll;
    }

    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeAppend() {
        if (observableOfShapeAppend == null) {
            observableOfShapeAppend = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_APPEND, true));
        }
        return observableOfShapeAppend;
    }

    public Flowable<BRTMResRoomShapeDelModel> getObservableOfShapeDel() {
        if (observableOfShapeDel == null) {
            observableOfShapeDel = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomShapeDelModel.class, LP_ROOM_SERVER_SHAPE_DEL, true));
        }
        return observableOfShapeDel;
    }

    /**
     * Listens for "shape_laser" and, unlike the other shape streams, is built without the extra
     * true argument.
     */
    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeLaser() {
        if (observableOfShapeLaser == null) {
            observableOfShapeLaser = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_LASER));
        }
        return observableOfShapeLaser;
    }

    public Flowable<BRTMResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        if (observableOfShapeUpdate == null) {
            observableOfShapeUpdate = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_UPDATE, true));
        }
        return observableOfShapeUpdate;
    }

    /**
     * The stream sendBRTMCommand subscribes to before it issues its user search.
     */
    public Observable<BRTMUserSearchResModel> getObservableOfUserSearch() {
        if (observableOfUserSearch == null) {
            observableOfUserSearch = BRTMObservable.create(new BRTMWSResponseEmitter<BRTMUserSearchResModel>(this, BRTMUserSearchResModel.class, LP_ROOM_SERVER_USER_SEARCH_RES));
        }
        return observableOfUserSearch;
    }

    /**
     * Both whiteboard streams listen for page messages ("page_add", "page_del"), matching
     * requestAddWhiteboard and requestDeleteWhiteboard.
     */
    public Flowable<BRTMResRoomWhiteboardModel> getObservableOfWhiteboardAdd() {
        if (observableOfPageAdd == null) {
            observableOfPageAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomWhiteboardModel.class, LP_ROOM_SERVER_PAGE_ADD));
        }
        return observableOfPageAdd;
    }

    public Flowable<BRTMResRoomWhiteboardModel> getObservableOfWhiteboardDel() {
        if (observableOfPageDel == null) {
            observableOfPageDel = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this, BRTMResRoomWhiteboardModel.class, LP_ROOM_SERVER_PAGE_DEL));
        }
        return observableOfPageDel;
    }

    public boolean isDocumentEnable() {
        return documentEnable;
    }

    /**
     * Builds a "login_req" with speak_state fixed at 1, check_unique as 1 or 0, a support block of
     * protocol capabilities and the user model turned into a JSON tree; repeated calls with
     * identical text are deduplicated in sendRequest(String).
     */
    public void login(String className, BRTMUserModel user, String token, String partnerId, boolean checkUnique) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_LOGIN_REQ);
        jsonObject.addProperty("speak_state", 1);
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("class_name", className);
        jsonObject.addProperty("check_unique", checkUnique ? 1 : 0);
        jsonObject.addProperty("partner_id", partnerId);


        JsonObject support = new JsonObject();
        support.addProperty("points_decoder", 2);
        support.addProperty("doodle_version", 1);
        support.addProperty("protocol_version", 1);
        jsonObject.add("support", support);

        // The user is serialized to a string and parsed back so it can be nested as a JsonElement.
        jsonObject.add("user", BRTMJsonUtils.jsonParser.parse(BRTMJsonUtils.toString(user)));
        sendRequest(jsonObject);
    }

    @Override
    public void onMessage(SocketConnection socketConnection, String text) {
        // A message without "message_type" gives null from get, so getAsString throws here before
        // anything is dispatched.
        String messageType = BRTMJsonUtils.toJsonObject(text).get("message_type").getAsString();
        // Blocked messages return before super.onMessage, so no emitter and no JS listener sees
        // them.
        if (shouldInterceptSignal(messageType)) {
            BRTMLogger.e("intercept " + documentEnable + ", onMessage " + text);
            return;
        }

        super.onMessage(socketConnection, text);

        // "user" messages are relayed here too, so a "user_search_res" reaches both the
        // user-search stream and JS.
        if (messageType.startsWith("doc") || messageType.startsWith("page") || messageType.startsWith("user")) {
            // 将文档、页面和用户相关消息抛到js
            if (publishSubjectOfJsCommand != null)
                publishSubjectOfJsCommand.onNext(text);
        }
    }

    /**
     * Empty body with no super call: socket failures produce no event here, and the failure
     * subject is fed only from onReconnect.
     */
    @Override
    public void onFailure(SocketConnection socketConnection, Throwable t) {

    }

    @Override
    public void onReconnect(SocketConnection socketConnection) {
        super.onReconnect(socketConnection);

        BRTMLogger.e("RoomServer onReconnect");
        // Failure is reported once the count has reached 3 before this reconnect, so the fourth
        // reconnect in a row triggers it. The count is still incremented afterwards; a successful
        // connection resets it.
        if (reConnectCount >= MAX_RECONNECT_COUNT) {
            // Emitted before disconnect completes the subject, so subscribers receive this error
            // before completion.
            publishSubjectOfFailure.onNext(new BRTMError(BRTMError.CODE_ERROR_ROOM_SERVER_CONNECTION_TIME_OUT, "room server 连接超时"));

            // After this the failure subject is completed, so further onReconnect calls still
            // raise the count but their errors reach no one.
            disconnect();
        }

        reConnectCount++;
    }

    @Override
    public void onStateChanged(SocketConnection socketConnection, SocketConnection.ConnectionState state) {
        super.onStateChanged(socketConnection, state);

        // Connected zeroes the reconnect count and starts a fresh heartbeat; every other state
        // stops it.
        if (state == SocketConnection.ConnectionState.Connected) {
            BRTMLogger.e("RoomServer onStateChanged connected");
            reConnectCount = 0;
            disposableOfHeartBeat = subscribeHeartBeat();
        } else {
            BRTMRxUtils.dispose(disposableOfHeartBeat);
        }
    }

    /**
     * Adds a page to the whiteboard document; dropped while documentEnable is false because its
     * type begins with "page".
     */
    public void requestAddWhiteboard() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_PAGE_ADD_TRIGGER);
        jsonObject.addProperty("doc_id", BRTMConstants.WHITEBOARD_DOC_ID);
        sendRequest(jsonObject);
    }

    public void requestBroadcastCache(String key) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_BROADCAST_CACHE_REQ);
        jsonObject.addProperty("key", key);
        sendRequest(jsonObject);
    }

    public void requestCustomBroadcastCache(String key) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_CUSTOM_CAST_CACHE_REQ);
        jsonObject.addProperty("key", key);
        sendRequest(jsonObject);
    }

    /**
     * Removes page pageId from the whiteboard document; also dropped while documentEnable is
     * false.
     */
    public void requestDeleteWhiteboard(int pageId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_PAGE_DEL_TRIGGER);
        jsonObject.addProperty("doc_id", BRTMConstants.WHITEBOARD_DOC_ID);
        jsonObject.addProperty("page_id", pageId);
        sendRequest(jsonObject);
    }

    /**
     * The document's "id" is removed before sending, so the request carries only the remaining
     * fields of the model.
     */
    public void requestDocAdd(BRTMDocumentModel doc) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_DOC_ADD_REQ);

        JsonObject openDocument = BRTMJsonUtils.toJsonObject(doc);
        openDocument.remove("id");

        jsonObject.add("doc", openDocument);
        sendRequest(jsonObject);
    }

    public void requestDocAllReq() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_DOC_ALL_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Sends "doc_del_trigger" for docId; the outcome arrives on getObservableOfDocDel.
     */
    public void requestDocDelete(String docId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_DOC_DEL_REQ);
        jsonObject.addProperty("doc_id", docId);
        sendRequest(jsonObject);
    }

    /**
     * E.g. docId equal to WHITEBOARD_DOC_ID with page 2 sends page = 2 and page_id = 2; any other
     * document sends only page = 2.
     */
    public void requestPageChange(String docId, int page) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_PAGE_CHANGE_REQ);
        jsonObject.addProperty("doc_id", docId);
        jsonObject.addProperty("page", page);

        // 主画布需要增加page_id
        if (BRTMConstants.WHITEBOARD_DOC_ID.equals(docId)) {
            jsonObject.addProperty("page_id", page);
        }
        sendRequest(jsonObject);
    }

    /**
     * Sent even while documentEnable is false, since "rtm_abilities_change_trigger" has no
     * filtered prefix.
     */
    public void requestRTMAbilitiesChange(int abilities) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_RTM_ABILITIES_CHANGE_REQ);
        jsonObject.addProperty("rtm_abilities", abilities);
        sendRequest(jsonObject);
    }

    /**
     * Shorthand that sends the unprefixed "shape_add_trigger".
     */
    public void requestShapeAdd(BRTMResRoomShapeSingleModel shape, int hasAppend) {
        requestShapeAdd(shape, hasAppend, false);
    }

    /**
     * Edits the nested "shape" object in place: sets hasAppend, drops index, fixes doodleVersion
     * at 1, and drops the font fields when the shape has no text; shape.shape must be non-null
     * since its text is read.
     */
    public void requestShapeAdd(BRTMResRoomShapeSingleModel shape, int hasAppend, boolean useSPrefix) {
        JsonObject jsonObject = BRTMJsonUtils.toJsonObject(shape);

        JsonObject jsonShape = jsonObject.getAsJsonObject("shape");
        jsonShape.addProperty("hasAppend", hasAppend);

        jsonShape.remove("index");
        jsonShape.addProperty("doodleVersion", 1);

        if (shape.shape.text == null) {
            jsonShape.remove("fontItalic");
            jsonShape.remove("fontWeight");
        }

        // The s-prefixed type starts with "s_", so it is not caught by shouldInterceptSignal even
        // when documents are disabled.
        jsonObject.addProperty("message_type", useSPrefix ? "s_shape_add_trigger" : LP_ROOM_SERVER_SHAPE_ADD_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * Defaults to an empty layer and the unprefixed type, in which case no "layer" field is
     * written.
     */
    public void requestShapeAll(String docId, int page) {
        requestShapeAll(docId, page, "", false);
    }

    /**
     * "layer" is added only for the s-prefixed request; the unprefixed form carries just doc_id
     * and page.
     */
    public void requestShapeAll(String docId, int page, String layer, boolean useSPrefix) {
        JsonObject msg = new JsonObject();
        msg.addProperty("message_type", useSPrefix ? "s_shape_all_req" : LP_ROOM_SERVER_SHAPE_ALL_REQ);
        msg.addProperty("doc_id", docId);
        msg.addProperty("page", page);
        if (useSPrefix) {
            msg.addProperty("layer", layer);
        }
        sendRequest(msg);
    }

    /**
     * Unlike requestShapeAdd, the font fields are always removed here and no hasAppend, index or
     * doodleVersion changes are made.
     */
    public void requestShapeAppendAdd(BRTMResRoomShapeSingleModel shape, boolean useSPrefix) {
        JsonObject jsonObject = BRTMJsonUtils.toJsonObject(shape);

        JsonObject jsonShape = jsonObject.getAsJsonObject("shape");
        jsonShape.remove("fontItalic");
        jsonShape.remove("fontWeight");

        jsonObject.addProperty("message_type", useSPrefix ? "s_shape_append_trigger" : LP_ROOM_SERVER_SHAPE_APPEND_TRIGGER);
        sendRequest(jsonObject);
    }

    public void requestShapeAppendAdd(BRTMResRoomShapeSingleModel shape) {
        requestShapeAppendAdd(shape, false);
    }

    /**
     * Shorthand that sends the unprefixed "shape_del_trigger".
     */
    public void requestShapeDel(BRTMResRoomShapeDelModel delShape) {
        requestShapeDel(delShape, false);
    }

    /**
     * The delete model is serialized as-is, with only "message_type" added.
     */
    public void requestShapeDel(BRTMResRoomShapeDelModel delShape, boolean useSPrefix) {
        JsonObject jsonObject = BRTMJsonUtils.toJsonObject(delShape);
        jsonObject.addProperty("message_type", useSPrefix ? "s_shape_del_trigger" : LP_ROOM_SERVER_SHAPE_DEL_TRIGGER);
        sendRequest(jsonObject);
    }

    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel laserShape) {
        requestShapeLaserUpdate(laserShape, false);
    }

    /**
     * The laser shape is serialized as-is; the unprefixed type is dropped while documents are
     * disabled.
     */
    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel laserShape, boolean useSPrefix) {
        JsonObject jsonObject = BRTMJsonUtils.toJsonObject(laserShape);
        jsonObject.addProperty("message_type", useSPrefix ? "s_shape_laser_trigger" : LP_ROOM_SERVER_SHAPE_LASER_TRIGGER);
        sendRequest(jsonObject);
    }

    public void requestShapeUpdate(BRTMResRoomShapeSingleModel shape) {
        requestShapeUpdate(shape, false);
    }

    /**
     * The single-shape and multiple-shape updates send the same message type and differ only in
     * the model serialized.
     */
    public void requestShapeUpdate(BRTMResRoomShapeSingleModel shape, boolean useSPrefix) {
        JsonObject jsonObject = BRTMJsonUtils.toJsonObject(shape);
        jsonObject.addProperty("message_type", useSPrefix ? "s_shape_update_trigger" : LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER);
        sendRequest(jsonObject);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel shape) {
        requestShapeUpdate(shape, false);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel shape, boolean useSPrefix) {
        JsonObject jsonObject = BRTMJsonUtils.toJsonObject(shape);
        jsonObject.addProperty("message_type", useSPrefix ? "s_shape_update_trigger" : LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * The reply, "user_search_res", reaches getObservableOfUserSearch and is also relayed to JS by
     * onMessage.
     */
    public void requestUserSearch(String filter, String type) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("query", filter);
        jsonObject.addProperty("field", type);
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_USER_SEARCH_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Returns an error when the rate limit is hit, otherwise null; `to` is used only as the search
     * query on field "number", while key, value and sender go to the CustomCommandSender
     * subscribed to the search reply.
     */
    public BRTMError sendBRTMCommand(String customKey, JsonPrimitive customValue, String from, String to) {
        if (interceptBroadcastSend()) {
            return BRTMError.getNewError(BRTMError.CODE_ERROR_SIGNAL_FREQUENCY_TOO_HIGH, "发送频率过高");
        } else {
            // Ends the previous pending sender so an older search reply does not trigger an
            // earlier command.
            BRTMRxUtils.dispose(disposableOfUserSearch);

            // Subscribed before requestUserSearch is called, so the reply cannot arrive before
            // anyone listens.
            disposableOfUserSearch = getObservableOfUserSearch()
                    .subscribe(new CustomCommandSender(this, customKey, customValue, from));
            // 先查询接收方用户，查询结果返回后再发送指令
            requestUserSearch(to, "number");

            return null;
        }
    }

    /**
     * Returns null when sent and an error when the window already holds 60 attempts; value is
     * nested unchanged under "value".
     */
    public BRTMError sendBroadcast(String key, JsonElement value, boolean cache) {
        if (interceptBroadcastSend()) {
            return BRTMError.getNewError(BRTMError.CODE_ERROR_SIGNAL_FREQUENCY_TOO_HIGH, "发送频率过高");
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("message_type", LP_ROOM_SERVER_BROADCAST_SEND);
            jsonObject.addProperty("key", key);
            jsonObject.add("value", value);
            // With cache = true the text "{cache: true, all: true}" is parsed into an object with
            // two boolean fields.
            jsonObject.add("options", BRTMJsonUtils.jsonParser.parse("{cache: " + cache + ", all: true}"));
            sendRequest(jsonObject);
            return null;
        }
    }

    /**
     * The caller's data object is changed: "command_type" is written into it before it is nested,
     * so reusing that object carries the field along.
     */
    public BRTMError sendCommand(String commandType, JsonObject data, String from, String to) {
        if (interceptBroadcastSend()) {
            return BRTMError.getNewError(BRTMError.CODE_ERROR_SIGNAL_FREQUENCY_TOO_HIGH, "发送频率过高");
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("message_type", LP_ROOM_SERVER_COMMAND_SEND_REQ);
            data.addProperty("command_type", commandType);
            jsonObject.add("data", data);
            jsonObject.addProperty("from", from);
            jsonObject.addProperty("to", to);
            sendRequest(jsonObject);
            return null;
        }
    }

    /**
     * Same shape and limit as sendBroadcast but with the "customcast_send" type, whose replies are
     * read through the custom-cast streams.
     */
    public BRTMError sendCustomBroadcast(String key, JsonElement value, boolean cache) {
        if (interceptBroadcastSend()) {
            return BRTMError.getNewError(BRTMError.CODE_ERROR_SIGNAL_FREQUENCY_TOO_HIGH, "发送频率过高");
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("message_type", LP_ROOM_SERVER_CUSTOM_CAST_SEND);
            jsonObject.addProperty("key", key);
            jsonObject.add("value", value);
            jsonObject.add("options", BRTMJsonUtils.jsonParser.parse("{cache: " + cache + ", all: true}"));
            sendRequest(jsonObject);
            return null;
        }
    }

    /**
     * Takes effect immediately for both outgoing requests and incoming messages.
     */
    public void setDocumentEnable(boolean documentEnable) {
        this.documentEnable = documentEnable;
    }

    /**
     * A null map is replaced by an empty one; otherwise the caller's map itself is kept, so later
     * changes to it show up in later requests.
     */
    public void setInitCommonParams(HashMap<String, Object> commonParams) {
        if (commonParams == null) {
            this.mCommonParams = new HashMap<>();
        } else {
            this.mCommonParams = commonParams;
        }
    }

    /**
     * Any exception, e.g. a missing "message_type", is logged and the request is dropped rather
     * than thrown to the caller.
     */
    public void sendRequest(JsonObject jsonObject) {
        try {
            // The filter runs before merging, so blocked requests never get common parameters.
            if (shouldInterceptSignal(jsonObject.get("message_type").getAsString())) return;
            if (this.mCommonParams != null) {

                // Only String, Boolean, Integer, Long and JsonObject values are written; a Double
                // or null value is skipped, e.g. {"room": 5L, "x": 1.5} adds only "room": 5.
                for (String key : this.mCommonParams.keySet()) {
                    Object value = this.mCommonParams.get(key);
                    if (value instanceof String) {
                        jsonObject.addProperty(key, String.valueOf(value));
                    } else if (value instanceof Boolean) {
                        jsonObject.addProperty(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        jsonObject.addProperty(key, (Integer) value);
                    } else if (value instanceof Long) {
                        jsonObject.addProperty(key, (Long) value);
                    } else if (value instanceof JsonObject) {
                        jsonObject.add(key, (JsonObject) value);
                    }
                }
            }
            // Hands the final text to the String overload, which does login-retry trimming,
            // logging and the actual send.
            sendRequest(BRTMJsonUtils.toString(jsonObject));
        } catch (Exception e) {
            BRTMLogger.e(e.getMessage());
        }
    }
}
