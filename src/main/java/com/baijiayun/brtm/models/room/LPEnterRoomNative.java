/*
 * Describes, as plain Gson-bound fields, the JSON returned on entering a room: the outer class
 * holds feature configuration, room info, the current user, an optional parent room and identifier
 * strings, and the static nested classes give the shape of each sub-object. Values move one way,
 * from the JSON keys named in @SerializedName into public fields. Apart from two small read-only
 * helpers in LPPartnerConfig, no method holds logic and no state is shared between the classes.
 * Fields absent from the JSON keep Java defaults or the initializers written here, so 0, false and
 * null can also mean the key was not sent.
 */
package com.baijiayun.brtm.models.room;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMIpAddress;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type Lp enter room native.
 */
public class LPEnterRoomNative {
    /**
     * The feature config.
     */
    @SerializedName("feature_config")
    public BRTMFeatureConfig featureConfig;
    /**
     * The room info.
     */
    @SerializedName("class_data")
    public BRTMRoomInfo roomInfo;
    /**
     * Bound from "parent_room_enter_info" and left null when the response has no such key, so
     * readers must null-check it before reaching its class_data or user_data.
     */
    @SerializedName("parent_room_enter_info")
    public LPParentRoomInfo parentRoomInfo;
    /**
     * The user data.
     */
    @SerializedName("user_data")
    public LPEnterRoomUser userData;
    /**
     * The String token.
     */
    @SerializedName("token")
    public String token;
    /**
     * The number of the room.
     */
    @SerializedName("room_no")
    public String roomNumber;
    /**
     * The number of the user.
     */
    @SerializedName("user_no")
    public String userNumber;

    /**
     * The partner id.
     */
    @SerializedName("partner_id")
    public String partnerId;

    /**
     * Kept as an unparsed string; nothing in this class reads or interprets its value.
     */
    @SerializedName("special_environment")
    public String specialEnvironment;

    /**
     * Kept as the raw JSON tree in the JsonObject type, not bound to LPPartnerConfig, so callers must
     * convert it themselves.
     */
    @SerializedName("partner_config")
    public JsonObject partnerConfig;

    /**
     * Wrapper read from "live_packet_loss_rate_level", so the levels are reached through
     * packetLossRate.packetLossRateLevel rather than directly.
     */
    public static class LPPacketLossRate {
        public List<Integer> packetLossRateLevel;
    }


    /**
     * Logo URLs for small-course loading; the JSON keys (loading, background, url, url2x) differ
     * from the field names, so search the payload by the annotated keys.
     */
    public static class LPSmallCourseLogo {
        @SerializedName("loading")
        public String loadingUrl;
        @SerializedName("background")
        public String loadingBgUrl;
        @SerializedName("url")
        public String loadingCustomIconUrl;
        @SerializedName("url2x")
        public String loadingCustomIconUrl2x;
    }

    /**
     * Scrolling-text settings read from the "live_hourse_lamp" key, spelled as it stands; fontSize
     * stays 0 and opacity 0.0 when their keys are missing.
     */
    public static class LPHorseLamp {
        @SerializedName("value")
        public String value;
        @SerializedName("font_size")
        public int fontSize;
        /**
         * color and opacity carry no annotation, so they bind only to JSON keys named exactly
         * color and opacity.
         */
        public String color;
        public float opacity;
    }

    /**
     * Current user's data under the top-level "user_data"; an unrecognised user_role value leaves
     * type null under Gson's enum handling rather than failing the parse.
     */
    public static class LPEnterRoomUser {

        /**
         * The String user name.
         */
        @SerializedName("user_name")
        public String name;
        /**
         * The Avatar.
         */
        @SerializedName("user_avatar")
        public String avatar;
        /**
         * The Type.
         */
        @SerializedName("user_role")
        public BRTMConstants.BRTMUserRole type;
        /**
         * The Number.
         */
        @SerializedName("user_number")
        public String number;
        /**
         * The Group id.
         */
        @SerializedName("group_id")
        public int groupId;
    
        /**
         * Remains 0 when audition_duration is missing.
         */
        @SerializedName("audition_duration")
        public int auditionDuration;
    
        /**
         * An int flag, unlike isOrgUser below, which is read as a JSON boolean; a JSON true sent
         * here fails to parse as an int.
         */
        @SerializedName("is_audition")
        public int isAudition;

