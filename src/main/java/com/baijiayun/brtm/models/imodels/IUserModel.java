/*
 * Serializable read-only view of a user: name, number, avatar, group, user id, a WebRTC info map,
 * and role and client type as BRTMConstants enums.
 */
package com.baijiayun.brtm.models.imodels;

import com.baijiayun.brtm.context.BRTMConstants;

import java.io.Serializable;
import java.util.Map;

public interface IUserModel extends Serializable {

    String getName();

    String getNumber();

    String getAvatar();

    /**
     * {@link BRTMConstants.BRTMUserRole}
     */
    BRTMConstants.BRTMUserRole getRole();

    int getGroup();

    Map<String, Object> getWebRTCInfo();

    String getUserId();

    BRTMConstants.BRTMClientType getEndType() ;
}
