/*
 * Main watch screen: it shows the current watch's title and child name, a paged set of feature
 * tiles, and buttons that open GdActWatchModifyData, GdActWatchMy and GdActWatchSetting. Tile
 * clicks go through menuListener, and most of them only start another screen. The no-call tile
 * fetches the do-not-disturb list, lets the user edit it in a dialog and posts the edited list
 * back to the server. The phone tile asks for a number, requests CALL_PHONE when it is missing,
 * and then dials. All watch data comes from the SessionManager singleton, whose current watch the
 * static open() sets before this screen is started.
 */
package cn.quatarex.gdog.View.Watch;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Model.watch.adapter.WatchPageAdapter;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.Net.bean.watch.NoCallBean;
import cn.quatarex.gdog.Net.bean.watch.WatchItem;
import cn.quatarex.gdog.View.Watch.Widge.CallMonitorDialog;
import cn.quatarex.gdog.View.Watch.Widge.NoCallDialog;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import me.relex.circleindicator.CircleIndicator;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.google.gson.Gson;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no watch data of its own besides pendingPhone; every read goes back to SessionManager, so
 * any change to the session's current watch shows up the next time the title or name is refreshed.
 */
public class GdActWatchMain extends RfCompatAct {
    private static final String TAG = GdActWatchMain.class.getSimpleName();

    private static final class PrefKeys {
        /**
         * Resolves to "GdActWatchMain_CallPhone" because TAG is the simple class name;
         * GdActWatchMap reads and writes the same literal key, so both screens share one
         * remembered phone number per user.
         */
        public static final String callPhoneKey = TAG + "_CallPhone";
    }

    // Views
    private AppCompatImageView avatarView;

    private AppCompatTextView nameText;
    private MarqueeIconTextView addressText;

    private ViewPager mainPager;
    private CircleIndicator pagerIndicator;
    private WatchPageAdapter mainAdapter;

    private AppCompatTextView myText;
    private AppCompatTextView settingText;

    // Data
    private String pendingPhone = "";

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_main;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        // The avatar, "my" and setting views share clickListener, which switches on the view id;
        // the name, address, pager and indicator views get no click handler.
        avatarView = findViewWithClick(R.id.mIvAvatar, clickListener);

        nameText = findView(R.id.mTvMainName);

        addressText = findView(R.id.mTvAddress);

        mainPager = findView(R.id.mVpMain);
        pagerIndicator = findView(R.id.mVpIndicatorIndicator);

        myText = findViewWithClick(R.id.mTvMainMy, clickListener);
        settingText = findViewWithClick(R.id.mTvMainSetting, clickListener);

        // The adapter builds the tile pages and reports taps by view id to menuListener; the
        // indicator must be bound after setAdapter so it can count the pages.
        mainAdapter = new WatchPageAdapter();
        mainPager.setAdapter(mainAdapter);
        mainAdapter.setListener(menuListener);

        pagerIndicator.setViewPager(mainPager);

        // The address line is a fixed string resource followed by a fixed literal, so no location
        // data feeds it here.
        addressText.setText(getString(R.string.GdActWatchMainAddress) + "广东");

        RfCxt.DateUtil.format("HH:mm:ss", new Date());