        @SerializedName("is_org_user")
        public boolean isOrgUser;
    }
    
    /**
     * Same name, avatar, role and number fields as LPEnterRoomUser, plus the parent room's token
     * and room_id; used only through LPParentRoomInfo.
     */
    public static class LPEnterRoomParentUser {
        
        /**
         * The String user name.
         */
        @SerializedName("user_name")
        public String name;
        /**
         * The Avatar.
         */
        @SerializedName("user_avatar")
        public String avatar;
        /**
         * The Type.
         */
        @SerializedName("user_role")
        public BRTMConstants.BRTMUserRole type;
        /**
         * The Number.
         */
        @SerializedName("user_number")
        public String number;
        /**
         * The token
         */
        @SerializedName("token")
        public String token;
        
        /**
         * The room_id
         */
        @SerializedName("room_id")
        public String roomId;
        
        /**
         * The group_id
         */
        @SerializedName("group_id")
        public int groupId;
        
    }

    /**
     * Mirrors the top-level class_data and user_data keys one level down, but its user binds to
     * LPEnterRoomParentUser, which also carries a token.
     */
    public static class LPParentRoomInfo {
        @SerializedName("class_data")
        public BRTMRoomInfo parentRoomInfo;

        /**
         * The parent user data.
         */
        @SerializedName("user_data")
        public LPEnterRoomParentUser enterRoomParentUser;
    }

    /**
     * Buffer settings read from the "av" key, with separate default, max and step values for TCP
     * and UDP plus one for speaking; floats keep fractional values.
     */
    public static class LPAVConfig {
        @SerializedName("buffer_tcp_default")
        public float bufferTcpDefault;
        @SerializedName("buffer_tcp_max")
        public float bufferTcpMax;
        @SerializedName("buffer_tcp_step")
        public float bufferTcpStep;
        @SerializedName("buffer_udp_default")
        public float bufferUdpDefault;
        @SerializedName("buffer_udp_max")
        public float bufferUdpMax;
        @SerializedName("buffer_udp_step")
        public float bufferUdpStep;
        @SerializedName("buffer_speaking")
        public float bufferSpeaking;
        /**
         * The field name says indexChange while the key says unchanged; binding follows only the
         * key, so read the value by the key's meaning.
         */
        @SerializedName("live_stream_index_unchanged")
        public int indexChange;
    }

    /**
     * Watermark image; pos is kept as the raw int sent and is 0 when absent.
     */
    public static class LPWaterMark {
        public String url;
        public int pos;
    }

    /**
     * Server address read from the "ms" key; ip, port, url and proxy bind by field name, while the
     * WebSocket pair uses wss_ prefixed keys.
     */
    public static class LPServerMS {
        public String ip;
        public int port;
        public String url;
        /**
         * Each entry is parsed as BRTMIpAddress; null when the key is absent, empty when sent as
         * [].
         */
        public List<BRTMIpAddress> proxy;
        @SerializedName("wss_ip")
        public String wssIp;
        @SerializedName("wss_port")
        public int wssPort;
    }

    /**
     * keys is one string, not a list, so any splitting is left to the reader.
     */
    public static class LPCustomerBroadcast {
        public String keys;
        @SerializedName("max_length")
        public int maxLength;
    }

    /**
     * Shared by largeCourseResolution ("live_definition") and smallCourseResolution
     * ("small_course_resolution"); height here is what shouldUseDualStream compares.
     */
    public static class LPCourseResolution {
        public int bitrate;
        @SerializedName("frame_per_second")
        public int framePerSecond;
        public int width;
        public int height;
    }

    /**
     * Typed form of the partner settings; many switches are ints whose comments give 1 as on, and
     * the field initializers survive only because Gson builds the object through its no-arg
     * constructor and then sets just the keys present.
     */
    public static class LPPartnerConfig {

        @SerializedName("live_class_switch_keep_group")
        public int liveClassSwitchKeepGroup;

        /**
         * Bound independently of the key above; the class does not merge or prefer either value.
         */
        @SerializedName("live_class_switch_keep_group_new")
        public int liveClassSwitchKeepGroupNew;

