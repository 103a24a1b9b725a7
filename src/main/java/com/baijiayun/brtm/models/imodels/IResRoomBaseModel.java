/*
 * Read-only view of a room message: signal sender, message type, sender user id and class id.
 */
package com.baijiayun.brtm.models.imodels;

import com.baijiayun.brtm.models.response.BRTMResSignalSenderModel;

public interface IResRoomBaseModel {

    BRTMResSignalSenderModel getSignalSender();

    String getMessageType();

    String getSenderUserId();

    String getClassId();
}
