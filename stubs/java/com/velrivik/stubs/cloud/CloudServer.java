// Stand-in for the vendor's cloud API (user, device and domain hosts), used only by the tests:
// a plain HTTP server on 127.0.0.1 with an in-memory store behind the endpoints the SDK calls.
// It answers from what it was sent; nothing is canned. Test-side methods seed the catalogue,
// "manufacture" devices and read what the cloud would have sent by SMS or push.
package com.velrivik.stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velrivik.stubs.cloud.CloudStore.Action;
import com.velrivik.stubs.cloud.CloudStore.Code;
import com.velrivik.stubs.cloud.CloudStore.Condition;
import com.velrivik.stubs.cloud.CloudStore.Device;
import com.velrivik.stubs.cloud.CloudStore.Family;
import com.velrivik.stubs.cloud.CloudStore.Firmware;
import com.velrivik.stubs.cloud.CloudStore.Linkage;
import com.velrivik.stubs.cloud.CloudStore.Member;
import com.velrivik.stubs.cloud.CloudStore.Message;
import com.velrivik.stubs.cloud.CloudStore.Product;
import com.velrivik.stubs.cloud.CloudStore.QrInvite;
import com.velrivik.stubs.cloud.CloudStore.RepairBill;
import com.velrivik.stubs.cloud.CloudStore.Room;
import com.velrivik.stubs.cloud.CloudStore.Scene;
import com.velrivik.stubs.cloud.CloudStore.Session;
import com.velrivik.stubs.cloud.CloudStore.Task;
import com.velrivik.stubs.cloud.CloudStore.Third;
import com.velrivik.stubs.cloud.CloudStore.Upload;
import com.velrivik.stubs.cloud.CloudStore.User;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * The cloud stand-in. Serves every path under any first segment ({@code /user/...},
 * {@code /device/...}, {@code /domain/...}) and routes by the rest of the path; {@code /files/...}
 * serves what was uploaded (avatars, repair images, RN bundles).
 * <p>
 * Envelope {@code {"status":0,"message":"ok","data":...}}; pages {@code {"list":[..],"total":n}}.
 * Business codes (status != 0):
 * <ul>
 * <li>200001 missing or bad parameter</li>
 * <li>200002 token missing, unknown, refreshed away or logged out (also a bad refresh token)</li>
 * <li>200100 account already registered / already used by another user</li>
 * <li>200101 wrong password (login, modify password)</li>
 * <li>200110 account not registered (quick-login check, login, password reset, add member)</li>
 * <li>200120 verification code wrong, expired or already used</li>
 * <li>200122 slide check failed</li>
 * <li>200130 third-party id bound to another account, or the account has another id of that type</li>
 * <li>200131 third-party id not bound</li>
 * <li>200140 family not found or caller not a member; 200141 no permission (not an administrator,
 * creator cannot be removed or changed)</li>
 * <li>200144 the last administrator cannot leave the family</li>
 * <li>200149 code send refused: account neither phone nor e-mail, or same account and type again
 * within 60 s</li>
 * <li>200160 already a member or invited; 200170 room not found</li>
 * <li>200200 device not found / not in the caller's families; 200203 bound by another family;
 * 200215 already bound to this family; 200221 device not online yet (or never seen) when
 * checkOnline is 1</li>
 * <li>200304 scene, linkage, action, condition or timer task already deleted (or never existed)</li>
 * <li>200400 other item not found (invitation, product, firmware task, message, repair bill)</li>
 * <li>HTTP 404 with status 404 for an unknown path</li>
 * </ul>
 */
public final class CloudServer {
    static final int BAD_PARAM = 200001, TOKEN_INVALID = 200002, ACCOUNT_EXISTS = 200100,
            WRONG_PASSWORD = 200101, NOT_REGISTERED = 200110, WRONG_CODE = 200120, SLIDE_FAILED = 200122,
            THIRD_BOUND = 200130, THIRD_NOT_BOUND = 200131, FAMILY_NOT_FOUND = 200140, NO_PERMISSION = 200141,
            LAST_ADMIN = 200144, CODE_REFUSED = 200149, ALREADY_MEMBER = 200160, ROOM_NOT_FOUND = 200170,
            DEVICE_NOT_FOUND = 200200, BOUND_BY_OTHER = 200203, ALREADY_BOUND = 200215, NOT_ONLINE = 200221,
            ITEM_DELETED = 200304, NOT_FOUND = 200400;
    static final long CODE_INTERVAL_MS = 60_000, CODE_VALID_MS = 10 * 60_000;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final JsonElement NO_ROUTE = new JsonPrimitive("no route");

    private final CloudStore st = new CloudStore();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    // ---------------------------------------------------------------- lifecycle

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL for the SDK's setters, e.g. {@code url("user")} = http://127.0.0.1:PORT/user. */
    public String url(String base) {
        String b = base == null ? "" : base.replaceAll("^/+|/+$", "");
        return "http://127.0.0.1:" + port() + (b.isEmpty() ? "" : "/" + b);
    }

    // ---------------------------------------------------------------- test-side methods

    /** The last verification code "sent" to this account (as the user reads the SMS), or null. */
    public synchronized String lastCode(String account) {
        Code c = account == null ? null : st.codes.get(account.toLowerCase(Locale.ROOT));
        return c == null ? null : c.code;
    }

    /** Where the gap of the last slide captcha lies, in thousandths of its width (as the user sees it). */
    public synchronized int lastSlidePoint() {
        return st.slideX;
    }

    public synchronized void addCountry(String id, String countryCode, String nameEn, String nameZh) {
        st.countries.add(obj("id", id, "countryCode", countryCode, "nameEn", nameEn, "nameZh", nameZh));
    }

    public synchronized void addRegion(int parentId, int id, String name) {
        st.regions.add(obj("id", id, "parentId", parentId, "name", name));
    }

    /** A repair point in this province, city and area (region ids). */
    public synchronized void addRepairPoint(int province, int city, int area, String name, String address, String phone) {
        st.repairPoints.add(obj("id", st.nextId(), "province", province, "city", city, "area", area, "name", name,
                "address", address, "phone", phone));
    }

    /** The service side handles a repair bill: it shows as processed with this result and unread (-1) again. */
    public synchronized void processRepairBill(String id, String processInfo) {
        RepairBill b = st.bills.get(id);
        b.status = 0;
        b.isRead = -1;
        b.processInfo = processInfo;
        b.updateTime = CloudStore.now();
    }

    public synchronized void addAd(String title, String imageUrl, String linkPath) {
        st.ads.add(obj("id", st.nextId(), "title", title, "imageUrl", imageUrl, "filePath", imageUrl, "linkPath", linkPath));
    }

    /** type 1 user agreement, 2 privacy policy. */
    public synchronized void addProtocol(int type, String url) {
        st.protocols.add(obj("id", st.nextId(), "type", type, "url", url));
    }

    public synchronized void addUserGuide(String productId, String title, String url) {
        st.guides.add(obj("id", st.nextId(), "productId", productId, "title", title, "url", url));
    }

    /**
     * Adds a product to the catalogue under the category {@code typeName}. {@code dataPointsJson}
     * is a JSON array of data points in the DataPointEntity shape (pointIndex, pointName,
     * pointAttribute, dataType, dataValue, unit, maxValue, minValue, step, readType, taskSwitch,
     * dataPointEnums[{entryName, entryValue, sort}]); null for none.
     */
    public synchronized void addProduct(String typeName, String productId, String productCode, String name,
                                        int lineType, String dataPointsJson) {
        Product p = new Product();
        p.id = productId;
        p.typeName = typeName;
        p.typeId = st.categoryIds.computeIfAbsent(typeName, k -> st.nextId());
        p.name = name;
        p.productCode = productCode;
        p.lineType = lineType;
        if (dataPointsJson != null && !dataPointsJson.trim().isEmpty()) {
            for (JsonElement e : JsonParser.parseString(dataPointsJson).getAsJsonArray()) {
                JsonObject point = e.getAsJsonObject().deepCopy();
                if (!point.has("id")) point.addProperty("id", st.nextId());
                p.points.add(point);
            }
        }
        st.products.put(p.id, p);
    }

    /**
     * A device as it leaves the factory: known to the cloud by uid (the gatewayUid), unbound.
     * Point values start from the product's data points. Returns the device id.
     */
    public synchronized String addFactoryDevice(String uid, String productId, String mac, boolean online) {
        Product p = st.products.get(productId);
        if (p == null) throw new IllegalArgumentException("unknown product " + productId);
        Device d = new Device();
        d.id = st.nextId();
        d.uid = uid;
        d.productId = productId;
        d.mac = mac;
        d.name = p.name;
        d.online = online;
        for (JsonElement e : p.points) {
            JsonObject pt = e.getAsJsonObject();
            String v = s(pt, "dataValue");
            if (v == null && pt.has("dataPointEnums") && pt.getAsJsonArray("dataPointEnums").size() > 0) {
                v = s(pt.getAsJsonArray("dataPointEnums").get(0).getAsJsonObject(), "entryValue");
            }
            if (v == null) v = pt.has("minValue") ? plain(pt.get("minValue")) : "0";
            d.values.put(s(pt, "pointName"), v);
        }
        st.devices.put(d.id, d);
        return d.id;
    }

    public synchronized void setDeviceOnline(String uid, boolean online) {
        Device d = deviceByUid(uid);
        if (d == null) throw new IllegalArgumentException("unknown device " + uid);
        d.online = online;
    }

