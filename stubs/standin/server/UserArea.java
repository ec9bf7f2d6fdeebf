/*
 * Part of the stand-in for the maker's cloud server (see StandInServer): accounts, check codes,
 * sessions, push ids and delivery addresses (UserApi, the check code of the lock APIs,
 * LockMemberApi.updatePushId).
 */
package standin.server;

import cn.quatarex.library.Net.ReturnCode;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class UserArea {

    /** The phone numbers the app accepts (GdActLogin, GdActRegister). */
    private static final String PHONE = "(\\+\\d+)?1[34578]\\d{9}$";

    static final class User {
        String userId;
        String phone;
        String nickName;
        /** as sent: the app sends the MD5 of the password */
        String pwd;
        int sex = -1;
        String headImg = "";
        int factory;
        String pushId = "";
        int osType;
        int pushChannel;
        final Set<String> devices = new HashSet<>();
        final List<Profile> profiles = new ArrayList<>();
    }

    /** A delivery address; its field names are those of the JSON (ProFile). */
    static final class Profile {
        String id;
        String consigneeName;
        String phoneNum;
        String postcode;
        String province;
        String city;
        String area;
        String shippingAddress;
        int defaultUse;
    }

    private final StandInServer server;
    final Map<String, User> byPhone = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    final Map<String, String> checkCodes = new HashMap<>();

    UserArea(StandInServer server) {
        this.server = server;
    }

    void addRoutes() {
        server.route("user/getCheckCode", this::getCheckCode);
        server.route("userDoor/getCheckCode", this::getCheckCode);
        server.route("user/register", this::register);
        server.route("user/login", this::login);
        server.route("user/findPwd", this::findPwd);
        server.route("user/updatePwd", this::updatePwd);
        server.route("user/setNameAndSex", this::setNameAndSex);
        server.route("user/getProfiles", this::getProfiles);
        server.route("user/editProfile", this::editProfile);
        server.route("userDoor/updatePushId", this::updatePushId);
    }

    /** The user of the request's session token; an unknown token gets TOKEN_TIMEOUT. */
    User session(Request request) {
        User user = byToken.get(request.text("token"));
        if (user == null) {
            throw new StandInServer.Fail(ReturnCode.TOKEN_TIMEOUT);
        }
        return user;
    }

    User existing(String phone) {
        User user = byPhone.get(phone);
        if (user == null) {
            throw new IllegalArgumentException("no account " + phone);
        }
        return user;
    }

    void expireSessions(String phone) {
        User user = existing(phone);
        byToken.values().removeIf(u -> u == user);
    }

    /** Fails with CHECKCODE_ERROR unless the code is the last one made for the phone. */
    void checkCode(String phone, String code) {
        String expected = checkCodes.get(phone);
        if (expected == null || !expected.equals(code)) {
            throw new StandInServer.Fail(ReturnCode.CHECKCODE_ERROR);
        }
    }

    /**
     * flag "1": a code for a registered phone (login, password, lock member); any other flag: a code
     * for registering a new phone. The code goes to the phone alone (smsCodeSentTo), not into the
     * answer.
     */
    private Object getCheckCode(Request request) {
        String phone = request.text("phoneNum");
        if (!phone.matches(PHONE)) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        boolean registered = byPhone.containsKey(phone);
        if ("1".equals(request.text("flag"))) {
            if (!registered) {
                throw new StandInServer.Fail(ReturnCode.PHONE_UNREGISTER);
            }
        } else if (registered) {
            throw new StandInServer.Fail(ReturnCode.USER_EXIST);
        }
        String code = String.format(Locale.US, "%06d", server.random.nextInt(1000000));
        checkCodes.put(phone, code);
        return null;
    }

    private Object register(Request request) {
        String phone = request.text("userName");
        if (byPhone.containsKey(phone)) {
            throw new StandInServer.Fail(ReturnCode.USER_EXIST);
        }
        if (!phone.matches(PHONE) || request.text("pwd").isEmpty()) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        checkCode(phone, request.text("checkCode"));
        User user = new User();
        user.userId = server.newId();
        user.phone = phone;
        user.nickName = request.text("nickName");
        user.pwd = request.text("pwd");
        user.headImg = request.text("userHeadImg");
        byPhone.put(phone, user);
        return null;
    }

    /**
     * A device code the account has not logged in from needs the phone's check code, except on the
     * account's first login.
     */
    private Object login(Request request) {
        User user = byPhone.get(request.text("userName"));
        if (user == null) {
            throw new StandInServer.Fail(ReturnCode.PHONE_UNREGISTER);
        }
        if (!user.pwd.equals(request.text("pwd"))) {
            throw new StandInServer.Fail(ReturnCode.USER_PWD_ERROR);
        }
        String device = request.text("deviceCode");
        if (!user.devices.isEmpty() && !user.devices.contains(device)) {
            if (request.text("checkCode").isEmpty()) {
                throw new StandInServer.Fail(ReturnCode.NEED_CHECKCODE);
            }
            checkCode(user.phone, request.text("checkCode"));
        }
        user.devices.add(device);
        String token = server.newToken();
        byToken.put(token, user);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("userId", user.userId);
        data.addProperty("memberName", user.nickName);
        data.addProperty("sex", user.sex);
        data.addProperty("factory", user.factory);
        return data;
    }

    private Object findPwd(Request request) {
        User user = byPhone.get(request.text("userName"));
        if (user == null) {
            throw new StandInServer.Fail(ReturnCode.PHONE_UNREGISTER);
        }
        checkCode(user.phone, request.text("checkCode"));
        if (request.text("newPwd").isEmpty()) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        user.pwd = request.text("newPwd");
        return null;
    }

    private Object updatePwd(Request request) {
        User user = session(request);
        if (!user.pwd.equals(request.text("oldPwd"))) {
            throw new StandInServer.Fail(ReturnCode.OLD_PWD_ERROR);
        }
        if (user.pwd.equals(request.text("newPwd"))) {
            throw new StandInServer.Fail(ReturnCode.PWD_EQUAL);
        }
        if (request.text("newPwd").isEmpty()) {
            throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
        }
        user.pwd = request.text("newPwd");
        return null;
    }

    private Object setNameAndSex(Request request) {
        User user = session(request);
        int sex = request.number("sex");
        user.nickName = request.text("memberName");
        user.sex = sex;
        return null;
    }

    private Object getProfiles(Request request) {
        return session(request).profiles;
    }

    /** type: 0 add, 1 modify, 2 delete (RfCxt.EditModel); defaultUse 1 makes it the only default. */
    private Object editProfile(Request request) {
        User user = session(request);
        int type = request.number("type");
        int defaultUse = request.number("defaultUse");
        Profile profile;
        if (type == 0) {
            profile = new Profile();
            profile.id = server.newId();
            user.profiles.add(profile);
        } else {
            profile = null;
            for (Profile p : user.profiles) {
                if (p.id.equals(request.text("id"))) {
                    profile = p;
                }
            }
            if (profile == null || type != 1 && type != 2) {
                throw new StandInServer.Fail(ReturnCode.UNKNOWN_ERROR);
            }
            if (type == 2) {
                user.profiles.remove(profile);
                return null;
            }
        }
        profile.consigneeName = request.text("consigneeName");
        profile.phoneNum = request.text("phoneNum");
        profile.postcode = request.text("postcode");
        profile.province = request.text("province");
        profile.city = request.text("city");
        profile.area = request.text("area");
        profile.shippingAddress = request.text("shippingAddress");
        profile.defaultUse = defaultUse == 1 ? 1 : 0;
        if (profile.defaultUse == 1) {
            for (Profile other : user.profiles) {
                if (other != profile) {
                    other.defaultUse = 0;
                }
            }
        }
        return null;
    }

    /** Where pushes for the account go; an empty pushId stops them. */
    private Object updatePushId(Request request) {
        User user = session(request);
        int osType = request.number("osType");
        int channel = request.number("pushChannel");
        user.pushId = request.text("pushId");
        user.osType = osType;
        user.pushChannel = channel;
        return null;
    }
}
