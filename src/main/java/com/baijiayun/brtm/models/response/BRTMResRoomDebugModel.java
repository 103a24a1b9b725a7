/*
 * Gson model for a room debug message, mapping the same command_type, from, to and raw JSON data
 * keys as the pass-through command model.
 */
package com.baijiayun.brtm.models.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class BRTMResRoomDebugModel extends BRTMResRoomModel {


    @SerializedName("command_type")
    public String commandType;
    @SerializedName("from")
    public String from;
    @SerializedName("to")
    public String to;
    @SerializedName("data")
    public JsonObject data;
}
