/*
 * Gson model for a room whiteboard message naming a document id and page id.
 */
package com.baijiayun.brtm.models.response;

import com.google.gson.annotations.SerializedName;

public class BRTMResRoomWhiteboardModel extends BRTMResRoomModel {


    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page_id")
    public int pageId;
}
