/*
 * Holds a bulk shape message for one page of a document, with two separate lists from shape_list
 * and shape_append_list; either stays null when its key is absent.
 */
package com.baijiayun.brtm.models.shape;

import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 一次性收到大量图形数据
 */
public class BRTMResRoomShapeMultipleModel extends BRTMResRoomModel {
    public int page;
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("shape_list")
    public List<BRTMShapeModel> shapeList;
    @SerializedName("shape_append_list")
    public List<BRTMShapeModel> shapeAppendList;
}
