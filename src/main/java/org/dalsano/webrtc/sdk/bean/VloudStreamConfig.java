/*
 * Holds one stream's audio and video settings, which the native layer reads through the annotated
 * getters and can also create through the private constructor. The nested Builder collects
 * settings on top of its defaults. Its getConfig sorts the video entries by pixel area, works out
 * the video bandwidth from their bitrates and hands everything to the constructor. The config
 * keeps the Builder's audio-processing map itself rather than a copy, so later changes to that map
 * show up in configs that were already built. The video entries, by contrast, are copied into a
 * new list. The config's own codec setters normalize names, but the Builder passes codec strings
 * through unchanged.
 */
package org.dalsano.webrtc.sdk.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dalsano.webrtc.CalledByNative;
import org.dalsano.webrtc.Logging;

/**
 * VloudStream 相关参数配置
 */
public class VloudStreamConfig {

    /**
     * Log tag used only by Builder.getConfig when it prints the builder state.
     */
    private static final String TAG = "VloudStreamConfig";
    /**
     * Set only in the constructor, so a config's stream id cannot change after it is created.
     */
    private final String streamId;
    /**
     * Holds whatever string the constructor received until setAudioCodec or setVideoCodec replaces
     * it with a normalized name.
     */
    private String audioCodec = "";
    private String videoCodec = "";
    private boolean hasVideo;
    private boolean hasAudio;
    private boolean videoEnable;
    private boolean audioEnable;
    private int audioBandWidth;
    private int videoBandWidth;
    private int fps;
    private String analysis = "";
    /**
     * 视频流数量
     */
    private final int videoStreamCount;
    /**
     * 当前视频流类型（大小流）
     */
    private VideoStreamType videoStreamType;
    /**
     * 音频3A开关
     */
    private boolean audioProcessing;
    /**
     * 音频抗丢包开关
     */
    private boolean audioNack;
    /**
     * 音频冗余开关
     */
    private boolean audioRedundancy;
    /**
     * 视频流级别
     */
    private VideoLevel videoLevel;
    /**
     * Filled from the constructor's array, so from getConfig it arrives sorted by ascending pixel
     * area. addVideoResolution appends to the end without sorting again.
     */
    private ArrayList<VideoInfo> videoInfos;
    /**
     * 其它 config
     */
    private Map<String, String> audioProcessConfig;
    /**
     * May be null if a caller passed null to the builder, because nothing resets it.
     */
    private VloudDegradationPreference degradationPreference;

    // 视频流类型（大小流）
    public enum VideoStreamType {
        /**
         * The order matters: fromNativeIndex relies on SUB having ordinal 0 and BIG ordinal 1.
         */
        SUB, BIG;

        @CalledByNative("VideoStreamType")
        public static VideoStreamType fromNativeIndex(int nativeIndex) {
            // Indices 0 and 1 map straight to ordinals; any other value, such as 5 or -1, falls
            // back to BIG instead of throwing.
            switch (nativeIndex) {
                case 0:
                case 1:
                    return values()[nativeIndex];
                default:
                    return BIG;
            }
        }
    }

    /**
     * 分辨率、帧率降级优先级选择，传给 native 层
     */
    public enum VloudDegradationPreference {
        DISABLED, MAINTAIN_FRAMERATE, MAINTAIN_RESOLUTION, BALANCED;

        @CalledByNative("VloudDegradationPreference")
        public static VloudDegradationPreference fromNativeIndex(int nativeIndex) {
            // Indices 0 to 3 follow the declaration order; anything outside, for example 7,
            // becomes BALANCED.
            switch (nativeIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return values()[nativeIndex];
                default:
                    return BALANCED;
            }
        }
    }

    public enum VideoLevel {
        MAIN, MID, LOW, TINY, NONE;

        @CalledByNative("VideoLevel")
        public static VideoLevel fromNativeIndex(int nativeIndex) {
            // There is no range check here, so the native index must lie in 0 to 4. Any other
            // value throws ArrayIndexOutOfBoundsException.
            return values()[nativeIndex];
        }
    }

    /**
     * 音频处理配置的键，见 {@link Builder#setAudioProcessConfig}
     */
    public static final String AUDIO_ECHO_CANCELLATION = "echo_cancellation";
    /**
     * After Builder.setAudioProcessConfig, these keys hold the text "true" or "false" rather than
     * Boolean objects.
     */
    public static final String AUDIO_EXTENDED_FILTER_AEC = "extended_filter_aec";

