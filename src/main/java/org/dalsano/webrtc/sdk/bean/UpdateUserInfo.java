/*
 * Carries a user's nickname, permission, extend info and info strings between Java and native
 * code. Native code can create it through the annotated constructor and read it through the
 * getters. The fields are public and start as null, and the constructor stores its arguments
 * unchanged.
 */
package org.dalsano.webrtc.sdk.bean;

import org.dalsano.webrtc.CalledByNative;

public class UpdateUserInfo {
    public String nickName = null;
    public String permission = null;
    public String extendInfo = null;
    public String info = null;

    @CalledByNative
    public UpdateUserInfo(String nickName, String permission, String extendInfo, String info) {
        this.nickName = nickName;
        this.permission = permission;
        this.extendInfo = extendInfo;
        this.info = info;
    }

    @CalledByNative
    public String getExtendInfo() {
        return extendInfo;
    }

    @CalledByNative
    public String getInfo() {
        return info;
    }

    @CalledByNative
    public String getNickName() {
        return nickName;
    }

    @CalledByNative
    public String getPermission() {
        return permission;
    }
}
