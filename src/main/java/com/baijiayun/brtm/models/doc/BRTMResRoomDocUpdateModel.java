/*
 * Room message for a document update, carrying doc_id, the extra display state and a visible flag.
 */
package com.baijiayun.brtm.models.doc;

import com.baijiayun.brtm.models.response.BRTMResRoomModel;

import com.google.gson.annotations.SerializedName;

public class BRTMResRoomDocUpdateModel extends BRTMResRoomModel {

    @SerializedName("doc_id")
    public String docId;

    @SerializedName("extra")
    public BRTMDocExtraModel docUpdateExtraModel;

    public boolean visible;
}
