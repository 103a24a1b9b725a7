package com.baijiayun.brtm.models.response;

import e.e.b.e0.b_2;

/**
 * This gives the target whiteboard as a document id plus a page id.
 */
public class BRTMResRoomWhiteboardModel extends BRTMResRoomModel {


    @b_2("doc_id")
    public String docId;
    @b_2("page_id")
    public int pageId;
}
