/*
 * Lets the user view and change a watch's sleep window and turn the sleep setting on or off.
 * initParams reads the settings parcel, and initView shows it through showSleepSettings. Tapping
 * the time row opens HealthTimeDialog seeded with the current window. Confirming sends the first
 * chosen window with status 1 through saveSleepTime, which on success updates the label, the
 * switch and the cached settings. Sliding the switch sends the label's window with status 1 or 0
 * through updateSleepSwitch, which moves the switch back when the request fails. Each request runs
 * on the io scheduler, delivers its result on the main thread and is dropped when the activity is
 * destroyed.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.Net.bean.watch.HealthSettingData;
import cn.quatarex.gdog.Net.bean.watch.HealthTime;
import cn.quatarex.gdog.View.Watch.Widge.HealthTimeDialog;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GdActWatchSleepSetting extends RfCompatAct {
    /**
     * Settings parcel from the intent's "WatchHealth" extra, possibly null. Its Id goes with every
     * setSleep request, its times seed the dialog, and saveSleepTime overwrites those times after
     * a successful save.
     */
    private HealthSettingData healthSettingData;

    private LinearLayout sleepTimeLayout;
    private LinearLayout sleepSwitchLayout;

    private AppCompatTextView sleepTimeValue;
    private SlideSwitch sleepSwitch;

    /**
     * Shared by the time row and the switch row, both wired to it in initView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mLlSleepTime:
                    HealthTimeDialog dialog = new HealthTimeDialog();
                    // Holds at most one entry: the current window, or nothing when no settings
                    // were passed.
                    List<HealthTime> list = buildSleepTimeList();
                    // a sleep window may run past midnight, e.g. 22:00 - 07:00
                    dialog.setOvernight(true);

                    dialog.show(context, list, timeSelectListener);
                    break;
                case R.id.mLlSleepSwitch:
                    // Without settings there is no Id to send, so the row does nothing;
                    // showSleepSettings has already made the switch unslideable in that case.
                    if (healthSettingData == null) break;
                    sleepSwitch.setState(!sleepSwitch.isOpen(), true);
                    break;
            }
        }
    };

    private HealthTimeDialog.OnTimesConfirmListener timeSelectListener = new HealthTimeDialog.OnTimesConfirmListener() {
        @Override
        public void onConfirm(List<HealthTime> list) {
            // A null or empty confirmation is ignored; saveSleepTime reads only the first entry.
            if (list != null && list.size() > 0) {
                saveSleepTime(list);
            }
        }
    };

    /**
     * Both callbacks pass the state the switch has just taken; updateSleepSwitch moves it back if
     * the request fails.
     */
    private SlideSwitch.SlideListener switchListener = new SlideSwitch.SlideListener() {
        @Override
        public void onOpen(SlideSwitch slideSwitch) {
            updateSleepSwitch(true);
        }

        @Override
        public void onClose(SlideSwitch slideSwitch) {
            updateSleepSwitch(false);
        }
    };

    /**
     * Always sends status 1, so saving a window also turns the setting on, which is why success
     * opens the switch.
     */
    private void saveSleepTime(final List<HealthTime> list) {
        RetrofitHelper.createApi(WatchCommandApi.class)
            .setSleep(SessionManager.getInstance(context).getToken(),
                SessionManager.getInstance(context).getWatchItem().WatchId(),
                healthSettingData.Id(),
                list.get(0).BeginTime(),
                list.get(0).EndTime(),
                1)
            .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new BaseSubscriber(context) {
                @Override
                protected void OnError(Throwable e) {
                    // A failed request is only logged here; the label, switch and cached times are
                    // left as they were.
                    RfCxt.log(e.toString());
                }

                public void handleResult(BaseResult result) {
                    // Every code shows a top message, but only SUCCESS changes the screen or the
                    // cached settings.
                    switch (result.Code()) {
                        case SUCCESS:
                            // Written in the same "begin - end" form that updateSleepSwitch later
                            // splits, e.g. "22:00 - 07:00".
                            sleepTimeValue.setText(String.format("%s - %s", list.get(0).BeginTime(), list.get(0).EndTime()));
                            sleepSwitch.setState(true);
                            // Kept so that the time dialog opens with the window now in effect.
                            healthSettingData.SleepBeginTime(list.get(0).BeginTime());
                            healthSettingData.SleepEndTime(list.get(0).EndTime());

                            GdActWatchSleepSetting.this.showTopMessage(TopMessage.Type.SUCCESS,
                                R.string.GdActWatchSleepSettingTitle,
                                cn.quatarex.library.R.string.str_setting_success);
                            break;
                        case TOKEN_TIMEOUT:
                            ChatVoiceUtils.showTokenTimeout(GdActWatchSleepSetting.this.context, GdActWatchSleepSetting.this.getString(R.string.GdActWatchSleepSettingTitle));
                            break;
                        case DEVICE_TIMEOUT:
                            GdActWatchSleepSetting.this.showTopMessage(TopMessage.Type.ERROR,
                                R.string.GdActWatchSleepSettingTitle,
                                cn.quatarex.library.R.string.str_device_timeout);
                            break;
                        case DEVICE_BUSY:
                            GdActWatchSleepSetting.this.showTopMessage(TopMessage.Type.ERROR,
                                R.string.GdActWatchSleepSettingTitle,
                                cn.quatarex.library.R.string.str_device_busy);
                            break;
                        default:
                            GdActWatchSleepSetting.this.showTopMessage(TopMessage.Type.ERROR,
                                R.string.GdActWatchSleepSettingTitle,
                                cn.quatarex.library.R.string.str_system_error);
                            break;
                    }
                }

                @Override
                public void onNext(Object o) {
                    handleResult((BaseResult)o);
                }
            });
    }

    /**
     * The switch has already moved when this runs, so every failure path below flips it back with
     * setState(!isOpen()).
     */
    private void updateSleepSwitch(boolean isOpen) {
        String time = sleepTimeValue.getText().toString().trim();
        // The two empty strings keep times[0] and times[1] valid, and are sent as begin and end
        // when the label has no separator.
        String[] times = {"", ""};

        // times ends up with two elements only when the label holds the "begin - end" form written by
        // showSleepSettings or saveSleepTime.
        if (time.contains(" - ")) {
            // E.g. "22:00 - 07:00" splits into "22:00" and "07:00".
            times = time.split(" - ");
        }

        RetrofitHelper.createApi(WatchCommandApi.class)
            .setSleep(SessionManager.getInstance(context).getToken(),
                SessionManager.getInstance(context).getWatchItem().WatchId(),
                healthSettingData.Id(),
                times[0],
                times[1],
                isOpen ? 1 : 0)
            .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new BaseSubscriber(context) {
                @Override
                protected void OnError(Throwable e) {
                    RfCxt.log(e.toString());
                    GdActWatchSleepSetting.this.showTopMessage(TopMessage.Type.ERROR,
                        R.string.GdActWatchSleepSettingTitle,
                        cn.quatarex.library.R.string.str_system_error);
                    // Unlike saveSleepTime, a transport error here also shows a system error and
                    // undoes the switch move.
                    sleepSwitch.setState(!sleepSwitch.isOpen());
                }

                public void handleResult(BaseResult result) {
                    switch (result.Code()) {
                        // On success the switch keeps its new position and the label is unchanged.
                        case SUCCESS:
                            GdActWatchSleepSetting.this.showTopMessage(TopMessage.Type.SUCCESS,
                                R.string.GdActWatchSleepSettingTitle,
                                cn.quatarex.library.R.string.str_setting_success);
                            break;
                        case TOKEN_TIMEOUT:
                            ChatVoiceUtils.showTokenTimeout(GdActWatchSleepSetting.this.context, GdActWatchSleepSetting.this.getString(R.string.GdActWatchSleepSettingTitle));
                            sleepSwitch.setState(!sleepSwitch.isOpen());
                            break;
                        case DEVICE_TIMEOUT:
                            GdActWatchSleepSetting.this.showTopMessage(TopMessage.Type.ERROR,
                                R.string.GdActWatchSleepSettingTitle,
                                cn.quatarex.library.R.string.str_device_timeout);
                            sleepSwitch.setState(!sleepSwitch.isOpen());
                            break;
                        case DEVICE_BUSY:
                            GdActWatchSleepSetting.this.showTopMessage(TopMessage.Type.ERROR,
                                R.string.GdActWatchSleepSettingTitle,
                                cn.quatarex.library.R.string.str_device_busy);
                            sleepSwitch.setState(!sleepSwitch.isOpen());
                            break;
                        default:
                            GdActWatchSleepSetting.this.showTopMessage(TopMessage.Type.ERROR,
                                R.string.GdActWatchSleepSettingTitle,
                                cn.quatarex.library.R.string.str_system_error);
                            sleepSwitch.setState(!sleepSwitch.isOpen());
                            break;
                    }
                }

                @Override
                public void onNext(Object o) {
                    handleResult((BaseResult)o);
                }
            });
    }

    /** Helper methods */
    private void showSleepSettings() {
        // Without the extra, the label and the switch keep their layout defaults, and the switch
        // does not move: nothing can be saved without the settings' Id.
        if (healthSettingData != null) {
            sleepTimeValue.setText(String.format("%s - %s", healthSettingData.SleepBeginTime(), healthSettingData.SleepEndTime()));
            sleepSwitch.setState(healthSettingData.SleepStatus() == 1);
        } else {
            sleepSwitch.setSlideable(false);
        }
    }

    /**
     * Returns a new list each call, with zero entries or one, so the dialog never edits the cached
     * settings directly.
     */
    private List<HealthTime> buildSleepTimeList() {
        List<HealthTime> list = new ArrayList<>();

        if (healthSettingData != null) {
            list.add(new HealthTime(healthSettingData.SleepBeginTime(), healthSettingData.SleepEndTime()));
        }

        return list;
    }

    /** Override methods */
    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_sleep_setting;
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
        // The title bar is hidden for this screen.
        getTitleBar().setVisibility(View.GONE);
        // The settings are read here. showSleepSettings in initView needs healthSettingData set
        // before it runs.
        healthSettingData = getIntent().getParcelableExtra("WatchHealth");
    }

    @Override
    protected void initView() {
        // Both rows send their clicks to clickListener, which branches on the view id.
        sleepTimeLayout = findViewWithClick(R.id.mLlSleepTime, clickListener);
        sleepSwitchLayout = findViewWithClick(R.id.mLlSleepSwitch, clickListener);

        sleepTimeValue = findView(R.id.mTvSleepTimeValue);
        sleepSwitch = findView(R.id.mSwitchSleep);
        // The listener is attached before showSleepSettings sets the switch's initial state.
        sleepSwitch.setSlideListener(switchListener);

        showSleepSettings();
    }

    @Override
    protected void onBackAction() {
        // Closing returns RESULT_FIRST_USER to the caller.
        finishAct(RESULT_FIRST_USER, true);
    }

    /**
     * This hook and every remaining lifecycle, menu, message, result, permission, bus and network
     * hook does nothing; the menu and message callbacks return false.
     */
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
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return false;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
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
    protected void onBusMessage(BusMessage msg) {

    }

    @Override
    protected void onNetworkChanged(boolean isNetworkAvailable) {

    }
}
