/*
 * Holds one shape for a page of a document, parsed from the shape key next to page and doc_id.
 */
package com.baijiayun.brtm.models.shape;

import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomModel;

import com.google.gson.annotations.SerializedName;

/**
 * 单个图形数据
 */
public class BRTMResRoomShapeSingleModel extends BRTMResRoomModel {
    public int page;
    @SerializedName("doc_id")
    public String docId;
    public BRTMShapeModel shape;
}
