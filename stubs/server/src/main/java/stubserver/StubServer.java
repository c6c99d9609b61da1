// Stand-in server for all the app's back ends (finance, user login, news, marks, text news, Weibo revoke): in memory, seeded from seed.json.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Routes by path (the app's URLs with their host replaced). POST bodies and GET queries are
 * form-encoded UTF-8 and merged into one parameter map. Besides the app's endpoints it serves
 * /page/{news|jj|yjbg|mark}/{id} (an HTML article) and /img/{name}.png (a solid placeholder), which
 * the URLs in its answers point at.
 */
public class StubServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final FinanceData finance;
    private final NewsData news;

    private StubServer(HttpServer http, ExecutorService pool, JSONObject seed) {
        this.http = http;
        this.pool = pool;
        this.finance = new FinanceData(seed);
        this.news = new NewsData(seed);
    }

    /** Starts on the port (0: a free one) of 127.0.0.1. */
    public static StubServer start(int port) {
        try {
            JSONObject seed = loadSeed();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            final StubServer server = new StubServer(http, pool, seed);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start(port);
        System.out.println(server.origin());
        Thread.currentThread().join();
    }

    private static JSONObject loadSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) throw new IOException("stubserver/seed.json is not on the class path");
        try {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply json(Object o) {
        return json(200, o);
    }

    static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> p = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : origin();
            synchronized (this) {
                reply = route(ex.getRequestURI().getPath(), p, base);
            }
        } catch (RuntimeException e) {
            JSONObject err = new JSONObject();
            err.put("error", String.valueOf(e));
            reply = json(500, err);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(String path, Map<String, String> p, String base) {
        switch (path) {
            case "/api/login":
                return json(finance.login(p));
            case "/finance/ProductServlet":
            case "/finance/UserServlet":
            case "/finance/BindBank":
            case "/finance/BindIdentity":
                return json(finance.call(path.substring("/finance/".length()), p));
            case "/QhWebNewsServer/news/type":
                return json(news.channels());
            case "/QhWebNewsServer/News/news":
                return json(news.newest(p, base));
            case "/QhWebNewsServer/News/old":
                return json(news.old(p, base));
            case "/QhWebNewsServer/q_collection":
                return "2".equals(p.get("type")) ? text(news.uncollect(p)) : json(news.collection(p, base));
            case "/QhWebNewsServer/News/collect":
                return json(news.collect(p));
            case "/QhWebNewsServer/News/praise":
                return json(news.praise(p));
            case "/QhWebNewsServer/oppose":
                return text(news.oppose(p));
            case "/QhWebNewsServer/news/comment":
                return "2".equals(p.get("type")) ? json(news.comments(p)) : text(news.commentAction(p));
            case "/QhWebNewsServer/read":
                return text(news.read(p));
            case "/QhWebNewsServer/subject":
                return json(news.subject(p, base));
            case "/QhOtherServer/jj/getbypage":
                return json(news.textByPage("jj", p, base));
            case "/QhOtherServer/jj/getbytime":
                return json(news.textByTime("jj", p, base));
            case "/QhOtherServer/yjbg/getbypage":
                return json(news.textByPage("yjbg", p, base));
            case "/QhOtherServer/yjbg/getbytime":
                return json(news.textByTime("yjbg", p, base));
            case "/DYWeiXinHao/article/getall":
                return json(news.articles(p, base));
            case "/DYWeiXinHao/weixinhao":
                return json(news.accounts(p, base));
            case "/oauth2/revokeoauth2":
                return revoke(p);
            default:
                if (path.startsWith("/page/")) return page(path.substring("/page/".length()), base);
                if (path.startsWith("/img/") && path.endsWith(".png")) return png(path);
                JSONObject err = new JSONObject();
                err.put("error", "not found: " + path);
                return json(404, err);
        }
    }

    /** Weibo's revoke: true for any access token, else an error with HTTP 403. */
    private Reply revoke(Map<String, String> p) {
        JSONObject o = new JSONObject();
        String token = p.get("access_token");
        // Any non-empty token is accepted here, and no revoke is recorded; Weibo's own revoke
        // endpoint checks that the access token is valid before it answers with a result.
        if (token == null || token.isEmpty()) {
            o.put("error", "invalid_access_token");
            return json(403, o);
        }
        o.put("result", "true");
        return json(o);
    }

    private Reply page(String kindAndId, String base) {
        int slash = kindAndId.indexOf('/');
        String html = slash < 0 ? null : news.pageHtml(kindAndId.substring(0, slash), kindAndId.substring(slash + 1), base);
        if (html == null) return new Reply(404, "text/html; charset=utf-8", "<html><body>未找到</body></html>".getBytes(StandardCharsets.UTF_8));
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    // Lenient: the app sends some values (a nickname, an id list) without encoding them.
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 120x80 PNG of one colour taken from the name, so each picture looks different. */
    private static Reply png(String path) {
        int w = 120, h = 80;
        int rgb = (path.hashCode() & 0x7f7f7f) + 0x404040;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
