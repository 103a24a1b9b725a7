/*
 * Carries one shape-deletion message, naming the page, document id and shape id on top of the
 * fields inherited from BRTMResRoomModel.
 */
package com.baijiayun.brtm.models.shape;

import com.baijiayun.brtm.models.response.BRTMResRoomModel;

import com.google.gson.annotations.SerializedName;

/**
 * 删除图形
 */
public class BRTMResRoomShapeDelModel extends BRTMResRoomModel {
    public int page;
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("shape_id")
    public String shapeId;
}