    public static final String AUDIO_DELAY_AGNOSTIC_AEC = "delay_agnostic_aec";
    public static final String AUDIO_EXPERIMENTAL_AGC = "experimental_agc";
    public static final String AUDIO_EXPERIMENTAL_NS = "experimental_ns";
    public static final String AUDIO_TYPING_DETECTION = "typing_detection";

    public static final String AUDIO_NOISE_SUPPRESSION = "noise_suppression";
    public static final String AUDIO_AUTO_GAIN_CONTROL = "auto_gain_control";
    public static final String AUDIO_HIGHPASS_FILTER = "highpass_filter";
    public static final String AUDIO_STEREO_SWAPPING = "stereo_swapping";

    public static final String AUDIO_AUDIO_NETWORK_ADAPTOR = "audio_network_adaptor";
    public static final String AUDIO_RESIDUAL_ECHO_DETECTOR = "residual_echo_detector";

    /**
     * Returns a raw Map holding the same instance the constructor received, which from getConfig
     * is the builder's own map.
     */
    @CalledByNative
    private Map getAudioProcessConfig() {
        return audioProcessConfig;
    }

    /**
     * Appends to the live list with no re-sort, so a small resolution added here can sit after
     * larger ones.
     */
    public void addVideoResolution(VideoInfo resolution) {
        this.videoInfos.add(resolution);
    }

    @CalledByNative
    public String getAnalysis() {
        return analysis;
    }

    @CalledByNative
    public int getAudioBandWidth() {
        return audioBandWidth;
    }

    @CalledByNative
    public String getAudioCodec() {
        return audioCodec;
    }

    @CalledByNative
    public boolean getAudioEnable() {
        return audioEnable;
    }

    @CalledByNative
    public boolean getAudioNack() {
        return audioNack;
    }

    @CalledByNative
    public boolean getAudioProcessing() {
        return audioProcessing;
    }

    @CalledByNative
    public boolean getAudioRedundancy() {
        return audioRedundancy;
    }

    @CalledByNative
    public VloudDegradationPreference getDegradationPreference() {
        return degradationPreference;
    }

    @CalledByNative
    public int getFps() {
        return fps;
    }

    @CalledByNative
    public boolean getHasAudio() {
        return hasAudio;
    }

    @CalledByNative
    public boolean getHasVideo() {
        return hasVideo;
    }

    @CalledByNative
    public String getStreamId() {
        return streamId;
    }

    @CalledByNative
    public int getVideoBandWidth() {
        return videoBandWidth;
    }

    @CalledByNative
    public String getVideoCodec() {
        return videoCodec;
    }

    @CalledByNative
    public boolean getVideoEnable() {
        return videoEnable;
    }

    /**
     * Hands out the internal list itself, so callers and the native side see, and can make, later
     * changes.
     */
    @CalledByNative
    public ArrayList<VideoInfo> getVideoInfos() {
        return videoInfos;
    }


    @CalledByNative
    public VideoLevel getVideoLevel() {
        return videoLevel;
    }

    @CalledByNative
    public int getVideoStreamCount() {
        return videoStreamCount;
    }

