/*
 * Shows a page of tappable rows that all share one click listener; tapping the device list row
 * opens GdActWatchList.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.RfCxt;

import com.quatarex.watch2.R;

import java.util.List;

/**
 * 手表“我的”页面
 */
public class GdActWatchMy extends RfCompatAct {

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_my;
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
        // The toolbar from the base activity is hidden, so the layout must provide its own header.
        getToolbar().setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        // All three rows share onClickListener, which picks the action by view id.
        findViewWithClick(R.id.mLlDeviceList, onClickListener);
        findViewWithClick(R.id.mLlProblem, onClickListener);
        findViewWithClick(R.id.mLlHelp, onClickListener);
    }

    @Override
    protected void onBackAction() {
        // Back finishes with RESULT_FIRST_USER so the caller can tell this page was left by back.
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
    protected void onActRestart() {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected boolean onHandleMessage(Message message) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return false;
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    @Override
    protected void onBusMessage(BusMessage busMessage) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            // Only the device list id has a case; taps on the other rows match nothing and do
            // nothing.
            switch (view.getId()) {
                case R.id.mLlDeviceList:
                    intent = new Intent(context, GdActWatchList.class);
                    // Passes the ordinal of RfCxt.ReqCode.Undefined as the request code.
                    startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                    break;
            }
        }
    };
}
