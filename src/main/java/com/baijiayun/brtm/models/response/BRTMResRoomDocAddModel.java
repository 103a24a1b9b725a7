/*
 * Gson model for a room message announcing an added document, carried under the doc key.
 */
package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.doc.BRTMDocumentModel;

import com.google.gson.annotations.SerializedName;

public class BRTMResRoomDocAddModel extends BRTMResRoomModel {


    @SerializedName("doc")
    public BRTMDocumentModel doc;
}
