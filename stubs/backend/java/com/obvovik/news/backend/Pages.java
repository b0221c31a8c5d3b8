// Stand-in for the web pages of the app's server (the part the app shows in WebViews): channel feeds
// and the video feed with links the app's handlers take (JS native.cpulink with {type, url}), article
// and video pages, the task-centre, withdraw and rank pages, FAQ and user agreement, the invite share
// pages, ad landing pages, pictures, uploaded avatars and the update package. Plain HTML.
package com.obvovik.news.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Routes each request path from BackendServer to an HTML page builder or a binary reply: channel
 * and video feeds, article pages, the task centre with its claim and exchange forms, withdrawals,
 * rank, FAQ, user agreement, share and invite pages, ad landing pages, generated pictures,
 * uploaded files and the update package. The user is found from the access_token parameter, and
 * the task centre and withdraw pages show a login prompt when it matches no one. The claim,
 * exchange and withdraw POSTs change BackendServer state, then redirect back with a msg parameter
 * that the next page shows at its top. Pages are wrapped by page(), and a path that matches no
 * branch gets a plain-text 404.
 */
final class Pages {
    private static final int PAGE_SIZE = 10;
    private static final String CSS = "body{font-family:sans-serif;margin:0;padding:12px;color:#222}a{color:#222;text-decoration:none}"
            + "li{list-style:none;border-bottom:1px solid #eee;padding:8px 0;overflow:hidden}ul{padding:0;margin:0}"
            + "img.thumb{float:right;width:96px;height:64px;margin-left:8px}.meta{color:#999;font-size:12px}"
            + ".box{background:#f6f6f6;padding:10px;margin:8px 0}.msg{color:#c33}button{padding:6px 12px}";
    private static final String GO = "<script>function go(t,u){if(window.native&&window.native.cpulink){"
            + "native.cpulink(JSON.stringify({type:t,url:u}));return false;}return true;}</script>";

    private Pages() {
    }

    static BackendServer.Reply serve(BackendServer s, String method, String path, Map<String, String> p, String base) throws IOException {
        String[] seg = path.substring(1).split("/");
        boolean post = "POST".equals(method);
        JSONObject u = s.byToken(p.get("access_token"));
        String token = p.get("access_token") == null ? "" : URLEncoder.encode(p.get("access_token"), "UTF-8");
        if (seg.length >= 3 && "feed".equals(seg[0]) && "BAIDU_CPU_APP_ID".equals(seg[2])) {
            return seg.length == 5 && "detail".equals(seg[3]) ? article(s, seg[4], base) : feed(s, seg[1], p, base);
        } else if ("/pages/taskcenter".equals(path)) {
            return BackendServer.Reply.html(u == null ? loginFirst() : taskCenter(s, u, p.get("msg"), token, base));
        } else if ("/pages/claim".equals(path) && post && u != null) {
            String msg = s.finishTask(u, p.get("actcode"), base).getString("return_msg");
            return BackendServer.Reply.redirect("/pages/taskcenter?access_token=" + token + "&msg=" + URLEncoder.encode(msg, "UTF-8"));
        } else if ("/pages/exchange".equals(path) && post && u != null) {
            return BackendServer.Reply.redirect("/pages/taskcenter?access_token=" + token + "&msg=" + URLEncoder.encode(s.exchange(u), "UTF-8"));
        } else if ("/pages/withdraw".equals(path)) {
            if (u != null && post) {
                String msg = s.withdraw(u, p.get("amount") == null ? "" : p.get("amount"));
                return BackendServer.Reply.redirect("/pages/withdraw?access_token=" + token + "&msg=" + URLEncoder.encode(msg, "UTF-8"));
            }
            return BackendServer.Reply.html(u == null ? loginFirst() : withdraw(s, u, p.get("msg"), token));
        } else if ("/pages/rank".equals(path)) {
            return BackendServer.Reply.html(rank(s, u));
        } else if ("/more/faq".equals(path)) {
            return BackendServer.Reply.html(faq(s));
        } else if (path.startsWith("/more/useragreement")) {
            return BackendServer.Reply.html(page("用户协议", "<h3>用户协议</h3><p>使用本应用即表示你同意以下条款：</p><ol>"
                    + "<li>金币和零钱只用于本应用内的奖励活动，不能转让。</li><li>以不正当方式获取奖励的账号会被封禁。</li>"
                    + "<li>提现申请经审核后发放，审核期间可在提现记录中查看进度。</li><li>我们只为提供服务收集手机号等必要信息。</li></ol>"));
        } else if (seg.length == 2 && "share".equals(seg[0]) && s.users.containsKey(p.get("uid"))) {
            return BackendServer.Reply.html(sharePage(s.users.get(p.get("uid")), "shai".equals(seg[1]), base));
        } else if ("/invite".equals(path) && s.users.containsKey(p.get("code"))) {
            return BackendServer.Reply.html(invite(s, s.users.get(p.get("code")), post ? p.get("mobile") : null));
        } else if (seg.length == 2 && "ad".equals(seg[0])) {
            return BackendServer.Reply.html(ad(s, path, base));
        } else if (seg.length == 3 && "img".equals(seg[0]) && seg[2].endsWith(".png")) {
            return picture(seg[1], seg[2].substring(0, seg[2].length() - 4), p.get("position"));
        } else if (seg.length == 2 && "files".equals(seg[0]) && s.files.containsKey(seg[1])) {
            return new BackendServer.Reply(200, seg[1].endsWith(".jpg") ? "image/jpeg" : "image/" + seg[1].replaceAll(".*\\.", ""), s.files.get(seg[1]));
        } else if (seg.length == 2 && "download".equals(seg[0]) && s.data.getJSONObject("version") != null) {
            return new BackendServer.Reply(200, "application/vnd.android.package-archive", apk(s.data.getJSONObject("version")));
        } else if ("/".equals(path)) {
            return BackendServer.Reply.html(index(s, base));
        }
        return new BackendServer.Reply(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(BackendServer.UTF8));
    }

