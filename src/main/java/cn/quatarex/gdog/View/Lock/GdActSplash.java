/*
 * Launch screen that fades its image in over two seconds, then obtains the runtime permissions one
 * at a time and prepares storage before choosing the first screen. Every step after the animation
 * goes through the handler: the animation end posts msgStart, the permission callbacks post
 * msgPermissionResult or msgPermissionRecheck, and each path ends in checkPermissions or enterApp.
 * enterApp sets up storage, the LitePal database, the upgrade service and the session, restores or
 * creates the device code, then picks the tutorial, login or gesture-check screen from stored
 * flags and the newest saved user config. Below API 23 the permission step is skipped.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.quatarex.gdog.Model.GdPermission;
import cn.quatarex.gdog.Model.Push.PushPlatform;
import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Upgrade.GdUpgradeService;
import cn.quatarex.library.Utils.ActivityStack;
import cn.quatarex.library.Utils.ContextProvider;
import cn.quatarex.library.Utils.DeviceInfo;
import cn.quatarex.library.Utils.RfApp;
import cn.quatarex.library.Utils.RfCaterApp;
import cn.quatarex.library.Utils.RfTools;
import cn.quatarex.library.Utils.StorageHelper;

import com.quatarex.watch2.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;
import java.util.Map;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

public class GdActSplash extends AppCompatActivity implements PermissionListener {

    /**
     * Message ids used by the handler; they only need to differ from one another.
     */
    private final int msgStart = 0x00000100;
    private final int msgPermissionResult = 0x00000101;
    private final int msgPermissionRecheck = 0x00000102;

    /**
     * Created during construction on the main thread, so its messages and the enterApp and
     * checkPermissions calls they make run on the UI thread, one at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgStart: {
                    // Before Android M, permissions are granted at install time, so the app is
                    // entered directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        enterApp(RfTools.StorageType.SD_CARD_PRIVATE);
                    } else {
                        checkPermissions();
                    }
                    break;
                }
                case msgPermissionResult: {
                    // arg1 carries the request code, which checkPermissions set from a
                    // GdPermission.Code, so fromCode maps it back to mark that permission granted.
                    // The app is then entered, or the next missing permission is requested.
                    GdPermission.getInstance().setPermissionGranted(GdPermission.Code.fromCode(msg.arg1), true);
                    if (GdPermission.getInstance().areAllGranted()) {
                        enterApp(RfTools.StorageType.SD_CARD_PRIVATE);
                    } else {
                        checkPermissions();
                    }
                    break;
                }
                case msgPermissionRecheck: {
                    // Sent after a denial that can still be asked again, and after returning from
                    // the settings screen; both cases start the permission walk again from the
                    // top.
                    checkPermissions();
                    break;
                }
            }
        }
    };

    /**
     * Order matters here: the storage type and StorageHelper are set first, and the database is
     * opened at the data-directory path plus "gdog.db" before enterApp queries UsrCfg through
     * DataSupport.
     */
    private void initStorage(RfTools.StorageType storage) {
        RfTools.setStorageType(storage);
        StorageHelper.init(storage, getApplicationContext(), RfApp.GDog);

        LitePal.getDatabase(RfTools.getDirPathByStorage(storage, getApplicationContext(), RfApp.GDog, RfTools.SubType.DataBase) + "gdog.db");
        RfTools.getDirPathByStorage(RfTools.StorageType.SD_CARD_PUBLIC, getApplicationContext(), RfApp.GDog, RfTools.SubType.Upgrade);

        // setUpgradeService(true) runs only when this check on the GdUpgradeService class name
        // returns false.
        if(!com.litesuits.common.b.a.a(getApplicationContext(), GdUpgradeService.class.getName())){
            setUpgradeService(true);
        }

        SessionManager.getInstance(getApplicationContext()); // initializes the session instance
    }

    /**
     * Runs once the permissions are settled and always ends by finishing the splash screen.
     */
    private void enterApp(RfTools.StorageType storage) {
        initStorage(storage);

        String deviceCode = ContextProvider.getInstance(getApplicationContext()).getString("DeviceCode", "");
        // On the first run the code is derived from the device id, or from the MAC address, and
        // stored in ContextProvider. Later runs read the stored value back into the session
        // instead of deriving it again.
        if (TextUtils.isEmpty(deviceCode)) {
            initDeviceCode();
            ContextProvider.getInstance(getApplicationContext()).putString("DeviceCode", SessionManager.getInstance(GdActSplash.this).getDeviceCode());
        } else {
            SessionManager.getInstance(GdActSplash.this).setDeviceCode(deviceCode);
        }

        // Login is the default target; the blocks below can replace it.
        Intent intent = new Intent(GdActSplash.this, GdActLogin.class);

        ContextProvider.getInstance(this).setEnabled(true);
        // FirstLaunch defaults to true, so a fresh install goes to the tutorial with five images
        // and isSplash set. GdActTutorial clears the flag when the user swipes past its last page.
        if (ContextProvider.getInstance(this).getBoolean("FirstLaunch", true)) {
            intent = new Intent(this, GdActTutorial.class);
            intent.putExtra("ImgArray", new int[]{
                    R.mipmap.tutorial_01, R.mipmap.tutorial_02, R.mipmap.tutorial_03, R.mipmap.tutorial_04, R.mipmap.tutorial_05
            });
            intent.putExtra("isSplash", true);
        }

        // Newest saved config by its time column; GdActSetGestureLock updates that column on save.
        UsrCfg cfg = DataSupport.order("time desc").findFirst(UsrCfg.class);
        if (cfg != null) {
            SessionManager.getInstance(getApplicationContext()).setUserConfig(cfg);
            // With auto-login and the pattern lock both on, the intent is replaced outright, so
            // even a first launch goes to GdActCheckGestureLock instead of the tutorial. With
            // auto-login on but no lock, the AutoLogin extra is added to whichever intent was
            // chosen, login or tutorial.
            if (cfg.AutoLogin()) {
                if (SessionManager.getInstance(getApplicationContext()).getUserConfig().PatternLock()) {
                    intent = new Intent(this, GdActCheckGestureLock.class);
                } else {
                    intent.putExtra(RfCxt.ReqCode.AutoLogin.name(), true);
                }
            }
        } else {
            // With no saved config the session still gets a blank UsrCfg, so later getUserConfig
            // calls such as those in GdActUserCenter have an object to read.
            SessionManager.getInstance(getApplicationContext()).setUserConfig(new UsrCfg());
        }

        startActivity(intent);
        overridePendingTransition(cn.quatarex.library.R.anim.translucent_zoom_in, cn.quatarex.library.R.anim.translucent_zoom_exit);
        // Finishing removes the splash screen from the back stack, so back from the next screen
        // does not return here.
        finish();
    }

    /**
     * Passing true starts GdUpgradeService with the launcher icon id and a CaterApp name in its
     * extras; passing false stops it.
     */
    private void setUpgradeService(boolean enable) {
        Intent serviceIntent = new Intent(getApplicationContext(), GdUpgradeService.class);
        if (enable) {
            Bundle bundle = new Bundle();
            bundle.putInt("DrawableId", R.mipmap.ic_launcher);

            // Two manufacturer channels map to their own RfCaterApp values; any other manufacturer
            // gets Public.
            if (PushPlatform.Channel.fromName(Build.MANUFACTURER) == PushPlatform.Channel.Xiaomi) {
                bundle.putString("CaterApp", RfCaterApp.XiaoMi.name());
            } else if (PushPlatform.Channel.fromName(Build.MANUFACTURER) == PushPlatform.Channel.HUAWEI) {
                bundle.putString("CaterApp", RfCaterApp.HuaWei.name());
            } else {
                bundle.putString("CaterApp", RfCaterApp.Public.name());
            }

            serviceIntent.putExtras(bundle);
            startService(serviceIntent);
        } else {
            stopService(serviceIntent);
        }
    }

    /**
     * Walks the permission map in its iteration order and requests only the first missing
     * permission, then breaks. The result comes back through onSucceed or onFailed and the
     * handler, which calls this method again for the next one. When nothing is missing, the app is
     * entered directly.
     */
    private void checkPermissions() {
        boolean hasPermission = true;
        for (Map.Entry<GdPermission.Code, GdPermission.PermissionItem> entry : GdPermission.getInstance().getPermissions().entrySet()) {
            if (!AndPermission.hasPermission(GdActSplash.this, entry.getValue().getName())) {
                RfCxt.log("req: [" + entry.getKey() + ",   " + entry.getValue() + "]");

                // The request code is the permission's own code, so the callbacks can tell which
                // permission they answer.
                AndPermission.with(this).requestCode(entry.getKey().getCode())
                        .permission(entry.getValue().getName())
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                AndPermission.rationaleDialog(GdActSplash.this, rationale).show();
                            }
                        })
                        .callback(this).start();

                hasPermission = false;
                break;
            } else {
                RfCxt.log("hasPermission(" + entry.getValue().getName() + ")");
            }
        }

        if (hasPermission) {
            enterApp(RfTools.StorageType.SD_CARD_PRIVATE);
        }
    }

    /**
     * The device id is preferred; the MAC address is used only when the id is empty.
     */
    private void initDeviceCode() {
        String deviceId = DeviceInfo.getDeviceId(this);
        if (TextUtils.isEmpty(deviceId)) {
            String macAddress = DeviceInfo.getMacAddress(this);
            SessionManager.getInstance(this).setDeviceCode(macAddress);
        } else {
            SessionManager.getInstance(this).setDeviceCode(deviceId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_splash);

        // Opacity goes from 0.5 to 1.0 over 2000 ms, and the permission step waits for this
        // animation to end.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5F, 1.0F);
        alphaAnimation.setDuration(2000);
        findViewById(R.id.actSplashImg).startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the animation is routed through the handler, so startup follows the
                // same path as the permission results.
                handler.obtainMessage(msgStart).sendToTarget();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The activity is registered in ActivityStack here and removed in onDestroy.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        RfCxt.log("" + GdPermission.Code.fromCode(requestCode));

        // If a permission was denied for good, the settings dialog opens with the Setting request
        // code, and cancelling it closes the splash screen. Returning from settings is handled in
        // onActivityResult. Otherwise the permission is requested again through
        // msgPermissionRecheck.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, RfCxt.ReqCode.Setting.ordinal())
                    .setNegativeButton(R.string.str_global_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {
            handler.obtainMessage(msgPermissionRecheck, requestCode, 0, deniedPermissions).sendToTarget();
        }
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        RfCxt.log("" + GdPermission.Code.fromCode(requestCode));
        handler.obtainMessage(msgPermissionResult, requestCode, 0, grantedPermissions).sendToTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return from the settings dialog is handled: the permissions are checked again,
        // because the user may have granted them there.
        if (RfCxt.ReqCode.Setting.ordinal() == requestCode) {
            handler.obtainMessage(msgPermissionRecheck, requestCode, 0, null).sendToTarget();
        }
    }

}
