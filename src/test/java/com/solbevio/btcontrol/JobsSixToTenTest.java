/*
 * Plays user jobs six to ten: pull-to-refresh, the sync service, sharing, the history list, trends
 * and the report card of a failed reading. Tests that need the network start their own CloudServer
 * into the cloud field, and @After stops it only if it is still set. store puts readings straight
 * into the local database, while elsewhere puts them into the cloud for a sync to fetch. pull, row
 * and pointDetail drive a SwipeRefreshLayout, a RecyclerView and the trend chart by touch and
 * scrolling, advancing the main looper's clock through idle so posted and delayed work runs before
 * each check.
 */
package com.solbevio.btcontrol;

import static com.solbevio.btcontrol.AppDriver.app;
import static com.solbevio.btcontrol.AppDriver.next;
import static com.solbevio.btcontrol.AppDriver.page;
import static com.solbevio.btcontrol.AppDriver.start;
import static com.solbevio.btcontrol.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevio.btcontrol.activity.MainActivity;
import com.solbevio.btcontrol.activity.report.ReportActivity;
import com.solbevio.btcontrol.activity.report.WeightMatchingActivity;
import com.solbevio.btcontrol.fragment.TrendFragment;
import com.solbevio.btcontrol.fragment.dynamic.DynamicFragment;
import com.solbevio.btcontrol.service.SyncService;
import com.solbevio.btcontrol.utils.DataChangeUtils;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.business.SyncBusiness;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.db.ScaleInfoDB;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.stubs.CloudServer;
import com.solbevio.stubs.ScaleStub;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Jobs 6 to 10 of DESIGN.md, from the screens, with the cloud and scale stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class JobsSixToTenTest {
    /**
     * Stays null in tests without a cloud, and is set back to null by a test that stops the server
     * itself.
     */
    private CloudServer cloud;

    @After
    public void stopCloud() {
        // The null check covers tests that never start a cloud and the one that has already
        // stopped it.
        if (cloud != null) cloud.stop();
    }

    private static void idle(int ms) {
        // Advances Robolectric's main-looper clock by ms and runs whatever falls due, including
        // delayed messages. Real time does not pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A reading of the role, as the app builds one, kept on this phone. */
    private static void store(RoleInfo role, String time, float kg) {
        // onAddWeight builds the entity as a live reading would. Its time is then replaced, so
        // readings can be put on chosen days.
        WeightEntity e = DataEngine.getInstance(app()).onAddWeight(kg, String.valueOf(kg), ScaleStub.KG_ONE_DECIMAL, role);
        e.setWeight_time(time);
        RoleDataDBUtil.getInstance(app()).createRoleData(e);
    }

    /** A reading that another phone uploaded. */
    private void elsewhere(RoleInfo role, String time) {
        JsonObject reading = new JsonObject();
        reading.addProperty("role_id", role.getId());
        reading.addProperty("weight", 58.2f);
        reading.addProperty("scaleweight", "58.2");
        reading.addProperty("scaleproperty", ScaleStub.KG_ONE_DECIMAL);
        reading.addProperty("weight_time", time);
        // putReading stores the JSON in the CloudServer under the role's account, and the app sees
        // it only after it syncs.
        cloud.putReading(role.getAccount_id(), reading);
    }

    private static void pull(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        // The drag runs from y 10 down to 610 in steps of 20, which makes 30 moves timed t+30 to
        // t+610.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 610; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
        idle(0);
        assertTrue(swipe.isRefreshing());
        // The spinner's animation calls the listener at its end; Robolectric draws no frames.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and then advancing 100 ms lays the row out. Without that,
        // findViewHolderForAdapterPosition can return null for a row off screen.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void job6PullToRefreshBringsInAReadingMadeElsewhere() throws Exception {
        cloud = AppDriver.cloud();
        RoleInfo me = AppDriver.signUp("pull@example.com", "Ann");
        MainActivity main = start(MainActivity.class);
        View home = page(main, DynamicFragment.class).getView();
        // A new account has no readings, so the guide text is visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.guideText).getVisibility());

        elsewhere(me, "2026-03-01 07:30:00");
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh);
        pull(swipe);
        // The refresh fetches from the cloud in the background, and the spinner stops once it is
        // done.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(View.GONE, home.findViewById(R.id.guideText).getVisibility());
        // 58.2 is the weight that elsewhere uploads.
        assertEquals("58.2", text(home, R.id.valueText));

        // A second pull within a minute is dropped: the spinner stops and nothing is fetched.
        elsewhere(me, "2026-03-02 07:30:00");
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        // The latest local reading is still 1 March, so the 2 March upload was never fetched.
        assertEquals("2026-03-01 07:30:00", RoleDataDBUtil.getInstance(app()).findLastRoleDataByRoleId(me).getWeight_time());
    }

    @Test
    public void theSyncServiceThatTheMainWindowStartsRefreshesThePages() throws Exception {
        cloud = AppDriver.cloud();
        RoleInfo me = AppDriver.signUp("service@example.com", "Ann");
        MainActivity main = start(MainActivity.class);
        // The history screen is opened before the sync so that its list can be checked for the
        // refresh later.
        ReportActivity history = start(ReportActivity.class);
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        elsewhere(me, "2026-03-01 07:30:00");
        // The service intent that MainActivity started is replayed into a real SyncService, and
        // startCommand runs one sync.
        Robolectric.buildService(SyncService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        View home = page(main, DynamicFragment.class).getView();
        waitFor(() -> home.findViewById(R.id.guideText).getVisibility() == View.GONE);
        assertEquals("58.2", text(home, R.id.valueText));
        // Once its sync is done, the service has been stopped.
        assertEquals(SyncService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        // One simulated second lets the history screen's delayed reload run. Its two rows are the
        // reading and the list's footer.
        idle(1000);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("58.2", text(row(rows, 0), R.id.history_weight));
    }

    @Test
    public void theCalendarDoesNotOpenWithoutReadings() {
        // A visitor account has no readings, so the calendar icon starts nothing.
        DataEngine.getInstance(app()).creatVisitorAccount();
        MainActivity main = start(MainActivity.class);
        page(main, TrendFragment.class).getView().findViewById(R.id.canlder_iv).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPullWhileTheCloudIsDownStillStopsTheSpinner() throws Exception {
        cloud = AppDriver.cloud();
        AppDriver.signUp("down@example.com", "Ann");
        MainActivity main = start(MainActivity.class);
        cloud.stop();
        // The server is already stopped, so the field is cleared and @After does not stop it
        // again.
        cloud = null;
        SwipeRefreshLayout swipe = page(main, DynamicFragment.class).getView().findViewById(R.id.swipe_refresh);
        pull(swipe);
        // The refresh fails against the stopped server, yet the spinner still stops.
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void job7ShareOpensTheShareSheetWithTheCard() throws Exception {
        cloud = AppDriver.cloud();
        RoleInfo me = AppDriver.signUp("share@example.com", "Ann");
        store(me, "2026-01-01 08:00:00", 61.5f);
        MainActivity main = start(MainActivity.class);
        page(main, DynamicFragment.class).getView().findViewById(R.id.shareIcon).performClick();
        View sheet = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((ViewGroup) sheet.findViewById(R.id.shareList)).getChildAt(0).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The sent text includes the role name and the latest weight, for example "Ann 61.5". The
        // full text is the failure message.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("Ann 61.5"));
        // The card's picture, which the picked app reads back.
        assertTrue(main.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).read() >= 0);
    }

    @Test
    public void aVisitorIsAskedToLogInInsteadOfSharing() {
        DataEngine.getInstance(app()).creatVisitorAccount();
        MainActivity main = start(MainActivity.class);
        page(main, DynamicFragment.class).getView().findViewById(R.id.shareIcon).performClick();
        // A visitor gets RegisterAndLoginTipDialog, and no share intent is started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterAndLoginTipDialog);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void job8HistoryByMonthHideLoadMoreAndDelete() throws Exception {
        cloud = AppDriver.cloud();
        RoleInfo me = AppDriver.signUp("history@example.com", "Ann");
        // February holds 14 readings, 60.1 kg on the 1st up to 61.4 kg on the 14th. January holds
        // three of 62 kg each.
        for (int d = 1; d <= 14; d++) store(me, String.format("2026-02-%02d 08:00:00", d), 60 + d / 10f);
        for (int d = 1; d <= 3; d++) store(me, String.format("2026-01-%02d 08:00:00", d), 62);
        ReportActivity report = start(ReportActivity.class);
        RecyclerView list = report.findViewById(R.id.recyclerView);
        // The newest 15: February's 14 and one of January, each month under its header, then "more".
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        assertEquals("2026-02", text(row(list, 0), R.id.history_head_date));
        assertEquals("2026-01", text(row(list, 14), R.id.history_head_date));
        View more = row(list, 15);
        assertEquals(report.getString(R.string.historyLoadMore), ((TextView) more).getText().toString());
        more.performClick();
        // The next page adds the last two January readings, 17 rows, and the footer changes to
        // historyNoMore, which gives 18.
        waitFor(() -> list.getAdapter().getItemCount() == 18);
        assertEquals(report.getString(R.string.historyNoMore), ((TextView) row(list, 17)).getText().toString());

        row(list, 0).findViewById(R.id.history_head).performClick();
        // Tapping February's head collapses that month into its head row: one head, 3 January rows
        // and the footer make 5.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.history_row).getVisibility());

        // A cancel first leaves the list as it was. The second tap is confirmed with exitText and
        // removes row 1, the first January reading.
        row(list, 1).findViewById(R.id.history_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelText).performClick();
        row(list, 1).findViewById(R.id.history_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitText).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        idle(1500);
        // A simulated 1.5 s passes and the count is still 4. Locally 17 - 1 = 16 readings remain.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(16, RoleDataDBUtil.getInstance(app()).findRoleData(me).size());
    }

    @Test
    public void leavingTheHistoryBeforeItsLoadOrAReloadEndsIsNoCrash() throws Exception {
        DataEngine.getInstance(app()).creatVisitorAccount();
        org.robolectric.android.controller.ActivityController<ReportActivity> shown = Robolectric.buildActivity(ReportActivity.class).create().start();
        // The HistoryFragment's private handler is read so the test can see when a reload has been
        // queued.
        android.os.Handler loaded = ReflectionHelpers.getField(page(shown.get(), com.solbevio.btcontrol.fragment.dynamic.HistoryFragment.class), "handler");
        // A sync's broadcast queues a reload a second later; the user leaves once the first load is done.
        android.support.v4.content.LocalBroadcastManager.getInstance(app()).sendBroadcastSync(new Intent("UPDATE_DATA_FNISH"));
        // Polls every 5 ms of real time for up to 15 s until message 1 is queued, failing if it
        // never appears.
        for (long end = System.currentTimeMillis() + 15000; !loaded.hasMessages(1); Thread.sleep(5)) assertTrue(System.currentTimeMillis() < end);
        shown.stop().destroy();
        // The delayed reload falls due after the screen has been destroyed. The test passes if
        // nothing throws.
        idle(1000);
    }

    @Test
    public void job9TrendsPerIndicatorWithAPointsDetailAndADateRange() throws Exception {
        cloud = AppDriver.cloud();
        RoleInfo me = AppDriver.signUp("trend@example.com", "Ann");
        // Three days at 70, 69 and 68 kg give the chart three points, one per day.
        store(me, "2026-01-01 08:00:00", 70);
        store(me, "2026-01-02 08:00:00", 69);
        store(me, "2026-01-03 08:00:00", 68);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_tab_trend).performClick();
        idle(500);
        View trend = page(main, TrendFragment.class).getView();
        RecyclerView names = trend.findViewById(R.id.nameRecyclerView);
        row(names, 1).performClick();
        // Row 1 of the indicator names selects BMI, and the title changes to match.
        assertEquals(main.getString(R.string.detailBmi), text(trend, R.id.ctv_name_index));

        trend.findViewById(R.id.canlder_iv).performClick();
        Activity calendar = next(main);
        ListView days = calendar.findViewById(R.id.calendar_list);
        assertEquals(3, days.getCount());
        // The first day tapped sets the start and keeps the calendar open. The second sets the end
        // and closes it.
        days.performItemClick(days.getChildAt(0), 0, 0);
        assertFalse(calendar.isFinishing());
        days.performItemClick(days.getChildAt(1), 1, 1);
        assertTrue(calendar.isFinishing());
        // The calendar's result code and intent are handed back to MainActivity, since the
        // fragment's request went through it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());

        // The chart now spans 1 and 2 January: its right end is the 2nd (69 kg, BMI 24.4).
        View chart = trend.findViewById(R.id.trendView);
        // "Average:24.402" is the aveText "Average:24.402" joined with "02", the day taken from
        // the date text.
        assertEquals("Average:24.402", pointDetail(chart));
        // A reading added elsewhere reloads all days under the chosen BMI: the 3rd, 68 kg, BMI 24.1.
        DataChangeUtils.sendChangeBroadcast(main, "ADD_DATA");
        idle(100);
        // After the reload the right end is 3 January, so the result ends in "03".
        assertEquals("Average:24.103", pointDetail(chart));
        // A role change goes back to the weight tab, and a unit change then reloads weights.
        DataChangeUtils.sendChangeBroadcast(main, "ROLE_CHANGE");
        idle(200);
        assertEquals(main.getString(R.string.detailWeight), text(trend, R.id.ctv_name_index));
        DataChangeUtils.sendChangeBroadcast(main, "UNIT_CHANGE");
        idle(100);
        // The weight detail carries its unit, for example "Average:68.0 kg" plus "03".
        assertEquals("Average:68.0 kg03", pointDetail(chart));
    }

    /** Taps the chart's right end; the detail's average and day of month. */
    private static String pointDetail(View chart) {
        // The touch lands 30 dp in from the right edge, converted to pixels by the density, at
        // half the chart's height.
        float x = chart.getWidth() - 30 * chart.getResources().getDisplayMetrics().density;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The returned string is the average text plus characters 3 and 4 of the date text.
        return text(detail, R.id.aveText) + text(detail, R.id.dateText).substring(3, 5);
    }

    @Test
    public void job10ReportCardOfAFailedReadingWithItsLinks() throws Exception {
        cloud = AppDriver.cloud();
        RoleInfo me = AppDriver.signUp("card@example.com", "Ann");
        RoleInfo kid = new RoleInfo();
        kid.setNickname("Kid");
        // The sex value is passed to addRole exactly as it is written here.
        kid.setSex("男");
        kid.setHeight(120);
        kid.setBirthday("2016-01-01");
        AppDriver.Result added = new AppDriver.Result();
        ApiImpl api = new ApiImpl(app());
        api.setApiImplListener(added);
        api.addRole(kid);
        waitFor(() -> added.done);
        // The role is added through the API, so syncRoles is called to bring it into the local
        // data as well.
        SyncBusiness.getInstance(app()).syncRoles();
        // A 2020 reading gives the account an earlier weight. The card's delete is later checked
        // to fall back to it.
        store(me, "2020-01-01 08:00:00", 70);
        ScaleInfo scale = new ScaleInfo();
        scale.setMac("C8:47:8C:10:20:30");
        scale.setProduct_id(7);
        ScaleInfoDB.getInstance(app()).create(scale);
        AppDriver.bluetoothOn();
        MainActivity main = start(MainActivity.class);

        // A body-fat reading without impedance has failed: far from every role's, it waits to be claimed.
        new ScaleStub(scale.getMac(), 7).weigh(45, 0);
        idle(100);
        View claim = page(main, DynamicFragment.class).getView().findViewById(R.id.claimLayout);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        WeightMatchingActivity match = next(main);
        ListView unmatched = match.findViewById(R.id.matching_list);
        // Claiming the first unmatched reading opens its card. failer_ll shows because the reading
        // has no impedance.
        unmatched.performItemClick(unmatched.getChildAt(0), 0, 0);
        idle(100);
        waitFor(() -> RoleDataDBUtil.getInstance(app()).findLastRoleDataByRoleId(me).getId() != 0);
        assertEquals(View.VISIBLE, match.findViewById(R.id.failer_ll).getVisibility());

        // History link: the reading's row opens its indicator rows. The history lists what came
        // before the second it opens in.
        Thread.sleep(1000);
        match.findViewById(R.id.history_tips).performClick();
        ReportActivity history = next(match);
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        // Three items are the 2020 reading, the claimed reading and the footer.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        row(rows, 0).findViewById(R.id.history_row).performClick();
        RecyclerView indicators = row(rows, 0).findViewById(R.id.history_indicators);
        assertEquals(View.VISIBLE, indicators.getVisibility());
        indicators.measure(0, 0);
        indicators.layout(0, 0, 320, 400);
        // The failed reading's row opens only two indicator rows, and the first is weight.
        assertEquals(2, indicators.getAdapter().getItemCount());
        assertEquals(history.getString(R.string.weight), text(indicators.getChildAt(0), R.id.nameText));

        // Goal link: the goal set there is shown on the card.
        match.findViewById(R.id.targetLayout).performClick();
        Activity goal = next(match);
        ((TextView) goal.findViewById(R.id.goal_value)).setText("55");
        goal.findViewById(R.id.goal_save).performClick();
        // The goal screen's result is played back to the card, which then shows the new target.
        shadowOf(match).receiveResult(shadowOf(match).getNextStartedActivityForResult().intent,
                shadowOf(goal).getResultCode(), shadowOf(goal).getResultIntent());
        idle(100);
        assertTrue(text(match, R.id.target_value_ctv), text(match, R.id.target_value_ctv).startsWith("55"));

        // The failed-reading bar: the tip's delete drops the reading and closes the card.
        match.findViewById(R.id.failer_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitText).performClick();
        assertTrue(match.isFinishing());
        // Deleting the failed reading closes the card, and 70 kg from 2020 is the latest local
        // reading again.
        assertEquals(70f, RoleDataDBUtil.getInstance(app()).findLastRoleDataByRoleId(me).getWeight(), 0f);
    }

    private static String text(Activity a, int id) {
        // The Activity overload reads from the window's decor view, so any view on the screen can
        // be found.
        return text(a.getWindow().getDecorView(), id);
    }
}
