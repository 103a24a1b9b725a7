/*
 * Gson model of a chat login reply: a numeric code plus the messages read from the message_list
 * key.
 */
package com.baijiayun.brtm.models.chatresponse;

import com.baijiayun.brtm.models.BRTMMessageModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BRTMResChatLoginModel extends BRTMResChatModel {

    @SerializedName("code")
    public int code;
    @SerializedName("message_list")
    public List<BRTMMessageModel> messageList;
}
