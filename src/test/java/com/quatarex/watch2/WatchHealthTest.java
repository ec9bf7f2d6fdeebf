/*
 * Drives the watch's health screens under Robolectric: the day's figures and their refresh, the
 * seven-day chart screen, the step and sleep settings screens with their time-window dialogs, and
 * the push message adapter. Before each test, the user is logged in and a watch is bound. Figures
 * are seeded with server.watchReportsHealth and settings with the command API. Results are read
 * back through settings(), which asks the server rather than the screen. Dialog steps go through
 * pick and dialogOf, which click, idle the main looper and then take ShadowDialog's latest dialog,
 * so each must follow the click that opens that dialog.
 */
package com.quatarex.watch2;

import static com.quatarex.watch2.WatchChatTest.IMEI;
import static com.quatarex.watch2.WatchChatTest.addWatch;
import static com.quatarex.watch2.WatchChatTest.command;
import static com.quatarex.watch2.WatchChatTest.ok;
import static com.quatarex.watch2.WatchChatTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.quatarex.gdog.Model.Push.PushMsg;
import cn.quatarex.gdog.Model.watch.adapter.PushMsgAdapter;
import cn.quatarex.gdog.Net.bean.watch.HealthData;
import cn.quatarex.gdog.Net.bean.watch.HealthSettingData;
import cn.quatarex.gdog.View.Watch.GdActWatchFootSetting;
import cn.quatarex.gdog.View.Watch.GdActWatchHealth;
import cn.quatarex.gdog.View.Watch.GdActWatchSleepSetting;
import cn.quatarex.gdog.View.Watch.GdActWatchWeekChart;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The watch's health figures, the week chart, the step and sleep settings, and the watch's push
 * message rows.
 */
public class WatchHealthTest extends AppTestBase {

