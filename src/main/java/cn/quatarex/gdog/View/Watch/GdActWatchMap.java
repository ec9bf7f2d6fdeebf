/*
 * Map screen for a watch that offers a phone button which dials the watch's stored number,
 * following the same flow as GdActWatchMain. The phone number prefill and saving use the same
 * stored key as GdActWatchMain, so a number saved on either screen is offered on both. A number
 * entered in the dialog is kept in pendingPhone until CALL_PHONE is granted, with request code 200
 * routing the result back to this activity.
 */
package cn.quatarex.gdog.View.Watch;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.View.Watch.Widge.CallMonitorDialog;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.RfCxt;

import com.quatarex.watch2.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**
 * Holds only pendingPhone as state; the stored number is read from SessionManager each time the
 * phone button is tapped.
 */
public class GdActWatchMap extends RfCompatAct {
    // Views
    private AppCompatImageView selfView;
    private AppCompatImageView deviceView;
    private AppCompatImageView locationView;

    private AppCompatImageView phoneView;

    private AppCompatTextView locationTypeText;
    private AppCompatTextView locationDateText;

    // Data
    private String pendingPhone = "";

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_map;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initView() {
        // The title bar is hidden here while initData stays empty.
        getTitleBar().setVisibility(View.GONE);

        // All four image views share clickListener, but only the phone button has a case there, so
        // taps on the device, self and location buttons fall to default and do nothing.
        deviceView = findViewWithClick(R.id.mIvMapDevice, clickListener);
        selfView = findViewWithClick(R.id.mIvMapSelf, clickListener);
        locationView = findViewWithClick(R.id.mIvMapLocation, clickListener);
        phoneView = findViewWithClick(R.id.mIvMapPhone, clickListener);

        locationTypeText = findView(R.id.mTvLocationType);
        locationDateText = findView(R.id.mTvLocationDate);

    }

    @Override
    protected void onBackAction() {
        // Unlike GdActWatchMain it passes a boolean instead of an Intent to finishAct, but it
        // still reports RESULT_FIRST_USER on back.
        finishAct(RESULT_FIRST_USER, true);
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


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mIvMapPhone:
                    String phoneNumber;
                    // The literal must stay equal to the key GdActWatchMain builds from its TAG,
                    // or the two screens would stop sharing the stored number.
                    if (!TextUtils.isEmpty(SessionManager.getInstance(context).getConfigStore().getValue(SessionManager.getInstance(context).getUserConfig().UsrId(), "GdActWatchMain_CallPhone"))) {
                        phoneNumber = SessionManager.getInstance(context).getConfigStore().getValue(SessionManager.getInstance(context).getUserConfig().UsrId(), "GdActWatchMain_CallPhone");
                    } else {
                        phoneNumber = "";
                    }

                    CallMonitorDialog dialog = new CallMonitorDialog();
                    dialog.setOnPhoneNumberListener(phoneCallback);
                    dialog.show(GdActWatchMap.this, getString(R.string.GdActWatchMainPhone), phoneNumber);
                    break;
                default:
                    break;
            }
        }
    };

    private CallMonitorDialog.OnPhoneNumberListener phoneCallback = new CallMonitorDialog.OnPhoneNumberListener() {
        @Override
        public void onPhoneNumber(String number) {
            // Kept for the permission result, which arrives later through onPermissionsGranted.
            // Request code 200 must match the checks there and in onPermissionsDenied.
            pendingPhone = number;
            // 检测权限。
            if (!AndPermission.hasPermission(GdActWatchMap.this, Manifest.permission.CALL_PHONE)) {
                // The result of the request returns through this activity's onPermissionsGranted
                // and onPermissionsDenied, where 200 has to match.
                AndPermission.with(GdActWatchMap.this)
                        .requestCode(200)
                        .permission(Manifest.permission.CALL_PHONE)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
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
                        .callback(GdActWatchMap.this)
                        .start();
            } else {
                dialPhone(pendingPhone);
            }
        }
    };

    private void dialPhone(String phoneNumber) {
        // 保存手机号。
        if (TextUtils.isEmpty(SessionManager.getInstance(context).getConfigStore().getValue(SessionManager.getInstance(context).getUserConfig().UsrId(), "GdActWatchMain_CallPhone"))) {
            SessionManager.getInstance(context).getConfigStore().setValue(SessionManager.getInstance(context).getUserConfig().UsrId(), "GdActWatchMain_CallPhone", phoneNumber);
            SessionManager.getInstance(context).saveConfig();
        }

        // ACTION_CALL starts the call without a dialer step and needs CALL_PHONE, which is why
        // every path reaches this line only after the permission check.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    // RF: Act result.
    @Override
    protected void onActResult(int aReqCode, int aResultCode, Intent aIntent) {
        RfCxt.ReqCode reqCode = RfCxt.ReqCode.fromOrdinal(aReqCode);
        RfCxt.log("onActResult(" + reqCode + ")");
        // Setting comes back from the settings dialog in onPermissionsDenied, and no dial is
        // retried from here.
        if (RfCxt.ReqCode.Setting == reqCode) {
            // The result of this check is not used.
            AndPermission.hasPermission(this, Manifest.permission.CALL_PHONE);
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
        // An empty pendingPhone means no number came through the dialog, so the grant alone dials
        // nothing.
        if (200 == aRequestCode && !TextUtils.isEmpty(pendingPhone)) {
            // 执行打电话操作。
            dialPhone(pendingPhone);
        }
    }

    // RF: dt call back, deny permission.
    @Override
    protected void onPermissionsDenied(int aRequestCode, @NonNull List<String> aDeniedPermissions) {
        // Only a permanent denial shows the settings dialog; an ordinary denial leaves the user
        // free to tap the phone button again.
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
        // No menu is created, and the prepare and click handlers below likewise return false.
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu aMenu, boolean aIsMenuShow) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem aMenuItem) {
        return false;
    }

    // RF: BUS Message.
    @Override
    protected void onBusMessage(BusMessage aBusMessage) {

    }


}
