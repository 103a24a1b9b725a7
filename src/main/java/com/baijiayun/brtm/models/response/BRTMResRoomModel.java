package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.BRTMDataModel;
import com.baijiayun.brtm.models.imodels.IResRoomBaseModel;

import e.e.b.e0.b_2;

/**
 * This is the base of the room responses: it supplies the sender, message type and class id
 * through IResRoomBaseModel.
 */
public class BRTMResRoomModel extends BRTMDataModel implements IResRoomBaseModel {

    @b_2("user_id")
    public String userId;
    @b_2("signal_send_by")
    public BRTMResSignalSenderModel signalSenderModel;
    @b_2("message_type")
    public String messageType;
    @b_2("class_id")
    public String classId;
    /**
     * The group defaults to 0 when the response omits it.
     */
    @b_2("user_group")
    public int groupId;

    /**
     * The sender id comes from user_id, not from signalSenderModel.id, and the two are read
     * separately.
     */
    @Override
    public String getSenderUserId() {
        return userId;
    }

    @Override
    public BRTMResSignalSenderModel getSignalSender() {
        return signalSenderModel;
    }

    @Override
    public String getMessageType() {
        return messageType;
    }

    @Override
    public String getClassId() {
        return classId;
    }
}