        /**
         * 直播成员列表定制化 1 隐藏学生摄像头
         */
        @SerializedName("live_hide_student_camera")
        public int liveHideStudentCamera;

        /**
         * 直播默认成员tab切换 1 表示隐藏 0表示不隐藏
         */
        @SerializedName("live_hide_user_list")
        public int liveHideUserList;


        /**
         * 1v1白板翻页数
         */
        @SerializedName("live_1v1_blackboard_pages")
        public int live1v1BlackboardPages;

        /**
         * 老师标签
         */
        @SerializedName("live_teacher_label")
        public String teacherLabel;

        /**
         * The field name says assistant while the key says admin; binding follows only the key.
         */
        @SerializedName("live_admin_label")
        public String assistantLabel;

        /**
         * 白板页数
         */
        @SerializedName("live_blackboard_pages")
        public int liveBlackboardPages;

        /**
         * Held as one string; no parsing into separate tabs is done here.
         */
        @SerializedName("live_feature_tabs")
        public String liveFeatureTabs;

        /**
         * 多白板开关
         */
        @SerializedName("enable_multi_whiteboard")
        public String enableMultiWhiteboard;

        /**
         * 上课期间老师是否可以切换主讲 1可以
         */
        @SerializedName("can_change_presenter")
        public int isEnableSwitchPresenter;

        // 仅当配置了小流高度且小班课分辨率高于该高度时才使用双流
        public boolean shouldUseDualStream() {
            // A missing smallCourseResolution, or a zero or negative low height, disables dual
            // stream. Example: low height 360 with resolution height 720 gives true, and height 360
            // gives false.
            return videoStreamLowHeight > 0 && smallCourseResolution != null && smallCourseResolution.height > videoStreamLowHeight;
        }

        /**
         * Values are typed as Object, so Gson fills them with generic forms: numbers as Double,
         * objects as maps, arrays as lists.
         */
        @SerializedName("large_class_definition")
        public HashMap<String, Object> largeClassDefinition;

        @SerializedName("live_document_max_size")
        public int documentMaxSize;

        @SerializedName("progress_text_color")
        public String progressTextColor;
        @SerializedName("live_ppt_webview_url_v3")
        public String livePPTWebviewUrl;

        /**
         * 自定义表情
         */
        @SerializedName("custom_expression")
        public List<BRTMExpressionModel> expressions;

        /**
         * 进度条颜色
         */
        @SerializedName("progress_bar_color")
        public String progressBarColor;

        @SerializedName("disable_live_grant_student_brush")
        public int liveDisableGrantStudentBrush;

        /**
         * Read-only access to a private field that Gson still fills by reflection; returns 0 when
         * live_raise_hand_timeout is missing.
         */
        public int getRaiseHandTimeout() {
            return raiseHandTimeout;
        }

        /**
         * 学生举手超时时间
         */
        @SerializedName("live_raise_hand_timeout")
        private int raiseHandTimeout;

        /**
         * live horse lamp info
         */
        @SerializedName("live_hourse_lamp")
        public LPHorseLamp liveHorseLamp;

        /**
         * null when the live_watermark key is absent.
         */
        @SerializedName("live_watermark")
        public LPWaterMark waterMark;

        @SerializedName("loss_rate_boundary")
        public int lossRateBoundary;

        @SerializedName("live_packet_loss_duration")
        public int packetLossDuration;

        /**
         * Wrapper object, so the list sits one level deeper under its own packetLossRateLevel key.
         */
        @SerializedName("live_packet_loss_rate_level")
        public LPPacketLossRate packetLossRate;

        /**
         * The initializer keeps 2.0 when the key is missing; a JSON 0 still overwrites it.
         */
        @SerializedName("udp2tcp_delay")
        public float udp2tcpDelay = 2.0F;
        /**
         * Stays -1 when the key is missing, which keeps "not sent" apart from an explicit 0.
         */
        @SerializedName("live_max_speakers")
        public int liveMaxSpeakers = -1;
        /**
         * Older key kept next to webrtc2tcp_delay_v2; the two are bound separately and nothing
         * here picks between them.
         */
        @Deprecated
        @SerializedName("webrtc2tcp_delay")
        public float webrtc2TcpDelay;
        @SerializedName("webrtc2tcp_delay_v2")
        public float webrtc2TcpDelayV2;