        // refreshTitle falls back to the list title when no watch is current, but refreshBabyName
        // reads the current watch directly, so a watch must already be set in the session when the
        // view is built.
        refreshTitle();
        refreshBabyName();
    }

    @Override
    protected void onBackAction() {
        // Finishes with RESULT_FIRST_USER and an empty Intent, so a caller can tell a back press
        // from a normal or cancelled result.
        finishAct(RESULT_FIRST_USER, new Intent());
    }

    /**
     * Needs a current watch in the session for its id; the request runs on the io scheduler,
     * delivers on the main thread, and is dropped when the activity is destroyed.
     */
    private void fetchNoCallList() {
        RetrofitHelper.createApi(WatchQueryApi.class).getNoDisturbing(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<List<NoCallBean>>>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult<List<NoCallBean>> result) {
                        // Success opens the editing dialog, a token timeout shows the shared
                        // timeout prompt, and every other code shows a generic system-error banner
                        // titled with the no-call string.
                        switch (result.Code()) {
                            case SUCCESS:
                                List<NoCallBean> data = result.Data();
                                // A null or empty list shows nothing at all, neither a dialog nor
                                // a message, so the user gets no feedback when no rules exist yet.
                                if (data != null && data.size() > 0) {
                                    showNoCallDialog(data);
                                }
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActWatchMain.this.context, GdActWatchMain.this.getString(R.string.GdActWatchMainNoCall));
                                break;
                            default:
                                GdActWatchMain.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainNoCall, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected View getLayoutView() {
        return null;
    }


    /**
     * Only the avatar opens with the ChildData request code, which onActResult uses to
     * refresh the child's name. The other screens use Undefined, and their results are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mIvAvatar:
                    Intent in = new Intent(context, GdActWatchModifyData.class);
                    startAct(in, true, RfCxt.ReqCode.ChildData.ordinal(), true);
                    break;
                case R.id.mTvMainMy:
                    Intent my = new Intent(context, GdActWatchMy.class);
                    startAct(my, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                    break;
                case R.id.mTvMainSetting:
                    Intent setting = new Intent(context, GdActWatchSetting.class);
                    startAct(setting, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                    break;
            }
        }
    };

    /**
     * Maps each tile id to its action; an id without a case falls to default and is ignored, so a
     * new tile in the adapter needs a case here before it does anything.
     */
    private WatchPageAdapter.PageClickListener menuListener = new WatchPageAdapter.PageClickListener() {
        @Override
        public void onPageClick(int id) {
            switch (id) {
                case R.id.mLlWatchFindDevice:
                    openFindDevice();
                    break;
                case R.id.mLlWatchLove:
                    openLove();
                    break;
                case R.id.mLlWatchNoCall:
                    fetchNoCallList();
                    break;
                case R.id.mLlWatchRemotePhoto:
                    openRemotePhoto();
                    break;
                case R.id.mLlWatchHealth:
                    openHealth();
                    break;
                case R.id.mLlWatchChat:
                    openChat();
                    break;
                case R.id.mLlWatchPhone:
                    callWatch();
                    break;
                case R.id.mLlWatchFoot:
                    openFootPrint();
                    break;
                case R.id.mLlWatchAlert:
                    openAlert();
                    break;
                case R.id.mLlWatchMessageCenter:
                    openMessageCenter();
                    break;
                case R.id.mLlWatchSafeArea:
                    openSafeZone();
                    break;
                case R.id.mLlWatchMap:
                    openMap();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This and the other open methods below differ only in the target class; each uses the
     * Undefined request code, so onActResult ignores what they return.
     */
    private void openRemotePhoto() {
        Intent in = new Intent(context, GdActWatchRemotePhoto.class);
        startAct(in, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    private void openChat() {
        Intent in = new Intent(context, GdActWatchChat.class);
        startAct(in, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    private void openMap() {
        Intent in = new Intent(context, GdActWatchMap.class);
        startAct(in, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    private void openSafeZone() {
        Intent in = new Intent(context, GdActWatchSafeZone.class);
        startAct(in, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    private void openFootPrint() {
        Intent in = new Intent(context, GdActWatchFootPrint.class);
        startAct(in, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    private void openMessageCenter() {
        Intent in = new Intent(context, GdActWatchMessageCenter.class);
        startAct(in, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    private void openAlert() {
        Intent in = new Intent(context, GdActWatchAlert.class);
        startAct(in, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    private void openHealth() {
        Intent in = new Intent(context, GdActWatchHealth.class);
        startAct(in, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    private void openFindDevice() {
        Intent in = new Intent(context, GdActWatchFindDevice.class);
        startAct(in, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    private void openLove() {
        Intent in = new Intent(context, GdActWatchLove.class);
        startAct(in, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    /**
     * Prefills the dialog with the stored number, or with an empty string when none is stored;
     * reading the store twice returns the same value because nothing writes in between.
     */
    private void callWatch() {
        String phoneNumber;
        if (!TextUtils.isEmpty(SessionManager.getInstance(context).getConfigStore().getValue(SessionManager.getInstance(context).getUserConfig().UsrId(), PrefKeys.callPhoneKey))) {
            phoneNumber = SessionManager.getInstance(context).getConfigStore().getValue(SessionManager.getInstance(context).getUserConfig().UsrId(), PrefKeys.callPhoneKey);
        } else {
            phoneNumber = "";
        }

        CallMonitorDialog dialog = new CallMonitorDialog();
        dialog.setOnPhoneNumberListener(phoneCallback);
        dialog.show(this, getString(R.string.GdActWatchMainPhone), phoneNumber);
    }

    private CallMonitorDialog.OnPhoneNumberListener phoneCallback = new CallMonitorDialog.OnPhoneNumberListener() {
        @Override
        public void onPhoneNumber(String number) {
            // If CALL_PHONE is missing, permission is requested with code 200 and dialing
            // continues later from onPermissionsGranted using pendingPhone. Otherwise the number is
            // dialled at once. The 200 must match the checks in onPermissionsGranted and
            // onPermissionsDenied.
            pendingPhone = number;
            // 检测权限。
            if (!AndPermission.hasPermission(GdActWatchMain.this, Manifest.permission.CALL_PHONE)) {
                // The callback target is this activity, so the outcome of the request arrives in
                // onPermissionsGranted or onPermissionsDenied, not in this listener.
                AndPermission.with(GdActWatchMain.this)
                        .requestCode(200)
                        .permission(Manifest.permission.CALL_PHONE)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                // The rationale dialog's cancel button only dismisses it, and
                                // nothing is dialled from that path.
                                AndPermission.rationaleDialog(context, rationale)
                                        .setNegativeButton(R.string.str_global_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        })
                        .callback(GdActWatchMain.this)
                        .start();
            } else {
                // With the permission already granted the number is dialled at once, so
                // onPermissionsGranted is not involved on this path.
                dialPhone(pendingPhone);
            }
        }
    };

    private void refreshTitle() {
        // The check keeps setTitle from reading a name off a null watch; with no current watch the
        // generic watch-list title is shown instead.
        if (SessionManager.getInstance(context).getWatchItem() != null) {
            setTitle(SessionManager.getInstance(context).getWatchItem().WatchName());
        } else {
            setTitle(R.string.GdActWatchListTitle);
        }
    }

    private void showNoCallDialog(final List<NoCallBean> noCallBeans) {
        NoCallDialog noCallDialog = new NoCallDialog();
        // Only a confirm reaches the server; the list passed to onConfirm is the dialog's edited
        // list, which saveNoCallList sends whole, replacing the stored rules.
        noCallDialog.showNoCallDialog(context, noCallBeans, new NoCallDialog.NoCallCallback() {
            @Override
            public void onConfirm(List<NoCallBean> items) {
                saveNoCallList(items);
            }
        });
    }

    private void dialPhone(String phoneNumber) {
        // 保存手机号。
        if (TextUtils.isEmpty(SessionManager.getInstance(context).getConfigStore().getValue(SessionManager.getInstance(context).getUserConfig().UsrId(), PrefKeys.callPhoneKey))) {
            SessionManager.getInstance(context).getConfigStore().setValue(SessionManager.getInstance(context).getUserConfig().UsrId(), PrefKeys.callPhoneKey, phoneNumber);
            SessionManager.getInstance(context).saveConfig();
        }

        // ACTION_CALL places the call directly without a dialer confirmation, which is why
        // CALL_PHONE has to be granted before this line runs.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * The whole list is serialised to a single JSON string with Gson and sent as one parameter,
     * together with the token and the current watch id.
     */
    private void saveNoCallList(List<NoCallBean> noCallBeans) {
        Gson gson = new Gson();
        String json = gson.toJson(noCallBeans);

        RetrofitHelper.createApi(WatchCommandApi.class).editNoDisturbing(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId(), json)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        // Unlike the fetch, saving has two extra device cases: timeout and busy
                        // each get their own error message, and only SUCCESS shows a success
                        // banner.
                        switch (result.Code()) {
                            case SUCCESS:
                                GdActWatchMain.this.showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchMainNoCall, cn.quatarex.library.R.string.str_setting_success);
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActWatchMain.this.context, GdActWatchMain.this.getString(R.string.GdActWatchMainNoCall));
                                break;
                            case DEVICE_TIMEOUT:
                                GdActWatchMain.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainNoCall, cn.quatarex.library.R.string.str_device_timeout);
                                break;
                            case DEVICE_BUSY:
                                GdActWatchMain.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainNoCall, cn.quatarex.library.R.string.str_device_busy);
                                break;
                            default:
                                GdActWatchMain.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainNoCall, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * A null BabyData leaves the name text as it was, while a present record with an empty name
     * clears it.
     */
    private void refreshBabyName() {
        if (SessionManager.getInstance(context).getWatchItem().BabyData() != null) {
            if (!TextUtils.isEmpty(SessionManager.getInstance(context).getWatchItem().BabyData().Name())) {
                nameText.setText(SessionManager.getInstance(context).getWatchItem().BabyData().Name());
            } else {
                nameText.setText("");
            }
        }
    }
    // RF: Act result.
    @Override
    protected void onActResult(int aReqCode, int aResultCode, Intent aIntent) {
        RfCxt.ReqCode reqCode = RfCxt.ReqCode.fromOrdinal(aReqCode);
        RfCxt.log("onActResult(" + reqCode + ")");
        // Setting is the request code that the settings dialog in onPermissionsDenied uses, so
        // returning from system settings lands here, but no dial is retried.
        if (RfCxt.ReqCode.Setting == reqCode) {
            // The result of this check is not used.
            AndPermission.hasPermission(this, Manifest.permission.CALL_PHONE);
        } else if (RfCxt.ReqCode.ChildData == reqCode && RESULT_CANCELED == aResultCode) {
            refreshBabyName();
        }
    }

    @Override
    protected boolean onHandleMessage(Message aMsg) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    // RF: dt call back, success permission.
    @Override
    protected void onPermissionsGranted(int aRequestCode, @NonNull List<String> aGrantedPermissions) {
        // An empty pendingPhone skips dialling, so a grant without a number entered through the
        // dialog does nothing.
        if (200 == aRequestCode && !TextUtils.isEmpty(pendingPhone)) {
            // 执行打电话操作。
            dialPhone(pendingPhone);
        }
    }

    // RF: dt call back, deny permission.
    @Override
    protected void onPermissionsDenied(int aRequestCode, @NonNull List<String> aDeniedPermissions) {
        if (200 == aRequestCode) {
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(this, aDeniedPermissions)) {
                AndPermission.defaultSettingDialog(this, RfCxt.ReqCode.Setting.ordinal())
                        .setNegativeButton(R.string.str_global_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }

    }

    // RF: Menu.
    @Override
    protected boolean onCreateMenu(Menu aMenu) {
        // Reuses the lock list menu. Its add item opens GdActWatchEdit with the Edit request code,
        // which onActResult does not handle.
        getMenuInflater().inflate(R.menu.gd_act_lock_list_menu, aMenu);
        // The add item's icon is drawn at run time as a white plus at action-bar size instead of
        // coming from the menu resource.
        aMenu.findItem(R.id.actLockListAdd)
                .setIcon(new IconDrawable(context, MaterialCommunityIcons.mdi_plus).colorRes(R.color.white).actionBarSize());
        return true;
    }

    @Override
    protected boolean onPrepareMenu(Menu aMenu, boolean aIsMenuShow) {
        // Passes the framework's visibility flag through unchanged, so this screen never forces
        // the menu shown or hidden.
        return aIsMenuShow;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem aMenuItem) {

        // Edit is not a case in onActResult, so nothing on this screen changes after the edit
        // screen returns.
        if (R.id.actLockListAdd == aMenuItem.getItemId()) {
            Intent in = new Intent(context, GdActWatchEdit.class);
            startAct(in, true, RfCxt.ReqCode.Edit.ordinal(), true);
        }

        // Returns false even after handling the add item.
        return false;
    }

    // RF: BUS Message.
    @Override
    protected void onBusMessage(BusMessage aBusMessage) {
        // Only WATCH_LIST_CLICK is handled. It re-reads the title and child name from the
        // session's current watch, which the sender is expected to have changed, and it assumes
        // that watch is not null.
        if (aBusMessage.getType() == RfBusMessageType.WATCH_LIST_CLICK) {
            setTitle(SessionManager.getInstance(context).getWatchItem().WatchName());
            refreshBabyName();
        }
    }

    /**
     * Opens the watch area from another screen, the way GdActMain's lock tile opens the lock area:
     * loads the user's watches from the server, makes the default one current (chosen as
     * GdActWatchList does: the one whose registration code is the stored default, else the first,
     * which is stored as the default when none is) and opens this screen, or the watch list, where
     * the first watch is added, when the user has none.
     */
    public static void open(final RfCompatAct from) {
        // Fetches with only the session token and binds to the caller's lifecycle, so the request
        // is dropped if the calling screen is destroyed first.
        RetrofitHelper.createApi(WatchQueryApi.class).getDevice(SessionManager.getInstance(from).getToken())
                .compose(from.<BaseResult<List<WatchItem>>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<List<WatchItem>>>(from, true) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult<List<WatchItem>> result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                // A null data field is treated as an empty list, which leads to
                                // the watch list screen below instead of this one.
                                List<WatchItem> items = result.Data() == null ? new ArrayList<WatchItem>() : result.Data();
                                SessionManager session = SessionManager.getInstance(from);
                                UsrCfg usrCfg = session.getUserConfig();
                                session.setWatchItems(items);
                                // Clearing the current watch first makes sure that a watch from an
                                // earlier session cannot survive when no stored default matches.
                                session.setWatchItem(null);
                                for (WatchItem item : items) {
                                    // The stored default is matched against registration codes,
                                    // not watch ids; the first match wins. With default "B" and
                                    // watches A, B, watch B becomes current.
                                    if (item.RegistrationCode().equals(usrCfg.DefaultWatch())) {
                                        session.setWatchItem(item);
                                        break;
                                    }
                                }
                                // The fallback applies only when nothing matched and the list is
                                // not empty. With default "X" and watches A, B, watch A becomes
                                // current, but "X" stays stored because it is not empty.
                                if (null == session.getWatchItem() && 0 < items.size()) {
                                    session.setWatchItem(items.get(0));
                                    // The default is written only when none is stored, with the
                                    // time stamped and the row updated by usrid, so the next call
                                    // of open() matches the same watch.
                                    if (TextUtils.isEmpty(usrCfg.DefaultWatch())) {
                                        usrCfg.DefaultWatch(items.get(0).RegistrationCode());
                                        usrCfg.Time(RfCxt.DateUtil.format(new Date()));
                                        usrCfg.saveOrUpdate("usrid = ?", usrCfg.UsrId());
                                    }
                                }
                                // An empty list opens the watch list instead of this screen,
                                // because this screen needs a current watch to build its view.
                                Intent in = new Intent(from, items.isEmpty() ? GdActWatchList.class : GdActWatchMain.class);
                                from.startAct(in, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(from, from.getString(R.string.GdActWatchListTitle));
                                break;
                            default:
                                from.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchListTitle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }
}
