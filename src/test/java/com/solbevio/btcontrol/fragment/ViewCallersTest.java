package com.solbevio.btcontrol.fragment;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.MainActivity;
import com.solbevio.btcontrol.fragment.dynamic.DynamicFragment;
import com.solbevio.btcontrol.widget.TrendDetalisDialog;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.chartview.SuitLines;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The view library as the home and trend pages use it. */
@RunWith(RobolectricTestRunner.class)
public class ViewCallersTest {
    private MainActivity main;
    private DataEngine engine;

    @Before
    public void startAsVisitorWithTwoDaysOfReadings() {
        Application app = RuntimeEnvironment.getApplication();
        engine = DataEngine.getInstance(app);
        engine.creatVisitorAccount();
        RoleInfo role = engine.getCurRole();
        String[][] readings = {{"2026-01-01 08:00:00", "70"}, {"2026-01-01 20:00:00", "71"}, {"2026-01-02 08:00:00", "69"}};
        for (String[] r : readings) {
            WeightEntity e = new WeightEntity();
            e.setAccount_id(role.getAccount_id());
            e.setRole_id(role.getId());
            e.setWeight_time(r[0]);
            e.setWeight(Float.parseFloat(r[1]));
            RoleDataDBUtil.getInstance(app).createRoleData(e);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment page(Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void tappedTrendPointOpensThatDaysDetail() {
        SuitLines chart = (SuitLines) page(TrendFragment.class).getView().findViewById(R.id.trendView);
        chart.layout(0, 0, 660, 300);
        // two day points, at x = 30 and x = 630 (mdpi)
        float x = 30;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 150, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 150, 0));
        TrendDetalisDialog detail = (TrendDetalisDialog) ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        String average = ((TextView) detail.findViewById(R.id.aveText)).getText().toString();
        assertTrue(average, average.endsWith(":70.5 " + main.getString(R.string.kilo)));
    }

    @Test
    public void visitorEntryOfTheRoleListTurnsOnVisitorMode() {
        ((DynamicFragment) page(DynamicFragment.class)).showRolePop();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.visitorText).performClick();
        assertEquals("visitor", engine.getVisitor("CUR_IS_VISTOR"));
    }
}
