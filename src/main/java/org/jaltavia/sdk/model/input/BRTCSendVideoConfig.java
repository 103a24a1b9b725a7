/*
 * Describes how local video is encoded and sent: codec, resolution, frame rate, bitrate and
 * orientation. Preset resolutions are offered as shared BRTC_VS_* constants. Frame rates and
 * orientations are enums whose getValue returns the number each one carries, and the constructors
 * turn these into plain fields. The two argument-taking constructors store bitrates of zero or
 * below as -1. The no-argument constructor fills in 640x360, 15 fps, 400 kbps and automatic
 * orientation.
 */
package org.jaltavia.sdk.model.input;

/**
 * BRTC发送视频设置
 */
public class BRTCSendVideoConfig {

    /** 分辨率 的宽度 **/
    public final static int DEFAULT_VIDEO_WIDTH = 640;

    /** 分辨率 的高度 **/
    public final static int DEFAULT_VIDEO_HEIGHT = 360;

    /**设置的 视频分辨率 360P**/
    public final static BRTCVideoResolution BRTC_VS_640_360 = new BRTCVideoResolution(640, 360);

    /**
     * Each preset is width by height as its name reads, for example BRTC_VS_1280_720 is 1280 wide
     * and 720 high; each preset is one shared instance with public fields.
     */
    public final static BRTCVideoResolution BRTC_VS_120_120 = new BRTCVideoResolution(120, 120);

    public final static BRTCVideoResolution BRTC_VS_160_160 = new BRTCVideoResolution(160, 160);

    public final static BRTCVideoResolution BRTC_VS_270_270 = new BRTCVideoResolution(270, 270);

    public final static BRTCVideoResolution BRTC_VS_480_480 = new BRTCVideoResolution(480, 480);

    public final static BRTCVideoResolution BRTC_VS_160_90 = new BRTCVideoResolution(160, 90);

    public final static BRTCVideoResolution BRTC_VS_256_144 = new BRTCVideoResolution(256, 144);

    public final static BRTCVideoResolution BRTC_VS_480_270 = new BRTCVideoResolution(480, 270);

    public final static BRTCVideoResolution BRTC_VS_960_540 = new BRTCVideoResolution(960, 540);

    public final static BRTCVideoResolution BRTC_VS_1280_720 = new BRTCVideoResolution(1280, 720);

    public final static BRTCVideoResolution BRTC_VS_1920_1080 = new BRTCVideoResolution(1920, 1080);

    public final static BRTCVideoResolution BRTC_VS_160_120 = new BRTCVideoResolution(160, 120);

    public final static BRTCVideoResolution BRTC_VS_320_240 = new BRTCVideoResolution(320, 240);

    public final static BRTCVideoResolution BRTC_VS_480_360 = new BRTCVideoResolution(480, 360);

    public final static BRTCVideoResolution BRTC_VS_640_480 = new BRTCVideoResolution(640, 480);

    public final static BRTCVideoResolution BRTC_VS_960_720 = new BRTCVideoResolution(960, 720);

    public final static BRTCVideoResolution BRTC_VS_240_180 = new BRTCVideoResolution(240, 180);

    public final static BRTCVideoResolution BRTC_VS_280_210 = new BRTCVideoResolution(280, 210);

    public final static BRTCVideoResolution BRTC_VS_320_180 = new BRTCVideoResolution(320, 180);

    public final static BRTCVideoResolution BRTC_VS_400_300 = new BRTCVideoResolution(400, 300);

    public enum VideoCodec {
        H264
    }

    /**
     * 视频方向模式
     */
    public enum ORIENTATION_MODE {
        /// 默认方向
        ORIENTATION_MODE_AUTO(0),

        /// 竖屏方向
        ORIENTATION_MODE_PORTRAIT(1),

        /// 横屏方向
        ORIENTATION_MODE_LANDSACPE(2);

        /**
         * Numeric code for the orientation, 0 to 2 in declaration order.
         */
        private int value = 0;

