// Stand-in for the app's own server, which can't be had: the API under /api/ (api.feedsite.example),
// the portal pages under /more/ (api.portal.example), the channel, article and reward pages the app
// shows in its WebViews, and the two calls of the 360 news API under /v2/ (openapi.look.360.cn).
// Point the app at it with the system property api.host (e.g. http://127.0.0.1:8080). State lives in
// memory, seeded from a small JSON data file (stubs/backend/data/backend.json).
package com.obvovik.news.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern DETAIL = Pattern.compile("/detail/([^/?#]+)");
    /** API paths that answer without a signed-in user. */
    private static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList("browser/getAdv", "news/getAllChannel",
            "news/getVideoChannelUrl", "tool/moduleSwitch", "tool/androidVersionUp", "tool/getQqGroupInfo",
            "auth/sendMobileLoginCode", "auth/accessToken", "news/urlToNewsInfo", "news/search", "news/read"));

    final JSONObject data;
    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /** Every token ever issued (uid); only the user's latest one is valid. */
    final Map<String, String> tokens = new HashMap<String, String>();
    /** Mobile -> uid of the user whose invite page it was entered on. */
    final Map<String, String> invites = new HashMap<String, String>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> codes = new HashMap<String, String>();
    /** "kind:uid" -> records, newest first (points, moneys, withdraws, notices, favorites). */
    private final Map<String, List<JSONObject>> lists = new HashMap<String, List<JSONObject>>();
    /** "uid|day|action" -> operations counted that day. */
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    /** "read|uid|nid" (rewarded reads) and "claim|uid|day|actcode" (claimed tasks). */
    private final Set<String> marks = new HashSet<String>();
    /** "open_wechat:openid" -> uid. */
    private final Map<String, String> openIds = new HashMap<String, String>();
    private final Set<String> tokens360 = new HashSet<String>();
    /** API path -> the return_data it answers with, set by tests in place of working one out. */
    private final Map<String, Object> answers = new HashMap<String, Object>();
    private final Random random = new SecureRandom();
    private HttpServer server;
    private int nextUid;

    public BackendServer() throws IOException {
        this(new File(System.getProperty("backend.data", "stubs/backend/data/backend.json")));
    }

    public BackendServer(File dataFile) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), UTF8), Feature.OrderedField);
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            users.put(u.getString("uid"), u);
            nextUid = Math.max(nextUid, Integer.parseInt(u.getString("uid")));
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = args.length > 1 ? new BackendServer(new File(args[1])) : new BackendServer();
        int port = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
        System.out.println(base);
        System.out.println("[backend] serving; start the app with -Dapi.host=" + base);
    }

    /** Starts serving on the loopback address; 0 takes a free port. Returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---- state that tests may set ----

    /** Sets a tool/moduleSwitch value, e.g. setSwitch("video_channel", "0"). */
    public synchronized void setSwitch(String name, String value) {
        data.getJSONObject("switches").put(name, value);
    }

    /** Sets the version tool/androidVersionUp offers; a null name makes it answer {} (in review). */
    public synchronized void setVersion(String versionName, int versionCode, boolean force) {
        data.put("version", versionName == null ? null : obj("versionName", versionName, "versionCode", versionCode,
                "forceUpdate", force ? "y" : "n", "msg", data.getJSONObject("version") == null ? new JSONArray()
                        : data.getJSONObject("version").getJSONArray("msg")));
    }

    /** Bans (or unbans) the user with this mobile number or uid: their calls answer 20023. */
    public synchronized void setBanned(String mobileOrUid, boolean banned) {
        JSONObject u = users.containsKey(mobileOrUid) ? users.get(mobileOrUid) : byMobile(mobileOrUid);
        u.put("banned", banned);
    }

    /** Adds a user invited by inviterUid (a friend of theirs) who has contributed the given points. Returns its uid. */
    public synchronized String addFriend(String inviterUid, String mobile, int contributionPoint) {
        JSONObject u = newUser(mobile, inviterUid);
        u.put("contribution_point", contributionPoint);
        return u.getString("uid");
    }

    /** Makes the API path answer this return_data (JSON text), e.g. setAnswer("my/isThereUnGetTask", "[]"). */
    public synchronized void setAnswer(String path, String returnData) {
        answers.put(path, JSON.parse(returnData));
    }

    /** The login code last sent to this mobile number and not yet used, or null. */
    public synchronized String loginCode(String mobile) {
        return codes.get(mobile);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> p = params(ex);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    reply = Reply.json(api(path.substring(5), p, base));
                } else if (path.startsWith("/v2/")) {
                    reply = Reply.json(api360(path.substring(4), p));
                } else {
                    reply = Pages.serve(this, ex.getRequestMethod(), path, p, base);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(fail(500, "服务器内部错误: " + e));
        }
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** Query and form fields, plus the fields packed by Security.encryptParams into "data". */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        form(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        form(new String(body.toByteArray(), UTF8), p);
        String packed = p.remove("data");
        if (packed != null) {
            for (String pair : new String(Base64.getDecoder().decode(packed.replace(' ', '+')), UTF8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    p.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    // ---- API ----

    private JSONObject api(String path, Map<String, String> p, String base) throws Exception {
        String token = p.get("access_token");
        JSONObject u = token == null || !tokens.containsKey(token) ? null : users.get(tokens.get(token));
        if (!PUBLIC.contains(path)) {
            if (u == null) {
                return fail(10022, "需要用户登录并获得授权");
            } else if (u.getBooleanValue("banned")) {
                return fail(20023, "设备已被封禁");
            } else if (!token.equals(u.getString("token"))) {
                return fail(10023, "用户已在其他设备登陆");
            }
            u.put("lastvisit", now());
        } else if (u != null && !token.equals(u.getString("token"))) {
            u = null;
        }
        String uid = u == null ? null : u.getString("uid");
        JSONObject rules = data.getJSONObject("rules");
        if (answers.containsKey(path)) {
            return ok(answers.get(path));
        }
        switch (path) {
            case "auth/sendMobileLoginCode": {
                String mobile = p.get("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return fail(40001, "请输入正确的手机号");
                }
                if (byMobile(mobile) != null && byMobile(mobile).getBooleanValue("banned")) {
                    return fail(20023, "设备已被封禁");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("[backend] login code for " + mobile + ": " + code);
                return ok(obj("mobile", mobile));
            }
            case "auth/accessToken": {
                String mobile = p.get("mobile");
                if (mobile == null || p.get("code") == null || !p.get("code").equals(codes.get(mobile))) {
                    return fail(40001, "验证码错误");
                }
                codes.remove(mobile);
                u = byMobile(mobile);
                boolean first = u == null;
                if (first) {
                    u = newUser(mobile, invites.remove(mobile));
                } else if (u.getBooleanValue("banned")) {
                    return fail(20023, "设备已被封禁");
                } else {
                    u.put("oldpoint", u.getIntValue("point"));
                }
                if (p.get("mycha") != null) {
                    u.put("mycha", p.get("mycha"));
                }
                String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                tokens.put(t, u.getString("uid"));
                u.put("token", t);
                u.put("lastvisit", now());
                JSONObject out = userJson(u, base);
                out.put("access_token", t);
                String point = first ? rules.getJSONObject("register").getString("point") : "0";
                out.put("first_login_info", obj("is_first", first ? 1 : 0, "point", point,
                        "first_login_show_message", first ? "新用户奖励" + point + "金币已到账" : ""));
                return ok(out);
            }
            case "my/updateprofile": {
                String nickname = p.get("nickname"), fontsize = p.get("fontsize");
                if (nickname != null && nickname.trim().length() > 16) {
                    return fail(40001, "昵称不能超过16个字");
                } else if (fontsize != null && !fontsize.matches("[123]")) {
                    return fail(40001, "字号只能是1、2或3");
                }
                for (String key : new String[]{"nickname", "fontsize", "mycha"}) {
                    if (p.get(key) != null) {
                        u.put(key, p.get(key).trim());
                        u.put("updated_at", now());
                    }
                }
                return ok(userJson(u, base));
            }
            case "my/updateAvatar": {
                if (p.get("base64_string") == null) {
                    return fail(40001, "没有收到图片");
                }
                byte[] image = Base64.getUrlDecoder().decode(p.get("base64_string"));
                boolean jpeg = image.length > 1 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
                String name = uid + "-" + (files.size() + 1) + "." + (jpeg ? "jpg" : p.containsKey("ext_name") ? p.get("ext_name") : "png");
                files.put(name, image);
                u.put("avatar", "/files/" + name);
                u.put("updated_at", now());
                return ok(obj("url", base + "/files/" + name));
            }
            case "my/bindOpenID": {
                String source = p.get("open_source"), openid = p.get("openid");
                String field = "weixin".equals(source) ? "open_wechat" : "open_sina".equals(source) || "weibo".equals(source)
                        ? "open_sina" : "qq".equals(source) || "open_qq".equals(source) ? "open_qq" : null;
                if (field == null || openid == null) {
                    return fail(40001, "绑定参数错误");
                }
                String owner = openIds.get(field + ":" + openid);
                if (owner != null && !owner.equals(uid)) {
                    return fail(40001, "该账号已绑定其他用户");
                }
                openIds.put(field + ":" + openid, uid);
                u.put(field, "1");
                notice(u, "2", "账号绑定成功", null, null, null);
                return ok(obj(field, "1", "openid", openid));
            }
            case "my/userOperation": {
                String action = p.get("action_type"), nid = p.get("nid");
                JSONObject rule = rules.getJSONObject(action);
                JSONObject article = article(nid);
                if (rule == null || !rule.containsKey("target")) {
                    return fail(40001, "未知的操作");
                } else if ("read".equals(action) && article == null) {
                    return fail(40001, "新闻不存在");
                }
                String countKey = uid + "|" + LocalDate.now() + "|" + action;
                int count = counts.containsKey(countKey) ? counts.get(countKey) : 0, target = rule.getIntValue("target");
                if (count >= target) {
                    return fail(10031, "今日" + rule.getString("display_name") + "任务已完成");
                } else if ("read".equals(action) && !marks.add("read|" + uid + "|" + nid)) {
                    return fail(10030, "这篇新闻已经领取过阅读奖励");
                }
                counts.put(countKey, count + 1);
                int point = rule.getIntValue("point");
                award(u, point, rule.getString("name"));
                String what = article == null ? "" : "《" + article.getString("title") + "》";
                notice(u, article == null ? "2" : article.getIntValue("type") == 2 ? "5" : "3",
                        rule.getString("display_name") + what + "获得" + point + "金币", point + "金币", nid,
                        article == null ? null : articleUrl(article, base));
                return ok(arr(obj("added_point", point, "task_finish_num", count + 1, "task_target_num", target,
                        "total_point", u.getIntValue("point"))));
            }
            case "my/isThereUnGetTask": {
                boolean claimable = false;
                for (Object task : tasks(u, base)) {
                    claimable |= ((JSONObject) task).getIntValue("status") == 2;
                }
                return ok(arr(obj("show_red_point", claimable ? "1" : "0")));
            }
            case "my/getmytasklist":
                return ok(tasks(u, base));
            case "my/finishtask":
                return finishTask(u, p.get("actcode"), base);
            case "my/newNotificationNum": {
                int unread = 0;
                for (JSONObject n : list("notices", uid)) {
                    unread += "1".equals(n.getString("isnew")) ? 1 : 0;
                }
                return ok(obj("new_notification_num", unread));
            }
            case "my/messageList": {
                JSONArray page = page(list("notices", uid), p);
                for (int i = 0; i < page.size(); i++) {
                    JSONObject n = page.getJSONObject(i);
                    page.set(i, n.clone());
                    n.put("isnew", "0");
                }
                return ok(page);
            }
            case "my/pointList":
                return ok(page(list("points", uid), p));
            case "my/moneyList":
                return ok(page(list("moneys", uid), p));
            case "my/getMyWithdrawList":
                return ok(page(list("withdraws", uid), p));
            case "my/getmyfriendlist": {
                final String column = "contribution_point".equals(p.get("column")) || "register_time".equals(p.get("column"))
                        ? p.get("column") : "action_time";
                final int sign = "desc".equals(p.get("ordertype")) ? -1 : 1;
                List<JSONObject> friends = new ArrayList<JSONObject>();
                for (JSONObject f : friends(uid)) {
                    friends.add(obj("uid", f.getIntValue("uid"), "mobile", masked(f), "action_time", f.getLongValue("lastvisit"),
                            "register_time", f.getLongValue("regtime"), "contribution_point", f.getIntValue("contribution_point"),
                            "total_point", String.valueOf(f.getIntValue("contribution_point")),
                            "total_point_intro", "贡献" + f.getIntValue("contribution_point") + "金币",
                            "type", isToday(f.getLongValue("lastvisit")) ? 1 : 0));
                }
                Collections.sort(friends, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        int c = Long.compare(a.getLongValue(column), b.getLongValue(column)) * sign;
                        return c != 0 ? c : Integer.compare(a.getIntValue("uid"), b.getIntValue("uid"));
                    }
                });
                return ok(after(friends, p.get("target_uid"), 20));
            }
            case "my/friendList": {
                List<JSONObject> friends = new ArrayList<JSONObject>();
                for (JSONObject f : friends(uid)) {
                    friends.add(obj("uid", f.getString("uid"), "avatar", avatar(f, base), "mobile", masked(f),
                            "money", toMoney(f.getIntValue("contribution_point")).toPlainString()));
                }
                Collections.sort(friends, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        int c = b.getBigDecimal("money").compareTo(a.getBigDecimal("money"));
                        return c != 0 ? c : Integer.compare(a.getIntValue("uid"), b.getIntValue("uid"));
                    }
                });
                return ok(obj("friend_total_num", String.valueOf(friends.size()),
                        "friend_list", after(friends, p.get("uid"), (int) number(p.get("size"), 20))));
            }
            case "my/getMyTaskCenterUrl":
                return ok(obj("url", URLEncoder.encode(base + "/pages/taskcenter?access_token=" + token, "UTF-8")));
            case "my/getMyWithdrawUrl":
                return ok(obj("url", URLEncoder.encode(base + "/pages/withdraw?access_token=" + token, "UTF-8")));
            case "my/getIncomRankUrl":
                return ok(obj("url", URLEncoder.encode(base + "/pages/rank?access_token=" + token, "UTF-8")));
            case "my/getMyChannel":
                return ok(channels(u, base));
            case "news/urlToNewsInfo": {
                String url = p.get("baidu_url") == null ? "" : URLDecoder.decode(p.get("baidu_url"), "UTF-8");
                Matcher m = DETAIL.matcher(url);
                JSONObject article = article(m.find() ? m.group(1) : null);
                if (article == null) {
                    return ok(obj("nid", "", "h5url", url, "isfavorite", "0", "seconds_for_read_success", "0",
                            "height_for_read_success", "0", "js_content", "", "type", number(p.get("type"), 1),
                            "share", obj("title", "", "summary", "", "sharepic", base + "/img/logo/1.png", "shareurl", url)));
                }
                String nid = article.getString("nid");
                boolean read = marks.contains("read|" + uid + "|" + nid);
                String seconds = read ? "0" : rules.getJSONObject("read").getString("seconds");
                return ok(obj("nid", nid, "h5url", articleUrl(article, base), "isfavorite", favorite(uid, nid) == null ? "0" : "1",
                        "seconds_for_read_success", seconds, "height_for_read_success", "0",
                        "js_content", read || article.getIntValue("type") == 2 ? "" : "startTimer(" + seconds + ");",
                        "type", article.getIntValue("type"), "share", obj("title", article.getString("title"),
                                "summary", article.getString("summary"), "sharepic", base + "/img/news/" + nid + ".png",
                                "shareurl", articleUrl(article, base))));
            }
            case "news/addFavorite": {
                String h5url = p.get("h5url") == null ? null : URLDecoder.decode(p.get("h5url"), "UTF-8");
                Matcher m = DETAIL.matcher(h5url == null ? "" : h5url);
                JSONObject article = article(p.get("nid") != null ? p.get("nid") : m.find() ? m.group(1) : null);
                if (article == null) {
                    return fail(40001, "这个页面不能收藏");
                }
                String nid = article.getString("nid");
                if (favorite(uid, nid) == null) {
                    long now = now();
                    list("favorites", uid).add(0, obj("id", nid, "nid", nid, "type", article.getString("type"),
                            "title", p.get("title") != null ? p.get("title") : article.getString("title"),
                            "url", articleUrl(article, base), "time", now, "created_at", now));
                }
                return ok(obj("isfavorite", "1", "nid", nid));
            }
            case "news/deleteFavorite": {
                JSONArray removed = new JSONArray();
                for (String nid : (p.get("nids") == null ? "" : p.get("nids")).split(",")) {
                    JSONObject f = favorite(uid, nid.trim());
                    if (f != null) {
                        list("favorites", uid).remove(f);
                        removed.add(f.getString("nid"));
                    }
                }
                return ok(removed);
            }
            case "news/getMyFavoriteList": {
                List<JSONObject> favorites = new ArrayList<JSONObject>();
                for (JSONObject f : list("favorites", uid)) {
                    if (p.get("type") == null || p.get("type").equals(f.getString("type"))) {
                        favorites.add(f);
                    }
                }
                return ok(page(favorites, p));
            }
            case "news/search": {
                // Always pages towards older news from timepoint; the client sends ordertype "after"
                // with a "before" cursor.
                List<JSONObject> found = new ArrayList<JSONObject>();
                String keyword = p.get("keyword") == null ? "" : p.get("keyword");
                for (JSONObject a : articlesIn(null)) {
                    if (a.getString("title").contains(keyword) || a.getString("summary").contains(keyword)) {
                        found.add(newsItem(a, base));
                    }
                }
                p.put("ordertype", "before");
                return ok(page(found, p));
            }
            case "news/read": {
                JSONObject article = article(p.get("nid"));
                if (article == null) {
                    return fail(40001, "新闻不存在");
                }
                JSONArray relevant = new JSONArray();
                for (JSONObject a : articlesIn(article.getString("chaid"))) {
                    if (a != article && relevant.size() < 3) {
                        relevant.add(newsItem(a, base));
                    }
                }
                JSONObject out = newsItem(article, base);
                out.putAll(obj("h5url", articleUrl(article, base), "category", channelName(article.getString("chaid")),
                        "topic_id", "", "isfavorite", favorite(uid, article.getString("nid")) == null ? "0" : "1", "relevant", relevant,
                        "share", obj("title", article.getString("title"), "summary", article.getString("summary"),
                                "sharepic", base + "/img/news/" + article.getString("nid") + ".png", "shareurl", articleUrl(article, base))));
                return ok(out);
            }
            case "browser/getAdv": {
                JSONArray ads = data.getJSONObject("ads").getJSONArray(p.get("position"));
                JSONArray out = new JSONArray();
                for (int i = 0; ads != null && i < ads.size(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    out.add(obj("pic", base + "/img/ad/" + (i + 1) + ".png?position=" + p.get("position"), "link", abs(ad.getString("link"), base),
                            "type", 1, "position", p.get("position"), "nid", ad.getString("nid") == null ? "" : ad.getString("nid"), "title", ad.getString("title")));
                }
                return ok(out);
            }
            case "news/getAllChannel":
                return ok(channels(u, base));
            case "news/getVideoChannelUrl":
                return ok(obj("url", base + "/feed/video/BAIDU_CPU_APP_ID", "js_content", data.getString("video_js")));
            case "tool/moduleSwitch": {
                JSONObject out = (JSONObject) data.getJSONObject("switches").clone();
                out.put("other_data_needed_tobe_loaded", obj("unlogin_action_success", data.getJSONObject("unlogin_action_success")));
                return ok(out);
            }
            case "tool/androidVersionUp": {
                JSONObject version = data.getJSONObject("version");
                if (version == null) {
                    return ok(new JSONObject());
                }
                JSONObject out = (JSONObject) version.clone();
                out.put("url", base + "/download/news-" + version.getString("versionName") + ".apk");
                return ok(out);
            }
            case "tool/getQqGroupInfo":
                return ok(obj("link", data.getString("qq_group_link")));
            default:
                return fail(40004, "接口不存在: " + path);
        }
    }

    /** The 360 news API: "access_token" checks the request signature, "list" needs its token. */
    private JSONObject api360(String path, Map<String, String> p) throws Exception {
        JSONObject conf = data.getJSONObject("api360");
        if ("access_token".equals(path)) {
            String source = p.get("ts") + p.get("rn") + p.get("ap") + conf.getString("app_key") + p.get("pn") + conf.getString("secret");
            StringBuilder sha1 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(source.getBytes(UTF8))) {
                sha1.append(String.format("%02x", b));
            }
            if (!conf.getString("app_id").equals(p.get("ap")) || !sha1.toString().equals(p.get("chc"))) {
                return obj("errno", 1001, "errmsg", "签名错误", "data", new JSONObject());
            }
            String t = Long.toHexString(random.nextLong());
            tokens360.add(t);
            return obj("errno", 0, "errmsg", "", "data", obj("access_token", t, "expires_in", 7200));
        } else if ("list".equals(path)) {
            if (!tokens360.contains(p.get("access_token"))) {
                return obj("errno", 1002, "errmsg", "access_token无效", "data", new JSONObject());
            }
            JSONArray res = new JSONArray();
            for (JSONObject a : articlesIn(null)) {
                if (res.size() < number(p.get("n"), 10)) {
                    res.add(obj("title", a.getString("title"), "summary", a.getString("summary"), "src", a.getString("source"),
                            "pdate", a.getLongValue("created_at")));
                }
            }
            return obj("errno", 0, "errmsg", "", "data", obj("c", p.get("c"), "n", res.size(), "res", res));
        }
        return obj("errno", 404, "errmsg", "unknown api " + path, "data", new JSONObject());
    }

    // ---- users, records, rewards ----

    JSONObject byMobile(String mobile) {
        for (JSONObject u : users.values()) {
            if (u.getString("mobile").equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The user behind a current token, or null. */
    JSONObject byToken(String token) {
        JSONObject u = token == null || !tokens.containsKey(token) ? null : users.get(tokens.get(token));
        return u != null && token.equals(u.getString("token")) && !u.getBooleanValue("banned") ? u : null;
    }

    private JSONObject newUser(String mobile, String inviterUid) {
        long now = now();
        String uid = String.valueOf(++nextUid);
        JSONObject u = obj("uid", uid, "mobile", mobile, "nickname", "用户" + mobile.substring(mobile.length() - 4),
                "point", 0, "money", "0.00", "total_money", "0.00", "fontsize", "2", "regtime", now, "lastvisit", now);
        if (inviterUid != null) {
            u.put("up_uid", inviterUid);
        }
        users.put(uid, u);
        JSONObject register = data.getJSONObject("rules").getJSONObject("register");
        award(u, register.getIntValue("point"), register.getString("name"));
        notice(u, "2", register.getString("name") + register.getIntValue("point") + "金币", register.getIntValue("point") + "金币", null, null);
        return u;
    }

    JSONObject userJson(JSONObject u, String base) {
        JSONObject o = obj("uid", u.getString("uid"), "up_uid", u.getString("up_uid") == null ? "" : u.getString("up_uid"),
                "nickname", u.getString("nickname"), "gender", "0", "mobile", u.getString("mobile"), "device_type", "android",
                "regtime", u.getString("regtime"), "lastvisit", u.getString("lastvisit"),
                "updated_at", u.getString("updated_at") == null ? u.getString("regtime") : u.getString("updated_at"),
                "avatar", avatar(u, base), "point", u.getString("point"),
                "oldpoint", u.getString("oldpoint") == null ? u.getString("point") : u.getString("oldpoint"),
                "money", u.getString("money"), "total_money", u.getString("total_money"), "fontsize", u.getString("fontsize"),
                "qr_image", base + "/img/qr/" + u.getString("uid") + ".png");
        for (String key : new String[]{"open_sina", "open_wechat", "open_qq"}) {
            o.put(key, u.getString(key) == null ? "0" : u.getString(key));
        }
        String uid = u.getString("uid");
        o.put("share", obj("title", u.getString("nickname") + "邀请你一起看新闻赚金币", "summary", "填写邀请码" + uid + "，注册即得金币",
                "sharepic", base + "/img/qr/" + uid + ".png", "shareurl", base + "/invite?code=" + uid,
                "share_webview_shai", base + "/share/shai?uid=" + uid, "share_webview_heiheihei", base + "/share/heiheihei?uid=" + uid));
        int unread = 0;
        for (JSONObject n : list("notices", uid)) {
            unread += "1".equals(n.getString("isnew")) ? 1 : 0;
        }
        o.put("new_num", unread);
        return o;
    }

    String avatar(JSONObject u, String base) {
        return u.getString("avatar") != null ? abs(u.getString("avatar"), base) : base + "/img/avatar/" + u.getString("uid") + ".png";
    }

    private static String masked(JSONObject u) {
        String m = u.getString("mobile");
        return m.substring(0, 3) + "****" + m.substring(m.length() - 4);
    }

    List<JSONObject> friends(String uid) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject f : users.values()) {
            if (uid.equals(f.getString("up_uid"))) {
                out.add(f);
            }
        }
        return out;
    }

    List<JSONObject> list(String kind, String uid) {
        List<JSONObject> l = lists.get(kind + ":" + uid);
        if (l == null) {
            lists.put(kind + ":" + uid, l = new ArrayList<JSONObject>());
        }
        return l;
    }

    /** Adds (or with a negative value takes) points, with a record; the inviter gets a share of earnings. */
    void award(JSONObject u, int point, String what) {
        u.put("point", u.getIntValue("point") + point);
        list("points", u.getString("uid")).add(0, obj("display_name", what, "point", (point > 0 ? "+" : "") + point, "type", "0",
                "money", "", "rate", "", "status", "1", "created_at", now(), "show_point_intro", (point > 0 ? "+" : "") + point + "金币"));
        JSONObject inviter = users.get(u.getString("up_uid"));
        JSONObject friendRule = data.getJSONObject("rules").getJSONObject("friend");
        int share = point * friendRule.getIntValue("percent") / 100;
        if (inviter != null && point > 0 && share > 0) {
            u.put("contribution_point", u.getIntValue("contribution_point") + share);
            award(inviter, share, friendRule.getString("name") + "：" + u.getString("nickname"));
        }
    }

    void notice(JSONObject u, String type, String note, String keyword, String nid, String jumpUrl) {
        list("notices", u.getString("uid")).add(0, obj("type", type, "note", note, "created_at", now(), "nid", nid == null ? "" : nid,
                "jump_url", jumpUrl == null ? "" : jumpUrl, "isnew", "1", "color_keyword", keyword == null ? new JSONArray() : arr(keyword)));
    }

    BigDecimal toMoney(int points) {
        return new BigDecimal(points).divide(new BigDecimal(data.getIntValue("exchange_rate")), 2, RoundingMode.DOWN);
    }

    /** Turns all whole-cent points into money. Returns the message to show. */
    String exchange(JSONObject u) {
        BigDecimal money = toMoney(u.getIntValue("point"));
        int used = money.multiply(new BigDecimal(data.getIntValue("exchange_rate"))).intValue();
        if (used == 0) {
            return "金币不足，至少需要" + data.getIntValue("exchange_rate") / 100 + "金币";
        }
        award(u, -used, "兑换零钱");
        u.put("money", new BigDecimal(u.getString("money")).add(money).toPlainString());
        u.put("total_money", new BigDecimal(u.getString("total_money")).add(money).toPlainString());
        list("moneys", u.getString("uid")).add(0, obj("display_name", "金币兑换", "point", String.valueOf(used), "type", "1",
                "money", money.toPlainString(), "rate", data.getString("exchange_rate"), "status", "1", "created_at", now(),
                "show_money_intro", "+" + money.toPlainString() + "元"));
        notice(u, "1", used + "金币已兑换为" + money.toPlainString() + "元", money.toPlainString() + "元", null, null);
        return "已兑换" + money.toPlainString() + "元";
    }

    /** Files a withdrawal of the amount (yuan). Returns the message to show. */
    String withdraw(JSONObject u, String amount) {
        BigDecimal want;
        try {
            want = new BigDecimal(amount.trim()).setScale(2, RoundingMode.DOWN);
        } catch (RuntimeException e) {
            return "请输入正确的金额";
        }
        BigDecimal money = new BigDecimal(u.getString("money"));
        if (want.compareTo(new BigDecimal(data.getString("min_withdraw"))) < 0) {
            return "最少提现" + data.getString("min_withdraw") + "元";
        } else if (want.compareTo(money) > 0) {
            return "零钱不足";
        }
        u.put("money", money.subtract(want).toPlainString());
        list("withdraws", u.getString("uid")).add(0, obj("display_name", "提现到微信", "point", "", "type", "0",
                "money", want.toPlainString(), "rate", "", "status", "0", "created_at", now(), "show_money_intro", "-" + want.toPlainString() + "元"));
        notice(u, "1", "提现" + want.toPlainString() + "元已提交，等待审核", want.toPlainString() + "元", null, null);
        return "提现申请已提交";
    }

    /** The daily tasks, one per rule with an actcode, with this user's progress today. */
    JSONArray tasks(JSONObject u, String base) {
        JSONArray out = new JSONArray();
        JSONObject rules = data.getJSONObject("rules");
        for (String action : rules.keySet()) {
            JSONObject rule = rules.getJSONObject(action);
            if (rule.getString("actcode") == null) {
                continue;
            }
            Integer count = counts.get(u.getString("uid") + "|" + LocalDate.now() + "|" + action);
            int target = rule.getIntValue("target"), done = Math.min(count == null ? 0 : count, target);
            boolean claimed = marks.contains("claim|" + u.getString("uid") + "|" + LocalDate.now() + "|" + rule.getString("actcode"));
            int status = claimed ? 3 : done >= target ? 2 : 1;
            out.add(obj("actid", rule.getIntValue("actid"), "display_name", rule.getString("display_name"), "actcode", rule.getString("actcode"),
                    "targetnum", target, "finishnum", done, "type", 1, "status", status, "jump_to", rule.getString("jump_to"),
                    "task_img", base + "/img/task/" + rule.getIntValue("actid") + ".png", "reward", rule.getIntValue("reward"),
                    "point_introduction", "+" + rule.getIntValue("reward") + "金币",
                    "button_str", status == 3 ? "已完成" : status == 2 ? "领取" : "去完成", "show_message", "", "seconds_to_next_round", 0,
                    "task_introduction", rule.getJSONArray("introduction")));
        }
        return out;
    }

    /** Claims a finished task's reward once a day; answers as the API does. */
    JSONObject finishTask(JSONObject u, String actcode, String base) {
        for (Object o : tasks(u, base)) {
            JSONObject task = (JSONObject) o;
            if (task.getString("actcode").equals(actcode)) {
                if (task.getIntValue("status") == 3) {
                    return fail(40001, "奖励已经领取过了");
                } else if (task.getIntValue("status") != 2) {
                    return fail(40001, "任务还没有完成");
                }
                marks.add("claim|" + u.getString("uid") + "|" + LocalDate.now() + "|" + actcode);
                int reward = task.getIntValue("reward");
                award(u, reward, "完成任务：" + task.getString("display_name"));
                notice(u, "2", "完成任务“" + task.getString("display_name") + "”获得" + reward + "金币", reward + "金币", null, null);
                return ok(obj("actcode", actcode, "added_point", reward, "point", u.getIntValue("point")));
            }
        }
        return fail(40001, "任务不存在");
    }

    // ---- news ----

    JSONObject article(String nid) {
        for (Object o : data.getJSONArray("articles")) {
            if (((JSONObject) o).getString("nid").equals(nid)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** News of a channel (null: all but videos; "video": videos), newest first. */
    List<JSONObject> articlesIn(String chaid) {
        JSONObject channel = null;
        for (Object o : data.getJSONArray("channels")) {
            channel = ((JSONObject) o).getString("chaid").equals(chaid) ? (JSONObject) o : channel;
        }
        boolean all = chaid == null || channel != null && channel.getBooleanValue("all");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : data.getJSONArray("articles")) {
            JSONObject a = (JSONObject) o;
            if (all ? a.getIntValue("type") == 1 : a.getString("chaid").equals(chaid)) {
                out.add(a);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("created_at"), a.getLongValue("created_at"));
            }
        });
        return out;
    }

    static String articleUrl(JSONObject article, String base) {
        return base + "/feed/" + article.getString("chaid") + "/BAIDU_CPU_APP_ID/detail/" + article.getString("nid");
    }

    String channelName(String chaid) {
        for (Object o : data.getJSONArray("channels")) {
            if (((JSONObject) o).getString("chaid").equals(chaid)) {
                return ((JSONObject) o).getString("chaname");
            }
        }
        return "视频";
    }

    private JSONObject newsItem(JSONObject a, String base) {
        JSONObject image = obj("imgid", a.getString("nid"), "url", base + "/img/news/" + a.getString("nid") + ".png");
        return obj("id", a.getString("nid"), "nid", a.getString("nid"), "chaid", a.getString("chaid"), "type", a.getString("type"),
                "title", a.getString("title"), "summary", a.getString("summary"), "from_source", a.getString("source"),
                "url", articleUrl(a, base), "images", arr(image), "front_images", arr(image), "imagenum", 1, "front_imagenum", 1,
                "viewnum", 0, "tags", new JSONArray(), "created_at", a.getString("created_at"));
    }

    private JSONObject favorite(String uid, String nid) {
        for (JSONObject f : uid == null ? new ArrayList<JSONObject>() : list("favorites", uid)) {
            if (f.getString("nid").equals(nid)) {
                return f;
            }
        }
        return null;
    }

    /** {selected, unselected}: the user's own channel ids (mycha) if set, else the defaults. */
    private JSONObject channels(JSONObject u, String base) {
        List<String> mine = u == null || u.getString("mycha") == null ? null : Arrays.asList(u.getString("mycha").split(","));
        JSONArray selected = new JSONArray(), unselected = new JSONArray();
        for (Object o : data.getJSONArray("channels")) {
            JSONObject c = (JSONObject) o;
            boolean select = mine == null ? c.getBooleanValue("select") : mine.contains(c.getString("chaid"));
            (select ? selected : unselected).add(obj("chaid", c.getString("chaid"), "chaname", c.getString("chaname"),
                    "newsnum", String.valueOf(articlesIn(c.getString("chaid")).size()),
                    "url", base + "/feed/" + c.getString("chaid") + "/BAIDU_CPU_APP_ID", "js_content", data.getString("channel_js"), "select", select));
        }
        return obj("selected", selected, "unselected", unselected);
    }

    // ---- helpers ----

    /** Records older than timepoint ("before", default) or newer ("after"), newest first, at most size. */
    private static JSONArray page(List<JSONObject> items, Map<String, String> p) {
        long timepoint = number(p.get("timepoint"), now());
        timepoint = timepoint > 100000000000L ? timepoint / 1000 : timepoint;
        boolean after = "after".equals(p.get("ordertype"));
        if (!after && timepoint >= now()) {
            timepoint = Long.MAX_VALUE;
        }
        JSONArray out = new JSONArray();
        for (JSONObject r : items) {
            long t = r.getLongValue("created_at");
            if ((after ? t > timepoint : t < timepoint) && out.size() < number(p.get("size"), 20)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The items after the one whose uid is the cursor (all from the start without one), at most size. */
    private static JSONArray after(List<JSONObject> items, String cursorUid, int size) {
        int start = 0;
        for (int i = 0; cursorUid != null && i < items.size(); i++) {
            start = items.get(i).getString("uid").equals(cursorUid) ? i + 1 : start;
        }
        return new JSONArray(new ArrayList<Object>(items.subList(Math.min(start, items.size()), Math.min(start + size, items.size()))));
    }

    static long number(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static boolean isToday(long seconds) {
        return LocalDate.now().toEpochDay() == Math.floorDiv(seconds + java.util.TimeZone.getDefault().getOffset(seconds * 1000) / 1000, 86400);
    }

    /** Data-file links starting with "/" are pages of this server. */
    static String abs(String link, String base) {
        return link != null && link.startsWith("/") ? base + link : link;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONArray arr(Object... items) {
        return new JSONArray(new ArrayList<Object>(Arrays.asList(items)));
    }

    static JSONObject ok(Object data) {
        return obj("return_code", 200, "return_msg", "成功", "return_data", data);
    }

    static JSONObject fail(int code, String msg) {
        return obj("return_code", code, "return_msg", msg);
    }

    /** One HTTP answer. */
    static class Reply {
        int status;
        String type;
        byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JSONObject o) {
            return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF8));
        }

        static Reply redirect(String location) {
            Reply r = new Reply(303, "text/plain", new byte[0]);
            r.location = location;
            return r;
        }
    }
}
