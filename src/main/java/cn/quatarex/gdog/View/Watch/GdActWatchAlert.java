/*
 * Lists the watch's alarm clocks for the current session and lets the user switch each one on or
 * off or open it for editing. initView builds the RecyclerView and adapter, then loadAlerts
 * fetches the clocks using the session token and watch id and adds them to the adapter on the main
 * thread. Sliding a row's switch sends that alert's id, new status, time and repeat pattern
 * through setClockSwitch, and the switch is reverted when the call does not succeed. Tapping a row
 * opens GdActWatchAlertSetting for that alert; when it comes back with result code 0, the list is
 * cleared and fetched again.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.watch.adapter.WatchAlertAdapter;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.Net.bean.watch.WatchAlert;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GdActWatchAlert extends RfCompatAct {

    private EasyRecyclerView recyclerView;
    /**
     * Created in initView. The click listener resolves rows through it and loadAlerts appends to
     * it, so neither works before initView has run.
     */
    private WatchAlertAdapter adapter;

    /**
     * Maps a tapped row to its WatchAlert by adapter position and opens the editor for it.
     */
    private RecyclerEvents.OnItemClickListener itemClickListener = new RecyclerEvents.OnItemClickListener() {

        @Override
        public void onItemClick(cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder holder, int position) {
            WatchAlert alert = adapter.getItem(position);
            openAlertSetting(alert);
        }

    };

    /**
     * The adapter calls this when a row's switch is slid. The request resends the alert's stored
     * time and repeat pattern with only the status changed, 1 for on and 0 for off. For example,
     * an alert with Type "1111111" is sent with repeat "1111111" unchanged.
     */
    private WatchAlertAdapter.WatchAlertListener switchListener = new WatchAlertAdapter.WatchAlertListener() {

        @Override
        public void onStatusChanged(boolean status, WatchAlert alert, final SlideSwitch switchButton) {
            // A type of "1" (one-time alert) is sent as an empty repeat pattern
            RetrofitHelper.createApi(WatchCommandApi.class)
                    .setClockSwitch(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId(), alert.Id(), status ? 1 : 0, alert.ClockTime(), "1".equals(alert.Type()) ? "" : alert.Type())
                    .compose(GdActWatchAlert.this.<BaseResult>bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber(context) {

                        // A transport error flips the switch back too, as the watch did not change.
                        @Override
                        protected void OnError(Throwable e) {
                            RfCxt.log(e.toString());
                            switchButton.setState(!switchButton.isOpen());
                            GdActWatchAlert.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchAlertTitle, R.string.str_system_error);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((BaseResult) o);
                        }

                        // On any failure the switch is flipped back to its previous state
                        public void handleResult(BaseResult result) {
                            // The switch has already moved by the time this runs, so each
                            // non-success branch inverts its current state to undo the user's
                            // change. SUCCESS leaves it where the user put it.
                            switch (result.Code()) {
                                case TOKEN_TIMEOUT:
                                    switchButton.setState(!switchButton.isOpen());
                                    // Token expiry is handed to ChatVoiceUtils.showTokenTimeout
                                    // with this screen's title, instead of showing a top message.
                                    ChatVoiceUtils.showTokenTimeout(GdActWatchAlert.this.context, getString(R.string.GdActWatchAlertTitle));
                                    break;

                                case SUCCESS:
                                    GdActWatchAlert.this.showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchAlertTitle, R.string.str_request_success);
                                    break;

                                case DEVICE_BUSY:
                                    switchButton.setState(!switchButton.isOpen());
                                    GdActWatchAlert.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchAlertTitle, R.string.str_device_busy);
                                    break;

                                case DEVICE_TIMEOUT:
                                    switchButton.setState(!switchButton.isOpen());
                                    GdActWatchAlert.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchAlertTitle, R.string.str_device_timeout);
                                    break;

                                default:
                                    switchButton.setState(!switchButton.isOpen());
                                    GdActWatchAlert.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchAlertTitle, R.string.str_system_error);
                                    break;

                            }

                        }

                    });
        }

    };

    /**
     * The alert is passed as a Parcelable extra under "AlertItem", the key
     * GdActWatchAlertSetting.initData reads. The request code is the WatchAlert ordinal, which
     * onActResult checks before reloading.
     */
    private void openAlertSetting(WatchAlert alert) {
        Intent intent = new Intent(context, GdActWatchAlertSetting.class);
        intent.putExtra("AlertItem", alert);
        startAct(intent, true, RfCxt.ReqCode.WatchAlert.ordinal(), true);
    }

    /**
     * The request is bound to DESTROY, so the subscription is dropped when the activity is
     * destroyed. It runs on the io scheduler and delivers on the main thread, where the adapter is
     * touched. Results are appended rather than replacing what is there, so any caller that
     * reloads must clear the adapter first.
     */
    private void loadAlerts() {
        RetrofitHelper.createApi(WatchQueryApi.class)
                .getClocks(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId())
                .compose(this.<BaseResult<List<WatchAlert>>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context) {

                    @Override
                    protected void OnError(Throwable e) {
                        // A transport failure is only logged. The list stays as it was and no
                        // message is shown.
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult<List<WatchAlert>>) o);
                    }

                    public void handleResult(BaseResult<List<WatchAlert>> result) {
                        switch (result.Code()) {
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActWatchAlert.this.context, getString(R.string.GdActWatchAlertTitle));
                                break;

                            case SUCCESS:
                                List<WatchAlert> alerts = result.Data();
                                // A null or empty list on SUCCESS leaves the adapter untouched and
                                // shows no message.
                                if (null != alerts && alerts.size() > 0) {
                                    GdActWatchAlert.this.adapter.addAll(alerts);
                                }
                                break;

                            default:
                                // Any other code falls here and shows the generic system error.
                                // This includes DEVICE_BUSY and DEVICE_TIMEOUT, which the switch
                                // request handles separately.
                                GdActWatchAlert.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchAlertTitle, R.string.str_system_error);
                                break;

                        }

                    }

                });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_alert;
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
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.mAlertList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.getRecyclerView().setBackgroundResource(R.color.lightgray);
        adapter = new WatchAlertAdapter(this);
        recyclerView.setAdapter(adapter);

        // The click listener is attached before loadAlerts, so rows can be tapped as soon as they
        // appear.
        adapter.setOnItemClickListener(itemClickListener);

        // The listener is set after the request starts. The result is delivered by a main-thread
        // post, so it cannot arrive before initView returns with the listener in place.
        loadAlerts();

        adapter.setListener(switchListener);

    }

    @Override
    protected void onBackAction() {
        // Back finishes with RESULT_FIRST_USER, not 0. In this package, 0 is the code the settings
        // screen returns after a successful save.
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
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return false;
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
    protected void onNetworkChanged(boolean network) {
    }

    @Override
    protected void onBusMessage(BusMessage message) {
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
        // Only a return from GdActWatchAlertSetting with code 0 reloads. That screen finishes with
        // 0 after a successful save and with RESULT_FIRST_USER on back, so pressing back there
        // leaves this list as it was. The adapter is cleared first because loadAlerts appends.
        if (requestCode == RfCxt.ReqCode.WatchAlert.ordinal() && resultCode == 0) {
            RfCxt.log("resultCode");
            adapter.clear();
            loadAlerts();
        }
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> mPerms) {
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> mPerms) {
    }
}
