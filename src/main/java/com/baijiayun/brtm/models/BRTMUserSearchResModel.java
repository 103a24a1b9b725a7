/*
 * Room response whose result list holds the matched BRTMUserModel users.
 */
package com.baijiayun.brtm.models;

import com.baijiayun.brtm.models.response.BRTMResRoomModel;

import java.util.List;

public class BRTMUserSearchResModel extends BRTMResRoomModel {
    public List<BRTMUserModel> result;

}
