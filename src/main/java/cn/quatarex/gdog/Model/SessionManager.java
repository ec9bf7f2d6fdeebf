/*
 * Process-wide session holder: a lazily created singleton that keeps the application context and
 * holds login state, auth token, push token and channel, current and listed lock and watch items,
 * the user config and an INI config store. Most setters return this for chaining. logout can tell
 * the server to clear the push id, then resets the session fields, swaps in a blank user config
 * and opens the login screen in a fresh task. The config store is loaded lazily from a file in the
 * app's database directory and written back by saveConfig.
 */
package cn.quatarex.gdog.Model;

import android.content.Context;
import android.content.Intent;

import cn.quatarex.gdog.Model.Push.PushPlatform;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.Net.bean.lock.LoginResult;
import cn.quatarex.gdog.Net.bean.watch.WatchItem;
import cn.quatarex.gdog.View.Lock.GdActLogin;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.RfApp;
import cn.quatarex.library.Utils.RfTools;
import cn.quatarex.library.Utils.FileUtils;
import cn.quatarex.library.Utils.IniConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    /**
     * Created on the first call with a plain null check; the context passed to later calls is
     * ignored.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    private SessionManager() {
    }

    private SessionManager(Context context) {
        // A null context is rejected with a RuntimeException whose message names this class.
        if (context == null) throw new RuntimeException("new " + TAG + "(@NonNull Context context)");
        // Holding the application context means this long-lived singleton does not keep alive
        // whichever Activity or Service created it.
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * A new session starts unlocked, logged out, with a blank user config.
     */
    private void init() {
        setLocked(false);
        setLoggedIn(false);
        setUserConfig(new UsrCfg());
    }

    /**
     * Sends an empty push id for the current token, user id and push channel. Call errors are
     * only logged in OnError, and exceptions while building the request are only printed.
     */
    private void registerPush() {
        try {
            // The request runs on the io scheduler and its callbacks on the main thread. It sends
            // the token, user id, an empty push id, the platform's ordinal and the push channel;
            // getInstance(context) here returns this same instance.
            RetrofitHelper.createApi(LockMemberApi.class)
                    .updatePushId(getInstance(context).getToken(),
                            getUserConfig().UsrId(),
                            "",
                            PushPlatform.Platform.android.ordinal(),
                            getInstance(context).getPushChannel())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult>(context, false) {
                        @Override
                        protected void OnError(Throwable e) {
                            RfCxt.log(e.toString());
                        }

                        @Override
                        public void onNext(BaseResult result) {
                        }
                    });
        } catch (Exception ex) {
            // Anything thrown while building or subscribing is printed and ignored, so logout
            // carries on regardless.
            ex.printStackTrace();
        }

    }

    public SessionManager setPushChannel(int pushChannel) {
        this.pushChannel = pushChannel;
        return this;
    }

    public SessionManager setUserConfig(UsrCfg userConfig) {
        this.userConfig = userConfig;
        return this;
    }

    public SessionManager setLockItem(LockItem lockItem) {
        this.lockItem = lockItem;
        return this;
    }

    public SessionManager setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
        return this;
    }

    public SessionManager setWatchItem(WatchItem watchItem) {
        this.watchItem = watchItem;
        return this;
    }

    public SessionManager setPushToken(String pushToken) {
        this.pushToken = pushToken;
        return this;
    }

    public SessionManager setLockItems(List<LockItem> lockItems) {
        this.lockItems = lockItems;
        return this;
    }

    public SessionManager setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public String getPushToken() {
        return pushToken;
    }

    public SessionManager setToken(String token) {
        this.token = token;
        return this;
    }

    public SessionManager setWatchItems(List<WatchItem> watchItems) {
        this.watchItems = watchItems;
        return this;
    }

    public SessionManager setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        return this;
    }

    public LockItem getLockItem() {
        return lockItem;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    public SessionManager setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
        return this;
    }

    public SessionManager setRemembered(boolean remembered) {
        this.remembered = remembered;
        return this;
    }

    /**
     * Lazily creates a blank config, so it never returns null.
     */
    public UsrCfg getUserConfig() {
        if (userConfig == null) userConfig = new UsrCfg();
        return userConfig;
    }

    /**
     * Order matters. The user id is read first, so the login screen still gets it after the config
     * is replaced. registerPush runs before the token and push channel are reset, so it sends the
     * user's real token and push channel with an empty push id.
     */
    public void logout(boolean registerPush) {
        String name = userConfig.UsrId();
        if (registerPush) registerPush();
        setToken("");
        setLocked(false);
        setLockItem(null);
        setLockItems(null);
        setLoggedIn(false);
        setLoginResult(null);
        setPushToken("");
        setPushChannel(0);
        setWatchItem(null);
        setWatchItems(null);
        setRemembered(false);
        // The new config has an empty user id, so the earlier read was needed to pass the name on.
        setUserConfig(new UsrCfg());

        Intent login = new Intent(context, GdActLogin.class);
        login.putExtra("UserName", name);
        // NEW_TASK is required to start an activity from a non-Activity context, and CLEAR_TASK
        // drops the existing back stack, so the user cannot go back into the logged-out session.
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(login);
    }

    /**
     * The path and store are set only on the first call. A missing file leaves the store as
     * created; a load IOException is printed and the store is still returned.
     */
    public IniConfig getConfigStore() {
        if (configStore == null) {
            configPath = RfTools.getDirPath(context, RfApp.GDog, RfTools.SubType.DataBase) + "cfg.ini";
            configStore = new IniConfig(true);
            if (FileUtils.exists(configPath)) {
                try {
                    configStore.load(configPath);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return configStore;
    }

    /**
     * Never null: after logout sets the list to null, the next call returns a new empty list.
     */
    public List<LockItem> getLockItems() {
        if (lockItems == null) lockItems = new ArrayList<>();
        return lockItems;
    }

    public String getToken() {
        return token;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * Same lazy empty-list rule as getLockItems.
     */
    public List<WatchItem> getWatchItems() {
        if (watchItems == null)
            watchItems = new ArrayList<>();
        return watchItems;
    }

    public WatchItem getWatchItem() {
        return watchItem;
    }

    /**
     * Goes through getConfigStore so configPath is set before save. A write IOException is printed
     * and ignored.
     */
    public SessionManager saveConfig() {
        try {
            getConfigStore().save(configPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    private Context context;
    private IniConfig configStore;
    private boolean locked;
    private LoginResult loginResult;
    private WatchItem watchItem;
    private String deviceCode;
    private String pushToken;
    private int pushChannel;
    private LockItem lockItem;
    private UsrCfg userConfig;
    private String configPath;
    private boolean loggedIn;
    private String token;
    private boolean remembered;
    private List<LockItem> lockItems;
    private List<WatchItem> watchItems;

    private static volatile SessionManager instance;
    private static final String TAG = SessionManager.class.getName();
}
