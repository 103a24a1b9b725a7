/*
 * Groups the SDK's fixed values in nested holders: int error codes and connection states, a
 * network QoS parameter holder, and enums. The enums cover log level, audio route, system volume
 * type, render mode, mirror mode, stream type and offline reason. Each enum except the offline
 * reason stores an id given in its constructor and returns it from getValue. That id, not
 * ordinal(), is the number to use where an int is needed.
 */
package org.jaltavia.sdk;

public class Constant {
    /**
     * The codes group by leading digit: the 3000s for invalid input, 4000 for joining a room, and
     * the 5000s for device permissions, plus -1 for unknown.
     */
    public static class ErrorCode {
        /** 无效的事件回调*/
        public static final int BRTC_ERROR_INVALID_HANDLER = 3000;
        /** 无效的appid*/
        public static final int BRTC_ERROR_INVALID_APPID = 3001;
        /** 无效的userToken*/
        public static final int BRTC_ERROR_INVALID_USER_TOKEN = 3002;
        /** 无效用户*/
        public static final int BRTC_ERROR_INVALID_USER = 3003;
        /** 无效房间号*/
        public static final int BRTC_ERROR_INVALID_ROOM_ID = 3004;
        /** -1 未知错误*/
        public static final int BRTC_ERROR_UNKNOWN = -1;
        /** 4000 房间进入失败 */
        public static final int BRTC_ERROR_JOIN_ROOM_FAILED = 4000;
        /** 5002 本地无麦克风权限 */
        public static final int BRTC_ERROR_PURVIEW_NO_AUDIO_PERMISSION = 5002;
        /** 5001 本地无摄像头权限 */
        public static final int BRTC_ERROR_PURVIEW_NO_VIDEO_PERMISSION = 5001;
    }

    // BRTC 连接状态
    public static class BRTCConnectionStateType {
        /**
         * These are plain ints rather than an enum, running from 0 to 4 in the order listed.
         * Compare them by value.
         */
        public static final int BRTC_CONNECTION_STATE_DISCONNECTED = 0;
        public static final int BRTC_CONNECTION_STATE_CONNECTING = 1;
        public static final int BRTC_CONNECTION_STATE_CONNECTED = 2;
        public static final int BRTC_CONNECTION_STATE_RECONNECTING = 3;
        public static final int BRTC_CONNECTION_STATE_FAILED = 4;
    }

    /**
     * BRTC 网络流控参数
     */
    public static class BRTCNetworkQosParam {
        /**
         * preference is the nested enum below. controlMode is a plain int, stored as given.
         */
        public BRTCVideoQosPreference preference;
        public int controlMode;

        /**
         * Neither argument is validated, so a null preference is stored as is.
         */
        public BRTCNetworkQosParam(BRTCVideoQosPreference preference, int controlMode){
            this.preference = preference;
            this.controlMode = controlMode;
        }

        public enum BRTCVideoQosPreference {
            BRTCVideoQosPreferenceSmooth(0),
            BRTCVideoQosPreferenceClear(1);

            private final int id;
            BRTCVideoQosPreference(int id) {
                this.id = id;
            }
            /**
             * Smooth maps to 0 and Clear to 1.
             */
            public int getValue() { return id; }
        }
    }

    /**
     * 用户离开房间的原因
     */
    public enum BRTCUserOfflineReason {
        /**
         * This enum has no id, so its only numeric form is ordinal(). That changes if constants
         * are reordered or inserted. In the current order, Quit is 0 and RoomClose is 5.
         */
        BRtcUserOfflineReasonQuit,         ///< 用户主动退出
        BRtcUserOfflineReasonDropped,      ///< 用户因网络断线而退出
        BRtcUserOfflineReasonEvicted,      ///< 当前用户被踢出房间
        BRtcUserOfflineReasonRejoined,     ///< 用户重新进房
        BRtcUserOfflineReasonTokenExpire,  ///< token过期
        BRtcUserOfflineReasonRoomClose,    ///< 房间销毁
    }

    /**
     * 日志级别
     */
    public enum BRTCLogLevel {
        BRTCLogLevelVerbose(0),         ///< 所有log
        BRTCLogLevelDebug(1),           ///< debug级别
        BRTCLogLevelInfo(2),            ///< info级别
        BRTCLogLevelWarn(3),            ///< warn级别
        BRTCLogLevelError(4),           ///< error级别
        BRTCLogLevelFatal(5),           ///< fatal级别
        BRTCLogLevelNone(6);            ///< 关闭log
        /**
         * The ids rise with severity, from Verbose at 0 to Fatal at 5, with None at 6 above them
         * all.
         */
        private final int id;
        BRTCLogLevel(int id) {
            this.id = id;
        }
        public int getValue() { return id; }
    }

    public enum BRTCAudioRouteMode {
        BRTCAudioModeSpeakerphone(0),         ///< 扬声器
        BRTCAudioModeEarpiece(1);             ///< 听筒
        private final int id;
        BRTCAudioRouteMode(int id) {
            this.id = id;
        }
        public int getValue() { return id; }
    }

    /**
     * SDK系统音量类型
     */
    public enum BRTCSystemVolumeType {
        BRTCSystemVolumeTypeAuto(0),       ///< SDK内自动调整
        BRTCSystemVolumeTypeVOIP(1),       ///< VOIP音量
        BRTCSystemVolumeTypeMedia(2);      ///< 多媒体音量
        private final int id;
        BRTCSystemVolumeType(int id) {
            this.id = id;
        }
        public int getValue() { return id; }
    }

    /**
     * 视频渲染画面模式
     */
    public enum BRTCVideoRenderMode {
        BRTCVideoRenderModeFit(0),     ///< 画面适应
        BRTCVideoRenderModeFill(1);    ///< 画面填充
        private final int id;
        BRTCVideoRenderMode(int id) {
            this.id = id;
        }
        public int getValue() { return id; }
    }

    /**
     * 设置视频流镜像模式
     */
    public enum BRTCVideoMirrorMode {
        /**
         * Enabled is 0 and Disabled is 1, the reverse of reading the id as a boolean. BRTCCanvas
         * defaults to Disabled, which has id 1.
         */
        BRTCVideoMirrorModeEnabled(0),     ///< 画面镜像
        BRTCVideoMirrorModeDisabled(1);    ///< 画面不镜像
        private final int id;
        BRTCVideoMirrorMode(int id) {
            this.id = id;
        }
        public int getValue() { return id; }
    }

    public enum BRTCVideoStreamType {
        BRTCVideoStreamTypeBig(0),     ///< 大画面
        BRTCVideoStreamTypeSub(1);
        private final int id;
        BRTCVideoStreamType(int id) {
            this.id = id;
        }
        public int getValue() { return id; }
    }
}
