/*
 * Shows the admin-password screen from the act_lock_modify_admin_passw layout and adds no
 * behaviour of its own. initView hides the action button and back finishes the screen. Every
 * lifecycle, permission, network, bus and handler hook is empty, and every menu and message hook
 * returns false.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;

import com.quatarex.watch2.R;

import java.util.List;

public class GdActLockModifyAdminPassw extends RfCompatAct {
    @Override
    protected int getLayoutId() {
        return R.layout.act_lock_modify_admin_passw;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initView() {
        // The action button has no function on this screen, so it is hidden.
        getActionButton().setVisibility(View.GONE);
    }

    @Override
    protected void onBackAction() {
        // Back closes the screen with RESULT_FIRST_USER rather than RESULT_OK or RESULT_CANCELED,
        // so a caller reading the result can tell this exit apart.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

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
    protected void onActRestart() {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onPermissionsGranted(int code, List<String> names) {

    }

    @Override
    protected void onPermissionsDenied(int code, List<String> names) {

    }

    @Override
    protected void onBusMessage(BusMessage message) {

    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return false;
    }
}
