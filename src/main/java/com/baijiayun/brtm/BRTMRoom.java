/*
 * Entry point for one room session. It creates the SDK context, joins the room through its task
 * queue, keeps every document handed out by obtainDocument and passes messages to the room server.
 * createInstance returns null until setAppId has stored a non-empty id. Document sharing is one
 * bit of the room's RTM ability mask. enableDocument requests a change when the server state
 * differs, and a subscription made in the constructor detaches and destroys all documents when an
 * ability update clears that bit. leaveRoom disposes the subscription, destroys the documents and
 * releases the context.
 */
package com.baijiayun.brtm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.context.BRTMSDKTaskQueue;
import com.baijiayun.brtm.listener.IBRTMDocumentListener;
import com.baijiayun.brtm.listener.IBRTMRoomListener;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleRoomListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.util.BRTMRxUtils;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMDocumentManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class BRTMRoom implements IBRTMRoom {

    /**
     * Bit 0 of the ability mask. Abilities 3 (binary 11) have documents enabled; abilities 2
     * (binary 10) do not.
     */
    public static final int DOCUMENT_ENABLE_MASK = 1;
    /**
     * Static and shared by all instances; it must be set through setAppId before createInstance.
     */
    public static String sAppId;

    // 当前聊天室要显示的所有文档
    private List<BRTMDocument> brtmDocuments = new ArrayList<>();

    private BRTMSDKContextImpl sdkContext;
    private Context context;
    private BRTMDocumentViewModel docVM;
    /**
     * Starts as a default listener and is replaced by a fresh default one in leaveRoom.
     */
    private IBRTMRoomListener roomListener;
    /**
     * Set when the join task queue finishes. It makes repeated joinRoomWithConfig calls do nothing
     * until leaveRoom clears it.
     */
    private boolean isRoomJoined;

    private Disposable disposableOfRTMAbilitiesChange;

    public static BRTMRoom createInstance(Context context) {
        if (TextUtils.isEmpty(sAppId)) {
            Log.e("BRTM", "appId未初始化");
            return null;
        }
        return new BRTMRoom(context);
    }

    private BRTMRoom(Context context) {
        this.context = context;
        sdkContext = new BRTMSDKContextImpl(context);
        roomListener = new BRTMSimpleRoomListener();
        sdkContext.setRoomListener(roomListener);

        // Observed on the main thread because the handler removes views from their parents.
        disposableOfRTMAbilitiesChange = sdkContext.getRoomServer().getObservableOfRTMAbilitiesChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // When the document bit is cleared, every document this room handed out is
                    // detached from its parent, destroyed and forgotten.
                    boolean isDocumentEnable = (model.rtmAbilities & DOCUMENT_ENABLE_MASK) == DOCUMENT_ENABLE_MASK;
                    if (!isDocumentEnable) {
                        // 将文档从当前父View移除
                        for (BRTMDocument document : brtmDocuments) {
                            BRTMUtils.removeSelfFromParent(document.getView());
                            document.destroy();
                        }
                        brtmDocuments.clear();
                    }
                });
    }

    @Override
    public void enableDocumentService() {
        enableDocument(true);
    }

    /**
     * 禁用文档共享；此时其他人再操作文档，本地不会显示
     */
    @Override
    public void disableDocumentService() {
        enableDocument(false);
    }

    /**
     * getDocumentManager runs first so the document view model exists before document traffic
     * arrives. If the server state differs from the wanted one, an ability change with mask 1 or 0
     * is requested. If the service is already enabled, all documents are requested again. In every
     * case the local flag is set last.
     */
    private void enableDocument(boolean enable) {
        getDocumentManager();
        if (sdkContext.getRoomServer().isDocumentEnable() != enable) {
            sdkContext.getRoomServer().requestRTMAbilitiesChange(enable ? DOCUMENT_ENABLE_MASK : 0);
        } else if (enable) {
            sdkContext.getRoomServer().requestDocAllReq();
        }
        sdkContext.getRoomServer().setDocumentEnable(enable);
    }

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    @Override
    public BRTMUserModel getCurrentUser() {
        return sdkContext.getCurrentUser();
    }


    @Override
    public IBRTMDocumentManager getDocumentManager() {
        // Created on first use and cleared by leaveRoom, so the next call after leaving fetches a
        // new one from the context.
        if (docVM == null) {
            docVM = sdkContext.getDocumentVM();
        }
        return docVM;
    }

    /**
     * 使用配置进入教室
     *
     * @param brtmConfig 进入教室的配置
     */
    @Override
    public void joinRoomWithConfig(BRTMConfig brtmConfig) {
        // Joining again while joined is ignored.
        if (isRoomJoined) return;

        sdkContext.initConfig(brtmConfig);
        sdkContext.createInitialTaskQueue(new BRTMSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(BRTMSDKTaskQueue queue) {
            }

            @Override
            public void onTaskQueueFinished(BRTMSDKTaskQueue queue) {
                // The queue is stopped before the listener hears onRoomJoined. The joined flag is
                // set only after that callback returns.
                queue.stop();
                roomListener.onRoomJoined();
                isRoomJoined = true;

                if (sdkContext.getRoomServer().isDocumentEnable()) {
                    // 文档服务已开启时，通知文档监听并请求文档
                    getDocumentManager();
                    if (sdkContext.getDocumentListener() != null) {
                        sdkContext.getDocumentListener().onDocumentServiceEnable(true, "");
                    }
                    // 重新请求文档数据
                    sdkContext.getRoomServer().requestDocAllReq();
                }
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(BRTMSDKTaskQueue queue, BRTMSDKTaskQueue.TaskItem currentTaskItem) {
                boolean result = false;
                if (currentTaskItem.getError() != null) {
                    result = true;
                }
                return result;
            }

        }).start();
    }

    /**
     * 离开课堂
     */
    @Override
    public void leaveRoom() {
        // The old listener hears onLeaveRoom before it is swapped out. The context is released
        // before the new default listener is set on it.
        BRTMLogger.e("leaveRoom");
        if (roomListener != null) {
            roomListener.onLeaveRoom();
        }
        isRoomJoined = false;
        roomListener = new BRTMSimpleRoomListener();
        BRTMRxUtils.dispose(disposableOfRTMAbilitiesChange);
        for (BRTMDocument document : brtmDocuments) {
            document.destroy();
        }
        brtmDocuments.clear();
        sdkContext.release();
        sdkContext.setRoomListener(roomListener);
        docVM = null;
    }

    @Override
    public IBRTMDocument obtainDocument() {
        // Each call makes a new document and keeps it, so leaveRoom or a cleared document ability
        // can destroy it.
        BRTMDocument document = new BRTMDocument(context, sdkContext);
        brtmDocuments.add(document);
        return document;
    }

    @Override
    public void requestBroadcastMessageCache(String cmd) {
        sdkContext.getRoomServer().requestCustomBroadcastCache(cmd);
    }

    @Override
    public BRTMError sendMessage(String cmd, JsonPrimitive message, String to) {
        // The sender is always the current user's id.
        return sdkContext.getRoomServer().sendBRTMCommand(cmd, message, sdkContext.getCurrentUser().getUserId(), to);
    }

    @Override
    public BRTMError sendBroadcastMessage(String cmd, JsonElement message, boolean cache) {
        return sdkContext.getRoomServer().sendCustomBroadcast(cmd, message, cache);
    }

    @Override
    public void setDocumentListener(IBRTMDocumentListener listener) {
        // The document view model delivers the document events, so it is made here.
        getDocumentManager();
        sdkContext.setDocumentListener(listener);
    }

    @Override
    public void setRoomListener(IBRTMRoomListener roomListener) {
        this.roomListener = roomListener;
        sdkContext.setRoomListener(this.roomListener);
    }
}
