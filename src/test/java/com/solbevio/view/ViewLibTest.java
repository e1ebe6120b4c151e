/*
 * Robolectric tests for the view library, each run against an Activity built by Robolectric. The
 * trend test feeds hand-made readings through the type filter and then through the per-day
 * conversion. The chart test lays out a SuitLines view at a fixed size and sends synthetic taps to
 * it. The dialog tests read a dialog's value or click its buttons. Callbacks write into heard, so
 * one assertEquals can check both the events and their order.
 */
package com.solbevio.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.solbevio.mode.WeightEntity;
import com.solbevio.view.chartview.SuitLines;
import com.solbevio.view.dialog.AbnomalDataTipDialog;
import com.solbevio.view.dialog.TimeSelectDialog;
import com.solbevio.view.utils.Unit;
import com.solbevio.view.utils.WeightTrendTypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Rules of the view library that the trend, reminder, role and report jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewLibTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * The time string uses "yyyy-MM-dd HH:mm:ss"; the trend test relies on its date part to group
     * readings by day.
     */
    private static WeightEntity reading(String time, float weight, float fat) {
        WeightEntity e = new WeightEntity();
        e.setWeight_time(time);
        e.setWeight(weight);
        e.setAxunge(fat);
        return e;
    }

    @Test
    public void trendGivesOneAveragePointADayForReadingsOfTheType() {
        List<WeightEntity> readings = Arrays.asList(reading("2026-01-01 08:00:00", 70f, 20f),
                reading("2026-01-01 20:00:00", 71f, 0f), reading("2026-01-03 08:00:00", 69f, 22f));
        // The two readings on 2026-01-01 (70 and 71) become one point with value (70 + 71) / 2 =
        // 70.5, labelled by date. 2026-01-03 gives a second point, and 2026-01-02, with no
        // reading, gives none, so the list has 2 points.
        List<Unit> weight = WeightTrendTypeUtils.getTrendEnityByWeightEntity(activity, "weight",
                WeightTrendTypeUtils.getWeightFormType("weight", readings));
        assertEquals(2, weight.size());
        assertEquals("2026-01-01", weight.get(0).getExtX());
        assertEquals(70.5f, weight.get(0).getValue(), 0.001f);
        List<WeightEntity> fat = WeightTrendTypeUtils.getWeightFormType("fat", readings);
        // The expected value is 20, not (20 + 0) / 2 = 10, so the 0 fat reading on 2026-01-01 must
        // be left out before averaging.
        assertEquals(20f, WeightTrendTypeUtils.getTrendEnityByWeightEntity(activity, "fat", fat).get(0).getValue(), 0.001f);
        assertEquals(2, WeightTrendTypeUtils.getHaveDates(weight).size());
    }

    @Test
    public void tapChecksTheNearestShownPointOrNone() {
        SuitLines lines = new SuitLines(activity);
        List<Unit> units = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            units.add(new Unit(60 + i, "2026-01-0" + i, "" + (60 + i)));
        }
        lines.feedWithAnim(units, "weight");
        lines.setPointImp(new SuitLines.CheckPointImp() {
            @Override
            public void checkIndex(SuitLines suitLines, int index) {
                heard.add("point " + index);
            }
        });
        lines.layout(0, 0, 660, 300);
        // 7 points over 660 - 60 px: 100 px apart from x = 30
        tap(lines, 232);
        // 232 is 2 px from point 2 at x = 230, so index 2 is reported. 690 is 60 px past the last
        // point at 630, and the listener gets -1.
        tap(lines, 690);
        // a date range of points 4 and 5 spreads them over the width: x = 30 and 630
        lines.setDateSection(5, 4);
        // 625 is 5 px from point 5 at x = 630 and 595 px from point 4 at x = 30, so index 5 is
        // reported.
        tap(lines, 625);
        assertEquals(Arrays.asList("point 2", "point -1", "point 5"), heard);
    }

    /**
     * DOWN and UP at the same x, 10 ms apart, at y = 150 (half the 300 px height), so the view
     * sees a tap rather than a drag.
     */
    private static void tap(View v, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 150, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 150, 0));
    }

    @Test
    public void timeDialogGivesTimeAndRepeatAsTheReminderReadsThem() {
        // The repeat text is passed with a leading space, but getValue has none: it joins time and
        // repeat with "-".
        TimeSelectDialog dialog = new TimeSelectDialog(activity, null, "07:05", " " + activity.getString(R.string.everyDay));
        assertEquals("07:05-" + activity.getString(R.string.everyDay), dialog.getValue());
    }

    @Test
    public void abnormalReadingDialogDeletesOnlyOnConfirm() {
        AbnomalDataTipDialog dialog = new AbnomalDataTipDialog(activity);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heard.add("delete");
            }
        });
        dialog.showDialog();
        // Cancel must not call the listener, so heard stays empty.
        dialog.findViewById(R.id.cancelText).performClick();
        assertEquals(0, heard.size());
        dialog.findViewById(R.id.exitText).performClick();
        assertEquals(Arrays.asList("delete"), heard);
    }
}