    /** Publishes an upgrade package for a product; returns its task id. */
    public synchronized String publishFirmware(String productId, String version, String remark) {
        Firmware f = new Firmware();
        f.id = st.nextId();
        f.productId = productId;
        f.version = version;
        f.remark = remark;
        st.firmware.put(f.id, f);
        return f.id;
    }

    /** Publishes an RN panel bundle (productId null = for every product); served under /files. */
    public synchronized void publishRnVersion(String productId, String name, String version, byte[] bundle) {
        String key = "rn/" + name + "-" + version + ".tar.gz";
        st.files.put(key, bundle == null ? new byte[0] : bundle);
        st.rnVersions.put(productId == null ? "" : productId, obj("name", name, "version", version,
                "productId", productId, "rnVersionDetail", obj("url", url("files") + "/" + key, "version", version)));
    }

    /**
     * Posts a message as the cloud would. kind "device" (targetId = device id), "family"
     * (targetId = family id) or "system" (targetId = user id or account, null = every user).
     * Returns the message id.
     */
    public synchronized String postMessage(String kind, String targetId, String title, String content) {
        if (!"device".equals(kind) && !"family".equals(kind) && !"system".equals(kind)) {
            throw new IllegalArgumentException("kind must be device, family or system");
        }
        Message m = new Message();
        m.id = st.nextId();
        m.kind = kind;
        m.targetId = targetId;
        m.title = title;
        m.content = content;
        m.time = CloudStore.now();
        st.messages.put(m.id, m);
        return m.id;
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private static final class Req {
        String path, auth;
        JsonObject p = new JsonObject();
        final List<Upload> files = new ArrayList<>();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            int slash = raw.indexOf('/', 1);
            String first = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
            String rest = slash < 0 ? "/" : raw.substring(slash);
            if ("files".equals(first)) {
                serveFile(ex, URLDecoder.decode(rest.substring(1), "UTF-8"));
                return;
            }
            Req r = new Req();
            r.path = rest.length() > 1 && rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            addQuery(r.p, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            String lower = ctype == null ? "" : ctype.toLowerCase(Locale.ROOT);
            if (lower.startsWith("multipart/")) {
                merge(r.p, CloudStore.parseMultipart(body, ctype, r.files));
            } else if (lower.startsWith("application/x-www-form-urlencoded")) {
                addQuery(r.p, new String(body, StandardCharsets.UTF_8));
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (!text.isEmpty()) {
                    try {
                        JsonElement e = JsonParser.parseString(text);
                        if (e.isJsonObject()) merge(r.p, e.getAsJsonObject());
                    } catch (RuntimeException bad) {
                        reply(ex, 200, BAD_PARAM, "body is not JSON", JsonNull.INSTANCE);
                        return;
                    }
                }
            }
            JsonElement data;
            try {
                synchronized (this) {
                    data = route(r);
                }
            } catch (Fail f) {
                reply(ex, 200, f.code, f.getMessage(), JsonNull.INSTANCE);
                return;
            }
            if (data == NO_ROUTE) {
                reply(ex, 404, 404, "no such endpoint: " + r.path, JsonNull.INSTANCE);
            } else {
                reply(ex, 200, 0, "ok", data == null ? new JsonObject() : data);
            }
        } catch (RuntimeException e) {
            reply(ex, 500, 500, String.valueOf(e), JsonNull.INSTANCE);
        }
    }

    private static void reply(HttpExchange ex, int http, int status, String message, JsonElement data) throws IOException {
        JsonObject env = new JsonObject();
        env.addProperty("status", status);
        env.addProperty("message", message == null ? "" : message);
        env.add("data", data);
        byte[] out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = st.files.get(key);
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void addQuery(JsonObject p, String query) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!k.isEmpty()) p.addProperty(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
    }

    // ---------------------------------------------------------------- routing

    private JsonElement route(Req r) throws Fail {
        String path = r.path;
        if (path.startsWith("/appLogin/v2/logout")) path = "/appLogin/v2/logout";
        JsonObject p = r.p;
        switch (path) {
            // ---- codes, registration, login
            case "/code/v3/getCode":
            case "/code/v2/getCode":
                return sendCode(p);
            case "/code/v2/checkCode":
                checkCode(need(p, "userName"), need(p, "code"), false);
                return new JsonObject();
            case "/code/slide/getImg":
                return slideImage();
            case "/code/slideCode/check":
                if (st.slideX < 0 || Math.abs(i(p, "point", -100) - st.slideX) > 15) throw new Fail(SLIDE_FAILED, "slide check failed");
                st.slideX = -1;
                return new JsonObject();
            case "/account/v2/regist":
            case "/account/v2/regist/2.2.0":
                return register(p);
            case "/appLogin/v2/login":
                return login(p);
            case "/appLogin/v2/quickLogin": {
                // an account not registered yet is registered by its code, with no password
                String acc = need(p, "userName");
                checkCode(acc, need(p, "code"), true);
                User u = findUser(acc);
                return issueToken(u != null ? u : newUser(acc, null, p));
            }
            case "/appLogin/v2/quickLogin/checkV2":
                registered(need(p, "userName"));
                return new JsonObject();
            case "/appLogin/v2/refreshAccessToken": {
                Session s = r.auth == null ? null : st.byRefresh.get(r.auth);
                if (s == null) throw new Fail(TOKEN_INVALID, "refresh token invalid");
                st.byToken.remove(s.token);
                s.token = uuid();
                st.byToken.put(s.token, s);
                return tokenJson(s);
            }
            case "/appLogin/v2/logout": {
                Session s = r.auth == null ? null : st.byToken.get(r.auth);
                if (s == null) throw new Fail(TOKEN_INVALID, "token invalid");
                st.byToken.remove(s.token);
                st.byRefresh.remove(s.refresh);
                return new JsonObject();
            }
            // ---- account
            case "/account/v2/getSelfInfo":
                return userJson(me(r));
            case "/account/v2/editAccountInfo":
                applyProfile(me(r), p);
                return new JsonObject();
            case "/account/v2/editAddress": {
                User u = me(r);
                u.address = s(p, "address");
                u.province = i(p, "province", 0);
                u.city = i(p, "city", 0);
                u.prefecture = i(p, "prefecture", 0);
                u.updateTime = CloudStore.now();
                return new JsonObject();
            }
            case "/account/v2/getAddress": {
                User u = me(r);
                StringBuilder sb = new StringBuilder();
                for (String k : new String[]{"province", "city", "prefecture"}) {
                    Integer id = i(p, k);
                    for (JsonObject reg : st.regions) {
                        if (id != null && id == reg.get("id").getAsInt()) sb.append(sb.length() > 0 ? " " : "").append(s(reg, "name"));
                    }
                }
                return new JsonPrimitive(sb.length() > 0 ? sb.toString() : (u.address == null ? "" : u.address));
            }
            case "/account/v2/headImg": {
                User u = me(r);
                String b64 = need(p, "headImage");
                String key = "avatar/" + u.userId + "-" + st.nextId() + ".png";
                st.files.put(key, Base64.getMimeDecoder().decode(b64.substring(b64.indexOf(',') + 1)));
                u.headImgUrl = url("files") + "/" + key;
                return obj("url", u.headImgUrl);
            }
            case "/account/v2/fetchPwd":
            case "/account/v2/modifyPwdByCode": {
                User u = registered(need(p, "userName"));
                String pwd = need(p, "password");
                checkCode(p.get("userName").getAsString(), need(p, "code"), true);
                u.password = pwd;
                return new JsonObject();
            }
            case "/account/v2/modifyPassword": {
                User u = me(r);
                String old = s(p, "oldPassword") != null ? s(p, "oldPassword") : s(p, "userName");
                if (old != null && !old.equalsIgnoreCase(u.password) && !md5(old).equalsIgnoreCase(u.password)) {
                    throw new Fail(WRONG_PASSWORD, "old password wrong");
                }
                u.password = need(p, "password");
                return new JsonObject();
            }
            case "/account/v2/modifyAccount": {
                User u = me(r);
                String acc = need(p, "userName");
                User other = findUser(acc);
                if (other != null && other != u) throw new Fail(ACCOUNT_EXISTS, "account already used");
                checkCode(acc, need(p, "code"), true);
                if (acc.contains("@")) u.email = acc; else u.phone = acc;
                String pwd = s(p, "password");
                if (pwd != null && !pwd.isEmpty()) u.password = pwd.matches("[0-9a-fA-F]{32}") ? pwd : md5(pwd);
                return new JsonObject();
            }
            case "/appLogin/v2/account/modify": {
                User u = st.users.get(need(p, "userId"));
                if (u == null) throw new Fail(NOT_REGISTERED, "user not found");
                applyProfile(u, p);
                return new JsonObject();
            }
            case "/account/v2/isDelete":
                me(r);
                return new JsonObject();
            case "/account/v2/delete":
                deleteUser(me(r));
                return new JsonObject();
            case "/account/v2/getCountry":
                return obj("domainName", url("user"));
            case "/appLogin/v2/tv_token/generate":
            case "/appLogin/v2/account/reportToken":
            case "/push/app/init":
                me(r);
                return new JsonObject();
            // ---- third-party accounts
            case "/account/v2/thirdPartyLogin": {
                Third t = third(need(p, "thirdId"), i(p, "type", 0));
                if (t == null) throw new Fail(THIRD_NOT_BOUND, "third-party account not bound");
                return issueToken(st.users.get(t.userId));
            }
            case "/account/v2/thirdBindAccount/check": {
                User u = findUser(need(p, "userName"));
                Third t = third(need(p, "thirdId"), i(p, "type", 0));
                if (t != null && (u == null || !t.userId.equals(u.userId))) throw new Fail(THIRD_BOUND, "third-party id bound to another account");
                if (u != null && thirdOf(u.userId, i(p, "type", 0)) != null && t == null) throw new Fail(THIRD_BOUND, "account already bound to another id of this type");
                return new JsonObject();
            }
            case "/account/v2/thirdBindAccount/cover":
            case "/account/v2/thirdBindAccount/cover/2.2.0": {
                String acc = need(p, "userName");
                checkCode(acc, need(p, "code"), true);
                User u = findUser(acc);
                if (u == null) u = newUser(acc, null, p);
                bindThird(u, p);
                return issueToken(u);
            }
            case "/account/v2/thirdPartyBindUserForLogin": {
                User u = me(r);
                Third t = third(need(p, "thirdId"), i(p, "type", 0));
                if (t != null && !t.userId.equals(u.userId)) throw new Fail(THIRD_BOUND, "third-party id bound to another account");
                bindThird(u, p);
                return new JsonObject();
            }
            case "/account/v2/unbindThirdPartyAccount": {
                User u = me(r);
                int type = i(p, "type", 0);
                st.thirds.removeIf(t -> t.userId.equals(u.userId) && t.type == type);
                return new JsonObject();
            }
            case "/account/v2/thirdPartyAccountInfo": {
                User u = me(r);
                JsonArray a = new JsonArray();
                for (Third t : st.thirds) {
                    if (t.userId.equals(u.userId)) a.add(obj("thirdId", t.thirdId, "type", t.type, "thirdName", t.thirdName, "thirdHeadImg", t.thirdHeadImg));
                }
                return a;
            }
            // ---- domain, catalogue lists
            case "/domain/get":
                return domains(i(p, "type"));
            case "/domain/register/get":
            case "/domainThirdBind/check":
                return domains(null);
            case "/country/list":
                return array(st.countries);
            case "/district/v2/list": {
                int parent = i(p, "parentId", 0);
                JsonArray a = new JsonArray();
                for (JsonObject reg : st.regions) if (reg.get("parentId").getAsInt() == parent) a.add(reg);
                return a;
            }
            case "/advertising/list":
                return array(st.ads);
            case "/protocol/list":
                return array(st.protocols);
            case "/guide/get": {
                String pid = s(p, "productId");
                JsonArray a = new JsonArray();
                for (JsonObject g : st.guides) if (pid == null || pid.equals(s(g, "productId"))) a.add(g);
                return a;
            }
            case "/help/view":
                return new JsonPrimitive("");
            case "/setupStep/view":
                return new JsonObject();
            case "/repairPoint/list": {
                me(r);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject point : st.repairPoints) {
                    boolean in = true;
                    for (String level : new String[]{"province", "city", "area"}) {
                        String want = s(p, level);
                        in &= want == null || want.equals(point.get(level).getAsString());
                    }
                    if (in) found.add(point);
                }
                return page(found, p);
            }
            case "/feedback/save": {
                JsonObject f = p.deepCopy();
                f.addProperty("userId", me(r).userId);
                f.addProperty("createTime", CloudStore.now());
                st.feedback.add(f);
                return new JsonObject();
            }
            case "/district/v2/weather/list": {
                JsonArray a = new JsonArray();
                String city = need(p, "cityCode");
                JsonObject w = weatherNow(city);
                w.addProperty("cityCode", city);
                a.add(w);
                return a;
            }
            default:
                return routeFamilyAndDevices(r, path, p);
        }
    }

