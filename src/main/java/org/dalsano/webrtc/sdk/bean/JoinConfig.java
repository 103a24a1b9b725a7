/*
 * Holds the settings for joining a room, which native code reads through the annotated getters.
 * Instances come only from the nested Builder, because the constructor is private. Callers chain
 * setters and finish with create(), which copies the builder's current values into a new
 * JoinConfig. A JoinConfig has no setters, so its values are fixed once built, while the same
 * builder can go on to build more configs.
 */
package org.dalsano.webrtc.sdk.bean;

import org.dalsano.webrtc.CalledByNative;

public class JoinConfig {
    private String roomId;
    private String userId;
    private String platform;
    private String roomPassword;
    /**
     * Boxed so that null can mean the flag was never set. The builder leaves it null unless
     * setCreate is called.
     */
    private Boolean create;
    private String nickName;
    private String device;
    private String version;
    private String customToken;
    private String customInfo;
    private String extendInfo;
    /**
     * These five settings are primitive ints and stay 0 when their builder setters are not called.
     */
    private int videoLoss;
    private int audioLoss;
    private int videoFrameRate;
    private int audioInterval;
    private int videoInterval;

    @CalledByNative
    public int getAudioInterval() {
        return audioInterval;
    }

    @CalledByNative
    public int getAudioLoss() {
        return audioLoss;
    }

    @CalledByNative
    public String getCustomInfo() {
        return customInfo;
    }

    @CalledByNative
    public String getCustomToken() {
        return customToken;
    }

    @CalledByNative
    public String getDevice() {
        return device;
    }

    @CalledByNative
    public String getExtendInfo() {
        return extendInfo;
    }

    @CalledByNative
    public String getNickName() {
        return nickName;
    }

    @CalledByNative
    public String getPlatform() {
        return platform;
    }

    @CalledByNative
    public String getRoomId() {
        return roomId;
    }

    @CalledByNative
    public String getRoomPassword() {
        return roomPassword;
    }

    @CalledByNative
    public String getUserId() {
        return userId;
    }

    @CalledByNative
    public String getVersion() {
        return version;
    }

    @CalledByNative
    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    @CalledByNative
    public int getVideoInterval() {
        return videoInterval;
    }

    @CalledByNative
    public int getVideoLoss() {
        return videoLoss;
    }

    /**
     * Returns null when the builder never called setCreate, so a caller that unboxes the result
     * must handle that case.
     */
    @CalledByNative
    public Boolean isCreate() {
        return create;
    }

    /**
     * Parameters are positional and ordered videoFrameRate, videoInterval, audioInterval, unlike
     * the field order. Swapping the two intervals would not be a compile error, since both are
     * int.
     */
    private JoinConfig(String roomId, String userId, String platform, String roomPassword, Boolean create,
                       String nickName, String device, String version,
                       String customToken, String customInfo, String extendInfo,
                       int videoLoss, int audioLoss,
                       int videoFrameRate, int videoInterval, int audioInterval) {

        this.roomId = roomId;
        this.userId = userId;
        this.platform = platform;
        this.roomPassword = roomPassword;
        this.create = create;
        this.nickName = nickName;
        this.device = device;
        this.version = version;
        this.customToken = customToken;
        this.customInfo = customInfo;
        this.extendInfo = extendInfo;
        this.videoLoss = videoLoss;
        this.audioLoss = audioLoss;
        this.videoFrameRate = videoFrameRate;
        this.audioInterval = audioInterval;
        this.videoInterval = videoInterval;
    }

    /**
     * roomId, userId, platform and roomPassword start as empty strings. The other strings and
     * create start as null, and every int setting starts at 0.
     */
    public static class Builder {
        private String roomId = "";
        private String userId = "";
        private String platform = "";
        private String roomPassword = "";
        private Boolean create = null;
        private String nickName = null;
        private String device = null;
        private String version = null;
        private String customToken = null;
        private int videoLoss = 0;
        private int audioLoss = 0;
        private int videoFrameRate = 0;
        private int videoInterval = 0;
        private int audioInterval = 0;
        private String customInfo = null;
        private String extendInfo = null;

        public Builder() {

        }

        /**
         * Each call builds a new JoinConfig from the builder's current values. Calling it,
         * changing one setter and calling it again gives two configs that differ only in that
         * value.
         */
        public JoinConfig create() {
            // Arguments follow the constructor's order, with videoInterval before audioInterval.
            // For example, setVideoInterval(5) and setAudioInterval(2) end up as
            // getVideoInterval() 5 and getAudioInterval() 2.
            return new JoinConfig(roomId, userId, platform, roomPassword, create, nickName, device, version,
                    customToken, customInfo, extendInfo, videoLoss, audioLoss,
                    videoFrameRate, videoInterval, audioInterval);
        }

        public Builder setAudioInterval(int audioInterval) {
            this.audioInterval = audioInterval;
            return this;
        }

        public Builder setAudioLoss(int audioLoss) {
            this.audioLoss = audioLoss;
            return this;
        }

        /**
         * Takes a primitive that is autoboxed, so once this is called the built config never
         * returns null from isCreate.
         */
        public Builder setCreate(boolean create) {
            this.create = create;
            return this;
        }

        public Builder setCustomInfo(String customInfo) {
            this.customInfo = customInfo;
            return this;
        }

        public Builder setCustomToken(String customToken) {
            this.customToken = customToken;
            return this;
        }

        public Builder setDevice(String device) {
            this.device = device;
            return this;
        }

        public Builder setExtendInfo(String extendInfo) {
            this.extendInfo = extendInfo;
            return this;
        }

        public Builder setNickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        /**
         * Like the other string setters, it stores its argument as given, so passing null replaces
         * the empty-string default with null.
         */
        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        /**
         * There is no check here, so an empty or null room id passes through to the built config.
         */
        public Builder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setRoomPassword(String roomPassword) {
            this.roomPassword = roomPassword;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setVideoFrameRate(int videoFrameRate) {
            this.videoFrameRate = videoFrameRate;
            return this;
        }

        public Builder setVideoInterval(int videoInterval) {
            this.videoInterval = videoInterval;
            return this;
        }

        public Builder setVideoLoss(int videoLoss) {
            this.videoLoss = videoLoss;
            return this;
        }
    }

}
