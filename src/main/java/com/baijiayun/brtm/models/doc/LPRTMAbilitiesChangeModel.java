/*
 * Room message carrying the rtm_abilities value as a single int.
 */
package com.baijiayun.brtm.models.doc;

import com.baijiayun.brtm.models.response.BRTMResRoomModel;

import com.google.gson.annotations.SerializedName;

public class LPRTMAbilitiesChangeModel extends BRTMResRoomModel {

    @SerializedName("rtm_abilities")
    public int rtmAbilities;

}
