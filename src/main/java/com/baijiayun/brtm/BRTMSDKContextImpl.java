/*
 * Holds one room session's state and builds the login sequence that fills it in.
 * createInitialTaskQueue queues three steps in order: fetch room info over HTTP, log into the
 * master server, then connect and log into the room server. Each later step reads fields that an
 * earlier step wrote: user, room info, partner config and master server info. The servers and view
 * models are created lazily by their getters and torn down by release. A chat server task, which
 * also depends on the master server info, is defined alongside the others.
 */
package com.baijiayun.brtm;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.context.BRTMSDKTaskQueue;
import com.baijiayun.brtm.context.IBRTMSDKContext;
import com.baijiayun.brtm.listener.IBRTMDocumentListener;
import com.baijiayun.brtm.listener.IBRTMRoomListener;
import com.baijiayun.brtm.listener.IBRTMShapeListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMIpAddress;
import com.baijiayun.brtm.models.BRTMRoomServerAdditionUserModel;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.chatresponse.BRTMResChatLoginModel;
import com.baijiayun.brtm.models.response.BRTMResRoomLoginModel;
import com.baijiayun.brtm.models.room.BRTMFeatureConfig;
import com.baijiayun.brtm.models.room.BRTMLoginModel;
import com.baijiayun.brtm.models.room.BRTMRoomInfo;
import com.baijiayun.brtm.models.room.LPEnterRoomNative;
import com.baijiayun.brtm.network.BRTMChatServer;
import com.baijiayun.brtm.network.BRTMMasterServer;
import com.baijiayun.brtm.network.BRTMRoomServer;
import com.baijiayun.brtm.network.BRTMWebServer;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMRxUtils;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;
import com.baijiayun.brtm.viewmodels.BRTMShapeViewModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import internal.socket.core.connection.SocketConnection;
import com.sdk.core.storage.prefs.PreferenceStore;
import internal.room.callbacks.MasterServerFailureListener;
import internal.room.callbacks.MasterServerLoginListener;
import internal.room.callbacks.RoomServerErrorListener;
import internal.room.callbacks.RoomServerLoginListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BRTMSDKContextImpl implements IBRTMSDKContext {
    private BRTMRoomServer roomServer;
    private BRTMChatServer chatServer;

    private BRTMConfig config;
    private BRTMWebServer webServer;
    private Context context;
    private IBRTMRoomListener roomListener;
    private IBRTMDocumentListener documentListener;
    private IBRTMShapeListener shapeListener;
    private BRTMUserModel currentUser;
    private LPEnterRoomNative.LPPartnerConfig partnerConfig;
    private BRTMRoomInfo roomInfo;

    private BRTMDocumentViewModel documentViewModel;
    private BRTMGlobalViewModel globalViewModel;
    private BRTMShapeViewModel shapeViewModel;
    private BRTMResChatLoginModel chatLoginModel;
    private String[] apiEndpoints;
    /**
     * Indexed by BRTMConstants.DEPLOY_TYPE.getType(), so that type must be 0, 1 or 2 to select one
     * of these three hosts.
     */
    private final String[] apiHosts = new String[]{
            "https://api-test.vendor.example",
            "https://api-beta.vendor.example",
            "https://api.vendor.example"
    };
    /**
     * Kept so that release can stop a queue that has started; it is replaced on each
     * createInitialTaskQueue call.
     */
    private BRTMSDKTaskQueue taskQueue;
    private BRTMRoomServerAdditionUserModel additionUserModel;
    private String currentIpAddress;
    private LPEnterRoomNative enterRoomData;


    /**
     * Non-null only after handleEnterRoomData finds a master server url; TaskItemMasterServer
     * fails with error 2000 while it is null.
     */
    private BRTMIpAddress ipAddress;
    private BRTMResRoomLoginModel roomLoginModel;
    private String partnerId;
    private BRTMLoginModel masterServerInfo;

    /**
     * Subscription of the room-info HTTP request started by TaskItemRoomInfo; release disposes it
     * so a late response does not write into a released context.
     */
    private Disposable loginDisposable;
    private String roomToken;
    private PreferenceStore preferenceStore;

    /**
     * The Android context is kept for the web server and the per-role preferences used to generate
     * a user number.
     */
    public BRTMSDKContextImpl(Context context) {
        this.context = context;
    }

    @Override
    public BRTMSDKTaskQueue createInitialTaskQueue(BRTMSDKTaskQueue.LPTaskQueueListener listener) {
        // The order matters: the master server task reads ipAddress, roomInfo, currentUser and
        // partnerConfig set by the room-info task, and the room server task reads
        // masterServerInfo, which must be set through setMasterServerInfo before it runs.
        taskQueue = new BRTMSDKTaskQueue(listener);
        taskQueue.addTaskItem(new TaskItemRoomInfo(null));
        taskQueue.addTaskItem(new TaskItemMasterServer(null));
        taskQueue.addTaskItem(new TaskItemRoomServer(null));
        return taskQueue;
    }

    @Override
    public void initConfig(BRTMConfig config) {
        this.config = config;
    }

    @Override
    public BRTMWebServer getBrtmWebServer() {
        if (webServer == null) {
            // Created on first use, so the deploy type must already be set by then; later changes
            // to it do not affect the cached instance.
            webServer = BRTMWebServer.getNewInstance(context, apiHosts[BRTMConstants.DEPLOY_TYPE.getType()]);
        }
        return webServer;
    }

    @Override
    public BRTMRoomServer getRoomServer() {
        if (roomServer == null) {
            roomServer = new BRTMRoomServer();
        }
        return roomServer;
    }

    @Override
    public BRTMChatServer getChatServer() {
        if (chatServer == null) {
            chatServer = new BRTMChatServer();
        }
        return chatServer;
    }

    @Override
    public void release() {
        // A queue still in its Initial state has not started, so it is only stopped once it has
        // run.
        if (taskQueue != null && taskQueue.getState() != BRTMSDKTaskQueue.TaskQueueState.Initial) {
            taskQueue.stop();
        }
        BRTMRxUtils.dispose(loginDisposable);
        // The server objects are destroyed but their fields keep pointing at them, unlike the view
        // models below, which are nulled so that their getters build fresh ones.
        if (roomServer != null)
            roomServer.destroy();
        if (chatServer != null) {
            chatServer.destroy();
        }
        if (documentViewModel != null) {
            documentViewModel.destroy();
            documentViewModel = null;
        }
        if (globalViewModel != null) {
            globalViewModel.destroy();
            globalViewModel = null;
        }
        if (shapeViewModel != null) {
            shapeViewModel.destroy();
            shapeViewModel = null;
        }
        roomListener = null;
        documentListener = null;
        shapeListener = null;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setRoomListener(IBRTMRoomListener roomListener) {
        this.roomListener = roomListener;
    }

    @Override
    public IBRTMRoomListener getRoomListener() {
        return roomListener;
    }

    @Override
    public void setDocumentListener(IBRTMDocumentListener documentListener) {
        this.documentListener = documentListener;
    }

    @Override
    public IBRTMDocumentListener getDocumentListener() {
        return documentListener;
    }

    @Override
    public void setShapeListener(IBRTMShapeListener shapeListener) {
        this.shapeListener = shapeListener;
    }

    @Override
    public IBRTMShapeListener getShapeListener() {
        return shapeListener;
    }


    @Override
    public BRTMGlobalViewModel getGlobalVM() {
        // Lazily built around this context, so the view model sees whatever session state exists
        // when it is used, not when it was created.
        if (globalViewModel == null)
            globalViewModel = new BRTMGlobalViewModel(this);
        return globalViewModel;
    }

    @Override
    public BRTMDocumentViewModel getDocumentVM() {
        if (documentViewModel == null)
            documentViewModel = new BRTMDocumentViewModel(this);
        return documentViewModel;
    }

    @Override
    public BRTMShapeViewModel getShapeVM() {
        if (shapeViewModel == null)
            shapeViewModel = new BRTMShapeViewModel(this);
        return shapeViewModel;
    }


    @Override
    public BRTMUserModel getCurrentUser() {
        return currentUser;
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return partnerConfig;
    }

    @Override
    public BRTMRoomInfo getRoomInfo() {
        return roomInfo;
    }

    @Override
    public BRTMResRoomLoginModel getRoomLoginModel() {
        return roomLoginModel;
    }

    @Override
    public String getRoomToken() {
        return roomToken;
    }

    @Override
    public BRTMLoginModel getMasterServerInfo() {
        return masterServerInfo;
    }

    /**
     * Public setter used to hand the master server login result to the context; TaskItemRoomServer
     * and TaskItemChatServer both dereference this value.
     */
    public void setMasterServerInfo(BRTMLoginModel masterServerInfo) {
        this.masterServerInfo = masterServerInfo;
    }

    public void setRoomLoginModel(BRTMResRoomLoginModel roomLoginModel) {
        this.roomLoginModel = roomLoginModel;
    }

    /**
     * Turns the parsed enterRoomData into the session fields and always returns null. It must run
     * after parseRoomData, which writes the roomInfo and partnerConfig read here.
     */
    private BRTMError handleEnterRoomData() {
        this.partnerConfig = BRTMJsonUtils.parseJsonObject(enterRoomData.partnerConfig, LPEnterRoomNative.LPPartnerConfig.class);
        roomInfo = enterRoomData.roomInfo;
        partnerId = enterRoomData.partnerId;
        currentUser = new BRTMUserModel();
        currentUser.endType = BRTMConstants.BRTMClientType.Android;
        currentUser.status = BRTMConstants.BRTMUserState.Online;
        currentUser.avatar = enterRoomData.userData.avatar;
        currentUser.name = enterRoomData.userData.name;
        currentUser.groupId = enterRoomData.userData.groupId;
        // The role is set before getOrCreateUserNumber runs because that method names its
        // preference file after currentUser's role.
        currentUser.role = enterRoomData.userData.type;
        currentUser.number = getOrCreateUserNumber(enterRoomData.userData.number);
        roomToken = enterRoomData.token;

        // ipAddress is set only when the master server url is present. When it stays null, the
        // master server task fails with a "master server is null" error.
        if (partnerConfig != null && partnerConfig.ms != null && !TextUtils.isEmpty(partnerConfig.ms.url)) {
            ipAddress = new BRTMIpAddress();
            ipAddress.url = partnerConfig.ms.url;
        }

        // Overrides a global constant, so the URL affects every later reader of BASE_ANIM_PPT_URL,
        // not just this context.
        if (!TextUtils.isEmpty(partnerConfig.livePPTWebviewUrl)) {
            BRTMConstants.BASE_ANIM_PPT_URL = partnerConfig.livePPTWebviewUrl;
        }
        // Needs webServer to exist already; in the normal flow TaskItemRoomInfo.run has created it
        // through getBrtmWebServer.
        applyServerEndpoints();
        return null;
    }

    private void applyServerEndpoints() {
        // With no private domain the shared endpoints are used; otherwise the domain becomes a
        // subdomain prefix. Either way the array is indexed by the same deploy type as apiHosts.
        if (TextUtils.isEmpty(partnerConfig.privateDomain)) {
            apiEndpoints = new String[]{
                    "https://test-www.vendor.example/",
                    "https://beta-www.vendor.example/",
                    "https://www.vendor.example/"
            };
        } else {
            apiEndpoints = new String[]{
                    "https://" + partnerConfig.privateDomain + ".test-" + "at.vendor.example/",
                    "https://" + partnerConfig.privateDomain + ".beta-" + "at.vendor.example/",
                    "https://" + partnerConfig.privateDomain + ".at.vendor.example/",
            };
        }
        webServer.setBjyEndPoint(apiEndpoints[BRTMConstants.DEPLOY_TYPE.getType()]);
    }

    // Falls back to a locally generated number stored per role when none was given
    private String getOrCreateUserNumber(String number) {
        // Both an empty number and the literal "0" count as missing, and either one triggers the
        // stored or generated fallback.
        if (TextUtils.isEmpty(number) || number.equals("0")) {
            // The store is cached in a field, so only the role seen on the first call picks the
            // file; later calls in this context reuse it even if the role differs.
            if (preferenceStore == null) {
                preferenceStore = new PreferenceStore(context, "brtm_sp_usernumber" + currentUser.getRole().getRole());
            }
            number = preferenceStore.preferences.getString("userNumber", "");
            if (TextUtils.isEmpty(number)) {
                // The timestamp is scaled by 1000 and a random 0 to 999 is added, so millis 5 with
                // random 42 gives "5042". The last three digits hold the random part.
                number = String.valueOf(System.currentTimeMillis() * 1000 + new Random().nextInt(1000));
                // commit writes synchronously, so the number is stored before the method returns
                // and the same role gets the same number on later sessions.
                preferenceStore.preferences.edit().putString("userNumber", number).commit();
            }
        }
        return number;
    }


    public class TaskItemRoomInfo extends BRTMSDKTaskQueue.TaskItem<JsonObject> {
        public TaskItemRoomInfo(BRTMSDKTaskQueue.LPTaskItemListener itemListener) {
            super(itemListener);
        }

        @Override
        public String getTaskName() {
            return "php-getRoomInfo";
        }

        @Override
        public void run() {
            // The subscription result is stored in the outer loginDisposable, so release can
            // cancel this request.
            loginDisposable = getBrtmWebServer().getObservableOfEnterRoom(config)
                    .subscribe(this::onRoomInfoLoaded, this::onRoomInfoFailed);
        }

        private void onRoomInfoLoaded(JsonObject data) {
            BRTMLogger.d("getRoomInfo 1/3");
            JsonObject jsonObject = data.getAsJsonObject("data");
            // enterRoomData is parsed before parseRoomData because that method overwrites its
            // roomInfo, partnerConfig and featureConfig with the merged JSON.
            enterRoomData = BRTMJsonUtils.parseJsonObject(jsonObject, LPEnterRoomNative.class);
            parseRoomData(jsonObject);
            handleEnterRoomData();
            // setResult comes last, so the queue advances only after every session field the next
            // tasks read has been filled in.
            setResult(data);
        }

        private void onRoomInfoFailed(Throwable throwable) {
            // The task error carries the raw throwable message, while the room listener receives
            // the SDK error built from code 3000.
            setError(new BRTMError(-1,throwable.getMessage()));
            getRoomListener().onError(BRTMError.getNewError(3000));
        }
    }


    public class TaskItemMasterServer extends BRTMSDKTaskQueue.TaskItem<BRTMLoginModel> {
        private Disposable disposableOfLogin;
        private BRTMMasterServer masterServer;

        public TaskItemMasterServer(BRTMSDKTaskQueue.LPTaskItemListener itemListener) {
            super(itemListener);
        }

        @Override
        public String getTaskName() {
            return "ms";
        }

        public BRTMSDKContextImpl getSdkContext() {
            return BRTMSDKContextImpl.this;
        }

        @Override
        public void onCancel() {
            if (masterServer != null) {
                masterServer.disconnect();
                // Nulling the server makes the next run build a new connection from ipAddress
                // instead of reusing a disconnected one.
                masterServer = null;
            }
            BRTMRxUtils.dispose(disposableOfLogin);
        }

        @Override
        public void run() {
            // A server kept from an earlier run is reused; only a first run, or one after
            // onCancel, builds it from ipAddress.
            if (masterServer == null) {
                if (ipAddress == null) {
                    setError(new BRTMError(2000, "master server is null"));
                    return;
                } else {
                    masterServer = new BRTMMasterServer(ipAddress.url, null);
                    masterServer.setWSListener(new MasterServerFailureListener(this));
                }
            }

            // An already connected socket is dropped first so that connect below always starts a
            // fresh connection.
            if (masterServer.getWSConnectionState() == SocketConnection.ConnectionState.Connected) {
                masterServer.disconnect();
            }
            try {
                masterServer.connect();
            } catch (Exception e) {
                masterServer.disconnect();
                setError(BRTMError.getNewError(1001));
                e.printStackTrace();
                return;
            }

            currentIpAddress = masterServer.getCurrentIpAddress();

            // The login listener is subscribed before login is sent, so a reply that arrives right
            // after the send already has a subscriber.
            disposableOfLogin = masterServer.getObservableOfLogin().subscribe(new MasterServerLoginListener(this));

            masterServer.login(roomInfo.roomId, "", String.valueOf(currentUser.number), currentUser.role,
                    2,
                    roomInfo.linkCapability,
                    partnerConfig.liveUDPForeignProxy,
                    partnerConfig.liveTCPForeignProxy,
                    roomInfo.audioCodec,
                    roomInfo.webRTCType,
                    partnerConfig.msConfig,
                    partnerId);
        }

    }

    public class TaskItemRoomServer extends BRTMSDKTaskQueue.TaskItem<BRTMResRoomLoginModel> {
        private Disposable disposableOfLogin;
        private Disposable disposableOfTimeOut;

        public TaskItemRoomServer(BRTMSDKTaskQueue.LPTaskItemListener itemListener) {
            super(itemListener);
        }

        @Override
        public String getTaskName() {
            return "rs";
        }

        public BRTMSDKContextImpl getSdkContext() {
            return BRTMSDKContextImpl.this;
        }

        @Override
        public void onCancel() {
            BRTMRxUtils.dispose(disposableOfLogin);
            BRTMRxUtils.dispose(disposableOfTimeOut);
        }

        @Override
        public void run() {
            BRTMRoomServer brtmRoomServer = getRoomServer();
            // Same pattern as the master server task: drop a live connection, then reconfigure the
            // address and backup list before connecting.
            if (brtmRoomServer.getWSConnectionState() == SocketConnection.ConnectionState.Connected) {
                brtmRoomServer.disconnect();
            }
            brtmRoomServer.setAddress(masterServerInfo.roomServer.url);
            brtmRoomServer.setBackupIpAddrs(masterServerInfo.roomServerProxyList);
            // Stored in a field and also sent as signal_send_by in the common parameters, so every
            // room server request carries this user's id, group, number and role.
            additionUserModel = new BRTMRoomServerAdditionUserModel();
            additionUserModel.userId = String.valueOf(masterServerInfo.userId);
            additionUserModel.groupId = currentUser.groupId;
            additionUserModel.number = currentUser.number;
            additionUserModel.type = currentUser.role;

            HashMap<String, Object> params = new HashMap<>();
            params.put("class_id", roomInfo.roomId);
            // masterServerInfo.userId comes from the master server login, which is why this task
            // must follow TaskItemMasterServer.
            params.put("user_id", masterServerInfo.userId);
            params.put("signal_send_by", BRTMJsonUtils.toJsonObject(additionUserModel));
            brtmRoomServer.setInitCommonParams(params);

            try {
                brtmRoomServer.connect();
            } catch (Exception e) {
                brtmRoomServer.disconnect();
                setError(BRTMError.getNewError(1001));
                e.printStackTrace();
                return;
            }

            // Called only for its side effect: it makes sure the global view model exists before
            // the login result is handled.
            getGlobalVM();
            disposableOfLogin = brtmRoomServer.getObservableOfLogin().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RoomServerLoginListener(this, brtmRoomServer));
            brtmRoomServer.login(roomInfo.title, currentUser, roomToken, partnerId, true);

            // Failures are observed on the main thread, like the login reply, and both
            // subscriptions are disposed in onCancel.
            disposableOfTimeOut = brtmRoomServer.getObservableOfFailure()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new RoomServerErrorListener(this));
        }

    }

    public class TaskItemChatServer extends BRTMSDKTaskQueue.TaskItem<BRTMResChatLoginModel> {
        private Disposable disposableOfChat;

        public TaskItemChatServer(BRTMSDKTaskQueue.LPTaskItemListener itemListener) {
            super(itemListener);
        }

        @Override
        public String getTaskName() {
            return "cs";
        }

        @Override
        public void onCancel() {
            BRTMRxUtils.dispose(disposableOfChat);
        }

        @Override
        public void run() {
            // Assigns the shared chatServer field, so release destroys the instance this task
            // connected.
            chatServer = getChatServer();
            if (chatServer.getWSConnectionState() == SocketConnection.ConnectionState.Connected) {
                chatServer.disconnect();
            }
            chatServer.setAddress(masterServerInfo.chatServer.url);
            chatServer.setBackupIpAddrs(masterServerInfo.chatServerProxyList);
            // Unlike the other server tasks, connect is not wrapped here, so an exception from it
            // propagates out of run.
            chatServer.connect();
            disposableOfChat = chatServer.getObservableOfLogin().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onChatLoggedIn);
            chatServer.login(roomInfo.roomId, currentUser, partnerId);
        }

        private void onChatLoggedIn(BRTMResChatLoginModel data) {
            // A successful login resets the reconnect back-off so that a later drop starts
            // retrying from the initial delay.
            if (chatServer != null)
                chatServer.resetReconnectDelay();

            chatLoginModel = data;
            setResult(data);
        }
    }

    // Merges android_config into mobile_config, then spreads the values over class_data, partner_config and feature_config
    public void parseRoomData(JsonObject dynamicData) {

        JsonObject partnerConfigJson = dynamicData.getAsJsonObject("partner_config");
        JsonObject mobileConfigJson = null;
        if (partnerConfigJson.has("mobile_config")) {
            mobileConfigJson = partnerConfigJson.getAsJsonObject("mobile_config");
            if (partnerConfigJson.has("android_config")) {
                JsonObject androidConfigJson = partnerConfigJson.getAsJsonObject("android_config");

                for (Map.Entry<String, JsonElement> s : androidConfigJson.entrySet()) {
                    mobileConfigJson.add(s.getKey(), s.getValue());
                }
            }
        }

        JsonObject classData = dynamicData.getAsJsonObject("class_data");
        if (mobileConfigJson != null) {
            for (Map.Entry<String, JsonElement> p : mobileConfigJson.entrySet()) {
                if (classData.has(p.getKey())) {
                    classData.add(p.getKey(), p.getValue());
                }
                partnerConfigJson.add(p.getKey(), p.getValue());
            }
        }
        // roomInfo is parsed after the mobile overrides are applied but before class_data is
        // copied into partner_config, so it reflects the merged class values.
        enterRoomData.roomInfo = BRTMJsonUtils.parseJsonObject(classData, BRTMRoomInfo.class);

        for (Map.Entry<String, JsonElement> p : classData.entrySet()) {
            // Only keys that partner_config already has are overwritten, so class_data adds no new
            // fields to the partner config.
            if (partnerConfigJson.has(p.getKey())) {
                partnerConfigJson.add(p.getKey(), p.getValue());
            }
        }

        enterRoomData.partnerConfig = partnerConfigJson;

        JsonObject featureConfigJson = dynamicData.getAsJsonObject("feature_config");
        for (Map.Entry<String, JsonElement> p : partnerConfigJson.entrySet()) {
            // feature_config likewise takes only keys it already defines, so its field set stays
            // the same and only the values change.
            if (featureConfigJson.has(p.getKey())) {
                featureConfigJson.add(p.getKey(), p.getValue());
            }
        }

        enterRoomData.featureConfig = BRTMJsonUtils.parseJsonObject(featureConfigJson, BRTMFeatureConfig.class);

    }

}
