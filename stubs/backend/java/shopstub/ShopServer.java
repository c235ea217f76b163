/*
 * Runs a loopback HTTP server whose in-memory ShopState is seeded from the shopstub/shop.json
 * resource, and answers each request on one daemon thread. Paths under /pic/ get a generated
 * solid-colour PNG, /page/ gets HTML built from the data's pages, and /download/ gets a
 * zero-filled body as long as android_version.target_size. Any path containing /Service/ has its
 * query and form parameters collected, with query values overwriting body values of the same name.
 * It is then answered, while holding the state's lock, either from a canned reply registered
 * through answer() for that route or by ShopApi, and a Denied error becomes a JSON error code.
 * Before a JSON reply is wrapped in the envelope, a deep copy is made and every string of the form
 * pic:, page: or download: is rewritten into a URL on the request's Host, so the stored data keeps
 * its references. The static accessors lock the same state, but only that of the server started
 * last, and they throw once none is running.
 */
package shopstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the shop backend the app talks to (the "Service/&lt;Module&gt;/&lt;action&gt;" API behind
 * constant.ApiUtils): an HTTP server on 127.0.0.1 with its state in memory and its catalogue seeded
 * from shopstub/shop.json. It also serves the pictures, web pages and the update file the data names,
 * as plain placeholders. Run it on its own with main (port from the arguments, default 8650).
 *
 * The static accessors stand for the outside parties of a real shop: the SMS gateway (lastSmsCode),
 * the shop's back office (shipOrder, addBalance, setStock, setPrice, setLatestVersion, expireToken)
 * and the payment webhook of the billing service (chargeSucceeded). They act on the server started last.
 */
public class ShopServer {

    public static final int DEFAULT_PORT = 8650;
    private static final Pattern REF = Pattern.compile("^(pic|page|download):([A-Za-z0-9_./-]+)$");
    private static final Pattern HTML_REF = Pattern.compile("src=\"pic:([A-Za-z0-9_./-]+)\"");

    private static volatile ShopServer current;
    private static final Map<String, String> answers = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final ExecutorService executor;
    private final ShopState state;
    private final ShopApi api;

