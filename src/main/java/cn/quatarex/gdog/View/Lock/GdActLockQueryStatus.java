/*
 * Shows the door lock's state as three yes/no rows: open, half-locked and locked. Each refresh
 * calls getLockStatus for the session lock's DoorLockId, converts the returned status with
 * LockItem.LockStatus.OrdinalOf and marks the matching row. The swipe gesture, the action button
 * and initView all start the same request through refreshListener. The spinner is switched off on
 * both success and error, and results stop arriving once the activity is destroyed.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.Net.bean.lock.LockStatus;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GdActLockQueryStatus extends RfCompatAct {

    /**
     * Read from the starting Intent under "Data"; the status request itself takes its lock from
     * SessionManager.
     */
    private LockItem lockItem;
    private MarqueeIconTextView openStatusText;
    private MarqueeIconTextView halfLockStatusText;
    private MarqueeIconTextView lockedStatusText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Single refresh entry point, called by the swipe gesture and directly by the action button
     * and initView.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            queryLockStatus();
        }
    };

    /**
     * Sets each row to its Yes or No string by comparing status with one state. A HalfLock status
     * gives Open No, HalfLock Yes and Locked No. A status matching none of the three, null
     * included, shows No on every row.
     */
    private void showLockStatus(LockItem.LockStatus status) {
        openStatusText.setText(LockItem.LockStatus.Open == status ? R.string.GdActLockQueryStatusOpenYes : R.string.GdActLockQueryStatusOpenNo);
        halfLockStatusText.setText(LockItem.LockStatus.HalfLock == status ? R.string.GdActLockQueryStatusHalfLockYes : R.string.GdActLockQueryStatusHalfLockNo);
        lockedStatusText.setText(LockItem.LockStatus.Locked == status ? R.string.GdActLockQueryStatusLockedYes : R.string.GdActLockQueryStatusLockedNo);
    }

    private void queryLockStatus() {
        RetrofitHelper.createApi(DeviceOrderApi.class)
                .getLockStatus(SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getLockItem().DoorLockId())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context, false) {

                    @Override
                    protected void OnError(Throwable e) {
                        // The spinner is stopped on error as well as in handleResult, so a failed
                        // request doesn't leave it turning.
                        refreshLayout.setRefreshing(false);
                        RfCxt.log(e.toString());
                    }

                    // Called from onNext after a cast to BaseResult; the code chooses between
                    // updating the rows and showing an error banner titled with the screen's name.
                    public void handleResult(BaseResult<LockStatus> result) {
                        refreshLayout.setRefreshing(false);
                        switch (result.Code()) {
                            case SUCCESS:
                                LockStatus status = result.Data();
                                showLockStatus(LockItem.LockStatus.OrdinalOf(status.Status()));
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActLockQueryStatus.this.context, getString(R.string.GdActLockQueryStatusTitle));
                                break;

                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockQueryStatusTitle, cn.quatarex.library.R.string.str_device_timeout);
                                break;

                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockQueryStatusTitle, cn.quatarex.library.R.string.str_device_busy);
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockQueryStatusTitle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_lock_query_status;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        lockItem = getIntent().getParcelableExtra("Data");
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initView() {
        refreshLayout= findView(R.id.GdActLockQueryStatusSwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeColors(getResources().getIntArray(cn.quatarex.library.R.array.RfSwipeRefreshLayoutSchemeColors));
        openStatusText = findView(R.id.GdActLockQueryStatusMitvOpen);
        halfLockStatusText = findView(R.id.GdActLockQueryStatusMitvHalfLock);
        lockedStatusText = findView(R.id.GdActLockQueryStatusMitvLocked);
        // The action button becomes a white refresh icon that runs the same refresh as the swipe
        // gesture.
        getActionButton().setImageDrawable(new com.joanzapata.iconify.IconDrawable(this, MaterialCommunityIcons.mdi_cached).colorRes(R.color.white).actionBarSize());
        getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isRefreshing check keeps a tap from starting a second request while one is
                // still pending.
                if (!refreshLayout.isRefreshing()){
                    // Measures the layout before the spinner is turned on by code rather than by a
                    // swipe.
                    refreshLayout.measure(0,0);
                    refreshLayout.setRefreshing(true);
                    refreshListener.onRefresh();
                }
            }
        });
        // Starts the first query as soon as the views are bound, with the spinner showing, the
        // same way a tap on the action button does.
        if (!refreshLayout.isRefreshing()){
            refreshLayout.measure(0,0);
            refreshLayout.setRefreshing(true);
            refreshListener.onRefresh();
        }
    }

    @Override
    protected void onBackAction() {
        // Back ends with RESULT_FIRST_USER and passes no data Intent.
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
