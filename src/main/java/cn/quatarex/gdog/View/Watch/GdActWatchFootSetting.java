/*
 * Edits a watch's step-counting health settings: three counting time slots, a step value, a weight
 * and an on/off switch for step counting. The HealthSettingData from the "WatchHealth" extra fills
 * the rows and seeds the dialogs, and its Id is sent with the session token and the current
 * watch's WatchId on every save. A row click opens a dialog or flips the switch, and the dialog or
 * switch callback then calls one of three save methods. Each save runs its request on an IO thread
 * and handles the result on the main thread. A successful time, step or weight save writes the new
 * values back into healthSetting, so later dialogs start from what was accepted; the switch save
 * instead turns the switch back when it fails.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.Net.bean.watch.HealthSettingData;
import cn.quatarex.gdog.Net.bean.watch.HealthTime;
import cn.quatarex.gdog.View.Watch.Widge.HealthTimeDialog;
import cn.quatarex.gdog.View.Watch.Widge.WeightHealthDialog;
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

public class GdActWatchFootSetting extends RfCompatAct {
    /**
     * Null when the opener put no extra; GdActWatchHealth passes whatever its last successful load
     * returned, which may itself be null. Its Id() goes into every request, and its step, weight
     * and time fields are overwritten after successful saves.
     */
    private HealthSettingData healthSetting;

    private AppCompatTextView timeText;
    private AppCompatTextView stepText;
    private AppCompatTextView weightText;
    /**
     * Starts from StepCountStatus() in refreshViews; its open and close events reach
     * saveStepSwitch through switchListener.
     */
    private SlideSwitch stepSwitch;
    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_foot_setting;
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
        getActionButton().setVisibility(View.GONE);
        healthSetting = getIntent().getParcelableExtra("WatchHealth");
    }

    @Override
    protected void initView() {
        findViewWithClick(R.id.mLlWatchTimeSlot, clickListener);
        findViewWithClick(R.id.mLlWatchStep, clickListener);
        findViewWithClick(R.id.mLlWatchWeight, clickListener);
        findViewWithClick(R.id.mLlWatchStepSwitch, clickListener);

        timeText = findView(R.id.mTvHealthTime);
        stepText = findView(R.id.mTvHealthStep);
        weightText = findView(R.id.mTvHealthWeight);
        stepSwitch = findView(R.id.mSwitchStepSwitch);

        stepSwitch.setSlideListener(switchListener);

        // Without the extra the rows keep their layout defaults, and nothing can be saved without
        // its Id, so the switch does not move.
        if (healthSetting != null) {
            refreshViews();
        } else {
            stepSwitch.setSlideable(false);
        }
    }

    @Override
    protected void onBackAction() {
        // Finishes with RESULT_FIRST_USER; GdActWatchHealth's onActResult is empty, so that code
        // is not read there.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActStop() {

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
    protected void onActDestroy() {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onBusMessage(BusMessage message) {

    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean visible) {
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
    protected void onNetworkChanged(boolean connected) {

    }

    /**
     * Each row opens its own editor. The step and weight rows use the same dialog type with
     * different hints and callbacks; without healthSetting they and the switch row do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // buildTimeSlots supplies the three stored slots in order, or an empty list when
                // healthSetting is null.
                case R.id.mLlWatchTimeSlot:
                    HealthTimeDialog timeDialog = new HealthTimeDialog();
                    List<HealthTime> times = buildTimeSlots();
                    timeDialog.show(context, times, timeSlotListener);
                    break;
                case R.id.mLlWatchStep:
                    if (healthSetting == null) break;
                    WeightHealthDialog stepDialog = new WeightHealthDialog();
                    // The dialog opens with the current step as text, so Step() 8000 shows "8000";
                    // the callback is attached after showDialog.
                    stepDialog.showDialog(context, getString(R.string.GdActWatchFootSettingTitle), getString(R.string.GdActWatchFootSettingFootHint), String.valueOf(healthSetting.Step()));
                    stepDialog.setCallback(stepListener);
                    break;
                case R.id.mLlWatchWeight:
                    if (healthSetting == null) break;
                    WeightHealthDialog weightDialog = new WeightHealthDialog();
                    weightDialog.showDialog(context, getString(R.string.GdActWatchFootSettingTitle), getString(R.string.GdActWatchFootSettingWeightHint), String.valueOf(healthSetting.Weight()));
                    weightDialog.setCallback(weightListener);
                    break;
                case R.id.mLlWatchStepSwitch:
                    if (healthSetting == null) break;
                    // Sets the opposite of the current state with the two-argument setState; the
                    // rollbacks in saveStepSwitch use the one-argument form. Requests are sent
                    // only from switchListener's onOpen and onClose.
                    stepSwitch.setState(!stepSwitch.isOpen(), true);
                    break;
                default: break;
            }
        }
    };

    /**
     * Sends the entered step with an empty weight; saveStepAndWeight tests for the empty string to
     * tell which field was edited.
     */
    private WeightHealthDialog.InputCallback stepListener = new WeightHealthDialog.InputCallback() {
        @Override
        public void onConfirm(String value) {
            saveStepAndWeight(value, "");
        }
    };

    /**
     * Mirror of stepListener: an entered "65" is sent as step "" and weight "65".
     */
    private WeightHealthDialog.InputCallback weightListener = new WeightHealthDialog.InputCallback() {
        @Override
        public void onConfirm(String value) {
            saveStepAndWeight("", value);
        }
    };

    private HealthTimeDialog.OnTimesConfirmListener timeSlotListener = new HealthTimeDialog.OnTimesConfirmListener() {
        @Override
        public void onConfirm(final List<HealthTime> times) {
            // Exactly three slots are required because saveTimeSlots reads indexes 0, 1 and 2; a
            // null or other-sized list is dropped without any message.
            if (times == null || times.size() != 3) return;
            saveTimeSlots(times);
        }
    };

    /**
     * onOpen sends 1 and onClose sends 0 through saveStepSwitch.
     */
    private SlideSwitch.SlideListener switchListener = new SlideSwitch.SlideListener() {
        @Override
        public void onOpen(SlideSwitch slideSwitch) {
            saveStepSwitch(true);
        }

        @Override
        public void onClose(SlideSwitch slideSwitch) {
            saveStepSwitch(false);
        }
    };

    /**
     * Sends all three slots in one setHealth call with step and weight left empty, in the order
     * begin1, end1, begin2, end2, begin3, end3, the same order used for logging.
     */
    private void saveTimeSlots(final List<HealthTime> times) {
        RfCxt.log(
                times.get(0).BeginTime(),
                times.get(0).EndTime(),
                times.get(1).BeginTime(),
                times.get(1).EndTime(),
                times.get(2).BeginTime(),
                times.get(2).EndTime()
        );
        // bindUntilEvent ends the subscription when the activity is destroyed, so a late response
        // does not touch its views; subscribeOn runs the request on an IO thread and observeOn
        // delivers results on the main thread, where views may be changed.
        RetrofitHelper.createApi(WatchCommandApi.class)
                .setHealth(
                        SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getWatchItem().WatchId(),
                        healthSetting.Id(),
                        "",
                        "",
                        times.get(0).BeginTime(),
                        times.get(0).EndTime(),
                        times.get(1).BeginTime(),
                        times.get(1).EndTime(),
                        times.get(2).BeginTime(),
                        times.get(2).EndTime()
                )
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        // SUCCESS, token timeout, device timeout and device busy each get their
                        // own message, and any other code a system error; only SUCCESS changes the
                        // screen or healthSetting.
                        switch (baseResult.Code()) {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_setting_success);
                                // Only the first slot is shown in the row, the same way
                                // refreshViews shows it.
                                timeText.setText(String.format("%s - %s", times.get(0).BeginTime(), times.get(0).EndTime()));

                                // All six values are stored so buildTimeSlots opens the next time
                                // dialog with the saved slots.
                                healthSetting.StepBeginTime1(times.get(0).BeginTime());
                                healthSetting.StepBeginTime2(times.get(1).BeginTime());
                                healthSetting.StepBeginTime3(times.get(2).BeginTime());

                                healthSetting.StepEndTime1(times.get(0).EndTime());
                                healthSetting.StepEndTime2(times.get(1).EndTime());
                                healthSetting.StepEndTime3(times.get(2).EndTime());
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchMainHealthSetting));
                                break;
                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_device_timeout);
                                break;
                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_device_busy);
                                break;
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }
    /**
     * Called from the two dialog listeners, so one of step and weight is always "" and the six
     * time fields are sent empty. A non-empty step must parse as a number, because Double.valueOf
     * throws otherwise. For example "8000" is sent as "80.0" (8000 / 100), while the row and
     * healthSetting keep 8000.
     */
    private void saveStepAndWeight(final String step, final String weight) {
        // Same lifecycle binding and threading as saveTimeSlots.
        RetrofitHelper.createApi(WatchCommandApi.class)
                .setHealth(
                        SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getWatchItem().WatchId(),
                        healthSetting.Id(),
                        // the step value is sent divided by 100
                        TextUtils.isEmpty(step) ? "" : String.valueOf(Double.valueOf(step) / 100),
                        weight,
                        "",
                        "",
                        "",
                        "",
                        "",
                        ""
                )
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        // Only logged; no message, and the rows and healthSetting stay as they
                        // were.
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        switch (baseResult.Code()) {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_setting_success);
                                // Only the field that was actually sent is written back, to the row
                                // and to healthSetting, which the next dialog opens with. The empty
                                // one keeps its current value.
                                if (!TextUtils.isEmpty(step)) stepText.setText(String.valueOf(step));
                                if (!TextUtils.isEmpty(weight)) weightText.setText(String.valueOf(weight));
                                // Stores the entered, undivided value, e.g. 8000 rather than 80.0,
                                // which is what the step dialog shows next time.
                                if (!TextUtils.isEmpty(step)) healthSetting.Step(Integer.valueOf(step));
                                if (!TextUtils.isEmpty(weight)) healthSetting.Weight(Integer.valueOf(weight));
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchMainHealthSetting));
                                break;
                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_device_timeout);
                                break;
                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_device_busy);
                                break;
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * Sends 1 for on and 0 for off. Unlike the other saves, it shows a message on transport errors
     * too, and every outcome except SUCCESS turns the switch back.
     */
    private void saveStepSwitch(boolean state) {
        RetrofitHelper.createApi(WatchCommandApi.class)
                .setStepCountSwitch(
                        SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getWatchItem().WatchId(),
                        healthSetting.Id(),
                        state ? 1 : 0
                )
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_system_error);
                        // Inverts whatever the switch shows now: if the user turned it on and the
                        // call fails, isOpen() is true, so it goes back to off.
                        stepSwitch.setState(!stepSwitch.isOpen());
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        // on failure the switch is flipped back
                        switch (baseResult.Code()) {
                            case SUCCESS:
                                // Success only shows the message; the switch keeps the state the
                                // user chose.
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_setting_success);
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchMainHealthSetting));
                                stepSwitch.setState(!stepSwitch.isOpen());
                                break;
                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_device_timeout);
                                stepSwitch.setState(!stepSwitch.isOpen());
                                break;
                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_device_busy);
                                stepSwitch.setState(!stepSwitch.isOpen());
                                break;
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainHealthSetting, cn.quatarex.library.R.string.str_system_error);
                                stepSwitch.setState(!stepSwitch.isOpen());
                                break;
                        }
                    }
                });
    }

    /**
     * Needs a non-null healthSetting, which initView checks before calling. Only the first slot is
     * shown, its begin and end joined by " - ". The switch opens only when StepCountStatus() is
     * exactly 1; any other value leaves it closed.
     */
    private void refreshViews() {
        timeText.setText(String.format("%s - %s", healthSetting.StepBeginTime1(), healthSetting.StepEndTime1()));

        stepText.setText(String.valueOf(healthSetting.Step()));
        weightText.setText(String.valueOf(healthSetting.Weight()));
        stepSwitch.setState(healthSetting.StepCountStatus() == 1);
    }

    /**
     * Builds the list the time dialog edits, slots 1 to 3 in order, which is the order
     * timeSlotListener checks and saveTimeSlots reads by index.
     */
    private List<HealthTime> buildTimeSlots() {
        List<HealthTime> times = new ArrayList<>();
        if (healthSetting != null) {
            times.add(new HealthTime(healthSetting.StepBeginTime1(), healthSetting.StepEndTime1()));
            times.add(new HealthTime(healthSetting.StepBeginTime2(), healthSetting.StepEndTime2()));
            times.add(new HealthTime(healthSetting.StepBeginTime3(), healthSetting.StepEndTime3()));
        }
        return times;
    }
 }
