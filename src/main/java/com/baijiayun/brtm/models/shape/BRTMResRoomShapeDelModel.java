package com.baijiayun.brtm.models.shape;

import com.baijiayun.brtm.models.response.BRTMResRoomModel;

import e.e.b.e0.b_2;

/**
 * 删除图形
 */
public class BRTMResRoomShapeDelModel extends BRTMResRoomModel {
    /**
     * Page of the document from which the shape is deleted.
     */
    public int page;
    @b_2("doc_id")
    public String docId;
    @b_2("shape_id")
    public String shapeId;
}
