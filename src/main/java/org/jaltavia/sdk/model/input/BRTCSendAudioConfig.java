/*
 * Describes the local audio encoding settings, which default to Opus at 32 kbps.
 */
package org.jaltavia.sdk.model.input;

/**
 * 本地音频采集编码配置类
 * 音频采集编码配置
 */
public class BRTCSendAudioConfig {

    /**
     * 音频编码的码率
     */
    public int bitrate;

    /**
     * 音频编码器类型
     */
    public AudioCodec codec;

    public enum AudioCodec {
        // Opus 编码格式
        OPUS
    }

    /**
     * Default bitrate in kbps, as the name states, copied into bitrate by the constructor.
     */
    public static final int DEFAULT_AUDIO_BANDWIDTH_KBPS = 32;

    public BRTCSendAudioConfig(){
        this.codec = AudioCodec.OPUS;
        this.bitrate = DEFAULT_AUDIO_BANDWIDTH_KBPS;
    }
}
