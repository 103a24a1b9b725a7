/*
 * Holds the TRTC engine state the adapter works with: the shared TRTCCloud obtained from the
 * context, its SDK version string, the camera-facing flag and the local preview view.
 * toEncoderParam turns a BRTCSendVideoConfig into TRTC encoder parameters. It maps width and
 * height to a TRTC resolution constant and the orientation to TRTC's resolution mode. It copies
 * the frame rate, and the bitrate only when it is positive.
 */
package app.trtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

/**
 * The TRTC side of TxEngineAdapter: the shared TRTCCloud, the camera facing and the view the local
 * preview runs in, and the translation of BRTC video settings into TRTC encoder parameters.
 */
public class TxEngine {
    public TRTCCloud cloud;
    public String sdkVersion;
    public boolean frontCamera = true;
    public TXCloudVideoView localView;

    public TxEngine(Context context) {
        // sharedInstance hands back TRTC's shared cloud object rather than a fresh engine per
        // TxEngine.
        cloud = TRTCCloud.sharedInstance(context);
        sdkVersion = TRTCCloud.getSDKVersion();
    }

    /**
     * A null config gives the BRTC defaults. A size TRTC has no preset for falls back to 640x360.
     */
    public TRTCCloudDef.TRTCVideoEncParam toEncoderParam(BRTCSendVideoConfig config) {
        if (config == null)
            config = new BRTCSendVideoConfig();
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        param.videoResolution = toResolution(config.resolution.width, config.resolution.height);
        // Portrait becomes 1 and every other orientation mode becomes 0, the values TRTC uses for
        // portrait and landscape resolution mode.
        param.videoResolutionMode = config.orientationMode == BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_PORTRAIT ? 1 : 0;
        param.videoFps = config.frameRate;
        // A bitrate of zero or less leaves whatever bitrate the new TRTCVideoEncParam starts with.
        if (config.bitrate > 0)
            param.videoBitrate = config.bitrate;
        return param;
    }

    private static int toResolution(int width, int height) {
        // Matches on the "WxH" text, so order matters. 360x640, a portrait size, has no case and
        // falls back to 640x360, as does any size without an exact preset.
        switch (width + "x" + height) {
            case "120x120": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_120_120;
            case "160x160": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160;
            case "270x270": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_270_270;
            case "480x480": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480;
            case "160x90": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90;
            case "256x144": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_256_144;
            case "320x180": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180;
            case "480x270": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270;
            case "960x540": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
            case "1280x720": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
            case "1920x1080": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080;
            case "160x120": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_120;
            case "240x180": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_240_180;
            case "280x210": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_280_210;
            case "320x240": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240;
            case "400x300": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_400_300;
            case "480x360": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360;
            case "640x480": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
            case "960x720": return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_720;
            // 640x360 itself also lands here, since it has no case of its own.
            default: return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        }
    }
}
