/*
 * Snapshot of room state handed up from native code. The private annotated constructor is the only
 * way to create it, and it takes all raw values in one call. Unlike RoomState, the switches are
 * primitive booleans, so every flag has a definite true or false value. The permission arrives as
 * a String and is wrapped in a VloudUser.Permission during construction. After that the object is
 * a plain mutable holder whose setters change only these Java fields.
 */
package org.dalsano.webrtc.sdk.bean;

import org.dalsano.webrtc.CalledByNative;
import org.dalsano.webrtc.sdk.VloudUser;

public class VloudRoomInfo {
    private String roomId;
    private String callId;
    private String localUserId;
    /**
     * Counts and limits are stored exactly as passed. Nothing relates total to limit or checks
     * their ranges.
     */
    private int total;
    private boolean report;
    /**
     * The three time values are longs stored unchanged, and this class does no arithmetic on them.
     */
    private long startup;
    private long duration;
    private long lastTime;
    private int limit;
    private int msgSeq;

    private String creatorId;
    private String masterId;

    private boolean audioOff;

    private boolean videoOff;
    private boolean msgOff;
    private boolean secret;
    private boolean doorOpen;
    private boolean lock;
    private boolean selfOpenAudio;

    /**
     * Built from the permission string in the constructor, so it is non-null after construction
     * unless setPermission later stores null.
     */
    private VloudUser.Permission permission;


    /**
     * Argument order must match the native caller exactly. Many neighbours share a type: startup,
     * duration and lastTime are all long, and audioOff through selfOpenAudio are seven booleans. A
     * swap would therefore still compile.
     */
    @CalledByNative
    private VloudRoomInfo(String roomId, String callId, String localUserId, int total, boolean report,
                          long startup, long duration, long lastTime, int limit, int msgSeq, String creatorId,
                          String masterId, boolean audioOff, boolean videoOff, boolean msgOff, boolean secret,
                          boolean doorOpen, boolean lock, boolean selfOpenAudio, String permission) {
        this.roomId = roomId;
        this.callId = callId;
        this.localUserId = localUserId;
        this.total = total;
        this.report = report;
        this.startup = startup;
        this.duration = duration;
        this.lastTime = lastTime;
        this.limit = limit;
        this.msgSeq = msgSeq;
        this.creatorId = creatorId;
        this.masterId = masterId;
        this.audioOff = audioOff;
        this.videoOff = videoOff;
        this.msgOff = msgOff;
        this.secret = secret;
        this.doorOpen = doorOpen;
        this.lock = lock;
        this.selfOpenAudio = selfOpenAudio;
        // The only conversion in the constructor; every other argument is stored unchanged.
        this.permission = new VloudUser.Permission(permission);
    }

    public String getCallId() {
        return callId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public long getDuration() {
        return duration;
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getLimit() {
        return limit;
    }

    public String getLocalUserId() {
        return localUserId;
    }

    public String getMasterId() {
        return masterId;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    /**
     * Returns the held instance, not a copy.
     */
    public VloudUser.Permission getPermission() {
        return permission;
    }

    public String getRoomId() {
        return roomId;
    }

    public long getStartup() {
        return startup;
    }

    public int getTotal() {
        return total;
    }

    public boolean isAudioOff() {
        return audioOff;
    }

    public boolean isDoorOpen() {
        return doorOpen;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isMsgOff() {
        return msgOff;
    }

    public boolean isReport() {
        return report;
    }

    public boolean isSecret() {
        return secret;
    }

    public boolean isSelfOpenAudio() {
        return selfOpenAudio;
    }

    public boolean isVideoOff() {
        return videoOff;
    }

    public void setAudioOff(boolean audioOff) {
        this.audioOff = audioOff;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setDoorOpen(boolean doorOpen) {
        this.doorOpen = doorOpen;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLocalUserId(String localUserId) {
        this.localUserId = localUserId;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setMsgOff(boolean msgOff) {
        this.msgOff = msgOff;
    }

    public void setMsgSeq(int msgSeq) {
        this.msgSeq = msgSeq;
    }

    /**
     * Replaces the wrapped permission outright. Null is accepted and later returned by
     * getPermission.
     */
    public void setPermission(VloudUser.Permission permission) {
        this.permission = permission;
    }

    public void setReport(boolean report) {
        this.report = report;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public void setSelfOpenAudio(boolean selfOpenAudio) {
        this.selfOpenAudio = selfOpenAudio;
    }

    public void setStartup(long startup) {
        this.startup = startup;
    }

    /**
     * Any int is stored. Nothing keeps it consistent with limit.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public void setVideoOff(boolean videoOff) {
        this.videoOff = videoOff;
    }
}
