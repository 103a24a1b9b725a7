/*
 * Callbacks for document and whiteboard events: the document list, type and selected page, full,
 * added, deleted and updated document models, whiteboard page add and delete, the document service
 * being switched, and double taps. Each event arrives as its own call.
 */
package com.baijiayun.brtm.listener;

import com.baijiayun.brtm.models.doc.BRTMResRoomDocUpdateModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAddModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocDelModel;

public interface IBRTMDocumentListener {

    void onDocumentListChanged(String docId);

    void onDocumentTypeChanged(String docType);

    /**
     * The only page event here that carries data; the whiteboard page add and delete callbacks
     * take no arguments.
     */
    void onPageSelected(BRTMResRoomPageChangeModel roomPageChangeModel);

    void onAllDocumentsReceived(BRTMResRoomDocAllModel listModel);

    void onDocumentAdded(BRTMResRoomDocAddModel docAddModel);

    void onDocumentDeleted(BRTMResRoomDocDelModel docRemoveModel);

    void onDocumentUpdated(BRTMResRoomDocUpdateModel roomDocUpdateModel);

    /**
     * 当收到黑板增加页面广播
     */
    void onWhiteboardPageAdded();

    /**
     * 当收到黑板删除页面广播
     */
    void onWhiteboardPageDeleted();


    /**
     * 开启/关闭 白板文档服务回调
     */
    void onDocumentServiceEnable(boolean isEnable, String fromUserNumber);

    /**
     * 点击白板双击画笔
     */
    void onDoubleTapOnShape();

    /**
     * 白板区域双击
     */
    void onDoubleTapConfirmed();
}