    private ShopServer(HttpServer http, ShopState state) {
        this.http = http;
        this.state = state;
        this.api = new ShopApi(state);
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "shopstub");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Starts a server on 127.0.0.1 (port 0 = any free port) with a fresh state from the data file.
     */
    public static ShopServer start(int port) throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("/shopstub/shop.json");
        if (in == null) {
            throw new IOException("shopstub/shop.json not on the classpath");
        }
        JsonObject data;
        try {
            data = Json.read(in);
        } finally {
            in.close();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final ShopServer server = new ShopServer(http, new ShopState(data));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(server.executor);
        http.start();
        current = server;
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ShopServer server = start(port);
        System.out.println("shop backend stand-in on http://127.0.0.1:" + server.getPort() + "/");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------ accessors for tests

    private static ShopState state() {
        ShopServer s = current;
        if (s == null) {
            throw new IllegalStateException("no shop server running");
        }
        return s.state;
    }

    /** The SMS gateway: the code last sent to the phone by Validate/httpsendphone, or null. */
    public static String lastSmsCode(String phone) {
        ShopState s = state();
        synchronized (s) {
            ShopState.Sms m = s.sms.get(phone);
            return m == null ? null : m.code;
        }
    }

    /** For tests: answers the route (e.g. "Goods/indexCommonAd") with this data object; null ends it. */
    public static void answer(String route, String data) {
        if (data == null) {
            answers.remove(route);
        } else {
            answers.put(route, data);
        }
    }

    /** The user id made for the phone at its first login, or null. */
    public static String userId(String phone) {
        ShopState s = state();
        synchronized (s) {
            ShopState.User u = s.userByPhone(phone);
            return u == null ? null : String.valueOf(u.id);
        }
    }

    /** Lets the phone's sign-in token expire now (replies -203 from then on). */
    public static void expireToken(String phone) {
        ShopState s = state();
        synchronized (s) {
            s.userByPhone(phone).expireTime = ShopState.now() - 1;
        }
    }

    /** Back office: the version Validate/updateAndroid offers. */
    public static void setLatestVersion(int versionCode, String versionName) {
        ShopState s = state();
        synchronized (s) {
            s.latestVersionCode = versionCode;
            s.latestVersionName = versionName;
        }
    }

    /** Back office: credits the balance of the phone's user (logged as a recharge). */
    public static void addBalance(String phone, double amount) {
        ShopState s = state();
        synchronized (s) {
            ShopState.User u = s.userByPhone(phone);
            u.money += amount;
            s.log(u, 1, 101, "后台充值", amount, 0, 0, "");
        }
    }

    public static void setStock(String goodsId, int stock) {
        ShopState s = state();
        synchronized (s) {
            s.goods.get(goodsId).addProperty("stock", stock);
        }
    }

    public static void setPrice(String goodsId, String price) {
        ShopState s = state();
        synchronized (s) {
            s.goods.get(goodsId).addProperty("shop_price", price);
        }
    }

    /** The id of the phone's newest order, or null. */
    public static String lastOrderId(String phone) {
        ShopState s = state();
        synchronized (s) {
            String id = null;
            for (ShopState.Order o : s.orders.values()) {
                if (s.users.get(o.userId).phone.equals(phone)) {
                    id = String.valueOf(o.id);
                }
            }
            return id;
        }
    }

    /**
     * Back office: the shop confirms and ships an order (order_status 5, shipping_status 1) with a
     * driver; false when the order cannot be shipped (cancelled, being modified, unpaid online order).
     */
    public static boolean shipOrder(String orderId) {
        ShopState s = state();
        synchronized (s) {
            ShopState.Order o = s.orders.get(Json.toInt(orderId, -1));
            if (o == null || s.tab(o) != 2 || o.orderStatus.equals("99") || !o.shippingStatus.equals("0")) {
                return false;
            }
            o.orderStatus = "5";
            o.shippingStatus = "1";
            o.driver = "王师傅";
            o.driverTel = "13900000000";
            s.orderMessage(o, "您的订单已发货，请注意查收");
            return true;
        }
    }

    /** The id of the last charge made by Pay/payment or Pay/chargePay. */
    public static String lastChargeId() {
        ShopState s = state();
        synchronized (s) {
            return s.lastChargeId;
        }
    }

    /** The billing service's webhook: the charge was paid (order paid, or recharge credited). */
    public static boolean chargeSucceeded(String chargeId) {
        ShopState s = state();
        synchronized (s) {
            return s.chargePaid(chargeId);
        }
    }

    // ------------------------------------------------------------ HTTP

    /** A request: query and form parameters (a query value wins, as the token is in the query). */
    static class Req {
        final Map<String, String> params = new LinkedHashMap<>();

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    /** A reply: a JSON data object (put in the envelope), or plain text / HTML. */
    static class Reply {
        JsonObject data;
        String text;
        String type;

        static Reply json(JsonObject data) {
            Reply r = new Reply();
            r.data = data;
            return r;
        }

        static Reply text(String text) {
            Reply r = new Reply();
            r.text = text;
            r.type = "text/plain; charset=UTF-8";
            return r;
        }

        static Reply html(String html) {
            Reply r = new Reply();
            r.text = html;
            r.type = "text/html; charset=UTF-8";
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") == null
                    ? "127.0.0.1:" + getPort() : ex.getRequestHeaders().getFirst("Host"));
            if (path.startsWith("/pic/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
                return;
            }
            if (path.startsWith("/page/") && path.endsWith(".html")) {
                JsonObject p = state.data.getAsJsonObject("pages").getAsJsonObject(path.substring(6, path.length() - 5));
                if (p != null) {
                    send(ex, 200, "text/html; charset=UTF-8", ShopApi.html(p).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if (path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive",
                        new byte[Json.num(state.data.getAsJsonObject("android_version"), "target_size")]);
                return;
            }
            int at = path.indexOf("/Service/");
            if (at < 0) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req();
            readBody(ex, req);
            parse(ex.getRequestURI().getRawQuery(), req);
            Reply reply;
            synchronized (state) {
                try {
                    String answer = answers.get(path.substring(at + "/Service/".length()));
                    reply = answer != null ? Reply.json(new Gson().fromJson(answer, JsonObject.class))
                            : api.call(path.substring(at + "/Service/".length()), req);
                } catch (ShopApi.Denied d) {
                    reply = Reply.json(Json.code(d.code));
                }
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply.data != null) {
                JsonObject data = reply.data.deepCopy();
                expand(data, base);
                send(ex, 200, "application/json; charset=UTF-8", Json.envelope(data).getBytes(StandardCharsets.UTF_8));
            } else {
                Matcher m = HTML_REF.matcher(reply.text);
                String text = m.replaceAll("src=\"" + base + "/pic/$1.png\"");
                send(ex, 200, reply.type, text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void readBody(HttpExchange ex, Req req) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (buf.size() > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parse(buf.toString("UTF-8"), req);
        }
    }

    private static void parse(String s, Req req) throws IOException {
        if (s == null || s.equals("")) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            req.params.put(key, value);
        }
    }

    /** Turns the data's references (pic:, page:, download:) into URLs on this server. */
    private static void expand(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    en.setValue(new JsonPrimitive(url(v.getAsString(), base)));
                } else {
                    expand(v, base);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    a.set(i, new JsonPrimitive(url(v.getAsString(), base)));
                } else {
                    expand(v, base);
                }
            }
        }
    }

    private static String url(String v, String base) {
        Matcher m = REF.matcher(v);
        if (!m.matches()) {
            return v;
        }
        if (m.group(1).equals("pic")) {
            return base + "/pic/" + m.group(2) + ".png";
        } else if (m.group(1).equals("page")) {
            return base + "/page/" + m.group(2) + ".html";
        }
        return base + "/download/" + m.group(2);
    }

    // ------------------------------------------------------------ placeholder pictures

    /** one solid colour per kind of picture (the part of the name before '/') */
    private static int colour(String kind) {
        switch (kind) {
            case "ad": return 0xE57373;
            case "guide": return 0x64B5F6;
            case "goods": return 0xAED581;
            case "brand": return 0xFFB74D;
            case "promo": return 0xBA68C8;
            case "qrcode": return 0x424242;
            case "share": return 0x4DB6AC;
            case "head": return 0x90A4AE;
            default: return 0xBDBDBD;
        }
    }

    /** A small solid-colour PNG (RGB, 8 bit). */
    static byte[] png(String name) throws IOException {
        int slash = name.indexOf('/');
        int rgb = colour(slash < 0 ? name : name.substring(0, slash));
        int w = 120;
        int h = 120;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        while (!deflater.finished()) {
            idat.write(b, 0, deflater.deflate(b));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }
}
