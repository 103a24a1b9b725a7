/*
 * Declares the operations a paged document and whiteboard view offers: moving between pages,
 * loading the document list and host mapping, setting drawing tools and gesture options, erasing
 * shapes, taking a screenshot and exposing its Android view. Page moves report failure by
 * returning a BRTMError; WhiteboardPageController returns null on success and error 2004 for an
 * out-of-range target.
 */
package com.baijiayun.brtm;

import android.graphics.Bitmap;
import android.view.View;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;

import java.util.List;

public interface PageController {
    void applyPageChange(BRTMResRoomPageChangeModel model);

    void setDomainMapping(String cdnHost, List<String> hostList);

    void setDocuments(List<BRTMDocModel> allData);

    void setShapeFillEnabled(boolean isFill);

    void eraseSelectedShape();

    void destroy();

    int getCurrentPageIndex();

    Bitmap getScreenshotOfAllShape();

    int getTotalPage();

    BRTMError goToPage(int pageIndex);

    BRTMError pageStepBackward();

    BRTMError pageStepForward();

    void sendText(String text, String shapeId);

    void sendTextComplete();

    void setMaxPage(int maxPage);

    void setPageChangeInSync(boolean pageChangeInSync);

    void setPaintColor(int paintColor);

    void setPaintTextSize(int paintTextSize);

    void setShapeOperateMode(BRTMConstants.ShapeOperateMode shapeOperateMode);

    void setShapeStrokeWidth(float strokeWidth);

    void setShapeType(BRTMConstants.ShapeType shapeType);

    void setUserScrollEnable(boolean scrollEnable);

    void setZoomEnable(boolean zoomEnable);

    void eraseAllShapes();

    View getView();

    /**
     * WhiteboardPageController passes this listener through its adapter to every page view that
     * adapter binds.
     */
    void setShapeSyncListener(ShapeSyncListener shapeListener);

}
