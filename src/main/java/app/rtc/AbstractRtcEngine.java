/*
 * Shared base for engine implementations. It keeps the config values, owns a worker HandlerThread
 * named after subPath plus a handler on the main looper, and turns call parameters into JSON
 * strings with Gson for reports, device info, publishing, muting and stream requests. Event
 * reports draw on a sequence counter that release resets while it stops the worker thread. Reports
 * and parseUserId read user, so user must be set before they are used. getNetworkName classifies
 * the current connection into the short label sent with the device info.
 */
package app.rtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.jaltavia.sdk.model.BRTCUser;

import app.rtc.util.ContextHolder;
import app.rtc.sdk.engine.util.NetworkType;

public abstract class AbstractRtcEngine implements RtcEngineApi {
    /**
     * Sequence number for the next event report; it starts at 0 and goes back to 0 on release.
     */
    public int seq;
    public Context context;
    public String appId;
    public String separator;
    public BRTCUser user;
    public Gson gson = new Gson();
    public Handler workHandler;
    public Handler mainHandler;
    /**
     * Either 0 or 1, chosen from subPath in the constructor and sent in every event report.
     */
    public int webrtcType;
    public HandlerThread workThread;
    /**
     * Bit set tested by hasFlag.
     */
    public int flags;

    public AbstractRtcEngine(EngineConfig conf, String subPath) {
        seq = 0;
        context = conf.context;
        appId = conf.appId;
        separator = conf.separator;
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that has not started.
        workThread = new HandlerThread(subPath);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        mainHandler = new Handler(context.getMainLooper());

        // Only "TBRTC" gives 1; "BBRTC" and any other name give 0.
        switch (subPath) {
            case "BBRTC":
                webrtcType = 0;
                break;
            case "TBRTC":
                webrtcType = 1;
                break;
            default:
                webrtcType = 0;
        }
    }

