/*
 * Shows a screen with four icon buttons and a value text. initView finds them by id from
 * act_watch_safe_zone, then initIcons draws white action-bar-size icons on the buttons. The title
 * bar is hidden, no options menu is ever created, and back finishes the screen with
 * RESULT_FIRST_USER. Each of the five views found is registered with the same click listener.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.quatarex.watch2.R;

import java.util.List;

public class GdActWatchSafeZone extends RfCompatAct {

    /**
     * Set in initView; initIcons reads these button fields, so it must not run before them.
     */
    private AppCompatImageButton addButton;
    private AppCompatTextView valueText;
    private AppCompatImageButton subButton;
    private AppCompatImageButton saveButton;
    private AppCompatImageButton defaultButton;

    /**
     * This must run after initView has found the buttons, otherwise the fields are still null.
     * All icons are white at action bar size.
     */
    private void initIcons(){
        addButton.setImageDrawable(
                new IconDrawable(context, MaterialCommunityIcons.mdi_plus)
                        .colorRes(R.color.white)
                        .actionBarSize());

        subButton.setImageDrawable(
                new IconDrawable(context, MaterialCommunityIcons.mdi_minus)
                        .colorRes(R.color.white)
                        .actionBarSize());

        // The save button uses a Font Awesome cog, while the other three buttons use Material
        // Community icons.
        saveButton.setImageDrawable(
                new IconDrawable(context, FontAwesomeIcons.fa_cog)
                        .colorRes(R.color.white)
                        .actionBarSize());

        defaultButton.setImageDrawable(
                new IconDrawable(context, MaterialCommunityIcons.mdi_delete)
                        .colorRes(R.color.white)
                        .actionBarSize());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_safe_zone;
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

    }

    @Override
    protected void onBusMessage(BusMessage msg) {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onBackAction() {
        // Back always finishes right away, with no confirm step, and returns RESULT_FIRST_USER.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        // Returning false from both menu hooks keeps this screen without an options menu.
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean showMenu) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        // No menu exists, so no item is ever reported as handled.
        return false;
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
    protected void onPermissionsGranted(int permissionsCode, List<String> grantedPermissions) {

    }

    @Override
    protected void onPermissionsDenied(int permissionsCode, List<String> deniedPermissions) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Every view found in initView is registered with this listener.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    protected void initView() {
        // The layout draws its own controls, so the base class title bar is hidden.
        getTitleBar().setVisibility(View.GONE);

        addButton=findViewWithClick(R.id.mIvZoneAdd1,emptyClickListener);
        // The value text is registered for clicks like the buttons are.
        valueText=findViewWithClick(R.id.mIvZoneValue,emptyClickListener);
        subButton=findViewWithClick(R.id.mIvZoneSub,emptyClickListener);
        saveButton=findViewWithClick(R.id.mIvZoneSave,emptyClickListener);
        defaultButton=findViewWithClick(R.id.mIvZoneDefault,emptyClickListener);

        initIcons();
    }
}
