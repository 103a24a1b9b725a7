package servers;

import static servers.RoomStubServer.relay;
import static servers.RoomStubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in: the room SDK's document service. On the room server (through RoomStubServer.on) it
 * keeps each room's documents, whiteboard pages, current page and shapes, answers doc_all_req and
 * shape_all_req from them and passes the changes to the members. Over HTTPS on the document hosts
 * ({endpoint}appapi/doc/...) it stores uploads and answers getImage, getProgress and getPPTRemark
 * from them, and serves the page images: the uploaded image itself, or for a document one plain
 * PNG per page (pages counted from the PDF's page objects or the PPTX's slides, remarks taken from
 * the PPTX's notes).
 */
public final class DocStubServer {
    public static final String IMAGE_HOST = "www.vendor.example";
    private static final String[] HOSTS = {"www.vendor.example", "test-www.vendor.example", "beta-www.vendor.example"};
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<>();
    private static boolean started;

    /** One uploaded file and what its conversion gave. */
    private static final class Upload {
        String fid, name, ext;
        byte[] bytes;
        int pages = 1, width, height;
        boolean animated;
        final Map<String, String> remarks = new LinkedHashMap<>();
    }

    /** What a room holds of documents. */
    private static final class Docs {
        final List<JsonObject> docList = new ArrayList<>();
        String docId = "0";
        int page, pageId, step, nextPageId = 1;
        /** doc_id/page -> shape id -> shape; appended doodle segments by the same key. */
        final Map<String, Map<String, JsonObject>> shapes = new HashMap<>();
        final Map<String, JsonArray> appends = new HashMap<>();

        Docs() {
            JsonObject info = new JsonObject();
            info.addProperty("is_doc", false);
            info.addProperty("url", "https://" + IMAGE_HOST + "/appapi/doc/whiteboard.png");
            info.addProperty("width", 160);
            info.addProperty("height", 90);
            JsonArray ids = new JsonArray();
            ids.add(0);
            info.add("page_ids", ids);
            JsonObject board = new JsonObject();
            board.addProperty("id", "0");
            board.addProperty("name", "whiteboard");
            board.addProperty("number", "0");
            board.add("page_info", info);
            docList.add(board);
        }

        JsonObject doc(String id) {
            for (JsonObject d : docList) if (id.equals(str(d, "id"))) return d;
            return null;
        }
    }

    private DocStubServer() {
    }

    /** Adds the document messages to the room server and the document service on its hosts. */
    public static synchronized void start() throws IOException {
        if (started) return;
        started = true;
        for (String host : HOSTS) HttpsStubServer.route(host, DocStubServer::serve);
        RoomStubServer.on("doc_all_req", (room, from, msg) -> {
            Docs docs = docs(room);
            synchronized (docs) {
                JsonObject res = reply("doc_all_res");
                res.addProperty("doc_id", docs.docId);
                res.addProperty("page", docs.page);
                res.addProperty("page_id", docs.pageId);
                res.addProperty("step", docs.step);
                JsonArray list = new JsonArray();
                for (JsonObject d : docs.docList) list.add(d);
                res.add("doc_list", list);
                from.send(res);
            }
        });
        RoomStubServer.on("doc_add_trigger", (room, from, msg) -> {
            JsonObject doc = msg.getAsJsonObject("doc");
            doc.addProperty("id", String.valueOf(IDS.incrementAndGet()));
            synchronized (docs(room)) {
                docs(room).docList.add(doc);
            }
            room.sendAll(relay(msg));
        });
        RoomStubServer.on("doc_del_trigger", (room, from, msg) -> {
            Docs docs = docs(room);
            String id = str(msg, "doc_id");
            synchronized (docs) {
                if ("0".equals(id) || !docs.docList.remove(docs.doc(id))) return;
                docs.shapes.keySet().removeIf(k -> k.startsWith(id + "/"));
                if (id.equals(docs.docId)) {
                    docs.docId = "0";
                    docs.page = docs.step = 0;
                }
            }
            room.sendAll(relay(msg));
        });
        RoomStubServer.on("doc_update_trigger", (room, from, msg) -> {
            Docs docs = docs(room);
            synchronized (docs) {
                JsonObject doc = docs.doc(str(msg, "doc_id"));
                if (doc == null) return;
                if (msg.has("extra")) doc.add("extra", msg.get("extra"));
            }
            room.sendAll(relay(msg));
        });
        RoomStubServer.on("page_change_trigger", (room, from, msg) -> {
            Docs docs = docs(room);
            synchronized (docs) {
                if (docs.doc(str(msg, "doc_id")) == null) return;
                docs.docId = str(msg, "doc_id");
                docs.page = msg.get("page").getAsInt();
                docs.pageId = msg.has("page_id") ? msg.get("page_id").getAsInt() : 0;
                docs.step = msg.has("step") ? msg.get("step").getAsInt() : 0;
            }
            room.sendAll(relay(msg));
        });
        RoomStubServer.on("page_add_trigger", (room, from, msg) -> {
            Docs docs = docs(room);
            synchronized (docs) {
                int id = docs.nextPageId++;
                docs.doc("0").getAsJsonObject("page_info").getAsJsonArray("page_ids").add(id);
                msg.addProperty("page_id", id);
            }
            room.sendAll(relay(msg));
        });
        RoomStubServer.on("page_del_trigger", (room, from, msg) -> {
            Docs docs = docs(room);
            synchronized (docs) {
                JsonArray ids = docs.doc("0").getAsJsonObject("page_info").getAsJsonArray("page_ids");
                if (ids.size() <= 1 || !ids.remove(msg.get("page_id"))) return;
                docs.shapes.remove("0/" + msg.get("page_id").getAsInt());
            }
            room.sendAll(relay(msg));
        });
        RoomStubServer.on("shape_add_trigger", (room, from, msg) -> {
            Docs docs = docs(room);
            synchronized (docs) {
                JsonObject shape = msg.getAsJsonObject("shape");
                docs.shapes.computeIfAbsent(key(msg), k -> new LinkedHashMap<>()).put(str(shape, "id"), shape);
            }
            room.sendAll(relay(msg));
        });
        RoomStubServer.on("shape_append_trigger", (room, from, msg) -> {
            Docs docs = docs(room);
            synchronized (docs) {
                docs.appends.computeIfAbsent(key(msg), k -> new JsonArray()).add(msg.getAsJsonObject("shape"));
            }
            room.sendAll(relay(msg));
        });
        RoomStubServer.on("shape_update_trigger", (room, from, msg) -> {
            Docs docs = docs(room);
            synchronized (docs) {
                Map<String, JsonObject> page = docs.shapes.computeIfAbsent(key(msg), k -> new LinkedHashMap<>());
                for (JsonElement shape : msg.getAsJsonArray("shape_list")) {
                    page.put(str(shape.getAsJsonObject(), "id"), shape.getAsJsonObject());
                }
            }
            room.sendAll(relay(msg));
        });
        RoomStubServer.on("shape_del_trigger", (room, from, msg) -> {
            Docs docs = docs(room);
            String ids = str(msg, "shape_id");
            synchronized (docs) {
                if (ids == null || ids.isEmpty()) {
                    docs.shapes.remove(key(msg));
                    docs.appends.remove(key(msg));
                } else {
                    Map<String, JsonObject> page = docs.shapes.get(key(msg));
                    for (String id : ids.split(",")) {
                        if (page != null) page.remove(id);
                        JsonArray segments = docs.appends.get(key(msg));
                        if (segments != null) segments.asList().removeIf(s -> id.equals(str(s.getAsJsonObject(), "id")));
                    }
                }
            }
            room.sendAll(relay(msg));
        });
        RoomStubServer.on("shape_all_req", (room, from, msg) -> {
            Docs docs = docs(room);
            synchronized (docs) {
                JsonObject res = reply("shape_all_res");
                res.addProperty("doc_id", str(msg, "doc_id"));
                res.add("page", msg.get("page"));
                JsonArray list = new JsonArray();
                Map<String, JsonObject> page = docs.shapes.get(key(msg));
                if (page != null) for (JsonObject shape : page.values()) list.add(shape);
                res.add("shape_list", list);
                JsonArray segments = docs.appends.get(key(msg));
                res.add("shape_append_list", segments == null ? new JsonArray() : segments);
                from.send(res);
            }
        });
    }

    private static Docs docs(RoomStubServer.Room room) {
        return (Docs) room.state.computeIfAbsent("docs", k -> new Docs());
    }

    private static String key(JsonObject msg) {
        return str(msg, "doc_id") + "/" + msg.get("page").getAsInt();
    }

    private static JsonObject reply(String type) {
        JsonObject res = new JsonObject();
        res.addProperty("message_type", type);
        return res;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            servePage(exchange, path);
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> fields = type != null && type.startsWith("multipart/") ? multipart(body, type) : form(body);
        String token = text(fields.get("token"));
        if (token == null || token.isEmpty()) {
            answer(exchange, 401, "token required", JsonNull.INSTANCE);
            return;
        }
        switch (path) {
            case "/appapi/doc/upload":
                upload(exchange, fields);
                break;
            case "/appapi/doc/getImage": {
                JsonObject data = new JsonObject();
                for (String fid : text(fields.get("fids")).split(",")) {
                    Upload u = UPLOADS.get(fid);
                    if (u == null) continue;
                    JsonArray images = new JsonArray();
                    images.add(imageInfo(u));
                    data.add(fid, images);
                }
                answer(exchange, data.size() == 0 ? 404 : 0, data.size() == 0 ? "no such file" : "", data);
                break;
            }
            case "/appapi/doc/getProgress": {
                JsonObject data = new JsonObject();
                for (String fid : text(fields.get("fids")).split(",")) {
                    Upload u = UPLOADS.get(fid);
                    if (u == null) continue;
                    JsonObject p = new JsonObject();
                    p.addProperty("fid", fid);
                    p.addProperty("progress", 100);
                    p.addProperty("total", u.pages);
                    p.addProperty("current", u.pages);
                    p.addProperty("error_type", 0);
                    data.add(fid, p);
                }
                answer(exchange, 0, "", data.size() == 0 ? JsonNull.INSTANCE : data);
                break;
            }
            case "/appapi/doc/getPPTRemark": {
                Upload u = UPLOADS.get(text(fields.get("fid")));
                if (u == null) {
                    answer(exchange, 404, "no such file", JsonNull.INSTANCE);
                    return;
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> e : u.remarks.entrySet()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("page", e.getKey());
                    r.addProperty("remark", e.getValue());
                    list.add(r);
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                answer(exchange, 0, "", data);
                break;
            }
            default:
                answer(exchange, 404, "not found", JsonNull.INSTANCE);
        }
    }

    private static void upload(HttpExchange exchange, Map<String, byte[]> fields) throws IOException {
        byte[] file = fields.get("Filedata");
        String name = text(fields.get("Filedata.filename"));
        if (file == null || name == null || !name.contains(".")) {
            answer(exchange, 400, "Filedata required", JsonNull.INSTANCE);
            return;
        }
        Upload u = new Upload();
        u.fid = String.valueOf(IDS.incrementAndGet());
        u.name = name;
        u.ext = name.substring(name.lastIndexOf('.')).toLowerCase();
        u.bytes = file;
        u.animated = "1".equals(text(fields.get("ppt_animation")));
        String latin = new String(file, StandardCharsets.ISO_8859_1);
        if (u.ext.equals(".png") && file.length > 24) {
            ByteBuffer b = ByteBuffer.wrap(file, 16, 8);
            u.width = b.getInt();
            u.height = b.getInt();
        } else if (u.ext.equals(".pdf")) {
            Matcher m = Pattern.compile("/Type\\s*/Page[^s]").matcher(latin);
            int pages = 0;
            while (m.find()) pages++;
            u.pages = Math.max(pages, 1);
        } else if (u.ext.equals(".pptx")) {
            readSlides(u);
        }
        if (u.width == 0) {
            u.width = 160;
            u.height = 90;
        }
        UPLOADS.put(u.fid, u);
        JsonObject data = new JsonObject();
        data.addProperty("fid", Long.parseLong(u.fid));
        data.addProperty("name", u.name);
        data.addProperty("fext", u.ext);
        data.addProperty("url", "https://" + IMAGE_HOST + "/appapi/doc/file/" + u.fid + u.ext);
        data.addProperty("width", u.width);
        data.addProperty("height", u.height);
        data.addProperty("size", file.length);
        answer(exchange, 0, "", data);
    }

    /** Counts a PPTX's slides and takes each slide's notes text as its remark. */
    private static void readSlides(Upload u) throws IOException {
        int slides = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(u.bytes))) {
            ZipEntry entry;
            Pattern slide = Pattern.compile("ppt/slides/slide(\\d+)\\.xml");
            Pattern notes = Pattern.compile("ppt/notesSlides/notesSlide(\\d+)\\.xml");
            while ((entry = zip.getNextEntry()) != null) {
                if (slide.matcher(entry.getName()).matches()) slides++;
                Matcher m = notes.matcher(entry.getName());
                if (m.matches()) {
                    String xml = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                    StringBuilder text = new StringBuilder();
                    Matcher t = Pattern.compile("<a:t>([^<]*)</a:t>").matcher(xml);
                    while (t.find()) text.append(t.group(1));
                    u.remarks.put(String.valueOf(Integer.parseInt(m.group(1)) - 1), text.toString());
                }
            }
        }
        u.pages = Math.max(slides, 1);
    }

    private static JsonObject imageInfo(Upload u) {
        JsonObject info = new JsonObject();
        info.addProperty("fid", u.fid);
        info.addProperty("name", u.name);
        info.addProperty("is_doc", true);
        info.addProperty("total_pages", u.pages);
        info.addProperty("width", u.width);
        info.addProperty("height", u.height);
        info.addProperty("url_prefix", "https://" + IMAGE_HOST + "/appapi/doc/page/" + u.fid);
        if (u.animated) info.addProperty("ppt_html_url", "https://" + IMAGE_HOST + "/appapi/doc/ppt/" + u.fid + "/");
        JsonObject remarks = new JsonObject();
        for (Map.Entry<String, String> e : u.remarks.entrySet()) remarks.addProperty(e.getKey(), e.getValue());
        info.add("remark_info", remarks);
        return info;
    }

    /** The whiteboard's background, an uploaded image, or a document page as a plain PNG. */
    private static void servePage(HttpExchange exchange, String path) throws IOException {
        byte[] image = null;
        Matcher file = Pattern.compile("/appapi/doc/file/(\\d+)\\..*").matcher(path);
        Matcher page = Pattern.compile("/appapi/doc/page/(\\d+)_(\\d+)\\.png").matcher(path);
        if (path.equals("/appapi/doc/whiteboard.png")) {
            image = png(160, 90, 0xFFFFFF);
        } else if (file.matches() && UPLOADS.containsKey(file.group(1))) {
            image = UPLOADS.get(file.group(1)).bytes;
        } else if (page.matches() && UPLOADS.containsKey(page.group(1))) {
            Upload u = UPLOADS.get(page.group(1));
            int n = Integer.parseInt(page.group(2));
            if (n >= 1 && n <= u.pages) image = png(u.width, u.height, 0x202020 * n & 0xFFFFFF);
        }
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, image.length);
        exchange.getResponseBody().write(image);
        exchange.close();
    }

    /** A PNG of one colour. */
    public static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * (width * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void answer(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("msg", msg);
        res.add("data", data);
        HttpsStubServer.reply(exchange, 200, res.toString());
    }

    private static Map<String, byte[]> form(byte[] body) {
        Map<String, byte[]> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The parts of a multipart body by name; a file part also gives "name.filename". */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> fields = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : latin.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            fields.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (filename.find()) fields.put(name.group(1) + ".filename", filename.group(1).getBytes(StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }
}
