// Stand-in back end data for the stub server: channels, news, comments, votes, collections, text news and followed accounts.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * News answers in the shapes the app's fragments parse. Lists are newest first. A news page holds
 * NEWS_PAGE items and its "key" is "channelId-idOfItsLastItem"; News/old with that key gives the
 * next older page. Dates are "yyyy-MM-dd HH:mm:ss", seeded as minutes before the server started.
 * pid/pId/uid "0" is the signed-out user.
 */
final class NewsData {

    static final int NEWS_PAGE = 10;
    static final int TEXT_PAGE = 5;
    static final int ARTICLE_PAGE = 5;

    private static final class Channel {
        int id;
        String name, type, species, layout;
    }

    private static final class Item {
        String id, species, type, title, source, startColor, middleColor, endColor;
        int channel, praise, collects;
        long time;
        List<String> paragraphs = new ArrayList<String>();
        List<String> tags = new ArrayList<String>();
        final Set<String> praisedBy = new HashSet<String>();
        final Set<String> opposedBy = new HashSet<String>();
        final Set<String> readBy = new HashSet<String>();
    }

    private static final class Comment {
        String id, newsId, name, text;
        long time;
        final List<String> likes = new ArrayList<String>();
        final List<String> dislikes = new ArrayList<String>();
    }

    /** A text news (jj), report (yjbg, with its type) or account article (mark). */
    private static final class Text {
        String id, title;
        int group; // yjbg: type; mark: account id
        long time;
    }

    private final List<Channel> channels = new ArrayList<Channel>();
    private final List<Item> news = new ArrayList<Item>();
    private final Map<String, Item> newsById = new HashMap<String, Item>();
    private final Map<String, String> tagNames = new LinkedHashMap<String, String>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final Map<String, List<String>> collections = new HashMap<String, List<String>>(); // uid -> news ids, newest first
    private final List<Text> jj, reports, articles;
    private final Map<Integer, String> accounts = new LinkedHashMap<Integer, String>();
    private final List<Integer> defaultFollows = new ArrayList<Integer>();
    private final Map<String, Set<Integer>> follows = new HashMap<String, Set<Integer>>();
    private int nextCommentId;

