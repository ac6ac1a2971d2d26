package giftsend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import giftsend.GiftSendState.Pic;
import giftsend.GiftSendState.Product;
import giftsend.GiftSendState.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the GiftSend HTTP server the app talks to (NetWorkHelper's HOST), working on
 * in-memory state with the reference data of data.json beside this file.
 *
 * <p>In-process (tests, the Robolectric app run): {@code String base = GiftSendServer.start();}
 * starts it once per JVM on a free port of 127.0.0.1 and answers "http://127.0.0.1:PORT/GiftSend"
 * (a second start() answers the running server's URL); set the system property giftsend.host to
 * it before NetWorkHelper loads. {@link #reset()} forgets users, products, follows, messages,
 * feedback, reports and uploads and puts the latest version back to data.json's;
 * {@link #setLatestVersion(String, String)} changes the version the version check offers;
 * {@link #sentCheckCode(String)} reads the code user!getCheckCode "sent" to an account;
 * {@link #stop()} stops it. Its threads are daemons: it never keeps a JVM alive.
 *
 * <p>By hand: {@code mvn -B -q test-compile && java -cp "target/test-classes:$(mvn -B -q
 * dependency:build-classpath -Dmdep.outputFile=/dev/stdout)" giftsend.GiftSendServer [port]}
 * (port default 8804) prints the base URL and serves until killed.
 *
 * <p>Protocol: POST (a GET with a query string is taken too) to /GiftSend/NAME with a form body
 * (application/x-www-form-urlencoded, UTF-8), or multipart/form-data for file!upload (file part
 * "userPhoto"). Answers are JSON objects with success and resultDesc beside their own fields,
 * named as the app's models map them; lists are "list" (one page, pages 1-based, pageSize
 * default 20) with "size" (the total before paging). Dates are "yyyy-MM-dd" in answers and
 * yyyyMMdd (or yyyy-MM-dd) in requests; createTime/updateTime are "yyyy-MM-dd HH:mm:ss". A
 * missing parameter, a bad number or an unknown id answers 200 with success false and a
 * resultDesc; a bug answers 500 JSON; an unknown path 404. Uploaded files come back by GET at
 * the URL file!upload answered (/GiftSend/upload/N.ext), the upgrade at
 * /GiftSend/download/FILENAME (bytes generated to data.json's size, Content-Length set).
 *
 * <p>Home lists, user!indexQuery type (always only products not deleted):
 * <ul>
 * <li>1 newest: all products, newest published first;</li>
 * <li>2 most followed: all products, most followers first (then newest);</li>
 * <li>3 ending soon: only running products (startTime &lt;= today &lt;= stopTime), the
 * soonest stopTime first (then newest);</li>
 * <li>4 newest start: all products, the latest startTime first (then newest).</li>
 * </ul>
 *
 * <p>Search filters of user!queryProduct arrive as the option index in the app's arrays,
 * "" = all (index 0 is the "all" entry of the first three):
 * <ul>
 * <li>qdCount (MOQ): 1 → 1-100, 2 → 101-500, 3 → 501-1000, 4 → above 1000;</li>
 * <li>price: 1 → 0-100, 2 → above 100 up to 500, 3 → above 500 up to 1000, 4 → above 1000;</li>
 * <li>yjTime (expected delivery from today, not yet past): 1 → within a week, 2 → within a
 * month, 3 → within three months, 4 → beyond three months;</li>
 * <li>orderBy (no "all" entry): 0 or "" → newest first, 1 → price low to high, 2 → price high
 * to low, 3 → most followed first.</li>
 * </ul>
 */
public final class GiftSendServer {

    private static final String PREFIX = "/GiftSend/";
    private static final int DEFAULT_PORT = 8804;
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final int RELATED_MAX = 4;

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DAY_IN = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final GiftSendState STATE = new GiftSendState(loadData());

    private static HttpServer server;
    private static ExecutorService pool;
    private static String baseUrl;

    /** One endpoint: reads the request, answers the fields beside success/resultDesc. */
    private interface Endpoint {
        Map<String, Object> answer(Req r);
    }

    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();

    static {
        ENDPOINTS.put("user!register", GiftSendServer::register);
        ENDPOINTS.put("user!login", GiftSendServer::login);
        ENDPOINTS.put("user!getCheckCode", GiftSendServer::getCheckCode);
        ENDPOINTS.put("user!changePassword", GiftSendServer::changePassword);
        ENDPOINTS.put("user!queryUserCenter", GiftSendServer::queryUserCenter);
        ENDPOINTS.put("user!appOpenShop", GiftSendServer::appOpenShop);
        ENDPOINTS.put("user!userModify", GiftSendServer::userModify);
        ENDPOINTS.put("user!indexQuery", GiftSendServer::indexQuery);
        ENDPOINTS.put("user!queryProduct", GiftSendServer::queryProduct);
        ENDPOINTS.put("user!queryProductDetail", GiftSendServer::queryProductDetail);
        ENDPOINTS.put("user!focusProduct", GiftSendServer::focusProduct);
        ENDPOINTS.put("user!focus", GiftSendServer::focus);
        ENDPOINTS.put("user!queryFsShop", GiftSendServer::queryFsShop);
        ENDPOINTS.put("user!fansList", GiftSendServer::fansList);
        ENDPOINTS.put("user!queryStyle", GiftSendServer::queryStyle);
        ENDPOINTS.put("user!queryAreaAddress", GiftSendServer::queryAreaAddress);
        ENDPOINTS.put("user!addProduct", GiftSendServer::addProduct);
        ENDPOINTS.put("user!editProduct", GiftSendServer::editProduct);
        ENDPOINTS.put("user!suggest", GiftSendServer::suggest);
        ENDPOINTS.put("user!report", GiftSendServer::report);
        ENDPOINTS.put("user!getToken", GiftSendServer::getToken);
        ENDPOINTS.put("user!getMessage", GiftSendServer::getMessage);
        ENDPOINTS.put("system!queryVersionUpdate", GiftSendServer::queryVersionUpdate);
        ENDPOINTS.put("file!upload", GiftSendServer::upload);
    }

    private GiftSendServer() {
    }

    // ---- life cycle ----

    /** Starts the server in-process on a free port (once per JVM) and answers its base URL. */
    public static synchronized String start() {
        return start(0);
    }

    /** Starts the server on the given port (0: a free one) unless it runs; answers its base URL. */
    public static synchronized String start(int port) {
        if (server != null) {
            return baseUrl;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            AtomicInteger n = new AtomicInteger();
            pool = Executors.newCachedThreadPool(job -> {
                Thread t = new Thread(job, "giftsend-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", GiftSendServer::handle);
            // the dispatcher thread takes its daemon flag from the thread that starts it
            Thread starter = new Thread(s::start, "giftsend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort() + "/GiftSend";
            return baseUrl;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Stops the running server; its state stays until reset(). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            pool = null;
            baseUrl = null;
        }
    }

    /** The running server's base URL, or null when it is not running. */
    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /** Forgets all users, products, follows, messages, feedback, reports and uploads. */
    public static void reset() {
        synchronized (STATE) {
            STATE.reset();
        }
    }

    /** The version system!queryVersionUpdate offers from now on, with its description (HTML). */
    public static void setLatestVersion(String version, String description) {
        synchronized (STATE) {
            STATE.latestVersion = version;
            STATE.latestDescription = description;
        }
    }

    /** The last code user!getCheckCode sent to the account (what its mailbox shows), or null. */
    public static String sentCheckCode(String userName) {
        synchronized (STATE) {
            User u = STATE.userByName(userName);
            return u == null ? null : u.checkCode;
        }
    }

    /** Serves on args[0] (default 8804) until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        System.out.println(start(port));
        new CountDownLatch(1).await();
    }

    private static JsonNode loadData() {
        try (InputStream in = GiftSendServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IllegalStateException("giftsend/data.json is not on the classpath");
            }
            return MAPPER.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP ----

    /** A refused request: answered with success false and this text as resultDesc. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message, null, false, false);
        }
    }

    private static Refusal refuse(String message) {
        return new Refusal(message);
    }

    private static void handle(HttpExchange ex) {
        boolean sent = false;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;
            boolean get = method.equalsIgnoreCase("GET");
            if (name != null && get && name.startsWith("upload/")) {
                sent = true;
                serveUpload(ex, name.substring("upload/".length()));
                return;
            }
            if (name != null && get && name.startsWith("download/")) {
                sent = true;
                serveDownload(ex, name.substring("download/".length()));
                return;
            }
            Endpoint endpoint = name == null ? null : ENDPOINTS.get(name);
            if (endpoint == null) {
                sent = true;
                sendJson(ex, 404, fail("没有这个接口: " + path));
                return;
            }
            if (!get && !method.equalsIgnoreCase("POST")) {
                sent = true;
                sendJson(ex, 405, fail("只接受 POST 或 GET"));
                return;
            }
            Req req = readRequest(ex);
            Map<String, Object> answer;
            try {
                synchronized (STATE) {
                    answer = endpoint.answer(req);
                }
            } catch (Refusal r) {
                answer = fail(r.getMessage());
            }
            sent = true;
            sendJson(ex, 200, answer);
        } catch (Exception | Error bug) {
            bug.printStackTrace();
            if (!sent) {
                try {
                    sendJson(ex, 500, fail("服务器内部错误: " + bug));
                } catch (IOException ignored) {
                    // the client is gone
                }
            }
        } finally {
            ex.close();
        }
    }

    private static Req readRequest(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        Map<String, MultipartForm.Part> files = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = MultipartForm.boundary(type);
            if (boundary != null) {
                for (MultipartForm.Part part : MultipartForm.parse(body, boundary)) {
                    if (part.filename() == null) {
                        params.put(part.name(), part.text());
                    } else {
                        files.put(part.name(), part);
                    }
                }
            }
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return new Req(params, files, "http://" + host + "/GiftSend");
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange ex, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(answer);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void serveUpload(HttpExchange ex, String fileName) throws IOException {
        GiftSendState.Upload upload;
        synchronized (STATE) {
            upload = STATE.uploads.get(fileName);
        }
        if (upload == null) {
            sendJson(ex, 404, fail("文件不存在"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", upload.contentType());
        ex.sendResponseHeaders(200, upload.data().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(upload.data());
        }
    }

    /** The upgrade package: data.json's size of generated bytes, with its Content-Length. */
    private static void serveDownload(HttpExchange ex, String fileName) throws IOException {
        if (!fileName.equals(STATE.downloadFileName())) {
            sendJson(ex, 404, fail("文件不存在"));
            return;
        }
        long size = STATE.downloadSize();
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, size == 0 ? -1 : size);
        byte[] chunk = new byte[8192];
        try (OutputStream out = ex.getResponseBody()) {
            for (long done = 0; done < size; ) {
                int n = (int) Math.min(chunk.length, size - done);
                for (int i = 0; i < n; i++) {
                    chunk[i] = (byte) ((done + i) % 251);
                }
                out.write(chunk, 0, n);
                done += n;
            }
        }
    }

    /** A request's form fields (absent = ""), its file parts and the base URL it reached. */
    private record Req(Map<String, String> params, Map<String, MultipartForm.Part> files, String base) {

        boolean has(String name) {
            return params.containsKey(name);
        }

        String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        String required(String name) {
            String v = str(name);
            if (v.isEmpty()) {
                throw refuse("缺少参数 " + name);
            }
            return v;
        }

        int requiredInt(String name) {
            return toInt(name, required(name));
        }

        int optInt(String name, int absent) {
            String v = str(name);
            return v.isEmpty() ? absent : toInt(name, v);
        }

        private static int toInt(String name, String v) {
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw refuse("参数 " + name + " 不是整数: " + v);
            }
        }

        User user(String name) {
            User u = STATE.users.get(requiredInt(name));
            if (u == null) {
                throw refuse("用户不存在");
            }
            return u;
        }

        /** A product that is not deleted. */
        Product product(String name) {
            Product p = STATE.products.get(requiredInt(name));
            if (p == null || p.deleted) {
                throw refuse("商品不存在或已删除");
            }
            return p;
        }

        /** op "1" (follow) or "0" (unfollow). */
        boolean op() {
            String op = required("op");
            if (!op.equals("1") && !op.equals("0")) {
                throw refuse("参数 op 只能是 1 或 0");
            }
            return op.equals("1");
        }
    }

    // ---- answers ----

    private static Map<String, Object> ok(String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("resultDesc", desc);
        return m;
    }

    private static Map<String, Object> fail(String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("resultDesc", desc);
        return m;
    }

    /** Puts one page of all as "list" and the total as "size". */
    private static Map<String, Object> page(Map<String, Object> answer, List<?> all, Req r) {
        int page = r.optInt("page", 1);
        int pageSize = r.optInt("pageSize", DEFAULT_PAGE_SIZE);
        if (page < 1 || pageSize < 1) {
            throw refuse("page 和 pageSize 须大于 0");
        }
        long from = (long) (page - 1) * pageSize;
        int start = (int) Math.min(from, all.size());
        int end = (int) Math.min(from + pageSize, all.size());
        answer.put("list", new ArrayList<>(all.subList(start, end)));
        answer.put("size", all.size());
        return answer;
    }

    /** A user as UserVO, isFocus telling whether askerId (0 = nobody) follows that user. */
    private static Map<String, Object> userView(User u, int askerId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("userName", u.userName);
        m.put("email", u.userName.contains("@") ? u.userName : "");
        m.put("nick", u.nick);
        m.put("realName", u.realName);
        m.put("mobile", u.mobile);
        m.put("logo", u.logo);
        m.put("personalDesc", u.personalDesc);
        String[] area = u.city.isEmpty() ? null : STATE.resolveCity(u.city);
        String[] keys = {"city", "cityName", "pro", "proName", "country", "countryName"};
        for (int i = 0; i < keys.length; i++) {
            m.put(keys[i], area == null ? "" : area[i]);
        }
        m.put("idCard", u.idCard);
        m.put("idCardPic", u.idCardPic);
        m.put("kaPic", u.kaPic);
        m.put("yyCardPic", u.yyCardPic);
        m.put("isRz", u.verified() ? 1 : 0);
        int published = 0;
        for (Product p : STATE.liveProducts()) {
            if (p.userId == u.userId) {
                published++;
            }
        }
        int fans = 0;
        for (LinkedHashSet<Integer> followed : STATE.userFollows.values()) {
            if (followed.contains(u.userId)) {
                fans++;
            }
        }
        LinkedHashSet<Integer> followed = STATE.userFollows.get(u.userId);
        m.put("countFb", published);
        m.put("countGz", followed == null ? 0 : followed.size());
        m.put("countFs", fans);
        m.put("isFocus", askerId != 0 && STATE.follows(askerId, u.userId) ? 1 : 0);
        return m;
    }

    /** A product as ProductDetail, isGz telling whether askerId (0 = nobody) follows it. */
    private static Map<String, Object> productView(Product p, int askerId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("productId", p.productId);
        m.put("userId", p.userId);
        m.put("productName", p.productName);
        m.put("productDesc", p.productDesc);
        m.put("logo", p.pics.isEmpty() ? "" : p.pics.get(0).url());
        List<Map<String, Object>> pics = new ArrayList<>();
        for (Pic pic : p.pics) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("proUrl", pic.url());
            one.put("proDesc", pic.desc());
            pics.add(one);
        }
        m.put("productPic", pics);
        m.put("price", p.price);
        User owner = STATE.users.get(p.userId);
        m.put("currency", owner == null ? "" : owner.currency);
        m.put("qdCount", p.qdCount);
        m.put("totalCount", p.totalCount);
        m.put("gzCount", STATE.followerCount(p.productId));
        m.put("isGz", askerId != 0 && STATE.followsProduct(askerId, p.productId) ? 1 : 0);
        m.put("startTime", DAY.format(p.startTime));
        m.put("stopTime", DAY.format(p.stopTime));
        m.put("yjTime", DAY.format(p.yjTime));
        m.put("createTime", TIME.format(p.createTime));
        m.put("updateTime", TIME.format(p.updateTime));
        m.put("status", p.deleted ? 0 : 1);
        m.put("rmark", p.rmark);
        m.put("tmallLink", p.tmallLink);
        m.put("useTsMsg", p.useTsMsg);
        m.put("listFl", styleViews(1, p.styleIds));
        m.put("listBq", styleViews(2, p.bqIds));
        return m;
    }

    private static List<Map<String, Object>> styleViews(int type, List<Integer> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : ids) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("id", id);
            one.put("name", STATE.styleName(type, id));
            list.add(one);
        }
        return list;
    }

    private static List<Map<String, Object>> productViews(List<Product> products, int askerId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Product p : products) {
            list.add(productView(p, askerId));
        }
        return list;
    }

    // ---- accounts ----

    /** userName (the e-mail), pwd (md5 hex), nick, realName → the new account's UserVO. */
    private static Map<String, Object> register(Req r) {
        String userName = r.required("userName");
        String pwd = r.required("pwd");
        if (STATE.userByName(userName) != null) {
            throw refuse("该账号已被注册");
        }
        User u = new User();
        u.userId = STATE.nextUserId++;
        u.userName = userName;
        u.pwd = pwd;
        u.nick = r.str("nick");
        u.realName = r.str("realName");
        if (!userName.contains("@")) {
            u.mobile = userName;
        }
        STATE.users.put(u.userId, u);
        Map<String, Object> answer = ok("注册成功");
        answer.putAll(userView(u, 0));
        return answer;
    }

    /** userName (or the account's mobile), pwd (md5 hex) → the UserVO. */
    private static Map<String, Object> login(Req r) {
        String userName = r.required("userName");
        String pwd = r.required("pwd");
        User u = STATE.userByName(userName);
        if (u == null) {
            u = STATE.userByMobile(userName);
        }
        if (u == null || !u.pwd.equalsIgnoreCase(pwd)) {
            throw refuse("用户名或密码错误");
        }
        Map<String, Object> answer = ok("登录成功");
        answer.putAll(userView(u, 0));
        return answer;
    }

    /** userName, email or mobile of an account: sends it a fresh 6-digit checkCode (not in the answer). */
    private static Map<String, Object> getCheckCode(Req r) {
        User u = null;
        for (String key : new String[] {"userName", "email", "mobile"}) {
            String v = r.str(key);
            if (u == null && !v.isEmpty()) {
                u = STATE.userByName(v);
                if (u == null) {
                    u = STATE.userByMobile(v);
                }
            }
        }
        if (r.str("userName").isEmpty() && r.str("email").isEmpty() && r.str("mobile").isEmpty()) {
            throw refuse("缺少参数 userName");
        }
        if (u == null) {
            throw refuse("该账号未注册");
        }
        u.checkCode = String.format("%06d", RANDOM.nextInt(1_000_000));
        return ok("验证码已发送");
    }

    /**
     * getPassword=getPassword: userName, checkCode (the code sent to it), newPwd;
     * otherwise userId, pwd (the old digest), newPwd.
     */
    private static Map<String, Object> changePassword(Req r) {
        String newPwd = r.required("newPwd");
        User u;
        if (r.str("getPassword").equals("getPassword")) {
            String userName = r.required("userName");
            u = STATE.userByName(userName);
            if (u == null) {
                u = STATE.userByMobile(userName);
            }
            if (u == null) {
                throw refuse("该账号未注册");
            }
            if (u.checkCode == null || !u.checkCode.equals(r.str("checkCode"))) {
                throw refuse("验证码错误");
            }
        } else {
            u = r.user("userId");
            if (!u.pwd.equalsIgnoreCase(r.required("pwd"))) {
                throw refuse("原密码错误");
            }
        }
        u.pwd = newPwd;
        u.checkCode = null;
        return ok("密码修改成功");
    }

    /** userId, optional suserId (the asking user) → UserVO with counts, isFocus, favorites. */
    private static Map<String, Object> queryUserCenter(Req r) {
        User u = r.user("userId");
        int asker = r.optInt("suserId", 0);
        Map<String, Object> answer = ok("查询成功");
        answer.putAll(userView(u, asker));
        List<Product> favorites = new ArrayList<>();
        LinkedHashSet<Integer> followed = STATE.productFollows.get(u.userId);
        if (followed != null) {
            for (int id : followed) {
                Product p = STATE.products.get(id);
                if (p != null && !p.deleted) {
                    favorites.add(p);
                }
            }
        }
        Collections.reverse(favorites);
        answer.put("favorites", productViews(favorites, asker));
        return answer;
    }

    private static final String[] PROFILE_FIELDS =
            {"nick", "mobile", "personalDesc", "logo", "idCard", "idCardPic", "kaPic", "yyCardPic"};

    /**
     * userId and the profile fields sent (nick, mobile, personalDesc, logo, city code, idCard,
     * idCardPic, kaPic, yyCardPic); a field not sent is kept. Answers the stored UserVO.
     */
    private static Map<String, Object> appOpenShop(Req r) {
        User u = r.user("userId");
        String city = r.str("city");
        if (!city.isEmpty() && STATE.resolveCity(city) == null) {
            throw refuse("城市不存在: " + city);
        }
        if (r.has("city")) {
            u.city = city;
        }
        for (String field : PROFILE_FIELDS) {
            if (r.has(field)) {
                String v = r.str(field);
                switch (field) {
                    case "nick" -> u.nick = v;
                    case "mobile" -> u.mobile = v;
                    case "personalDesc" -> u.personalDesc = v;
                    case "logo" -> u.logo = v;
                    case "idCard" -> u.idCard = v;
                    case "idCardPic" -> u.idCardPic = v;
                    case "kaPic" -> u.kaPic = v;
                    default -> u.yyCardPic = v;
                }
            }
        }
        Map<String, Object> answer = ok("保存成功");
        answer.putAll(userView(u, 0));
        return answer;
    }

    /** userId, currency: the currency the user's products show. */
    private static Map<String, Object> userModify(Req r) {
        User u = r.user("userId");
        u.currency = r.required("currency");
        return ok("设置成功");
    }

    // ---- products ----

    private static final Comparator<Product> NEWEST =
            Comparator.comparingInt((Product p) -> p.productId).reversed();

    private static Comparator<Product> mostFollowed() {
        return Comparator.comparingInt((Product p) -> STATE.followerCount(p.productId)).reversed()
                .thenComparing(NEWEST);
    }

    /** type 1..4 (orders in the class comment), page, pageSize, optional userId for isGz. */
    private static Map<String, Object> indexQuery(Req r) {
        int type = r.requiredInt("type");
        int asker = r.optInt("userId", 0);
        List<Product> list = STATE.liveProducts();
        LocalDate today = LocalDate.now();
        switch (type) {
            case 1 -> list.sort(NEWEST);
            case 2 -> list.sort(mostFollowed());
            case 3 -> {
                list.removeIf(p -> today.isBefore(p.startTime) || today.isAfter(p.stopTime));
                list.sort(Comparator.comparing((Product p) -> p.stopTime).thenComparing(NEWEST));
            }
            case 4 -> list.sort(Comparator.comparing((Product p) -> p.startTime).reversed().thenComparing(NEWEST));
            default -> throw refuse("参数 type 只能是 1 到 4");
        }
        return page(ok("查询成功"), productViews(list, asker), r);
    }

    /** An option index of a search filter: "" = all (-1), else 1..max (0..max for orderBy). */
    private static int option(Req r, String name, int min, int max) {
        if (r.str(name).isEmpty()) {
            return -1;
        }
        int v = r.optInt(name, -1);
        if (v < min || v > max) {
            throw refuse("参数 " + name + " 超出范围: " + v);
        }
        return v;
    }

    /**
     * productDesc (text in name or description), userId (a shop's products), qdCount, price,
     * yjTime (option indexes), orderBy, page, pageSize, suserId (for isGz).
     */
    private static Map<String, Object> queryProduct(Req r) {
        String text = r.str("productDesc").toLowerCase();
        int shop = r.optInt("userId", 0);
        int qd = option(r, "qdCount", 0, 4);
        int price = option(r, "price", 0, 4);
        int yj = option(r, "yjTime", 0, 4);
        int orderBy = option(r, "orderBy", 0, 3);
        int asker = r.optInt("suserId", 0);
        LocalDate today = LocalDate.now();
        List<Product> list = new ArrayList<>();
        for (Product p : STATE.liveProducts()) {
            if (!text.isEmpty() && !p.productName.toLowerCase().contains(text)
                    && !p.productDesc.toLowerCase().contains(text)) {
                continue;
            }
            if (shop != 0 && p.userId != shop) {
                continue;
            }
            boolean qdOk = switch (qd) {
                case 1 -> p.qdCount >= 1 && p.qdCount <= 100;
                case 2 -> p.qdCount >= 101 && p.qdCount <= 500;
                case 3 -> p.qdCount >= 501 && p.qdCount <= 1000;
                case 4 -> p.qdCount > 1000;
                default -> true;
            };
            boolean priceOk = switch (price) {
                case 1 -> p.price >= 0 && p.price <= 100;
                case 2 -> p.price > 100 && p.price <= 500;
                case 3 -> p.price > 500 && p.price <= 1000;
                case 4 -> p.price > 1000;
                default -> true;
            };
            boolean ahead = !p.yjTime.isBefore(today);
            boolean yjOk = switch (yj) {
                case 1 -> ahead && !p.yjTime.isAfter(today.plusWeeks(1));
                case 2 -> ahead && !p.yjTime.isAfter(today.plusMonths(1));
                case 3 -> ahead && !p.yjTime.isAfter(today.plusMonths(3));
                case 4 -> p.yjTime.isAfter(today.plusMonths(3));
                default -> true;
            };
            if (qdOk && priceOk && yjOk) {
                list.add(p);
            }
        }
        switch (orderBy) {
            case 1 -> list.sort(Comparator.comparingDouble((Product p) -> p.price).thenComparing(NEWEST));
            case 2 -> list.sort(Comparator.comparingDouble((Product p) -> p.price).reversed().thenComparing(NEWEST));
            case 3 -> list.sort(mostFollowed());
            default -> list.sort(NEWEST);
        }
        return page(ok("查询成功"), productViews(list, asker), r);
    }

    /**
     * productId, optional userId (for isGz) → ProductDetail with listPro: up to four other
     * products sharing a category, newest first, topped up with the newest others.
     */
    private static Map<String, Object> queryProductDetail(Req r) {
        Product p = r.product("productId");
        int asker = r.optInt("userId", 0);
        List<Product> others = STATE.liveProducts();
        others.remove(p);
        others.sort(NEWEST);
        List<Product> related = new ArrayList<>();
        for (Product o : others) {
            if (related.size() < RELATED_MAX && !Collections.disjoint(o.styleIds, p.styleIds)) {
                related.add(o);
            }
        }
        for (Product o : others) {
            if (related.size() < RELATED_MAX && !related.contains(o)) {
                related.add(o);
            }
        }
        Map<String, Object> answer = ok("查询成功");
        answer.putAll(productView(p, asker));
        answer.put("listPro", productViews(related, asker));
        return answer;
    }

    /** userId, productId, op 1 follow / 0 unfollow; not one's own product. */
    private static Map<String, Object> focusProduct(Req r) {
        User u = r.user("userId");
        Product p = r.product("productId");
        boolean follow = r.op();
        if (p.userId == u.userId) {
            throw refuse("不能关注自己的商品");
        }
        LinkedHashSet<Integer> set = STATE.productFollows.computeIfAbsent(u.userId, k -> new LinkedHashSet<>());
        if (follow) {
            if (!set.add(p.productId)) {
                throw refuse("已经关注过该商品");
            }
            STATE.addMessage(p.userId, u.displayName() + " 关注了你的商品 " + p.productName);
            return ok("关注成功");
        }
        if (!set.remove(p.productId)) {
            throw refuse("没有关注该商品");
        }
        return ok("已取消关注");
    }

    /** userId follows (op 1) or unfollows (op 0) otherUserId. */
    private static Map<String, Object> focus(Req r) {
        User u = r.user("userId");
        User other = r.user("otherUserId");
        boolean follow = r.op();
        if (u.userId == other.userId) {
            throw refuse("不能关注自己");
        }
        LinkedHashSet<Integer> set = STATE.userFollows.computeIfAbsent(u.userId, k -> new LinkedHashSet<>());
        if (follow) {
            if (!set.add(other.userId)) {
                throw refuse("已经关注过该用户");
            }
            STATE.addMessage(other.userId, u.displayName() + " 关注了你");
            return ok("关注成功");
        }
        if (!set.remove(other.userId)) {
            throw refuse("没有关注该用户");
        }
        return ok("已取消关注");
    }

    /** userId, page, pageSize → the users that user follows, last followed first. */
    private static Map<String, Object> queryFsShop(Req r) {
        User u = r.user("userId");
        List<Map<String, Object>> list = new ArrayList<>();
        LinkedHashSet<Integer> followed = STATE.userFollows.get(u.userId);
        if (followed != null) {
            for (int id : followed) {
                list.add(userView(STATE.users.get(id), u.userId));
            }
        }
        Collections.reverse(list);
        return page(ok("查询成功"), list, r);
    }

    /** userId, page, pageSize → the users following that user, by account age. */
    private static Map<String, Object> fansList(Req r) {
        User u = r.user("userId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (User fan : STATE.users.values()) {
            if (STATE.follows(fan.userId, u.userId)) {
                list.add(userView(fan, u.userId));
            }
        }
        return page(ok("查询成功"), list, r);
    }

    /** type 1 categories / 2 tags, page, pageSize → {id, name}. */
    private static Map<String, Object> queryStyle(Req r) {
        JsonNode styles = STATE.styles(r.requiredInt("type"));
        if (styles == null) {
            throw refuse("参数 type 只能是 1 或 2");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonNode n : styles) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("id", n.path("id").asInt());
            one.put("name", n.path("name").asText());
            list.add(one);
        }
        return page(ok("查询成功"), list, r);
    }

    /**
     * flag 1 countries; flag 2 the provinces of the country code sent as province; flag 3 the
     * cities of the province code sent as city; page, pageSize → {code, name}.
     */
    private static Map<String, Object> queryAreaAddress(Req r) {
        int flag = r.requiredInt("flag");
        JsonNode areas = switch (flag) {
            case 1 -> STATE.countries();
            case 2 -> STATE.provinces(r.required("province"));
            case 3 -> STATE.cities(r.required("city"));
            default -> throw refuse("参数 flag 只能是 1 到 3");
        };
        if (areas == null) {
            throw refuse("地区不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonNode n : areas) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("code", n.path("code").asText());
            one.put("name", n.path("name").asText());
            list.add(one);
        }
        return page(ok("查询成功"), list, r);
    }

    /** A verified shop: the account of userId with isRz 1. */
    private static User verifiedShop(Req r) {
        User u = r.user("userId");
        if (!u.verified()) {
            throw refuse("店铺未通过认证，请先上传名片和营业执照");
        }
        return u;
    }

    /** The product fields of addProduct/editProduct, checked, into p. */
    private static void readProduct(Req r, Product p) {
        String name = r.required("productName");
        List<Pic> pics = new ArrayList<>();
        for (JsonNode n : jsonArray(r, "productPic")) {
            String url = n.path("proUrl").asText("");
            if (!url.isEmpty()) {
                pics.add(new Pic(url, n.path("proDesc").asText("")));
            }
        }
        if (pics.isEmpty()) {
            throw refuse("请上传商品图片");
        }
        List<Integer> styleIds = styleIds(r, "styleId", 1);
        List<Integer> bqIds = styleIds(r, "bqId", 2);
        double price;
        try {
            price = Double.parseDouble(r.required("price"));
        } catch (NumberFormatException e) {
            throw refuse("参数 price 不是数字");
        }
        int qdCount = r.requiredInt("qdCount");
        if (price < 0 || qdCount < 0) {
            throw refuse("价格和起订量不能为负数");
        }
        LocalDate start = date(r, "startTime");
        LocalDate stop = date(r, "stopTime");
        LocalDate yj = date(r, "yjTime");
        if (stop.isBefore(start)) {
            throw refuse("结束日期不能早于开始日期");
        }
        if (yj.isBefore(stop)) {
            throw refuse("预计送达日期不能早于结束日期");
        }
        p.productName = name;
        p.productDesc = r.str("productDesc");
        p.pics = pics;
        p.styleIds = styleIds;
        p.bqIds = bqIds;
        p.price = price;
        p.qdCount = qdCount;
        p.totalCount = r.optInt("totalCount", 0);
        p.startTime = start;
        p.stopTime = stop;
        p.yjTime = yj;
        p.useTsMsg = r.str("useTsMsg");
        p.tmallLink = r.str("tmallLink");
        p.rmark = r.str("rmark");
        p.updateTime = LocalDateTime.now();
    }

    private static JsonNode jsonArray(Req r, String name) {
        JsonNode n;
        try {
            n = MAPPER.readTree(r.required(name));
        } catch (IOException e) {
            throw refuse("参数 " + name + " 不是 JSON");
        }
        if (n == null || !n.isArray()) {
            throw refuse("参数 " + name + " 不是 JSON 数组");
        }
        return n;
    }

    /** A JSON array of known category (type 1) or tag (type 2) ids, at least one. */
    private static List<Integer> styleIds(Req r, String name, int type) {
        List<Integer> ids = new ArrayList<>();
        for (JsonNode n : jsonArray(r, name)) {
            if (!n.canConvertToInt() || STATE.styleName(type, n.asInt()) == null) {
                throw refuse((type == 1 ? "分类" : "标签") + "不存在: " + n);
            }
            if (!ids.contains(n.asInt())) {
                ids.add(n.asInt());
            }
        }
        if (ids.isEmpty()) {
            throw refuse(type == 1 ? "请选择分类" : "请选择标签");
        }
        return ids;
    }

    /** A date sent as yyyyMMdd (the app) or yyyy-MM-dd. */
    private static LocalDate date(Req r, String name) {
        String v = r.required(name);
        try {
            return LocalDate.parse(v, v.contains("-") ? DAY : DAY_IN);
        } catch (DateTimeParseException e) {
            throw refuse("参数 " + name + " 不是日期: " + v);
        }
    }

    /** A verified shop publishes a product → its productId. */
    private static Map<String, Object> addProduct(Req r) {
        User u = verifiedShop(r);
        Product p = new Product();
        readProduct(r, p);
        p.userId = u.userId;
        p.productId = STATE.nextProductId++;
        p.createTime = p.updateTime;
        STATE.products.put(p.productId, p);
        Map<String, Object> answer = ok("发布成功");
        answer.put("productId", p.productId);
        return answer;
    }

    /** The owner (a verified shop) edits productId (status 1) or deletes it (status 0). */
    private static Map<String, Object> editProduct(Req r) {
        User u = verifiedShop(r);
        Product p = r.product("productId");
        if (p.userId != u.userId) {
            throw refuse("只能修改自己的商品");
        }
        String status = r.str("status");
        if (status.equals("0")) {
            p.deleted = true;
            p.updateTime = LocalDateTime.now();
            return ok("删除成功");
        }
        if (!status.isEmpty() && !status.equals("1")) {
            throw refuse("参数 status 只能是 1 或 0");
        }
        readProduct(r, p);
        Map<String, Object> answer = ok("修改成功");
        answer.put("productId", p.productId);
        return answer;
    }

    // ---- the rest ----

    /** userId, suggestion: stored. */
    private static Map<String, Object> suggest(Req r) {
        User u = r.user("userId");
        STATE.suggestions.add(new GiftSendState.Suggestion(u.userId, r.required("suggestion")));
        return ok("感谢您的反馈");
    }

    /** userId, productId, content (otherId, the owner, optional): stored. */
    private static Map<String, Object> report(Req r) {
        User u = r.user("userId");
        Product p = r.product("productId");
        String content = r.required("content");
        STATE.reports.add(new GiftSendState.Report(u.userId, r.str("otherId"), p.productId, content));
        return ok("举报成功");
    }

    /** A fresh random access_token. */
    private static Map<String, Object> getToken(Req r) {
        Map<String, Object> answer = ok("获取成功");
        answer.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        return answer;
    }

    /** userId, page, pageSize → that user's messages {content}, newest first. */
    private static Map<String, Object> getMessage(Req r) {
        User u = r.user("userId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (String content : STATE.messages.getOrDefault(u.userId, List.of())) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("content", content);
            list.add(one);
        }
        Collections.reverse(list);
        return page(ok("查询成功"), list, r);
    }

    /** version (sourceApp, phoneType not used) → description and downloadUrl when newer exists. */
    private static Map<String, Object> queryVersionUpdate(Req r) {
        String version = r.required("version");
        if (compareVersions(STATE.latestVersion, version) <= 0) {
            throw refuse("已是最新版本");
        }
        Map<String, Object> answer = ok("发现新版本 " + STATE.latestVersion);
        answer.put("description", STATE.latestDescription);
        answer.put("downloadUrl", r.base() + "/download/" + STATE.downloadFileName());
        return answer;
    }

    /** Dotted numbers compared part by part ("1.10" > "1.9", "1.0" = "1"); a non-number part counts its leading digits. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? leadingNumber(x[i]) : 0, i < y.length ? leadingNumber(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    /** Multipart part userPhoto → the url it is served back at. */
    private static Map<String, Object> upload(Req r) {
        MultipartForm.Part part = r.files().get("userPhoto");
        if (part == null) {
            throw refuse("缺少上传文件 userPhoto");
        }
        if (part.data().length == 0) {
            throw refuse("上传的文件是空的");
        }
        String original = part.filename();
        int dot = original.lastIndexOf('.');
        String ext = dot < 0 ? "" : original.substring(dot).toLowerCase();
        if (!ext.matches("\\.[a-z0-9]{1,8}")) {
            ext = "";
        }
        String stored = STATE.nextUploadId++ + ext;
        String type = URLConnection.guessContentTypeFromName(stored);
        if (type == null) {
            type = part.contentType() != null ? part.contentType() : "application/octet-stream";
        }
        STATE.uploads.put(stored, new GiftSendState.Upload(part.data(), type));
        Map<String, Object> answer = ok("上传成功");
        answer.put("url", r.base() + "/upload/" + stored);
        return answer;
    }
}