    private JsonElement routeFamilyAndDevices(Req r, String path, JsonObject p) throws Fail {
        switch (path) {
            // ---- families
            case "/family/list": {
                User u = me(r);
                JsonArray a = new JsonArray();
                for (Family f : st.families.values()) {
                    Member m = memberOf(f, u.userId);
                    if (m != null) a.add(familyJson(f, m));
                }
                return a;
            }
            case "/family/addFamily":
            case "/family/addFamily/2.2.1": {
                User u = me(r);
                Family f = new Family();
                f.id = st.nextId();
                f.name = need(p, "familyName");
                f.createTime = CloudStore.now();
                Member m = new Member();
                m.id = st.nextId();
                m.userId = u.userId;
                m.userType = 3;
                f.members.add(m);
                for (String name : strings(p, "roomNames")) addRoom(f, name, null);
                if (p.has("rooms") && p.get("rooms").isJsonArray()) {
                    for (JsonElement e : p.getAsJsonArray("rooms")) {
                        JsonObject ro = e.getAsJsonObject();
                        addRoom(f, s(ro, "roomName"), s(ro, "image"));
                    }
                }
                st.families.put(f.id, f);
                return obj("id", f.id);
            }
            case "/family/editFamilyName": {
                Family f = managed(r, need(p, "familyId"));
                f.name = need(p, "familyName");
                return new JsonObject();
            }
            case "/family/roomList": {
                Family f = joined(r, need(p, "familyId"));
                JsonArray a = new JsonArray();
                for (Room room : f.rooms) a.add(roomJson(room));
                return a;
            }
            case "/family/addRoom": {
                Family f = managed(r, need(p, "familyId"));
                JsonArray ids = new JsonArray();
                for (String name : strings(p, "roomNames")) ids.add(addRoom(f, name, s(p, "image")).id);
                return obj("ids", ids);
            }
            case "/family/editRoomName": {
                Room room = room(r, need(p, "roomId"));
                room.name = need(p, "roomName");
                return new JsonObject();
            }
            case "/family/room/setting": {
                Room room = room(r, need(p, "id"));
                if (s(p, "roomName") != null) room.name = s(p, "roomName");
                if (s(p, "image") != null) room.image = s(p, "image");
                return new JsonObject();
            }
            case "/family/deleteRoom": {
                Room room = room(r, need(p, "roomId"));
                st.families.get(room.familyId).rooms.remove(room);
                for (Device d : st.devices.values()) if (room.id.equals(d.roomId)) d.roomId = null;
                return new JsonObject();
            }
            case "/family/memberList": {
                Family f = joined(r, need(p, "familyId"));
                JsonArray a = new JsonArray();
                for (Member m : f.members) a.add(memberJson(f, m));
                return a;
            }
            case "/family/recentMember": {
                User u = me(r);
                Map<String, JsonObject> seen = new LinkedHashMap<>();
                for (Family f : st.families.values()) {
                    Member mine = memberOf(f, u.userId);
                    if (mine == null || mine.pending) continue;
                    for (Member m : f.members) if (!m.userId.equals(u.userId)) seen.putIfAbsent(m.userId, memberJson(f, m));
                }
                return array(new ArrayList<>(seen.values()));
            }
            case "/family/editMemberName": {
                Family f = joined(r, need(p, "familyId"));
                Member m = memberOf(f, need(p, "userId"));
                if (m == null) throw new Fail(FAMILY_NOT_FOUND, "member not found");
                if (!m.userId.equals(me(r).userId)) managed(r, f.id);
                m.nickName = need(p, "memberName");
                return new JsonObject();
            }
            case "/family/acc/member/addv2": {
                User u = me(r);
                Family f = managed(r, need(p, "familyId"));
                User invitee = registered(need(p, "accNumber"));
                if (memberOf(f, invitee.userId) != null) throw new Fail(ALREADY_MEMBER, "already a member or invited");
                Member m = new Member();
                m.id = st.nextId();
                m.userId = invitee.userId;
                m.nickName = s(p, "nickName");
                m.userType = i(p, "userType", 1);
                m.pending = true;
                m.inviterId = u.userId;
                f.members.add(m);
                return obj("inviteId", m.id);
            }
            case "/family/removeMember": {
                User u = me(r);
                Family f = managed(r, need(p, "familyId"));
                Member m = memberOf(f, need(p, "userId"));
                if (m == null) throw new Fail(FAMILY_NOT_FOUND, "member not found");
                if (m.userType == 3 || m.userId.equals(u.userId)) throw new Fail(NO_PERMISSION, "this member cannot be removed");
                f.members.remove(m);
                return new JsonObject();
            }
            case "/family/setUserType": {
                Family f = managed(r, need(p, "familyId"));
                Member m = memberOf(f, need(p, "userId"));
                if (m == null) throw new Fail(FAMILY_NOT_FOUND, "member not found");
                if (m.userType == 3) throw new Fail(NO_PERMISSION, "the creator's role cannot change");
                m.userType = i(p, "userType", m.userType);
                return new JsonObject();
            }
            case "/family/leave": {
                User u = me(r);
                Family f = joined(r, need(p, "familyId"));
                Member m = memberOf(f, u.userId);
                if (isManager(m)) {
                    boolean other = false;
                    for (Member x : f.members) other |= x != m && !x.pending && isManager(x);
                    if (!other) throw new Fail(LAST_ADMIN, "the last administrator cannot leave the family");
                }
                f.members.remove(m);
                return new JsonObject();
            }
            case "/family/qrCode/content/get": {
                User u = me(r);
                Family f = managed(r, need(p, "familyId"));
                QrInvite q = new QrInvite();
                q.id = st.nextId() + "-" + uuid().substring(0, 8);
                q.familyId = f.id;
                q.inviterId = u.userId;
                q.userType = i(p, "userType", 1);
                st.qrInvites.put(q.id, q);
                return new JsonPrimitive(q.id);
            }
            case "/family/qr/member/add": {
                User u = me(r);
                QrInvite q = st.qrInvites.get(need(p, "id"));
                if (q == null || !st.families.containsKey(q.familyId)) throw new Fail(NOT_FOUND, "invitation not found");
                String userId = s(p, "userId") != null && !s(p, "userId").isEmpty() ? s(p, "userId") : u.userId;
                if (!st.users.containsKey(userId)) throw new Fail(NOT_REGISTERED, "user not found");
                join(st.families.get(q.familyId), userId, q);
                return new JsonObject();
            }
            case "/family/invite/accept": {
                User u = me(r);
                String inviteId = need(p, "inviteId");
                int status = i(p, "status", 1);
                QrInvite q = st.qrInvites.get(inviteId);
                if (q != null && st.families.containsKey(q.familyId)) {
                    if (status == 1) join(st.families.get(q.familyId), u.userId, q);
                    return new JsonObject();
                }
                for (Family f : st.families.values()) {
                    for (Iterator<Member> it = f.members.iterator(); it.hasNext(); ) {
                        Member m = it.next();
                        if (m.pending && m.id.equals(inviteId) && m.userId.equals(u.userId)) {
                            if (status == 1) m.pending = false; else it.remove();
                            return new JsonObject();
                        }
                    }
                }
                throw new Fail(NOT_FOUND, "invitation not found");
            }
            case "/family/set/locationId": {
                Family f = managed(r, need(p, "id"));
                f.locationId = need(p, "locationId");
                return new JsonObject();
            }
            case "/family/set/location": {
                Family f = managed(r, need(p, "id"));
                f.longitude = s(p, "longitude");
                f.latitude = s(p, "latitude");
                f.country = s(p, "country");
                f.city = s(p, "city");
                return new JsonObject();
            }
            case "/family/get/location": {
                Family f = joined(r, need(p, "id"));
                return obj("longitude", f.longitude, "latitude", f.latitude, "location", locationText(f));
            }
            case "/family/get/weather": {
                Family f = joined(r, need(p, "id"));
                JsonArray results = new JsonArray();
                String where = f.city != null ? f.city : f.locationId != null ? f.locationId
                        : f.latitude != null ? f.latitude + "," + f.longitude : null;
                if (where != null) {
                    JsonObject w = weatherNow(where);
                    results.add(obj("location", obj("name", locationText(f)), "now", w, "last_update", CloudStore.now()));
                }
                return obj("results", results);
            }
            case "/family/scene/count": {
                Family f = joined(r, need(p, "familyId"));
                int n = 0;
                for (Scene sc : st.scenes.values()) if (sc.familyId.equals(f.id)) n++;
                return new JsonPrimitive(n);
            }
            case "/family/linkage/count": {
                Family f = joined(r, need(p, "familyId"));
                Integer enable = i(p, "enable");
                int n = 0;
                for (Linkage l : st.linkages.values()) if (l.familyId.equals(f.id) && (enable == null || l.enable == enable)) n++;
                return new JsonPrimitive(n);
            }
            case "/family/device/count": {
                Family f = joined(r, need(p, "familyId"));
                return new JsonPrimitive(familyDevices(f.id, s(p, "roomId")).size());
            }
            default:
                return routeDevices(r, path, p);
        }
    }

