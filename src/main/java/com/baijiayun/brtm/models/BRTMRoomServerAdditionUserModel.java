/*
 * User fields mapped by Gson from the keys id, number, type, group and end_type, with no name or
 * avatar.
 */
package com.baijiayun.brtm.models;

import com.baijiayun.brtm.context.BRTMConstants;

import com.google.gson.annotations.SerializedName;

public class BRTMRoomServerAdditionUserModel {
    @SerializedName("id")
    public String userId;
    @SerializedName("number")
    public String number;
    @SerializedName("type")
    public BRTMConstants.BRTMUserRole type;
    @SerializedName("group")
    public int groupId;
    /**
     * Stays Android unless the input sets end_type, because Gson runs the default constructor.
     */
    @SerializedName("end_type")
    public BRTMConstants.BRTMClientType endType = BRTMConstants.BRTMClientType.Android;
}
