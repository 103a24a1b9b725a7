/*
 * Base Gson model for chat replies, holding the message_type key as messageType.
 */
package com.baijiayun.brtm.models.chatresponse;

import com.baijiayun.brtm.models.BRTMDataModel;

import com.google.gson.annotations.SerializedName;

public class BRTMResChatModel extends BRTMDataModel {

    @SerializedName("message_type")
    public String messageType;

}