    /** A channel's news list (the video channel's when chaid is "video"), PAGE_SIZE a page. */
    private static BackendServer.Reply feed(BackendServer s, String chaid, Map<String, String> p, String base) {
        List<JSONObject> news = s.articlesIn(chaid);
        int page = (int) Math.max(1, BackendServer.number(p.get("page"), 1));
        StringBuilder b = new StringBuilder(GO).append("<ul>");
        for (JSONObject a : news.subList(Math.min((page - 1) * PAGE_SIZE, news.size()), Math.min(page * PAGE_SIZE, news.size()))) {
            String url = BackendServer.articleUrl(a, base);
            b.append("<li><a href=\"").append(url).append("\" onclick=\"return go('").append(a.getIntValue("type") == 2 ? "video" : "news")
                    .append("','").append(url).append("')\"><img class=thumb src=\"").append(base).append("/img/news/")
                    .append(a.getString("nid")).append(".png\"><b>").append(esc(a.getString("title"))).append("</b><div class=meta>")
                    .append(esc(a.getString("source"))).append(" · ").append(time(a.getLongValue("created_at"))).append("</div></a></li>");
        }
        b.append("</ul>");
        if (news.size() > page * PAGE_SIZE) {
            String next = base + "/feed/" + chaid + "/BAIDU_CPU_APP_ID?page=" + (page + 1);
            b.append("<p><a href=\"").append(next).append("\" onclick=\"return go('link','").append(next).append("')\">加载更多</a></p>");
        } else {
            b.append("<p class=meta>").append(news.isEmpty() ? "这个频道还没有新闻" : "没有更多了").append("</p>");
        }
        return BackendServer.Reply.html(page("video".equals(chaid) ? "视频" : s.channelName(chaid), b.toString()));
    }

    /** An article (with the read timer the app drives) or a video page. */
    private static BackendServer.Reply article(BackendServer s, String nid, String base) {
        JSONObject a = s.article(nid);
        if (a == null) {
            return new BackendServer.Reply(404, "text/html; charset=utf-8", page("新闻不存在", "<p>新闻不存在或已删除</p>").getBytes(BackendServer.UTF8));
        }
        StringBuilder b = new StringBuilder("<h2>").append(esc(a.getString("title"))).append("</h2><p class=meta>")
                .append(esc(a.getString("source"))).append(" · ").append(time(a.getLongValue("created_at"))).append("</p>");
        if (a.getIntValue("type") == 2) {
            b.append("<img style=\"width:100%\" src=\"").append(base).append("/img/news/").append(nid).append(".png\">");
        }
        for (Object para : a.getJSONArray("content")) {
            b.append("<p>").append(esc((String) para)).append("</p>");
        }
        // startTimer(seconds) comes in the js_content of news/urlToNewsInfo; the app calls
        // continueTimer()/stopTimer() when it comes to the front or leaves it.
        b.append("<p class=meta id=tip></p><script>var left=0,timer=null;"
                + "function tick(){left--;document.getElementById('tip').innerHTML=left>0?'再读'+left+'秒可领取金币':'';"
                + "if(left<=0){stopTimer();if(window.native)native.readAward();}}"
                + "function startTimer(s){left=s;continueTimer();}"
                + "function continueTimer(){if(left>0&&!timer)timer=setInterval(tick,1000);}"
                + "function stopTimer(){if(timer){clearInterval(timer);timer=null;}}</script>");
        return BackendServer.Reply.html(page(a.getString("title"), b.toString()));
    }

