/*
 * A stand-in for the maker's cloud server, which commands the locks and watches and cannot be had.
 * It answers the form-encoded POSTs of the app's Retrofit interfaces (cn.quatarex.gdog.Net.api,
 * Net.api2), the multipart voice uploads and the file downloads of RetrofitHelper, with the JSON the
 * app's beans read. It keeps everything in memory and computes each answer from its state and the
 * request. Written from the app's calls and beans, for tests and the start example.
 */
package standin.server;

import cn.quatarex.gdog.Model.Device.DevType;
import cn.quatarex.library.Net.ReturnCode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The server: API under /gdog/ (RetrofitHelper.URL), files under /Data/ (RetrofitHelper.URL_DOWNLOAD).
 * Tests start it with {@link #start(int)}, point RetrofitHelper.URL / URL_DOWNLOAD at {@link #apiUrl()}
 * / {@link #downloadUrl()}, and use the methods below "device-side events" for what no app call makes.
 */
public class StandInServer {

    public static final String API_ROOT = "/gdog/";
    public static final String DATA_ROOT = "/Data/";

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final SecureRandom random = new SecureRandom();
    private long lastId = 1000;

    final UserArea users = new UserArea(this);
    final LockArea locks = new LockArea(this);
    final WatchArea watches = new WatchArea(this);
    final FileArea files = new FileArea(this);

    private final Map<String, Route> routes = new HashMap<>();
    /** The pushes the push service has yet to hand on, by push id (updatePushId), oldest first. */
    private final Map<String, List<String>> pushes = new HashMap<>();
    private HttpServer http;

    /**
     * One API call: reads the request, changes the state, returns the "Data" of the reply (null for
     * none), or throws {@link Fail} with the reply's code.
     */
    interface Route {
        Object answer(Request request);
    }

    /** A reply other than SUCCESS. */
    static final class Fail extends RuntimeException {
        final ReturnCode code;

        Fail(ReturnCode code) {
            super(code.name());
            this.code = code;
        }
    }

    public StandInServer() {
        users.addRoutes();
        locks.addRoutes();
        watches.addRoutes();
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * Listens on 127.0.0.1 at the given port (0: any free port) and returns the port.
     */
    public synchronized int start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = http;
            http = null;
        }
        // not under the lock: stopping waits for the dispatcher, which may be waiting for the lock
        if (running != null) {
            running.stop(0);
        }
    }

    public synchronized int port() {
        return http.getAddress().getPort();
    }

    /** The value for RetrofitHelper.URL. */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + API_ROOT;
    }

    /** The value for RetrofitHelper.URL_DOWNLOAD. */
    public String downloadUrl() {
        return "http://127.0.0.1:" + port() + DATA_ROOT;
    }

    // ---- device-side events and what only the server side can see (for tests) ----

    /** The check code the server last made for this phone (what the SMS would carry), or null. */
    public synchronized String smsCodeSentTo(String phone) {
        return users.checkCodes.get(phone);
    }

    /** Where the server sends this account's pushes (LockMemberApi.updatePushId): "" for nowhere. */
    public synchronized String pushIdOf(String phone) {
        return users.existing(phone).pushId;
    }

    /**
     * The push service's part: takes the pushes kept for this push id, each the JSON of a
     * pass-through message, oldest first.
     */
    public synchronized List<String> takePushes(String pushId) {
        List<String> taken = pushes.remove(pushId);
        return taken == null ? new ArrayList<String>() : taken;
    }

    /** Makes every session token of this account unknown (answered with TOKEN_TIMEOUT). */
    public synchronized void expireSessions(String phone) {
        users.expireSessions(phone);
    }

    /** Marks an account as a factory account (LoginResult factory 1: may factory-reset its locks). */
    public synchronized void setFactoryAccount(String phone, boolean factory) {
        users.existing(phone).factory = factory ? 1 : 0;
    }

    /** A lock going on or off line; commands to an offline lock get DEVICE_TIMEOUT. */
    public synchronized void setLockOnline(String doorLockId, boolean online) {
        locks.setOnline(doorLockId, online);
    }

    /** A lock busy with something else; commands to it get DEVICE_BUSY. */
    public synchronized void setLockBusy(String doorLockId, boolean busy) {
        locks.device(doorLockId).busy = busy;
    }

    /** The lock reports its state (0 open, 1 locked, 2 half locked), e.g. after a hand was on it. */
    public synchronized void lockReportsStatus(String doorLockId, int status) {
        locks.device(doorLockId).status = status;
    }

    /** The number of the SIM card in the lock (LockItem doorLockCard), as the lock reports it. */
    public synchronized void lockReportsSimCard(String doorLockId, String number) {
        locks.device(doorLockId).doorLockCard = number;
    }

    /** The lock pushes a message (wType: PushType ordinal); returns its msgId. */
    public synchronized String lockPushesMessage(String doorLockId, int pushType, String content) {
        return locks.addMessage(locks.device(doorLockId), pushType, content).msgId;
    }

    /**
     * The lock takes an exception photo (exceptionType: LockImage.ExceptionType ordinal) and pushes
     * an exception message; returns the photo's imgId.
     */
    public synchronized String lockReportsException(String doorLockId, int exceptionType) {
        return locks.reportException(locks.device(doorLockId), exceptionType);
    }

    /** The lock sends a voice message (an item of userDoor/getChat with no userId). */
    public synchronized void lockSendsVoice(String doorLockId, byte[] audio, long lengthMillis) {
        locks.deviceVoice(locks.device(doorLockId), audio, lengthMillis);
    }

    /** The same, sent at the given time ("yyyy-MM-dd HH:mm:ss"), e.g. before the app looks. */
    public synchronized void lockSendsVoice(String doorLockId, byte[] audio, long lengthMillis, String sendTime) {
        LockArea.Lock lock = locks.device(doorLockId);
        locks.deviceVoice(lock, audio, lengthMillis);
        lock.chats.get(lock.chats.size() - 1).date = sendTime;
    }

    /** A watch going on or off line; commands to an offline watch get DEVICE_TIMEOUT. */
    public synchronized void setWatchOnline(String watchId, boolean online) {
        watches.device(watchId).online = online;
    }

    /** The watch reports one day's health figures (date "yyyy-MM-dd"); a later report replaces it. */
    public synchronized void watchReportsHealth(String watchId, String date, int stepCount, int amountOfExercise,
                                                int sportsJourney, int rollCount) {
        watches.reportHealth(watches.device(watchId), date, stepCount, amountOfExercise, sportsJourney, rollCount);
    }

    /** The watch sends a voice message (an item of userWatch/getChat with no userId). */
    public synchronized void watchSendsVoice(String watchId, byte[] audio, long lengthMillis) {
        watches.deviceVoice(watches.device(watchId), audio, lengthMillis, now());
    }

    /** The same, sent at the given time ("yyyy-MM-dd HH:mm:ss"), e.g. before the app looks. */
    public synchronized void watchSendsVoice(String watchId, byte[] audio, long lengthMillis, String sendTime) {
        watches.deviceVoice(watches.device(watchId), audio, lengthMillis, sendTime);
    }

    /**
     * Publishes an app version: DATA/apkdownload/NAME.apk (the given bytes) and
     * DATA/apkdownload/NAME.json, NAME being gdog, gdog_huawei or gdog_xiaomi (RfCaterApp).
     */
    public synchronized void publishUpgrade(String name, int versionCode, String versionName, String notes, byte[] apk) {
        files.publishUpgrade(name, versionCode, versionName, notes, apk);
    }

    /** Adds a help topic that has no pictures (no "imgs") to the help document. */
    public synchronized void publishHelpTopic(String title) {
        files.publishHelpTopic(title);
    }

    /**
     * Keeps a push for the push id of each account that has one: {"android": {"alert", "extras":
     * {"cType", "wType", "devType", "devId", "time"}}}, devType a Model.Device.DevType ordinal and
     * wType a PushType ordinal, as the app's PushMsg reads it.
     */
    void push(List<UserArea.User> to, DevType devType, String devId, int cType, int wType, String alert, String time) {
        JsonObject extras = new JsonObject();
        extras.addProperty("cType", cType);
        extras.addProperty("wType", wType);
        extras.addProperty("devType", devType.ordinal());
        extras.addProperty("devId", devId);
        extras.addProperty("time", time);
        JsonObject android = new JsonObject();
        android.addProperty("alert", alert);
        android.add("extras", extras);
        JsonObject payload = new JsonObject();
        payload.add("android", android);
        for (UserArea.User user : to) {
            if (!user.pushId.isEmpty()) {
                pushes.computeIfAbsent(user.pushId, id -> new ArrayList<>()).add(payload.toString());
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith(API_ROOT) && "POST".equals(method)) {
                Request request = Request.read(exchange);
                String json;
                synchronized (this) {
                    json = answer(path.substring(API_ROOT.length()), request);
                }
                if (json == null) {
                    send(exchange, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith(DATA_ROOT) && "GET".equals(method)) {
                FileArea.Stored file;
                synchronized (this) {
                    file = files.get(path.substring(DATA_ROOT.length()));
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, file.type, file.bytes);
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The reply text of an API call, or null when there is no such call. */
    private String answer(String call, Request request) {
        Route route = routes.get(call);
        if (route == null) {
            return null;
        }
        ReturnCode code = ReturnCode.SUCCESS;
        Object data = null;
        try {
            data = route.answer(request);
        } catch (Fail fail) {
            code = fail.code;
        } catch (RuntimeException badRequest) {
            // a field that does not parse (a number, a JSON list...)
            code = ReturnCode.UNKNOWN_ERROR;
        }
        JsonObject reply;
        if (data instanceof Whole) {
            reply = ((Whole) data).reply;
        } else {
            reply = new JsonObject();
            if (data != null) {
                reply.add("Data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            }
        }
        reply.addProperty("Code", code.key());
        return gson.toJson(reply);
    }

    /** A reply whose members beside "Code" are given whole (userWatch/getHealthData). */
    static final class Whole {
        final JsonObject reply;

        Whole(JsonObject reply) {
            this.reply = reply;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- helpers for the areas ----

    String newId() {
        return String.valueOf(++lastId);
    }

    String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            token.append(String.format(Locale.US, "%02x", random.nextInt(256)));
        }
        return token.toString();
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date date) {
        return new SimpleDateFormat(TIME, Locale.US).format(date);
    }

    /** A "yyyy-MM-dd HH:mm:ss" time, or null when the text is empty or not such a time. */
    static Date parseTime(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(TIME, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Whether an item made at itemTime lies before a paging cursor: strictly before it, except for a
     * cursor at or after the current second (a "from now" refresh), which takes the items of that
     * second as well.
     */
    static boolean before(String itemTime, Date cursor) {
        Date item = parseTime(itemTime);
        if (item == null) {
            return false;
        }
        long thisSecond = System.currentTimeMillis() / 1000 * 1000;
        return cursor.getTime() >= thisSecond ? !item.after(cursor) : item.before(cursor);
    }

    /** Server entry point: java standin.server.StandInServer [port] (0 or none: a free port). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = new StandInServer();
        server.start(port);
        System.out.println("stand-in server: API " + server.apiUrl() + " files " + server.downloadUrl());
    }
}