    public void release() {
        seq = 0;

        if (workThread != null) {
            // quitSafely lets messages already due run and then ends the loop. join waits at most
            // 2000 ms, and an interrupt is only logged before moving on. After this workHandler
            // and mainHandler are null, so nothing may post through them.
            workThread.quitSafely();
            try {
                workThread.join(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            workThread = null;
            workHandler = null;
        }

        mainHandler = null;
    }

    /**
     * Each call takes the next seq, so reports are numbered 0, 1, 2 from construction or the last
     * release. ts is the build time, while sendTs and receiveTs are the caller's startTs and
     * endTs, and eid is a fresh random UUID per report. options is left out when null or empty,
     * and user must be non-null.
     */
    public String buildEventReport(String action, String options, String room, String callId,
                                      long startTs, long endTs, int success) {
        JsonObject node = new JsonObject();
        node.addProperty("type", "action");
        node.addProperty("room", room);
        node.addProperty("user", String.valueOf(user.getUserId()));
        node.addProperty("callId", callId);
        node.addProperty("ts", System.currentTimeMillis());
        node.addProperty("action", action);
        node.addProperty("sendTs", startTs);
        node.addProperty("receiveTs", endTs);
        node.addProperty("eid", UUID.randomUUID().toString());
        node.addProperty("seq", seq++);
        node.addProperty("success", success);
        node.addProperty("platform", "Android");
        node.addProperty("version", "0.0.5");
        node.addProperty("webrtcType", webrtcType);

        if (options != null && !options.isEmpty()) {
            node.addProperty("options", options);
        }

        return gson.toJson(node);
    }

    public String buildDeviceInfo() {
        JsonObject node = new JsonObject();
        // Manufacturer and model are joined with no space, so "Foo" and "Bar1" give "FooBar1".
        node.addProperty("device", Build.MANUFACTURER + Build.MODEL);
        node.addProperty("network", getNetworkName());
        node.addProperty("platform", "Android");
        node.addProperty("role", "anchor");
        node.addProperty("version", "0.0.5");
        node.addProperty("ua", "");
        node.addProperty("ip", "");
        return gson.toJson(node);
    }

    /**
     * Ethernet that is connected or connecting wins over everything else. Otherwise the active
     * network decides: Wi-Fi, a mobile subtype mapped to 2g, 3g or 4g, or unknown for any other
     * type. No active network, or one that is unavailable, gives NETWORK_NO, which the final
     * switch reports as "unknown". The context comes from ContextHolder, not from the context
     * field.
     */
    public final String getNetworkName() {
        // Start value only; each branch below overwrites it.
        NetworkType type = NetworkType.NETWORK_3G;
        boolean ethernetConnected = false;

        ConnectivityManager connMgr = (ConnectivityManager) ContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            NetworkInfo.State networkState = networkInfo != null ? networkInfo.getState() : null;
            if (networkState != null && (networkState.equals(NetworkInfo.State.CONNECTED) || networkState.equals(NetworkInfo.State.CONNECTING))) {
                ethernetConnected = true;
            }
        }

        if (ethernetConnected) {
            type = NetworkType.NETWORK_ETHERNET;
        } else {
            ConnectivityManager cm = (ConnectivityManager) ContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable()) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = NetworkType.NETWORK_WIFI;
                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (netInfo.getSubtype()) {
                        case 3: // TelephonyManager.NETWORK_TYPE_UMTS
                        case 5: // TelephonyManager.NETWORK_TYPE_EVDO_0
                        case 6: // TelephonyManager.NETWORK_TYPE_EVDO_A
                        case 8: // TelephonyManager.NETWORK_TYPE_HSDPA
                        case 9: // TelephonyManager.NETWORK_TYPE_HSUPA
                        case 10: // TelephonyManager.NETWORK_TYPE_HSPA
                        case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B
                        case 14: // TelephonyManager.NETWORK_TYPE_EHRPD
                        case 15: // TelephonyManager.NETWORK_TYPE_HSPAP

                        case 17: // TelephonyManager.NETWORK_TYPE_TD_SCDMA
                            type = NetworkType.NETWORK_3G;
                            break;
                        case 1: // TelephonyManager.NETWORK_TYPE_GPRS
                        case 2: // TelephonyManager.NETWORK_TYPE_EDGE
                        case 4: // TelephonyManager.NETWORK_TYPE_CDMA
                        case 11: // TelephonyManager.NETWORK_TYPE_IDEN

                        case 7: // TelephonyManager.NETWORK_TYPE_1xRTT
                        case 16: // TelephonyManager.NETWORK_TYPE_GSM
                            type = NetworkType.NETWORK_2G;
                            break;
                        case 13: // TelephonyManager.NETWORK_TYPE_LTE
                        case 18: // TelephonyManager.NETWORK_TYPE_IWLAN
                            type = NetworkType.NETWORK_4G;
                            break;
                        default:
                            // getSubtypeName may return null for some networks, which gives
                            // unknown.
                            String subtypeName = netInfo.getSubtypeName();
                            // Subtypes not listed fall back to the name, so a subtype reported as
                            // "WCDMA" still counts as 3g and any other name is unknown.
                            if ("TD-SCDMA".equalsIgnoreCase(subtypeName) ||
                                    "WCDMA".equalsIgnoreCase(subtypeName) ||
                                    "CDMA2000".equalsIgnoreCase(subtypeName))
                                type = NetworkType.NETWORK_3G;
                            else
                                type = NetworkType.NETWORK_UNKNOWN;
                    }
                } else {
                    type = NetworkType.NETWORK_UNKNOWN;
                }
            } else {
                type = NetworkType.NETWORK_NO;
            }
        }

        switch (type) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_5G:
                return "5g";
            case NETWORK_4G:
                return "4g";
            case NETWORK_3G:
                return "3g";
            case NETWORK_2G:
                return "2g";
            case NETWORK_ETHERNET:
                return "ethernet";
            default:
                return "unknown";
        }
    }

    /**
     * video and audio are serialized to strings and put as string values into attr, and attr is
     * serialized again into node. The result therefore nests JSON as escaped text: "attr" holds a
     * string like {"video":"{\"w\":640,...}","audio":"..."}. audio_enable and video_enable carry
     * audioMuted and videoMuted as passed.
     */
    public String buildPublishParams(String device, String stream, boolean hasAudio, boolean hasVideo,
                                        boolean audioMuted, boolean videoMuted, int videoWidth, int videoHeight,
                                        int videoFps, int maxVideoBitrate, String videoCodec,
                                        int audioBitrate, String audioCodec) {
        JsonObject node = new JsonObject();

        node.addProperty("device", device);
        node.addProperty("stream", stream);
        node.addProperty("audio", hasAudio);
        node.addProperty("video", hasVideo);
        node.addProperty("audio_enable", audioMuted);
        node.addProperty("video_enable", videoMuted);

        JsonObject video = new JsonObject();
        video.addProperty("w", videoWidth);
        video.addProperty("h", videoHeight);
        video.addProperty("fps", videoFps);
        video.addProperty("bitrate", maxVideoBitrate);
        video.addProperty("codec", videoCodec);

        JsonObject audio = new JsonObject();
        audio.addProperty("bitrate", audioBitrate);
        audio.addProperty("codec", audioCodec);

        JsonObject attr = new JsonObject();
        attr.addProperty("video", video.toString());
        attr.addProperty("audio", audio.toString());
        node.addProperty("attr", attr.toString());
        return gson.toJson(node);
    }

    public String buildResolutionParams(int width, int height) {
        JsonObject node = new JsonObject();
        node.addProperty("width", width);
        node.addProperty("height", height);
        return gson.toJson(node);
    }

    /**
     * muted fills the audio key and b fills the video key.
     */
    public String buildMuteParams(boolean muted, boolean b, String stream) {
        JsonObject node = new JsonObject();
        node.addProperty("audio", muted);
        node.addProperty("video", b);
        node.addProperty("stream", stream);
        return gson.toJson(node);
    }

    public String buildStreamParams(String stream) {
        JsonObject node = new JsonObject();
        node.addProperty("stream", stream);
        return gson.toJson(node);
    }

    /**
     * Produces the same {"stream":...} object as buildStreamParams.
     */
    public String buildStreamRequestParams(String stream) {
        JsonObject node = new JsonObject();
        node.addProperty("stream", stream);
        return gson.toJson(node);
    }

    /**
     * True only when every bit of flag is set: with flags 0b101, hasFlag(0b100) is true and
     * hasFlag(0b110) is false. A flag of 0 is always true.
     */
    public final boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    /**
     * The part before the last separator; a separator at index 0 or absent gives "".
     */
    public String getParentPath(String path) {
        // With separator "/", "a/b/c" gives "a/b". Separators of several characters also work,
        // since lastIndexOf takes a string.
        int idx = path.lastIndexOf(separator);
        return idx > 0 ? path.substring(0, idx) : "";
    }

    /**
     * Null or empty text means the local user's own id. Text that is not a base-10 int gives -1,
     * and so do values beyond int range such as "99999999999".
     */
    public int parseUserId(String s) {
        if (s == null || s.isEmpty())
            return user.getUserId();

        int res = -1;
        try {
            res = Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }
        return res;
    }
}
