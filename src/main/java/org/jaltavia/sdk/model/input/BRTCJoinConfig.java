/*
 * Holds the token, room ID and user for joining a room.
 */
package org.jaltavia.sdk.model.input;

import org.jaltavia.sdk.model.BRTCUser;

/**
 * BRTC 的 房间信息
 */
public class BRTCJoinConfig {
    /**
     * 令牌
     */
    public String token;

    /**
     * 房间 ID
     */
    public String roomId;

    /**
     * 用户信息
     */
    public BRTCUser user;

    /**
     * 房间名字
     */
    public String roomName;

    /**
     * roomName is not set here and stays null unless it is assigned afterwards.
     */
    public BRTCJoinConfig(String token, String roomId, BRTCUser user) {
        this.token = token;
        this.roomId = roomId;
        this.user = user;
    }
}
