/*
 * Shows only the add-friend layout, with its title bar hidden. It binds no views, builds no menu
 * and makes no requests, and its back action finishes with RESULT_FIRST_USER, like the phone book
 * screens.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;

import com.quatarex.watch2.R;

import java.util.List;

/**
 * desc   : 添加好友
 */

public class GdActWatchAddFriend extends RfCompatAct {
    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_addfriend;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        // Hides the title bar, as the phone book screens do.
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        // No options menu is created, prepared or handled here.
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * No views are looked up or given listeners.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void onBackAction() {
        finishAct(RESULT_FIRST_USER, true);
    }

    /**
     * The other lifecycle, result, message, bus, network and permission hooks do nothing here.
     */
    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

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
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onBusMessage(BusMessage message) {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
