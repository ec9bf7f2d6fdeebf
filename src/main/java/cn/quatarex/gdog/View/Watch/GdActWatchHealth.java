/*
 * Shows one day's health figures for a watch (step count, exercise amount, journey and roll count)
 * for the date in dateText, which starts at today. The day figures load on onActStart, from the
 * refresh menu item and after a date is picked. The history button loads with the week flag and
 * hands the returned list to GdActWatchWeekChart instead of filling the figures. Each successful
 * load also replaces healthSetting, which the figure views pass on as the "WatchHealth" extra to
 * the foot and sleep settings screens.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.Net.bean.watch.HealthData;
import cn.quatarex.gdog.Net.bean.watch.HealthResult;
import cn.quatarex.gdog.Net.bean.watch.HealthSettingData;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.pickerview.TimePickerView;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GdActWatchHealth extends RfCompatAct {
    /**
     * Created on the first showDatePicker call and reused after that.
     */
    private TimePickerView datePicker;
    /**
     * Null until the first successful load, then replaced by every SUCCESS response, even when the
     * response carries null.
     */
    private HealthSettingData healthSetting;
    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_health;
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
    }

    private AppCompatTextView stepCountText;
    private AppCompatTextView amountText;
    private AppCompatTextView journeyText;
    private AppCompatTextView rollText;

    /**
     * Its text is both shown and sent as the query date, so it is always written in the yyyy-MM-dd
     * form, in initView and in showDatePicker.
     */
    private AppCompatTextView dateText;
    private IconButton historyButton;
    @Override
    protected void initView() {
        stepCountText = findViewWithClick(R.id.mTvFootNum, clickListener);
        amountText = findViewWithClick(R.id.mTvSportNum, clickListener);
        journeyText = findViewWithClick(R.id.mTvSportTrip, clickListener);
        rollText = findViewWithClick(R.id.mTvSportSleep, clickListener);
        dateText = findViewWithClick(R.id.mTvHealthDate, clickListener);
        historyButton = findViewWithClick(R.id.mBtWeekHistory, clickListener);

        dateText.setText(RfCxt.DateUtil.format("yyyy-MM-dd", new Date()));
    }

    @Override
    protected void onBackAction() {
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
        // Loads the day figures each time onActStart runs, which also refreshes healthSetting
        // before a settings screen can be opened again.
        loadHealthData(false);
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
        getMenuInflater().inflate(R.menu.gd_act_health_refresh_menu, menu);
        MenuItem item = menu.findItem(R.id.actHealthRefresh);

        // A Material Community refresh icon, tinted white and sized for the action bar, replaces
        // the icon from the menu resource.
        Drawable drawable = new IconDrawable(context, MaterialCommunityIcons.mdi_refresh)
                .colorRes(R.color.white).actionBarSize();
        item.setIcon(drawable);

        return true;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean visible) {
        return visible;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        // Reloads the day figures for the date currently shown.
        if (R.id.actHealthRefresh == item.getItemId()) {
            loadHealthData(false);
        }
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

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The first three figures all lead to the foot settings and the roll count to the
                // sleep settings; with no default case, other ids are ignored.
                case R.id.mTvFootNum:
                case R.id.mTvSportNum:
                case R.id.mTvSportTrip:
                    openFootSetting();
                    break;
                case R.id.mTvSportSleep:
                    openSleepSetting();
                    break;
                case R.id.mTvHealthDate:
                    showDatePicker();
                    break;
                case R.id.mBtWeekHistory:
                    loadHealthData(true);
                    break;
            }
        }
    };

    /**
     * Passes healthSetting as it stands, which is null if no load has succeeded yet.
     */
    private void openSleepSetting() {
        Intent intent = new Intent(context, GdActWatchSleepSetting.class);
        intent.putExtra("WatchHealth", healthSetting);
        startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    /**
     * Sends the date from dateText in both modes; week also sends the same date as the fourth
     * argument, and day sends "" there. Day mode shows only data.get(0), while week mode opens the
     * chart with the full list.
     */
    private void loadHealthData(final boolean week) {
        RetrofitHelper.createApi(WatchQueryApi.class)
                .getHealthData(
                        SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getWatchItem().WatchId(),
                        dateText.getText().toString().trim(),
                        week ? dateText.getText().toString().trim() : ""
                )
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<HealthResult>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        // Only logged; the figures shown and healthSetting stay as they were.
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(HealthResult healthResult) {
                        switch (healthResult.Code()) {
                            case SUCCESS:
                                ArrayList<HealthData> data = healthResult.Data();
                                // Taken before the data checks, so it changes even when the date
                                // has no figures.
                                healthSetting = healthResult.HealthSettingData();
                                if (data != null && data.size() > 0) {
                                    if (week) {
                                        Intent intent = new Intent(context, GdActWatchWeekChart.class);
                                        intent.putParcelableArrayListExtra("WatchHealthHistory", data);
                                        startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                                    } else {
                                        HealthData healthData = data.get(0);
                                        if (healthData != null) {
                                            stepCountText.setText(String.valueOf(healthData.StepCount()));
                                            // The exercise amount is divided by 1000f, so 2500
                                            // shows "2.5"; the other three figures are shown as
                                            // received.
                                            amountText.setText(String.valueOf(healthData.AmountOfExercise() / 1000f));
                                            journeyText.setText(String.valueOf(healthData.SportsJourney()));
                                            rollText.setText(String.valueOf(healthData.RollCount()));
                                        }
                                    }
                                } else {
                                    // An empty day resets all four figures to 0, so values from a
                                    // previously shown date do not remain; an empty week only
                                    // shows a message and leaves the screen as it was.
                                    if (week) {
                                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchHealthWeek, R.string.GdActWatchHealthWeekEmpty);
                                    } else {
                                        stepCountText.setText(String.valueOf(0));
                                        amountText.setText(String.valueOf(0));
                                        journeyText.setText(String.valueOf(0));
                                        rollText.setText(String.valueOf(0));
                                    }
                                }
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchMainHealth));
                                break;
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMainHealth, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    private void showDatePicker() {
        if (datePicker == null) {
            datePicker = ChatVoiceUtils.createDatePicker(context, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // Writes the picked date in the same format as initView, then reloads the day
                    // figures for it.
                    dateText.setText(RfCxt.DateUtil.format("yyyy-MM-dd", date));
                    loadHealthData(false);
                }
            });
        }
        datePicker.show();
    }

    /**
     * Same extra as openSleepSetting; GdActWatchFootSetting disables its switch when the extra
     * arrives null.
     */
    private void openFootSetting() {
        Intent intent = new Intent(context, GdActWatchFootSetting.class);
        intent.putExtra("WatchHealth", healthSetting);
        startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }
}