        /**
         * Defaults to true, so a missing key counts as support; only an explicit false turns it
         * off.
         */
        @SerializedName("support_1080p")
        public boolean support1080p = true;
        /**
         * A long rather than an int, so values beyond the int range still parse.
         */
        @SerializedName("disable_play_tcp_with_ijk_lt_version")
        public long disablePlayTcpWithIjkLtVersion;

        @SerializedName("disable_keep_alive")
        public boolean disableKeepAlive;

        @SerializedName("course_monitor_fluency")
        public int courseMonitorFluency;

        /*webrtc编码格式*/
        @SerializedName("webrtc_codec")
        public String webRTCCodec;

        @SerializedName("disable_live_speak_request")
        public int disableLiveSpeakRequest;

        /**
         * 是否开启app上课监控图片上传
         */
        @SerializedName("enable_upload_monitor_img")
        public boolean enableUploadMonitorImg;

        /**
         * 直播间是否支持学生点对点聊天 1:是
         */
        @SerializedName("live_can_whisper")
        public int isLiveCanWhisper;

        /**
         * 是否启动全员禁言时老师密语权限 1:是
         */
        @SerializedName("can_whisper_teacher_in_forbid_all_mode")
        public int canWisperTeacherInForbidAllMode;


        /**
         * null when the live_custom_broadcast_signal key is absent.
         */
        @SerializedName("live_custom_broadcast_signal")
        public LPCustomerBroadcast customerBroadcast;

        /**
         * app上课监控上报url
         */
        @SerializedName("course_monitor_upload_url")
        public String courseMonitorUploadUrl;
        /**
         * 流数据上报地址
         */
        @SerializedName("ali_log_url")
        public String aliLogUrl;
        /**
         * 流数据上报级别
         */
        @SerializedName("ali_log_level")
        public int aliLogLevel;

        @SerializedName("not_star_student_interface_type")
        public String notStarStudentInterfaceType;

        /**
         * 直播间底部菜单隐藏配置
         */
        @SerializedName("disable_live_room_bottom_menus")
        public String disableLiveRoomBottomMenus;

        /**
         * 老师权限下放给助教 文档控制权限 1开启 0关闭
         */
        @SerializedName("live_auto_assistant_document_control_auth")
        public int liveAutoAssistantDocumentControlAuth;

        /**
         * 老师权限下放给助教 画笔控制权限 1开启 0关闭
         */
        @SerializedName("live_auto_assistant_paint_auth")
        public int liveAutoAssistantPaintAuth;

        /**
         * 备用cdn域名
         */
        @SerializedName("cdn_host_fallbacks")
        public List<String> backupPicHosts;

        /**
         * 默认cdn cdn_host_default
         */
        @SerializedName("cdn_host_default")
        public String defaultPicHost;

        @SerializedName("pure_webrtc_large_class")
        public int pureWebrtcLargeClass;

        /**
         * sdk exception 异常统一配置 customer_support_message
         */
        @SerializedName("customer_support_message")
        public String customerDefaultExceptionMessage;

        /**
         * 客服QQ
         */
        @SerializedName("app_kefu_qq")
        public String AppCustomerServiceQQ;

        /**
         * 红包灵敏度
         */
        @SerializedName("live_red_package_sensitivity")
        public float liveRedPackageSensitivity = 1;

        /**
         * 小班课用户视频窗口位置
         */
        @SerializedName("small_course_user_gallery_position")
        public String smallClassUserPosition;

        /**
         * Keys come from JSON object names and values take Gson's generic forms, so numbers arrive
         * as Double.
         */
        @SerializedName("ms_config")
        public Map<Object, Object> msConfig;

        /**
         * Same LPCourseResolution type as smallCourseResolution, filled from a different key.
         */
        @SerializedName("live_definition")
        public LPCourseResolution largeCourseResolution;

        /**
         * 群聊功能开关是否开启
         */
        @SerializedName("enable_group_chat_public")
        public int enableGroupChatPublic;

        /**
         * 是否开启问答工具
         */
        @SerializedName("live_enable_question_tool")
        public int liveEnableQuestionTool;

        /**
         * 视频是否为主屏
         */
        @SerializedName("is_video_main")
        public int isVideoMain;

