/*
 * Gson model of a signal's sender: id, group and number, plus the client type and role, which are
 * mapped from end_type and type onto BRTMConstants enums.
 */
package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMDataModel;

import com.google.gson.annotations.SerializedName;

public class BRTMResSignalSenderModel extends BRTMDataModel {
    public String id;
    public int group;
    public String number;
    @SerializedName("end_type")
    public BRTMConstants.BRTMClientType clientType;
    @SerializedName("type")
    public BRTMConstants.BRTMUserRole role;
}