    NewsData(JSONObject seed) {
        long now = System.currentTimeMillis();
        for (Object o : seed.getJSONArray("channels")) {
            JSONObject c = (JSONObject) o;
            Channel ch = new Channel();
            ch.id = c.getIntValue("id");
            ch.name = c.getString("name");
            ch.type = c.getString("type");
            ch.species = c.getString("species");
            ch.layout = c.getString("layout");
            channels.add(ch);
        }
        for (Object o : seed.getJSONArray("tags")) {
            JSONObject t = (JSONObject) o;
            tagNames.put(t.getString("id"), t.getString("name"));
        }
        for (Object o : seed.getJSONArray("news")) {
            JSONObject n = (JSONObject) o;
            Item it = new Item();
            it.id = n.getString("id");
            it.channel = n.getIntValue("channel");
            it.species = channel(it.channel).species;
            it.type = n.containsKey("type") ? n.getString("type") : "my_news";
            it.title = n.getString("title");
            it.source = n.getString("source");
            it.time = now - n.getLongValue("minutesAgo") * 60000L;
            it.praise = n.getIntValue("praise");
            it.collects = n.getIntValue("collects");
            it.startColor = n.getString("startColor");
            it.middleColor = n.getString("middleColor");
            it.endColor = n.getString("endColor");
            it.paragraphs = n.getJSONArray("content").toJavaList(String.class);
            it.tags = n.getJSONArray("tags").toJavaList(String.class);
            news.add(it);
            newsById.put(it.id, it);
        }
        Collections.sort(news, new Comparator<Item>() {
            public int compare(Item a, Item b) {
                return Long.compare(b.time, a.time);
            }
        });
        for (Object o : seed.getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            Comment cm = new Comment();
            cm.id = c.getString("id");
            cm.newsId = c.getString("newsId");
            cm.name = c.getString("name");
            cm.text = c.getString("comment");
            cm.time = now - c.getLongValue("minutesAgo") * 60000L;
            cm.likes.addAll(c.getJSONArray("likes").toJavaList(String.class));
            cm.dislikes.addAll(c.getJSONArray("dislikes").toJavaList(String.class));
            comments.add(cm);
            nextCommentId = Math.max(nextCommentId, Integer.parseInt(cm.id) + 1);
        }
        jj = texts(seed.getJSONArray("jj"), null, now);
        reports = texts(seed.getJSONArray("reports"), "type", now);
        articles = texts(seed.getJSONArray("articles"), "account", now);
        for (Object o : seed.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            accounts.put(a.getIntValue("id"), a.getString("name"));
        }
        defaultFollows.addAll(seed.getJSONArray("defaultFollows").toJavaList(Integer.class));
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            follows.put(u.getString("id"), new LinkedHashSet<Integer>(u.getJSONArray("follows").toJavaList(Integer.class)));
            collections.put(u.getString("id"), new ArrayList<String>(u.getJSONArray("collections").toJavaList(String.class)));
        }
    }

    private static List<Text> texts(JSONArray a, String groupKey, long now) {
        List<Text> list = new ArrayList<Text>();
        for (Object o : a) {
            JSONObject j = (JSONObject) o;
            Text t = new Text();
            t.id = j.getString("id");
            t.title = j.getString("title");
            t.group = groupKey == null ? 0 : j.getIntValue(groupKey);
            t.time = now - j.getLongValue("minutesAgo") * 60000L;
            list.add(t);
        }
        Collections.sort(list, new Comparator<Text>() {
            public int compare(Text a, Text b) {
                return Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    // ---------------------------------------------------------------- channels and news lists

    /** news/type: {"code":1,"data":[{id,name,type}]}. */
    JSONObject channels() {
        JSONArray data = new JSONArray();
        for (Channel c : channels) {
            JSONObject o = new JSONObject(true);
            o.put("id", c.id);
            o.put("name", c.name);
            o.put("type", c.type);
            data.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("code", 1);
        o.put("data", data);
        return o;
    }

    /** News/news (species, pid): the newest page, or code 0 with a message for a channel without news. */
    JSONObject newest(Map<String, String> p, String base) {
        Channel ch = channel(intParam(p, "species", -1));
        List<Item> items = ch == null ? new ArrayList<Item>() : itemsOf(ch.id);
        if (items.isEmpty()) return noNews();
        // flushKey changes when the channel gets a newer item.
        return page(ch, items.subList(0, Math.min(NEWS_PAGE, items.size())), ch.id + "-" + items.get(0).id + "-" + items.size(), p.get("pid"), base);
    }

    /** News/old: with key, the page after it; with type and time (yyyy-MM-dd), that day's news, key "0". */
    JSONObject old(Map<String, String> p, String base) {
        String pid = p.get("pid");
        String key = p.get("key");
        if (key == null) {
            Channel ch = channel(intParam(p, "type", -1));
            String day = p.get("time");
            if (ch == null || day == null) return noNews();
            List<Item> items = new ArrayList<Item>();
            for (Item it : itemsOf(ch.id)) {
                if (format(it.time).startsWith(day)) items.add(it);
            }
            if (items.isEmpty()) return noNews();
            JSONObject o = page(ch, items, null, pid, base);
            o.put("key", "0");
            return o;
        }
        int dash = key.indexOf('-');
        Channel ch = dash < 0 ? null : channel(toInt(key.substring(0, dash), -1));
        if (ch == null) return noNews();
        List<Item> items = itemsOf(ch.id);
        int from = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(key.substring(dash + 1))) from = i + 1;
        }
        if (from < 0 || from >= items.size()) return noNews();
        return page(ch, items.subList(from, Math.min(from + NEWS_PAGE, items.size())), null, pid, base);
    }

    private JSONObject page(Channel ch, List<Item> items, String flushKey, String pid, String base) {
        JSONArray a = new JSONArray();
        for (Item it : items) a.add(itemJson(it, pid, base, 80));
        JSONObject o = new JSONObject(true);
        o.put("species", String.valueOf(ch.id));
        o.put("cName", ch.name);
        o.put("key", ch.id + "-" + items.get(items.size() - 1).id);
        if (flushKey != null) o.put("flushKey", flushKey);
        o.put("layout", ch.layout == null ? "2" : ch.layout);
        o.put("news", a);
        return o;
    }

    /** One news item with everything NewsFragment reads; has* and read are for the user pid. */
    private JSONObject itemJson(Item it, String pid, String base, int digestLength) {
        String text = String.join("", it.paragraphs);
        JSONObject o = new JSONObject(true);
        o.put("id", it.id);
        o.put("species", it.species);
        o.put("type", it.type);
        o.put("title", it.title);
        o.put("content", contentHtml(it, base));
        o.put("digest", text.length() > digestLength ? text.substring(0, digestLength) : text);
        o.put("time", format(it.time));
        o.put("source", it.source);
        o.put("url", base + "/page/news/" + it.id);
        o.put("surl", base + "/page/news/" + it.id);
        o.put("purl", base + "/img/news" + it.id + ".png");
        o.put("praise", String.valueOf(it.praise));
        o.put("collects", String.valueOf(it.collects));
        o.put("hasPraise", it.praisedBy.contains(pid));
        o.put("hasOppose", it.opposedBy.contains(pid));
        o.put("hasCollect", collectionOf(pid).contains(it.id));
        o.put("read", it.readBy.contains(pid));
        JSONArray tagNamesOfItem = new JSONArray();
        for (String t : it.tags) tagNamesOfItem.add(tagNames.get(t));
        o.put("tagIDs", new JSONArray(new ArrayList<Object>(it.tags)));
        o.put("tagPos", tagNamesOfItem);
        if (it.startColor != null) {
            o.put("startColor", it.startColor);
            o.put("middleColor", it.middleColor);
            o.put("endColor", it.endColor);
        }
        return o;
    }

    private static String contentHtml(Item it, String base) {
        StringBuilder sb = new StringBuilder();
        for (String para : it.paragraphs) sb.append("<p>").append(para).append("</p>");
        sb.append("<p><img src=\"").append(base).append("/img/news").append(it.id).append("b.png\"/></p>");
        return sb.toString();
    }

    private List<Item> itemsOf(int channelId) {
        List<Item> list = new ArrayList<Item>();
        for (Item it : news) {
            if (it.channel == channelId) list.add(it);
        }
        return list;
    }

    // ---------------------------------------------------------------- collections and votes

    /**
     * q_collection type=1 (pId, digest, optional start=yyyy-MM-dd for news of that day): the user's
     * collection as a news page of the collect channel, or {"code":0} when empty.
     */
    JSONObject collection(Map<String, String> p, String base) {
        String pid = p.get("pId");
        String day = p.get("start");
        int digest = intParam(p, "digest", 80);
        JSONArray a = new JSONArray();
        for (String id : collectionOf(pid)) {
            Item it = newsById.get(id);
            if (it != null && (day == null || format(it.time).startsWith(day))) a.add(itemJson(it, pid, base, digest));
        }
        if (a.isEmpty()) return code0();
        Channel ch = channelOfType("collect");
        JSONObject o = new JSONObject(true);
        o.put("species", String.valueOf(ch.id));
        o.put("cName", ch.name);
        o.put("key", "0");
        o.put("layout", "2");
        o.put("news", a);
        return o;
    }

    /** q_collection type=2 (pId, id): "1" when removed, "-1" when it was not collected. */
    String uncollect(Map<String, String> p) {
        List<String> c = collectionOf(p.get("pId"));
        if (!c.remove(p.get("id"))) return "-1";
        Item it = newsById.get(p.get("id"));
        if (it != null) it.collects = Math.max(0, it.collects - 1);
        return "1";
    }

    /** News/collect (id = user, nid): {"isok":"true"} once collected, "false" for an unknown news or user 0. */
    JSONObject collect(Map<String, String> p) {
        Item it = newsById.get(p.get("nid"));
        String uid = p.get("id");
        boolean ok = it != null && uid != null && !"0".equals(uid);
        if (ok) {
            List<String> c = collectionOf(uid);
            if (!c.contains(it.id)) {
                c.add(0, it.id);
                it.collects++;
            }
        }
        return isok(ok);
    }

    /** News/praise (id = user, nid): {"isok":"true"} the first time, "false" when already praised. */
    JSONObject praise(Map<String, String> p) {
        Item it = newsById.get(p.get("nid"));
        boolean ok = it != null && it.praisedBy.add(p.get("id"));
        if (ok) it.praise++;
        return isok(ok);
    }

    /** oppose (pId, nId): "1" once per user, "-3" when already opposed, "-1" for an unknown news. */
    String oppose(Map<String, String> p) {
        Item it = newsById.get(p.get("nId"));
        if (it == null) return "-1";
        return it.opposedBy.add(p.get("pId")) ? "1" : "-3";
    }

    /** read (type=1, pId, data=[id,id]): marks them read for the user; answers how many are known. */
    String read(Map<String, String> p) {
        String data = String.valueOf(p.get("data")).replace("[", "").replace("]", "");
        int n = 0;
        for (String id : data.split(",")) {
            Item it = newsById.get(id.trim());
            if (it != null) {
                it.readBy.add(p.get("pId"));
                n++;
            }
        }
        return String.valueOf(n);
    }

    // ---------------------------------------------------------------- comments

    /** news/comment type=2 (nId): [{id,name,comment,time,likes,dislikes}] newest first ("[]" when none). */
    JSONArray comments(Map<String, String> p) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.newsId.equals(p.get("nId"))) list.add(c);
        }
        Collections.sort(list, new Comparator<Comment>() {
            public int compare(Comment a, Comment b) {
                return Long.compare(b.time, a.time);
            }
        });
        JSONArray a = new JSONArray();
        for (Comment c : list) {
            JSONObject o = new JSONObject(true);
            o.put("id", c.id);
            o.put("name", c.name);
            o.put("comment", c.text);
            o.put("time", format(c.time));
            o.put("likes", new JSONArray(new ArrayList<Object>(c.likes)));
            o.put("dislikes", new JSONArray(new ArrayList<Object>(c.dislikes)));
            a.add(o);
        }
        return a;
    }

    /**
     * news/comment type=1 (comment, pId, nId, name): adds it, "1", or "-1" for empty text, an
     * unknown news or user 0. type=3 (cId, pId, oper=1 like | 2 dislike): "1", "-3" when this user
     * already gave that vote, "-1" for an unknown comment.
     */
    String commentAction(Map<String, String> p) {
        String pid = p.get("pId");
        if ("1".equals(p.get("type"))) {
            String text = p.get("comment") == null ? "" : p.get("comment").trim();
            if (text.isEmpty() || !newsById.containsKey(p.get("nId")) || pid == null || "0".equals(pid)) return "-1";
            Comment c = new Comment();
            c.id = String.valueOf(nextCommentId++);
            c.newsId = p.get("nId");
            c.name = p.get("name") == null || p.get("name").isEmpty() ? "用户" + pid : p.get("name");
            c.text = text;
            c.time = System.currentTimeMillis();
            comments.add(c);
            return "1";
        }
        if ("3".equals(p.get("type"))) {
            for (Comment c : comments) {
                if (c.id.equals(p.get("cId"))) {
                    List<String> votes = "2".equals(p.get("oper")) ? c.dislikes : c.likes;
                    if (votes.contains(pid)) return "-3";
                    votes.add(pid);
                    return "1";
                }
            }
        }
        return "-1";
    }

    // ---------------------------------------------------------------- subject (tag lists)

    /** subject (GET sp, num, index, need, pId, digest): {"result":{"news":[...]}}, items of species sp tagged num. */
    JSONObject subject(Map<String, String> p, String base) {
        List<Item> tagged = new ArrayList<Item>();
        for (Item it : news) {
            if (it.species.equals(p.get("sp")) && it.tags.contains(p.get("num"))) tagged.add(it);
        }
        int from = Math.max(0, intParam(p, "index", 0));
        int to = Math.min(tagged.size(), from + intParam(p, "need", 10));
        JSONArray a = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject o = itemJson(tagged.get(i), p.get("pId"), base, intParam(p, "digest", 100));
            o.put("sp", tagged.get(i).species);
            a.add(o);
        }
        JSONObject result = new JSONObject(true);
        result.put("news", a);
        JSONObject o = new JSONObject(true);
        o.put("result", result);
        return o;
    }

    // ---------------------------------------------------------------- text news

    /** jj: {"data":[{id,title,url,createtime}]}; yjbg (type): {"notices":[{id,title,url,time}]}. One page of TEXT_PAGE. */
    JSONObject textByPage(String kind, Map<String, String> p, String base) {
        List<Text> list = textList(kind, p);
        int page = Math.max(1, intParam(p, "page", 1));
        int from = Math.min(list.size(), (page - 1) * TEXT_PAGE);
        return textAnswer(kind, list.subList(from, Math.min(list.size(), from + TEXT_PAGE)), base);
    }

    /** Same shape, the items of the day time=yyyy-MM-dd. */
    JSONObject textByTime(String kind, Map<String, String> p, String base) {
        List<Text> day = new ArrayList<Text>();
        for (Text t : textList(kind, p)) {
            if (format(t.time).startsWith(String.valueOf(p.get("time")))) day.add(t);
        }
        return textAnswer(kind, day, base);
    }

    private List<Text> textList(String kind, Map<String, String> p) {
        if (kind.equals("jj")) return jj;
        int type = intParam(p, "type", -1);
        List<Text> list = new ArrayList<Text>();
        for (Text t : reports) {
            if (t.group == type) list.add(t);
        }
        return list;
    }

    private static JSONObject textAnswer(String kind, List<Text> items, String base) {
        boolean isJj = kind.equals("jj");
        JSONArray a = new JSONArray();
        for (Text t : items) {
            JSONObject o = new JSONObject(true);
            o.put("id", t.id);
            o.put("title", t.title);
            o.put("url", base + "/page/" + kind + "/" + t.id);
            o.put(isJj ? "createtime" : "time", format(t.time));
            a.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put(isJj ? "data" : "notices", a);
        return o;
    }

    // ---------------------------------------------------------------- marks (followed accounts)

    /** article/getall (uid, page): {"data":[{title,url,time,sourcename,headimage}]} of followed accounts, ARTICLE_PAGE a page. */
    JSONObject articles(Map<String, String> p, String base) {
        Set<Integer> followed = followsOf(p.get("uid"));
        List<Text> list = new ArrayList<Text>();
        for (Text t : articles) {
            if (followed.contains(t.group)) list.add(t);
        }
        int page = Math.max(1, intParam(p, "page", 1));
        int from = Math.min(list.size(), (page - 1) * ARTICLE_PAGE);
        JSONArray a = new JSONArray();
        for (Text t : list.subList(from, Math.min(list.size(), from + ARTICLE_PAGE))) {
            JSONObject o = new JSONObject(true);
            o.put("title", t.title);
            o.put("url", base + "/page/mark/" + t.id);
            o.put("time", format(t.time));
            o.put("sourcename", accounts.get(t.group));
            o.put("headimage", base + "/img/account" + t.group + ".png");
            a.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("data", a);
        return o;
    }

    /**
     * weixinhao (uid, type=list|follow|unfollow, id): list gives {"data":[{id,name,headimage,followed}]};
     * follow/unfollow give {"code":1}, or {"code":0} for an unknown account or type.
     */
    JSONObject accounts(Map<String, String> p, String base) {
        Set<Integer> followed = followsOf(p.get("uid"));
        String type = String.valueOf(p.get("type"));
        JSONObject o = new JSONObject(true);
        if (type.equals("list")) {
            JSONArray a = new JSONArray();
            for (Map.Entry<Integer, String> e : accounts.entrySet()) {
                JSONObject acc = new JSONObject(true);
                acc.put("id", e.getKey());
                acc.put("name", e.getValue());
                acc.put("headimage", base + "/img/account" + e.getKey() + ".png");
                acc.put("followed", followed.contains(e.getKey()));
                a.add(acc);
            }
            o.put("data", a);
            return o;
        }
        int id = intParam(p, "id", -1);
        if (!accounts.containsKey(id) || !(type.equals("follow") || type.equals("unfollow"))) {
            o.put("code", 0);
            return o;
        }
        if (type.equals("follow")) followed.add(id);
        else followed.remove(id);
        o.put("code", 1);
        return o;
    }

    /** A user not seen before starts with the seed's default accounts. */
    private Set<Integer> followsOf(String uid) {
        String key = uid == null ? "0" : uid;
        Set<Integer> s = follows.get(key);
        if (s == null) {
            s = new LinkedHashSet<Integer>(defaultFollows);
            follows.put(key, s);
        }
        return s;
    }

    // ---------------------------------------------------------------- pages

    /** The HTML page a list's url points at, or null. */
    String pageHtml(String kind, String id, String base) {
        String title = null, body = "", time = null;
        if (kind.equals("news") && newsById.containsKey(id)) {
            Item it = newsById.get(id);
            title = it.title;
            body = contentHtml(it, base);
            time = format(it.time) + " " + it.source;
        } else {
            List<Text> list = kind.equals("jj") ? jj : kind.equals("yjbg") ? reports : kind.equals("mark") ? articles : null;
            if (list != null) {
                for (Text t : list) {
                    if (t.id.equals(id)) {
                        title = t.title;
                        time = format(t.time) + (kind.equals("mark") ? " " + accounts.get(t.group) : "");
                        body = "<p>" + t.title + "</p>";
                    }
                }
            }
        }
        if (title == null) return null;
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + time + "</p>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- helpers

    private Channel channel(int id) {
        for (Channel c : channels) {
            if (c.id == id) return c;
        }
        return null;
    }

    private Channel channelOfType(String type) {
        for (Channel c : channels) {
            if (c.type.equals(type)) return c;
        }
        return null;
    }

    private List<String> collectionOf(String uid) {
        String key = uid == null ? "0" : uid;
        List<String> c = collections.get(key);
        if (c == null) {
            c = new ArrayList<String>();
            collections.put(key, c);
        }
        return c;
    }

    private static JSONObject isok(boolean ok) {
        JSONObject o = new JSONObject(true);
        o.put("isok", ok ? "true" : "false");
        return o;
    }

    /** Code 0 with a message: longer than the ten characters the app takes for an empty answer. */
    private static JSONObject noNews() {
        JSONObject o = code0();
        o.put("msg", "暂无新闻");
        return o;
    }

    private static JSONObject code0() {
        JSONObject o = new JSONObject(true);
        o.put("code", 0);
        return o;
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        return toInt(p.get(key), def);
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
