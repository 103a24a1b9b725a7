/*
 * Plain mutable parameter and result holders with no behaviour; size() indexes SIZES by resolution
 * id, so an id outside 0 to 19 throws ArrayIndexOutOfBoundsException.
 */
package com.tencent.trtc;

import android.view.View;

/**
 * Stand-in for the TRTC SDK's definitions: the parameter and result types that pass through
 * TRTCCloud. The resolution ids are this stand-in's own numbering.
 */
public class TRTCCloudDef {
    public static final int TRTC_VIDEO_RESOLUTION_120_120 = 0;
    public static final int TRTC_VIDEO_RESOLUTION_160_160 = 1;
    public static final int TRTC_VIDEO_RESOLUTION_270_270 = 2;
    public static final int TRTC_VIDEO_RESOLUTION_480_480 = 3;
    public static final int TRTC_VIDEO_RESOLUTION_160_90 = 4;
    public static final int TRTC_VIDEO_RESOLUTION_256_144 = 5;
    public static final int TRTC_VIDEO_RESOLUTION_320_180 = 6;
    public static final int TRTC_VIDEO_RESOLUTION_480_270 = 7;
    public static final int TRTC_VIDEO_RESOLUTION_640_360 = 8;
    public static final int TRTC_VIDEO_RESOLUTION_960_540 = 9;
    public static final int TRTC_VIDEO_RESOLUTION_1280_720 = 10;
    public static final int TRTC_VIDEO_RESOLUTION_1920_1080 = 11;
    public static final int TRTC_VIDEO_RESOLUTION_160_120 = 12;
    public static final int TRTC_VIDEO_RESOLUTION_240_180 = 13;
    public static final int TRTC_VIDEO_RESOLUTION_280_210 = 14;
    public static final int TRTC_VIDEO_RESOLUTION_320_240 = 15;
    public static final int TRTC_VIDEO_RESOLUTION_400_300 = 16;
    public static final int TRTC_VIDEO_RESOLUTION_480_360 = 17;
    public static final int TRTC_VIDEO_RESOLUTION_640_480 = 18;
    public static final int TRTC_VIDEO_RESOLUTION_960_720 = 19;

    private static final int[][] SIZES = {{120, 120}, {160, 160}, {270, 270}, {480, 480}, {160, 90}, {256, 144}, {320, 180}, {480, 270}, {640, 360}, {960, 540}, {1280, 720}, {1920, 1080}, {160, 120}, {240, 180}, {280, 210}, {320, 240}, {400, 300}, {480, 360}, {640, 480}, {960, 720}};

    /** Landscape width and height of a resolution id. */
    static int[] size(int resolution) {
        return SIZES[resolution];
    }

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role;
        public String streamId;
        public String businessInfo;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution = TRTC_VIDEO_RESOLUTION_640_360;
        /** 0 landscape, 1 portrait. */
        public int videoResolutionMode;
        public int videoFps = 15;
        public int videoBitrate = 550;
    }

    public static class TRTCNetworkQosParam {
        public int preference;
        public int controlMode;
    }

    public static class TRTCScreenShareParams {
        public View floatingView;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    /**
     * Empty in this stub, unlike the TRTC SDK, where it carries a user id and a quality grade.
     */
    public static class TRTCQuality {
    }

    /**
     * Empty in this stub, unlike the TRTC SDK, where it reports the tested server's loss and
     * round-trip results.
     */
    public static class TRTCSpeedTestResult {
    }
}
