/*
 * Draws the pop-up shown over a highlighted point of a sleep chart, filling in the day of the
 * month and a roll count from the record behind that point. setData must supply the records.
 * refreshContent maps the entry's x value to a list index, and getOffset places the pop-up up and
 * to the left of the point.
 */
package cn.quatarex.gdog.View.Watch.Widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

import cn.quatarex.gdog.Net.bean.watch.HealthData;
import cn.quatarex.library.RfCxt;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.quatarex.watch2.R;

import java.util.List;

/**
 *  chart 左右标记
 */

@SuppressLint("ViewConstructor")
public class SleepMarkerView extends MarkerView {

    //显示日期
    private AppCompatTextView dateText;
    //显示次数
    private AppCompatTextView sleepCountText;

    /**
     * Set through setData; while null or empty, refreshContent leaves both texts unchanged.
     */
    private List<HealthData> healthDataList;

    public SleepMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        dateText = findViewById(R.id.mSleepNum);
        sleepCountText = findViewById(R.id.mSleepCount);
    }


    /**
     * The entry's x value is the place of its record in the list (0..6).
     */
    private int findEntryIndex(Entry entry) {
        return (int) entry.getX();
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        if (healthDataList != null && healthDataList.size() > 0) {
            // The x value is cast to an index, so the list must hold a record at every x the chart
            // can highlight.
            HealthData healthData = healthDataList.get(findEntryIndex(entry));
            // The yyyy-MM-dd insert date is parsed again and shown as its two-digit day only.
            dateText.setText(String.format(getContext().getString(R.string.GdActWatchWeekChartSportDate), RfCxt.DateUtil.format("dd", RfCxt.DateUtil.parse("yyyy-MM-dd", healthData.InsertDate()))));
            sleepCountText.setText(String.format(getContext().getString(R.string.GdActWatchWeekChartSleepNumValue), String.valueOf(healthData.RollCount())));

        }
        // The base class lays out the view after the texts change, so this call comes last.
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Moves the pop-up its full width plus 10 px to the left and its full height up; a 200 by
        // 80 px view gets (-210, -80).
        return new MPPointF(-(getWidth() + 10), -getHeight());
    }

    public void setData(List<HealthData> healthDataList) {
        this.healthDataList = healthDataList;
    }
}
