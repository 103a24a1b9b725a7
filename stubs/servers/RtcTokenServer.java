package servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in: the RTC provider's token service, POST /api/v1/getVT on api.rtc-prod/beta/alpha.example.
 * It takes a u_sig issued through UserSigs and answers data.ut = "<head>.<base64 payload>.<sign>",
 * whose payload names the engine for the signature's app id, plus data.report.rtc thresholds.
 */
public final class RtcTokenServer {

    /** The app id whose users join through the app.rtc.bridge engine (m 0). */
    public static final String BRTC_APP_ID = "brtc-app";
    /** The app id whose users join through the app.trtc engine (m 1). */
    public static final String TRTC_APP_ID = "trtc-app";
    public static final int TRTC_SDK_APP_ID = 1400000001;

    private static final byte[] KEY = new byte[32];
    private static boolean started;

    private RtcTokenServer() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        new SecureRandom().nextBytes(KEY);
        for (String env : new String[]{"prod", "beta", "alpha"}) {
            String media = "wss://media.rtc-" + env + ".example";
            HttpsStubServer.route("api.rtc-" + env + ".example", exchange -> getVT(exchange, media));
        }
        started = true;
    }

    private static void getVT(HttpExchange exchange, String mediaUrl) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !"/api/v1/getVT".equals(exchange.getRequestURI().getPath())) {
            HttpsStubServer.reply(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        String sig;
        try {
            sig = JsonParser.parseString(HttpsStubServer.body(exchange)).getAsJsonObject().get("u_sig").getAsString();
        } catch (RuntimeException e) {
            sig = null;
        }
        UserSigs.Grant grant = UserSigs.lookup(sig);
        if (grant == null) {
            HttpsStubServer.reply(exchange, 401, "{\"code\":401,\"msg\":\"invalid u_sig\"}");
            return;
        }
        if (!BRTC_APP_ID.equals(grant.appId) && !TRTC_APP_ID.equals(grant.appId)) {
            HttpsStubServer.reply(exchange, 200, "{\"code\":403,\"msg\":\"unknown app\",\"data\":[]}");
            return;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", grant.userId);
        payload.addProperty("r", grant.roomId);
        payload.addProperty("u", grant.appId);
        payload.addProperty("s", mediaUrl);
        if (TRTC_APP_ID.equals(grant.appId)) {
            payload.addProperty("m", 1);
            payload.addProperty("c", TRTC_SDK_APP_ID);
            payload.addProperty("l", UUID.randomUUID().toString());
            payload.addProperty("sig", sign("trtc." + grant.userId + "." + grant.expiresAtMillis));
        } else {
            payload.addProperty("m", 0);
        }
        String head = Base64.getEncoder().encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = head + "." + Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));

        JsonObject rtc = new JsonObject();
        rtc.addProperty("video_loss_rate_threshold", 25);
        rtc.addProperty("audio_loss_rate_threshold", 25);
        rtc.addProperty("send_frame_rate_threshold", 2);
        rtc.addProperty("video_frame_render_interval_threshold", 600);
        rtc.addProperty("audio_frame_render_interval_threshold", 300);
        JsonObject report = new JsonObject();
        report.add("rtc", rtc);
        JsonObject data = new JsonObject();
        data.addProperty("ut", body + "." + sign(body));
        data.add("report", report);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        HttpsStubServer.reply(exchange, 200, answer.toString());
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
