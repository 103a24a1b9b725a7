package com.baijiayun.brtm.models.response;

import e.e.b.e0.b_2;

/**
 * The int flags default to 0 when absent in the response.
 */
public class BRTMResRoomLoginModel extends BRTMResRoomModel {

    @b_2("class_switch")
    public int switchClass;

    @b_2("user_count")
    public int userCount;

    @b_2("teacher_switchable")
    public int teacherSwitchable;

    /**
     * Unlike the fields around it, code and started carry no annotation.
     */
    public int code;
    @b_2("rtm_abilities")
    public int rtmAbilities;
    public boolean started;
}
