/*
 * Contract for the SDK's shared context, through which components reach the Android Context, the
 * global, document and shape view models, the chat, room and web servers, room and login data, and
 * the current user. Listeners for rooms, documents and shapes are stored through matching getter
 * and setter pairs. createInitialTaskQueue returns a task queue wired to the caller's queue
 * listener.
 */
package com.baijiayun.brtm.context;

import android.content.Context;

import com.baijiayun.brtm.listener.IBRTMDocumentListener;
import com.baijiayun.brtm.listener.IBRTMRoomListener;
import com.baijiayun.brtm.listener.IBRTMShapeListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.response.BRTMResRoomLoginModel;
import com.baijiayun.brtm.models.room.BRTMLoginModel;
import com.baijiayun.brtm.models.room.BRTMRoomInfo;
import com.baijiayun.brtm.models.room.LPEnterRoomNative;
import com.baijiayun.brtm.network.BRTMRoomServer;
import com.baijiayun.brtm.network.BRTMWebServer;
import com.baijiayun.brtm.network.interfaces.ChatServer;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;
import com.baijiayun.brtm.viewmodels.BRTMShapeViewModel;

public interface IBRTMSDKContext {

    /**
     * 获取上下文
     */
    Context getContext();

    /**
     * The listener gets the queue's start and finish callbacks and may pause the chain after any
     * item.
     */
    BRTMSDKTaskQueue createInitialTaskQueue(BRTMSDKTaskQueue.LPTaskQueueListener listener);

    /**
     * 获取总信息
     */
    BRTMGlobalViewModel getGlobalVM();

    /**
     * 获取文档信息
     */
    BRTMDocumentViewModel getDocumentVM();

    /**
     * 获取图形信息
     */
    BRTMShapeViewModel getShapeVM();


    /**
     * Returns the login model; its contents are set by the implementation.
     */
    BRTMLoginModel getMasterServerInfo();

    String getRoomToken();

    BRTMResRoomLoginModel getRoomLoginModel();

    ChatServer getChatServer();

    BRTMRoomServer getRoomServer();

    BRTMWebServer getBrtmWebServer();

    BRTMRoomInfo getRoomInfo();

    BRTMUserModel getCurrentUser();

    /**
     * Returns the nested partner config type from LPEnterRoomNative.
     */
    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    IBRTMDocumentListener getDocumentListener();

    /**
     * Replaces the document listener that getDocumentListener returns.
     */
    void setDocumentListener(IBRTMDocumentListener documentListener);

    IBRTMRoomListener getRoomListener();

    /**
     * Replaces the room listener that getRoomListener returns.
     */
    void setRoomListener(IBRTMRoomListener roomListener);

    IBRTMShapeListener getShapeListener();

    /**
     * Replaces the shape listener that getShapeListener returns.
     */
    void setShapeListener(IBRTMShapeListener shapeListener);

    void initConfig(BRTMConfig config);

    void release();

}
