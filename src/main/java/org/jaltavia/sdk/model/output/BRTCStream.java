/*
 * Tracks one user's stream by user ID and stream ID, with flags for whether it has audio or video,
 * whether it is live, and whether each track is muted. Every field has a plain getter and setter
 * with no checks.
 */
package org.jaltavia.sdk.model.output;

/**
 * 用户 stream
 */
public class BRTCStream {
    private String userId;
    private String streamId;
    private boolean hasAudio;
    private boolean hasVideo;
    private boolean isLiving;
    private boolean isMuteVideo;
    private boolean isMuteAudio;

    /**
     * A new stream starts with no audio or video, not live, and with both tracks muted until the
     * setters change them.
     */
    public BRTCStream(String userId, String streamId){
        this.userId = userId;
        this.streamId = streamId;
        this.hasAudio = false;
        this.hasVideo = false;
        this.isLiving = false;
        this.isMuteVideo = true;
        this.isMuteAudio = true;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public boolean isLiving() {
        return isLiving;
    }

    public boolean isMuteAudio() {
        return isMuteAudio;
    }

    public boolean isMuteVideo() {
        return isMuteVideo;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setLiving(boolean living) {
        isLiving = living;
    }

    public void setMuteAudio(boolean muteAudio) {
        isMuteAudio = muteAudio;
    }

    public void setMuteVideo(boolean muteVideo) {
        isMuteVideo = muteVideo;
    }

    /**
     * Both IDs can be replaced after construction, so a stream's identity is not fixed.
     */
    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
