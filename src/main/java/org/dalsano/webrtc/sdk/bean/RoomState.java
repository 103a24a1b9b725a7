/*
 * Carries room-wide switches and ids between Java and native code. Native code can build it
 * through the annotated full constructor and read it back through the getters. Every field is
 * boxed or a String and starts as null, so an unset field can be told apart from an explicit false
 * or empty value. The fields are also public and can be assigned directly.
 */
package org.dalsano.webrtc.sdk.bean;

import org.dalsano.webrtc.CalledByNative;

public class RoomState {

    public Boolean audioOff = null;
    public Boolean videoOff = null;
    public Boolean msgOff = null;
    public Boolean doorOpen = null;
    public Boolean secret = null;
    public String password = null;
    public String creatorId = null;
    public String masterId = null;
    public Boolean lock = null;
    public Boolean selfOpenAudio = null;

    /**
     * Leaves every field null, so callers fill in only the values they set.
     */
    public RoomState() {

    }

    @CalledByNative
    public Boolean getAudioOff() {
        return audioOff;
    }

    @CalledByNative
    public String getCreatorId() {
        return creatorId;
    }

    @CalledByNative
    public Boolean getDoorOpen() {
        return doorOpen;
    }

    @CalledByNative
    public Boolean getLock() {
        return lock;
    }

    @CalledByNative
    public String getMasterId() {
        return masterId;
    }

    @CalledByNative
    public Boolean getMsgOff() {
        return msgOff;
    }

    @CalledByNative
    public String getPassword() {
        return password;
    }

    @CalledByNative
    public Boolean getSecret() {
        return secret;
    }

    @CalledByNative
    public Boolean getSelfOpenAudio() {
        return selfOpenAudio;
    }

    @CalledByNative
    public Boolean getVideoOff() {
        return videoOff;
    }

    /**
     * Stores the arguments as given, nulls included, in the same order as the field declarations.
     */
    @CalledByNative
    public RoomState(Boolean audioOff, Boolean videoOff, Boolean msgOff, Boolean doorOpen, Boolean secret,
                     String password, String creatorId, String masterId, Boolean lock, Boolean selfOpenAudio) {
        this.audioOff = audioOff;
        this.videoOff = videoOff;
        this.msgOff = msgOff;
        this.doorOpen = doorOpen;
        this.secret = secret;
        this.password = password;
        this.creatorId = creatorId;
        this.masterId = masterId;
        this.lock = lock;
        this.selfOpenAudio = selfOpenAudio;
    }
}
