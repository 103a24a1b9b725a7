/*
 * Callback for shape changes, each passed with whiteboard view info, or for erasure with a
 * document id and page; WhiteboardPagerAdapter gives it to each page view it binds.
 */
package com.baijiayun.brtm;

import com.baijiayun.brtm.models.BRTMWhiteboardViewInfo;
import com.baijiayun.brtm.ppt.shape.Shape;

import java.util.List;

public interface ShapeSyncListener {
    void shapeUpdate(List<Shape> shapes, BRTMWhiteboardViewInfo view);

    void sendShape(Shape shape,BRTMWhiteboardViewInfo view);

    void sendShapeAppend(Shape shape,BRTMWhiteboardViewInfo view,int index);

    void eraseShape(Shape shape, String docId, int page);

    void laserShapeUpdate(Shape shape,BRTMWhiteboardViewInfo view);
}
