package com.baijiayun.brtm.models.shape;

import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomModel;

import e.e.b.e0.b_2;

import java.util.List;

/**
 * 一次性收到大量图形数据
 */
public class BRTMResRoomShapeMultipleModel extends BRTMResRoomModel {
    /**
     * shapeList and shapeAppendList are separate keys, so either may be null when the payload
     * omits it.
     */
    public int page;
    @b_2("doc_id")
    public String docId;
    @b_2("shape_list")
    public List<BRTMShapeModel> shapeList;
    @b_2("shape_append_list")
    public List<BRTMShapeModel> shapeAppendList;
}
