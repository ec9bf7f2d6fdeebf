/*
 * Draws two line charts from health records passed in the "WatchHealthHistory" extra: one for
 * sport figures and one for the sleep figure. initData reverses the list, or replaces a missing or
 * empty one with an empty list. initView then configures and fills the sport chart, then the sleep
 * chart. Each point's x value is the record's index in that list, and dayLabel turns an index back
 * into the record's day of the month for the axis labels. Both marker views receive the same list
 * the entries are built from.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Net.bean.watch.HealthData;
import cn.quatarex.gdog.View.Watch.Widge.SleepMarkerView;
import cn.quatarex.gdog.View.Watch.Widge.SportMarkerView;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.RfCxt;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.quatarex.watch2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GdActWatchWeekChart extends RfCompatAct {
    /**
     * Never null once initData has run, and held in reversed extra order. The populate methods,
     * dayLabel and both marker views all index into it.
     */
    private List<HealthData> healthDataList;

    private LineChart sportChart;
    private LineChart sleepChart;

    /** Chart Methods */
    private void setupSleepChart() {
        sleepChart.getDescription().setEnabled(false);

        sleepChart.setDrawGridBackground(false);
        sleepChart.setDrawBorders(false);
        sleepChart.setDragEnabled(false);
        sleepChart.setScaleEnabled(false);
        sleepChart.setHighlightPerDragEnabled(true);

        sleepChart.setNoDataText(getString(R.string.GdActWatchWeekChartSportEmpty));

        XAxis xAxis = sleepChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // A granularity of 1 keeps the axis labels at whole x values, which match the record
        // indexes dayLabel expects.
        xAxis.setGranularity(1.0f);

        // label each x value with the day of the month of the record at that place
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                return dayLabel(value);
            }
        });

        YAxis rightAxis = sleepChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = sleepChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextSize(11f);
        leftAxis.setTextColor(Color.BLACK);

        // The marker view is given the same list, in the same order, that the entries are built
        // from.
        SleepMarkerView sleepMarkerView = new SleepMarkerView(this, R.layout.view_marker_sleep);
        sleepMarkerView.setChartView(sleepChart);
        sleepMarkerView.setData(healthDataList);
        sleepChart.setMarker(sleepMarkerView);
    }

    private void populateSleepChart() {
        List<Entry> values = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        for (HealthData healthData : healthDataList) {
            // The x value is the record's place in the week (0..6), so a week that crosses a month
            // end still runs left to right; the axis labels show each record's day.
            values.add(new Entry(values.size(), healthData.RollCount()));
        }

        // The x range runs from the first index to the last, e.g. 0 to 6 for seven records; an
        // empty list leaves the axis unbounded.
        if (values.size() > 0) {
            XAxis xAxis = sleepChart.getXAxis();

            xAxis.setAxisMinimum(values.get(0).getX());
            xAxis.setAxisMaximum(values.get(values.size() - 1).getX());
        }

        if (values.size() > 0) {
            // Starting at 0 keeps the maximum at or above the fixed minimum of 0, e.g. RollCounts
            // 3, 8, 5 give a y range of 0 to 8.
            float maxValue = 0;

            for (Entry value : values) {
                maxValue = Math.max(maxValue, value.getY());
            }

            YAxis leftAxis = sleepChart.getAxisLeft();

            leftAxis.setAxisMaximum(maxValue);
            leftAxis.setAxisMinimum(0f);
        }

        LineDataSet sleepSet;

        // The only line on this chart is styled with index 0, so it is black and the only one that
        // answers highlights.
        sleepSet = new LineDataSet(values, getString(R.string.GdActWatchWeekChartSleepNum));
        sleepSet = styleDataSet(sleepSet, 0);
        dataSets.add(sleepSet);

        LineData data = new LineData(dataSets);
        sleepChart.setData(data);
    }

    /**
     * The day of the month of the record whose place in the week is the x value ("7号" for a
     * record of the 7th); none for a value outside the week.
     */
    private String dayLabel(float value) {
        // The cast truncates, e.g. 2.0 gives 2; any label position outside the list gets an empty
        // label.
        int index = (int) value;
        if (index < 0 || index >= healthDataList.size()) {
            return "";
        }
        // The record's InsertDate is parsed as yyyy-MM-dd and reformatted to its "dd" field, and
        // Integer.valueOf drops the leading zero, so "07" becomes "7号".
        return Integer.valueOf(RfCxt.DateUtil.format("dd", RfCxt.DateUtil.parse("yyyy-MM-dd", healthDataList.get(index).InsertDate()))) + "号";
    }

    /**
     * Mutates and returns the same set. The index chooses the colour: 0 is black with highlighting
     * on, 1 is md_blue600, 2 is red, and any other index is green. Only index 0 has highlighting
     * enabled; all other settings are shared.
     */
    private LineDataSet styleDataSet(LineDataSet set, int index) {
        // styling
        set.setDrawIcons(false);
        set.enableDashedHighlightLine(10f, 0, 0);
        set.enableDashedLine(10f, 0, 0);

        if (index == 0) {
            set.setHighlightEnabled(true);
            set.setColor(Color.BLACK);
            set.setCircleColor(Color.BLACK);
        } else if (index == 1) {
            set.setHighlightEnabled(false);
            set.setColor(getResources().getColor(cn.quatarex.library.R.color.md_blue600));
            set.setCircleColor(getResources().getColor(cn.quatarex.library.R.color.md_blue600));
        } else if (index == 2) {
            set.setHighlightEnabled(false);
            set.setColor(Color.RED);
            set.setCircleColor(Color.RED);
        } else {
            set.setHighlightEnabled(false);
            set.setColor(Color.GREEN);
            set.setCircleColor(Color.GREEN);
        }

        set.setLineWidth(2f);
        set.setValueTextColor(getResources().getColor(cn.quatarex.library.R.color.black));
        set.setCircleRadius(4f);
        set.setVisible(true);
        set.setDrawValues(false);
        set.setValueTextSize(9f);
        set.setFormLineWidth(1.0f);
        set.setFormLineDashEffect(new DashPathEffect(new float[] {10, 5}, 0));
        set.setFormSize(15f);

        return set;
    }

    private void setupSportChart() {
        sportChart.getDescription().setEnabled(false);

        sportChart.setDrawGridBackground(false);
        sportChart.setDrawBorders(false);
        sportChart.setDragEnabled(false);
        sportChart.setScaleEnabled(false);
        sportChart.setHighlightPerDragEnabled(true);

        sportChart.setNoDataText(getString(R.string.GdActWatchWeekChartSportEmpty));

        XAxis xAxis = sportChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setGranularity(1.0f);

        // label each x value with the day of the month of the record at that place
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                return dayLabel(value);
            }
        });

        YAxis rightAxis = sportChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = sportChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextSize(11f);
        leftAxis.setTextColor(Color.BLACK);

        SportMarkerView sportMarkerView = new SportMarkerView(this, R.layout.view_marker_sport);
        sportMarkerView.setChartView(sportChart);
        sportMarkerView.setData(healthDataList);
        sportChart.setMarker(sportMarkerView);
    }

    private void populateSportChart() {
        // The three series share x positions, one entry per record in each.
        List<Entry> exerciseValues = new ArrayList<>();
        List<Entry> distanceValues = new ArrayList<>();
        List<Entry> stepValues = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        for (HealthData healthData : healthDataList) {
            // the record's place in the week (0..6)
            int place = stepValues.size();

            // Float division scales AmountOfExercise down by a thousand, e.g. 2500 gives 2.5.
            exerciseValues.add(new Entry(place, healthData.AmountOfExercise() / 1000f));
            distanceValues.add(new Entry(place, healthData.SportsJourney()));
            stepValues.add(new Entry(place, healthData.StepCount()));
        }

        if (stepValues.size() > 0) {
            XAxis xAxis = sportChart.getXAxis();

            xAxis.setAxisMinimum(stepValues.get(0).getX());
            xAxis.setAxisMaximum(stepValues.get(stepValues.size() - 1).getX());
        }

        // The y range uses step counts alone, from 0 up to the largest, e.g. steps 4000, 9000,
        // 6500 give 0 to 9000. The distance and exercise lines are drawn against that same axis.
        if (stepValues.size() > 0) {
            float maxValue = 0;

            for (Entry value : stepValues) {
                maxValue = Math.max(maxValue, value.getY());
            }

            YAxis leftAxis = sportChart.getAxisLeft();

            leftAxis.setAxisMaximum(maxValue);
            leftAxis.setAxisMinimum(0f);
        }

        LineDataSet exerciseSet, distanceSet, stepSet;

        // Steps are added first with index 0, so the step line is black and the only highlightable
        // set; distance gets blue and exercise gets red.
        stepSet = new LineDataSet(stepValues, getString(R.string.GdActWatchWeekChartSportStep));
        stepSet = styleDataSet(stepSet, 0);
        dataSets.add(stepSet);

        distanceSet = new LineDataSet(distanceValues, getString(R.string.GdActWatchWeekChartSportDis));
        distanceSet = styleDataSet(distanceSet, 1);
        dataSets.add(distanceSet);

        exerciseSet = new LineDataSet(exerciseValues, getString(R.string.GdActWatchWeekChartSportHeat));
        exerciseSet = styleDataSet(exerciseSet, 2);
        dataSets.add(exerciseSet);

        // set data
        LineData data = new LineData(dataSets);
        sportChart.setData(data);
    }

    /** Override methods */
    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_week_chart;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        // The extra may be missing, in which case this is null.
        healthDataList = getIntent().getParcelableArrayListExtra("WatchHealthHistory");

        if (healthDataList != null && healthDataList.size() > 0) {
            // Reverses the list in place, so x positions run opposite to the order in the extra.
            Collections.reverse(healthDataList);
        } else {
            // An empty list lets the populate loops, the markers and dayLabel's size check run
            // without null checks.
            healthDataList = new ArrayList<>();
        }
    }

    @Override
    protected void initParams() {
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        sportChart = findView(R.id.mChartSport);
        sleepChart = findView(R.id.mChartSleep);

        // Each chart's axes, formatter and marker are set up before its data is set; the populate
        // step then fixes the axis ranges from the entries.
        setupSportChart();
        populateSportChart();

        setupSleepChart();
        populateSleepChart();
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
