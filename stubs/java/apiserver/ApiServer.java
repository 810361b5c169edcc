// Stand-in for the app's API server: answers the paths of app/video/api from stubs/data/catalog.json,
// keeps accounts, favourites, history and danmaku in memory, and serves the media its links point to.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    /** Quality letters of a "&q=" list and the "&pp=" values they stand for. */
    private static final List<String> QUALITIES = Arrays.asList("240p", "360p", "540p", "720p", "1080p");
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("mp4", "video/mp4");
        TYPES.put("m3u8", "application/vnd.apple.mpegurl");
        TYPES.put("ts", "video/mp2t");
        TYPES.put("ass", "text/x-ssa; charset=utf-8");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("html", "text/html; charset=utf-8");
    }

    /** Base URL the server answers on, e.g. http://127.0.0.1:8080/ */
    public final String url;
    /** Error reports received on /hjkinssay/: {vid, errtxt}. */
    public final List<String[]> reports = new ArrayList<>();
    private final HttpServer http;
    private final Path media = Paths.get("stubs/data/media");
    private final JsonObject catalog;
    private final Map<Integer, JsonObject> videos = new LinkedHashMap<>();
    /** email -> {md5 password, ucode} */
    private final Map<String, String[]> users = new HashMap<>();
    /** ucode -> vid -> entry, oldest first */
    private final Map<String, Map<Integer, JsonObject>> favs = new HashMap<>();
    private final Map<String, Map<Integer, JsonObject>> history = new HashMap<>();
    private final List<JsonObject> danmaku = new ArrayList<>();

    private ApiServer(int port) throws IOException {
        catalog = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/data/catalog.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement v : catalog.getAsJsonArray("videos")) {
            videos.put(v.getAsJsonObject().get("id").getAsInt(), v.getAsJsonObject());
        }
        for (JsonElement d : catalog.getAsJsonArray("danmaku")) {
            danmaku.add(d.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts the server on the port (0 = any free port); its base URL is in {@link #url}. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/hjk") || path.equals("/getdialog/")) {
                Map<String, String> form = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                JsonElement answer;
                synchronized (this) {
                    answer = api(path, form);
                }
                if (answer == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                }
            } else {
                media(ex, path.substring(1).split("/"), form(ex.getRequestURI().getRawQuery()));
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JsonElement api(String path, Map<String, String> f) {
        String ucode = f.get("ucode");
        switch (path) {
            case "/hjkhomeinfo/":
                JsonArray banners = new JsonArray();
                for (JsonElement b : catalog.getAsJsonArray("banners")) {
                    JsonObject o = b.getAsJsonObject().deepCopy();
                    o.addProperty("spic", url + o.get("spic").getAsString());
                    banners.add(o);
                }
                return obj("code", 200, "info", obj("banner", banners,
                        "newup", page(find("0", null, null, "0", null), 0, 6),
                        "top", page(find("5", null, null, "1", null), 0, 6),
                        "hhj", page(find("1", null, null, "0", null), 0, 6),
                        "hhy", page(find("2", null, null, "0", null), 0, 6),
                        "hhz", page(find("3", null, null, "0", null), 0, 6),
                        "hother", page(find("4", null, null, "0", null), 0, 6)));
            case "/hjktype/":
                JsonObject types = catalog.getAsJsonObject("types").deepCopy();
                types.addProperty("code", 200);
                return types;
            case "/hjktypelist/":
                return list(find(f.get("type"), f.get("juqing"), f.get("state"), f.get("timesx"), f.get("year")), f);
            case "/hjksearch/":
                List<JsonObject> found = new ArrayList<>();
                String key = f.get("key").toLowerCase();
                for (JsonObject v : find(null, null, null, "0", null)) {
                    if ((v.get("name").getAsString() + " " + v.get("actor").getAsString()).toLowerCase().contains(key)) {
                        found.add(v);
                    }
                }
                return list(found, f);
            case "/hjkvidif/":
                return info(videos.get(Integer.parseInt(f.get("vid"))));
            case "/getdialog/":
                JsonObject version = catalog.getAsJsonObject("version").deepCopy();
                version.addProperty("links", url + version.get("links").getAsString());
                return version;
            case "/hjkcuser/":
                String email = f.get("email").toLowerCase();
                if (users.containsKey(email)) {
                    return obj("code", 401);
                }
                users.put(email, new String[]{f.get("password"), UUID.randomUUID().toString().replace("-", "")});
                return obj("code", 200, "ucode", users.get(email)[1], "email", email);
            case "/hjklogin/":
                String[] user = users.get(f.get("email").toLowerCase());
                if (user == null || !user[0].equalsIgnoreCase(f.get("password"))) {
                    return obj("code", 400);
                }
                return obj("code", 200, "ucode", user[1], "email", f.get("email").toLowerCase());
            case "/hjkinfav/":
                return put(favs, ucode, f.get("vid"), f.get("vname"), f.get("vpic"), obj());
            case "/hjkqfavs/":
                return stored(favs, ucode, f);
            case "/hjkdelfav/":
                return remove(favs, ucode, f.get("dlist"));
            case "/hjkinhis/":
                return put(history, ucode, f.get("vid"), f.get("name"), f.get("pic"),
                        obj("pos", f.get("pos"), "timed", f.get("time")));
            case "/hjkqhis/":
                return stored(history, ucode, f);
            case "/hjkdhis/":
                return remove(history, ucode, f.get("delist"));
            case "/hjkqohis/":
                Map<Integer, JsonObject> mine = entries(history, ucode);
                JsonObject seen = mine == null ? null : mine.get(Integer.parseInt(f.get("vid")));
                return seen == null ? obj("code", 404)
                        : obj("code", 200, "info", obj("pos", seen.get("pos"), "timed", seen.get("timed")));
            case "/hjkinssay/":
                if (!videos.containsKey(Integer.parseInt(f.get("vid")))) {
                    return obj("code", 404);
                }
                reports.add(new String[]{f.get("vid"), f.get("errtxt")});
                return obj("code", 200);
            case "/hjkidanmu/":
                danmaku.add(obj("vid", Integer.parseInt(f.get("vid")), "pid", Integer.parseInt(f.get("pid")),
                        "time", Double.parseDouble(f.get("time")), "type", Integer.parseInt(f.get("dtype")),
                        "color", Integer.parseInt(f.get("txtcolor")), "size", Float.parseFloat(f.get("txtsize")),
                        "text", f.get("content")));
                return obj("code", 200);
            case "/hjkqdanmu/":
                JsonArray items = new JsonArray();
                for (JsonObject d : danmaku) {
                    if (d.get("vid").getAsString().equals(f.get("vid")) && d.get("pid").getAsString().equals(f.get("pid"))) {
                        items.add(obj("time", d.get("time"), "type", d.get("type"), "color", d.get("color"),
                                "size", d.get("size"), "text", d.get("text")));
                    }
                }
                return items;
            default:
                return null;
        }
    }

    /**
     * Videos passing the filters, sorted by timesx (0 latest update, 1 most played, 2 newest
     * year). A filter that is null or equals the first entry of its tab row ("all") lets every
     * video through.
     */
    private List<JsonObject> find(String type, String juqing, String state, String timesx, String year) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : videos.values()) {
            if ((all("typelist", "id", type) || type.equals(v.get("type").getAsString()))
                    && (all("juqinglist", "name", juqing) || v.getAsJsonArray("juqing").contains(new JsonPrimitive(juqing)))
                    && (all("statelist", "id", state) || (v.get("state").getAsInt() == 0) == state.equals("0"))
                    && (all("yearlist", "name", year) || year.equals(v.get("year").getAsString()))) {
                found.add(v);
            }
        }
        String key = "1".equals(timesx) ? "hits" : "2".equals(timesx) ? "year" : "up";
        found.sort((a, b) -> key.equals("up") ? b.get(key).getAsString().compareTo(a.get(key).getAsString())
                : Integer.compare(b.get(key).getAsInt(), a.get(key).getAsInt()));
        return found;
    }

    private boolean all(String row, String field, String value) {
        return value == null || value.equals(catalog.getAsJsonObject("types").getAsJsonArray(row)
                .get(0).getAsJsonObject().get(field).getAsString());
    }

    /** The page-th (0-based) page of size items, as list entries {id, name, pic, state, tag}. */
    private JsonArray page(List<JsonObject> list, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) {
            JsonObject v = list.get(i);
            out.add(obj("id", v.get("id"), "name", v.get("name"), "pic", pic(v), "state", v.get("state"), "tag", v.get("tag")));
        }
        return out;
    }

    private JsonObject list(List<JsonObject> list, Map<String, String> f) {
        return obj("code", 200, "info", obj("ty",
                page(list, Integer.parseInt(f.get("page")), Integer.parseInt(f.get("size")))));
    }

    /** Video details: "if", one play source (pd) and, unless the catalog says nodl, one download source (vd). */
    private JsonObject info(JsonObject v) {
        if (v == null) {
            return obj("code", 404);
        }
        int id = v.get("id").getAsInt();
        JsonArray plays = new JsonArray();
        JsonArray downs = new JsonArray();
        JsonArray eps = v.getAsJsonArray("eps");
        for (int ep = 1; ep <= eps.size(); ep++) {
            String play = url + "play/" + id + "/" + ep + "/";
            switch (v.get("play").getAsString()) {
                case "hls":
                    play += "playlist.m3u8";
                    break;
                case "q":
                    String q = v.get("q").getAsString();
                    // q comes last, so the app's split on "-" leaves whole letters.
                    play = url + "vmvm/?vid=" + id + "&pid=" + ep + "&pp="
                            + QUALITIES.get(q.charAt(q.length() - 1) - 'a') + "&type=.mp4&q=" + q;
                    break;
                default:
                    play += "video.mp4";
            }
            plays.add(obj("num", eps.get(ep - 1), "rlink", play));
            downs.add(obj("num", eps.get(ep - 1), "dlink", url + "play/" + id + "/" + ep + "/playlist.m3u8"));
        }
        return obj("code", 200, "info", obj(
                "if", obj("v_id", id, "v_name", v.get("name"), "v_pic", pic(v),
                        "v_actor", v.get("actor"), "v_des", v.get("des"), "v_state", v.get("state"),
                        "v_note", text(v, "note"), "v_nickname", text(v, "nickname")),
                "pd", single(obj("link", plays)), "vd", v.has("nodl") ? new JsonArray() : single(obj("link", downs))));
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** A catalog picture path made absolute; a stored entry's picture is kept as the app sent it. */
    private String pic(JsonObject v) {
        String pic = v.get("pic").getAsString();
        return pic.startsWith("http") ? pic : url + pic;
    }

    private static String text(JsonObject v, String field) {
        return v.has(field) ? v.get(field).getAsString() : "";
    }

    private Map<Integer, JsonObject> entries(Map<String, Map<Integer, JsonObject>> store, String ucode) {
        for (String[] user : users.values()) {
            if (user[1].equals(ucode)) {
                return store.computeIfAbsent(ucode, k -> new LinkedHashMap<>());
            }
        }
        return null;
    }

    /** Adds (or moves to the newest place) a user's entry; 200 when new, 201 when it was there. */
    private JsonObject put(Map<String, Map<Integer, JsonObject>> store, String ucode, String vid, String name,
                           String pic, JsonObject entry) {
        Map<Integer, JsonObject> mine = entries(store, ucode);
        if (mine == null || !videos.containsKey(Integer.parseInt(vid))) {
            return obj("code", 400);
        }
        entry.addProperty("id", Integer.parseInt(vid));
        entry.addProperty("name", name);
        entry.addProperty("pic", pic);
        boolean had = mine.remove(entry.get("id").getAsInt()) != null;
        mine.put(entry.get("id").getAsInt(), entry);
        return obj("code", had ? 201 : 200);
    }

    /** A page of a user's entries, newest first. */
    private JsonObject stored(Map<String, Map<Integer, JsonObject>> store, String ucode, Map<String, String> f) {
        Map<Integer, JsonObject> mine = entries(store, ucode);
        if (mine == null) {
            return obj("code", 400);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : mine.values()) {
            JsonObject v = videos.get(e.get("id").getAsInt()).deepCopy();
            v.add("name", e.get("name"));
            v.add("pic", e.get("pic"));
            list.add(v);
        }
        Collections.reverse(list);
        return list(list, f);
    }

    /** Removes the user's entries whose video ids are in the comma-separated list. */
    private JsonObject remove(Map<String, Map<Integer, JsonObject>> store, String ucode, String ids) {
        Map<Integer, JsonObject> mine = entries(store, ucode);
        if (mine == null) {
            return obj("code", 400);
        }
        for (String id : ids.split(",")) {
            mine.remove(Integer.parseInt(id.trim()));
        }
        return obj("code", 200);
    }

    /**
     * Media: media/<file>; play/<vid>/<ep>/{playlist.m3u8, <segment>.ts, video.mp4, <lang>.ass} for an
     * episode of the catalog (subtitles only in the v_note languages for the episodes v_nickname lists);
     * vmvm/?vid&pid&q&pp&type for the quality links (pp one of the q letters' qualities) and
     * vmvm/<segment>.ts?vid&pid&pp for their segments.
     */
    private void media(HttpExchange ex, String[] p, Map<String, String> q) throws IOException {
        String file = null;
        JsonObject v = p[0].equals("play") && p.length == 4 ? episode(p[1], p[2])
                : p[0].equals("vmvm") ? episode(q.get("vid"), q.get("pid")) : null;
        if (p[0].equals("media") && p.length > 1 && !Arrays.asList(p).contains("..")) {
            file = String.join("/", Arrays.copyOfRange(p, 1, p.length));
        } else if (v != null && p[0].equals("play")) {
            String lang = p[3].replace(".ass", "");
            if (p[3].equals("video.mp4") || p[3].equals("playlist.m3u8")) {
                file = p[3].equals("video.mp4") ? "video.mp4" : "hls/playlist.m3u8";
            } else if (p[3].endsWith(".ts")) {
                file = "hls/" + p[3];
            } else if (p[3].endsWith(".ass") && Arrays.asList(text(v, "note").split("\\.")).contains(lang)
                    && Arrays.asList(text(v, "nickname").split(",")).contains(p[2])) {
                file = lang + ".ass";
            }
        } else if (v != null && text(v, "q").contains(String.valueOf((char) ('a' + QUALITIES.indexOf(q.get("pp")))))) {
            file = p.length == 2 && p[1].endsWith(".ts") ? "hls/" + p[1]
                    : ".m3u8".equals(q.get("type")) ? "hls/playlist.m3u8" : "video.mp4";
        }
        Path path = file == null ? null : media.resolve(file);
        if (path == null || !Files.isRegularFile(path)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(path);
        if (file.endsWith(".m3u8")) {
            // Segment lines stay relative to the path that served the playlist (a quality link keeps
            // its episode and quality), so each episode and quality has segment addresses of its own.
            String own = p[0].equals("vmvm") ? "?vid=" + q.get("vid") + "&pid=" + q.get("pid") + "&pp=" + q.get("pp") : "";
            StringBuilder out = new StringBuilder();
            for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
                out.append(line.startsWith("#") || line.isEmpty() ? line : line + own).append('\n');
            }
            bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        }
        send(ex, bytes, TYPES.getOrDefault(file.substring(file.lastIndexOf('.') + 1), "application/octet-stream"));
    }

    /** The catalog video when ep (1-based) is one of its episodes, else null. */
    private JsonObject episode(String vid, String ep) {
        try {
            JsonObject v = videos.get(Integer.parseInt(vid));
            int n = Integer.parseInt(ep);
            return v != null && n >= 1 && n <= v.getAsJsonArray("eps").size() ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Sends the bytes, or the part a "Range: bytes=from-to" header asks for (206). */
    private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0;
        int to = bytes.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, bytes.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            status = 206;
        }
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, from, to - from + 1);
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String pair : body == null || body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return f;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A JSON object from name/value pairs. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }
}
