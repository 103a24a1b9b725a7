/*
 * Holds one user id and its volume, both set by the constructor.
 */
package org.jaltavia.sdk.model.output;

/**
 * 用户音量
 */
public class BRTCVolumeInfo {

    public String userId;

    public int volume;

    public BRTCVolumeInfo(String userId, int volume) {
        this.userId = userId;
        this.volume = volume;
    }
}
