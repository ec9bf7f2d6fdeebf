/*
 * Draws the pop-up for a highlighted point of an exercise chart, showing the record's day of the
 * month, step count, exercise amount and distance. setData supplies the records. refreshContent
 * uses the entry's x value as the list index and fills the four texts before the base class lays
 * the view out. getOffset places the pop-up above and to the left of the point.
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
public class SportMarkerView extends MarkerView {

    //显示日期
    private AppCompatTextView dateText;
    //显示步数
    private AppCompatTextView stepText;
    //消耗热量
    private AppCompatTextView heatText;
    //运动距离
    private AppCompatTextView disText;


    /**
     * While null or empty, highlighting a point leaves the texts as they were.
     */
    private List<HealthData> healthDataList;

    public SportMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        dateText = findViewById(R.id.mSprotNum);
        stepText = findViewById(R.id.mSprotStep);
        heatText = findViewById(R.id.mSprotHeat);
        disText = findViewById(R.id.mSprotDis);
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
            // The cast x value is used directly as the index, so every highlightable x must lie
            // between 0 and the list size minus one.
            HealthData healthData = healthDataList.get(findEntryIndex(entry));
            // Only the two-digit day of the yyyy-MM-dd insert date is shown.
            dateText.setText(String.format(getContext().getString(R.string.GdActWatchWeekChartSportDate), RfCxt.DateUtil.format("dd", RfCxt.DateUtil.parse("yyyy-MM-dd", healthData.InsertDate()))));
            stepText.setText(String.format(getContext().getString(R.string.GdActWatchWeekChartSportStepValue), String.valueOf(healthData.StepCount())));
            // Divides by 1000 as a float, so 2500 shows as "2.5" and 3000 as "3.0".
            heatText.setText(String.format(getContext().getString(R.string.GdActWatchWeekChartSportHeatValue), String.valueOf(healthData.AmountOfExercise() / 1000.0F)));
            disText.setText(String.format(getContext().getString(R.string.GdActWatchWeekChartSportDisValue), String.valueOf(healthData.SportsJourney())));
        }
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Offsets the pop-up by its full width plus 10 px to the left and its full height up; a
        // 180 by 120 px view gets (-190, -120).
        return new MPPointF(-(getWidth() + 10), -getHeight());
    }

    public void setData(List<HealthData> healthDataList) {
        this.healthDataList = healthDataList;
    }
}
