/*
 * Stands in for the app's JSON API server (".../video-status/api/"), which can't be had here.
 * A small in-process HTTP server on 127.0.0.1 that serves the same paths and JSON shapes from its
 * own data: seed.json and the placeholder media in files/ under the data directory. Likes, counts
 * and reports are kept in memory for the life of the server.
 */
package stubapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubApiServer {

    public static final int PAGE_SIZE = 8;
    private static final String CONTEXT = "/video-status/api/";

    private static final class Category { String id, name, image; }

    private static final class Video { String id, category, title, video, image; int view, download, share; }

    private static final class Seed { List<Category> categories; List<Video> videos; }

    private final File dataDir;
    private final HttpServer server;
    private final Seed seed;
    private final Map<String, Video> videos = new LinkedHashMap<String, Video>();
    /** device id -> liked video ids, in like order. */
    private final Map<String, List<String>> likes = new HashMap<String, List<String>>();
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

    private StubApiServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        String json = new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8);
        seed = new Gson().fromJson(json, Seed.class);
        for (Video v : seed.videos) videos.put(v.id, v);
        // Port 0 has the system pick a free port on the loopback address, so this server answers
        // over plain http at a port that changes on each start, unlike the fixed https address in
        // RetrofitHttpRequest.DEFAULT_BASE_URL. baseUrl() reads the chosen port back, and
        // Host.start puts that address into the "dorvaren.api.url" setting so that the app's
        // requests reach this server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(CONTEXT, this::handle);
    }

    public static StubApiServer start() throws IOException {
        return start(new File("stubs/stubapi"));
    }

    public static StubApiServer start(File dataDir) throws IOException {
        StubApiServer s = new StubApiServer(dataDir);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
    }

    public void stop() {
        server.stop(0);
    }

    // ---- state for tests ----

    public synchronized int count(String videoId, String type) {
        Video v = videos.get(videoId);
        return "view".equals(type) ? v.view : "download".equals(type) ? v.download : v.share;
    }

    public synchronized boolean isLiked(String deviceId, String videoId) {
        return likes.containsKey(deviceId) && likes.get(deviceId).contains(videoId);
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<Map<String, String>>(reports);
    }

    // ---- requests ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
            String route = ex.getRequestMethod() + " " + path;
            if (route.equals("GET category")) send(ex, categories());
            else if (route.equals("POST video-by-category")) send(ex, videoByCategory(json(ex), pageParam(ex)));
            else if (route.equals("POST favourite-list")) send(ex, favouriteList(json(ex)));
            else if (route.equals("POST add-video-status")) send(ex, addVideoStatus(form(ex)));
            else if (route.equals("POST favourite-video")) send(ex, favouriteVideo(form(ex)));
            else if (route.equals("POST report-video")) send(ex, reportVideo(form(ex)));
            else if (route.startsWith("GET files/")) sendFile(ex, path.substring("files/".length()));
            else ex.sendResponseHeaders(404, -1);
        } finally {
            ex.close();
        }
    }

    private JsonObject categories() {
        JsonArray list = new JsonArray();
        for (Category c : seed.categories) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("name", c.name);
            o.addProperty("image", fileUrl(c.image));
            list.add(o);
        }
        return ok(list, null);
    }

    private JsonObject videoByCategory(JsonObject body, int page) {
        String cat = str(body, "category_id");
        if (cat.isEmpty()) return res(0, "category_id is required");
        String device = str(body, "device_id");
        List<Video> all = new ArrayList<Video>();
        for (Video v : videos.values()) if (cat.equals("0") || cat.equals(v.category)) all.add(v);
        JsonArray list = new JsonArray();
        for (Video v : page(all, page)) {
            JsonObject o = new JsonObject();
            o.addProperty("videoId", v.id);
            o.addProperty("title", v.title);
            o.addProperty("video", fileUrl(v.video));
            o.addProperty("image", fileUrl(v.image));
            o.addProperty("download", String.valueOf(v.download));
            o.addProperty("share", String.valueOf(v.share));
            o.addProperty("view", String.valueOf(v.view));
            o.addProperty("favourite_video", isLiked(device, v.id));
            list.add(o);
        }
        if (list.size() == 0) return res(0, "No videos found");
        return ok(list, Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    /** The device's whole list of likes, whatever page is asked for: every caller takes an answer as the whole list. */
    private JsonObject favouriteList(JsonObject body) {
        String device = str(body, "device_id");
        if (device.isEmpty()) return res(0, "device_id is required");
        List<String> liked = likes.containsKey(device) ? likes.get(device) : new ArrayList<String>();
        JsonArray list = new JsonArray();
        for (String id : liked) {
            Video v = videos.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", v.id);
            o.addProperty("title", v.title);
            o.addProperty("video", fileUrl(v.video));
            o.addProperty("image", fileUrl(v.image));
            JsonArray getVideo = new JsonArray();
            getVideo.add(o);
            JsonObject entry = new JsonObject();
            entry.add("getVideo", getVideo);
            list.add(entry);
        }
        return list.size() == 0 ? res(0, "No favourite videos found") : ok(list, null);
    }

    private JsonObject addVideoStatus(Map<String, String> form) {
        Video v = videos.get(form.get("video_id"));
        String type = form.get("type");
        if (v == null) return res(0, "Video not found");
        if ("view".equals(type)) v.view++;
        else if ("download".equals(type)) v.download++;
        else if ("share".equals(type)) v.share++;
        else return res(0, "type must be view, download or share");
        return res(1, "Video " + type + " added");
    }

    private JsonObject favouriteVideo(Map<String, String> form) {
        Video v = videos.get(form.get("video_id"));
        String device = form.get("device_id");
        String flag = form.get("favourite_video");
        if (v == null) return res(0, "Video not found");
        if (device == null || device.isEmpty()) return res(0, "device_id is required");
        if (!"1".equals(flag) && !"0".equals(flag)) return res(0, "favourite_video must be 1 or 0");
        if (!likes.containsKey(device)) likes.put(device, new ArrayList<String>());
        List<String> liked = likes.get(device);
        if (flag.equals("0")) liked.remove(v.id);
        else if (!liked.contains(v.id)) liked.add(v.id);
        return res(1, flag.equals("1") ? "Added to favourites" : "Removed from favourites");
    }

    private JsonObject reportVideo(Map<String, String> form) {
        if (videos.get(form.get("video_id")) == null) return res(0, "Video not found");
        Map<String, String> report = new LinkedHashMap<String, String>();
        for (String key : new String[]{"video_id", "type", "name", "email", "tellus"}) {
            String value = form.get(key);
            if (value == null || value.isEmpty()) return res(0, key + " is required");
            report.put(key, value);
        }
        reports.add(report);
        return res(1, "Report received, thank you");
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File f = new File(new File(dataDir, "files"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---- helpers ----

    private String fileUrl(String name) {
        return baseUrl() + "files/" + name;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static JsonObject ok(JsonArray list, Integer lastPage) {
        JsonObject data = new JsonObject();
        data.add("data", list);
        if (lastPage != null) data.addProperty("lastPage", lastPage);
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("data", data);
        return o;
    }

    private static JsonObject res(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int pageParam(HttpExchange ex) {
        String page = query(ex.getRequestURI().getRawQuery()).get("page");
        try {
            return Math.max(1, Integer.parseInt(page));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static JsonObject json(HttpExchange ex) throws IOException {
        JsonElement e = JsonParser.parseString(body(ex));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return query(body(ex));
    }

    private static Map<String, String> query(String s) {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return map;
        try {
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
    }
}
