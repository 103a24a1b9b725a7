package com.baijiayun.brtm.models.response;

import e.e.b.t;
import e.e.b.e0.b_2;

/**
 * This has the same fields as BRTMResRoomCommandModel but is a separate type, so the two message
 * kinds can be told apart by class.
 */
public class BRTMResRoomDebugModel extends BRTMResRoomModel {


    @b_2("command_type")
    public String commandType;
    @b_2("from")
    public String from;
    @b_2("to")
    public String to;
    /**
     * The payload is kept raw, as in the command model.
     */
    @b_2("data")
    public t data;
}