        ORIENTATION_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * 视频分辨率
     */
    public static class BRTCVideoResolution{
        public int width;
        public int height;

        public BRTCVideoResolution(int width,int height){
            this.width = width;
            this.height = height;
        }

        /**
         * Falls back to DEFAULT_VIDEO_WIDTH by DEFAULT_VIDEO_HEIGHT, that is 640x360, the same
         * size as BRTC_VS_640_360 but a separate object.
         */
        public BRTCVideoResolution(){
            this.width = DEFAULT_VIDEO_WIDTH;
            this.height = DEFAULT_VIDEO_HEIGHT;
        }
    }

    public enum FRAME_RATE {

        /// 视频采集帧率 - 5 FPS
        FRAME_RATE_FPS_5(5),

        /// 视频采集帧率 - 10 FPS
        FRAME_RATE_FPS_10(10),

        /// 视频采集帧率 - 15 FPS
        FRAME_RATE_FPS_15(15),

        /// 视频采集帧率 - 30 FPS
        FRAME_RATE_FPS_30(30);


        private int value = 0;

        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * 视频编码
     */
    public VideoCodec codec;
    /**
     * Frames per second as a plain number, so it can hold values outside FRAME_RATE when it is set
     * through the deprecated constructor.
     */
    public int frameRate;
    /**
     * Bitrate in kbps, the unit toString prints; -1 marks a non-positive input.
     */
    public int bitrate;
    public BRTCVideoResolution resolution;
    public ORIENTATION_MODE orientationMode;
    /**
     * Default video bitrate, used only by the no-argument constructor.
     */
    public final static  int DEFAULT_VIDEO_BANDWIDTH_KBPS = 400;


    /**
     * The resolution is kept by reference, not copied, and frameRate is unwrapped from the enum;
     * for example FRAME_RATE_FPS_30 with bitrate 0 stores 30 fps and -1 kbps, while a bitrate of
     * 800 is kept as 800.
     */
    public BRTCSendVideoConfig(BRTCVideoResolution resolution, FRAME_RATE frameRate, int bitrate, BRTCSendVideoConfig.ORIENTATION_MODE mode) {
        this.codec = VideoCodec.H264;
        this.resolution = resolution;
        this.frameRate = frameRate.getValue();
        // 默认码率
        this.bitrate =  bitrate <= 0 ? -1 : bitrate;
        this.orientationMode = mode;
    }

    public BRTCSendVideoConfig(){
        this.codec = VideoCodec.H264;
        this.frameRate = FRAME_RATE.FRAME_RATE_FPS_15.getValue();
        this.bitrate = DEFAULT_VIDEO_BANDWIDTH_KBPS;
        this.resolution = new BRTCVideoResolution();
        this.orientationMode = ORIENTATION_MODE.ORIENTATION_MODE_AUTO;
    }


    /**
     * Prints resolution, frame rate, bitrate and the orientation enum's name, so the default
     * config gives [640x360@15fps, 400kbps, ORIENTATION_MODE_AUTO]; resolution must be non-null
     * here.
     */
    @Override
    public String toString(){
        return new StringBuilder()
                .append("[")
                .append(this.resolution.width).append("x").append(this.resolution.height).append("@").append(this.frameRate).append("fps, ")
                .append(this.bitrate).append("kbps, ")
                .append(this.orientationMode)
                .append("]")
                .toString();
    }


    /**
     * Builds its own resolution from width and height and accepts any integer frame rate, such as
     * 24, without checking it against FRAME_RATE; non-positive bitrates become -1 as in the main
     * constructor.
     */
    @Deprecated
    public BRTCSendVideoConfig(int width, int height, int frameRate, int bitrate, BRTCSendVideoConfig.ORIENTATION_MODE mode) {
        this.codec = VideoCodec.H264;
        this.resolution = new BRTCVideoResolution(width, height);
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        // 默认码率
        if(this.bitrate <= 0){
            this.bitrate = -1;
        }
        this.codec = VideoCodec.H264;
        this.orientationMode = mode;
    }
}
