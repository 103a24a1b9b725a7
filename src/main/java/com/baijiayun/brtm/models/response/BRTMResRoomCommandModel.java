package com.baijiayun.brtm.models.response;

import e.e.b.t;
import e.e.b.e0.b_2;

/**
 *  透传
 */
public class BRTMResRoomCommandModel extends BRTMResRoomModel {

    /**
     * This marks which command the payload carries; the data field below is read according to it.
     */
    @b_2("command_type")
    public String commandType;
    @b_2("from")
    public String from;
    @b_2("to")
    public String to;
    /**
     * The payload is kept in its raw parsed form and interpreted only once commandType is known.
     */
    @b_2("data")
    public t data;
}
