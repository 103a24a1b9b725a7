/*
 * Local user identity: a numeric id stored as its decimal string, plus role, name and avatar. The
 * one-argument constructor sets the role to User.
 */
package com.baijiayun.brtm.models;

import com.baijiayun.brtm.context.BRTMConstants;

public class BRTMUserInfo {

    /**
     * Private and only ever set from an int, so 42 is stored as "42" and getUserId returns that
     * string.
     */
    private String userId;
    public BRTMConstants.BRTMUserRole userRole;
    public String userName;
    public String userAvatar;

    public BRTMUserInfo(int userId) {
        this(userId, BRTMConstants.BRTMUserRole.User);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = String.valueOf(userId);
    }

    public BRTMUserInfo(int userId, BRTMConstants.BRTMUserRole userRole) {
        this.userId = String.valueOf(userId);
        this.userRole = userRole;
    }

    public BRTMUserInfo(int userId, BRTMConstants.BRTMUserRole userRole, String userName, String userAvatar) {
        this.userId = String.valueOf(userId);
        this.userRole = userRole;
        this.userName = userName;
        this.userAvatar = userAvatar;
    }
}
