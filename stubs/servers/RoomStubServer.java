package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in: the room SDK's servers. Enter-room over HTTPS on the api*.vendor.example hosts (through
 * HttpsStubServer), and two WebSocket servers on the same loopback address: the master server, which
 * hands out the user id and the room server's address, and the room server, which logs members into
 * rooms and passes among them what they send. A "x_trigger" message goes to every member of the
 * room as "x"; other message types get a handler through {@link #on}.
 */
public final class RoomStubServer {

    /** Handles one message type that a member sent to the room server. */
    public interface Handler {
        void handle(Room room, Member from, JsonObject message);
    }

    /** What the room server holds for one room. */
    public static final class Room {
        public final String id;
        public final CopyOnWriteArrayList<Member> members = new CopyOnWriteArrayList<>();
        public volatile int rtmAbilities;
        /** Logins past this many members are refused. */
        public volatile int maxMembers = Integer.MAX_VALUE;
        /** Enter-room gives the master server by its url alone, without wss_ip. */
        public volatile boolean msUrlOnly;
        /** Cached custom broadcast values by key. */
        public final Map<String, JsonElement> customCastCache = new ConcurrentHashMap<>();
        /** Room state that the message handlers keep (documents, pages, shapes ...). */
        public final Map<String, Object> state = new ConcurrentHashMap<>();

        Room(String id) {
            this.id = id;
        }

        /** Sends the message to every member of the room, the sender included. */
        public void sendAll(JsonObject message) {
            for (Member m : members) m.send(message);
        }

        public void sendOthers(Member from, JsonObject message) {
            for (Member m : members) if (m != from) m.send(message);
        }
    }

    /** One WebSocket connection to the room server; its user once it has logged in. */
    public static final class Member {
        private final WebSocket socket;
        public Room room;
        /** The login's user object (id, number, type, name ...). */
        public JsonObject user;

        Member(WebSocket socket) {
            this.socket = socket;
        }

        public void send(JsonObject message) {
            if (socket.isOpen()) socket.send(message.toString());
        }
    }

    /** A WebSocket server on the stand-in address and a free port. */
    private abstract static class Server extends WebSocketServer {
        private final CountDownLatch started = new CountDownLatch(1);

        Server(InetAddress address) {
            super(new InetSocketAddress(address, 0));
            setReuseAddr(true);
        }

        Server begin() throws IOException {
            start();
            try {
                if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("websocket server did not start");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return this;
        }

        String url() {
            return "ws://" + getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    private static final Set<String> APP_IDS = ConcurrentHashMap.newKeySet();
    /** Room token -> room id, as enter-room issued them. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Room> ROOMS = new ConcurrentHashMap<>();
    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final AtomicInteger USER_IDS = new AtomicInteger(1000);
    private static Server master;
    private static Server roomServer;

    private RoomStubServer() {
    }

    /** Starts the servers if they are not up, and lets enter-room accept the app id. */
    public static synchronized void start(String appId) throws IOException {
        APP_IDS.add(appId);
        if (master != null) return;
        for (String host : new String[]{"api.vendor.example", "api-beta.vendor.example", "api-test.vendor.example"}) {
            HttpsStubServer.route(host, exchange -> {
                if (!exchange.getRequestURI().getPath().equals("/vrm/api/rmc/room/enter")) {
                    HttpsStubServer.reply(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
                    return;
                }
                JsonObject answer = enterRoom(JsonParser.parseString(HttpsStubServer.body(exchange)).getAsJsonObject());
                HttpsStubServer.reply(exchange, answer.get("code").getAsInt() == 0 ? 200 : 403, answer.toString());
            });
        }
        InetAddress address = HttpsStubServer.address();
        roomServer = new Server(address) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.setAttachment(new Member(conn));
            }

            @Override
            public void onMessage(WebSocket conn, String text) {
                onRoomMessage(conn.getAttachment(), JsonParser.parseString(text).getAsJsonObject());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                Member member = conn.getAttachment();
                if (member != null && member.room != null) member.room.members.remove(member);
            }
        }.begin();
        master = new Server(address) {
            @Override
            public void onMessage(WebSocket conn, String text) {
                JsonObject req = JsonParser.parseString(text).getAsJsonObject();
                if ("server_info_req".equals(req.get("message_type").getAsString())) {
                    conn.send(serverInfo(req).toString());
                }
            }
        }.begin();
    }

    /** Makes a message type go to the handler instead of the relay. */
    public static void on(String messageType, Handler handler) {
        HANDLERS.put(messageType, handler);
    }

    public static Room room(String roomId) {
        return ROOMS.computeIfAbsent(roomId, Room::new);
    }

    /** Answers enter-room for a signature issued for this app, room and user. */
    static JsonObject enterRoom(JsonObject req) {
        JsonObject answer = new JsonObject();
        String appId = str(req, "app_id");
        String roomId = str(req, "room_id");
        UserSigs.Grant grant = UserSigs.lookup(str(req, "sig"));
        if (!APP_IDS.contains(appId) || grant == null || !appId.equals(grant.appId)
                || !String.valueOf(grant.userId).equals(str(req, "user_id"))
                || (grant.roomId != null && !grant.roomId.equals(roomId))) {
            answer.addProperty("code", 1001);
            answer.addProperty("msg", "invalid sig for app " + appId);
            return answer;
        }
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, roomId);

        JsonObject classData = new JsonObject();
        classData.addProperty("room_id", roomId);
        classData.addProperty("title", "room " + roomId);
        JsonObject ms = new JsonObject();
        ms.addProperty("url", master.url());
        if (roomId == null || !room(roomId).msUrlOnly) ms.addProperty("wss_ip", HttpsStubServer.address().getHostAddress());
        ms.addProperty("wss_port", master.getPort());
        JsonObject partner = new JsonObject();
        partner.add("ms", ms);
        JsonObject user = new JsonObject();
        user.addProperty("user_name", str(req, "user_name"));
        user.addProperty("user_avatar", str(req, "user_avatar"));
        user.add("user_role", req.get("user_role"));
        user.addProperty("user_number", str(req, "user_id"));

        JsonObject data = new JsonObject();
        data.add("class_data", classData);
        data.add("partner_config", partner);
        data.add("feature_config", new JsonObject());
        data.add("user_data", user);
        data.addProperty("token", token);
        data.addProperty("partner_id", appId);
        answer.addProperty("code", 0);
        answer.addProperty("msg", "");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject serverInfo(JsonObject req) {
        JsonObject rs = new JsonObject();
        rs.addProperty("url", roomServer.url());
        JsonObject res = new JsonObject();
        res.addProperty("message_type", "server_info_res");
        res.addProperty("id", String.valueOf(USER_IDS.incrementAndGet()));
        res.add("room_server", rs);
        res.add("proxy_room_server_list", new JsonArray());
        res.add("webrtc_info", new JsonObject());
        return res;
    }

    static void onRoomMessage(Member from, JsonObject msg) {
        String type = str(msg, "message_type");
        if ("login_req".equals(type)) {
            login(from, msg);
            return;
        }
        Room room = from.room;
        if (room == null) return;
        if ("heart_beat".equals(type)) {
            from.send(msg);
            return;
        }
        Handler handler = HANDLERS.get(type);
        if (handler != null) {
            handler.handle(room, from, msg);
        } else if (type.endsWith("_trigger")) {
            room.sendAll(relay(msg));
        }
    }

    /** The trigger as the members get it: "x_trigger" becomes "x". */
    static JsonObject relay(JsonObject msg) {
        String type = str(msg, "message_type");
        msg.addProperty("message_type", type.substring(0, type.length() - "_trigger".length()));
        return msg;
    }

    private static void login(Member from, JsonObject msg) {
        String roomId = str(msg, "class_id");
        JsonObject res = new JsonObject();
        res.addProperty("message_type", "login_res");
        Room room = roomId == null ? null : room(roomId);
        if (room == null || !roomId.equals(TOKENS.get(str(msg, "token"))) || room.members.size() >= room.maxMembers) {
            res.addProperty("code", room == null || room.members.size() < room.maxMembers ? 1 : 2);
            from.send(res);
            return;
        }
        from.user = msg.getAsJsonObject("user");
        from.user.add("id", msg.get("user_id"));
        from.room = room;
        room.members.add(from);
        res.addProperty("code", 0);
        res.addProperty("rtm_abilities", room.rtmAbilities);
        res.addProperty("user_count", room.members.size());
        res.addProperty("started", true);
        from.send(res);
    }

    static {
        on("rtm_abilities_change_trigger", (room, from, msg) -> {
            room.rtmAbilities = msg.get("rtm_abilities").getAsInt();
            room.sendAll(relay(msg));
        });
        on("user_search_req", (room, from, msg) -> {
            JsonArray result = new JsonArray();
            String field = str(msg, "field");
            for (Member m : room.members) {
                if (m.user != null && m.user.has(field) && m.user.get(field).getAsString().equals(str(msg, "query"))) {
                    result.add(m.user);
                }
            }
            JsonObject res = new JsonObject();
            res.addProperty("message_type", "user_search_res");
            res.add("result", result);
            from.send(res);
        });
        on("command_send", (room, from, msg) -> {
            msg.addProperty("message_type", "command_receive");
            for (Member m : room.members) {
                if (m.user != null && m.user.get("id").getAsString().equals(str(msg, "to"))) m.send(msg);
            }
        });
        on("customcast_send", (room, from, msg) -> {
            JsonObject options = msg.getAsJsonObject("options");
            if (options != null && options.has("cache") && options.get("cache").getAsBoolean()) {
                room.customCastCache.put(str(msg, "key"), msg.get("value"));
            }
            msg.addProperty("message_type", "customcast_receive");
            room.sendOthers(from, msg);
        });
        on("customcast_cache_req", (room, from, msg) -> {
            JsonObject res = new JsonObject();
            res.addProperty("message_type", "customcast_cache_res");
            res.addProperty("key", str(msg, "key"));
            JsonElement value = room.customCastCache.get(str(msg, "key"));
            if (value != null) res.add("value", value);
            from.send(res);
        });
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
