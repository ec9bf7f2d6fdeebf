/*
 * Part of the stand-in for the maker's cloud server (see StandInServer): children's watches, the
 * accounts bound to each, and each watch's settings, alarms, phone book, health data, photos and
 * voice chat (WatchQueryApi, WatchCommandApi, FileUploadService.uploadWatch).
 */
package standin.server;

import cn.quatarex.gdog.Model.Device.DevType;
import cn.quatarex.library.Net.ReturnCode;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class WatchArea {

    /** Slots a watch has: no-disturb periods, alarms, phone book entries. */
    static final int NO_DISTURB_SLOTS = 3;
    static final int CLOCKS = 3;
    static final int PHONE_BOOK_SLOTS = 10;

    static final String DAY = "yyyy-MM-dd";

    static final class Watch {
        /** the watch's IMEI, which is also its registration code */
        String watchId;
        boolean online = true;
        int loveCount;
        String centerPhoneNum = "";
        final Baby babyData = new Baby();
        Sos sos;
        WorkModel workModel;
        SmsPushSetting sms;
        HealthSetting health;
        final List<NoCall> noDisturbing = new ArrayList<>();
        final List<Clock> clocks = new ArrayList<>();
        final List<PhoneEntry> phoneBook = new ArrayList<>();
        /** by day "yyyy-MM-dd" */
        final Map<String, Health> days = new TreeMap<>();
        final List<LockArea.Photo> photos = new ArrayList<>();
        final List<LockArea.Chat> chats = new ArrayList<>();
        final List<Binding> bindings = new ArrayList<>();
    }

    /** An account bound to a watch (WatchItem.id). */
    static final class Binding {
        String id;
        UserArea.User user;
        String nickName;
        int takeOffPush;
    }

    // Field names of the classes below are those of the JSON (Net.bean.watch).

    static final class Baby {
        String name = "";
        int sex = -1;
        String school = "";
        String height = "";
        String bornDate = "";
        String address = "";
    }

    static final class Sos {
        String id;
        String phoneNum1 = "";
        String phoneNum2 = "";
        String phoneNum3 = "";
    }

    static final class WorkModel {
        String id;
        int normal = 1;
        int powerSaving;
        int follow;
    }

    static final class SmsPushSetting {
        String id;
        int lowPower;
        int SOS;
        int takeOff;
        String guardianshipPhoneNum = "";
    }

    static final class HealthSetting {
        String stepBeginTime1 = "";
        String stepEndTime1 = "";
        String stepBeginTime2 = "";
        String stepEndTime2 = "";
        String stepBeginTime3 = "";
        String stepEndTime3 = "";
        String sleepBeginTime = "";
        String sleepEndTime = "";
        int stepCountStatus = 1;
        int sleepStatus;
        int weight;
        int step;
        String id;
    }

    static final class NoCall {
        String id;
        String beginTime = "";
        String endTime = "";
        int status;
    }

    static final class Clock {
        String clockTime = "00:00";
        String id;
        String type = "";
        int status;
    }

    static final class PhoneEntry {
        String id;
        String name = "";
        String phoneNum = "";
        int num;
    }

    static final class Health {
        String id;
        int stepCount;
        int amountOfExercise;
        int sportsJourney;
        int rollCount;
        String insertDate;
    }

    private final StandInServer server;
    private final Map<String, Watch> watches = new LinkedHashMap<>();

    WatchArea(StandInServer server) {
        this.server = server;
    }

    void addRoutes() {
        server.route("userWatch/getDevice", this::getDevice);
        server.route("userWatch/editDevice", this::editDevice);
        server.route("userWatch/setBabyData", this::setBabyData);
        server.route("userWatch/getSOS", r -> watch(r).sos);
        server.route("watch/setSOS", this::setSOS);
        server.route("userWatch/getWorkModel", r -> watch(r).workModel);
        server.route("watch/setWorkModel", this::setWorkModel);
        server.route("userWatch/getSmsPushSetting", r -> watch(r).sms);
        server.route("watch/setSmsPushSetting", this::setSmsPushSetting);
        server.route("watch/monitor", this::monitor);
        server.route("watch/setLoveCount", this::setLoveCount);
        server.route("watch/takeOffWarn", this::takeOffWarn);
        server.route("watch/powerOff", this::powerOff);
        server.route("watch/findWatch", r -> {
            command(r);
            return null;
        });
        server.route("userWatch/getNoDisturbing", r -> watch(r).noDisturbing);
        server.route("watch/editNoDisturbing", this::editNoDisturbing);
        server.route("userWatch/getClocks", r -> watch(r).clocks);
        server.route("watch/clockSwitch", this::clockSwitch);
        server.route("userWatch/getPhoneBook", r -> watch(r).phoneBook);
        server.route("watch/editPhoneBook", this::editPhoneBook);
        server.route("userWatch/getHealthData", this::getHealthData);
        server.route("watch/settingHealth", this::settingHealth);
        server.route("watch/settingSleep", this::settingSleep);
        server.route("watch/countStepSwitch", this::countStepSwitch);
        server.route("watch/remotePhoto", this::remotePhoto);
        server.route("userWatch/getRemotePhoto", this::getRemotePhoto);
        server.route("userWatch/deleteRemotePhoto", this::deleteRemotePhoto);
        server.route("userWatch/getChat", this::getChat);
        server.route("userWatch/upload", this::upload);
    }

    Watch device(String watchId) {
        Watch watch = watches.get(watchId);
        if (watch == null) {
            throw new IllegalArgumentException("no watch " + watchId);
        }
        return watch;
    }

    private static Binding bindingOf(Watch watch, UserArea.User user) {
        for (Binding b : watch.bindings) {
            if (b.user == user) {
                return b;
            }
        }
        return null;
    }

    /** The caller's binding to the watch of the "watchId" field; LOCKID_ERROR if there is none. */
    private Binding binding(Request request) {
        UserArea.User user = server.users.session(request);
        Watch watch = watches.get(request.text("watchId"));
        Binding binding = watch == null ? null : bindingOf(watch, user);
        if (binding == null) {
            throw new StandInServer.Fail(ReturnCode.LOCKID_ERROR);
        }
        return binding;
    }

    private Watch watch(Request request) {
        return watchOf(binding(request));
    }

    private Watch watchOf(Binding binding) {
        for (Watch watch : watches.values()) {
            if (watch.bindings.contains(binding)) {
                return watch;
            }
        }
        throw new IllegalStateException();
    }

    /** A command (watch/...) reaches the watch only when it is on line. */
    private Watch command(Request request) {
        Watch watch = watch(request);
        if (!watch.online) {
            throw new StandInServer.Fail(ReturnCode.DEVICE_TIMEOUT);
        }
        return watch;
    }

    /** A setting is changed by the id of its record (SosBean.id, WorkModel.id ...). */
    private static void sameRecord(Request request, String id) {
        if (!id.equals(request.text("id"))) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
    }

    private Watch newWatch(String watchId) {
        Watch watch = new Watch();
        watch.watchId = watchId;
        watch.sos = new Sos();
        watch.sos.id = server.newId();
        watch.workModel = new WorkModel();
        watch.workModel.id = server.newId();
        watch.sms = new SmsPushSetting();
        watch.sms.id = server.newId();
        watch.health = new HealthSetting();
        watch.health.id = server.newId();
        for (int i = 0; i < NO_DISTURB_SLOTS; i++) {
            NoCall slot = new NoCall();
            slot.id = server.newId();
            watch.noDisturbing.add(slot);
        }
        for (int i = 0; i < CLOCKS; i++) {
            Clock clock = new Clock();
            clock.id = server.newId();
            watch.clocks.add(clock);
        }
        for (int i = 0; i < PHONE_BOOK_SLOTS; i++) {
            PhoneEntry entry = new PhoneEntry();
            entry.id = server.newId();
            entry.num = i + 1;
            watch.phoneBook.add(entry);
        }
        return watch;
    }

    // ---- watches of an account ----

    private Object getDevice(Request request) {
        UserArea.User user = server.users.session(request);
        JsonArray list = new JsonArray();
        for (Watch watch : watches.values()) {
            Binding b = bindingOf(watch, user);
            if (b != null) {
                JsonObject item = new JsonObject();
                item.addProperty("nickName", b.nickName);
                item.addProperty("watchId", watch.watchId);
                item.addProperty("registrationCode", watch.watchId);
                item.addProperty("id", b.id);
                item.addProperty("loveCount", watch.loveCount);
                item.addProperty("takeOffPush", b.takeOffPush);
                item.addProperty("centerPhoneNum", watch.centerPhoneNum);
                item.add("babyData", server.gson.toJsonTree(watch.babyData));
                list.add(item);
            }
        }
        return list;
    }

    /** The caller's binding with the "id" field. */
    private Binding ownBinding(Request request) {
        UserArea.User user = server.users.session(request);
        for (Watch watch : watches.values()) {
            for (Binding b : watch.bindings) {
                if (b.user == user && b.id.equals(request.text("id"))) {
                    return b;
                }
            }
        }
        throw new StandInServer.Fail(ReturnCode.LOCKID_ERROR);
    }

    /**
     * status 0 binds the watch with the 15-digit registration code to the caller (several accounts
     * may watch one child), 1 renames it for the caller, 2 unbinds it.
     */
    private Object editDevice(Request request) {
        UserArea.User user = server.users.session(request);
        int status = request.number("status");
        if (status == 0) {
            String code = request.text("registrationCode");
            if (!code.matches("^\\d{15}$")) {
                throw new StandInServer.Fail(ReturnCode.IMEI_ERROR);
            }
            Watch watch = watches.get(code);
            if (watch == null) {
                watch = newWatch(code);
                watches.put(code, watch);
            } else if (bindingOf(watch, user) != null) {
                throw new StandInServer.Fail(ReturnCode.LOCKID_EXIST);
            }
            Binding b = new Binding();
            b.id = server.newId();
            b.user = user;
            b.nickName = request.text("nickName");
            watch.bindings.add(b);
            return null;
        }
        Binding b = ownBinding(request);
        if (status == 1) {
            b.nickName = request.text("nickName");
        } else if (status == 2) {
            watchOf(b).bindings.remove(b);
        } else {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        return null;
    }

    private Object setBabyData(Request request) {
        Watch watch = watchOf(ownBinding(request));
        int sex = request.number("sex");
        watch.babyData.name = request.text("name");
        watch.babyData.height = request.text("height");
        watch.babyData.sex = sex;
        watch.babyData.bornDate = request.text("bornDate");
        watch.babyData.school = request.text("school");
        watch.babyData.address = request.text("address");
        return null;
    }

    // ---- settings ----

    private Object setSOS(Request request) {
        Watch watch = command(request);
        sameRecord(request, watch.sos.id);
        watch.sos.phoneNum1 = request.text("phoneNum1");
        watch.sos.phoneNum2 = request.text("phoneNum2");
        watch.sos.phoneNum3 = request.text("phoneNum3");
        return null;
    }

    private Object setWorkModel(Request request) {
        Watch watch = command(request);
        sameRecord(request, watch.workModel.id);
        int normal = request.number("normal");
        int powerSaving = request.number("powerSaving");
        int follow = request.number("follow");
        watch.workModel.normal = normal;
        watch.workModel.powerSaving = powerSaving;
        watch.workModel.follow = follow;
        return null;
    }

    private Object setSmsPushSetting(Request request) {
        Watch watch = command(request);
        sameRecord(request, watch.sms.id);
        int lowPower = request.number("lowPower");
        int sos = request.number("SOS");
        int takeOff = request.number("takeOff");
        watch.sms.lowPower = lowPower;
        watch.sms.SOS = sos;
        watch.sms.takeOff = takeOff;
        watch.sms.guardianshipPhoneNum = request.text("guardianshipPhoneNum");
        return null;
    }

    /** The number the watch calls back for listening in (WatchItem.centerPhoneNum). */
    private Object monitor(Request request) {
        command(request).centerPhoneNum = request.text("phoneNum");
        return null;
    }

    private Object setLoveCount(Request request) {
        Watch watch = command(request);
        int count = request.number("loveCount");
        if (count < 0) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        watch.loveCount = count;
        return null;
    }

    /** Whether the caller is told when the watch is taken off. */
    private Object takeOffWarn(Request request) {
        command(request);
        sameRecord(request, binding(request).id);
        binding(request).takeOffPush = request.number("takeOffPush");
        return null;
    }

    private Object powerOff(Request request) {
        command(request).online = false;
        return null;
    }

    /** times: the JSON list of the periods (NoCallBean), matched by id. */
    private Object editNoDisturbing(Request request) {
        Watch watch = command(request);
        List<NoCall> sent = server.gson.fromJson(request.text("times"), new TypeToken<List<NoCall>>() {
        }.getType());
        for (NoCall s : sent) {
            for (NoCall slot : watch.noDisturbing) {
                if (slot.id.equals(s.id)) {
                    slot.beginTime = s.beginTime == null ? "" : s.beginTime;
                    slot.endTime = s.endTime == null ? "" : s.endTime;
                    slot.status = s.status;
                }
            }
        }
        return null;
    }

    /** One alarm by id: on/off, time "HH:mm", repeat type ("" once, 7 digits Sunday..Saturday). */
    private Object clockSwitch(Request request) {
        Watch watch = command(request);
        int status = request.number("status");
        for (Clock clock : watch.clocks) {
            if (clock.id.equals(request.text("id"))) {
                clock.status = status;
                clock.clockTime = request.text("clockTime");
                clock.type = request.text("type");
                return null;
            }
        }
        throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
    }

    /** phoneNums: the JSON of the whole phone book (WatchPhone list), matched by slot number. */
    private Object editPhoneBook(Request request) {
        Watch watch = command(request);
        List<PhoneEntry> sent = server.gson.fromJson(request.text("phoneNums"),
                new TypeToken<List<PhoneEntry>>() {
                }.getType());
        for (PhoneEntry s : sent) {
            for (PhoneEntry slot : watch.phoneBook) {
                if (slot.num == s.num) {
                    slot.name = s.name == null ? "" : s.name;
                    slot.phoneNum = s.phoneNum == null ? "" : s.phoneNum;
                }
            }
        }
        return null;
    }

    // ---- health ----

    /**
     * The day's figures; with weekHistory (a day) the figures of the seven days ending that day,
     * newest first (the week chart turns the list round). Days the watch reported nothing for are
     * left out. The reply carries the health settings beside Data (HealthResult.settingData).
     */
    private Object getHealthData(Request request) {
        Watch watch = watch(request);
        List<Health> data = new ArrayList<>();
        String week = request.text("weekHistory").trim();
        if (week.isEmpty()) {
            Health day = watch.days.get(day(request.text("date")));
            if (day != null) {
                data.add(day);
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parseDay(week));
            for (int i = 0; i < 7; i++) {
                Health day = watch.days.get(new SimpleDateFormat(DAY, Locale.US).format(calendar.getTime()));
                if (day != null) {
                    data.add(day);
                }
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("Data", server.gson.toJsonTree(data));
        reply.add("settingData", server.gson.toJsonTree(watch.health));
        return new StandInServer.Whole(reply);
    }

    private static Date parseDay(String text) {
        try {
            return new SimpleDateFormat(DAY, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
    }

    private static String day(String text) {
        return new SimpleDateFormat(DAY, Locale.US).format(parseDay(text));
    }

    void reportHealth(Watch watch, String date, int stepCount, int amountOfExercise, int sportsJourney,
                      int rollCount) {
        Health day = new Health();
        day.id = server.newId();
        day.stepCount = stepCount;
        day.amountOfExercise = amountOfExercise;
        day.sportsJourney = sportsJourney;
        day.rollCount = rollCount;
        day.insertDate = day(date);
        watch.days.put(day.insertDate, day);
    }

    /**
     * The step goal (sent in hundreds of steps, e.g. "80.0"; settingData gives steps), the weight
     * and the three step-count windows; empty fields stay as they are.
     */
    private Object settingHealth(Request request) {
        Watch watch = command(request);
        HealthSetting h = watch.health;
        sameRecord(request, h.id);
        String step = request.text("step").trim();
        String weight = request.text("weight").trim();
        int newStep = step.isEmpty() ? h.step : (int) Math.round(Double.parseDouble(step) * 100);
        int newWeight = weight.isEmpty() ? h.weight : (int) Math.round(Double.parseDouble(weight));
        h.step = newStep;
        h.weight = newWeight;
        h.stepBeginTime1 = keep(request, "stepBeginTime1", h.stepBeginTime1);
        h.stepEndTime1 = keep(request, "stepEndTime1", h.stepEndTime1);
        h.stepBeginTime2 = keep(request, "stepBeginTime2", h.stepBeginTime2);
        h.stepEndTime2 = keep(request, "stepEndTime2", h.stepEndTime2);
        h.stepBeginTime3 = keep(request, "stepBeginTime3", h.stepBeginTime3);
        h.stepEndTime3 = keep(request, "stepEndTime3", h.stepEndTime3);
        return null;
    }

    private static String keep(Request request, String field, String old) {
        String value = request.text(field);
        return value.isEmpty() ? old : value;
    }

    private Object settingSleep(Request request) {
        Watch watch = command(request);
        sameRecord(request, watch.health.id);
        int status = request.number("sleepStatus");
        watch.health.sleepBeginTime = request.text("sleepBeginTime");
        watch.health.sleepEndTime = request.text("sleepEndTime");
        watch.health.sleepStatus = status;
        return null;
    }

    private Object countStepSwitch(Request request) {
        Watch watch = command(request);
        sameRecord(request, watch.health.id);
        watch.health.stepCountStatus = request.number("stepCountStatus");
        return null;
    }

    // ---- photos and voice ----

    /** The watch takes a photo now; its image is served under URL_DOWNLOAD. */
    private Object remotePhoto(Request request) {
        Watch watch = command(request);
        watch.photos.add(LockArea.takePhoto(server, "watch/" + watch.watchId, LockArea.REMOTE_PHOTO));
        return null;
    }

    private Object getRemotePhoto(Request request) {
        Watch watch = watch(request);
        return LockArea.photoPage(server, watch.photos, request.number("pageIndex"), request.number("pageSize"));
    }

    private Object deleteRemotePhoto(Request request) {
        LockArea.deletePhotos(server, watch(request).photos, request.text("photoIds"));
        return null;
    }

    private Object getChat(Request request) {
        Binding b = binding(request);
        return LockArea.chatPage(watchOf(b).chats, request.text("date"), b.user);
    }

    /** A voice message for the watch (multipart: token, watchId, id, voiceLength, date, type, file). */
    private Object upload(Request request) {
        Binding b = binding(request);
        Watch watch = watchOf(b);
        if (!watch.online) {
            throw new StandInServer.Fail(ReturnCode.DEVICE_TIMEOUT);
        }
        return LockArea.storeVoice(server, watch.chats, "watch/" + watch.watchId, request, b.user);
    }

    void deviceVoice(Watch watch, byte[] audio, long lengthMillis, String date) {
        LockArea.Chat chat = LockArea.deviceChat(server, "watch/" + watch.watchId, audio, lengthMillis);
        chat.date = date;
        // the list runs oldest first, as getChat pages it
        int at = watch.chats.size();
        while (at > 0 && watch.chats.get(at - 1).date.compareTo(date) > 0) {
            at--;
        }
        watch.chats.add(at, chat);
        List<UserArea.User> owners = new ArrayList<>();
        for (Binding binding : watch.bindings) {
            owners.add(binding.user);
        }
        server.push(owners, DevType.ChildrenWatch, watch.watchId, 0, LockArea.PUSH_VOICE_MESSAGE, "手表留言", date);
    }
}