    private static String loginFirst() {
        return page("请先登录", "<p>请先登录</p><button onclick=\"if(window.native)native.toLogin()\">登录</button>");
    }

    private static String taskCenter(BackendServer s, JSONObject u, String msg, String token, String base) {
        StringBuilder b = new StringBuilder(message(msg)).append("<div class=box>").append(esc(u.getString("nickname")))
                .append("<br>金币 <b>").append(u.getIntValue("point")).append("</b> · 零钱 <b>").append(u.getString("money"))
                .append("</b>元</div><h3>每日任务</h3><ul>");
        for (Object o : s.tasks(u, base)) {
            JSONObject t = (JSONObject) o;
            b.append("<li><b>").append(esc(t.getString("display_name"))).append("</b> (").append(t.getIntValue("finishnum"))
                    .append("/").append(t.getIntValue("targetnum")).append(") ").append(t.getString("point_introduction"))
                    .append("<div class=meta>").append(esc(String.join("；", t.getJSONArray("task_introduction").toJavaList(String.class))))
                    .append("</div>");
            if (t.getIntValue("status") == 2) {
                b.append("<form method=post action=\"/pages/claim?access_token=").append(token).append("\"><input type=hidden name=actcode value=\"")
                        .append(esc(t.getString("actcode"))).append("\"><button>领取</button></form>");
            } else if (t.getIntValue("status") == 3) {
                b.append("<span class=meta>已完成</span>");
            } else {
                b.append("<button onclick=\"if(window.native)native.").append("3".equals(t.getString("jump_to")) ? "jumpInviteFriend" : "jumpRead")
                        .append("()\">去完成</button>");
            }
            b.append("</li>");
        }
        b.append("</ul><h3>金币兑换</h3><p class=meta>").append(s.data.getIntValue("exchange_rate")).append("金币 = 1元</p>")
                .append("<form method=post action=\"/pages/exchange?access_token=").append(token).append("\"><button>全部兑换成零钱</button></form>")
                .append("<p><a href=\"/pages/withdraw?access_token=").append(token).append("\">去提现</a> · ")
                .append("<a href=\"#\" onclick=\"if(window.native)native.jumpPerfectData();return false\">完善资料</a> · ")
                .append("<a href=\"#\" onclick=\"if(window.native)native.gotoCustomerService('qq');return false\">联系客服</a></p>");
        return page("任务中心", b.toString());
    }

    private static String withdraw(BackendServer s, JSONObject u, String msg, String token) {
        StringBuilder b = new StringBuilder(message(msg)).append("<div class=box>可提现零钱 <b>").append(u.getString("money"))
                .append("</b>元</div><form method=post action=\"/pages/withdraw?access_token=").append(token)
                .append("\"><input name=amount placeholder=\"最少").append(s.data.getString("min_withdraw"))
                .append("元\"> <button>提现</button></form><h3>提现记录</h3><ul>");
        for (JSONObject w : s.list("withdraws", u.getString("uid"))) {
            b.append("<li>").append(w.getString("money")).append("元 <span class=meta>").append(time(w.getLongValue("created_at")))
                    .append(" 审核中</span></li>");
        }
        return page("提现", b.append("</ul>").toString());
    }