        /**
         * 奖励配置
         */
        @SerializedName("award_config")
        public BRTMAwardConfig[] awardConfig;

        @SerializedName("class_end_evaluation_switch")
        public int classEndEvalutionSwitch;

        /**
         * App端聊天室翻译开关
         */
        @SerializedName("enable_live_chat_translation")
        public int enableLiveChatTranslation;

        /**
         * null when "av" is absent, so every buffer value must be read behind a null check.
         */
        @SerializedName("av")
        public LPAVConfig avConfig;

        /**
         * No annotation, so it binds to the JSON key "ms".
         */
        public LPServerMS ms;

        @SerializedName("enable_assistant_start_class")
        public int enableAssistantStartClass;

        @SerializedName("enable_kick_out")
        public int enableKickOut;

        @SerializedName("disable_app_live_ppt_animation")
        public int PPTAnimationDisable;

        @SerializedName("audition_end_link")
        public String auditionEndLink;

        @SerializedName("audition_end_tip")
        public String auditionEndTip;

        @SerializedName("broadcast_trigger_speed")
        public int broadcastTriggerSpeed;

        @SerializedName("cloud_record_type")
        public int cloudRecordType;

        @SerializedName("disable_live_app_triple_ui")
        public int disableLiveAppRripleUi;

        @SerializedName("display_accumulate_users")
        public int displayAccumulateUsers;

        @SerializedName("enable_generate_course_exp")
        public int enableGenerateCourseExp;

        @SerializedName("enable_live_question_answer")
        public int enableLiveQuestionAnswer;

        @SerializedName("enable_upload_zip_h5_ppt")
        public int enableUploadZipH5PPT;

        /**
         * shouldUseDualStream does not read this flag; it decides only from videoStreamLowHeight
         * and smallCourseResolution.
         */
        @SerializedName("enable_use_dual_stream")
        public boolean enableUseDualStream;

        @SerializedName("enable_use_homework")
        public int enableUseHomeWork;

        @SerializedName("hide_bjy_support_message")
        public int hideBJYSupportMessage;

        @SerializedName("invite_speak_type")
        public int inviteSpeakType;

        @SerializedName("live_hide_record_status")
        public int liveHideRecordStatus;

        @SerializedName("live_link_type_consistency")
        public int liveLinkTypeConsistency;

        @SerializedName("live_student_default_audio_on")
        public int liveStudentDefaultAudioOn;

        @SerializedName("live_student_disable_page_change_default")
        public int liveStudentDisablePageChangeDefault;

        @SerializedName("live_student_feature_tabs")
        public String liveStudentFeatureTabs;

        @SerializedName("live_student_speaker_custom_volume")
        public int liveStudentSpeakerCustomVolume;

        @SerializedName("live_sync_ppt_video_switch")
        public int liveSyncPPTVideoSwitch;

        @SerializedName("live_tcp_foreign_proxy")
        public int liveTCPForeignProxy;

        @SerializedName("live_teacher_speaker_custom_volume")
        public int liveTeacherSpeakerCustomVolume;

        @SerializedName("live_udp_foreign_proxy")
        public int liveUDPForeignProxy;

        /**
         * Each block entry is a generic map whose numbers arrive as Double.
         */
        @SerializedName("media_block_config")
        public List<Map<String, Object>> lpMediaBlockConfig;

        @SerializedName("private_domain")
        public String privateDomain;

        @SerializedName("small_course_logo")
        public LPSmallCourseLogo smallCourseLogo;

        /**
         * Read by shouldUseDualStream; when null, that method returns false.
         */
        @SerializedName("small_course_resolution")
        public LPCourseResolution smallCourseResolution;

        @SerializedName("special_customer")
        public String specialCustomer;

        /**
         * 0 when missing, which makes shouldUseDualStream return false whatever the resolution.
         */
        @SerializedName("video_stream_low_height")
        public int videoStreamLowHeight;

        /**
         * Same as support1080p: true unless the JSON sends false.
         */
        @SerializedName("support_720p")
        public boolean support720p = true;

        /**
         * Only an exact 1 gives true; 0, 2 or a missing key (left at 0) give false.
         */
        public boolean isEnableChatTranslation() {
            return enableLiveChatTranslation == 1;
        }
    }
}
