/*
 * Plain holder of room feature switches, with a setter for each field and getters that return the
 * stored values. Every field keeps its Java default (0, false or null) until a setter runs.
 * Nothing validates the values or links one to another. enableRecordCourse can be read through two
 * getters that always agree.
 */
package com.baijiayun.brtm.models.room;

public class BRTMFeatureConfig {
    /**
     * Held as a plain int; this class gives it no meaning and no range check.
     */
    private int doodlePointsEncodeType;
    private boolean disableSpeakingRequest;
    /**
     * Stored separately from disableSpeakingRequest, so setting one never changes the other.
     */
    private String disableSpeakingRequestReason;
    private boolean enableComment;
    private boolean enableShare;
    private boolean enableVideoOn;
    private boolean enableGift;
    private boolean enableRecordCourse;
    private boolean enableCallHelp;
    private boolean enableDataWarehouse;


    public String getDisableSpeakingRequestReason() {
        return disableSpeakingRequestReason;
    }

    public int getDoodlePointsEncodeType() {
        return doodlePointsEncodeType;
    }

    /**
     * Returns enableDataWarehouse; callers must use this exact method name.
     */
    public boolean iDataWarehousesEnable() {
        return enableDataWarehouse;
    }

    public boolean isCallHelpEnable() {
        return enableCallHelp;
    }

    public boolean isCommentEnable() {
        return enableComment;
    }

    /**
     * True means speaking requests are turned off, which is the opposite sense of the enable
     * getters.
     */
    public boolean isDisableSpeakingRequest() {
        return disableSpeakingRequest;
    }

    /**
     * Reads the same field as isRecordCourseEnable, so the two always return the same value.
     */
    public boolean isEnableRecordCourse() {
        return enableRecordCourse;
    }

    public boolean isEnableVideoOn() {
        return enableVideoOn;
    }

    public boolean isGiftEnable() {
        return enableGift;
    }

    /**
     * Reads the same field as isEnableRecordCourse.
     */
    public boolean isRecordCourseEnable() {
        return enableRecordCourse;
    }

    public boolean isShareEnable() {
        return enableShare;
    }

    public void setDisableSpeakingRequest(boolean disableSpeakingRequest) {
        this.disableSpeakingRequest = disableSpeakingRequest;
    }

    public void setDisableSpeakingRequestReason(String disableSpeakingRequestReason) {
        this.disableSpeakingRequestReason = disableSpeakingRequestReason;
    }

    public void setDoodlePointsEncodeType(int doodlePointsEncodeType) {
        this.doodlePointsEncodeType = doodlePointsEncodeType;
    }

    public void setEnableCallHelp(boolean enableCallHelp) {
        this.enableCallHelp = enableCallHelp;
    }

    public void setEnableComment(boolean enableComment) {
        this.enableComment = enableComment;
    }

    public void setEnableDataWarehouse(boolean enableDataWarehouse) {
        this.enableDataWarehouse = enableDataWarehouse;
    }

    public void setEnableGift(boolean enableGift) {
        this.enableGift = enableGift;
    }

    public void setEnableRecordCourse(boolean enableRecordCourse) {
        this.enableRecordCourse = enableRecordCourse;
    }

    public void setEnableShare(boolean enableShare) {
        this.enableShare = enableShare;
    }

    public void setEnableVideoOn(boolean enableVideoOn) {
        this.enableVideoOn = enableVideoOn;
    }
}
