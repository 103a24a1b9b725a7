/*
 * Gson model of a pass-through room message: on top of the shared room fields it holds a command
 * type, sender and receiver strings, and a raw JSON data object that callers interpret themselves.
 */
package com.baijiayun.brtm.models.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 *  透传
 */
public class BRTMResRoomCommandModel extends BRTMResRoomModel {

    @SerializedName("command_type")
    public String commandType;
    @SerializedName("from")
    public String from;
    @SerializedName("to")
    public String to;
    @SerializedName("data")
    public JsonObject data;
}