    @CalledByNative
    public VideoStreamType getVideoStreamType() {
        return videoStreamType;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public void setAudioBandWidth(int audioBandWidth) {
        this.audioBandWidth = audioBandWidth;
    }

    /**
     * Upper-casing lets "aac", "Aac" and "AAC" match. AAC and MPEG4-GENERIC both store
     * MPEG4-GENERIC, and any unknown name, e.g. "G722", also falls back to MPEG4-GENERIC. A null
     * argument throws NullPointerException at toUpperCase.
     */
    public void setAudioCodec(String audioCodec) {
        String codec = audioCodec.toUpperCase();
        switch (codec) {
            case "MPEG4-GENERIC":
            case "AAC":
                this.audioCodec = "MPEG4-GENERIC";
                break;
            case "OPUS":
                this.audioCodec = "OPUS";
                break;
            case "PCMU":
                this.audioCodec = "PCMU";
                break;
            case "ISAC":
                this.audioCodec = "ISAC";
                break;
            default:
                this.audioCodec = "MPEG4-GENERIC";
        }
    }

    public void setAudioEnable(boolean audioEnable) {
        this.audioEnable = audioEnable;
    }

    public void setAudioNack(boolean audioNack) {
        this.audioNack = audioNack;
    }

    public void setAudioProcessing(boolean audioProcessing) {
        this.audioProcessing = audioProcessing;
    }

    public void setAudioRedundancy(boolean audioRedundancy) {
        this.audioRedundancy = audioRedundancy;
    }

    public void setDegradationPreference(VloudDegradationPreference degradationPreference) {
        this.degradationPreference = degradationPreference;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setVideoBandWidth(int videoBandWidth) {
        this.videoBandWidth = videoBandWidth;
    }

    /**
     * Matches case-insensitively after upper-casing. An unlisted codec such as "AV1" is stored as
     * H264, and null throws NullPointerException.
     */
    public void setVideoCodec(String videoCodec) {
        String codec = videoCodec.toUpperCase();
        switch (codec) {
            case "VP8":
                this.videoCodec = "VP8";
                break;
            case "VP9":
                this.videoCodec = "VP9";
                break;
            case "H264":
                this.videoCodec = "H264";
                break;
            default:
                this.videoCodec = "H264";
        }
    }

    public void setVideoEnable(boolean videoEnable) {
        this.videoEnable = videoEnable;
    }

    public void setVideoLevel(VideoLevel videoLevel) {
        this.videoLevel = videoLevel;
    }

    public void setVideoStreamType(VideoStreamType videoStreamType) {
        this.videoStreamType = videoStreamType;
    }

    /**
     * Private and reachable only from native code or from Builder.getConfig. It takes the values
     * exactly as given, with no normalization or defaults.
     */
    @CalledByNative
    private VloudStreamConfig(
            String streamId,
            boolean hasVideo,
            boolean hasAudio,
            boolean videoEnable,
            boolean audioEnable,
            String audioCodec,
            String videoCodec,
            int fps,
            int audioBandWidth,
            int videoBandWidth,
            VideoInfo[] videoInfos,
            int videoStreamCount,
            VideoStreamType videoStreamType,
            boolean audioProcessing,
            boolean nack,
            boolean audioRedundancy,
            VideoLevel videoLevel,
            String analysis,
            final Map<String, String> audioProcessConfig,
            VloudDegradationPreference degradationPreference) {
        this.streamId = streamId;
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
        this.videoEnable = videoEnable;
        this.audioEnable = audioEnable;
        // The codec strings are stored raw, so a builder value like "aac" stays lowercase here;
        // only the setters map names to canonical forms.
        this.audioCodec = audioCodec;
        this.videoCodec = videoCodec;
        this.audioBandWidth = audioBandWidth;
        this.videoBandWidth = videoBandWidth;
        this.fps = fps;
        this.videoStreamCount = videoStreamCount;
        this.videoStreamType = videoStreamType;
        this.audioProcessing = audioProcessing;
        // The constructor parameter is named nack but fills audioNack.
        this.audioNack = nack;
        this.audioRedundancy = audioRedundancy;
        this.videoLevel = videoLevel;
        this.analysis = analysis;
        // Copies the array into a fresh ArrayList so later additions do not affect the caller's
        // array. A null array throws NullPointerException.
        this.videoInfos = new ArrayList<>(Arrays.asList(videoInfos));
        // Keeps the reference instead of copying it, which makes this map shared with the Builder
        // that created it.
        this.audioProcessConfig = audioProcessConfig;
        this.degradationPreference = degradationPreference;
    }

    /**
     * One video layer with its width, height and bitrate. Ordering compares pixel area only.
     */
    public static class VideoInfo implements Comparable<VideoInfo> {
        private int width;
        private int height;
        private int bitrate;

        @CalledByNative("VideoInfo")
        public int getBitrate() {
            return bitrate;
        }

        @CalledByNative("VideoInfo")
        public int getHeight() {
            return height;
        }

        @CalledByNative("VideoInfo")
        public int getWidth() {
            return width;
        }

        @CalledByNative("VideoInfo")
        public VideoInfo(int width, int height, int bitrate) {
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
        }

        @Override
        public int compareTo(VideoInfo o) {
            // Compares by area. For example, 1280x720 (921600) against 640x360 (230400) gives a
            // positive result, so the larger one sorts later. 1280x720 and 720x1280 compare as
            // equal. The int products can overflow for extremely large dimensions.
            return this.width * this.height - o.width * o.height;
        }
    }


    /**
     * 采用构建者模式构建 VloudStreamConfig 对象，简化创建 {@link VloudStreamConfig}
     * <p>
     * setXXX 为设置属、字段, addXXX 为增加属性、字段
     * <p>
     * 多次调用同一设置属性、字段后存在的会被覆盖,对于 addXXX 的属性、字段为追加数据
     * <p>
     * 未设置会填入一个默认值
     */
    public static class Builder {
        /**
         * No default, so an unset stream id reaches the config as null.
         */
        private String streamId;
        private String audioCodec = "";
        private String videoCodec = "";
        private int fps;
        /**
         * Audio and video both start present and enabled unless a caller turns them off.
         */
        private boolean hasVideo = true;
        private boolean hasAudio = true;
        private boolean videoEnable = true;
        private boolean audioEnable = true;
        private int audioBandWidth;
        private int videoBandWidth;
        /**
         * Legacy single-resolution pair. getConfig only adds it as an entry when both values are
         * non-zero.
         */
        private int width = 0;
        private int height = 0;
        private String analysis = "";

        /**
         * Entries in insertion order. They are sorted in place by getConfig.
         */
        private ArrayList<VideoInfo> videoInfos = new ArrayList<>();
        private VideoStreamType videoStreamType = VideoStreamType.BIG;
        private boolean audioProcessing = true;
        private boolean audioNack = false;

        private boolean audioRedundancy = false;

        /**
         * This same map instance is passed to every config that this builder produces.
         */
        private Map<String, String> audioProcessConfig = new HashMap<>();

        /**
         * Default degradation preference for configs built without an explicit choice.
         */
        private VloudDegradationPreference degradationPreference = VloudDegradationPreference.MAINTAIN_FRAMERATE;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * Stores the bitrate as given. A value of -1 marks the entry as having no bitrate, which
         * changes how getConfig derives the bandwidth.
         */
        public Builder addVideoInfo(int width, int height, int bitrate) {
            videoInfos.add(new VideoInfo(width, height, bitrate));
            return this;
        }

        /**
         * 已废弃,使用{@link Builder#addVideoInfo}
         */
        @Deprecated
        public Builder addVideoResolution(int width, int height) {
            // Uses -1 as the bitrate, so any entry added this way keeps getConfig on the
            // setVideoBandWidth value.
            addVideoInfo(width, height, -1);
            return this;
        }

        public VloudStreamConfig getConfig() {
            // Each call appends the legacy width and height again, so calling getConfig twice on
            // one builder adds two such entries.
            if (this.height != 0 && this.width != 0)
                videoInfos.add(new VideoInfo(width, height, -1));
            // Collections.sort is stable, so entries with equal area keep the order they were
            // added in.
            Collections.sort(videoInfos);
            int length = videoInfos.size();
            VideoInfo[] sortedInfos = new VideoInfo[length];
            videoInfos.toArray(sortedInfos);

            boolean needCalculateBw = false; // 有视频流未设置码率时沿用 videoBandWidth，否则取各流码率之和
            int totalBitrate = 0;
            // Adds every bitrate, including -1 values. That total is only used when no entry is
            // -1, so the -1 terms never reach the result.
            for (int i = 0; i < length; i++) {
                VideoInfo videoInfo = sortedInfos[i];
                if (videoInfo.getBitrate() == -1) {
                    needCalculateBw = true;
                }
                totalBitrate += videoInfo.getBitrate();
            }

            // Example: bitrates 300 and 1200 replace videoBandWidth with 1500. With 300 and -1,
            // the value from setVideoBandWidth stays. With no entries the loop never runs, so
            // videoBandWidth becomes 0 even if it was set.
            if (!needCalculateBw) {
                // Writes the builder's own field, so the derived total also appears in toString
                // and persists for later getConfig calls.
                videoBandWidth = totalBitrate;
            }

            // Covers setVideoStreamType(null), which would otherwise pass null to the config.
            if (videoStreamType == null) {
                videoStreamType = VideoStreamType.BIG;
            }
            // Logged after the sort and bandwidth derivation, so the output shows the legacy entry
            // and the final videoBandWidth.
            Logging.d(TAG, this.toString());
            // The config always gets VideoLevel.NONE, and videoStreamCount always equals the number
            // of sorted infos.
            return new VloudStreamConfig(
                    streamId,
                    hasVideo,
                    hasAudio,
                    videoEnable,
                    audioEnable,
                    audioCodec,
                    videoCodec,
                    fps,
                    audioBandWidth,
                    videoBandWidth,
                    sortedInfos,
                    sortedInfos.length,
                    videoStreamType,
                    audioProcessing,
                    audioNack,
                    audioRedundancy,
                    VideoLevel.NONE,
                    analysis,
                    this.audioProcessConfig,
                    degradationPreference);
        }

        public Builder setAnalysis(String analysis) {
            this.analysis = analysis;
            return this;
        }

        public Builder setAudioBandWidth(int audioBandWidth) {
            this.audioBandWidth = audioBandWidth;
            return this;
        }

        public Builder setAudioCodec(String audioCodec) {
            this.audioCodec = audioCodec;
            return this;
        }

        public Builder setAudioEnable(boolean audioEnable) {
            this.audioEnable = audioEnable;
            return this;
        }

        public Builder setAudioNack(boolean audioNack) {
            this.audioNack = audioNack;
            return this;
        }

        /**
         * Merges into the existing map: keys already present are overwritten and others kept. A
         * null Boolean value throws NullPointerException. Because the map is shared, configs
         * already built also see the change.
         */
        public Builder setAudioProcessConfig(Map<String, Boolean> config) {
            for (Map.Entry<String, Boolean> entry : config.entrySet()) {
                this.audioProcessConfig.put(entry.getKey(), entry.getValue().toString());
            }
            return this;
        }

        public Builder setAudioProcessing(boolean audioProcessing) {
            this.audioProcessing = audioProcessing;
            return this;
        }

        public Builder setAudioRedundancy(boolean audioRedundancy) {
            this.audioRedundancy = audioRedundancy;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setHasAudio(boolean hasAudio) {
            this.hasAudio = hasAudio;
            return this;
        }

        public Builder setHasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
            return this;
        }

        public Builder setStreamId(String streamId) {
            this.streamId = streamId;
            return this;
        }

        /**
         * 已废弃,使用{@link Builder#addVideoInfo}
         *
         * @param videoBandWidth 视频带宽
         *                       <p>
         *                       如果有视频流未设置码率，会使用该数值作为视频带宽
         */
        @Deprecated
        public Builder setVideoBandWidth(int videoBandWidth) {
            // When every entry has a bitrate, getConfig replaces this with their sum. With no
            // entries at all it becomes 0.
            this.videoBandWidth = videoBandWidth;
            return this;
        }

        public Builder setVideoCodec(String videoCodec) {
            this.videoCodec = videoCodec;
            return this;
        }

        public Builder setVideoEnable(boolean videoEnable) {
            this.videoEnable = videoEnable;
            return this;
        }

        /**
         * 已废弃,使用{@link Builder#addVideoInfo}
         */
        @Deprecated
        public Builder setVideoHeight(int height) {
            // Has no effect unless setVideoWidth also gives a non-zero width before getConfig.
            this.height = height;
            return this;
        }

        /**
         * @param videoStreamType 视频流类型（大小流）
         */
        public Builder setVideoStreamType(VideoStreamType videoStreamType) {
            // Null is accepted here; getConfig turns it back into BIG.
            this.videoStreamType = videoStreamType;
            return this;
        }

        /**
         * 已废弃，使用{@link Builder#addVideoInfo}
         */
        @Deprecated
        public Builder setVideoWidth(int width) {
            // Pairs with setVideoHeight. Both must be non-zero for getConfig to add the entry, and
            // that entry gets bitrate -1.
            this.width = width;
            return this;
        }


        /**
         * VloudDegradationPreference 降级优先级选择
         * <p>
         * 默认 MAINTAIN_FRAMERATE
         *
         * @see VloudDegradationPreference
         */
        public Builder setVloudDegradationPreference(VloudDegradationPreference degradationPreference) {
            // Unlike the stream type, null is not reset and reaches the config as null.
            this.degradationPreference = degradationPreference;
            return this;
        }

        @Override
        public String toString() {
            // Bitrates are not printed, and videoStreamCount is the current list size, which after
            // getConfig includes any legacy entry.
            StringBuilder sb = new StringBuilder();
            sb.append("streamId: ").append(this.streamId).append("; ");
            sb.append("hasVideo: ").append(this.hasVideo).append("; ");
            sb.append("hasAudio: ").append(this.hasAudio).append("; ");
            sb.append("videoEnable: ").append(this.videoEnable).append("; ");
            sb.append("audioEnable: ").append(this.audioEnable).append("; ");
            sb.append("audioCodec: ").append(this.audioCodec).append("; ");
            sb.append("videoCodec: ").append(this.videoCodec).append("; ");
            sb.append("audioBandWidth: ").append(this.audioBandWidth).append("; ");
            sb.append("videoBandWidth: ").append(this.videoBandWidth).append("; ");
            sb.append("fps: ").append(this.fps).append("; ");
            sb.append("resolutions: ");
            for (VideoInfo videoInfo : this.videoInfos) {
                sb.append("[").append(videoInfo.getWidth()).append("x").append(videoInfo.getHeight()).append("]");
            }
            sb.append("; ").append("videoStreamCount: ").append(this.videoInfos.size()).append("; ");
            sb.append("videoStreamType: ").append(this.videoStreamType).append("; ");
            sb.append("audioProcessing: ").append(this.audioProcessing).append("; ");
            sb.append("audioNack: ").append(this.audioNack).append("; ");
            sb.append("analysis: ").append(this.analysis).append("; ");
            sb.append("audioRedundancy: ").append(this.audioRedundancy).append("; ");
            sb.append("degradationPreference: ").append(this.degradationPreference).append("; ");

            return sb.toString();
        }
    }
}
