/*
 * Walks the settings tab against a CloudServer created before each test and stopped after it. The
 * tests cover changing the email with a code countdown, the password and deleting the account,
 * weight reminders with their alarms and notifications, the unit, both exports, feedback, web
 * pages, the cache, logout, and what a visitor may open. Rows are reached by list position, so the
 * tests depend on the list order: 1 account, 3 unit, 4 reminders, 6 feedback, 8 and 9 pages, 11
 * cache, 12 and 13 exports, 15 logout.
 */
package com.solbevio.btcontrol.activity.setting;

import static com.solbevio.btcontrol.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.MainActivity;
import com.solbevio.btcontrol.activity.account.LoginOrRegisterActivity;
import com.solbevio.btcontrol.activity.report.HandAddActivity;
import com.solbevio.btcontrol.service.MusicService;
import com.solbevio.btcontrol.widget.EmailChangDialog;
import com.solbevio.code.db.RemindWeightDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.stubs.CloudServer;
import com.solbevio.view.button.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /**
     * Each test reads back from it the accounts, codes, reminders, feedback and export records
     * that the screens produced.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = cloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Starts a fresh MainActivity and opens settings from it.
     */
    private SettingActivity settings() {
        return settings(start(MainActivity.class));
    }

    /**
     * Clicks the settings tab and returns the activity it started; a test keeps the MainActivity
     * through this overload when it needs later clicks on it, such as addIcon.
     */
    private SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.main_tab_setting).performClick();
        return next(main);
    }

    /**
     * Clicks a settings row by adapter position through the shadow ListView.
     */
    private static void click(Activity a, int position) {
        shadowOf((ListView) a.findViewById(R.id.setting_listview)).performItemClick(position);
    }

    /**
     * The caller's variable type picks T, so a wrong row position shows up as a ClassCastException
     * at the assignment.
     */
    private static <T extends Activity> T row(Activity a, int position) {
        click(a, position);
        return next(a);
    }

    /**
     * Takes Object so any findViewById result can be passed; a view that is not a TextView throws
     * ClassCastException.
     */
    private static String text(Object v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void accountChangesEmailSetsPasswordAndIsDeleted() throws Exception {
        signUp("ann@example.com", "Ann");
        SettingActivity s = settings();
        AccountActivity account = row(s, 1);
        account.findViewById(R.id.account_email_button).performClick();
        EmailChangDialog dialog = (EmailChangDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newPhoneEdit)).setText("bea@example.com");
        TextView codeBto = dialog.findViewById(R.id.codeBto);
        codeBto.performClick();
        // The code button counts down: "180" right after the request and "179" a second later,
        // unclickable meanwhile. After the remaining 179 seconds it shows cloud_get_code and is
        // clickable again.
        waitFor(() -> text(codeBto).equals("180"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("179", text(codeBto));
        assertFalse(codeBto.isClickable());
        ShadowLooper.idleMainLooper(179, TimeUnit.SECONDS);
        assertEquals(account.getString(R.string.cloud_get_code), text(codeBto));
        assertTrue(codeBto.isClickable());
        ((EditText) dialog.findViewById(R.id.codeEdit)).setText(cloud.lastCode("bea@example.com"));
        dialog.findViewById(R.id.sureBto).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("bea@example.com", text(account.findViewById(R.id.account_value)));
        assertNotNull(cloud.account("bea@example.com"));

        account.findViewById(R.id.account_pw_button).performClick();
        PasswordSetActivity pw = next(account);
        ((EditText) pw.findViewById(R.id.pw_old)).setText("pw123456");
        ((EditText) pw.findViewById(R.id.pw_new)).setText("secret99");
        ((EditText) pw.findViewById(R.id.pw_again)).setText("secret99");
        pw.findViewById(R.id.pw_save).performClick();
        waitFor(pw::isFinishing);
        assertEquals("secret99", cloud.account("bea@example.com").get("password").getAsString());

        account.findViewById(R.id.destroyBto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitText).performClick();
        waitFor(account::isFinishing);
        assertNull(cloud.account("bea@example.com"));
        // The deletion's result is handed back to SettingActivity by hand; it then opens the login
        // screen and leaves no account logged in.
        shadowOf(s).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), null);
        assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DataEngine.getInstance(s).isAccountLogined());
    }

    @Test
    public void wrongCodeEmptyEmailAndWrongPasswordsAreRefused() throws Exception {
        signUp("ann@example.com", "Ann");
        AccountActivity account = row(settings(), 1);
        account.findViewById(R.id.account_email_button).performClick();
        EmailChangDialog dialog = (EmailChangDialog) ShadowDialog.getLatestDialog();
        // With the address empty, the request stops at the rlAccountEmptyTip toast and the cloud
        // records no code for an empty address.
        dialog.findViewById(R.id.codeBto).performClick();
        assertEquals(account.getString(R.string.rlAccountEmptyTip), ShadowToast.getTextOfLatestToast());
        assertNull(cloud.lastCode(""));

        ((EditText) dialog.findViewById(R.id.newPhoneEdit)).setText("bea@example.com");
        ((EditText) dialog.findViewById(R.id.codeEdit)).setText("000000x");
        dialog.findViewById(R.id.sureBto).performClick();
        // The wait ends when sureBto is enabled again, after the refused request has answered.
        waitFor(() -> dialog.findViewById(R.id.sureBto).isEnabled());
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(cloud.account("bea@example.com"));
        dialog.findViewById(R.id.cancleBto).performClick();

        account.findViewById(R.id.account_pw_button).performClick();
        PasswordSetActivity pw = next(account);
        ((EditText) pw.findViewById(R.id.pw_new)).setText("secret99");
        ((EditText) pw.findViewById(R.id.pw_again)).setText("secret98");
        pw.findViewById(R.id.pw_save).performClick();
        // A differing repeat is caught with passwordDiffer.
        assertEquals(pw.getString(R.string.passwordDiffer), ShadowToast.getTextOfLatestToast());
        // Pending main-thread work runs before the second save click, the same wait the scales
        // test needs between two clicks.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) pw.findViewById(R.id.pw_old)).setText("nope1234");
        ((EditText) pw.findViewById(R.id.pw_again)).setText("secret99");
        pw.findViewById(R.id.pw_save).performClick();
        // A wrong old password is refused: the screen stays open and the stored password is
        // unchanged.
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pw.isFinishing());
        assertEquals("pw123456", cloud.account("ann@example.com").get("password").getAsString());
    }

    @Test
    public void remindersSwitchPickTimeAlarmAndNotification() throws Exception {
        int accountId = signUp("ann@example.com", "Ann").getAccount_id();
        RemindWeightActivity r = row(settings(), 4);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) r.getSystemService(Context.ALARM_SERVICE));
        SwitchButton sw = r.findViewById(R.id.remind_weight_switch_1);
        // Switching row 1 on schedules a repeating alarm with a one-day interval.
        sw.performClick();
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);
        // A default row has no weekday chosen: its daily alarm reminds at each firing.
        NotificationManager nm = (NotificationManager) r.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the alarm's PendingIntent and idling the looper must post exactly one
        // notification.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        nm.cancelAll();
        // The cloud holds three reminder rows for the account, and the first is marked open with
        // is_open 1.
        waitFor(() -> cloud.reminders(accountId).size() == 3
                && cloud.reminders(accountId).get(0).getAsJsonObject().get("is_open").getAsInt() == 1);
        sw.performClick();
        // Switching off leaves no scheduled alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Confirming 07:30 in the popup also turns the switch on and schedules a one-shot alarm
        // (interval 0) at the next 07:30 local time, later than now.
        r.findViewById(R.id.remind_weight_item_1).performClick();
        PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
        ((NumberPicker) picker.getContentView().findViewById(R.id.hourPicker)).setValue(7);
        ((NumberPicker) picker.getContentView().findViewById(R.id.minutePicker)).setValue(30);
        picker.getContentView().findViewById(R.id.exitText).performClick();
        assertEquals("07:30", text(r.findViewById(R.id.remind_weight_time_1)));
        assertTrue(sw.isChecked());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(0, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Compared as minutes of the day: 7 * 60 + 30 = 450.
        assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        waitFor(() -> cloud.reminders(accountId).get(0).getAsJsonObject().get("remind_time").getAsString().equals("07:30"));

        // Started services are cleared so the null check below sees only what this firing starts.
        shadowOf(app()).clearStartedServices();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(r.getString(R.string.settingWeightTip), shadowOf(n).getContentTitle());
        assertNull(shadowOf(app()).getNextStartedService()); // refused in the background from Android 8; the channel sounds
        // After the one-shot reminder rings, its local row is stored as closed, is_open 0.
        assertEquals(0, RemindWeightDBUtil.getInstance(r).findWeightRemindAllByAccountId(accountId).get(0).getIs_open());
        // Tapping the notification stops MusicService and opens MainActivity.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MusicService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // Its own clock (which starts on Thursday 1 January 1970) reaches the reminder code.
    @Config(instrumentedPackages = "com.solbevio.btcontrol.activity.setting.RemindWeightActivity")
    public void newAccountsMonToFriReminderRingsAtLocalTimeOnWeekdaysOnly() throws Exception {
        // The default zone is saved and restored in finally, because TimeZone.setDefault changes
        // the whole JVM and would leak into later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            // The account is created through the login screen rather than signUp.
            LoginOrRegisterActivity login = start(LoginOrRegisterActivity.class);
            ((TextView) login.findViewById(R.id.lr_email)).setText("bo@example.com");
            ((TextView) login.findViewById(R.id.lr_password)).setText("pw123456");
            login.findViewById(R.id.lr_submit).performClick();
            waitFor(login::isFinishing);
            RemindWeightActivity r = start(RemindWeightActivity.class);
            r.findViewById(R.id.remind_weight_item_1).performClick();
            PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
            ((NumberPicker) picker.getContentView().findViewById(R.id.repeatPicker)).setValue(2);
            picker.getContentView().findViewById(R.id.exitText).performClick();
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) r.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
            // It rings on the Thursday, and not on the Saturday.
            NotificationManager nm = (NotificationManager) r.getSystemService(Context.NOTIFICATION_SERVICE);
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
            nm.cancelAll();
            // Two days after the first trigger, sending the same alarm again must post nothing.
            SystemClock.setCurrentTimeMillis(alarm.triggerAtTime + 2 * AlarmManager.INTERVAL_DAY);
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void unitIsSavedAndSentToTheCloud() throws Exception {
        signUp("ann@example.com", "Ann");
        UnitSetActivity u = row(settings(), 3);
        // The unit buttons use the unit code as their view id, so findViewById(1401) finds that
        // unit's button. Choosing it saves the code locally at once and reaches the cloud account
        // later.
        u.findViewById(1401).performClick();
        assertEquals(1401, PrefsUtil.getInstance(u).getIntWeightUnit());
        waitFor(() -> cloud.account("ann@example.com").get("weight_unit").getAsInt() == 1401);
    }

    @Test
    public void exportsSendAReadingToGoogleFitAndFitbit() throws Exception {
        signUp("ann@example.com", "Ann");
        MainActivity main = start(MainActivity.class);
        SettingActivity s = settings(main);
        // Rows 12 and 13 open the two export screens, and each switch is turned on before the
        // reading is added.
        GoogleFitActivity g = row(s, 12);
        g.findViewById(R.id.export_switch).performClick();
        FitBitActivity f = row(s, 13);
        f.findViewById(R.id.export_switch).performClick();
        // A hand-entered 61.5 goes to both exports. One stores it as the string "61.50" with two
        // decimals, the other as fpVal of the first point's first value.
        main.findViewById(R.id.addIcon).performClick();
        HandAddActivity add = next(main);
        ((EditText) add.findViewById(R.id.goal_value)).setText("61.5");
        add.findViewById(R.id.goal_save).performClick();
        waitFor(() -> cloud.googleFitRecords().size() == 1 && cloud.fitbitRecords().size() == 1);
        assertEquals("61.50", cloud.fitbitRecords().get(0).get("weight").getAsString());
        JsonObject point = cloud.googleFitRecords().get(0).getAsJsonArray("point").get(0).getAsJsonObject();
        assertEquals(61.5, point.getAsJsonArray("value").get(0).getAsJsonObject().get("fpVal").getAsDouble(), 0.01);
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsCaught() throws Exception {
        signUp("ann@example.com", "Ann");
        FeedBackActivity f = row(settings(), 6);
        f.findViewById(R.id.feedback_send).performClick();
        // An empty message is refused with feedbackEmpty, and the looper is idled before the
        // second click.
        assertEquals(f.getString(R.string.feedbackEmpty), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) f.findViewById(R.id.feedback_content)).setText("Works well");
        f.findViewById(R.id.feedback_send).performClick();
        waitFor(f::isFinishing);
        assertEquals("Works well", cloud.feedback().get(0).get("content").getAsString());
        // The contact sent with the feedback is the signed-in account's email.
        assertEquals("ann@example.com", cloud.feedback().get(0).get("contact").getAsString());
    }

    @Test
    public void pagesCacheAndLogOut() throws Exception {
        signUp("ann@example.com", "Ann");
        SettingActivity s = settings();
        LiencesActivity l = row(s, 8);
        LanguageUIUtil pages = LanguageUIUtil.getInstance(l);
        // The licences page loads LanguageUIUtil's HTML location. The about page opens its web URL
        // in an ACTION_VIEW intent.
        assertEquals(pages.getHtml(), shadowOf((WebView) l.findViewById(R.id.liences_web)).getLastLoadedUrl());
        AboutOkOkActivity a = row(s, 9);
        a.findViewById(R.id.about_web).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(pages.getWebUrl(), web.getDataString());

        // A 2048-byte file in the cache directory must be gone after the cache row is clicked.
        File junk = new File(s.getCacheDir(), "junk");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }
        click(s, 11);
        assertFalse(junk.exists());

        // The logout row starts the login screen and DataEngine then reports no logged-in account.
        click(s, 15);
        assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DataEngine.getInstance(s).isAccountLogined());
    }

    @Test
    public void visitorIsAskedToLogInOnRows0_2And12() throws Exception {
        // MainActivity opens the login screen on a fresh start, and the visitor entry is taken
        // from there.
        LoginOrRegisterActivity login = next(start(MainActivity.class));
        login.findViewById(R.id.lr_visitor).performClick();
        SettingActivity s = settings(next(login));
        // For each of rows 0, 2 and 12 a visitor gets a dialog instead of a screen, and confirming
        // it with exitText opens the login screen.
        for (int position : new int[]{0, 2, 12}) {
            click(s, position);
            assertNull(shadowOf(s).getNextStartedActivity());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.exitText).performClick();
            assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
        // Reminders stay open to a visitor, kept on the phone.
        RemindWeightActivity r = row(s, 4);
        r.findViewById(R.id.remind_weight_switch_1).performClick();
        // The reminder switch still schedules a daily alarm for the visitor.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf((AlarmManager) r.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().interval);
    }
}