    /** Users by total income. */
    private static String rank(BackendServer s, JSONObject me) {
        List<JSONObject> all = new ArrayList<JSONObject>(s.users.values());
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return new BigDecimal(b.getString("total_money")).compareTo(new BigDecimal(a.getString("total_money")));
            }
        });
        StringBuilder b = new StringBuilder("<h3>收入排行</h3><ol>");
        for (JSONObject u : all.subList(0, Math.min(20, all.size()))) {
            b.append(u == me ? "<li><b>" : "<li>").append(esc(u.getString("nickname"))).append(" · ").append(u.getString("total_money"))
                    .append("元").append(u == me ? "（我）</b>" : "").append("</li>");
        }
        return page("收入排行", b.append("</ol>").toString());
    }

    /** Questions answered from the rules in the data file. */
    private static String faq(BackendServer s) {
        JSONObject rules = s.data.getJSONObject("rules");
        StringBuilder b = new StringBuilder("<h3>常见问题</h3><p><b>怎样赚金币？</b></p><ul>");
        for (String action : rules.keySet()) {
            JSONObject r = rules.getJSONObject(action);
            if (r.getString("actcode") != null) {
                b.append("<li>").append(esc(r.getString("display_name"))).append("：每次").append(r.getIntValue("point"))
                        .append("金币，每天").append(r.getIntValue("target")).append("次，完成后可领取").append(r.getIntValue("reward")).append("金币</li>");
            }
        }
        b.append("<li>新用户首次登录：").append(rules.getJSONObject("register").getIntValue("point")).append("金币</li>")
                .append("<li>邀请的好友赚到金币，你得其中的").append(rules.getJSONObject("friend").getIntValue("percent")).append("%</li></ul>")
                .append("<p><b>金币怎样变成钱？</b></p><p>在任务中心兑换，").append(s.data.getIntValue("exchange_rate"))
                .append("金币兑换1元零钱。</p><p><b>怎样提现？</b></p><p>零钱满").append(s.data.getString("min_withdraw"))
                .append("元即可申请提现，审核后发放。</p>");
        return page("常见问题", b.toString());
    }

    /** The two pictures the invite screen captures: income ("shai") or invite code. */
    private static String sharePage(JSONObject u, boolean income, String base) {
        String uid = u.getString("uid");
        return page("邀请", "<div style=\"text-align:center\"><h3>" + esc(u.getString("nickname"))
                + (income ? "已经赚了 " + u.getString("total_money") + " 元" : "邀请你一起看新闻赚钱") + "</h3><img width=160 src=\""
                + base + "/img/qr/" + uid + ".png\"><p>邀请码 <b>" + uid + "</b></p></div>");
    }

    /** The invite landing page: a mobile entered here is counted as invited when it first logs in. */
    private static String invite(BackendServer s, JSONObject inviter, String mobile) {
        String msg = "";
        if (mobile != null) {
            if (!mobile.matches("1\\d{10}")) {
                msg = "请输入正确的手机号";
            } else if (s.byMobile(mobile) != null) {
                msg = "这个手机号已经注册过了";
            } else {
                s.invites.put(mobile, inviter.getString("uid"));
                msg = "已接受邀请，下载App后用这个手机号登录即可";
            }
        }
        return page("好友邀请", message(msg) + "<h3>" + esc(inviter.getString("nickname")) + "邀请你一起看新闻赚金币</h3>"
                + "<form method=post><input name=mobile placeholder=\"手机号\"> <button>接受邀请</button></form>");
    }

    private static String ad(BackendServer s, String path, String base) {
        String title = "活动";
        JSONObject ads = s.data.getJSONObject("ads");
        for (String position : ads.keySet()) {
            for (Object o : ads.getJSONArray(position)) {
                title = path.equals(((JSONObject) o).getString("link")) ? ((JSONObject) o).getString("title") : title;
            }
        }
        return page(title, "<h3>" + esc(title) + "</h3><img style=\"width:100%\" src=\"" + base + "/img/ad/0.png\"><p>登录后参加活动，完成每日任务领取更多金币。</p>");
    }

    private static String index(BackendServer s, String base) {
        StringBuilder b = new StringBuilder("<h3>新闻后台（替身）</h3><ul>");
        for (Object o : s.data.getJSONArray("channels")) {
            JSONObject c = (JSONObject) o;
            b.append("<li><a href=\"").append(base).append("/feed/").append(c.getString("chaid")).append("/BAIDU_CPU_APP_ID\">")
                    .append(esc(c.getString("chaname"))).append("</a></li>");
        }
        return page("新闻后台", b.append("<li><a href=\"/feed/video/BAIDU_CPU_APP_ID\">视频</a></li><li><a href=\"/more/faq\">常见问题</a></li>"
                + "<li><a href=\"/more/useragreement/\">用户协议</a></li><li><a href=\"/pages/rank\">收入排行</a></li></ul>").toString());
    }

    private static BackendServer.Reply picture(String kind, String key, String extra) {
        int[] size = "ad".equals(kind) ? new int[]{720, 300} : "news".equals(kind) ? new int[]{240, 160}
                : "qr".equals(kind) ? new int[]{300, 300} : new int[]{120, 120};
        int rgb = ((kind + key + extra).hashCode() & 0x7f7f7f) | 0x202020;
        return new BackendServer.Reply(200, "image/png", Png.render(size[0], size[1], rgb, key));
    }

    /** A package named for the version, holding a note of it (no installable app is built here). */
    private static byte[] apk(JSONObject version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write((version.getString("versionName") + " (" + version.getIntValue("versionCode") + ")\n").getBytes(BackendServer.UTF8));
        for (Object line : version.getJSONArray("msg") == null ? new JSONArray() : version.getJSONArray("msg")) {
            zip.write((line + "\n").getBytes(BackendServer.UTF8));
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static String message(String msg) {
        return msg == null || msg.isEmpty() ? "" : "<p class=msg>" + esc(msg) + "</p>";
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>" + CSS + "</style></head><body>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
