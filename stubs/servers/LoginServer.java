package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Stand-in: the app maker's sign-in back end, one per host name of the app's three environments
 * (demo-test.example, demo-beta.example, demo.example), behind HttpsStubServer. Every answer has
 * the shape {code, msg, data}. No SMS can be sent here: the code for a phone goes to the log.
 * Repeated SMS requests for one phone need a passed captcha first (code 2002).
 */
public final class LoginServer implements HttpHandler {

    private static final String[] HOSTS = {"demo-test.example", "demo-beta.example", "demo.example"};
    /** SMS requests for one phone that go out without a captcha. */
    private static final int SMS_WITHOUT_CAPTCHA = 1;
    private static final long DEFAULT_SIG_SECONDS = 24 * 3600;
    private static final Logger LOG = Logger.getLogger("LoginServer");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, LoginServer> SERVERS = new HashMap<>();

    /** 3x5 pixel digits, a row of three bits each, for the captcha picture. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private final String host;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> smsCounts = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Set<String> captchaPassed = new HashSet<>();
    /** Login token to phone. */
    private final Map<String, String> tokens = new HashMap<>();

    private LoginServer(String host) {
        this.host = host;
    }

    /** Serves the three host names; a second call changes nothing. */
    public static synchronized void start() throws IOException {
        for (String host : HOSTS) {
            if (!SERVERS.containsKey(host)) {
                LoginServer server = new LoginServer(host);
                HttpsStubServer.route(host, server);
                SERVERS.put(host, server);
            }
        }
    }

    /** The SMS code last sent to phone by the server of host (what its log shows), or null. */
    public static String sentCode(String host, String phone) {
        LoginServer server = server(host);
        synchronized (server) {
            return server.smsCodes.get(phone);
        }
    }

    /** The text of the captcha picture last drawn for phone by the server of host, or null. */
    public static String captchaText(String host, String phone) {
        LoginServer server = server(host);
        synchronized (server) {
            return server.captchas.get(phone);
        }
    }

    private static synchronized LoginServer server(String host) {
        return SERVERS.get(host);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String body = HttpsStubServer.body(exchange);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/api/auth/service/sms":
                reply = sms(string(request, "phone"));
                break;
            case "/api/auth/service/captcha":
                reply = captcha(string(request, "phone"));
                break;
            case "/api/auth/service/captcha/check":
                reply = checkCaptcha(string(request, "phone"), string(request, "captcha"));
                break;
            case "/api/auth/service/login":
                reply = login(string(request, "phone"), string(request, "sms_code"));
                break;
            case "/api/auth/service/logout":
                reply = tokens.remove(bearer(auth)) != null ? answer(200, "ok", null) : answer(401, "登录已失效", null);
                break;
            case "/api/auth/service/token":
                reply = userSig(request, auth);
                break;
            default:
                reply = answer(404, "no such path", null);
        }
        HttpsStubServer.reply(exchange, 200, reply.toString());
    }

    private JsonObject sms(String phone) {
        int count = smsCounts.merge(phone, 1, Integer::sum);
        if (count > SMS_WITHOUT_CAPTCHA && !captchaPassed.remove(phone)) {
            return answer(2002, "请先完成图形验证", null);
        }
        String code = digits(6);
        smsCodes.put(phone, code);
        LOG.info(host + ": SMS code " + code + " for " + phone);
        return answer(200, "ok", null);
    }

    private JsonObject captcha(String phone) throws IOException {
        String text = digits(4);
        captchas.put(phone, text);
        int scale = 6;
        BufferedImage image = new BufferedImage(text.length() * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        Graphics pen = image.getGraphics();
        pen.setColor(Color.WHITE);
        for (int i = 0; i < text.length(); i++) {
            int[] rows = DIGITS[text.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((rows[row] >> (2 - col) & 1) != 0) {
                        pen.fillRect((1 + i * 4 + col) * scale, (1 + row) * scale, scale, scale);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject data = new JsonObject();
        data.addProperty("captcha", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
        return answer(200, "ok", data);
    }

    private JsonObject checkCaptcha(String phone, String text) {
        if (!text.equals(captchas.remove(phone))) {
            return answer(2002, "图形验证码错误", null);
        }
        captchaPassed.add(phone);
        return answer(200, "ok", null);
    }

    private JsonObject login(String phone, String smsCode) {
        if (!smsCode.equals(smsCodes.get(phone))) {
            return answer(400, "验证码错误", null);
        }
        smsCodes.remove(phone);
        String token = digits(32);
        tokens.put(token, phone);
        JsonObject data = new JsonObject();
        data.addProperty("du", token);
        return answer(200, "ok", data);
    }

    /** POST {user_id, room_id, app_id, duration?}; a login token, when sent, must be valid. */
    private JsonObject userSig(JsonObject request, String auth) {
        if (auth != null && !tokens.containsKey(bearer(auth))) {
            return answer(401, "登录已失效", null);
        }
        if (!request.has("user_id") || string(request, "room_id").isEmpty() || string(request, "app_id").isEmpty()) {
            return answer(400, "参数错误", null);
        }
        long duration = request.has("duration") ? request.get("duration").getAsLong() : DEFAULT_SIG_SECONDS;
        JsonObject data = new JsonObject();
        data.addProperty("u_sig", UserSigs.issue(request.get("user_id").getAsInt(), string(request, "room_id"),
                string(request, "app_id"), duration));
        return answer(200, "ok", data);
    }

    private static String bearer(String auth) {
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    private static String string(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String digits(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(RANDOM.nextInt(10));
        }
        return text.toString();
    }

    /** {code, msg, data}; data is [] when there is none. */
    private static JsonObject answer(int code, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data == null ? new JsonArray() : data);
        return reply;
    }
}
