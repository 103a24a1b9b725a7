package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.doc.BRTMDocumentModel;

import e.e.b.e0.b_2;

/**
 * This holds one newly added document, alongside the sender and class fields inherited from
 * BRTMResRoomModel.
 */
public class BRTMResRoomDocAddModel extends BRTMResRoomModel {


    @b_2("doc")
    public BRTMDocumentModel doc;
}
