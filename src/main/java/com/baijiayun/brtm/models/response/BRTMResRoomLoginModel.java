/*
 * Gson model for the room login reply; flags such as class_switch and teacher_switchable arrive as
 * ints, while started maps from a JSON boolean and code from its bare key.
 */
package com.baijiayun.brtm.models.response;

import com.google.gson.annotations.SerializedName;

public class BRTMResRoomLoginModel extends BRTMResRoomModel {

    @SerializedName("class_switch")
    public int switchClass;

    @SerializedName("user_count")
    public int userCount;

    @SerializedName("teacher_switchable")
    public int teacherSwitchable;

    public int code;
    @SerializedName("rtm_abilities")
    public int rtmAbilities;
    public boolean started;
}
