/*
 * Part of the stand-in for the maker's cloud server (see StandInServer): door locks and what hangs
 * on them: the users bound to a lock (members) with their permissions and fingerprints, door state
 * and passwords, push settings and push messages, remote and exception photos, voice chat
 * (UserDoorApi, DeviceOrderApi, LockMemberApi, FileUploadService.upload).
 */
package standin.server;

import cn.quatarex.gdog.Model.Device.DevType;
import cn.quatarex.library.Net.ReturnCode;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LockArea {

    /** Lock states (LockItem.LockStatus): the door is open, locked or half locked. */
    static final int OPEN = 0;
    static final int LOCKED = 1;

    /** Push types (Model.Push.PushType ordinals) of the messages the server makes. */
    static final int PUSH_OPEN_DOOR = 0;
    static final int PUSH_CLOSE_DOOR = 1;
    static final int PUSH_VOICE_MESSAGE = 3;
    static final int PUSH_EXCEPTION_PHOTO = 4;

    /** exceptionType of a photo taken on request (LockImage: shown without a reason). */
    static final int REMOTE_PHOTO = 5;

    static final int FINGERS_PER_MEMBER = 5;
    static final int PAGE = 20;

    static final class Lock {
        String lockId;
        String registrationCode;
        String doorLockId;
        String doorLockCard = "";
        String expireDate = "";
        int status = LOCKED;
        String doorPwd = "";
        String adminPwd = "";
        boolean online = true;
        boolean previousOnline = true;
        boolean busy;
        int nextFingerNum = 1;
        final List<Member> members = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final List<Photo> photos = new ArrayList<>();
        final List<Chat> chats = new ArrayList<>();
    }

    /** A user bound to a lock; one without an account (no phone) only has fingerprints. */
    static final class Member {
        String relationId;
        String userId;
        String nickName;
        String phone = "";
        int isAdmin;
        Permission permission = new Permission();
        final List<Finger> fingers = new ArrayList<>();
        /** the member's own name for the lock */
        String lockName = "";
        PushSetting push = new PushSetting();
    }

    /** Field names are those of the JSON (MemberPermission). */
    static final class Permission {
        int openDoor;
        int remoteCall;
        int messageCenter;
        int exceptionPhoto;
        int lockStatus;

        static Permission all() {
            Permission p = new Permission();
            p.openDoor = p.remoteCall = p.messageCenter = p.exceptionPhoto = p.lockStatus = 1;
            return p;
        }
    }

    /** Field names are those of the JSON (Finger). */
    static final class Finger {
        String fingerprinNum;
        String fingerprinName;
        String fingeId;
        int status = 1;
    }

    /** Field names are those of the JSON (PushSetting); id is the member's relation id. */
    static final class PushSetting {
        String id;
        int status = 1;
        int openDoor = 1;
        int closeDoor = 1;
        int remoteCall = 1;
        int exceptionPhoto = 1;
        int alarm = 1;
    }

    /** Field names are those of the JSON (LockMessage). */
    static final class Message {
        int cType;
        int wType;
        String time;
        String content;
        String msgId;
    }

    /** A photo of a lock or a watch (LockImage). */
    static final class Photo {
        String imgId;
        String createTime;
        int exceptionType;
        String url;
    }

    /** A voice message of a lock or a watch (VoiceChatItem). */
    static final class Chat {
        String url;
        String userId = "";
        String sendId = "";
        String nickName = "";
        String userHeadImg = "";
        String date;
        long voiceLength;
        final Set<String> readBy = new HashSet<>();
    }

    private final StandInServer server;
    /** by registration code */
    private final Map<String, Lock> locks = new LinkedHashMap<>();

    LockArea(StandInServer server) {
        this.server = server;
    }

    void addRoutes() {
        server.route("userDoor/getLocks", this::getLocks);
        server.route("userDoor/editLock", this::editLock);
        server.route("userDoor/devIsOnLine", this::devIsOnLine);
        server.route("deviceOrder/getLockStatus", this::getLockStatus);
        server.route("deviceOrder/actionDoor", this::actionDoor);
        server.route("deviceOrder/setDoorPwd", this::setDoorPwd);
        server.route("userDoor/getDoorPwd", this::getDoorPwd);
        server.route("deviceOrder/factory", this::factory);
        server.route("userDoor/resetAdminPwd", this::resetAdminPwd);
        server.route("userDoor/findAdminPwd", this::findAdminPwd);
        server.route("userDoor/getMember", this::getMember);
        server.route("userDoor/editMember", this::editMember);
        server.route("userDoor/changeAdmin", this::changeAdmin);
        server.route("userDoor/getFingers", this::getFingers);
        server.route("deviceOrder/editFinger", this::editFinger);
        server.route("userDoor/getPushSetting", this::getPushSetting);
        server.route("userDoor/pushSetting", this::pushSetting);
        server.route("userDoor/getPushHistory", this::getPushHistory);
        server.route("userDoor/delPushHistory", this::delPushHistory);
        server.route("deviceOrder/remotePhoto", this::remotePhoto);
        server.route("userDoor/getRemotePhoto", this::getRemotePhoto);
        server.route("userDoor/deleteRemotePhoto", this::deleteRemotePhoto);
        server.route("userDoor/getChat", this::getChat);
        server.route("userDoor/upload", this::upload);
    }

    // ---- finding locks and members ----

    /** A lock by its 10-character doorLockId, its 15-digit registration code or its lockId, or null. */
    private Lock find(String id) {
        for (Lock lock : locks.values()) {
            if (lock.doorLockId.equals(id) || lock.registrationCode.equals(id) || lock.lockId.equals(id)) {
                return lock;
            }
        }
        return null;
    }

    Lock device(String doorLockId) {
        Lock lock = find(doorLockId);
        if (lock == null) {
            throw new IllegalArgumentException("no lock " + doorLockId);
        }
        return lock;
    }

    void setOnline(String doorLockId, boolean online) {
        Lock lock = device(doorLockId);
        lock.previousOnline = lock.online;
        lock.online = online;
    }

    private static Member memberOf(Lock lock, UserArea.User user) {
        for (Member m : lock.members) {
            if (user.userId.equals(m.userId)) {
                return m;
            }
        }
        return null;
    }

    /** The caller's membership of the lock named by the field; LOCKID_ERROR if there is none. */
    private Member membership(Request request, UserArea.User user, String field) {
        Lock lock = find(request.text(field));
        Member member = lock == null ? null : memberOf(lock, user);
        if (member == null) {
            throw new StandInServer.Fail(ReturnCode.LOCKID_ERROR);
        }
        return member;
    }

    private Lock lockOf(Member member) {
        for (Lock lock : locks.values()) {
            if (lock.members.contains(member)) {
                return lock;
            }
        }
        throw new IllegalStateException();
    }

    /** The lock named by the field, of which the caller is the admin. */
    private Lock adminLock(Request request, String field) {
        Member member = membership(request, server.users.session(request), field);
        if (member.isAdmin != 1) {
            throw new StandInServer.Fail(ReturnCode.PHONE_NO_ADMIN);
        }
        return lockOf(member);
    }

    /** A command reaches the lock only when it is on line and free. */
    private static void reach(Lock lock) {
        if (!lock.online) {
            throw new StandInServer.Fail(ReturnCode.DEVICE_TIMEOUT);
        }
        if (lock.busy) {
            throw new StandInServer.Fail(ReturnCode.DEVICE_BUSY);
        }
    }

    private static Member memberById(Lock lock, String relationId, String userId) {
        for (Member m : lock.members) {
            if (!relationId.isEmpty() && relationId.equals(m.relationId)
                    || relationId.isEmpty() && userId.equals(m.userId)) {
                return m;
            }
        }
        throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
    }

    // ---- locks ----

    private Object getLocks(Request request) {
        UserArea.User user = server.users.session(request);
        JsonArray list = new JsonArray();
        for (Lock lock : locks.values()) {
            Member m = memberOf(lock, user);
            if (m != null) {
                JsonObject item = new JsonObject();
                item.addProperty("nickName", m.lockName);
                item.addProperty("lockId", lock.lockId);
                item.addProperty("doorLockCard", lock.doorLockCard);
                item.addProperty("isAdmin", m.isAdmin);
                item.add("permission", server.gson.toJsonTree(m.permission));
                item.addProperty("expireDate", lock.expireDate);
                item.addProperty("registrationCode", lock.registrationCode);
                item.addProperty("doorLockId", lock.doorLockId);
                item.addProperty("updateAdmin", lock.adminPwd.isEmpty() ? 0 : 1);
                item.addProperty("updateOpenDoor", lock.doorPwd.isEmpty() ? 0 : 1);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * type 0 binds a new lock by its 15-digit registration code (the caller becomes its admin),
     * 1 renames it for the caller, 2 unbinds it: an admin deletes the lock once no one else is
     * bound to it, another member leaves it.
     */
    private Object editLock(Request request) {
        UserArea.User user = server.users.session(request);
        int type = request.number("type");
        if (type == 0) {
            String code = request.text("registrationCode");
            if (!code.matches("^\\d{15}$")) {
                throw new StandInServer.Fail(ReturnCode.IMEI_ERROR);
            }
            if (locks.containsKey(code)) {
                throw new StandInServer.Fail(ReturnCode.LOCKID_EXIST);
            }
            Lock lock = new Lock();
            lock.lockId = server.newId();
            lock.registrationCode = code;
            lock.doorLockId = code.substring(4, 14);
            Member admin = newMember(user);
            admin.isAdmin = 1;
            admin.permission = Permission.all();
            admin.lockName = request.text("lockName");
            lock.members.add(admin);
            locks.put(code, lock);
            return null;
        }
        Member member = membership(request, user, "lockId");
        Lock lock = lockOf(member);
        if (type == 1) {
            member.lockName = request.text("lockName");
        } else if (type == 2) {
            if (member.isAdmin == 1) {
                if (lock.members.size() > 1) {
                    throw new StandInServer.Fail(ReturnCode.LOCK_EXIST_MEMBER);
                }
                locks.remove(lock.registrationCode);
            } else {
                lock.members.remove(member);
            }
        } else {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        return null;
    }

    private Member newMember(UserArea.User user) {
        Member m = new Member();
        m.relationId = server.newId();
        m.push.id = m.relationId;
        if (user != null) {
            m.userId = user.userId;
            m.phone = user.phone;
            m.nickName = user.nickName;
        } else {
            m.userId = server.newId();
        }
        return m;
    }

    /** doorLockIds: a JSON list; the answer has one online state per id (1 online). */
    private Object devIsOnLine(Request request) {
        server.users.session(request);
        JsonArray answer = new JsonArray();
        for (JsonElement id : JsonParser.parseString(request.text("doorLockIds")).getAsJsonArray()) {
            Lock lock = find(id.getAsString());
            JsonObject state = new JsonObject();
            state.addProperty("current", lock != null && lock.online ? 1 : 0);
            state.addProperty("previous", lock != null && lock.previousOnline ? 1 : 0);
            answer.add(state);
        }
        return answer;
    }

    private Object getLockStatus(Request request) {
        Lock lock = lockOf(membership(request, server.users.session(request), "doorLockId"));
        reach(lock);
        JsonObject data = new JsonObject();
        data.addProperty("lockStatus", lock.status);
        return data;
    }

    /** type 0 opens the door, 1 closes it; the lock pushes a message on either. */
    private Object actionDoor(Request request) {
        Member member = membership(request, server.users.session(request), "doorLockId");
        Lock lock = lockOf(member);
        int type = request.number("type");
        if (type != 0 && type != 1) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        if (member.isAdmin != 1 && member.permission.openDoor != 1) {
            throw new StandInServer.Fail(ReturnCode.PHONE_NO_ADMIN);
        }
        reach(lock);
        lock.status = type == 0 ? OPEN : LOCKED;
        addMessage(lock, type == 0 ? PUSH_OPEN_DOOR : PUSH_CLOSE_DOOR,
                member.nickName + (type == 0 ? " 远程开门" : " 远程关门"));
        return null;
    }

    /** The door password: 4 to 10 digits (LockItem.LOCK_PASS_WORD_PATTERN). */
    private Object setDoorPwd(Request request) {
        Lock lock = adminLock(request, "doorLockId");
        String pwd = request.text("lockPwd");
        if (!pwd.matches("^[0-9]{4,10}$")) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        reach(lock);
        lock.doorPwd = pwd;
        return null;
    }

    private Object getDoorPwd(Request request) {
        Lock lock = adminLock(request, "lockId");
        JsonObject data = new JsonObject();
        data.addProperty("doorPwd", lock.doorPwd);
        return data;
    }

    /**
     * A factory account resets the locks it is admin of (doorLockIds: a JSON list): everything bound
     * to them is dropped and they can be bound anew. The answer lists the ids that were reset.
     */
    private Object factory(Request request) {
        UserArea.User user = server.users.session(request);
        if (user.factory != 1) {
            throw new StandInServer.Fail(ReturnCode.PHONE_NO_ADMIN);
        }
        List<String> done = new ArrayList<>();
        for (JsonElement id : JsonParser.parseString(request.text("doorLockIds")).getAsJsonArray()) {
            Lock lock = find(id.getAsString());
            Member m = lock == null ? null : memberOf(lock, user);
            if (m != null && m.isAdmin == 1 && lock.online && !lock.busy) {
                locks.remove(lock.registrationCode);
                for (Photo photo : lock.photos) {
                    server.files.remove(photo.url);
                }
                for (Chat chat : lock.chats) {
                    server.files.remove(chat.url);
                }
                done.add(id.getAsString());
            }
        }
        return done;
    }

    /** The admin password: 6 to 8 digits (GdActLockAdminPwdModify). */
    private Object resetAdminPwd(Request request) {
        Lock lock = adminLock(request, "doorLockId");
        String pwd = request.text("newPwd");
        if (!pwd.matches("^[0-9]{6,8}$")) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        reach(lock);
        lock.adminPwd = pwd;
        return null;
    }

    /** Proves that the phone, with its check code, is the admin of the lock. */
    private Object findAdminPwd(Request request) {
        server.users.session(request);
        Lock lock = find(request.text("doorLockId"));
        if (lock == null) {
            throw new StandInServer.Fail(ReturnCode.LOCKID_ERROR);
        }
        String phone = request.text("phoneNum");
        boolean admin = false;
        for (Member m : lock.members) {
            admin |= m.isAdmin == 1 && phone.equals(m.phone);
        }
        if (!admin) {
            throw new StandInServer.Fail(ReturnCode.PHONE_NO_ADMIN);
        }
        server.users.checkCode(phone, request.text("checkCode"));
        return null;
    }

    // ---- members ----

    /** The lock's members in the order they joined (the member screen puts the admin first). */
    private Object getMember(Request request) {
        Lock lock = lockOf(membership(request, server.users.session(request), "doorLockId"));
        JsonArray list = new JsonArray();
        for (Member m : lock.members) {
            list.add(memberJson(m));
        }
        return list;
    }

    private JsonObject memberJson(Member m) {
        JsonObject item = new JsonObject();
        item.addProperty("userDoorRelationId", m.relationId);
        item.addProperty("userId", m.userId);
        item.addProperty("nickName", m.nickName);
        // null for a member without an account: the member screens tell such a member by a null phone
        item.addProperty("userPhone", m.phone.isEmpty() ? null : m.phone);
        item.add("permission", server.gson.toJsonTree(m.permission));
        item.add("m_fingerprint", server.gson.toJsonTree(m.fingers));
        item.addProperty("isAdmin", m.isAdmin);
        return item;
    }

    /**
     * The admin adds (type 0), changes (1) or removes (2) a member. A phone must belong to an
     * account and come with the check code made for it; the added member's userId is the answer.
     * match "Match" gives a member without a phone the one sent.
     */
    private Object editMember(Request request) {
        Lock lock = adminLock(request, "doorLockId");
        int type = request.number("type");
        String phone = request.text("userPhone");
        if (type == 0) {
            Member m = newMember(phone.isEmpty() ? null : account(lock, phone, request.text("checkCode")));
            m.nickName = request.text("nickName");
            m.permission = permission(request.text("permission"), new Permission());
            m.lockName = adminOf(lock).lockName;
            lock.members.add(m);
            return m.userId;
        }
        Member m = memberById(lock, request.text("userDoorRelationId"), request.text("userId"));
        if (type == 1) {
            if ("Match".equals(request.text("match")) && m.phone.isEmpty() && !phone.isEmpty()) {
                UserArea.User user = account(lock, phone, request.text("checkCode"));
                m.userId = user.userId;
                m.phone = user.phone;
            }
            m.nickName = request.text("nickName");
            if (m.isAdmin != 1) {
                m.permission = permission(request.text("permission"), m.permission);
            }
        } else if (type == 2) {
            if (m.isAdmin == 1) {
                throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
            }
            if (!m.fingers.isEmpty()) {
                throw new StandInServer.Fail(ReturnCode.MEMBER_EXIST_EXIST);
            }
            lock.members.remove(m);
        } else {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        return null;
    }

    /** The account of a phone joining the lock. */
    private UserArea.User account(Lock lock, String phone, String checkCode) {
        UserArea.User user = server.users.byPhone.get(phone);
        if (user == null) {
            throw new StandInServer.Fail(ReturnCode.PHONE_UNREGISTER);
        }
        server.users.checkCode(phone, checkCode);
        if (memberOf(lock, user) != null) {
            throw new StandInServer.Fail(ReturnCode.USER_EXIST);
        }
        return user;
    }

    private Permission permission(String json, Permission otherwise) {
        return json.trim().isEmpty() ? otherwise : server.gson.fromJson(json, Permission.class);
    }

    private static Member adminOf(Lock lock) {
        for (Member m : lock.members) {
            if (m.isAdmin == 1) {
                return m;
            }
        }
        throw new IllegalStateException();
    }

    /** The admin, proving it with its account password, hands the lock to a member with an account. */
    private Object changeAdmin(Request request) {
        UserArea.User user = server.users.session(request);
        Lock lock = adminLock(request, "doorLockId");
        if (!user.pwd.equals(request.text("pwd"))) {
            throw new StandInServer.Fail(ReturnCode.OLD_PWD_ERROR);
        }
        Member target = memberById(lock, "", request.text("userId"));
        if (target.phone.isEmpty()) {
            throw new StandInServer.Fail(ReturnCode.PHONE_UNREGISTER);
        }
        Member admin = adminOf(lock);
        admin.isAdmin = 0;
        target.isAdmin = 1;
        target.permission = Permission.all();
        return null;
    }

    private Object getFingers(Request request) {
        Lock lock = lockOf(membership(request, server.users.session(request), "doorLockId"));
        return memberById(lock, "", request.text("userId")).fingers;
    }

    /** The admin enrols (type 0), renames (1) or removes (2) a member's fingerprint on the lock. */
    private Object editFinger(Request request) {
        Lock lock = adminLock(request, "doorLockId");
        Member m = memberById(lock, "", request.text("userId"));
        int type = request.number("type");
        if (type == 0) {
            if (m.fingers.size() >= FINGERS_PER_MEMBER) {
                throw new StandInServer.Fail(ReturnCode.FINGER_FULL);
            }
            reach(lock);
            Finger finger = new Finger();
            finger.fingeId = server.newId();
            finger.fingerprinNum = String.valueOf(lock.nextFingerNum++);
            finger.fingerprinName = request.text("fingerprinName");
            m.fingers.add(finger);
            return null;
        }
        Finger finger = null;
        for (Finger f : m.fingers) {
            if (f.fingeId.equals(request.text("fingeId"))) {
                finger = f;
            }
        }
        if (finger == null || type != 1 && type != 2) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        reach(lock);
        if (type == 1) {
            finger.fingerprinName = request.text("fingerprinName");
        } else {
            m.fingers.remove(finger);
        }
        return null;
    }

    // ---- push settings and messages ----

    private Object getPushSetting(Request request) {
        return membership(request, server.users.session(request), "doorLockId").push;
    }

    /** status: pushes on or off; setting: the JSON of the five kinds (left out: unchanged). */
    private Object pushSetting(Request request) {
        Member m = membership(request, server.users.session(request), "doorLockId");
        int status = request.number("status");
        if (!request.text("setting").trim().isEmpty()) {
            PushSetting kinds = server.gson.fromJson(request.text("setting"), PushSetting.class);
            m.push.openDoor = kinds.openDoor;
            m.push.closeDoor = kinds.closeDoor;
            m.push.remoteCall = kinds.remoteCall;
            m.push.exceptionPhoto = kinds.exceptionPhoto;
            m.push.alarm = kinds.alarm;
        }
        m.push.status = status;
        return null;
    }

    Message addMessage(Lock lock, int pushType, String content) {
        Message message = new Message();
        message.msgId = server.newId();
        message.cType = 0;
        message.wType = pushType;
        message.time = StandInServer.now();
        message.content = content;
        lock.messages.add(message);
        List<UserArea.User> members = new ArrayList<>();
        for (Member m : lock.members) {
            if (server.users.byPhone.containsKey(m.phone)) {
                members.add(server.users.byPhone.get(m.phone));
            }
        }
        server.push(members, DevType.Lock, lock.doorLockId, message.cType, pushType, content, message.time);
        return message;
    }

    /** The page of messages before the time (none: now), newest first. */
    private Object getPushHistory(Request request) {
        Lock lock = lockOf(membership(request, server.users.session(request), "doorLockId"));
        Date cursor = cursor(request.text("time"));
        List<Message> page = new ArrayList<>();
        for (int i = lock.messages.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            if (StandInServer.before(lock.messages.get(i).time, cursor)) {
                page.add(lock.messages.get(i));
            }
        }
        return page;
    }

    private static Date cursor(String time) {
        Date cursor = StandInServer.parseTime(time);
        return cursor == null ? new Date() : cursor;
    }

    /** msgIds: a JSON list; only the admin of a message's lock deletes it. */
    private Object delPushHistory(Request request) {
        UserArea.User user = server.users.session(request);
        List<Message> doomed = new ArrayList<>();
        List<Lock> from = new ArrayList<>();
        for (JsonElement id : JsonParser.parseString(request.text("msgIds")).getAsJsonArray()) {
            for (Lock lock : locks.values()) {
                for (Message message : lock.messages) {
                    if (message.msgId.equals(id.getAsString())) {
                        Member m = memberOf(lock, user);
                        if (m == null || m.isAdmin != 1) {
                            throw new StandInServer.Fail(ReturnCode.PHONE_NO_ADMIN);
                        }
                        doomed.add(message);
                        from.add(lock);
                    }
                }
            }
        }
        for (int i = 0; i < doomed.size(); i++) {
            from.get(i).messages.remove(doomed.get(i));
        }
        return null;
    }

    // ---- photos ----

    /** The lock takes a photo now; its image is served under URL_DOWNLOAD. */
    private Object remotePhoto(Request request) {
        Lock lock = lockOf(membership(request, server.users.session(request), "doorLockId"));
        reach(lock);
        lock.photos.add(takePhoto(server, "lock/" + lock.doorLockId, REMOTE_PHOTO));
        return null;
    }

    String reportException(Lock lock, int exceptionType) {
        Photo photo = takePhoto(server, "lock/" + lock.doorLockId, exceptionType);
        lock.photos.add(photo);
        addMessage(lock, PUSH_EXCEPTION_PHOTO, LockArea.exceptionText(exceptionType));
        return photo.imgId;
    }

    private static String exceptionText(int exceptionType) {
        String[] reasons = {"未知异常", "密码错误", "指纹错误", "门铃异常", "撬门"};
        return exceptionType >= 0 && exceptionType < reasons.length ? reasons[exceptionType] : reasons[0];
    }

    static Photo takePhoto(StandInServer server, String owner, int exceptionType) {
        Photo photo = new Photo();
        photo.imgId = server.newId();
        photo.createTime = StandInServer.now();
        photo.exceptionType = exceptionType;
        photo.url = "images/" + owner + "/" + photo.imgId + ".png";
        server.files.put(photo.url, "image/png", FileArea.png(Integer.parseInt(photo.imgId)));
        return photo;
    }

    /**
     * isException "" gives the exception photos, a number the photos of that type (5: taken on
     * request); pages (from 0) of pageSize, newest first.
     */
    private Object getRemotePhoto(Request request) {
        Lock lock = lockOf(membership(request, server.users.session(request), "doorLockId"));
        String kind = request.text("isException").trim();
        List<Photo> chosen = new ArrayList<>();
        for (Photo photo : lock.photos) {
            if (kind.isEmpty() ? photo.exceptionType != REMOTE_PHOTO
                    : String.valueOf(photo.exceptionType).equals(kind)) {
                chosen.add(photo);
            }
        }
        return photoPage(server, chosen, request.number("pageIndex"), request.number("pageSize"));
    }

    static JsonArray photoPage(StandInServer server, List<Photo> photos, int pageIndex, int pageSize) {
        if (pageIndex < 0 || pageSize <= 0) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        int pages = (photos.size() + pageSize - 1) / pageSize;
        JsonArray page = new JsonArray();
        for (int i = pageIndex * pageSize; i < (pageIndex + 1) * pageSize && i < photos.size(); i++) {
            Photo photo = photos.get(photos.size() - 1 - i);
            JsonObject item = new JsonObject();
            item.addProperty("createTime", photo.createTime);
            item.addProperty("imgId", photo.imgId);
            item.addProperty("totalPage", String.valueOf(pages));
            item.addProperty("exceptionType", photo.exceptionType);
            item.addProperty("url", photo.url);
            page.add(item);
        }
        return page;
    }

    private Object deleteRemotePhoto(Request request) {
        Lock lock = lockOf(membership(request, server.users.session(request), "doorLockId"));
        deletePhotos(server, lock.photos, request.text("photoIds"));
        return null;
    }

    /** photoIds: a JSON list of imgIds. */
    static void deletePhotos(StandInServer server, List<Photo> photos, String photoIds) {
        Set<String> ids = new HashSet<>();
        for (JsonElement id : JsonParser.parseString(photoIds).getAsJsonArray()) {
            ids.add(id.getAsString());
        }
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (ids.contains(photos.get(i).imgId)) {
                server.files.remove(photos.remove(i).url);
            }
        }
    }

    // ---- voice chat ----

    /** The page of voice messages sent before the date (none: now), newest first. */
    private Object getChat(Request request) {
        UserArea.User user = server.users.session(request);
        Lock lock = lockOf(membership(request, user, "doorLockId"));
        return chatPage(lock.chats, request.text("date"), user);
    }

    static JsonArray chatPage(List<Chat> chats, String date, UserArea.User reader) {
        Date cursor = cursor(date);
        JsonArray page = new JsonArray();
        for (int i = chats.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Chat chat = chats.get(i);
            if (StandInServer.before(chat.date, cursor)) {
                JsonObject item = new JsonObject();
                item.addProperty("url", chat.url);
                item.addProperty("userId", chat.userId);
                item.addProperty("sendId", chat.sendId);
                item.addProperty("nickName", chat.nickName);
                item.addProperty("userHeadImg", chat.userHeadImg);
                item.addProperty("date", chat.date);
                item.addProperty("voiceLength", chat.voiceLength);
                item.addProperty("isRead", chat.readBy.contains(reader.userId));
                chat.readBy.add(reader.userId);
                page.add(item);
            }
        }
        return page;
    }

    /** A voice message for the lock (multipart: token, doorLockId, lockId, voiceLength, date, type, file). */
    private Object upload(Request request) {
        UserArea.User user = server.users.session(request);
        Lock lock = lockOf(membership(request, user, "doorLockId"));
        reach(lock);
        return storeVoice(server, lock.chats, "lock/" + lock.doorLockId, request, user);
    }

    static JsonObject storeVoice(StandInServer server, List<Chat> chats, String owner, Request request,
                                 UserArea.User user) {
        Request.Upload file = request.upload("file");
        if (file == null || request.number("type") != 0) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        String date = request.text("date");
        if (StandInServer.parseTime(date) == null) {
            date = StandInServer.now();
        }
        Chat chat = new Chat();
        chat.userId = user.userId;
        chat.sendId = user.phone;
        chat.nickName = user.nickName;
        chat.userHeadImg = user.headImg;
        chat.date = date;
        chat.voiceLength = Long.parseLong(request.text("voiceLength").trim());
        chat.readBy.add(user.userId);
        String fileName = server.newId() + "_" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        chat.url = "voice/" + owner + "/" + fileName;
        server.files.put(chat.url, "audio/amr", file.bytes);
        chats.add(chat);
        JsonObject data = new JsonObject();
        data.addProperty("url", chat.url);
        data.addProperty("fileName", fileName);
        return data;
    }

    void deviceVoice(Lock lock, byte[] audio, long lengthMillis) {
        lock.chats.add(deviceChat(server, "lock/" + lock.doorLockId, audio, lengthMillis));
        addMessage(lock, PUSH_VOICE_MESSAGE, "门锁留言");
    }

    static Chat deviceChat(StandInServer server, String owner, byte[] audio, long lengthMillis) {
        Chat chat = new Chat();
        chat.date = StandInServer.now();
        chat.voiceLength = lengthMillis;
        chat.url = "voice/" + owner + "/" + server.newId() + ".amr";
        server.files.put(chat.url, "audio/amr", audio);
        return chat;
    }
}
