/*
 * Base Gson model shared by the room response classes, holding the common message fields: sender
 * id, sender details, message type, class id and user group. The IResRoomBaseModel getters return
 * these fields directly, so code can read any subclass through the interface without knowing its
 * concrete type.
 */
package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.BRTMDataModel;
import com.baijiayun.brtm.models.imodels.IResRoomBaseModel;

import com.google.gson.annotations.SerializedName;

public class BRTMResRoomModel extends BRTMDataModel implements IResRoomBaseModel {

    @SerializedName("user_id")
    public String userId;
    @SerializedName("signal_send_by")
    public BRTMResSignalSenderModel signalSenderModel;
    @SerializedName("message_type")
    public String messageType;
    @SerializedName("class_id")
    public String classId;
    /**
     * Filled from the user_group key even though the field is named groupId.
     */
    @SerializedName("user_group")
    public int groupId;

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
