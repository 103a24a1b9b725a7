package com.baijiayun.brtm.models.response;

import e.e.b.e0.b_2;

/**
 * Only the id is sent, so the receiver must find and drop the matching document itself.
 */
public class BRTMResRoomDocDelModel extends BRTMResRoomModel {


    @b_2("doc_id")
    public String docId;
}
