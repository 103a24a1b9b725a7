package app.rtc;

import org.jaltavia.sdk.model.input.BRTCConfig;

/**
 * The join settings handed to an engine: the caller's BRTCConfig plus what the getVT token
 * carries.
 */
public class EngineConfig extends BRTCConfig {
    /**
     * The whole token string returned by getVT.
     */
    public String token;
    /**
     * Joins the room id and the user app id: "<room>@<userAppId>".
     */
    public String separator = "@";
    public String userAppId;
    /**
     * The media server the BoomRTC engine connects to.
     */
    public String serverUrl;
    /**
     * TXRTC only: the app id, the session tag and the user signature of that engine.
     */
    public int sdkAppId;
    public String sessionTag;
    public String userSig;
    public String callId;
    /**
     * Report thresholds from the token response; the loss and frame-rate defaults apply when it
     * has none.
     */
    public int videoLoss = 25;
    /**
     * audioLoss, videoInterval and audioInterval start at 0.
     */
    public int audioLoss;
    public int videoFrameRate = 2;
    public int videoInterval;
    public int audioInterval;

    public EngineConfig(BRTCConfig config) {
        // appId, roomId, user, sign and context are copied from config. The token fields keep the
        // defaults declared above.
        super(config.appId, config.roomId, config.user, config.sign, config.context);
    }
}
