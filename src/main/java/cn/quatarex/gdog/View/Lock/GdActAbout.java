/*
 * Shows an about screen with the title bar hidden and one text view holding the app's version name
 * followed by a fixed string resource. Every other lifecycle, menu and message hook is left empty
 * or returns false.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Utils.DeviceInfo;

import com.quatarex.watch2.R;

import java.util.List;

/**
 * 关于
 */

public class GdActAbout extends RfCompatAct {

    private AppCompatTextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.act_about;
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

        // The title bar is hidden, so the layout's own views are the only header.
        getTitleBar().setVisibility(View.GONE);
        /*获取程序版本名称*/
        versionText = findView(R.id.mTvAboutVersion);
        // The version name from DeviceInfo is joined directly to the string resource with no
        // separator. The combined text is set once, when the view is built.
        versionText.setText(DeviceInfo.getAppVersionName(context) + getString(R.string.str_huawei));
    }

    @Override
    protected void onBackAction() {

        // Back closes the screen with RESULT_FIRST_USER rather than RESULT_OK, so a caller that
        // checks for OK sees no success.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActStop() {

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
    protected void onBusMessage(BusMessage busMessage) {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

}