    private JsonElement routeDevices(Req r, String path, JsonObject p) throws Fail {
        switch (path) {
            // ---- binding, lists, detail
            case "/family/device/bind/v2": {
                Family f = managed(r, need(p, "familyId"));
                Device d = s(p, "uid") != null ? deviceByUid(s(p, "uid")) : null;
                if (d == null && s(p, "deviceId") != null) d = st.devices.get(s(p, "deviceId"));
                boolean checkOnline = i(p, "checkOnline", 0) == 1;
                if (d == null) {
                    if (checkOnline) throw new Fail(NOT_ONLINE, "device not online yet");
                    throw new Fail(DEVICE_NOT_FOUND, "device not found");
                }
                if (f.id.equals(d.familyId)) throw new Fail(ALREADY_BOUND, "device already bound to this family");
                if (d.familyId != null) throw new Fail(BOUND_BY_OTHER, "device bound by another family");
                if (checkOnline && !d.online) throw new Fail(NOT_ONLINE, "device not online yet");
                d.familyId = f.id;
                d.roomId = roomIn(f, s(p, "roomId")) != null ? s(p, "roomId") : null;
                return obj("deviceId", d.id, "uid", d.uid);
            }
            case "/family/device/unbind/v2": {
                Family f = managed(r, need(p, "familyId"));
                Device d = s(p, "deviceId") != null ? st.devices.get(s(p, "deviceId")) : deviceByUid(s(p, "uid"));
                if (d == null || !f.id.equals(d.familyId)) throw new Fail(DEVICE_NOT_FOUND, "device not found in this family");
                d.familyId = null;
                d.roomId = null;
                d.name = st.products.get(d.productId).name;
                st.tasks.values().removeIf(t -> t.uid.equals(d.uid));
                return new JsonObject();
            }
            case "/device/name/modify": {
                Device d = myDevice(r, need(p, "deviceId"), null);
                d.name = need(p, "deviceName");
                return new JsonObject();
            }
            case "/family/room/device/add":
            case "/family/room/device/remove": {
                Family f = managed(r, need(p, "familyId"));
                Room room = roomIn(f, need(p, "roomId"));
                if (room == null) throw new Fail(ROOM_NOT_FOUND, "room not found");
                for (String id : strings(p, "deviceIds")) {
                    Device d = st.devices.get(id);
                    if (d == null || !f.id.equals(d.familyId)) throw new Fail(DEVICE_NOT_FOUND, "device not found: " + id);
                    if (path.endsWith("/add")) d.roomId = room.id; else if (room.id.equals(d.roomId)) d.roomId = null;
                }
                return new JsonObject();
            }
            case "/family/device/moveToNewRoom": {
                Family f = managed(r, need(p, "familyId"));
                Room room = addRoom(f, need(p, "roomName"), null);
                for (String id : strings(p, "deviceIds")) {
                    Device d = st.devices.get(id);
                    if (d != null && f.id.equals(d.familyId)) d.roomId = room.id;
                }
                return obj("roomId", room.id);
            }
            case "/family/v2/device/list":
            case "/family/device/list/2.1.0": {
                Family f = joined(r, need(p, "familyId"));
                List<JsonElement> list = new ArrayList<>();
                for (Device d : familyDevices(f.id, s(p, "roomId"))) list.add(deviceJson(d));
                return page(list, p);
            }
            case "/device/all": {
                User u = me(r);
                List<JsonElement> list = new ArrayList<>();
                for (Device d : st.devices.values()) if (d.familyId != null && isJoined(u, d.familyId)) list.add(deviceJson(d));
                return page(list, p);
            }
            case "/device/v2/detail":
            case "/device/v2/detail/2.1.0":
            case "/device/hasMarketService/detail":
                return deviceJson(myDevice(r, need(p, "deviceId"), null));
            case "/device/v2/gatewayTypeDevices/list":
            case "/device/v2/subDevice/list":
                me(r);
                return new JsonObject();
            // ---- data points
            case "/device/v2/data_point/detail": {
                Device d = myDevice(r, need(p, "deviceId"), null);
                JsonObject map = new JsonObject();
                JsonArray enums = new JsonArray();
                for (JsonElement e : st.products.get(d.productId).points) {
                    JsonObject pt = e.getAsJsonObject().deepCopy();
                    String name = s(pt, "pointName");
                    put(pt, "dataValue", d.values.get(name));
                    map.add(name, pt);
                    if (pt.has("dataPointEnums")) {
                        for (JsonElement en : pt.getAsJsonArray("dataPointEnums")) {
                            JsonObject c = en.getAsJsonObject().deepCopy();
                            c.add("pointIdx", pt.get("pointIndex"));
                            enums.add(c);
                        }
                    }
                }
                return obj("pointMap", map, "dataPointEnums", enums);
            }
            case "/device/dataPoint/list":
                return pointData(myDevice(r, need(p, "id"), null));
            case "/product/appAllPointList": {
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement e : product(need(p, "productId")).points) list.add(e);
                return page(list, p);
            }
            case "/bluetooth/common/upload/data": {
                Device d = myDevice(r, null, need(p, "uid"));
                if (p.has("command") && p.get("command").isJsonArray()) apply(d, p.getAsJsonArray("command"));
                return new JsonObject();
            }
            case "/bluetooth/common/upload/version": {
                Device d = myDevice(r, null, need(p, "uid"));
                if (p.has("version") && p.get("version").isJsonArray()) d.versions = p.getAsJsonArray("version").deepCopy();
                return new JsonObject();
            }
            // ---- timers
            case "/device/task/save": {
                Device d = myDevice(r, null, need(p, "uid"));
                Task t = new Task();
                t.id = st.nextId();
                t.uid = d.uid;
                t.cron = need(p, "cron");
                t.command = s(p, "command");
                t.enable = i(p, "enable", 0);
                st.tasks.put(t.id, t);
                return obj("id", t.id);
            }
            case "/device/task/edit": {
                Task t = task(r, need(p, "id"));
                if (s(p, "cron") != null) t.cron = s(p, "cron");
                if (s(p, "command") != null) t.command = s(p, "command");
                t.enable = i(p, "enable", t.enable);
                return new JsonObject();
            }
            case "/device/task/delete":
                st.tasks.remove(task(r, need(p, "id")).id);
                return new JsonObject();
            case "/device/task/list": {
                Device d = myDevice(r, null, need(p, "uid"));
                JsonArray a = new JsonArray();
                for (Task t : st.tasks.values()) {
                    if (t.uid.equals(d.uid)) a.add(obj("id", t.id, "uid", t.uid, "cron", t.cron, "command", t.command, "enable", t.enable));
                }
                return a;
            }
            // ---- firmware
            case "/firmware/upgradePackage/get": {
                Device d = myDevice(r, need(p, "deviceId"), null);
                Firmware latest = null;
                for (Firmware f : st.firmware.values()) if (f.productId.equals(d.productId)) latest = f;
                JsonArray a = new JsonArray();
                if (latest != null && !latest.version.equals(d.version)) {
                    a.add(obj("firmwareUpdateTask", obj("id", latest.id, "remark", latest.remark, "version", latest.version,
                            "productId", latest.productId), "updateStatus", -1, "currentVersion", d.version));
                }
                return a;
            }
            case "/firmware/upgrade": {
                Device d = myDevice(r, need(p, "deviceId"), null);
                Firmware f = st.firmware.get(need(p, "taskId"));
                if (f == null || !f.productId.equals(d.productId)) throw new Fail(NOT_FOUND, "upgrade task not found");
                d.version = f.version;
                return new JsonObject();
            }
            case "/firmware/upgradePackage/downloadLink": {
                String pid = need(p, "productId");
                JsonArray a = new JsonArray();
                for (Firmware f : st.firmware.values()) {
                    if (f.productId.equals(pid)) a.add(obj("id", f.id, "productId", pid, "version", f.version, "remark", f.remark,
                            "originalFileName", s(p, "originalFileName")));
                }
                return a;
            }
            // ---- catalogue, panels
            case "/device/app_product_category/list":
            case "/device/companyProduct/list": {
                JsonArray cats = new JsonArray();
                for (Map.Entry<String, String> c : st.categoryIds.entrySet()) {
                    JsonArray prods = new JsonArray();
                    for (Product pr : st.products.values()) if (pr.typeName.equals(c.getKey())) prods.add(productJson(pr));
                    cats.add(obj("id", c.getValue(), "typeName", c.getKey(), "productList", prods));
                }
                return obj("list", cats, "total", cats.size());
            }
            case "/panel/rnVersion/get": {
                String pid = s(p, "productId");
                JsonObject rn = pid != null && st.rnVersions.containsKey(pid) ? st.rnVersions.get(pid) : st.rnVersions.get("");
                return rn == null ? new JsonObject() : rn.deepCopy();
            }
            case "/panel/selectedInfo/get":
            case "/panel/selectedInfo/nonPreview/get": {
                Product pr = product(need(p, "productId"));
                JsonObject o = productJson(pr);
                o.add("dataPoints", pr.points.deepCopy());
                return o;
            }
            default:
                return routeScenesAndMessages(r, path, p);
        }
    }

    private JsonElement routeScenesAndMessages(Req r, String path, JsonObject p) throws Fail {
        switch (path) {
            // ---- scenes
            case "/scene_linkage/scene/list":
            case "/scene_linkage/scene/homeList": {
                Family f = joined(r, need(p, "familyId"));
                List<JsonElement> list = new ArrayList<>();
                for (Scene sc : st.scenes.values()) if (sc.familyId.equals(f.id)) list.add(sceneJson(sc));
                return page(list, p);
            }
            case "/scene_linkage/scene/detail":
                return sceneJson(scene(r, need(p, "id")));
            case "/scene_linkage/scene/add":
            case "/scene_linkage/scene/edit": {
                Scene sc;
                if (path.endsWith("/add")) {
                    Family f = managed(r, need(p, "familyId"));
                    sc = new Scene();
                    sc.id = st.nextId();
                    sc.familyId = f.id;
                    sc.createTime = CloudStore.now();
                    sc.name = need(p, "sceneName");
                    st.scenes.put(sc.id, sc);
                } else {
                    sc = scene(r, need(p, "id"));
                    managed(r, sc.familyId);
                    if (s(p, "sceneName") != null) sc.name = s(p, "sceneName");
                }
                if (s(p, "pic") != null) sc.pic = s(p, "pic");
                if (i(p, "isLink") != null) sc.isLink = i(p, "isLink");
                if (p.has("actionIds")) {
                    sc.actionIds = new ArrayList<>();
                    for (String id : strings(p, "actionIds")) {
                        Action a = st.actions.get(id);
                        if (a != null && a.familyId.equals(sc.familyId)) {
                            a.sceneId = sc.id;
                            sc.actionIds.add(id);
                        }
                    }
                }
                return obj("id", sc.id);
            }
            case "/scene_linkage/scene/delete": {
                Scene sc = scene(r, need(p, "id"));
                managed(r, sc.familyId);
                st.scenes.remove(sc.id);
                st.actions.keySet().removeAll(sc.actionIds);
                return new JsonObject();
            }
            case "/scene_linkage/scene/execute": {
                Scene sc = scene(r, need(p, "id"));
                for (String id : sc.actionIds) {
                    Action a = st.actions.get(id);
                    Device d = a == null ? null : deviceByUid(a.uid);
                    if (d != null && sc.familyId.equals(d.familyId) && a.command != null) {
                        try {
                            apply(d, JsonParser.parseString(a.command).getAsJsonArray());
                        } catch (RuntimeException ignored) {
                            // a command that is not a list of points changes nothing
                        }
                    }
                }
                return new JsonObject();
            }
            case "/scene_linkage/scene/action/add":
            case "/scene_linkage/linkage/action/add": {
                Family f = managed(r, need(p, "familyId"));
                Action a = new Action();
                a.id = st.nextId();
                a.familyId = f.id;
                a.uid = s(p, "uid");
                a.command = s(p, "command");
                a.delay = i(p, "delay");
                a.actionType = i(p, "actionType", 0);
                a.sceneId = s(p, "sceneId");
                st.actions.put(a.id, a);
                if (path.startsWith("/scene_linkage/scene/")) {
                    Scene sc = a.sceneId == null ? null : st.scenes.get(a.sceneId);
                    if (sc != null && sc.familyId.equals(f.id)) sc.actionIds.add(a.id);
                } else {
                    a.linkageId = s(p, "linkageId");
                    Linkage l = a.linkageId == null ? null : st.linkages.get(a.linkageId);
                    if (l != null && l.familyId.equals(f.id)) l.actionIds.add(a.id);
                }
                return obj("id", a.id);
            }
            case "/scene_linkage/scene/action/edit":
            case "/scene_linkage/linkage/action/edit": {
                Action a = st.actions.get(need(p, "id"));
                if (a == null) throw new Fail(ITEM_DELETED, "action already deleted");
                managed(r, a.familyId);
                if (s(p, "command") != null) a.command = s(p, "command");
                if (i(p, "delay") != null) a.delay = i(p, "delay");
                if (i(p, "actionType") != null) a.actionType = i(p, "actionType");
                if (s(p, "sceneId") != null) a.sceneId = s(p, "sceneId");
                return new JsonObject();
            }
            case "/scene_linkage/scene/action/delete":
            case "/scene_linkage/linkage/action/delete": {
                List<String> ids = strings(p, p.has("ids") ? "ids" : "id");
                if (ids.isEmpty()) throw new Fail(BAD_PARAM, "missing parameter: ids");
                for (String id : ids) {
                    Action a = st.actions.get(id);
                    if (a == null) throw new Fail(ITEM_DELETED, "action already deleted");
                    managed(r, a.familyId);
                }
                st.actions.keySet().removeAll(ids);
                for (Scene sc : st.scenes.values()) sc.actionIds.removeAll(ids);
                for (Linkage l : st.linkages.values()) l.actionIds.removeAll(ids);
                return new JsonObject();
            }
            // ---- linkages
            case "/scene_linkage/linkage/list": {
                Family f = joined(r, need(p, "familyId"));
                List<JsonElement> list = new ArrayList<>();
                for (Linkage l : st.linkages.values()) if (l.familyId.equals(f.id)) list.add(linkageJson(l));
                return page(list, p);
            }
            case "/scene_linkage/linkage/detail":
                return linkageJson(linkage(r, need(p, "id")));
            case "/scene_linkage/linkage/add":
            case "/scene_linkage/linkage/edit": {
                Linkage l;
                if (path.endsWith("/add")) {
                    Family f = managed(r, need(p, "familyId"));
                    l = new Linkage();
                    l.id = st.nextId();
                    l.familyId = f.id;
                    l.createTime = CloudStore.now();
                    l.name = need(p, "linkName");
                    st.linkages.put(l.id, l);
                } else {
                    l = linkage(r, need(p, "id"));
                    managed(r, l.familyId);
                    if (s(p, "linkName") != null) l.name = s(p, "linkName");
                }
                if (s(p, "pic") != null) l.pic = s(p, "pic");
                l.conditionType = i(p, "conditionType", l.conditionType);
                if (p.has("conditionIds")) {
                    l.conditionIds = new ArrayList<>();
                    for (String id : strings(p, "conditionIds")) {
                        Condition c = st.conditions.get(id);
                        if (c != null && c.familyId.equals(l.familyId)) {
                            c.linkageId = l.id;
                            l.conditionIds.add(id);
                        }
                    }
                }
                if (p.has("actionIds")) {
                    l.actionIds = new ArrayList<>();
                    for (String id : strings(p, "actionIds")) {
                        Action a = st.actions.get(id);
                        if (a != null && a.familyId.equals(l.familyId)) {
                            a.linkageId = l.id;
                            l.actionIds.add(id);
                        }
                    }
                }
                return obj("id", l.id);
            }
            case "/scene_linkage/linkage/delete": {
                Linkage l = linkage(r, need(p, "id"));
                managed(r, l.familyId);
                st.linkages.remove(l.id);
                st.actions.keySet().removeAll(l.actionIds);
                st.conditions.keySet().removeAll(l.conditionIds);
                return new JsonObject();
            }
            case "/scene_linkage/linkage/on-off": {
                Linkage l = linkage(r, need(p, "id"));
                managed(r, l.familyId);
                l.enable = i(p, "enable", l.enable);
                return new JsonObject();
            }
            case "/scene_linkage/linkage/condition/add": {
                Family f = managed(r, need(p, "familyId"));
                Condition c = new Condition();
                c.id = st.nextId();
                c.familyId = f.id;
                c.uid = s(p, "uid");
                c.linkageId = s(p, "linkageId");
                editCondition(c, p);
                st.conditions.put(c.id, c);
                Linkage l = c.linkageId == null ? null : st.linkages.get(c.linkageId);
                if (l != null && l.familyId.equals(f.id)) l.conditionIds.add(c.id);
                return obj("id", c.id);
            }
            case "/scene_linkage/linkage/condition/edit": {
                Condition c = st.conditions.get(need(p, "id"));
                if (c == null) throw new Fail(ITEM_DELETED, "condition already deleted");
                managed(r, c.familyId);
                editCondition(c, p);
                return new JsonObject();
            }
            case "/scene_linkage/linkage/condition/delete": {
                Condition c = st.conditions.get(need(p, "id"));
                if (c == null) throw new Fail(ITEM_DELETED, "condition already deleted");
                managed(r, c.familyId);
                st.conditions.remove(c.id);
                for (Linkage l : st.linkages.values()) l.conditionIds.remove(c.id);
                return new JsonObject();
            }
            // ---- messages
            case "/device/message/list":
            case "/device/message/list/2.2.1":
            case "/family/message/list":
            case "/systemMessage/list":
            case "/systemMessage/unRead/list": {
                User u = me(r);
                Integer readFilter = path.endsWith("unRead/list") ? Integer.valueOf(0) : i(p, "messageType");
                List<JsonElement> list = new ArrayList<>();
                List<Message> all = messages(u, path, p);
                for (int k = all.size() - 1; k >= 0; k--) {
                    Message m = all.get(k);
                    boolean read = m.readBy.contains(u.userId);
                    if (readFilter != null && (readFilter == 0 && read || readFilter == 1 && !read)) continue;
                    list.add(messageJson(m, u));
                }
                return page(list, p);
            }
            case "/systemMessage/detail": {
                User u = me(r);
                Message m = st.messages.get(need(p, "id"));
                if (m == null || !visible(u, m)) throw new Fail(NOT_FOUND, "message not found");
                m.readBy.add(u.userId);
                return messageJson(m, u);
            }
            case "/device/message/delete":
            case "/family/message/delete":
            case "/systemMessage/delete": {
                User u = me(r);
                for (String id : strings(p, "ids")) {
                    Message m = st.messages.get(id);
                    if (m != null && visible(u, m)) m.deletedBy.add(u.userId);
                }
                return new JsonObject();
            }
            case "/device/message/all/readed":
            case "/family/message/all/readed":
            case "/systemMessage/allRead": {
                User u = me(r);
                for (Message m : messages(u, path, p)) m.readBy.add(u.userId);
                return new JsonObject();
            }
            case "/device/message/hasUnRead":
            case "/systemMessage/totalPoint/show": {
                User u = me(r);
                boolean unread = false;
                for (Message m : st.messages.values()) {
                    if ((path.startsWith("/system") || "device".equals(m.kind)) && visible(u, m) && !m.readBy.contains(u.userId)) unread = true;
                }
                return new JsonPrimitive(unread);
            }
            case "/family/message/switch/get": {
                JsonObject o = new JsonObject();
                for (Map.Entry<String, Integer> e : st.switches.getOrDefault(me(r).userId, new LinkedHashMap<>()).entrySet()) {
                    o.addProperty(e.getKey(), e.getValue());
                }
                return o;
            }
            case "/family/message/switch/set":
                st.switches.computeIfAbsent(me(r).userId, k -> new LinkedHashMap<>()).put(need(p, "switchType"), i(p, "onoff", 0));
                return new JsonObject();
            // ---- repair bills
            case "/repair/bill/create":
            case "/repair/bill/modify": {
                User u = me(r);
                RepairBill b;
                if (path.endsWith("/create")) {
                    b = new RepairBill();
                    b.id = st.nextId();
                    b.userId = u.userId;
                    b.createTime = CloudStore.now();
                    st.bills.put(b.id, b);
                } else {
                    b = bill(u, need(p, "id"));
                    List<String> gone = strings(p, "delImgUrls");
                    b.images.removeAll(gone);
                }
                for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                    if (!e.getKey().equals("id") && !e.getKey().equals("delImgUrls") && e.getValue().isJsonPrimitive()) {
                        b.fields.put(e.getKey(), e.getValue().getAsString());
                    }
                }
                for (Upload up : r.files) {
                    String key = "repair/" + b.id + "/" + st.nextId() + "-" + up.fileName;
                    st.files.put(key, up.bytes);
                    b.images.add(url("files") + "/" + key);
                }
                b.updateTime = CloudStore.now();
                b.isRead = -1;
                return obj("id", b.id);
            }
            case "/repair/bill/list": {
                User u = me(r);
                List<JsonElement> list = new ArrayList<>();
                for (RepairBill b : st.bills.values()) if (b.userId.equals(u.userId)) list.add(0, billJson(b));
                return page(list, p);
            }
            case "/repair/bill/detail": {
                RepairBill b = bill(me(r), need(p, "id"));
                b.isRead = 1;
                return billJson(b);
            }
            case "/repair/redPoint/show": {
                User u = me(r);
                boolean red = false;
                for (RepairBill b : st.bills.values()) red |= b.userId.equals(u.userId) && b.isRead == -1;
                return new JsonPrimitive(red);
            }
            default:
                return NO_ROUTE;
        }
    }

    // ---------------------------------------------------------------- account helpers

    private JsonObject sendCode(JsonObject p) throws Fail {
        String acc = need(p, "userName");
        if (!acc.matches("\\+?[0-9]{5,20}") && !acc.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(CODE_REFUSED, "invalid account");
        }
        long now = System.currentTimeMillis();
        String key = acc.toLowerCase(Locale.ROOT) + "|" + i(p, "type", 0);
        Long last = st.codeSentAt.get(key);
        if (last != null && now - last < CODE_INTERVAL_MS) throw new Fail(CODE_REFUSED, "code sent too often, try again later");
        st.codeSentAt.put(key, now);
        Code c = new Code();
        c.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        c.sentAt = now;
        st.codes.put(acc.toLowerCase(Locale.ROOT), c);
        return new JsonObject();
    }

    private void checkCode(String account, String code, boolean consume) throws Fail {
        String key = account.toLowerCase(Locale.ROOT);
        Code c = st.codes.get(key);
        if (c == null || !c.code.equals(code) || System.currentTimeMillis() - c.sentAt > CODE_VALID_MS) {
            throw new Fail(WRONG_CODE, "verification code wrong or expired");
        }
        if (consume) st.codes.remove(key);
    }

    private JsonObject register(JsonObject p) throws Fail {
        String acc = need(p, "userName");
        if (findUser(acc) != null) throw new Fail(ACCOUNT_EXISTS, "account already registered");
        String pwd = need(p, "password");
        checkCode(acc, need(p, "code"), true);
        newUser(acc, pwd, p);
        return new JsonObject();
    }

    private User newUser(String acc, String pwd, JsonObject p) {
        User u = new User();
        u.userId = st.nextId();
        if (acc.contains("@")) u.email = acc; else u.phone = acc;
        u.registerType = acc.contains("@") ? 2 : 1;
        u.userName = acc;
        u.password = pwd;
        u.companyId = s(p, "companyId");
        u.countryId = s(p, "countryId");
        u.os = s(p, "os");
        u.createTime = u.updateTime = CloudStore.now();
        st.users.put(u.userId, u);
        return u;
    }

    private JsonObject login(JsonObject p) throws Fail {
        User u = registered(need(p, "userName"));
        String pwd = need(p, "password");
        if (u.password == null || !u.password.equalsIgnoreCase(pwd)) throw new Fail(WRONG_PASSWORD, "account or password wrong");
        return issueToken(u);
    }

    private JsonObject issueToken(User u) {
        Session s = new Session();
        s.token = uuid();
        s.refresh = uuid();
        s.userId = u.userId;
        st.byToken.put(s.token, s);
        st.byRefresh.put(s.refresh, s);
        return tokenJson(s);
    }

    private static JsonObject tokenJson(Session s) {
        return obj("token", s.token, "refresh_token", s.refresh, "expire_in", 7200);
    }

    private User me(Req r) throws Fail {
        Session s = r.auth == null ? null : st.byToken.get(r.auth);
        User u = s == null ? null : st.users.get(s.userId);
        if (u == null) throw new Fail(TOKEN_INVALID, "token invalid or expired");
        return u;
    }

    private User findUser(String account) {
        for (User u : st.users.values()) if (u.owns(account)) return u;
        return null;
    }

    private User registered(String account) throws Fail {
        User u = findUser(account);
        if (u == null) throw new Fail(NOT_REGISTERED, "account not registered");
        return u;
    }

    private static void applyProfile(User u, JsonObject p) {
        if (s(p, "nickName") != null) u.userName = s(p, "nickName");
        if (i(p, "sex") != null) u.sex = i(p, "sex");
        if (i(p, "height") != null) u.height = i(p, "height");
        try {
            if (s(p, "weight") != null) u.weight = Float.parseFloat(s(p, "weight"));
        } catch (NumberFormatException ignored) {
            // a weight that is not a number leaves the old one
        }
        if (s(p, "birthday") != null) u.birthday = s(p, "birthday");
        if (s(p, "address") != null) u.address = s(p, "address");
        if (s(p, "headImgUrl") != null) u.headImgUrl = s(p, "headImgUrl");
        u.updateTime = CloudStore.now();
    }

    private void deleteUser(User u) {
        st.users.remove(u.userId);
        st.byToken.values().removeIf(s -> s.userId.equals(u.userId));
        st.byRefresh.values().removeIf(s -> s.userId.equals(u.userId));
        st.thirds.removeIf(t -> t.userId.equals(u.userId));
        for (Iterator<Family> it = st.families.values().iterator(); it.hasNext(); ) {
            Family f = it.next();
            f.members.removeIf(m -> m.userId.equals(u.userId));
            boolean anyone = false;
            for (Member m : f.members) anyone |= !m.pending;
            if (!anyone) {
                it.remove();
                for (Device d : st.devices.values()) {
                    if (f.id.equals(d.familyId)) {
                        d.familyId = null;
                        d.roomId = null;
                    }
                }
            }
        }
    }

    private Third third(String thirdId, int type) {
        for (Third t : st.thirds) if (t.thirdId.equals(thirdId) && t.type == type) return t;
        return null;
    }

    private Third thirdOf(String userId, int type) {
        for (Third t : st.thirds) if (t.userId.equals(userId) && t.type == type) return t;
        return null;
    }

    private void bindThird(User u, JsonObject p) throws Fail {
        Third t = new Third();
        t.userId = u.userId;
        t.thirdId = need(p, "thirdId");
        t.type = i(p, "type", 0);
        t.thirdToken = s(p, "thirdToken");
        t.thirdName = s(p, "thirdName");
        t.thirdHeadImg = s(p, "thirdHeadImg");
        st.thirds.removeIf(x -> x.type == t.type && (x.thirdId.equals(t.thirdId) || x.userId.equals(u.userId)));
        st.thirds.add(t);
    }

    private JsonObject slideImage() {
        int w = 300, h = 150, size = 50;
        st.slideX = 60 + random.nextInt(w - size - 70);
        int y = 10 + random.nextInt(h - size - 20);
        BufferedImage src = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = src.createGraphics();
        for (int k = 0; k < 40; k++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.fillRect(random.nextInt(w), random.nextInt(h), 20 + random.nextInt(60), 20 + random.nextInt(40));
        }
        BufferedImage mark = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        mark.createGraphics().drawImage(src.getSubimage(st.slideX, y, size, size), 0, 0, null);
        g.setColor(Color.WHITE);
        g.fillRect(st.slideX, y, size, size);
        g.dispose();
        st.slideX = st.slideX * 1000 / w; // the app reports the slide in thousandths of the width
        return obj("srcImage", png(src), "markImage", png(mark), "locationY", y, "milliY", y * 1000 / h);
    }

    private static String png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonArray domains(Integer type) {
        JsonArray a = new JsonArray();
        if (type == null || type == 0) a.add(obj("domain", url("user"), "type", 0));
        if (type == null || type == 1) a.add(obj("domain", url("device"), "type", 1));
        return a;
    }

    // ---------------------------------------------------------------- family helpers

    private Family joined(Req r, String familyId) throws Fail {
        if (!isJoined(me(r), familyId)) throw new Fail(FAMILY_NOT_FOUND, "family not found");
        return st.families.get(familyId);
    }

    private Family managed(Req r, String familyId) throws Fail {
        Family f = joined(r, familyId);
        if (!isManager(memberOf(f, me(r).userId))) throw new Fail(NO_PERMISSION, "no permission");
        return f;
    }

    private boolean isJoined(User u, String familyId) {
        Family f = st.families.get(familyId);
        Member m = f == null ? null : memberOf(f, u.userId);
        return m != null && !m.pending;
    }

    private static boolean isManager(Member m) {
        return m != null && !m.pending && (m.userType == 0 || m.userType == 3);
    }

    private static Member memberOf(Family f, String userId) {
        for (Member m : f.members) if (m.userId.equals(userId)) return m;
        return null;
    }

    private void join(Family f, String userId, QrInvite q) throws Fail {
        Member m = memberOf(f, userId);
        if (m != null && !m.pending) throw new Fail(ALREADY_MEMBER, "already a member");
        if (m == null) {
            m = new Member();
            m.id = st.nextId();
            m.userId = userId;
            f.members.add(m);
        }
        m.pending = false;
        m.userType = q.userType == 3 ? 1 : q.userType;
        m.inviterId = q.inviterId;
    }

    private Room addRoom(Family f, String name, String image) {
        Room room = new Room();
        room.id = st.nextId();
        room.familyId = f.id;
        room.name = name;
        room.image = image;
        f.rooms.add(room);
        return room;
    }

    private static Room roomIn(Family f, String roomId) {
        for (Room room : f.rooms) if (room.id.equals(roomId)) return room;
        return null;
    }

    private Room room(Req r, String roomId) throws Fail {
        for (Family f : st.families.values()) {
            Room room = roomIn(f, roomId);
            if (room != null) {
                managed(r, f.id);
                return room;
            }
        }
        throw new Fail(ROOM_NOT_FOUND, "room not found");
    }

    private static String locationText(Family f) {
        StringBuilder sb = new StringBuilder();
        if (f.country != null) sb.append(f.country);
        if (f.city != null) sb.append(sb.length() > 0 ? " " : "").append(f.city);
        return sb.length() > 0 ? sb.toString() : f.locationId;
    }

    /** Weather "now" derived from the place text: same place, same weather. */
    private static JsonObject weatherNow(String place) {
        int h = place.hashCode() & 0x7fffffff;
        String[] texts = {"Sunny", "Cloudy", "Overcast", "Rain", "Snow"};
        int code = h % texts.length;
        return obj("code", String.valueOf(code), "text", texts[code], "temperature", String.valueOf((h / 7) % 36 - 5),
                "humidity", String.valueOf((h / 11) % 60 + 30));
    }

    // ---------------------------------------------------------------- device helpers

    private Device deviceByUid(String uid) {
        if (uid == null) return null;
        for (Device d : st.devices.values()) if (d.uid.equals(uid)) return d;
        return null;
    }

    private Device myDevice(Req r, String deviceId, String uid) throws Fail {
        User u = me(r);
        Device d = deviceId != null ? st.devices.get(deviceId) : deviceByUid(uid);
        if (d == null || d.familyId == null || !isJoined(u, d.familyId)) throw new Fail(DEVICE_NOT_FOUND, "device not found");
        return d;
    }

    private List<Device> familyDevices(String familyId, String roomId) {
        List<Device> list = new ArrayList<>();
        for (Device d : st.devices.values()) {
            if (familyId.equals(d.familyId) && (roomId == null || roomId.isEmpty() || roomId.equals(d.roomId))) list.add(d);
        }
        return list;
    }

    private Product product(String id) throws Fail {
        Product p = st.products.get(id);
        if (p == null) throw new Fail(NOT_FOUND, "product not found");
        return p;
    }

    private Task task(Req r, String id) throws Fail {
        Task t = st.tasks.get(id);
        if (t == null) throw new Fail(ITEM_DELETED, "task already deleted");
        myDevice(r, null, t.uid);
        return t;
    }

    /** Applies a list of points {i, t, v} to the device's values (by pointIndex). */
    private void apply(Device d, JsonArray command) {
        Product p = st.products.get(d.productId);
        for (JsonElement e : command) {
            if (!e.isJsonObject()) continue;
            JsonObject c = e.getAsJsonObject();
            Integer index = i(c, "i");
            for (JsonElement pe : p.points) {
                JsonObject pt = pe.getAsJsonObject();
                if (index != null && c.has("v") && index.equals(i(pt, "pointIndex"))) d.values.put(s(pt, "pointName"), plain(c.get("v")));
            }
        }
    }

    private JsonObject pointData(Device d) {
        JsonObject map = new JsonObject();
        for (JsonElement e : st.products.get(d.productId).points) {
            JsonObject pt = e.getAsJsonObject();
            String name = s(pt, "pointName");
            map.add(name, obj("pointIndex", i(pt, "pointIndex"), "type", i(pt, "dataType"), "value", d.values.get(name)));
        }
        return map;
    }

    // ---------------------------------------------------------------- JSON shapes

    private static JsonObject userJson(User u) {
        return obj("userId", u.userId, "userName", u.userName, "phone", u.phone, "email", u.email,
                "companyId", u.companyId, "country", u.countryId, "os", u.os, "createTime", u.createTime,
                "updateTime", u.updateTime, "idc", 0, "province", u.province, "city", u.city, "prefecture", u.prefecture,
                "registerType", u.registerType, "loginAccountType", u.registerType, "userType", 2,
                "appUserInfo", obj("sex", u.sex, "height", u.height, "weight", u.weight, "birthday", u.birthday,
                        "address", u.address, "headImgUrl", u.headImgUrl),
                "registryAreaInfo", obj("countryId", u.countryId));
    }

    private JsonObject familyJson(Family f, Member m) {
        JsonObject o = obj("id", f.id, "familyName", f.name, "roomNum", f.rooms.size(), "userType", m.userType,
                "flag", m.pending ? 2 : m.userType == 3 ? 0 : 1, "longitude", f.longitude, "latotide", f.latitude, "createTime", f.createTime);
        if (m.pending) {
            User inviter = st.users.get(m.inviterId);
            put(o, "inviteId", m.id);
            put(o, "sender", inviter == null ? null : inviter.userName);
        }
        return o;
    }

    private JsonObject memberJson(Family f, Member m) {
        User u = st.users.get(m.userId);
        return obj("id", m.id, "userId", m.userId, "familyId", f.id, "userName", u == null ? null : u.userName,
                "nickNameInFamily", m.nickName, "phone", u == null ? null : u.phone, "email", u == null ? null : u.email,
                "headImgUrl", u == null ? null : u.headImgUrl, "userType", m.pending ? 2 : m.userType);
    }

    private JsonObject roomJson(Room room) {
        return obj("id", room.id, "familyId", room.familyId, "roomName", room.name, "image", room.image,
                "deviceNum", familyDevices(room.familyId, room.id).size());
    }

    private JsonObject deviceJson(Device d) {
        Product p = st.products.get(d.productId);
        Family f = d.familyId == null ? null : st.families.get(d.familyId);
        Room room = f == null ? null : roomIn(f, d.roomId);
        return obj("id", d.id, "gatewayUid", d.uid, "extAddr", d.mac, "SN", d.uid, "deviceType", 0, "deviceNo", "",
                "deviceName", d.name, "productId", d.productId, "model", p.productCode, "online", d.online ? 1 : 0,
                "roomId", room == null ? null : room.id, "roomName", room == null ? null : room.name,
                "lineType", p.lineType, "deviceFields", obj("online", d.online ? 1 : 0), "pointDataMap", pointData(d),
                "version", d.version, "deviceVersions", d.versions.deepCopy(), "supportGroup", 1, "currentGroup", false);
    }

    private static JsonObject productJson(Product p) {
        return obj("id", p.id, "name", p.name, "productCode", p.productCode, "productTypeId", p.typeId,
                "lineType", p.lineType, "title", false);
    }

    private JsonObject sceneJson(Scene sc) {
        JsonArray acts = new JsonArray();
        for (String id : sc.actionIds) {
            Action a = st.actions.get(id);
            if (a != null) acts.add(actionJson(a, acts.size()));
        }
        return obj("id", sc.id, "familyId", sc.familyId, "sceneName", sc.name, "pic", sc.pic, "isLink", sc.isLink,
                "createTime", sc.createTime, "sceneActions", acts);
    }

    private JsonObject actionJson(Action a, int sort) {
        Device d = deviceByUid(a.uid);
        Scene target = a.sceneId == null ? null : st.scenes.get(a.sceneId);
        return obj("id", a.id, "uid", a.uid, "actionType", a.actionType, "command", a.command,
                "delay", a.delay == null ? -1 : a.delay, "deviceName", d == null ? null : d.name,
                "sceneId", a.sceneId, "sceneName", a.actionType == 1 && target != null ? target.name : null, "sort", sort);
    }

    private JsonObject linkageJson(Linkage l) {
        JsonArray acts = new JsonArray(), inputs = new JsonArray();
        for (String id : l.actionIds) {
            Action a = st.actions.get(id);
            if (a != null) acts.add(actionJson(a, acts.size()));
        }
        for (String id : l.conditionIds) {
            Condition c = st.conditions.get(id);
            if (c != null) inputs.add(conditionJson(c, inputs.size()));
        }
        return obj("id", l.id, "familyId", l.familyId, "linkName", l.name, "pic", l.pic, "conditionType", l.conditionType,
                "enable", l.enable, "createTime", l.createTime, "linkageActions", acts, "linkageInputs", inputs);
    }

    private JsonObject conditionJson(Condition c, int sort) {
        Device d = deviceByUid(c.uid);
        JsonObject o = obj("id", c.id, "uid", c.uid, "inputType", c.inputType, "compareType", c.compareType,
                "inputIndex", c.inputIndex, "inputValue", c.inputValue, "indexInfo", c.indexInfo,
                "cron", c.inputType == 1 ? c.inputValue : null, "deviceName", d == null ? null : d.name, "sort", sort);
        if (d != null && c.inputIndex != null) {
            for (JsonElement e : st.products.get(d.productId).points) {
                JsonObject pt = e.getAsJsonObject();
                if (c.inputIndex.equals(i(pt, "pointIndex"))) {
                    for (String k : new String[]{"pointAttribute", "pointName", "maxValue", "minValue", "unit", "dataPointEnums"}) {
                        if (pt.has(k)) o.add(k, pt.get(k).deepCopy());
                    }
                }
            }
        }
        return o;
    }

    private static void editCondition(Condition c, JsonObject p) {
        c.inputType = i(p, "inputType", c.inputType);
        c.compareType = i(p, "compareType", c.compareType);
        if (i(p, "inputIndex") != null) c.inputIndex = i(p, "inputIndex");
        if (s(p, "inputValue") != null) c.inputValue = s(p, "inputValue");
        if (s(p, "indexInfo") != null) c.indexInfo = s(p, "indexInfo");
    }

    private Scene scene(Req r, String id) throws Fail {
        Scene sc = st.scenes.get(id);
        if (sc == null) throw new Fail(ITEM_DELETED, "scene already deleted");
        joined(r, sc.familyId);
        return sc;
    }

    private Linkage linkage(Req r, String id) throws Fail {
        Linkage l = st.linkages.get(id);
        if (l == null) throw new Fail(ITEM_DELETED, "linkage already deleted");
        joined(r, l.familyId);
        return l;
    }

    /**
     * The messages the user sees of the kind the path names ("/device...", "/family...", else
     * system), of the device or family the parameters give (all of them without one), oldest first.
     */
    private List<Message> messages(User u, String path, JsonObject p) {
        String kind = path.startsWith("/device") ? "device" : path.startsWith("/family") ? "family" : "system";
        String target = "device".equals(kind) ? s(p, "deviceId") : "family".equals(kind) ? s(p, "familyId") : null;
        List<Message> out = new ArrayList<>();
        for (Message m : st.messages.values()) {
            if (m.kind.equals(kind) && visible(u, m) && (target == null || target.isEmpty() || target.equals(m.targetId))) out.add(m);
        }
        return out;
    }

    private boolean visible(User u, Message m) {
        if (m.deletedBy.contains(u.userId)) return false;
        switch (m.kind) {
            case "device": {
                Device d = st.devices.get(m.targetId);
                return d != null && d.familyId != null && isJoined(u, d.familyId);
            }
            case "family":
                return isJoined(u, m.targetId);
            default:
                return m.targetId == null || m.targetId.equals(u.userId) || u.owns(m.targetId);
        }
    }

    private static JsonObject messageJson(Message m, User u) {
        return obj("id", m.id, "title", m.title, "text", m.content, "content", m.content, "time", m.time,
                "isRead", m.readBy.contains(u.userId) ? 1 : 0,
                "deviceId", "device".equals(m.kind) ? m.targetId : null, "familyId", "family".equals(m.kind) ? m.targetId : null);
    }

    private RepairBill bill(User u, String id) throws Fail {
        RepairBill b = st.bills.get(id);
        if (b == null || !b.userId.equals(u.userId)) throw new Fail(NOT_FOUND, "repair bill not found");
        return b;
    }

    private JsonObject billJson(RepairBill b) {
        Map<String, String> f = b.fields;
        Device d = f.get("deviceId") != null ? st.devices.get(f.get("deviceId")) : null;
        if (d == null && f.get("mac") != null) {
            for (Device x : st.devices.values()) if (f.get("mac").equalsIgnoreCase(x.mac)) d = x;
        }
        Product p = d == null ? null : st.products.get(d.productId);
        JsonArray images = new JsonArray();
        for (String img : b.images) images.add(obj("imagePath", img));
        return obj("id", b.id, "linkman", first(f, "linkman", "userName"), "phone", f.get("phone"),
                "addr", first(f, "addr", "address"), "addrDetail", f.get("addrDetail"),
                "deviceId", d != null ? d.id : f.get("deviceId"), "deviceName", d == null ? null : d.name,
                "productName", p == null ? null : p.name, "faultDesc", first(f, "faultDesc", "problem"),
                "notes", f.get("notes"), "createTime", b.createTime, "status", b.status, "isRead", b.isRead,
                "repairProcessFlow", obj("updateTime", b.updateTime, "processInfo", b.processInfo), "images", images);
    }

    // ---------------------------------------------------------------- small JSON helpers

    private static String first(Map<String, String> m, String a, String b) {
        return m.get(a) != null ? m.get(a) : m.get(b);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(JsonObject o, String k) throws Fail {
        String v = s(o, k);
        if (v == null || v.isEmpty()) throw new Fail(BAD_PARAM, "missing parameter: " + k);
        return v;
    }

    static Integer i(JsonObject o, String k) {
        String v = s(o, k);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int i(JsonObject o, String k, int def) {
        Integer v = i(o, k);
        return v == null ? def : v;
    }

    /** A JSON array of strings, or a "a,b" string, as a list. */
    private static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
        } else {
            for (String x : e.getAsString().split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        }
        return out;
    }

    /** A primitive as text; integral numbers without ".0". */
    private static String plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double v = e.getAsDouble();
            if (v == Math.rint(v) && !Double.isInfinite(v)) return Long.toString((long) v);
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) put(o, (String) kv[k], kv[k + 1]);
        return o;
    }

    private static void put(JsonObject o, String k, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, v.toString());
    }

    private static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e.deepCopy());
        return a;
    }

    /** {list, total, pageNum, pageSize}; without a positive pageSize the whole list is one page. */
    private static JsonObject page(List<? extends JsonElement> all, JsonObject p) {
        int num = Math.max(1, i(p, "pageNum", 1)), size = i(p, "pageSize", 0);
        JsonArray list = new JsonArray();
        int from = size > 0 ? (num - 1) * size : 0, to = size > 0 ? Math.min(all.size(), from + size) : all.size();
        for (int k = from; k < to; k++) list.add(all.get(k));
        return obj("list", list, "total", all.size(), "pageNum", num, "pageSize", size > 0 ? size : all.size());
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
