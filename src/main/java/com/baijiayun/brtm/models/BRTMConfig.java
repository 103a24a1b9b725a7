/*
 * Bundles the room id, user info and sig string, all set together by the constructor and left
 * public.
 */
package com.baijiayun.brtm.models;

public class BRTMConfig {
    public String roomId;
    public BRTMUserInfo userInfo;
    public String sig;

    public BRTMConfig(String roomId, BRTMUserInfo userInfo, String sig) {
        this.roomId = roomId;
        this.userInfo = userInfo;
        this.sig = sig;
    }
}
