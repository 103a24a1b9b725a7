/*
 * Gson model for a room message that lists the documents together with the current position:
 * document id, step, page id and page. Integer keys missing from the JSON leave those fields at 0.
 */
package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.doc.BRTMDocumentModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BRTMResRoomDocAllModel extends BRTMResRoomModel {


    @SerializedName("doc_id")
    public String docId;
    @SerializedName("step")
    public int step;
    @SerializedName("page_id")
    public int pageId;
    @SerializedName("page")
    public int page;
    @SerializedName("doc_list")
    public List<BRTMDocumentModel> docList;

}
