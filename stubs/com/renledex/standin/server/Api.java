/*
 * Part of the stand-in for the app's HTTP server (see StandInServer): the endpoints and the state
 * they work on (accounts, sessions, devices, scenes, clocks, sleep data, remarks, friends, messages,
 * feedback, music collections, uploaded logs), all in memory. Every reply is computed from the request and this
 * state, or from the catalogue (Catalogue) for the read-only content.
 */
package com.renledex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public class Api {

    // statuses the app handles by number (shared/gaps/network.md §3); any other non-zero one shows msg
    public static final int OK = 0;
    public static final int ERR_NO_ACCOUNT = 2003;      // login: no such account
    public static final int ERR_REGISTERED = 2009;      // account already registered
    public static final int ERR_CODE_SENT = 2014;       // a code was sent less than a minute ago
    public static final int ERR_PASSWORD = 2017;        // login: wrong password
    public static final int ERR_PARAM = 1001;           // a required field is missing or not a number
    public static final int ERR_SESSION = 1002;         // no or unknown session
    public static final int ERR_NOT_FOUND = 1003;
    public static final int ERR_CODE = 1004;            // wrong verification code
    public static final int ERR_REFUSED = 1005;         // request not allowed in the current state
    public static final int ERR_SERVER = 1500;

    static final int HISTORY_PAGE_SIZE = 10;
    static final int REMARK_PAGE_SIZE = 20;
    static final long CODE_RESEND_MS = 60_000L;

    // ------------------------------------------------------------------------------------------
    // request / reply

    public static class Req {
        public String method;
        public String path;
        public String base;                 // "http://host:port" as the client addressed us
        public String sessionId;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();
    }

    public static class Reply {
        public int status;
        public String msg;
        public JsonElement data;
        public String newSessionId;

        Reply(int status, String msg, JsonElement data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    interface Handler {
        Object handle(Req r) throws ApiError;
    }

    // ------------------------------------------------------------------------------------------
    // state

    static class Account {
        int userId;
        String email = "", mobile = "", password = "", nickname = "", birthday = "", avatar = "";
        int gender, height, weight, emailStatus, mobileStatus;
        final JsonObject ext = new JsonObject();
        final List<JsonObject> platforms = new ArrayList<JsonObject>();
        final LinkedHashMap<String, JsonObject> devices = new LinkedHashMap<String, JsonObject>();
        final Map<String, JsonObject> nightLights = new HashMap<String, JsonObject>();
        final Map<String, LinkedHashMap<String, JsonObject>> gestures = new HashMap<String, LinkedHashMap<String, JsonObject>>();
        final Map<String, JsonObject> autoStart = new HashMap<String, JsonObject>();
        final LinkedHashMap<String, JsonObject> sleepHelperConfigs = new LinkedHashMap<String, JsonObject>();
        JsonObject scene;
        final TreeMap<Long, JsonObject> sceneClocks = new TreeMap<Long, JsonObject>();
        final TreeMap<Long, JsonObject> smartClocks = new TreeMap<Long, JsonObject>();
        final JsonObject remind = new JsonObject();
        final JsonObject timing = new JsonObject();
        final TreeMap<Integer, JsonObject> history = new TreeMap<Integer, JsonObject>();
        final TreeMap<Integer, JsonObject> remarks = new TreeMap<Integer, JsonObject>();
        final LinkedHashSet<Integer> friends = new LinkedHashSet<Integer>();
        final LinkedHashSet<Integer> requestsIn = new LinkedHashSet<Integer>();
        final Map<Integer, String> friendRemarks = new HashMap<Integer, String>();
        final List<JsonObject> messages = new ArrayList<JsonObject>();
        final List<JsonObject> collections = new ArrayList<JsonObject>();
        final Map<String, Long> selectedAlbums = new HashMap<String, Long>();
        int timezone;
        final Map<String, byte[]> avatarFiles = new HashMap<String, byte[]>();
    }

    static class PendingCode {
        String code;
        long sentAt;
    }

    private final Catalogue cat;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Map<String, PendingCode> codes = new HashMap<String, PendingCode>();
    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    private final List<JsonObject> logs = new ArrayList<JsonObject>();
    private final List<JsonObject> systemMessages = new ArrayList<JsonObject>();
    private final Random random = new Random();
    private int nextUserId = 10001;
    private long nextSeq = 1;
    private int nextMessageId = 1;

    public Api(Catalogue cat) {
        this.cat = cat;
        for (JsonElement e : cat.array("messages")) {
            JsonObject m = message(0, e.getAsJsonObject().get("title").getAsString(),
                    e.getAsJsonObject().get("description").getAsString());
            m.addProperty("type", e.getAsJsonObject().get("type").getAsInt());
            m.addProperty("classification", e.getAsJsonObject().get("classification").getAsInt());
            m.addProperty("contentStatus", e.getAsJsonObject().get("contentStatus").getAsInt());
            if (e.getAsJsonObject().has("content")) { // the text a text message (contentStatus 2) shows
                m.addProperty("content", e.getAsJsonObject().get("content").getAsString());
            }
            systemMessages.add(m);
        }
        routes();
    }

    public synchronized Reply dispatch(Req r) {
        Handler h = routes.get(r.path);
        if (h == null) {
            return new Reply(ERR_NOT_FOUND, "no such endpoint: " + r.path, null);
        }
        try {
            Object out = h.handle(r);
            if (out instanceof Reply) {
                return (Reply) out;
            }
            return new Reply(OK, "", (JsonElement) out);
        } catch (ApiError e) {
            return new Reply(e.status, e.getMessage(), null);
        }
    }

    /** Bytes of a served file (/files/...), or null. */
    public synchronized byte[] file(String rel) {
        if (rel.startsWith("avatar/")) {
            for (Account a : accounts.values()) {
                byte[] b = a.avatarFiles.get(rel);
                if (b != null) return b;
            }
            return null;
        }
        return cat.file(rel);
    }

    // ------------------------------------------------------------------------------------------
    // routes

    private void route(String path, Handler h) {
        routes.put(path, h);
    }

    private void routes() {
        // accounts
        route("/pro/account/register/code", this::registerCode);
        route("/pro/account/user/exist", r -> obj("exist", findAccount(need(r, "username")) != null));
        route("/pro/account/user/code/check", this::codeCheck);
        route("/pro/account/register", this::register);
        route("/pro/account/login", this::login);
        route("/pro/account/third/login", this::thirdLogin);
        route("/pro/account/pwd/forget/setp1", this::forgetStep1);
        route("/pro/account/pwd/forget/setp2", this::forgetStep2);
        route("/pro/account/pwd/reset", this::resetPassword);
        route("/pro/account/user/edit", this::editUser);
        route("/pro/account/user/ext/edit", this::editUserExt);
        route("/pro/account/user/ext", this::userExt);
        route("/pro/account/user/avator", this::uploadAvatar);
        route("/pro/account/timezone", this::timezone);
        route("/pro/account/user/bind/step1", this::bindStep1);
        route("/pro/account/user/bind/step2", this::bindStep2);
        route("/pro/account/user/unbind", this::unbindAccount);
        route("/pro/account/third/bind", this::thirdBind);
        route("/pro/account/third/unbind", this::thirdUnbind);
        route("/pro/account/channel/ad", this::channelAd);
        // friends, messages, feedback, app info
        route("/pro/account/user/search", this::searchUser);
        route("/pro/account/friend/request/v2", this::friendRequest);
        route("/pro/account/friend/del", this::friendDelete);
        route("/pro/account/friend/list", r -> obj("friends", friendList(me(r))));
        route("/pro/account/friend/request/list", this::friendRequestList);
        route("/pro/account/friend/agree", r -> friendAnswer(r, true));
        route("/pro/account/friend/ignore", r -> friendAnswer(r, false));
        route("/pro/account/friend/remark", this::friendRemark);
        route("/pro/message/list", this::messageList);
        route("/pro/feedback/upload", this::feedbackUpload);
        // the log service: the app's action (trace) logs and crash reports
        route("/log-service/z1/log-op.do", r -> logUpload(r, "op"));
        route("/log-service/z1/log-error.do", r -> logUpload(r, "err"));
        route("/pro/version/update/v2", this::versionUpdate);
        route("/pro/other/description", this::description);
        route("/pro/other/banner", this::banner);
        route("/pro/other/multi", this::composite);
        // devices
        route("/pro/account/device/info", r -> deviceList(me(r)));
        route("/pro/account/device/bind", this::deviceBind);
        route("/pro/account/device/unbind", this::deviceUnbind);
        route("/pro/account/device/version", this::deviceVersion);
        route("/pro/account/device/detail", this::deviceDetail);
        route("/pro/account/device/wifi", this::deviceWifi);
        route("/pro/config/device/setting/info/v2", this::gestureInfo);
        route("/pro/config/device/setting/update", this::gestureUpdate);
        route("/pro/scene/nightlight/get", this::nightLightGet);
        route("/pro/scene/nightlight/update", this::nightLightUpdate);
        route("/pro/scene/config/info", this::autoStartGet);
        route("/pro/scene/config/reston", r -> autoStartSet(r, false));
        route("/pro/scene/config/milky", r -> autoStartSet(r, true));
        route("/pro/scene/device/config", this::sceneDeviceConfig);
        route("/pro/scene/config/nox", this::sleepHelperConfigSet);
        route("/pro/scene/config/mobile", this::sleepHelperConfigSet);
        // scenes, clocks, reminders, music list
        route("/pro/scene/info", r -> sceneInfo(me(r)));
        route("/pro/scene/update", this::sceneUpdate);
        route("/pro/scene/clock/add", this::clockAdd);
        route("/pro/scene/clock/get", r -> clockList(me(r)));
        route("/pro/scene/clock/update", this::clockUpdate);
        route("/pro/scene/clock/del", this::clockDelete);
        route("/pro/account/sleep/remind", this::sleepConfig);
        route("/pro/account/sleep/remind/replace", this::remindReplace);
        route("/pro/account/sleep/clock/repalce", this::smartClockReplace);
        route("/pro/account/sleep/clock/del", this::smartClockDelete);
        route("/pro/account/sleep/timing/se/replace", this::timingReplace);
        route("/pro/config/music", this::musicList);
        // sleep data
        route("/pro/data/history", this::historyDownload);
        route("/pro/data/history/demo", this::historyDemo);
        route("/pro/data/history/count", this::historyCount);
        route("/pro/data/history/upload", this::historyUpload);
        route("/pro/data/remark", this::remarkDownload);
        route("/pro/data/remark/upload", this::remarkUpload);
        route("/pro/data/advicecomment/v2", this::adviceComment);
        // discovery host
        route("/app-discovery/music/recommends", this::recommends);
        route("/app-discovery/music/collection", this::collect);
        route("/app-discovery/music/collections", this::collections);
        route("/app-discovery/music/removeCollection", this::removeCollection);
        route("/app-discovery/discovery/slide/info", this::slides);
        route("/app-discovery/discovery/article/index", this::news);
        route("/app-discovery/musicAlbum/albums2", this::albums);
        route("/app-discovery/musicAlbum/updateSelectedAlbum", this::selectAlbum);
        route("/app-discovery/musicAlbum/localMusic", this::localMusic);
        route("/app-discovery/musicAlbum/channelMusic", this::channelMusic);
        route("/app-discovery/tutorial/summary2", this::tutorials);
        route("/app-discovery/tutorial/detail2", this::tutorialDetail);
        // the first versions of the last three (constants in WebUrlConfig) answer alike
        route("/app-discovery/musicAlbum/albums", this::albums);
        route("/app-discovery/tutorial/summary", this::tutorials);
        route("/app-discovery/tutorial/detail", this::tutorialDetail);
    }

    // ------------------------------------------------------------------------------------------
    // helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) {
            o.add(k, com.google.gson.JsonNull.INSTANCE);
        } else if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else {
            o.addProperty(k, v.toString());
        }
    }

    /** A form value as JSON: integers as numbers, anything else as a string. */
    static JsonPrimitive value(String s) {
        if (s.matches("-?\\d{1,18}")) {
            return new JsonPrimitive(Long.parseLong(s));
        }
        return new JsonPrimitive(s);
    }

    static String need(Req r, String k) throws ApiError {
        String v = r.params.get(k);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(ERR_PARAM, "missing field: " + k);
        }
        return v.trim();
    }

    static long needLong(Req r, String k) throws ApiError {
        String v = need(r, k);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new ApiError(ERR_PARAM, "not a number: " + k);
        }
    }

    static int needInt(Req r, String k) throws ApiError {
        return (int) needLong(r, k);
    }

    static String opt(Req r, String k, String def) {
        String v = r.params.get(k);
        return v == null ? def : v.trim();
    }

    static int optInt(Req r, String k, int def) {
        String v = r.params.get(k);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return (int) Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int getInt(JsonObject o, String k, int def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static String getStr(JsonObject o, String k, String def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private Account me(Req r) throws ApiError {
        Integer id = r.sessionId == null ? null : sessions.get(r.sessionId);
        Account a = id == null ? null : accounts.get(id);
        if (a == null) {
            throw new ApiError(ERR_SESSION, "not logged in");
        }
        return a;
    }

    private Account meOrNull(Req r) {
        Integer id = r.sessionId == null ? null : sessions.get(r.sessionId);
        return id == null ? null : accounts.get(id);
    }

    private Account findAccount(String username) {
        if (username == null) return null;
        String u = username.trim();
        for (Account a : accounts.values()) {
            if (!u.isEmpty() && (u.equalsIgnoreCase(a.email) || u.equals(a.mobile) || ("+86 " + u).equals(a.mobile))) {
                return a;
            }
        }
        return null;
    }

    private static boolean isPhoneType(String type) {
        return "2".equals(type);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Reply withSession(Account a, JsonElement data) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, a.userId);
        Reply rep = new Reply(OK, "", data);
        rep.newSessionId = sid;
        return rep;
    }

    private String url(Req r, String rel) {
        return r.base + rel;
    }

    // ------------------------------------------------------------------------------------------
    // verification codes

    private String issueCode(String username, String purpose) throws ApiError {
        String key = purpose + "|" + username;
        PendingCode p = codes.get(key);
        long now = System.currentTimeMillis();
        if (p != null && now - p.sentAt < CODE_RESEND_MS) {
            throw new ApiError(ERR_CODE_SENT, "a code was sent already, please wait a minute");
        }
        p = new PendingCode();
        p.code = String.format("%04d", random.nextInt(10000)); // the app's code fields take 4 digits
        p.sentAt = now;
        codes.put(key, p);
        StandInServer.logCode(username, p.code, purpose);
        return p.code;
    }

    private void checkCode(String username, String purpose, String code, boolean consume) throws ApiError {
        PendingCode p = codes.get(purpose + "|" + username);
        if (p == null || !p.code.equals(code)) {
            throw new ApiError(ERR_CODE, "wrong verification code");
        }
        if (consume) {
            codes.remove(purpose + "|" + username);
        }
    }

    /** The purpose under which a code for this username was last issued ("register", "forget" or "bind"). */
    private String purposeOf(String username) {
        String best = null;
        long at = -1;
        for (Map.Entry<String, PendingCode> e : codes.entrySet()) {
            int i = e.getKey().indexOf('|');
            if (e.getKey().substring(i + 1).equals(username) && e.getValue().sentAt > at) {
                at = e.getValue().sentAt;
                best = e.getKey().substring(0, i);
            }
        }
        return best;
    }

    // ------------------------------------------------------------------------------------------
    // accounts

    private Object registerCode(Req r) throws ApiError {
        String username = need(r, "username");
        need(r, "type");
        if (findAccount(username) != null) {
            throw new ApiError(ERR_REGISTERED, "this account is registered already");
        }
        issueCode(username, "register");
        return null;
    }

    private Object codeCheck(Req r) throws ApiError {
        String username = need(r, "username");
        String code = need(r, "code");
        String purpose = purposeOf(username);
        if (purpose == null) {
            throw new ApiError(ERR_CODE, "no code was sent to this account");
        }
        checkCode(username, purpose, code, false);
        return null;
    }

    private Object register(Req r) throws ApiError {
        String username = need(r, "username");
        String password = need(r, "password");
        String type = need(r, "type");
        if (findAccount(username) != null) {
            throw new ApiError(ERR_REGISTERED, "this account is registered already");
        }
        String code = opt(r, "code", "");
        if (isPhoneType(type) || !code.isEmpty()) {
            checkCode(username, "register", code, true);
        }
        Account a = new Account();
        a.userId = nextUserId++;
        a.password = password;
        if (isPhoneType(type)) {
            a.mobile = username;
            a.mobileStatus = 1;
        } else {
            a.email = username;
            a.emailStatus = code.isEmpty() ? 0 : 1;
        }
        a.nickname = username.contains("@") ? username.substring(0, username.indexOf('@'))
                : "user" + username.substring(Math.max(0, username.length() - 4));
        initAccount(a);
        accounts.put(a.userId, a);
        JsonObject data = obj("user", userJson(a, null), "system", system(r), "serverInfo", obj("api", r.base));
        return withSession(a, data);
    }

    private void initAccount(Account a) {
        a.ext.addProperty("temperatureType", 1);
        a.ext.addProperty("heightType", 1);
        a.ext.addProperty("weightType", 1);
        a.ext.addProperty("timeType", 24);
        a.ext.addProperty("sleepFlag", 0);
        a.ext.addProperty("sleepStarttime", "22:30");
        a.ext.addProperty("sleepEndtime", "7:00");
        a.ext.addProperty("wifiName", "");
        a.remind.addProperty("flag", 0);
        a.remind.addProperty("weekday", 127);
        a.remind.addProperty("hour", 22);
        a.remind.addProperty("minute", 0);
        a.timing.addProperty("flag", 0);
        a.timing.addProperty("weekday", 127);
        a.timing.addProperty("startHour", 22);
        a.timing.addProperty("startMinute", 30);
        a.timing.addProperty("endHour", 7);
        a.timing.addProperty("endMinute", 0);
        // scene 100 with the phone in every role, and the phone's sleep-aid config
        String phone = String.valueOf(a.userId);
        JsonArray devs = new JsonArray();
        for (String role : new String[]{"monitor", "sleepAid", "clock"}) {
            devs.add(obj("sceneId", 100, "sceneSubId", 0, "deviceId", phone, "deviceType", -1, "deviceRole", role));
        }
        a.scene = obj("seqid", nextSeq++, "userId", a.userId, "sceneId", 100, "sceneSubId", 0, "devices", devs);
        a.sleepHelperConfigs.put("-1:" + phone, defaultSleepHelperConfig(a, phone, -1));
        // the phone's alarm (the clock role), which the app only ever updates by its seqid:
        // 08:00 every day, snooze, smart wake 20 min before, ringtone 2
        long clock = nextSeq++;
        a.sceneClocks.put(clock, obj("seqid", clock, "userId", a.userId, "sceneId", 100, "deviceId", phone,
                "deviceType", -1, "startHour", 8, "startMinute", 0, "isOpen", 1, "flag", 1, "weekday", 127,
                "cycle", 0, "lazy", 9, "volum", 12, "lightIntensity", 100, "oscillatorFlag", 0, "smartFlag", 1,
                "smartOffset", 20, "musicSeqid", 2, "musicChannel", 0, "createDate", now(), "updateDate", now()));
        for (JsonElement e : cat.array("albums")) {
            JsonObject al = e.getAsJsonObject();
            if (al.has("default") && al.get("default").getAsBoolean()) {
                a.selectedAlbums.put("-1", al.get("albumId").getAsLong());
            }
        }
    }

    private JsonObject defaultSleepHelperConfig(Account a, String deviceId, int deviceType) {
        JsonObject c = obj("seqid", nextSeq++, "userId", a.userId, "sceneId", 100, "sceneSubId", 0,
                "deviceId", deviceId, "deviceType", deviceType,
                "musicFlag", 1, "musicSeqid", 1, "musicFrom", 0, "volume", 12,
                "sleepAidingflag", 1, "smartStopFlag", 1, "aidingTime", 45);
        if (deviceType == 2 || deviceType == 11 || deviceType == 12) {
            put(c, "lightFlag", 1);
            put(c, "lightIntensity", 30);
            put(c, "lightRGB", "255,140,0");
            put(c, "lightW", 0);
        }
        return c;
    }

    /** The user object of the login reply and friend lists; remarkName is the viewer's remark for that user. */
    private JsonObject userJson(Account a, Account viewer) {
        String remark = viewer == null ? "" : viewer.friendRemarks.getOrDefault(a.userId, "");
        return obj("userId", a.userId, "email", a.email, "emailStatus", a.emailStatus, "nickname", a.nickname,
                "remarkName", remark, "gender", a.gender, "height", a.height, "weight", a.weight,
                "birthday", a.birthday, "mobile", a.mobile, "mobileStatus", a.mobileStatus, "avatar", a.avatar);
    }

    private JsonObject system(Req r) {
        JsonObject s = cat.object("system");
        JsonObject o = obj("sleepSystem", getStr(s, "sleepSystem", "true"), "chunyu3.0", getStr(s, "chunyu3.0", "false"),
                "wenjuan", url(r, getStr(s, "wenjuanPage", "/h5/survey.html")),
                "describe", getStr(cat.data, "descriptionVersion", "1"),
                "smplan", getStr(s, "smplan", "false"), "xmly", getStr(s, "xmly", "false"),
                "adviceCommentVersion", String.valueOf(getInt(cat.object("adviceComment"), "version", 0)));
        return o;
    }

    private JsonObject loginData(Req r, Account a) {
        int newestMsgId = optInt(r, "newestMsgId", 0);
        int unread = 0;
        for (JsonObject m : messagesOf(a)) {
            if (m.get("id").getAsInt() > newestMsgId) unread++;
        }
        JsonArray platforms = new JsonArray();
        for (JsonObject p : a.platforms) platforms.add(p.deepCopy());
        JsonObject userExt = a.ext.deepCopy();
        userExt.remove("wifiName");
        return obj("user", userJson(a, null), "userExt", userExt, "system", system(r),
                "serverInfo", obj("api", r.base), "unReadMessage", unread,
                "unReadFriendRequest", a.requestsIn.size(), "friends", friendList(a),
                "members", new JsonArray(), "thirdPlatform", platforms, "deviceVersions", deviceVersions(r, null));
    }

    private Object login(Req r) throws ApiError {
        String username = need(r, "username");
        String password = need(r, "password");
        Account a = findAccount(username);
        if (a == null) {
            throw new ApiError(ERR_NO_ACCOUNT, "no such account");
        }
        if (!a.password.equals(password)) {
            throw new ApiError(ERR_PASSWORD, "wrong password");
        }
        return withSession(a, loginData(r, a));
    }

    private Object thirdLogin(Req r) throws ApiError {
        String uid = need(r, "uid");
        int platform = optInt(r, "thirdPlatform", 100);
        Account a = null;
        for (Account x : accounts.values()) {
            for (JsonObject p : x.platforms) {
                if (uid.equals(getStr(p, "uid", "")) && getInt(p, "platform", 0) == platform) a = x;
            }
        }
        boolean first = false;
        if (a == null) {
            first = true;
            a = new Account();
            a.userId = nextUserId++;
            a.nickname = opt(r, "nickname", "user" + a.userId);
            initAccount(a);
            a.platforms.add(platformJson(r, a, uid, platform));
            accounts.put(a.userId, a);
        }
        JsonObject data = loginData(r, a);
        put(data, "firstLogin", first);
        put(data, "fistLogin2", false);
        return withSession(a, data);
    }

    private JsonObject platformJson(Req r, Account a, String uid, int platform) {
        return obj("account", opt(r, "nickname", ""), "createTime", now(), "nickname", opt(r, "nickname", ""),
                "otherInfo", opt(r, "otherInfo", ""), "platform", platform, "uid", uid, "userId", a.userId);
    }

    private Object forgetStep1(Req r) throws ApiError {
        String username = need(r, "username");
        if (findAccount(username) == null) {
            throw new ApiError(ERR_NO_ACCOUNT, "no such account");
        }
        issueCode(username, "forget");
        return null;
    }

    private Object forgetStep2(Req r) throws ApiError {
        String username = need(r, "username");
        String code = need(r, "code");
        String password = need(r, "password");
        Account a = findAccount(username);
        if (a == null) {
            throw new ApiError(ERR_NO_ACCOUNT, "no such account");
        }
        checkCode(username, "forget", code, true);
        a.password = password;
        return null;
    }

    private Object resetPassword(Req r) throws ApiError {
        Account a = me(r);
        String old = need(r, "password");
        String n1 = need(r, "newPassword");
        String n2 = opt(r, "newPassword2", n1);
        if (!a.password.equals(old)) {
            throw new ApiError(ERR_PASSWORD, "wrong password");
        }
        if (!n1.equals(n2)) {
            throw new ApiError(ERR_PARAM, "the two new passwords differ");
        }
        a.password = n1;
        return null;
    }

    private Object editUser(Req r) throws ApiError {
        Account a = me(r);
        boolean any = false;
        if (r.params.containsKey("nickname")) { a.nickname = need(r, "nickname"); any = true; }
        if (r.params.containsKey("birthday")) { a.birthday = opt(r, "birthday", ""); any = true; }
        if (r.params.containsKey("gender")) { a.gender = needInt(r, "gender"); any = true; }
        if (r.params.containsKey("height")) { a.height = needInt(r, "height"); any = true; }
        if (r.params.containsKey("weight")) { a.weight = needInt(r, "weight"); any = true; }
        if (!any) {
            throw new ApiError(ERR_PARAM, "missing field: one of gender, nickname, birthday, height, weight");
        }
        return userJson(a, null);
    }

    private static final String[] EXT_KEYS = {"timeType", "temperatureType", "heightType", "weightType",
            "sleepFlag", "sleepStarttime", "sleepEndtime"};

    private Object editUserExt(Req r) throws ApiError {
        Account a = me(r);
        boolean any = false;
        for (String k : EXT_KEYS) {
            if (r.params.containsKey(k)) {
                a.ext.add(k, value(need(r, k)));
                any = true;
            }
        }
        if (!any) {
            throw new ApiError(ERR_PARAM, "missing field: one of timeType, temperatureType, heightType, weightType");
        }
        return null;
    }

    private Object userExt(Req r) throws ApiError {
        Account a = me(r);
        JsonObject o = a.ext.deepCopy();
        // the Wi-Fi name of the user's Wi-Fi Nox, when one is bound
        for (JsonObject d : a.devices.values()) {
            if (!getStr(d, "wifiName", "").isEmpty()) o.addProperty("wifiName", getStr(d, "wifiName", ""));
        }
        return o;
    }

    private Object uploadAvatar(Req r) throws ApiError {
        Account a = me(r);
        if (r.files.isEmpty()) {
            throw new ApiError(ERR_PARAM, "missing field: file");
        }
        String field = r.files.keySet().iterator().next();
        String name = r.fileNames.get(field);
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String rel = "avatar/" + a.userId + "_" + (a.avatarFiles.size() + 1) + ext;
        a.avatarFiles.put(rel, r.files.get(field));
        a.avatar = url(r, "/files/" + rel);
        return obj("filePath", a.avatar);
    }

    private Object timezone(Req r) throws ApiError {
        Account a = me(r);
        a.timezone = optInt(r, "timezone", a.timezone);
        return null;
    }

    private Object bindStep1(Req r) throws ApiError {
        me(r);
        String username = need(r, "username");
        need(r, "type");
        if (findAccount(username) != null) {
            throw new ApiError(ERR_REGISTERED, "this account is registered already");
        }
        issueCode(username, "bind");
        return null;
    }

    private Object bindStep2(Req r) throws ApiError {
        Account a = me(r);
        String username = need(r, "username");
        String type = need(r, "type");
        checkCode(username, "bind", need(r, "code"), true);
        if (findAccount(username) != null) {
            throw new ApiError(ERR_REGISTERED, "this account is registered already");
        }
        if (isPhoneType(type)) {
            a.mobile = username;
            a.mobileStatus = 1;
        } else {
            a.email = username;
            a.emailStatus = 1;
        }
        String pw = opt(r, "password", "");
        if (!pw.isEmpty()) a.password = pw;
        return null;
    }

    private Object unbindAccount(Req r) throws ApiError {
        Account a = me(r);
        String type = need(r, "type");
        boolean phone = isPhoneType(type);
        String other = phone ? a.email : a.mobile;
        if ((other == null || other.isEmpty()) && a.platforms.isEmpty()) {
            throw new ApiError(ERR_REFUSED, "the last way to log in cannot be removed");
        }
        if (phone) { a.mobile = ""; a.mobileStatus = 0; } else { a.email = ""; a.emailStatus = 0; }
        return null;
    }

    private Object thirdBind(Req r) throws ApiError {
        Account a = me(r);
        String uid = need(r, "uid");
        int platform = optInt(r, "thirdPlatform", 100);
        for (Account x : accounts.values()) {
            for (JsonObject p : x.platforms) {
                if (uid.equals(getStr(p, "uid", "")) && getInt(p, "platform", 0) == platform) {
                    throw new ApiError(ERR_REGISTERED, "this account is bound already");
                }
            }
        }
        a.platforms.add(platformJson(r, a, uid, platform));
        return null;
    }

    private Object thirdUnbind(Req r) throws ApiError {
        Account a = me(r);
        String uid = need(r, "uid");
        int platform = optInt(r, "thirdPlatform", 100);
        for (Iterator<JsonObject> it = a.platforms.iterator(); it.hasNext(); ) {
            JsonObject p = it.next();
            if (uid.equals(getStr(p, "uid", "")) && getInt(p, "platform", 0) == platform) {
                if (a.email.isEmpty() && a.mobile.isEmpty() && a.platforms.size() == 1) {
                    throw new ApiError(ERR_REFUSED, "the last way to log in cannot be removed");
                }
                it.remove();
                return null;
            }
        }
        throw new ApiError(ERR_NOT_FOUND, "not bound");
    }

    private Object channelAd(Req r) throws ApiError {
        me(r);
        String size = opt(r, "size", "720x1000");
        if (!size.matches("\\d{1,4}x\\d{1,4}")) size = "720x1000";
        JsonArray ads = new JsonArray();
        for (JsonElement e : cat.array("ads")) {
            JsonObject ad = e.getAsJsonObject();
            int id = ad.get("id").getAsInt();
            ads.add(obj("id", id, "channelId", "10200", "content", url(r, "/h5/ad/" + id + ".html"),
                    "contentStatus", getInt(ad, "contentStatus", 2), "imageHref", url(r, "/h5/ad/" + id + ".html"),
                    "imageUrl", url(r, "/files/img/ad_" + id + "_" + size + ".png"), "sortNum", getInt(ad, "sortNum", 0)));
        }
        return obj("channelAds", ads);
    }

    // ------------------------------------------------------------------------------------------
    // friends and messages

    private JsonArray friendList(Account a) {
        JsonArray arr = new JsonArray();
        for (Integer id : a.friends) {
            Account f = accounts.get(id);
            if (f != null) arr.add(userJson(f, a));
        }
        return arr;
    }

    private Object searchUser(Req r) throws ApiError {
        Account a = me(r);
        Account f = findAccount(need(r, "username"));
        if (f == null) {
            throw new ApiError(ERR_NOT_FOUND, "no such user");
        }
        return obj("userInfo", userJson(f, a));
    }

    private Object friendRequest(Req r) throws ApiError {
        Account a = me(r);
        Account f = findAccount(need(r, "username"));
        if (f == null) {
            throw new ApiError(ERR_NOT_FOUND, "no such user");
        }
        if (f == a) {
            throw new ApiError(ERR_REFUSED, "you cannot add yourself");
        }
        if (a.friends.contains(f.userId)) {
            throw new ApiError(ERR_REFUSED, "already friends");
        }
        if (a.requestsIn.remove(f.userId)) {
            // the other side asked first: this makes them friends
            makeFriends(a, f);
        } else if (f.requestsIn.add(a.userId)) {
            f.messages.add(message(f.userId, "Friend request", displayName(a) + " wants to be your friend"));
        }
        return obj("friends", friendList(a));
    }

    private void makeFriends(Account a, Account b) {
        a.friends.add(b.userId);
        b.friends.add(a.userId);
        a.requestsIn.remove(b.userId);
        b.requestsIn.remove(a.userId);
    }

    private static String displayName(Account a) {
        if (!a.nickname.isEmpty()) return a.nickname;
        return a.email.isEmpty() ? a.mobile : a.email;
    }

    private Object friendDelete(Req r) throws ApiError {
        Account a = me(r);
        int fid = needInt(r, "friendUserId");
        if (!a.friends.remove(fid)) {
            throw new ApiError(ERR_NOT_FOUND, "not a friend");
        }
        Account f = accounts.get(fid);
        if (f != null) f.friends.remove(a.userId);
        a.friendRemarks.remove(fid);
        return obj("friends", friendList(a));
    }

    private Object friendRequestList(Req r) throws ApiError {
        Account a = me(r);
        JsonArray arr = new JsonArray();
        for (Integer id : a.requestsIn) {
            Account f = accounts.get(id);
            if (f != null) arr.add(userJson(f, a));
        }
        return arr;
    }

    private Object friendAnswer(Req r, boolean accept) throws ApiError {
        Account a = me(r);
        int fid = needInt(r, "friendUserId");
        if (!a.requestsIn.contains(fid)) {
            throw new ApiError(ERR_NOT_FOUND, "no request from this user");
        }
        Account f = accounts.get(fid);
        if (accept && f != null) {
            makeFriends(a, f);
            f.messages.add(message(f.userId, "Friend request accepted", displayName(a) + " accepted your request"));
        } else {
            a.requestsIn.remove(fid);
        }
        return obj("friends", friendList(a));
    }

    private Object friendRemark(Req r) throws ApiError {
        Account a = me(r);
        int fid = needInt(r, "friendUserId");
        if (!a.friends.contains(fid)) {
            throw new ApiError(ERR_NOT_FOUND, "not a friend");
        }
        a.friendRemarks.put(fid, opt(r, "remarkName", ""));
        return null;
    }

    private JsonObject message(int userId, String title, String description) {
        int id = nextMessageId++;
        return obj("id", id, "classification", 2, "content", "", "contentStatus", 1, "createTime", now(),
                "crowd", 0, "description", description, "mechanism", 0, "pic", "", "status", 0, "title", title,
                "type", 2, "updateTime", now(), "url", "", "userId", userId);
    }

    /** The user's messages, newest first. */
    private List<JsonObject> messagesOf(Account a) {
        List<JsonObject> all = new ArrayList<JsonObject>(systemMessages);
        all.addAll(a.messages);
        all.sort((x, y) -> y.get("id").getAsInt() - x.get("id").getAsInt());
        return all;
    }

    private Object messageList(Req r) throws ApiError {
        Account a = me(r);
        int limit = optInt(r, "limit", 20);
        int offset = Math.max(0, optInt(r, "offset", 0));
        List<JsonObject> all = messagesOf(a);
        JsonArray list = new JsonArray();
        for (int i = offset; i < all.size() && list.size() < limit; i++) {
            list.add(all.get(i).deepCopy());
        }
        return obj("offset", offset + list.size(), "list", list);
    }

    private Object feedbackUpload(Req r) throws ApiError {
        Account a = meOrNull(r);
        String message = need(r, "message");
        JsonObject f = obj("userId", a == null ? 0 : a.userId, "email", opt(r, "email", ""),
                "lang", opt(r, "lang", ""), "message", message, "time", now());
        feedback.add(f);
        System.out.println("FEEDBACK " + f);
        return null;
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<JsonObject>(feedback);
    }

    private Object logUpload(Req r, String kind) throws ApiError {
        JsonObject log = obj("kind", kind, "text", need(r, kind), "time", now());
        logs.add(log);
        System.out.println("LOG " + kind + " " + log.get("text").getAsString().length() + " chars");
        return null;
    }

    /** The uploaded logs, oldest first: kind "op" (action log) or "err" (crash report), text, time. */
    public synchronized List<JsonObject> logs() {
        return new ArrayList<JsonObject>(logs);
    }

    // ------------------------------------------------------------------------------------------
    // app and firmware versions, descriptions, banners

    private JsonObject deviceVersion(Req r, JsonObject v) {
        int type = v.get("devType").getAsInt();
        String ver = v.get("devVer").getAsString();
        String rel = "firmware/" + type + "_" + ver + ".bin";
        byte[] bin = cat.file(rel);
        String descr = getStr(v, "descr", "");
        return obj("devType", type, "crcBin", Catalogue.crc32(bin),
                "crcDes", Catalogue.crc32(descr.getBytes(StandardCharsets.UTF_8)), "devVer", ver, "descr", descr,
                "url", url(r, "/files/" + rel), "fileLen", bin.length, "forcedVer", v.get("forcedVer"), "ext", "");
    }

    /** All device versions, or only that of one device type. */
    private JsonArray deviceVersions(Req r, Integer type) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : cat.object("versions").getAsJsonArray("devices")) {
            JsonObject v = e.getAsJsonObject();
            if (type == null || v.get("devType").getAsInt() == type) arr.add(deviceVersion(r, v));
        }
        return arr;
    }

    private Object versionUpdate(Req r) throws ApiError {
        int appVer = needInt(r, "appVer");
        JsonObject app = cat.object("versions").getAsJsonObject("app");
        int newest = app.get("appVerCode").getAsInt();
        String rel = "app/" + app.get("appVerName").getAsString() + ".apk";
        byte[] apk = cat.file(rel);
        int upgrade = appVer < getInt(app, "forcedVerCode", 0) ? 2 : (appVer < newest ? 1 : 0);
        JsonObject newestApp = obj("appVerCode", newest, "appVerName", app.get("appVerName").getAsString(),
                "descr", getStr(app, "descr", ""), "url", url(r, "/files/" + rel), "fileLen", apk.length);
        return obj("newestApp", newestApp, "upgradeType", upgrade, "deviceVersions", deviceVersions(r, null));
    }

    private Object description(Req r) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : cat.array("descriptions")) {
            String type = e.getAsJsonObject().get("type").getAsString();
            arr.add(obj("type", type, "content", url(r, "/h5/description/" + type + ".html")));
        }
        return obj("version", getStr(cat.data, "descriptionVersion", "1"), "descriptions", arr);
    }

    private Object banner(Req r) {
        JsonArray banners = new JsonArray();
        for (JsonElement e : cat.array("sceneBanners")) {
            int seq = e.getAsJsonObject().get("seq").getAsInt();
            banners.add(obj("seq", seq, "androidPic", url(r, "/files/img/scene_banner_" + seq + ".png"),
                    "content", url(r, "/h5/banner/" + seq + ".html"), "contentStatus", getInt(e.getAsJsonObject(), "contentStatus", 2)));
        }
        return obj("sceneBanner", banners, "sceneBannerWarmtips", tips(r, "warmTips"), "sceneBannerSleeptips", tips(r, "sleepTips"));
    }

    private JsonArray tips(Req r, String key) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : cat.array(key)) {
            JsonObject t = e.getAsJsonObject();
            arr.add(obj("seq", t.get("seq").getAsInt(), "lang", getStr(t, "lang", "en"), "tips", getStr(t, "tips", ""),
                    "content", url(r, "/h5/tips/" + key + "_" + t.get("seq").getAsInt() + ".html"),
                    "contentStatus", getInt(t, "contentStatus", 1)));
        }
        return arr;
    }

    // ------------------------------------------------------------------------------------------
    // devices

    private static String devKey(int type, String id) {
        return type + ":" + id;
    }

    private static boolean isNox(int t) {
        return t == 2 || t == 11 || t == 12;
    }

    private static boolean isSleepDot(int t) {
        return t == 10 || t == 16;
    }

    private static boolean isRestOn(int t) {
        return t == 1 || t == 9 || t == 22;
    }

    private JsonArray deviceList(Account a) {
        JsonArray arr = new JsonArray();
        for (JsonObject d : a.devices.values()) arr.add(d.deepCopy());
        return arr;
    }

    private JsonArray albumsJson(Req r, Account a, int deviceType, boolean topSelected) {
        Long selected = a == null ? null : a.selectedAlbums.get(String.valueOf(deviceType));
        JsonArray arr = new JsonArray();
        for (JsonElement e : cat.array("albums")) {
            JsonObject al = e.getAsJsonObject();
            long id = al.get("albumId").getAsLong();
            boolean def = al.has("default") && al.get("default").getAsBoolean();
            boolean sel = selected != null ? selected == id : def;
            StringBuilder ids = new StringBuilder();
            for (JsonElement m : al.getAsJsonArray("musicIds")) {
                ids.append(ids.length() == 0 ? "" : ",").append(m.getAsLong());
            }
            JsonObject o = obj("seq", id, "albumId", id, "albumName", getStr(al, "albumName", ""),
                    "channelId", getInt(al, "channelId", 1), "description", getStr(al, "description", ""),
                    "icon", url(r, "/files/img/album_" + id + "_icon.png"),
                    "indexPic", url(r, "/files/img/album_" + id + "_index.png"),
                    "playPic", url(r, "/files/img/album_" + id + "_play.png"),
                    "pic", url(r, "/files/img/album_" + id + "_list_640x240.png"),
                    "defaultAlbumStatus", def ? 1 : 0, "selectedAlbumStatus", sel ? 1 : 0,
                    "playMode", deviceType == -1 ? 0 : getInt(al, "playMode", 0), "musicIds", ids.toString());
            if (sel && topSelected) {
                JsonArray re = new JsonArray();
                re.add(o);
                re.addAll(arr);
                arr = re;
            } else {
                arr.add(o);
            }
        }
        return arr;
    }

    private Object deviceBind(Req r) throws ApiError {
        Account a = me(r);
        String id = need(r, "deviceId");
        int type = needInt(r, "deviceType");
        for (Account x : accounts.values()) {
            if (x != a && x.devices.containsKey(devKey(type, id))) {
                throw new ApiError(ERR_REFUSED, "this device is bound to another account");
            }
        }
        JsonObject d = a.devices.get(devKey(type, id));
        if (d == null) {
            d = new JsonObject();
            a.devices.put(devKey(type, id), d);
        }
        put(d, "deviceId", id);
        put(d, "deviceType", type);
        put(d, "deviceName", opt(r, "deviceName", getStr(d, "deviceName", id)));
        put(d, "deviceChannel", "10200");
        put(d, "deviceSupportType", getInt(d, "deviceSupportType", 0));
        put(d, "material", getInt(d, "material", 0));
        put(d, "wifiName", getStr(d, "wifiName", ""));
        put(d, "deviceVersion", opt(r, "deviceVersion", getStr(d, "deviceVersion", "1.0")));
        put(d, "macAddr", opt(r, "macAddr", getStr(d, "macAddr", "")));
        put(d, "ext", "");
        if (type == 12) {
            put(d, "musicAlbums", albumsJson(r, a, type, false));
        }
        // the device's configs start from their defaults
        if (isNox(type) && !a.sleepHelperConfigs.containsKey(devKey(type, id))) {
            a.sleepHelperConfigs.put(devKey(type, id), defaultSleepHelperConfig(a, id, type));
        }
        if ((isSleepDot(type) || isRestOn(type)) && !a.autoStart.containsKey(devKey(type, id))) {
            a.autoStart.put(devKey(type, id), obj("deviceId", id, "deviceType", type, "seqid", nextSeq++, "flag", 0,
                    "weekday", 127, "startHour", 22, "startMinute", 0, "endHour", 7, "endMinute", 0));
        }
        JsonObject out = obj("deviceVersions", deviceVersions(r, type));
        if (type == 12) {
            put(out, "musicAlbum2", albumsJson(r, a, type, false));
        }
        return out;
    }

    private Object deviceUnbind(Req r) throws ApiError {
        Account a = me(r);
        String id = need(r, "deviceId");
        int type = needInt(r, "deviceType");
        String key = devKey(type, id);
        if (a.devices.remove(key) == null) {
            throw new ApiError(ERR_NOT_FOUND, "device not bound");
        }
        a.sleepHelperConfigs.remove(key);
        a.autoStart.remove(key);
        a.nightLights.remove(id);
        a.gestures.remove(key);
        // the scene loses the device: a monitor role goes, sleep aid and clock fall back to the phone
        JsonArray devs = a.scene.getAsJsonArray("devices");
        for (int i = devs.size() - 1; i >= 0; i--) {
            JsonObject d = devs.get(i).getAsJsonObject();
            if (id.equals(getStr(d, "deviceId", "")) && getInt(d, "deviceType", 0) == type) {
                if ("monitor".equals(getStr(d, "deviceRole", ""))) {
                    devs.remove(i);
                } else {
                    put(d, "deviceId", String.valueOf(a.userId));
                    put(d, "deviceType", -1);
                }
            }
        }
        for (Iterator<JsonObject> it = a.sceneClocks.values().iterator(); it.hasNext(); ) {
            JsonObject c = it.next();
            if (id.equals(getStr(c, "deviceId", "")) && getInt(c, "deviceType", 0) == type) it.remove();
        }
        return null;
    }

    private JsonObject device(Account a, Req r) throws ApiError {
        String id = need(r, "deviceId");
        int type = needInt(r, "deviceType");
        JsonObject d = a.devices.get(devKey(type, id));
        if (d == null) {
            throw new ApiError(ERR_NOT_FOUND, "device not bound");
        }
        return d;
    }

    private Object deviceVersion(Req r) throws ApiError {
        Account a = me(r);
        JsonObject d = device(a, r);
        put(d, "deviceVersion", need(r, "deviceVersion"));
        return deviceList(a);
    }

    private Object deviceDetail(Req r) throws ApiError {
        Account a = me(r);
        int type = needInt(r, "deviceType");
        need(r, "deviceId");
        JsonArray v = deviceVersions(r, type);
        if (v.size() == 0) {
            throw new ApiError(ERR_NOT_FOUND, "no firmware for this device type");
        }
        return obj("deviceVersion", v.get(0));
    }

    private Object deviceWifi(Req r) throws ApiError {
        Account a = me(r);
        JsonObject d = device(a, r);
        put(d, "wifiName", opt(r, "wifiName", ""));
        return null;
    }

    private LinkedHashMap<String, JsonObject> gestures(Account a, String id, int type) {
        String key = devKey(type, id);
        LinkedHashMap<String, JsonObject> g = a.gestures.get(key);
        if (g == null) {
            g = new LinkedHashMap<String, JsonObject>();
            String[][] defaults = {{"wave", "music"}, {"hover", "music"}, {"collectType", "dlan"},
                    {"color1", "255,0,0,0"}, {"color2", "0,255,0,0"}, {"color3", "0,0,255,0"},
                    {"color4", "255,140,0,0"}, {"color5", "0,0,0,255"}};
            for (String[] dft : defaults) {
                g.put(dft[0], obj("deviceId", id, "deviceType", type, "seqid", nextSeq++, "settingItem", dft[0],
                        "settingValue", dft[1], "userId", a.userId));
            }
            a.gestures.put(key, g);
        }
        return g;
    }

    private Object gestureInfo(Req r) throws ApiError {
        Account a = me(r);
        LinkedHashMap<String, JsonObject> g = gestures(a, need(r, "deviceId"), needInt(r, "deviceType"));
        JsonArray colors = new JsonArray();
        for (Map.Entry<String, JsonObject> e : g.entrySet()) {
            if (e.getKey().startsWith("color")) colors.add(e.getValue().deepCopy());
        }
        return obj("wave", g.get("wave").deepCopy(), "hover", g.get("hover").deepCopy(),
                "collectType", g.get("collectType").deepCopy(), "color", colors);
    }

    private Object gestureUpdate(Req r) throws ApiError {
        Account a = me(r);
        LinkedHashMap<String, JsonObject> g = gestures(a, need(r, "deviceId"), needInt(r, "deviceType"));
        String item = need(r, "settingItem");
        String value = need(r, "settingValue");
        JsonObject o = g.get(item);
        if (o == null) {
            o = obj("deviceId", need(r, "deviceId"), "deviceType", needInt(r, "deviceType"), "seqid", nextSeq++,
                    "settingItem", item, "userId", a.userId);
            g.put(item, o);
        }
        put(o, "settingValue", value);
        return null;
    }

    private JsonObject nightLight(Account a, String deviceId) {
        JsonObject n = a.nightLights.get(deviceId);
        if (n == null) {
            n = obj("deviceId", deviceId, "seqId", nextSeq++, "nightLightFlag", 1, "lightIntensity", 30,
                    "lightRGB", "255,140,0", "lightW", 0, "startHour", 22, "startMinute", 0, "endHour", 6, "endMinute", 0);
            a.nightLights.put(deviceId, n);
        }
        return n;
    }

    private Object nightLightGet(Req r) throws ApiError {
        Account a = me(r);
        return obj("nightLight", nightLight(a, need(r, "deviceId")).deepCopy());
    }

    private static final String[] NIGHT_LIGHT_KEYS = {"nightLightFlag", "lightIntensity", "lightRGB", "lightW",
            "startHour", "startMinute", "endHour", "endMinute"};

    private Object nightLightUpdate(Req r) throws ApiError {
        Account a = me(r);
        JsonObject n = nightLight(a, need(r, "deviceId"));
        for (String k : NIGHT_LIGHT_KEYS) {
            if (r.params.containsKey(k)) n.add(k, value(need(r, k)));
        }
        return null;
    }

    /** The auto start setting of the request's device. */
    private JsonObject autoStart(Req r) throws ApiError {
        Account a = me(r);
        String id = need(r, "deviceId");
        int type = needInt(r, "deviceType");
        JsonObject c = a.autoStart.get(devKey(type, id));
        if (c == null) {
            throw new ApiError(ERR_NOT_FOUND, "device not bound");
        }
        return c;
    }

    private Object autoStartGet(Req r) throws ApiError {
        return obj("config", autoStart(r).deepCopy());
    }

    private Object autoStartSet(Req r, boolean withEnd) throws ApiError {
        putPeriod(r, autoStart(r), withEnd);
        return null;
    }

    /** flag, weekday, start and (withEnd) end of a period, from the request into c; an end not sent stays. */
    private static void putPeriod(Req r, JsonObject c, boolean withEnd) throws ApiError {
        put(c, "flag", needInt(r, "flag"));
        put(c, "weekday", needInt(r, "weekday"));
        put(c, "startHour", needInt(r, "startHour"));
        put(c, "startMinute", needInt(r, "startMinute"));
        if (withEnd) {
            put(c, "endHour", optInt(r, "endHour", getInt(c, "endHour", 0)));
            put(c, "endMinute", optInt(r, "endMinute", getInt(c, "endMinute", 0)));
        }
    }

    /** The sleep-aid setting of the request's device (-1: the phone's), made at first ask for a bound device. */
    private JsonObject sleepHelperConfig(Req r) throws ApiError {
        Account a = me(r);
        String id = need(r, "deviceId");
        int type = needInt(r, "deviceType");
        JsonObject c = a.sleepHelperConfigs.get(devKey(type, id));
        if (c == null) {
            if (type != -1 && !a.devices.containsKey(devKey(type, id))) {
                throw new ApiError(ERR_NOT_FOUND, "device not bound");
            }
            c = defaultSleepHelperConfig(a, id, type);
            a.sleepHelperConfigs.put(devKey(type, id), c);
        }
        return c;
    }

    private Object sceneDeviceConfig(Req r) throws ApiError {
        JsonObject c = sleepHelperConfig(r);
        JsonArray arr = new JsonArray();
        arr.add(c.deepCopy());
        return arr;
    }

    private static final String[] CONFIG_KEYS = {"sceneSubId", "musicFlag", "musicSeqid", "musicFrom", "volume",
            "sleepAidingflag", "smartStopFlag", "aidingTime", "lightFlag", "lightIntensity", "lightRGB", "lightW"};

    private Object sleepHelperConfigSet(Req r) throws ApiError {
        putParams(r, sleepHelperConfig(r), CONFIG_KEYS, "lightRGB");
        return null;
    }

    /** The keys the request sends (not blank) into c: as numbers where they are, textKey always as text. */
    private static void putParams(Req r, JsonObject c, String[] keys, String textKey) {
        for (String k : keys) {
            String v = r.params.get(k);
            if (v != null && !v.trim().isEmpty()) {
                c.add(k, k.equals(textKey) ? new JsonPrimitive(v.trim()) : value(v.trim()));
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // scenes and clocks (format: /work/notes/scene-format.md)

    private JsonObject sceneData(Account a) {
        JsonArray scenes = new JsonArray();
        scenes.add(a.scene.deepCopy());
        JsonArray configs = new JsonArray();
        for (JsonObject c : a.sleepHelperConfigs.values()) configs.add(c.deepCopy());
        JsonObject data = obj("scenes", scenes, "sleepHelperConfigs", configs);
        for (JsonObject c : a.autoStart.values()) {
            int t = getInt(c, "deviceType", 0);
            if (isSleepDot(t) && !data.has("milky")) data.add("milky", c.deepCopy());
            if (isRestOn(t) && !data.has("reston")) data.add("reston", c.deepCopy());
        }
        return data;
    }

    private Object sceneInfo(Account a) {
        return sceneData(a);
    }

    private Object sceneUpdate(Req r) throws ApiError {
        Account a = me(r);
        JsonObject s;
        try {
            s = JsonParser.parseString(need(r, "scene")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(ERR_PARAM, "scene is not a JSON object");
        }
        int sceneId = s.has("sceneId") ? s.get("sceneId").getAsInt() : optInt(r, "sceneId", 100);
        if (sceneId != 100) {
            throw new ApiError(ERR_NOT_FOUND, "no such scene: " + sceneId);
        }
        if (!s.has("seqid")) s.add("seqid", a.scene.get("seqid"));
        if (!s.has("userId")) put(s, "userId", a.userId);
        put(s, "sceneId", 100);
        if (!s.has("sceneSubId")) put(s, "sceneSubId", 0);
        if (!s.has("devices") || !s.get("devices").isJsonArray()) s.add("devices", new JsonArray());
        a.scene = s;
        return sceneData(a);
    }

    /** /pro/other/multi: what the login needs at once (scene-format.md §5). */
    private Object composite(Req r) throws ApiError {
        Account a = me(r);
        return obj("scene", sceneData(a), "clocks", clockList(a));
    }

    private JsonArray clockList(Account a) {
        JsonArray arr = new JsonArray();
        for (JsonObject c : a.sceneClocks.values()) arr.add(c.deepCopy());
        return arr;
    }

    private static final String[] CLOCK_KEYS = {"sceneId", "deviceId", "deviceType", "weekday", "cycle", "lazy",
            "volum", "lightIntensity", "oscillatorFlag", "musicSeqid", "isOpen", "smartFlag", "smartOffset",
            "musicChannel", "musicFrom"};

    private void fillClock(Req r, JsonObject c) throws ApiError {
        putParams(r, c, CLOCK_KEYS, "deviceId");
        if (r.params.containsKey("hour")) put(c, "startHour", needInt(r, "hour"));
        if (r.params.containsKey("minute")) put(c, "startMinute", needInt(r, "minute"));
        if (c.has("isOpen")) c.add("flag", c.get("isOpen"));
        put(c, "updateDate", now());
    }

    private Object clockAdd(Req r) throws ApiError {
        Account a = me(r);
        needInt(r, "hour");
        needInt(r, "minute");
        need(r, "deviceId");
        needInt(r, "deviceType");
        long seqid = nextSeq++;
        JsonObject c = obj("seqid", seqid, "userId", a.userId, "sceneId", 100, "isOpen", 1, "weekday", 0,
                "cycle", 0, "lazy", 0, "volum", 12, "lightIntensity", 100, "oscillatorFlag", 0, "smartFlag", 0,
                "smartOffset", 0, "musicSeqid", 2, "musicChannel", 0, "createDate", now());
        fillClock(r, c);
        a.sceneClocks.put(seqid, c);
        return c.deepCopy();
    }

    private Object clockUpdate(Req r) throws ApiError {
        Account a = me(r);
        JsonObject c = a.sceneClocks.get(needLong(r, "seqid"));
        if (c == null) {
            throw new ApiError(ERR_NOT_FOUND, "no such clock");
        }
        fillClock(r, c);
        return obj("updateTimestamp", (int) (System.currentTimeMillis() / 1000));
    }

    private Object clockDelete(Req r) throws ApiError {
        Account a = me(r);
        if (a.sceneClocks.remove(needLong(r, "seqid")) == null) {
            throw new ApiError(ERR_NOT_FOUND, "no such clock");
        }
        return null;
    }

    private Object sleepConfig(Req r) throws ApiError {
        Account a = me(r);
        JsonArray clocks = new JsonArray();
        for (JsonObject c : a.smartClocks.values()) clocks.add(c.deepCopy());
        return obj("remind", a.remind.deepCopy(), "timing", a.timing.deepCopy(), "clocks", clocks);
    }

    private Object remindReplace(Req r) throws ApiError {
        Account a = me(r);
        put(a.remind, "flag", needInt(r, "flag"));
        put(a.remind, "weekday", needInt(r, "weekday"));
        put(a.remind, "hour", needInt(r, "hour"));
        put(a.remind, "minute", needInt(r, "minute"));
        return null;
    }

    /** The automatic monitoring period read back as "timing" by /pro/account/sleep/remind. */
    private Object timingReplace(Req r) throws ApiError {
        putPeriod(r, me(r).timing, true);
        return null;
    }

    private static final String[] SMART_CLOCK_KEYS = {"isOpen", "cycle", "startTime", "startMinute", "weekday",
            "musicSeqid", "volum", "lightIntensity", "smartFlag", "smartOffset", "lazy"};

    private Object smartClockReplace(Req r) throws ApiError {
        Account a = me(r);
        long seqid = optInt(r, "seqid", 0);
        JsonObject c = seqid > 0 ? a.smartClocks.get(seqid) : null;
        if (c == null) {
            needInt(r, "startTime");
            seqid = nextSeq++;
            c = obj("seqid", seqid);
            a.smartClocks.put(seqid, c);
        }
        putParams(r, c, SMART_CLOCK_KEYS, null);
        return obj("seqid", seqid);
    }

    private Object smartClockDelete(Req r) throws ApiError {
        Account a = me(r);
        if (a.smartClocks.remove(needLong(r, "seqid")) == null) {
            throw new ApiError(ERR_NOT_FOUND, "no such clock");
        }
        return null;
    }

    private JsonObject musicJson(Req r, JsonObject m) {
        long id = m.get("seqid").getAsLong();
        byte[] f = cat.file("music/" + id + ".wav");
        return obj("seqid", id, "crc32", (int) Catalogue.crc32(f), "isInit", getInt(m, "isInit", 1), // 0: downloaded on demand
                "filePath", url(r, "/files/music/" + id + ".wav"), "duration", m.get("seconds").getAsInt(),
                "musicDescribe", getStr(m, "musicDescribe", ""), "name", getStr(m, "name", ""), "size", f.length);
    }

    private Object musicList(Req r) throws ApiError {
        JsonArray clock = new JsonArray(), sleep = new JsonArray();
        for (JsonElement e : cat.array("music")) {
            JsonObject m = e.getAsJsonObject();
            ("clock".equals(getStr(m, "kind", "")) ? clock : sleep).add(musicJson(r, m));
        }
        return obj("musicVersion", getInt(cat.data, "musicVersion", 1), "allMusicClock", clock, "allMusicSleep", sleep);
    }

    // ------------------------------------------------------------------------------------------
    // sleep data and remarks

    /** The account whose data is asked for: the user or one of the user's friends. */
    private Account dataOwner(Account me, int userId) throws ApiError {
        if (userId == me.userId) return me;
        if (me.friends.contains(userId) && accounts.containsKey(userId)) return accounts.get(userId);
        throw new ApiError(ERR_REFUSED, "no access to this user's data");
    }

    private static int startOf(JsonObject rec) {
        return rec.getAsJsonObject("summary").get("startTime").getAsInt();
    }

    private Object historyDownload(Req r) throws ApiError {
        Account me = me(r);
        Account owner = dataOwner(me, needInt(r, "userId"));
        int page = Math.max(1, optInt(r, "page", 1));
        List<JsonObject> recs = span(r, owner.history);
        int total = recs.size();
        int pages = (total + HISTORY_PAGE_SIZE - 1) / HISTORY_PAGE_SIZE;
        return obj("recordCount", total, "totalPages", pages, "targetPage", page,
                "nextPage", page < pages ? page + 1 : page, "recordList", page(recs, page, HISTORY_PAGE_SIZE));
    }

    /** The records from startTime to endTime, oldest first (order 1, the default) or newest first. */
    private static List<JsonObject> span(Req r, TreeMap<Integer, JsonObject> records) throws ApiError {
        int from = needInt(r, "startTime");
        int to = needInt(r, "endTime");
        List<JsonObject> recs = new ArrayList<JsonObject>(records.subMap(from, true, to, true).values());
        if (optInt(r, "order", 1) != 1) java.util.Collections.reverse(recs);
        return recs;
    }

    /** Copies of the records on this page (from 1) of pages of size. */
    private static JsonArray page(List<JsonObject> recs, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(recs.size(), page * size); i++) {
            list.add(recs.get(i).deepCopy());
        }
        return list;
    }

    private Object historyDemo(Req r) throws ApiError {
        Account a = me(r);
        JsonArray list = new JsonArray();
        list.add(cat.demoNight(a.userId));
        return obj("recordCount", 1, "totalPages", 1, "targetPage", 1, "nextPage", 1, "recordList", list);
    }

    private Object historyCount(Req r) throws ApiError {
        Account me = me(r);
        Account owner = dataOwner(me, needInt(r, "userId"));
        return obj("count", span(r, owner.history).size());
    }

    private Object historyUpload(Req r) throws ApiError {
        Account a = me(r);
        JsonArray list;
        try {
            list = JsonParser.parseString(need(r, "historyList")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(ERR_PARAM, "historyList is not a JSON array");
        }
        List<JsonObject> checked = new ArrayList<JsonObject>();
        for (JsonElement e : list) {
            if (!e.isJsonObject()) throw new ApiError(ERR_PARAM, "historyList item is not an object");
            JsonObject rec = e.getAsJsonObject();
            for (String k : new String[]{"summary", "detail", "analysis"}) {
                if (!rec.has(k) || !rec.get(k).isJsonObject()) throw new ApiError(ERR_PARAM, "missing field: " + k);
            }
            if (!rec.getAsJsonObject("summary").has("startTime")) throw new ApiError(ERR_PARAM, "missing field: summary.startTime");
            // the motion arrays travel as JSON arrays (the app turns its "1,2,3" strings into arrays to send)
            JsonObject an = rec.getAsJsonObject("analysis");
            for (String k : new String[]{"motionIntensityArray", "motionDensityArray"}) {
                JsonElement v = an.get(k);
                if (v != null && v.isJsonPrimitive()) {
                    JsonArray arr = new JsonArray();
                    for (String x : v.getAsString().split(",")) if (!x.trim().isEmpty()) arr.add(Integer.parseInt(x.trim()));
                    an.add(k, arr);
                }
            }
            put(rec.getAsJsonObject("summary"), "memberId", a.userId);
            checked.add(rec);
        }
        for (JsonObject rec : checked) a.history.put(startOf(rec), rec);
        return null;
    }

    public synchronized int historySize(int userId) {
        Account a = accounts.get(userId);
        return a == null ? 0 : a.history.size();
    }

    /** The UTC offset (seconds) the account's app last uploaded. */
    public synchronized int timezone(int userId) {
        Account a = accounts.get(userId);
        return a == null ? 0 : a.timezone;
    }

    private Object remarkDownload(Req r) throws ApiError {
        Account me = me(r);
        Account owner = dataOwner(me, needInt(r, "memberId"));
        int page = Math.max(1, optInt(r, "page", 1));
        List<JsonObject> recs = span(r, owner.remarks);
        int pages = Math.max(1, (recs.size() + REMARK_PAGE_SIZE - 1) / REMARK_PAGE_SIZE);
        return obj("recordList", page(recs, page, REMARK_PAGE_SIZE), "targetPage", page, "totalPages", pages);
    }

    private Object remarkUpload(Req r) throws ApiError {
        Account a = me(r);
        if (needInt(r, "memberId") != a.userId) {
            throw new ApiError(ERR_REFUSED, "remarks can only be uploaded for yourself");
        }
        JsonArray list;
        try {
            list = JsonParser.parseString(need(r, "remarkList")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(ERR_PARAM, "remarkList is not a JSON array");
        }
        for (JsonElement e : list) {
            JsonObject rm = e.getAsJsonObject();
            if (!rm.has("startTime")) throw new ApiError(ERR_PARAM, "missing field: startTime");
        }
        for (JsonElement e : list) {
            JsonObject rm = e.getAsJsonObject().deepCopy();
            put(rm, "memberId", a.userId);
            a.remarks.put(rm.get("startTime").getAsInt(), rm);
        }
        return null;
    }

    private static final String[] ADVICE_LANGS = {"zh_cn", "en_us", "zh_tw", "nl", "fr", "de", "it", "ru", "es", "ja"};

    private Object adviceComment(Req r) {
        JsonObject ac = cat.object("adviceComment");
        JsonObject data = obj("version", getInt(ac, "version", 0));
        JsonObject advices = ac.getAsJsonObject("advices");
        for (String lang : ADVICE_LANGS) {
            JsonObject copy = advices.deepCopy();
            for (Map.Entry<String, JsonElement> e : copy.entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                if (o.has("advices")) put(o, "iconUrl", url(r, "/files/img/advice_" + e.getKey() + ".png"));
            }
            data.add(lang + "Advices", copy);
        }
        return data;
    }

    // ------------------------------------------------------------------------------------------
    // discovery host

    private Object recommends(Req r) throws ApiError {
        int type = optInt(r, "type", 1);
        JsonArray arr = new JsonArray();
        for (JsonElement e : cat.array("recommends")) {
            JsonObject m = e.getAsJsonObject();
            if (getInt(m, "type", 1) == type) arr.add(obj("musicId", getStr(m, "musicId", "")));
        }
        return arr;
    }

    private Object collect(Req r) throws ApiError {
        Account a = me(r);
        String musicId = need(r, "musicId");
        int channel = needInt(r, "musicChannel");
        int scene = needInt(r, "scene");
        int type = needInt(r, "type");
        for (JsonObject c : a.collections) {
            if (musicId.equals(getStr(c, "musicId", "")) && getInt(c, "musicChannel", 0) == channel
                    && getInt(c, "scene", 0) == scene && getInt(c, "type", 0) == type) {
                return null;
            }
        }
        a.collections.add(obj("seqid", nextSeq++, "musicId", musicId, "type", type, "musicChannel", channel, "scene", scene));
        return null;
    }

    private Object collections(Req r) throws ApiError {
        Account a = me(r);
        int channel = optInt(r, "musicChannel", -1);
        int scene = optInt(r, "scene", -1);
        int type = optInt(r, "type", -1);
        JsonArray arr = new JsonArray();
        for (JsonObject c : a.collections) {
            if ((channel < 0 || getInt(c, "musicChannel", 0) == channel) && (scene < 0 || getInt(c, "scene", 0) == scene)
                    && (type < 0 || getInt(c, "type", 0) == type)) {
                arr.add(c.deepCopy());
            }
        }
        return arr;
    }

    private Object removeCollection(Req r) throws ApiError {
        Account a = me(r);
        long seqid = needLong(r, "seqid");
        for (Iterator<JsonObject> it = a.collections.iterator(); it.hasNext(); ) {
            if (it.next().get("seqid").getAsLong() == seqid) {
                it.remove();
                return null;
            }
        }
        throw new ApiError(ERR_NOT_FOUND, "no such collection");
    }

    private Object slides(Req r) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : cat.array("slides")) {
            int seq = e.getAsJsonObject().get("seq").getAsInt();
            arr.add(obj("seq", seq, "androidPic", url(r, "/files/img/slide_" + seq + ".png"),
                    "content", url(r, "/h5/slide/" + seq + ".html"), "contentStatus", getInt(e.getAsJsonObject(), "contentStatus", 2)));
        }
        return arr;
    }

    private Object news(Req r) {
        JsonArray all = cat.array("news");
        int size = Math.max(1, getInt(cat.data, "newsPageSize", 10));
        int pages = Math.max(1, (all.size() + size - 1) / size);
        int page = Math.min(Math.max(1, optInt(r, "page", 1)), pages);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject n = all.get(i).getAsJsonObject();
            int seq = n.get("seq").getAsInt();
            list.add(obj("seq", seq, "contentStatus", getInt(n, "contentStatus", 4), "content", url(r, "/h5/news/" + seq + ".html"),
                    "pic", url(r, "/files/img/news_" + seq + ".png"), "reviews", getInt(n, "reviews", 0),
                    "likes", getInt(n, "likes", 0), "reads", getInt(n, "reads", 0), "title", getStr(n, "title", ""),
                    "category", getStr(n, "category", "")));
        }
        return obj("recordList", list, "nextPage", page < pages ? page + 1 : page, "targetPage", page, "totalPages", pages);
    }

    private Object albums(Req r) throws ApiError {
        int deviceType = optInt(r, "deviceType", -1);
        int start = Math.max(0, optInt(r, "startNum", 0));
        JsonArray all = albumsJson(r, meOrNull(r), deviceType, optInt(r, "top", 0) == 1);
        // endNum is the last index wanted: the home page asks for 0..3, its four themes
        int end = Math.min(all.size(), optInt(r, "endNum", all.size() - 1) + 1);
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) list.add(all.get(i));
        return obj("recordCount", all.size(), "recordList", list);
    }

    private JsonObject album(long id) throws ApiError {
        for (JsonElement e : cat.array("albums")) {
            if (e.getAsJsonObject().get("albumId").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new ApiError(ERR_NOT_FOUND, "no such album: " + id);
    }

    private Object selectAlbum(Req r) throws ApiError {
        Account a = me(r);
        long id = needLong(r, "selectedAlbumId");
        album(id);
        a.selectedAlbums.put(String.valueOf(optInt(r, "deviceType", -1)), id);
        return null;
    }

    private Object localMusic(Req r) throws ApiError {
        JsonObject al = album(needLong(r, "albumId"));
        JsonArray ids = al.getAsJsonArray("musicIds");
        int start = Math.max(0, optInt(r, "startNum", 0));
        int end = Math.min(ids.size(), optInt(r, "endNum", ids.size()));
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject m = cat.musicById(ids.get(i).getAsLong());
            if (m != null) list.add(musicJson(r, m));
        }
        return obj("recordCount", ids.size(), "recordList", list);
    }

    private JsonArray musicIdsJson(Req r, JsonArray ids, boolean withSoundLight) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ids) {
            JsonObject m = cat.musicById(e.getAsLong());
            if (m == null) continue;
            JsonObject mj = musicJson(r, m);
            JsonObject o = obj("musicId", mj.get("seqid"), "musicName", mj.get("name"), "musicPath", mj.get("filePath"),
                    "duration", mj.get("duration"), "isInit", 1, "mSize", mj.get("size"), "mcrc32", mj.get("crc32"));
            if (withSoundLight) {
                put(o, "soundLightPath", "");
                put(o, "slSize", 0);
                put(o, "slcrc32", 0);
            }
            out.add(o);
        }
        return out;
    }

    private Object channelMusic(Req r) throws ApiError {
        long albumId = needLong(r, "albumId");
        JsonObject al = album(albumId);
        String title = "";
        for (JsonElement e : cat.array("tutorials")) {
            if (e.getAsJsonObject().getAsJsonArray("musicIds").equals(al.getAsJsonArray("musicIds"))) {
                title = getStr(e.getAsJsonObject(), "tutorialTitle", "");
            }
        }
        return obj("albumName", getStr(al, "albumName", ""), "channelId", optInt(r, "channelId", getInt(al, "channelId", 1)),
                "description", getStr(al, "description", ""),
                "indexPic", url(r, "/files/img/album_" + albumId + "_index.png"),
                "playPic", url(r, "/files/img/album_" + albumId + "_play.png"),
                "pic", url(r, "/files/img/album_" + albumId + "_list_640x240.png"), "tutorialTitle", title,
                "musicIds", musicIdsJson(r, al.getAsJsonArray("musicIds"), false));
    }

    private JsonObject tutorialSummary(Req r, JsonObject t) {
        String id = t.get("tutorialId").getAsString();
        return obj("tutorialId", id, "tutorialTitle", getStr(t, "tutorialTitle", ""),
                "tutorialSubtitle", getStr(t, "tutorialSubtitle", ""), "type", getInt(t, "type", 1),
                "channelId", getInt(t, "channelId", 1), "content", url(r, "/h5/tutorial/" + id + ".html"),
                "contentStatus", getInt(t, "contentStatus", 2), "detailUrl", url(r, "/h5/tutorial/" + id + "_detail.html"),
                "pic", url(r, "/files/img/tutorial_" + id + ".png"));
    }

    private Object tutorials(Req r) {
        JsonArray all = cat.array("tutorials");
        int start = Math.max(0, optInt(r, "startNum", 0));
        int end = Math.min(all.size(), optInt(r, "endNum", all.size()));
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) list.add(tutorialSummary(r, all.get(i).getAsJsonObject()));
        return obj("recordCount", all.size(), "recordList", list);
    }

    private Object tutorialDetail(Req r) throws ApiError {
        String id = need(r, "tutorialId");
        for (JsonElement e : cat.array("tutorials")) {
            JsonObject t = e.getAsJsonObject();
            if (id.equals(t.get("tutorialId").getAsString())) {
                JsonObject o = tutorialSummary(r, t);
                put(o, "indexPic", url(r, "/files/img/tutorial_" + id + "_index.png"));
                put(o, "playPic", url(r, "/files/img/tutorial_" + id + "_play.png"));
                put(o, "bottomBGImg", url(r, "/files/img/tutorial_" + id + "_bottom.png"));
                put(o, "topBGImg", url(r, "/files/img/tutorial_" + id + "_top.png"));
                put(o, "screenBright", getInt(t, "screenBright", 30));
                put(o, "description", getStr(t, "description", ""));
                put(o, "detailUrlStatus", 1);
                put(o, "deviceSupportType", 0);
                put(o, "deviceType", optInt(r, "deviceType", -1));
                put(o, "lang", "en");
                put(o, "musicType", getInt(t, "musicType", 1));
                put(o, "bgMusicStatus", t.getAsJsonArray("musicIds").size() > 0 ? 1 : 0);
                put(o, "musicIds", musicIdsJson(r, t.getAsJsonArray("musicIds"), true));
                return o;
            }
        }
        throw new ApiError(ERR_NOT_FOUND, "no such tutorial: " + id);
    }
}
