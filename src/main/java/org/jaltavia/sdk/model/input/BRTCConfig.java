/*
 * Bundles the values needed to initialise the SDK: app ID, room ID, user, signature and an Android
 * context.
 */
package org.jaltavia.sdk.model.input;

import android.content.Context;

import org.jaltavia.sdk.model.BRTCUser;

/**
 * BRTC初始化配置
 */
public class BRTCConfig {

    /**
     * 应用 ID
     */
    public String appId;

    /**
     * 房间 ID
     */
    public String roomId;

    /**
     * 用户信息
     */
    public BRTCUser user;

    /**
     * 用户签名
     */
    public String sign;



    /**
     * BoomCore sdk 需要用context
     */
    public Context context;

    /**
     * Stores every argument as given, without checks; the parameter order is appId, roomId, user,
     * sign, context.
     */
    public BRTCConfig(String appId,String roomId, BRTCUser user, String sign,Context context){
        this.roomId = roomId;
        this.user = user;
        this.sign = sign;
        this.appId = appId;
        this.context = context;
    }
}