    /**
     * Pre-order, depth-first walk: a view is added before its children, so out holds the views in
     * layout order, and pick relies on that order to match values to picker columns.
     */
    private static void all(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the field, turns the picker's shown columns to the values and confirms. */
    private void pick(View field, int... values) {
        // The click must open the picker dialog, and idle lets it show before ShadowDialog is
        // read.
        field.performClick();
        idle();
        List<View> views = new ArrayList<>();
        all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        // The confirm button is found by its label from the library's strings, not by id, so any
        // TextView in the dialog with exactly that text gets clicked.
        String ok = field.getContext().getString(cn.quatarex.library.R.string.str_global_okey);
        // Values fill NumberPickers in the order the walk met them. Surplus pickers keep their
        // values and surplus values are ignored; for example, pick(field, 2026, 3, 5) gives the
        // first three pickers 2026, 3 and 5.
        int column = 0;
        for (View view : views) {
            if (view instanceof NumberPicker && column < values.length) ((NumberPicker) view).setValue(values[column++]);
        }
        // This second pass runs only after every column is set, so the confirm reads the final
        // values.
        for (View view : views) {
            if (view instanceof TextView && ok.equals(((TextView) view).getText().toString())) view.performClick();
        }
        // Idle again so the picked value reaches the field and any request it starts can run.
        idle();
    }

    /**
     * Runs before every test, so each one starts logged in as the same user with the watch that
     * WatchChatTest.addWatch adds under IMEI.
     */
    @Before
    public void watch() {
        loginAs("13800000001");
        addWatch();
    }

    /**
     * Clicks the row, idles so the dialog can show, then casts the latest dialog. A null from
     * ShadowDialog passes through the cast unchanged.
     */
    private MaterialDialog dialogOf(View row) {
        row.performClick();
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** A row of the time windows' dialog. */
    private static View row(MaterialDialog dialog, int position) {
        // findViewHolderForAdapterPosition gives null for a position that has not been laid out,
        // so position must be a row the dialog has drawn. The tests use 0 and 2 of the three step
        // windows.
        return ((EasyRecyclerView) dialog.getCustomView().findViewById(R.id.mHealthTimeList)).getRecyclerView()
                .findViewHolderForAdapterPosition(position).itemView;
    }

    private static HealthSettingData settings() {
        // Asks the server afresh on every call, so assertions see what was saved rather than what
        // a screen shows. Only the settings part of the reply is used here.
        return query().getHealthData(token(), IMEI, "2026-03-07", "").blockingFirst().HealthSettingData();
    }

    /**
     * Opens the health screen, then moves it to the given day through the date field's year, month
     * and day picker.
     */
    private GdActWatchHealth healthOn(int year, int month, int day) {
        GdActWatchHealth screen = start(GdActWatchHealth.class);
        pick(screen.findViewById(R.id.mTvHealthDate), year, month, day);
        return screen;
    }

    @Test
    public void healthShowsTheFiguresOfThePickedDayAndRefreshes() {
        // Seeds 4321 steps for the day. The screen is then expected to show the second figure,
        // 2500, as "2.5", and the last two as 3 and 7.
        server.watchReportsHealth(IMEI, "2026-03-05", 4321, 2500, 3, 7);
        GdActWatchHealth screen = healthOn(2026, 3, 5);
        // Figures arrive asynchronously, so the test waits for the step count before reading every
        // text on the screen.
        waitForText(screen, "4321");
        assertTrue(texts(screen).containsAll(Arrays.asList("2026-03-05", "2.5", "3", "7")));
        // The server's figures for the same day change to 5000 steps, and only the refresh menu
        // item brings the new number to the screen.
        server.watchReportsHealth(IMEI, "2026-03-05", 5000, 2500, 3, 7);
        shadowOf(screen).clickMenuItem(R.id.actHealthRefresh);
        waitForText(screen, "5000");
        // a day the watch reported nothing for shows zeros
        pick(screen.findViewById(R.id.mTvHealthDate), 2026, 3, 6);
        // Checks the step count field itself once the day with no report has loaded.
        waitFor(() -> "0".equals(((TextView) screen.findViewById(R.id.mTvFootNum)).getText().toString()));
    }

    @Test
    public void weekHistoryShowsTheWeeksChartsAndTheTappedDay() {
        // a week that crosses a month end: 09-28 .. 10-04
        String[] days = {"2026-09-28", "2026-09-29", "2026-09-30", "2026-10-01", "2026-10-02", "2026-10-03", "2026-10-04"};
        // Day d of the week gets 1000·d steps, 100·d, d and 10 + d. The last day, 10-04, therefore
        // reports 7000 steps and 17 as its last figure.
        for (int day = 1; day <= 7; day++) {
            server.watchReportsHealth(IMEI, days[day - 1], 1000 * day, 100 * day, day, 10 + day);
        }
        // Picking 10-04 makes the week run from 09-28, so the history covers both months.
        GdActWatchHealth screen = healthOn(2026, 10, 4);
        waitForText(screen, "7000");
        screen.findViewById(R.id.mBtWeekHistory).performClick();
        Intent week = nextStarted(screen);
        // The chart screen receives all seven days as a parcelable list under
        // "WatchHealthHistory".
        assertEquals(7, week.<HealthData>getParcelableArrayListExtra("WatchHealthHistory").size());
        GdActWatchWeekChart chart = start(GdActWatchWeekChart.class, week);
        LineChart sport = chart.findViewById(R.id.mChartSport);
        LineChart sleep = chart.findViewById(R.id.mChartSleep);
        // Entry count is summed over every data set of the sport chart, and 21 matches three lines
        // of seven days each.
        assertEquals(3 * 7, sport.getData().getEntryCount());
        // Entry 6 is the seventh day: its X is the index 6 and its Y the day's last reported
        // figure, 10 + 7 = 17.
        assertEquals(6f, sleep.getData().getDataSets().get(0).getEntryForIndex(6).getX(), 0);
        assertEquals(17f, sleep.getData().getDataSets().get(0).getEntryForIndex(6).getY(), 0);
        // A non-empty X range is required for the touches below to land on entries.
        assertTrue(sleep.getXAxis().getAxisMinimum() < sleep.getXAxis().getAxisMaximum());
        // Axis labels are the day of the month plus 号, so index 0 reads 28 and index 6 reads 4
        // across the month change.
        assertEquals("28号", sleep.getXAxis().getFormattedLabel(0));
        assertEquals("4号", sport.getXAxis().getFormattedLabel(6));
        // a tap on the last day shows that day in the marker
        touch(sleep, MotionEvent.ACTION_DOWN, sleep.getWidth() - 1, sleep.getHeight() / 2f);
        touch(sleep, MotionEvent.ACTION_UP, sleep.getWidth() - 1, sleep.getHeight() / 2f);
        // The marker shows the day zero-padded as "04", while the axis label above shows "4".
        assertEquals(chart.getString(R.string.GdActWatchWeekChartSportDate, "04"), markerText(sleep, R.id.mSleepNum));
        assertEquals(chart.getString(R.string.GdActWatchWeekChartSleepNumValue, "17"), markerText(sleep, R.id.mSleepCount));
        touch(sport, MotionEvent.ACTION_DOWN, sport.getWidth() - 1, sport.getHeight() / 2f);
        touch(sport, MotionEvent.ACTION_UP, sport.getWidth() - 1, sport.getHeight() / 2f);
        assertEquals(chart.getString(R.string.GdActWatchWeekChartSportStepValue, "7000"), markerText(sport, R.id.mSprotStep));
        // a week without figures is told, not charted
        pick(screen.findViewById(R.id.mTvHealthDate), 2026, 2, 20);
        screen.findViewById(R.id.mBtWeekHistory).performClick();
        waitForText(screen, R.string.GdActWatchHealthWeekEmpty);
    }

    /**
     * Reads a text view from the chart's marker, whose content is only current after a tap has
     * highlighted an entry.
     */
    private static String markerText(LineChart chart, int id) {
        return ((TextView) chart.getMarker().findViewById(id)).getText().toString();
    }

    @Test
    public void healthOpensTheStepAndSleepSettingsWithTheWatchsSettings() {
        // Saves settings through the command API first, against the record id that settings()
        // returns. The step screen is later expected to show 8000 for the "80" sent here, 31 for
        // "31" and the first window 08:00 - 10:00.
        assertEquals(cn.quatarex.library.Net.ReturnCode.SUCCESS, command().setHealth(token(), IMEI, settings().Id(), "80", "31",
                "08:00", "10:00", "", "", "", "").blockingFirst().Code());
        // Figures go to today's date, formatted yyyy-MM-dd, because the health screen opens on the
        // current day without a pick.
        server.watchReportsHealth(IMEI, cn.quatarex.library.RfCxt.DateUtil.format("yyyy-MM-dd", new java.util.Date()), 1234, 0, 0, 0);
        GdActWatchHealth screen = start(GdActWatchHealth.class);
        waitForText(screen, "1234");
        // Tapping the step count is what opens the step settings screen.
        screen.findViewById(R.id.mTvFootNum).performClick();
        Intent foot = nextStarted(screen);
        assertEquals(GdActWatchFootSetting.class.getName(), foot.getComponent().getClassName());
        GdActWatchFootSetting steps = start(GdActWatchFootSetting.class, foot);
        assertTrue(texts(steps).containsAll(Arrays.asList("08:00 - 10:00", "8000", "31")));
        screen.findViewById(R.id.mTvSportSleep).performClick();
        Intent sleep = nextStarted(screen);
        assertEquals(GdActWatchSleepSetting.class.getName(), sleep.getComponent().getClassName());
        // The sleep screen receives the same settings record under the "WatchHealth" extra,
        // matched here by its Id.
        assertEquals(settings().Id(), sleep.<HealthSettingData>getParcelableExtra("WatchHealth").Id());
    }

    private GdActWatchFootSetting footSetting() {
        // Builds the intent the health screen would send, carrying fresh settings from the server
        // under "WatchHealth".
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GdActWatchFootSetting.class)
                .putExtra("WatchHealth", settings());
        return start(GdActWatchFootSetting.class, intent);
    }

    @Test
    public void footSettingSetsTheThreeStepWindows() {
        GdActWatchFootSetting screen = footSetting();
        MaterialDialog dialog = dialogOf(screen.findViewById(R.id.mLlWatchTimeSlot));
        // Rows 0 and 2 are edited and row 1 is left alone; both rows are fetched before any pick,
        // while the dialog is still laid out.
        View first = row(dialog, 0);
        View third = row(dialog, 2);
        pick(first.findViewById(R.id.mTvTimeFrom), 7, 30);
        pick(first.findViewById(R.id.mTvTimeTo), 9, 0);
        pick(third.findViewById(R.id.mTvTimeFrom), 16, 0);
        pick(third.findViewById(R.id.mTvTimeTo), 18, 15);
        ok(dialog);
        // The screen's summary shows the first window once the server has accepted the save.
        waitForText(screen, "07:30 - 09:00");
        assertEquals("09:00", settings().StepEndTime1());
        assertEquals("16:00", settings().StepBeginTime3());
        assertEquals("18:15", settings().StepEndTime3());
    }

    @Test
    public void footSettingSetsTheStepGoalAndTheWeight() {
        GdActWatchFootSetting screen = footSetting();
        MaterialDialog dialog = dialogOf(screen.findViewById(R.id.mLlWatchStep));
        type(dialog.getCustomView(), R.id.mEtHealth, "6000");
        ok(dialog);
        waitForText(screen, "6000");
        // The goal is stored as the number 6000, not as the typed text.
        assertEquals(6000, settings().Step());
        // the dialog opens again with the goal now set
        dialog = dialogOf(screen.findViewById(R.id.mLlWatchStep));
        // Reopening the dialog prefills it with the goal just saved.
        assertEquals("6000", ((TextView) dialog.getCustomView().findViewById(R.id.mEtHealth)).getText().toString());
        dialog = dialogOf(screen.findViewById(R.id.mLlWatchWeight));
        type(dialog.getCustomView(), R.id.mEtHealth, "28");
        ok(dialog);
        waitForText(screen, "28");
        assertEquals(28, settings().Weight());
    }

    @Test
    public void footSettingSwitchesStepCountingAndFlipsBackWhenTheWatchIsAway() {
        GdActWatchFootSetting screen = footSetting();
        SlideSwitch counting = screen.findViewById(R.id.mSwitchStepSwitch);
        // The switch opens in the on state. A tap on its row turns counting off, and the server
        // then holds 0.
        assertTrue(counting.isOpen());
        screen.findViewById(R.id.mLlWatchStepSwitch).performClick();
        waitForText(screen, cn.quatarex.library.R.string.str_setting_success);
        assertEquals(0, settings().StepCountStatus());
        // With the watch offline, the tap on the switch times out and the switch goes back to
        // closed.
        server.setWatchOnline(IMEI, false);
        counting.performClick();
        waitForText(screen, cn.quatarex.library.R.string.str_device_timeout);
        assertFalse(counting.isOpen());
    }

    @Test
    public void stepAndSleepSettingsWithoutTheWatchsSettingsChangeNothing() {
        // Started without the "WatchHealth" extra. The taps below must leave the switch as it
        // started, and the sleep screen's taps must run through without throwing.
        GdActWatchFootSetting steps = start(GdActWatchFootSetting.class);
        SlideSwitch counting = steps.findViewById(R.id.mSwitchStepSwitch);
        boolean open = counting.isOpen();
        steps.findViewById(R.id.mLlWatchStep).performClick();
        steps.findViewById(R.id.mLlWatchWeight).performClick();
        steps.findViewById(R.id.mLlWatchStepSwitch).performClick();
        counting.performClick();
        assertEquals(open, counting.isOpen());
        GdActWatchSleepSetting sleep = start(GdActWatchSleepSetting.class);
        sleep.findViewById(R.id.mLlSleepSwitch).performClick();
        ((SlideSwitch) sleep.findViewById(R.id.mSwitchSleep)).performClick();
        idle();
    }

    @Test
    public void footSettingChecksTheWindowsAndTheValues() {
        GdActWatchFootSetting screen = footSetting();
        MaterialDialog dialog = dialogOf(screen.findViewById(R.id.mLlWatchTimeSlot));
        View first = row(dialog, 0);
        // Only the first window's start is set, so saving shows the missing-end message.
        pick(first.findViewById(R.id.mTvTimeFrom), 9, 0);
        ok(dialog);
        waitForText(screen, R.string.NoCallDialogToError);
        // An end of 08:00 before the 09:00 start gives the order message instead.
        pick(first.findViewById(R.id.mTvTimeTo), 8, 0);
        ok(dialog);
        waitForText(screen, R.string.NoCallDialogFromToError);
        dialog = dialogOf(screen.findViewById(R.id.mLlWatchWeight));
        // An empty weight is refused with its own message.
        type(dialog.getCustomView(), R.id.mEtHealth, "");
        ok(dialog);
        waitForText(screen, R.string.GdActWatchFootSettingEmpty);
        // A second of idle lets any request finish; the server still holding an empty start and
        // weight 0 shows that none of the three saves went through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", settings().StepBeginTime1());
        assertEquals(0, settings().Weight());
    }

    @Test
    public void sleepSettingTakesAnOvernightWindowAndSwitchesMonitoring() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GdActWatchSleepSetting.class)
                .putExtra("WatchHealth", settings());
        GdActWatchSleepSetting screen = start(GdActWatchSleepSetting.class, intent);
        // no window set yet: the switch still turns monitoring on
        screen.findViewById(R.id.mLlSleepSwitch).performClick();
        waitFor(() -> settings().SleepStatus() == 1);
        MaterialDialog dialog = dialogOf(screen.findViewById(R.id.mLlSleepTime));
        View row = row(dialog, 0);
        // 22:00 to 07:00 crosses midnight and is accepted as one window.
        pick(row.findViewById(R.id.mTvTimeFrom), 22, 0);
        pick(row.findViewById(R.id.mTvTimeTo), 7, 0);
        ok(dialog);
        waitForText(screen, "22:00 - 07:00");
        assertTrue(((SlideSwitch) screen.findViewById(R.id.mSwitchSleep)).isOpen());
        assertEquals("07:00", settings().SleepEndTime());
        assertEquals(1, settings().SleepStatus());
        // Tapping the row again turns monitoring off, while the saved start time stays 22:00.
        screen.findViewById(R.id.mLlSleepSwitch).performClick();
        waitFor(() -> settings().SleepStatus() == 0);
        assertEquals("22:00", settings().SleepBeginTime());
    }

    @Test
    public void pushMessageRowsShowTheirOwnMessages() {
        // A bare Activity hosts the adapter on its own, with no screen logic around it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        EasyRecyclerView list = new EasyRecyclerView(screen);
        screen.setContentView(list);
        list.setLayoutManager(new LinearLayoutManager(screen));
        // With no item animator, the update below is applied directly instead of through a running
        // animation.
        list.setItemAnimator(null);
        PushMsgAdapter adapter = new PushMsgAdapter(screen);
        list.setAdapter(adapter);
        adapter.add(new PushMsg().Message("Watch taken off").Time("10:00"));
        adapter.add(new PushMsg().Message("Battery low").Time("11:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // a row drawn again after the others were made keeps to its own views
        adapter.update(new PushMsg().Message("Watch put on").Time("12:00"), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> shown = texts(screen);
        // The last four texts, in row order, must be the new first message and the untouched
        // second row.
        assertEquals(Arrays.asList("Watch put on", "12:00", "Battery low", "11:00"), shown.subList(shown.size() - 4, shown.size()));
    }
}
