/*
 * Room user parsed by Gson and exposed through the IUserModel getters; joinTime has no key
 * mapping. setUser copies identity from another instance, and equals matches on userId or number,
 * so collections find a user by either key.
 */
package com.baijiayun.brtm.models;

import android.text.TextUtils;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.imodels.IUserModel;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Map;

public class BRTMUserModel extends BRTMDataModel implements IUserModel {

    @SerializedName("id")
    public String userId;
    @SerializedName("number")
    public String number;
    @SerializedName("type")
    public BRTMConstants.BRTMUserRole role;
    @SerializedName("group")
    public int groupId;
    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;
    /**
     * Accepts both end_type and endType in input; webrtc_info and session_id likewise accept their
     * camelCase forms.
     */
    @SerializedName(value = "end_type", alternate = "endType")
    public BRTMConstants.BRTMClientType endType;
    @SerializedName(value = "webrtc_info", alternate = "webrtcInfo")
    public Map<String, Object> webRTCInfo;
    @SerializedName("camera_cover")
    public String cameraCover;
    @SerializedName(value = "session_id", alternate = "sessionId")
    public String session;
    // locale Params
    public Date joinTime;

    @SerializedName("status")
    public BRTMConstants.BRTMUserState status;
    public BRTMUserModel() {
    }

    public BRTMUserModel(String userId) {
        this.userId = userId;
    }

    /**
     * Copies userId, number, role, name, avatar, endType and the webRTCInfo map reference, which
     * is shared rather than copied. groupId, cameraCover, session, joinTime and status keep their
     * current values. A null userModel throws NullPointerException.
     */
    public void setUser(BRTMUserModel userModel) {
        this.userId = userModel.userId;
        this.number = userModel.number;
        this.role = userModel.role;
        this.name = userModel.name;
        this.avatar = userModel.avatar;
        this.endType = userModel.endType;
        this.webRTCInfo = userModel.webRTCInfo;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public BRTMConstants.BRTMUserRole getRole() {
        return role;
    }

    @Override
    public int getGroup() {
        return groupId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public BRTMConstants.BRTMClientType getEndType() {
        return endType;
    }


    @Override
    public Map<String, Object> getWebRTCInfo() {
        return webRTCInfo;
    }

    /**
     * Returns this same instance, not a copy.
     */
    public BRTMUserModel getUser() {
        return this;
    }

    @Override
    public String toString() {
        // The label reads LPUserModel and prints role as type; cameraCover, session, status and
        // webRTCInfo are left out.
        return "LPUserModel{" +
                "userId='" + userId + '\'' +
                ", number='" + number + '\'' +
                ", type=" + role +
                ", name='" +
                name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", endType=" + endType +
                ", groupId=" + groupId +
                '}';
    }

    /**
     * Two users are equal when userId matches OR number matches, so either field alone is enough.
     * A field that is null on this user matches nothing.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof BRTMUserModel) {
            BRTMUserModel user = (BRTMUserModel) obj;
            // A user with userId "7" and a null number equals any user whose userId is "7", even
            // if their numbers differ. TextUtils.equals is true for two nulls, so the null check
            // stops two users with null ids from matching.
            if (userId != null && TextUtils.equals(userId, user.userId)) return true;
            if (number != null && TextUtils.equals(number, user.number)) return true;
        }
        return false;
    }

    /**
     * Constant, because users equal through userId or through number alone must share a hash code.
     */
    @Override
    public int hashCode() {
        // Every instance lands in the same hash bucket, so HashMap and HashSet lookups fall back
        // to scanning with equals.
        return 0;
    }
}
