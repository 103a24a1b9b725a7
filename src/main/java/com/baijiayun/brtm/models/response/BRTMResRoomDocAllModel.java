package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.doc.BRTMDocumentModel;

import e.e.b.e0.b_2;

import java.util.List;

/**
 * This is a full document snapshot: the whole doc list plus the current position given by docId,
 * page, pageId and step.
 */
public class BRTMResRoomDocAllModel extends BRTMResRoomModel {


    @b_2("doc_id")
    public String docId;
    /**
     * The int fields default to 0 when absent, so 0 cannot be told apart from a missing value.
     */
    @b_2("step")
    public int step;
    @b_2("page_id")
    public int pageId;
    @b_2("page")
    public int page;
    @b_2("doc_list")
    public List<BRTMDocumentModel> docList;

}
