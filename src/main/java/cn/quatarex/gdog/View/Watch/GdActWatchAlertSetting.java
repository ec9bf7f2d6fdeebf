/*
 * Edits one watch alarm clock: its time and whether it repeats once, every day or on chosen
 * weekdays. initData reads the alert passed in the launching intent, and initView finds the views,
 * wires the listeners and calls fillFields to show the saved time and repeat pattern. Three
 * switches pick the repeat mode, and the weekday tags appear only for the custom mode; the time
 * text is set through a time picker built on first use. Save turns the switches and tags into a
 * seven-digit pattern, "1" or an empty string, sends it with the time and status 1 through
 * setClockSwitch, and after success finishes with result 0 a second later.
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
import cn.quatarex.gdog.Net.bean.watch.WatchAlert;
import cn.quatarex.gdog.View.Watch.Widge.TagView;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.pickerview.TimePickerView;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GdActWatchAlertSetting extends RfCompatAct {

    /**
     * Repeat-mode switches for one-time, every day and custom weekdays. slideListener closes the
     * other two whenever one opens, and getRepeatDays checks them in that order.
     */
    private SlideSwitch switchOne, switchEvery, switchCustom;
    /**
     * Holds one tag per weekday, index 0 for Sunday through 6 for Saturday. Each tag's selected
     * value becomes one digit of the custom pattern.
     */
    private TagView tagView;
    /**
     * Created on the first tap on the time text and reused afterwards, so later selections reuse
     * the same picker.
     */
    private TimePickerView timePicker;
    private AppCompatTextView timeText;
    /**
     * The alert being edited, taken from the intent in initData. Its Id identifies the clock in
     * saveAlert.
     */
    private WatchAlert alert;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mTvAlertTime:
                    if (null == timePicker) {
                        timePicker = ChatVoiceUtils.createTimePicker(context, new TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date, View v) {
                                // Only hour and minute are kept, in 24-hour form; for example,
                                // 7:05 pm becomes "19:05". saveAlert sends this text as the clock
                                // time.
                                timeText.setText(RfCxt.DateUtil.format("HH:mm", date));
                            }
                        });
                    }
                    timePicker.show();
                    break;
                case R.id.mAlertSettingSave:
                    // The pattern is computed at tap time from the current switch and tag states.
                    saveAlert(getRepeatDays());
                    break;
            }

        }

    };

    // The three repeat modes are mutually exclusive
    private SlideSwitch.SlideListener slideListener = new SlideSwitch.SlideListener() {

        @Override
        public void onOpen(SlideSwitch slideSwitch) {
            // Whichever switch opened is made non-slideable, and the other two are made slideable
            // and closed, so exactly one mode stays open after each open event. The tag row is
            // shown only for the custom mode.
            switch (slideSwitch.getId()) {
                case R.id.mAlertSwitchOne:
                    switchOne.setSlideable(false);
                    switchEvery.setSlideable(true);
                    switchCustom.setSlideable(true);
                    switchEvery.setState(false);
                    switchCustom.setState(false);
                    tagView.setVisibility(View.GONE);
                    break;

                case R.id.mAlertSwitchEvery:
                    switchOne.setSlideable(true);
                    switchEvery.setSlideable(false);
                    switchCustom.setSlideable(true);
                    switchOne.setState(false);
                    switchCustom.setState(false);
                    tagView.setVisibility(View.GONE);
                    break;

                case R.id.mAlertSwitchCustomer:
                    switchOne.setSlideable(true);
                    switchEvery.setSlideable(true);
                    switchCustom.setSlideable(false);
                    tagView.setVisibility(View.VISIBLE);
                    switchOne.setState(false);
                    switchEvery.setState(false);
                    List<TagView.TagItem> tagItems = tagView.getTagItems();
                    // Default tags are built only when the row is empty, so tags already loaded by
                    // fillTagItems or picked earlier are kept when custom is reopened.
                    if (tagItems.size() == 0) {
                        tagItems.add(new TagView.TagItem(0, GdActWatchAlertSetting.this.getString(R.string.GdActWatchAlertSettingSun), 0));
                        tagItems.add(new TagView.TagItem(1, GdActWatchAlertSetting.this.getString(R.string.GdActWatchAlertSettingMon), 0));
                        tagItems.add(new TagView.TagItem(2, GdActWatchAlertSetting.this.getString(R.string.GdActWatchAlertSettingTue), 0));
                        tagItems.add(new TagView.TagItem(3, GdActWatchAlertSetting.this.getString(R.string.GdActWatchAlertSettingWed), 0));
                        tagItems.add(new TagView.TagItem(4, GdActWatchAlertSetting.this.getString(R.string.GdActWatchAlertSettingThu), 0));
                        tagItems.add(new TagView.TagItem(5, GdActWatchAlertSetting.this.getString(R.string.GdActWatchAlertSettingFri), 0));
                        tagItems.add(new TagView.TagItem(6, GdActWatchAlertSetting.this.getString(R.string.GdActWatchAlertSettingSat), 0));
                        tagView.setTagItems(tagItems);
                    }
                    break;
            }
        }

        @Override
        public void onClose(SlideSwitch slideSwitch) {
            // Closing a switch triggers nothing; modes change only through onOpen.
            switch (slideSwitch.getId()) {

            }
        }
    };

    /**
     * An empty string is returned when switchOne.isOpen() is true, or when neither switchEvery nor
     * switchCustom reports isOpen(). fillFields reads an empty pattern back as one-time.
     */
    private String getRepeatDays() {
        String day = "";
        if (!switchOne.isOpen()) {
            // Example: with one-time closed and every day open the result is "1111111". With
            // one-time closed, custom open and Monday and Friday selected, getCustomDays gives
            // "0100010".
            if (switchEvery.isOpen()) {
                day = "1111111";
            } else if (switchCustom.isOpen()) {
                day = getCustomDays();
            }
        }
        return day;
    }

    // One digit per weekday starting on Sunday; no day selected falls back to a one-time alert
    private String getCustomDays() {
        String dates = "";
        List<TagView.TagItem> items = tagView.getTagItems();
        for (TagView.TagItem item : items) {
            dates += item.getSelected();
        }
        // Tags are read in list order with Sunday first, so selecting Monday to Friday gives
        // "0111110". Selecting nothing gives "0000000", which is replaced by "1".
        return "0000000".equals(dates) ? "1" : dates;
    }

    /**
     * Always sends status 1, so saving also turns the alert on. The time sent is the trimmed text
     * of timeText, together with the given repeat pattern, for this alert's Id.
     */
    private void saveAlert(String repeat) {
        RetrofitHelper.createApi(WatchCommandApi.class)
                .setClockSwitch(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId(), alert.Id(), 1, timeText.getText().toString().trim(), repeat)
                .compose(this.<BaseResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context) {

                    @Override
                    protected void OnError(Throwable e) {
                        // Transport errors are only logged; the screen stays open and the user can
                        // save again.
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult result) {
                        switch (result.Code()) {
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActWatchAlertSetting.this.context, getString(R.string.GdActWatchAlertTitle));
                                break;

                            case SUCCESS:
                                GdActWatchAlertSetting.this.showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchAlertTitle, R.string.str_setting_success);
                                // Finishing is delayed by 1000 ms so the success message stays up
                                // for a moment. The result code 0 is the one
                                // GdActWatchAlert.onActResult reloads its list on.
                                GdActWatchAlertSetting.this.getHandler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        GdActWatchAlertSetting.this.finishAct(0, true);
                                    }

                                }, 1000L);
                                break;

                            case DEVICE_BUSY:
                                GdActWatchAlertSetting.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchAlertTitle, R.string.str_device_busy);
                                break;

                            case DEVICE_TIMEOUT:
                                GdActWatchAlertSetting.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchAlertTitle, R.string.str_device_timeout);
                                break;

                            default:
                                GdActWatchAlertSetting.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchAlertTitle, R.string.str_system_error);
                                break;

                        }

                    }

                });
    }

    /**
     * Maps the stored Type back to a mode. Empty or "1" opens one-time, "1111111" opens every day,
     * and any other value, such as "0101010", opens custom with tags built from that value.
     * Nothing is set when no alert was passed.
     */
    private void fillFields() {
        if (null != alert) {
            timeText.setText(alert.ClockTime());
            if (TextUtils.isEmpty(alert.Type())) {
                switchOne.setState(true, true);
            } else if ("1".equals(alert.Type())) {
                switchOne.setState(true, true);
            } else if ("1111111".equals(alert.Type())) {
                switchEvery.setState(true, true);
            } else {
                switchCustom.setState(true, true);
                // Runs after the custom switch is opened, so its tags are the last ones set on
                // tagView.
                fillTagItems();
            }

        }

    }

    /**
     * Rebuilds the weekday tags from scratch. All views are removed, then the method adds either
     * seven unselected default tags or one tag per character of Type, labelled from the alert_date
     * array and selected with that character's numeric value. For Type "0101010", tag 1 gets value
     * 1 and tag 0 gets 0.
     */
    private void fillTagItems() {
        List<TagView.TagItem> items = new ArrayList<TagView.TagItem>();
        tagView.removeAllViews();
        if (TextUtils.isEmpty(alert.Type())) {
            items.add(new TagView.TagItem(0, getString(R.string.GdActWatchAlertSettingSun), 0));
            items.add(new TagView.TagItem(1, getString(R.string.GdActWatchAlertSettingMon), 0));
            items.add(new TagView.TagItem(2, getString(R.string.GdActWatchAlertSettingTue), 0));
            items.add(new TagView.TagItem(3, getString(R.string.GdActWatchAlertSettingWed), 0));
            items.add(new TagView.TagItem(4, getString(R.string.GdActWatchAlertSettingThu), 0));
            items.add(new TagView.TagItem(5, getString(R.string.GdActWatchAlertSettingFri), 0));
            items.add(new TagView.TagItem(6, getString(R.string.GdActWatchAlertSettingSat), 0));
        } else {
            char[] chars = alert.Type().toCharArray();
            String[] tags = getResources().getStringArray(R.array.alert_date);
            for (int i = 0; i < chars.length; i++) {
                items.add(new TagView.TagItem(i, tags[i], Character.getNumericValue(chars[i])));
            }
        }

        tagView.setTagItems(items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_alert_setting;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        // Read from the "AlertItem" extra that GdActWatchAlert.openAlertSetting puts. It is null
        // when the extra is absent, and fillFields checks for that.
        alert = getIntent().getParcelableExtra("AlertItem");
    }

    @Override
    protected void initParams() {
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        // timeText and the save button share clickListener, which tells them apart by view id.
        timeText = findViewWithClick(R.id.mTvAlertTime, clickListener);
        tagView = findView(R.id.mAlertTagView);
        findViewWithClick(R.id.mAlertSettingSave, clickListener);
        switchOne = findView(R.id.mAlertSwitchOne);
        switchEvery = findView(R.id.mAlertSwitchEvery);
        switchCustom = findView(R.id.mAlertSwitchCustomer);
        switchOne.setSlideListener(slideListener);
        switchEvery.setSlideListener(slideListener);
        switchCustom.setSlideListener(slideListener);
        // fillFields runs last because it uses timeText, the switches and tagView, all of which
        // are found above.
        fillFields();
    }

    @Override
    protected void onBackAction() {
        // Back finishes with RESULT_FIRST_USER instead of the 0 used after a save, so
        // GdActWatchAlert does not reload its list.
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
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> mPerms) {
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> mPerms) {
    }
}
