// Stand-in for the remote photo-sharing service that the app reads (no machine here reaches it):
// a small HTTPS server on 127.0.0.1:443 that answers every request the app makes, computed from
// stubs/service-data.json and the request. Its web login is a plain sign-in stand-in: a known
// username signs in, with no password. Run alone with its main method, or start it in-process.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStandIn {

    static final String BASE = "https://www.instagram.com";
    static final String POSTS = "bfa387b2992c3a52dcbe447467b4b771";
    static final String HIGHLIGHTS = "d4d88dc1500312af6f937f7b804c68c3";
    static final String REELS = "0a85e6ea60a4c99edc58ab2f3d17cfdf";
    static final String HIGHLIGHT_REELS = "ba71ba2fcb5655e7e2f37b05aec0ff98";
    static final String FEED = "a7362637c1c3f43275948485865c0004";
    static final String FOLLOWING = "daa3f7f1497037070cd3a10d89179acd";
    static final long DAY = 86400;

    final Map<String, JSONObject> users = new HashMap<>();
    /** sessionid to the pk of the user it names */
    final Map<String, String> sessions = new ConcurrentHashMap<>();

    ServiceStandIn(String dataFile) throws IOException, JSONException {
        JSONArray list = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            users.put(user.getString("pk"), user);
            // each post names its owner once here, so that answers only read the data
            for (int j = 0; j < user.getJSONArray("posts").length(); j++) {
                user.getJSONArray("posts").getJSONObject(j).put("owner", user.getString("username"));
            }
        }
    }

    /** Starts the stand-in once per JVM, from the settings that the pom gives surefire. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.running") == null) {
            new ServiceStandIn(System.getProperty("standin.data", "stubs/service-data.json"))
                    .listen(System.getProperty("standin.keystore", "target/standin-key.p12"), System.getProperty("standin.password", "changeit"));
            System.setProperty("standin.running", "true");
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Service stand-in on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    void listen(String keystore, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "service-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), "&");
            String viewer = sessions.get(parse(exchange.getRequestHeaders().getFirst("Cookie"), ";").getOrDefault("sessionid", ""));
            String[] parts = path.substring(1).split("/");
            if (path.startsWith("/media/")) {
                media(exchange, parts[1]);
            } else if (path.equals("/accounts/login/")) {
                login(exchange);
            } else if (path.equals("/web/search/topsearch/")) {
                send(exchange, 200, "application/json", search(query.getOrDefault("query", "")).toString());
            } else if (path.equals("/graphql/query/")) {
                JSONObject data = graphql(query.getOrDefault("query_hash", ""), new JSONObject(query.getOrDefault("variables", "{}")), viewer);
                send(exchange, data == null ? 404 : 200, "application/json", data == null ? "{}" : new JSONObject().put("data", data).put("status", "ok").toString());
            } else if (parts.length == 2 && parts[0].equals("p")) {
                String page = postPage(parts[1], viewer);
                send(exchange, page == null ? 404 : 200, "text/html", page == null ? "Not found" : page);
            } else if (parts.length == 5 && parts[0].equals("api") && parts[2].equals("users") && parts[4].equals("info") && users.containsKey(parts[3])) {
                JSONObject user = users.get(parts[3]);
                send(exchange, 200, "application/json", new JSONObject().put("user", new JSONObject().put("pk", user.getString("pk"))
                        .put("username", user.getString("username")).put("full_name", user.getString("full_name"))
                        .put("profile_pic_url", picture(user))).toString());
            } else if (parts.length == 1 && query.containsKey("__a") && byUsername(parts[0]) != null) {
                send(exchange, 200, "application/json", new JSONObject().put("graphql", new JSONObject().put("user", profile(byUsername(parts[0]), viewer))).toString());
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
        }
    }

    static Map<String, String> parse(String text, String separator) {
        Map<String, String> values = new HashMap<>();
        if (text != null) {
            for (String pair : text.split(separator)) {
                String[] keyValue = pair.trim().split("=", 2);
                if (keyValue.length == 2) {
                    values.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    JSONObject byUsername(String username) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("username").equals(username)) {
                return user;
            }
        }
        return null;
    }

    boolean follows(String followerPk, JSONObject user) throws JSONException {
        if (followerPk == null) {
            return false;
        }
        JSONArray followed = users.get(followerPk).getJSONArray("follows");
        for (int i = 0; i < followed.length(); i++) {
            if (followed.getString(i).equals(user.getString("pk"))) {
                return true;
            }
        }
        return false;
    }

    /** A private account's posts, stories and follows go only to itself and its followers. */
    boolean canSee(String viewer, JSONObject user) throws JSONException {
        return !user.getBoolean("is_private") || user.getString("pk").equals(viewer) || follows(viewer, user);
    }

    static String picture(JSONObject user) throws JSONException {
        return BASE + "/media/pic_" + user.getString("username") + ".jpg";
    }

    /**
     * The time is worked out afresh on each answer from the item's age in seconds, so an item
     * keeps the same age however late it is asked for. A real post keeps the fixed time it was
     * taken. For example, age 3600 asked at second 1000000 gives 996400.
     */
    static long takenAt(JSONObject item) throws JSONException {
        return System.currentTimeMillis() / 1000 - item.getLong("age");
    }

    JSONObject search(String text) throws JSONException {
        JSONArray found = new JSONArray();
        String needle = text.toLowerCase();
        for (JSONObject user : users.values()) {
            if (user.getString("username").toLowerCase().contains(needle) || user.getString("full_name").toLowerCase().contains(needle)) {
                found.put(new JSONObject().put("position", found.length()).put("user", new JSONObject().put("pk", user.getString("pk"))
                        .put("username", user.getString("username")).put("full_name", user.getString("full_name"))
                        .put("is_private", user.getBoolean("is_private")).put("profile_pic_url", picture(user))
                        .put("is_verified", user.getBoolean("is_verified"))));
            }
        }
        return new JSONObject().put("users", found);
    }

    JSONObject profile(JSONObject user, String viewer) throws JSONException {
        int followers = 0;
        for (String pk : users.keySet()) {
            followers += follows(pk, user) ? 1 : 0;
        }
        return new JSONObject().put("id", user.getString("pk")).put("username", user.getString("username"))
                .put("full_name", user.getString("full_name")).put("biography", user.getString("biography"))
                .put("profile_pic_url_hd", picture(user))
                .put("edge_owner_to_timeline_media", new JSONObject().put("count", user.getJSONArray("posts").length()))
                .put("edge_followed_by", new JSONObject().put("count", followers))
                .put("edge_follow", new JSONObject().put("count", user.getJSONArray("follows").length()))
                .put("followed_by_viewer", follows(viewer, user))
                .put("is_private", user.getBoolean("is_private")).put("is_verified", user.getBoolean("is_verified"));
    }

    /** The user's posts, newest first. */
    static List<JSONObject> posts(JSONObject user) throws JSONException {
        List<JSONObject> posts = new ArrayList<>();
        for (int i = 0; i < user.getJSONArray("posts").length(); i++) {
            posts.add(user.getJSONArray("posts").getJSONObject(i));
        }
        posts.sort((a, b) -> Long.compare(a.optLong("age"), b.optLong("age")));
        return posts;
    }

    static String mediaUrl(String name, boolean video) {
        return BASE + "/media/" + name + (video ? ".mp4" : ".jpg");
    }

    JSONObject graphql(String hash, JSONObject variables, String viewer) throws JSONException {
        switch (hash) {
            case POSTS: {
                JSONObject user = users.get(variables.getString("id"));
                if (user == null) return null;
                List<JSONObject> all = canSee(viewer, user) ? posts(user) : new ArrayList<>();
                String after = variables.optString("after");
                int start = 0;
                if (!after.isEmpty()) {
                    start = all.size();
                    for (int i = 0; i < all.size(); i++) {
                        if (all.get(i).getString("code").equals(after)) start = i + 1;
                    }
                    // a cursor that no post carries gives no edges
                    if (start == all.size()) all.clear();
                }
                int end = Math.min(all.size(), start + variables.getInt("first"));
                JSONArray edges = new JSONArray();
                for (int i = start; i < end; i++) {
                    JSONObject post = all.get(i);
                    edges.put(new JSONObject().put("node", new JSONObject().put("shortcode", post.getString("code"))
                            .put("thumbnail_src", mediaUrl(post.getString("code") + "_0", false)).put("taken_at_timestamp", takenAt(post))));
                }
                JSONObject pageInfo = new JSONObject().put("has_next_page", end < all.size())
                        .put("end_cursor", end > start ? all.get(end - 1).getString("code") : JSONObject.NULL);
                return new JSONObject().put("user", new JSONObject().put("edge_owner_to_timeline_media",
                        new JSONObject().put("count", user.getJSONArray("posts").length()).put("page_info", pageInfo).put("edges", edges)));
            }
            case HIGHLIGHTS: {
                JSONObject user = users.get(variables.getString("user_id"));
                if (user == null) return null;
                JSONArray edges = new JSONArray();
                JSONArray highlights = canSee(viewer, user) ? user.getJSONArray("highlights") : new JSONArray();
                for (int i = 0; i < highlights.length(); i++) {
                    JSONObject highlight = highlights.getJSONObject(i);
                    edges.put(new JSONObject().put("node", new JSONObject().put("id", highlight.getString("id")).put("title", highlight.getString("title"))
                            .put("cover_media_cropped_thumbnail", new JSONObject().put("url", mediaUrl("cover_" + highlight.getString("id"), false)))));
                }
                return new JSONObject().put("user", new JSONObject().put("edge_highlight_reels", new JSONObject().put("edges", edges)));
            }
            case REELS: {
                JSONArray reels = new JSONArray();
                JSONArray ids = variables.getJSONArray("reel_ids");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject user = users.get(ids.getString(i));
                    if (user != null && canSee(viewer, user)) {
                        // stories older than a day are gone
                        reel(reels, user.getString("pk"), user.getJSONArray("stories"), DAY);
                    }
                }
                return new JSONObject().put("reels_media", reels);
            }
            case HIGHLIGHT_REELS: {
                JSONArray reels = new JSONArray();
                JSONArray ids = variables.getJSONArray("highlight_reel_ids");
                for (JSONObject user : users.values()) {
                    for (int i = 0; i < user.getJSONArray("highlights").length(); i++) {
                        JSONObject highlight = user.getJSONArray("highlights").getJSONObject(i);
                        for (int j = 0; j < ids.length(); j++) {
                            if (ids.getString(j).equals(highlight.getString("id")) && canSee(viewer, user)) {
                                reel(reels, highlight.getString("id"), highlight.getJSONArray("items"), Long.MAX_VALUE);
                            }
                        }
                    }
                }
                return new JSONObject().put("reels_media", reels);
            }
            case FEED: {
                if (viewer == null) return new JSONObject().put("user", JSONObject.NULL);
                List<JSONObject> feed = new ArrayList<>();
                JSONArray followed = users.get(viewer).getJSONArray("follows");
                for (int i = 0; i < followed.length(); i++) {
                    feed.addAll(posts(users.get(followed.getString(i))));
                }
                feed.sort((a, b) -> Long.compare(a.optLong("age"), b.optLong("age")));
                JSONArray edges = new JSONArray();
                for (JSONObject post : feed) {
                    boolean video = post.getJSONArray("items").length() == 1 && post.getJSONArray("items").getString(0).equals("video");
                    JSONObject node = new JSONObject().put("shortcode", post.getString("code"))
                            .put("owner", new JSONObject().put("username", post.getString("owner")))
                            .put("display_url", mediaUrl(post.getString("code") + "_0", false)).put("is_video", video)
                            .put("edge_media_preview_like", new JSONObject().put("count", post.optInt("likes")))
                            .put("taken_at_timestamp", takenAt(post));
                    if (video) node.put("video_url", mediaUrl(post.getString("code") + "_0", true)).put("video_view_count", post.optInt("views"));
                    edges.put(new JSONObject().put("node", node));
                }
                return new JSONObject().put("user", new JSONObject().put("edge_web_feed_timeline", new JSONObject().put("edges", edges)));
            }
            case FOLLOWING: {
                JSONObject user = users.get(variables.getString("id"));
                if (user == null) return null;
                JSONArray followed = canSee(viewer, user) ? user.getJSONArray("follows") : new JSONArray();
                JSONArray edges = new JSONArray();
                for (int i = 0; i < Math.min(followed.length(), variables.getInt("first")); i++) {
                    JSONObject other = users.get(followed.getString(i));
                    edges.put(new JSONObject().put("node", new JSONObject().put("id", other.getString("pk"))
                            .put("username", other.getString("username")).put("full_name", other.getString("full_name"))
                            .put("profile_pic_url", picture(other)).put("is_verified", other.getBoolean("is_verified"))
                            .put("is_private", other.getBoolean("is_private"))));
                }
                return new JSONObject().put("user", new JSONObject().put("edge_follow", new JSONObject().put("count", followed.length()).put("edges", edges)));
            }
            default:
                return null;
        }
    }

    /** Adds a reel of the items younger than maxAge seconds, when there is any. */
    static void reel(JSONArray reels, String id, JSONArray items, long maxAge) throws JSONException {
        JSONArray shown = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getLong("age") >= maxAge) continue;
            boolean video = item.getBoolean("video");
            JSONObject node = new JSONObject().put("id", item.getString("id")).put("is_video", video)
                    .put("display_url", mediaUrl(item.getString("id"), false))
                    .put("display_resources", new JSONArray().put(new JSONObject().put("src", mediaUrl(item.getString("id"), false)).put("config_width", 1080).put("config_height", 1920)))
                    .put("audience", item.optBoolean("close_friends") ? "MediaAudience.BESTIES" : "MediaAudience.DEFAULT")
                    .put("taken_at_timestamp", takenAt(item));
            if (video) node.put("video_resources", new JSONArray().put(new JSONObject().put("src", mediaUrl(item.getString("id"), true))));
            shown.put(node);
        }
        if (shown.length() > 0) {
            reels.put(new JSONObject().put("id", id).put("items", shown));
        }
    }

    /** The post's web page, with its data on one line in the script the app looks for. */
    String postPage(String code, String viewer) throws JSONException {
        for (JSONObject user : users.values()) {
            for (JSONObject post : posts(user)) {
                if (!post.getString("code").equals(code) || !canSee(viewer, user)) continue;
                JSONArray items = post.getJSONArray("items");
                JSONObject media = new JSONObject().put("shortcode", code);
                JSONArray children = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    boolean video = items.getString(i).equals("video");
                    JSONObject child = new JSONObject().put("is_video", video).put("display_url", mediaUrl(code + "_" + i, false));
                    if (video) child.put("video_url", mediaUrl(code + "_" + i, true));
                    children.put(new JSONObject().put("node", child));
                }
                JSONObject first = children.getJSONObject(0).getJSONObject("node");
                media.put("is_video", items.length() == 1 && first.getBoolean("is_video")).put("display_url", first.getString("display_url"));
                if (items.length() == 1 && first.getBoolean("is_video")) media.put("video_url", first.getString("video_url"));
                if (items.length() > 1) media.put("edge_sidecar_to_children", new JSONObject().put("edges", children));
                JSONArray caption = new JSONArray();
                if (!post.optString("caption").isEmpty()) caption.put(new JSONObject().put("node", new JSONObject().put("text", post.getString("caption"))));
                media.put("edge_media_to_caption", new JSONObject().put("edges", caption));
                String data = new JSONObject().put("graphql", new JSONObject().put("shortcode_media", media)).toString();
                return "<!DOCTYPE html><html><head><title>" + code + "</title></head><body>\n"
                        + "<script type=\"text/javascript\">window.__additionalDataLoaded('/p/" + code + "/'," + data + ");</script>"
                        + "<script type=\"text/javascript\">window.__loaded = true;</script>\n</body></html>";
            }
        }
        return null;
    }

    /** The web login: a form for a username; a known one gets a new session's cookies. */
    void login(HttpExchange exchange) throws IOException, JSONException {
        String form = "<form method=\"post\" action=\"/accounts/login/\"><input name=\"username\"><button type=\"submit\">Log in</button></form>";
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 200, "text/html", "<html><body>" + form + "</body></html>");
            return;
        }
        String username = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&").getOrDefault("username", "");
        JSONObject user = byUsername(username);
        if (user == null) {
            send(exchange, 403, "text/html", "<html><body><p>Unknown user</p>" + form + "</body></html>");
            return;
        }
        String sessionid = token();
        sessions.put(sessionid, user.getString("pk"));
        exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + sessionid + "; Path=/; Secure");
        exchange.getResponseHeaders().add("Set-Cookie", "ds_user_id=" + user.getString("pk") + "; Path=/; Secure");
        exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + token() + "; Path=/; Secure");
        send(exchange, 200, "text/html", "<html><body><p>Signed in as @" + username + "</p></body></html>");
    }

    /** A new random session or csrf token of 32 lowercase letters. */
    static String token() {
        return ThreadLocalRandom.current().ints(32, 'a', 'z' + 1)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
    }

    /** Pictures are small PNGs of one colour taken from their name; videos are a few bytes. */
    static void media(HttpExchange exchange, String name) throws IOException {
        if (name.endsWith(".mp4")) {
            send(exchange, 200, "video/mp4", name.getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.9f);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }
}
