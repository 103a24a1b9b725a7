/*
 * Implements IBRTMDocumentListener with an empty body for every callback, so a subclass overrides
 * only the events it needs and the rest are ignored.
 */
package com.baijiayun.brtm.listener.defalutImpl;

import com.baijiayun.brtm.listener.IBRTMDocumentListener;
import com.baijiayun.brtm.models.doc.BRTMResRoomDocUpdateModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAddModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocDelModel;

/**
 * No method here keeps state or does work, so an override does not need to call super.
 */
public class BRTMSimpleDocumentListener implements IBRTMDocumentListener {
    @Override
    public void onDocumentListChanged(String docId) {

    }

    @Override
    public void onDocumentTypeChanged(String docType) {

    }

    @Override
    public void onPageSelected(BRTMResRoomPageChangeModel roomPageChangeModel) {

    }

    @Override
    public void onAllDocumentsReceived(BRTMResRoomDocAllModel listModel) {

    }

    @Override
    public void onDocumentAdded(BRTMResRoomDocAddModel docAddModel) {

    }

    @Override
    public void onDocumentDeleted(BRTMResRoomDocDelModel docRemoveModel) {

    }

    @Override
    public void onDocumentUpdated(BRTMResRoomDocUpdateModel roomDocUpdateModel) {

    }

    @Override
    public void onWhiteboardPageAdded() {

    }

    @Override
    public void onWhiteboardPageDeleted() {

    }

    /**
     * Both the enable flag and the sender's user number are dropped here; override this to react
     * when the document service is switched on or off.
     */
    @Override
    public void onDocumentServiceEnable(boolean isEnable, String fromUserNumber) {

    }

    @Override
    public void onDoubleTapOnShape() {

    }

    @Override
    public void onDoubleTapConfirmed() {

    }
}
