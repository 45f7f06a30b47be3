/*
 * 平台服务端（api.weibo.com、game.weibo.com、i.game.weibo.cn、stats.example、wyxm.example、pay.example）的简单替身，
 * 仅供本项目运行和测试使用：java stubs/server/PlatformServer.java <workdir>，监听 127.0.0.1:80 与 :443
 * （证书取自 <workdir>/platform.jks），每个请求记一行到 <workdir>/requests.log，数据只存于内存。
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PlatformServer {

    static final String PIC = "http://game.weibo.com/pic/";
    // 须带有效 session_key 的接口
    static final String API = "api\\.weibo\\.com/game/.*|game\\.weibo\\.com/api/.*|i\\.game\\.weibo\\.cn/registerOrder\\.php|wyxm\\.example/user/getUserInfo";
    // uid, 昵称, 性别, 是否玩本游戏
    static final String[][] USERS = {
            {"1647200593", "林风", "m", "1"},
            {"1730336902", "苏晴", "f", "1"},
            {"1780426541", "王磊", "m", "1"},
            {"1800000004", "陈雪", "f", "1"},
            {"1800000005", "赵鹏", "m", "0"},
            {"1800000006", "刘静", "f", "1"},
            {"1800000007", "周航", "m", "1"},
            {"1800000008", "吴倩", "f", "1"},
            {"1800000009", "郑凯", "m", "1"},
            {"1800000010", "孙悦", "f", "1"},
            {"1800000011", "马超", "m", "1"},
            {"1800000012", "朱琳", "f", "1"}};
    // 互粉关系
    static final String[][] FRIENDS = {
            {"1647200593", "1730336902"}, {"1647200593", "1780426541"}, {"1647200593", "1800000004"},
            {"1647200593", "1800000005"}, {"1730336902", "1780426541"}, {"1780426541", "1800000006"},
            {"1800000004", "1800000005"}, {"1800000006", "1800000007"}, {"1800000006", "1800000008"},
            {"1800000006", "1800000009"}, {"1800000006", "1800000010"}, {"1800000006", "1800000011"},
            {"1800000006", "1800000012"}};
    static final String[] GAMES = {"开心农场", "星际矿工", "水果连连看", "疯狂赛车", "三国战记", "海底寻宝", "魔法小镇"};

    static final SecureRandom random = new SecureRandom();
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, Map<String, Long>> scores = new HashMap<>();
    static final Map<String, List<Object>> achievements = new HashMap<>();
    static final List<Map<String, Object>> feeds = new ArrayList<>();
    static final List<Object> messages = new ArrayList<>(), invites = new ArrayList<>(), follows = new ArrayList<>(),
            stats = new ArrayList<>(), orders = new ArrayList<>();
    static PrintWriter log;

    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        char[] pw = "platform".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(dir, "platform.jks"), pw), pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        log = new PrintWriter(new FileWriter(new File(dir, "requests.log"), UTF_8), true);
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", PlatformServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("ready");
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = x.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/form-data")) {
                multipart(body, ct, p);
            } else {
                form(new String(body, UTF_8), p);
            }
            StringBuilder line = new StringBuilder(x.getRequestMethod()).append(x instanceof HttpsExchange
                    ? " https://" : " http://").append(host).append(path);
            p.forEach((k, v) -> line.append(' ').append(k).append('=').append(v.replace("\r", "\\r").replace("\n", "\\n")));
            String answer;
            synchronized (PlatformServer.class) {
                log.println(line);
                answer = route(x, host + path, p);
            }
            if (answer != null) {
                send(x, 200, "application/json; charset=utf-8", answer.getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    /** 答 JSON 时返回其文本；其余（页面、图片、跳转、404）在此直接答复并返回 null */
    static String route(HttpExchange x, String key, Map<String, String> p) throws IOException {
        String source = p.get("source");
        switch (key) {
            case "game.weibo.com/oauth/auth":
            case "game.weibo.com/oauth/auth/":
                send(x, 200, "text/html; charset=utf-8", loginPage(source).getBytes(UTF_8));
                return null;
            case "game.weibo.com/oauth/auth/login":
                if (find(p.get("uid")) == null) {
                    send(x, 200, "text/html; charset=utf-8", loginPage(source).getBytes(UTF_8));
                    return null;
                }
                String token = hex(16) + "_" + p.get("uid");
                // Tokens are never removed from this map, so a token stays valid until the process
                // stops despite the expires_in of 86400 it is issued with. This is unlike the
                // platform, where a token expires.
                tokens.put(token, p.get("uid"));
                x.getResponseHeaders().set("Location", "wyx" + source + "://success#access_token=" + token + "&expires_in=86400");
                send(x, 302, null, new byte[0]);
                return null;
            case "game.weibo.com/oauth/auth/checkaccesstoken":
                if (p.get("uid") == null || !p.get("uid").equals(tokens.get(p.get("accessToken")))) {
                    return error(38, "invalid access token");
                }
                return json(map("session_key", p.get("accessToken"), "uid", p.get("uid"), "expires_in", 86400));
            case "pay.example/pay.php":
                // No payment is taken here: 确认支付 only reloads this page with paymentsuccess=1 to
                // show the order id, whereas the platform's payment page charges the account.
                String back = "http://pay.example/pay.php?paymentsuccess=1&order_id=" + p.get("order_id");
                send(x, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                        + (p.containsKey("paymentsuccess") ? "<p>支付已提交，订单 " + p.get("order_id") + "</p>"
                        : "<p>订单 " + p.get("order_id") + "：" + p.get("desc") + "，金额 " + p.get("amount") + "</p>"
                        + "<a href=\"" + back + "\">确认支付</a> <a href=\"wyx" + source + "://cancle#signal_code=close\">取消</a>")
                        + "</body></html>").getBytes(UTF_8));
                return null;
        }
        if (key.startsWith("game.weibo.com/pic/")) {
            send(x, 200, "image/png", png(key));
            return null;
        }
        if (key.startsWith("stats.example/stat/")) {
            stats.add(map("path", key, "fields", p));
            return json(map("code", 0));
        }
        String uid = tokens.get(p.get("session_key"));
        if (uid == null && key.matches(API)) {
            return error(38, "invalid session_key");
        }
        List<String> friends = friends(uid);
        switch (key) {
            case "api.weibo.com/game/1/user/show.json":
                String u = p.getOrDefault("uid", uid);
                return find(u) == null ? error(20003, "user does not exist") : json(user(u));
            case "api.weibo.com/game/1/user/show_batch.json":
                return json(map("users", users(List.of(p.get("uids").split(",")))));
            case "api.weibo.com/game/1/user/friends.json":
                return json(map("users", users(page(friends, p)), "total_number", friends.size()));
            case "api.weibo.com/game/1/user/friend_ids.json":
                return json(map("ids", ids(page(friends, p)), "total_number", friends.size()));
            case "api.weibo.com/game/1/user/app_friends.json":
                Map<String, Object> appFriends = new LinkedHashMap<>();
                appFriends(friends).forEach(f -> appFriends.put(f, user(f)));
                return json(appFriends);
            case "api.weibo.com/game/1/user/app_friend_ids.json":
                return json(map("ids", ids(appFriends(friends))));
            case "api.weibo.com/game/1/user/are_friends.json":
                return json(map("is_friend", friends(p.get("uid1")).contains(p.get("uid2"))));
            case "api.weibo.com/game/1/achievements/set.json":
                List<Object> mine = achievements.computeIfAbsent(source + "/" + uid, k -> new ArrayList<>());
                if (mine.stream().noneMatch(a -> ((Map<?, ?>) a).get("achv_id").equals(p.get("achv_id")))) {
                    mine.add(map("achv_id", p.get("achv_id"), "create_time", System.currentTimeMillis() / 1000));
                }
                return json(map("result", true));
            case "game.weibo.com/api/1/user_achievements/show_batch.json":
                return json(map("uid", uid, "achievements", achievements.getOrDefault(source + "/" + uid, List.of())));
            case "api.weibo.com/game/1/leaderboards/set.json":
                scores.computeIfAbsent(source + "/" + p.get("rank_id"), k -> new LinkedHashMap<>())
                        .put(uid, Long.parseLong(p.get("value")));
                return json(map("result", true));
            case "api.weibo.com/game/1/leaderboards/get_friends.json":
                friends.add(0, uid);
                return json(leaderboard(p, ranked(source, p.get("rank_id"), friends)));
            case "api.weibo.com/game/1/leaderboards/get_total.json":
                List<String> all = ranked(source, p.get("rank_id"), allUids());
                return json(leaderboard(p, all.subList(0, Math.min(all.size(), Integer.parseInt(p.getOrDefault("limit", "" + all.size()))))));
            case "game.weibo.com/api/1/leaderboards/friend_Rank.json":
                friends.add(0, uid);
                List<String> ranked = ranked(source, p.get("rank_id"), friends);
                Map<String, Long> values = scores.getOrDefault(source + "/" + p.get("rank_id"), Map.of());
                List<Object> data = new ArrayList<>();
                for (int i = Integer.parseInt(p.get("begin")); i < Math.min(ranked.size(), Integer.parseInt(p.get("end"))); i++) {
                    data.add(rank(ranked.get(i), String.valueOf(i + 1), values.get(ranked.get(i))));
                }
                int self = ranked.indexOf(uid);
                return json(map("selfInfo", rank(uid, self < 0 ? "未进榜" : String.valueOf(self + 1), values.getOrDefault(uid, 0L)),
                        "userInfo", map("rankItemNumber", ranked.size(), "data", data)));
            case "game.weibo.com/api/1/statuses/upload.json":
                if (feeds.stream().anyMatch(f -> f.get("uid").equals(uid) && f.get("text").equals(p.get("status")))) {
                    return error(20019, "repeated weibo text");
                }
                Map<String, Object> feed = map("id", feeds.size() + 1, "uid", uid, "text", p.get("status"), "pic", p.get("pic"),
                        "created_at", System.currentTimeMillis() / 1000, "user", user(uid));
                feeds.add(feed);
                return json(feed);
            case "game.weibo.com/api/2/Message/sendDirectMessage":
                messages.add(map("id", messages.size() + 1, "sender_id", uid, "source", source, "text", p.get("text"),
                        "created_at", System.currentTimeMillis() / 1000));
                return json(messages.get(messages.size() - 1));
            case "api.weibo.com/game/2/invite/send.json":
                List<String> to = List.of(p.get("to_uids").split(","));
                to.forEach(t -> invites.add(map("source", source, "from_uid", uid, "to_uid", t)));
                return json(map("result", true, "to_uids", to));
            case "game.weibo.com/api/2/friendships/create.json":
                if (find(p.get("uid")) == null) {
                    return error(20003, "user does not exist");
                }
                follows.add(map("uid", uid, "follow", p.get("uid")));
                return json(user(p.get("uid")));
            case "game.weibo.com/api/2/friendships/follow_dev_blog.json":
                follows.add(map("uid", uid, "follow", "dev_blog/" + source));
                return json(map("result", true));
            case "game.weibo.com/api/2/mobilegame/recommend":
                List<Object> games = new ArrayList<>();
                for (int i = 0; i < GAMES.length; i++) {
                    games.add(map("name", GAMES[i], "logo", PIC + "game" + i + "_logo.png", "image", PIC + "game" + i + "_image.png",
                            "url", "http://game.weibo.com/game/" + i));
                }
                return json(map("big", games.subList(0, 1), "list", games.subList(1, 7)));
            case "api.weibo.com/game/1/pay/get_token.json":
            case "api.weibo.com/game/1/pay/wap/get_token.json":
                return json(map("order_id", p.get("order_id"), "order_uid", uid, "token", hex(16)));
            case "i.game.weibo.cn/registerOrder.php":
                orders.add(p);
                return json(map("code", 0, "order_id", p.get("order_id")));
            case "api.weibo.com/game/1/pay/order_status.json":
                // Every order id, known or not, gets order_status 0 here without orders being
                // consulted. The platform instead reports the order's recorded status.
                return json(map("order_id", p.get("order_id"), "order_uid", p.get("user_id"), "order_status", 0));
            case "wyxm.example/user/getUserInfo":
                String[] me = find(p.getOrDefault("uid", uid));
                return json(map("code", 0, "data", map("uid", me[0], "username", me[1], "avatarlarge", PIC + me[0] + ".png")));
        }
        send(x, 404, "application/json; charset=utf-8", error(404, "no such path: " + key).getBytes(UTF_8));
        return null;
    }

    static String loginPage(String source) {
        StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
                + "<form method=\"post\" action=\"http://game.weibo.com/oauth/auth/login\">"
                + "<input type=\"hidden\" name=\"source\" value=\"" + source + "\">");
        for (String[] u : USERS) {
            s.append("<label><input type=\"radio\" name=\"uid\" value=\"").append(u[0]).append("\"><img src=\"").append(PIC)
                    .append(u[0]).append(".png\">").append(u[1]).append(" (").append(u[2]).append(")</label><br>");
        }
        return s.append("<input type=\"submit\" value=\"登录\"></form><a href=\"wyx").append(source)
                .append("://cancle#signal_code=close\">取消</a></body></html>").toString();
    }

    static String[] find(String uid) {
        for (String[] u : USERS) {
            if (u[0].equals(uid)) {
                return u;
            }
        }
        return null;
    }

    static Map<String, Object> user(String uid) {
        String[] u = find(uid);
        return map("id", Long.parseLong(u[0]), "screen_name", u[1], "name", u[1], "gender", u[2],
                "profile_image_url", PIC + u[0] + ".png", "avatar_large", PIC + u[0] + ".png");
    }

    static List<Map<String, Object>> users(List<String> uids) {
        return uids.stream().filter(u -> find(u) != null).map(PlatformServer::user).toList();
    }

    static List<Long> ids(List<String> uids) {
        return uids.stream().map(Long::parseLong).toList();
    }

    static List<String> allUids() {
        return Stream.of(USERS).map(u -> u[0]).toList();
    }

    static List<String> friends(String uid) {
        List<String> l = new ArrayList<>();
        for (String[] f : FRIENDS) {
            if (f[0].equals(uid) || f[1].equals(uid)) {
                l.add(f[0].equals(uid) ? f[1] : f[0]);
            }
        }
        return l;
    }

    static List<String> appFriends(List<String> friends) {
        return friends.stream().filter(f -> find(f)[3].equals("1")).toList();
    }

    static List<String> page(List<String> l, Map<String, String> p) {
        int count = Integer.parseInt(p.getOrDefault("count", "50")), from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * count;
        return l.subList(Math.min(from, l.size()), Math.min(from + count, l.size()));
    }

    /** 有该排行值的用户，按值从大到小 */
    static List<String> ranked(String source, String rankId, List<String> uids) {
        Map<String, Long> v = scores.getOrDefault(source + "/" + rankId, Map.of());
        return uids.stream().filter(v::containsKey).sorted((a, b) -> Long.compare(v.get(b), v.get(a))).toList();
    }

    static Map<String, Object> leaderboard(Map<String, String> p, List<String> ranked) {
        Map<String, Long> v = scores.get(p.get("source") + "/" + p.get("rank_id"));
        List<Object> l = new ArrayList<>();
        for (String u : ranked) {
            l.add(map("uid", u, "screen_name", find(u)[1], "profile_image_url", PIC + u + ".png", "value", v.get(u), "rank", l.size() + 1));
        }
        return map("rank_id", p.get("rank_id"), "total_number", l.size(), "list", l);
    }

    static Map<String, Object> rank(String uid, String rank, long score) {
        String[] u = find(uid);
        return map("rank", rank, "userId", uid, "userName", u[1], "score", String.valueOf(score), "headPic", PIC + uid + ".png", "gender", u[2]);
    }

    static String error(int code, String msg) {
        return json(map("error_code", code, "error", msg));
    }

    static String hex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte c : b) {
            s.append(String.format("%02x", c));
        }
        return s.toString();
    }

    /** 按名字取色的单色 PNG */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int i = 0; i < 48 * 48; i++) {
            img.setRGB(i % 48, i / 48, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object o) {
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (o instanceof String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        return String.valueOf(o);
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** 文件部分只记其长度 */
    static void multipart(byte[] body, String ct, Map<String, String> p) {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (name.find()) {
                String head = part.substring(0, h), data = part.substring(h + 4).replaceAll("\r\n\\z", "");
                p.put(name.group(1), head.matches("(?is).*(filename=|content-type: *(?!text/)).*")
                        ? "<" + data.length() + " bytes>" : new String(data.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        if (type != null) {
            x.getResponseHeaders().set("Content-Type", type);
        }
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
