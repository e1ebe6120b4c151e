/*
 * Plays the first five user jobs through real activities against a CloudServer started before each
 * test and stopped after it. Helpers build on one another. type and tap fill and press views.
 * submit and fillRole carry a login through the optional role screen. pickInRoleList and addRole
 * work the home page's role popup, and logOut goes through the settings list. The Job tests check
 * the home card, the cloud's stored readings and roles, and DataEngine's state after each step.
 * Because tap and assertToast drain the main looper, work the app posts has run before each check.
 */
package com.solbevio.btcontrol;

import static com.solbevio.btcontrol.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevio.btcontrol.activity.MainActivity;
import com.solbevio.btcontrol.activity.account.LoginOrRegisterActivity;
import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.btcontrol.activity.family.STWeightInitActivity;
import com.solbevio.btcontrol.activity.report.HandAddActivity;
import com.solbevio.btcontrol.activity.report.WeightMatchingActivity;
import com.solbevio.btcontrol.activity.setting.SettingActivity;
import com.solbevio.btcontrol.fragment.dynamic.DynamicFragment;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.db.ScaleInfoDB;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.stubs.CloudServer;
import com.solbevio.stubs.ScaleStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

/** Jobs 1 to 5 of DESIGN.md, as a new user meets them from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class JobsOneToFiveTest {
    /**
     * Each test gets a fresh server from cloud(), and every test depends on it.
     */
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = cloud();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * setText goes straight into the field, so validation runs only when a submit button is
     * tapped.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A click as ButterKnife takes it: it ignores further clicks until its posted reset has run. */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Draining the main looper runs the posted reset, so the next tap in the same test is not
        // swallowed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static LoginOrRegisterActivity firstStart() {
        // On a first start MainActivity hands over to the login screen, which next returns.
        return next(start(MainActivity.class));
    }

    private static MainActivity submit(LoginOrRegisterActivity login, String email, String pw) throws Exception {
        type(login, R.id.lr_email, email);
        type(login, R.id.lr_password, pw);
        tap(login, R.id.lr_submit);
        // The login screen finishes only after the cloud has answered, so the wait covers the
        // network round trip.
        waitFor(login::isFinishing);
        Activity next = next(login);
        // A new account lands on RoleAddActivity first. It gets role "Ann" 168 before MainActivity
        // follows, which is why later asserts expect "Ann".
        if (next instanceof RoleAddActivity) {
            next = next(fillRole((RoleAddActivity) next, "Ann", "168"));
        }
        return (MainActivity) next;
    }

    private static RoleAddActivity fillRole(RoleAddActivity add, String name, String height) throws Exception {
        type(add, R.id.role_name, name);
        type(add, R.id.role_height, height);
        // The birthday is fixed, so every role made here is an adult born in 1990.
        type(add, R.id.role_birthday, "1990-05-01");
        tap(add, R.id.role_save);
        // A saved role closes its screen only after it has been accepted, so the wait marks the
        // end of the save.
        waitFor(add::isFinishing);
        return add;
    }

    /** Taps the head image and then the given entry of the role list (a name, addText or visitorText). */
    private static void pickInRoleList(MainActivity main, Object entry) {
        page(main, DynamicFragment.class).getView().findViewById(R.id.headImg).performClick();
        // The head image opens a popup window rather than an activity, so its content view is
        // fetched from the application's shadow.
        View list = shadowOf(app()).getLatestPopupWindow().getContentView();
        if (entry instanceof Integer) {
            // An Integer entry is taken as the id of a fixed entry, such as addText or
            // visitorText.
            list.findViewById((Integer) entry).performClick();
        } else {
            ArrayList<View> found = new ArrayList<>();
            list.findViewsWithText(found, (String) entry, View.FIND_VIEWS_WITH_TEXT);
            ((View) found.get(0).getParent()).performClick();
        }
        // Drains the main looper, so the role switch has reached the home page before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RoleInfo addRole(MainActivity main, String name) throws Exception {
        pickInRoleList(main, R.id.addText);
        fillRole(next(main), name, "180");
        // Returns DataEngine's current role, which job5 shows to be the newly added one.
        return DataEngine.getInstance(app()).getCurRole();
    }

    private static LoginOrRegisterActivity logOut(MainActivity main) {
        tap(main, R.id.main_tab_setting);
        SettingActivity setting = next(main);
        ((ListView) setting.findViewById(R.id.setting_listview)).performItemClick(null, 15, 15);
        assertTrue(main.isFinishing() && setting.isFinishing());
        return next(setting);
    }

    @Test
    public void job1RegisterLogOutLogInAndVisitor() throws Exception {
        MainActivity main = submit(firstStart(), "ann@example.com", "pw123456");
        // A new account starts with the single role made by submit, and the cloud holds just that
        // one role.
        assertEquals("Ann", text(page(main, DynamicFragment.class).getView(), R.id.nameText));
        assertEquals(1, cloud.roles(cloud.account("ann@example.com").get("id").getAsInt()).size());

        LoginOrRegisterActivity login = logOut(main);
        assertFalse(DataEngine.getInstance(app()).isAccountLogined());
        // The title reads lrLogin, so after a logout the screen opens in login mode.
        assertEquals(login.getString(R.string.lrLogin), text(login.getWindow().getDecorView(), R.id.lr_title));
        main = submit(login, "ann@example.com", "pw123456");
        assertEquals("Ann", text(page(main, DynamicFragment.class).getView(), R.id.nameText));

        // Deleting the account (AccountActivity's RESULT_OK) logs out too.
        tap(main, R.id.main_tab_setting);
        SettingActivity setting = next(main);
        ((ListView) setting.findViewById(R.id.setting_listview)).performItemClick(null, 1, 1);
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertFalse(DataEngine.getInstance(app()).isAccountLogined());
        assertTrue(next(setting) instanceof LoginOrRegisterActivity);
        // A fresh start again reaches the login screen, where the visitor button skips the account
        // entirely.
        login = firstStart();
        tap(login, R.id.lr_visitor);
        main = next(login);
        assertEquals(main.getString(R.string.visitor), text(page(main, DynamicFragment.class).getView(), R.id.nameText));
    }

    /**
     * The same address as in AppStart, shared by mainWithScale's ScaleInfo and each test's
     * ScaleStub.
     */
    private static final String MAC = "C8:47:8C:10:20:30";

    /** Signs up, with a scale bound, and shows the main window. */
    private static MainActivity mainWithScale() throws Exception {
        signUp("ann@example.com", "Ann");
        ScaleInfo scale = new ScaleInfo();
        scale.setMac(MAC);
        // Only the MAC is set on this ScaleInfo, while the tests build ScaleStub(MAC, 7).
        ScaleInfoDB.getInstance(app()).create(scale);
        bluetoothOn();
        return start(MainActivity.class);
    }

    private static RecyclerView card(MainActivity main) {
        // The home fragment's list is laid out on each call, so the children show the latest
        // binding.
        return laidOut(page(main, DynamicFragment.class).getView().findViewById(R.id.recyclerView));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // A zero measure spec is UNSPECIFIED. With a layout 20000 px tall every row is attached,
        // so getChildAt(i) is the row at position i.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    @Test
    public void job2WeighingShowsLiveWeightThenTheStoredReadingOnTheHomeCard() throws Exception {
        MainActivity main = mainWithScale();
        ScaleStub scale = new ScaleStub(MAC, 7);
        scale.advertise(31.2, 0, false);
        // An intermediate advertisement shows as text with the kilo string, for example "31.2 kg".
        assertEquals("31.2 " + main.getString(R.string.kilo), text(main.getWindow().getDecorView(), R.id.main_live_weight));
        scale.weigh(62.4, 512);
        // weigh sends a finished reading, after which the live weight view is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.main_live_weight).getVisibility());
        int roleId = DataEngine.getInstance(app()).getMainRole().getId();
        waitFor(() -> cloud.readings(roleId).size() == 1);
        assertEquals(62.4, cloud.readings(roleId).get(0).get("weight").getAsDouble(), 0.01);

        RecyclerView card = card(main);
        assertEquals("62.4", text(card.getChildAt(0), R.id.valueText));
        // Row 3 is the fat-rate row. It is collapsed at first, so its index_bottom_ll is GONE.
        View row = card.getChildAt(3);
        assertEquals(main.getString(R.string.trendFatRateRecord), text(row, R.id.nameText));
        assertNotEquals(main.getString(R.string.reportNoData), text(row, R.id.valueStrText));
        assertEquals(View.GONE, row.findViewById(R.id.index_bottom_ll).getVisibility());
        View bodyType = card.getChildAt(13);
        assertEquals(main.getString(R.string.detailCorpulent), text(bodyType, R.id.nameText));
        // The row's value text is passed as the assertion message, so a failure shows which body
        // type came out.
        assertEquals(text(bodyType, R.id.valueStrText), "Normal", text(bodyType, R.id.stateText));
        row.findViewById(R.id.commonLayout).performClick();
        // After the click, laying the list out again rebinds the rows. card is the same
        // RecyclerView, so the expanded state is read from its rebound children.
        card(main);
        assertEquals(View.VISIBLE, card.getChildAt(3).findViewById(R.id.index_bottom_ll).getVisibility());
    }

    @Test
    public void aHomeCardRowWithoutDataShowsNoRange() throws Exception {
        MainActivity main = mainWithScale();
        RoleInfo child = DataEngine.getInstance(app()).getMainRole();
        child.setBirthday("2012-05-01"); // with impedance, under 18 has no protein value
        RoleDBUtil.getInstance(app()).modifyRole(child);
        new ScaleStub(MAC, 7).weigh(40, 520);
        // Row 12 holds the protein indicator. For a role born in 2012 it shows reportNoData and
        // hides its range bar index_crv.
        View protein = card(main).getChildAt(12);
        assertEquals(main.getString(R.string.detailProtein), text(protein, R.id.nameText));
        assertEquals(main.getString(R.string.reportNoData), text(protein, R.id.valueStrText));
        assertEquals(View.GONE, protein.findViewById(R.id.index_crv).getVisibility());
    }

    @Test
    public void leavingTheHomePageBeforeTheAccountHasLoadedIsNoCrash() throws Exception {
        signUp("ann@example.com", "Ann");
        // As on a fresh start where the account was never loaded: the home page loads it in the background.
        PrefsUtil.getInstance(app()).setValue(DataEngine.KEY_ACCOUNT_LOAD_DATA_FINISHED, "");
        // Combined with the cleared load flag, this makes the home page start the background
        // account load.
        com.solbevio.code.config.Constant.isnew = 0;
        synchronized (cloud) { // the cloud answers, and the trend chart would be drawn, once the user has left
            ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
            // The activity is destroyed while the CloudServer's monitor is still held here.
            shown.pause().stop().destroy();
        }
        boolean[] loaded = new boolean[1];
        ApiImpl.runInBackground(() -> loaded[0] = true); // after the account load, which posts its answer
        waitFor(() -> loaded[0]);
        // Runs the answers posted for the destroyed activity. The test passes as long as none of
        // them throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job3AnUnmatchedReadingIsClaimedFromTheBannerAndJob5ItsRoleGetsAGoalInStone() throws Exception {
        MainActivity main = mainWithScale();
        ScaleStub scale = new ScaleStub(MAC, 7);
        // The first reading goes to Ann, the current role. addRole then makes Bob current, so
        // Bob's 80 kg reading matches him and no claim banner shows.
        scale.weigh(62.4, 512);
        RoleInfo bob = addRole(main, "Bob");
        scale.weigh(80, 480);
        View home = page(main, DynamicFragment.class).getView();
        assertEquals(View.GONE, home.findViewById(R.id.claimLayout).getVisibility());
        Thread.sleep(1000); // readings are told apart by role and time, to the second
        // 100 kg is far from both roles' readings, so the banner claimLayout appears for it.
        scale.weigh(100, 450);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.claimLayout).getVisibility());

        home.findViewById(R.id.claimLayout).performClick();
        WeightMatchingActivity matching = next(main);
        ListView list = matching.findViewById(R.id.matching_list);
        // The matching list shows the one unmatched reading. Picking it gives it to the current
        // role, Bob, whose cloud readings then number 2 (80 and 100).
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        waitFor(() -> cloud.readings(bob.getId()).size() == 2);
        assertEquals(View.VISIBLE, matching.findViewById(R.id.matching_report).getVisibility());
        assertEquals("100.0", text(card(main).getChildAt(0), R.id.valueText));
        // The claimed reading becomes the card's latest value, and the banner hides once nothing
        // is left to claim.
        assertEquals(View.GONE, home.findViewById(R.id.claimLayout).getVisibility());

        // The weight unit changes before the report is laid out again, and the goal tap then opens
        // STWeightInitActivity.
        PrefsUtil.getInstance(app()).setIntWeightUnit(1403);
        RecyclerView report = laidOut(matching.findViewById(R.id.matching_report));
        report.getChildAt(0).findViewById(R.id.targetLayout).performClick();
        ShadowActivity.IntentForResult goal = shadowOf(matching).getNextStartedActivityForResult();
        // The report asks for its goal with request code 4, and the same intent is replayed below
        // through start.
        assertEquals(4, goal.requestCode);
        STWeightInitActivity stone = start(STWeightInitActivity.class, goal.intent);
        type(stone, R.id.goal_st, "12");
        type(stone, R.id.goal_value, "7");
        tap(stone, R.id.goal_save);
        // 12 st 7 lb is 175 lb, about 79.38 kg, so the wait ends once the cloud stores a goal
        // above 79. Locally the check allows 0.05 around 79.4.
        waitFor(() -> cloud.roles(bob.getAccount_id()).stream().anyMatch(r -> r.get("weight_goal").getAsFloat() > 79));
        assertEquals(79.4, DataEngine.getInstance(app()).getCurRole().getWeight_goal(), 0.05);
        // Handing the goal screen's result back to the report rebinds it, and the target shows
        // "12:7.0".
        shadowOf(matching).receiveResult(goal.intent, Activity.RESULT_OK, shadowOf(stone).getResultIntent());
        assertEquals("12:7.0", text(laidOut(report).getChildAt(0), R.id.target_value_ctv));

        // A tapped card stays open when the list binds it again, and closes on a second tap.
        report.getChildAt(3).findViewById(R.id.bgLayout).performClick();
        laidOut(report).getAdapter().notifyDataSetChanged();
        // notifyDataSetChanged rebinds row 3, and its index_bottom_ll stays VISIBLE, so the open
        // state survives a rebind.
        assertEquals(View.VISIBLE, laidOut(report).getChildAt(3).findViewById(R.id.index_bottom_ll).getVisibility());
        report.getChildAt(3).findViewById(R.id.bgLayout).performClick();
        assertEquals(View.GONE, laidOut(report).getChildAt(3).findViewById(R.id.index_bottom_ll).getVisibility());
        // In Arabic the cards hide their value and unit.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            // Replaying the goal result rebinds the report under the Arabic default locale.
            shadowOf(matching).receiveResult(goal.intent, Activity.RESULT_OK, shadowOf(stone).getResultIntent());
            assertEquals(View.GONE, laidOut(report).getChildAt(3).findViewById(R.id.unitStrText).getVisibility());
        } finally {
            // The default locale is restored even if the assertion fails, so later tests run in
            // the usual locale.
            Locale.setDefault(before);
        }
    }

    @Test
    public void job4AReadingAddedByHandAndAFailedOneDeletedFromTheHomeCard() throws Exception {
        MainActivity main = mainWithScale();
        View home = page(main, DynamicFragment.class).getView();
        home.findViewById(R.id.addIcon).performClick();
        HandAddActivity hand = next(main);
        type(hand, R.id.goal_value, "70.5");
        tap(hand, R.id.goal_save);
        // Saving a typed weight closes the screen at once, without waiting for the cloud.
        assertTrue(hand.isFinishing());
        assertEquals("70.5", text(card(main).getChildAt(0), R.id.valueText));

        int roleId = DataEngine.getInstance(app()).getMainRole().getId();
        Thread.sleep(1000); // readings are told apart by role and time, to the second
        // Impedance 0 yields a reading whose body-fat part failed. It is stored locally once its
        // id is not 0.
        new ScaleStub(MAC, 7).weigh(71, 0);
        waitFor(() -> RoleDataDBUtil.getInstance(app()).findLastRoleDataByRoleId(roleId).getId() != 0);
        // With no goal, the best of the month is its lightest reading.
        assertEquals("70.5", text(card(main).getChildAt(0), R.id.bestWeightValue));
        View failed = card(main).getChildAt(0).findViewById(R.id.axungeErrorLayout);
        // The card now shows the failed 71 reading, with its error bar visible.
        assertEquals(View.VISIBLE, failed.getVisibility());
        failed.performClick();
        // exitText is the confirming button of the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.exitText).performClick();
        waitFor(() -> cloud.readings(roleId).stream().anyMatch(r -> r.get("isdelete").getAsInt() == 1));
        // The cloud keeps both readings and marks the failed one with isdelete 1, and the card
        // falls back to 70.5.
        assertEquals(2, cloud.readings(roleId).size());
        assertEquals("70.5", text(card(main).getChildAt(0), R.id.valueText));
    }

    @Test
    public void job5RolesAreSwitchedAndAddedUpToEight() throws Exception {
        signUp("ann@example.com", "Ann");
        // The controller is kept so the test can pause and resume the window, as returning from
        // the role screen does.
        ActivityController<MainActivity> window = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = window.get();
        View home = page(main, DynamicFragment.class).getView();
        addRole(main, "Bob");
        window.pause().resume(); // back from the role screen
        // After the resume the home page shows Bob, the role just added.
        assertEquals("Bob", text(home, R.id.nameText));
        pickInRoleList(main, "Ann");
        assertEquals("Ann", text(home, R.id.nameText));
        // Visitor mode is entered from the same popup, and picking Bob afterwards leaves it.
        pickInRoleList(main, R.id.visitorText);
        assertEquals(main.getString(R.string.visitor), text(home, R.id.nameText));
        pickInRoleList(main, "Bob");
        assertEquals("Bob", text(home, R.id.nameText));
        assertEquals("", DataEngine.getInstance(app()).getVisitor("CUR_IS_VISTOR"));

        // Kid3 to Kid8 are six roles. With Ann and Bob that makes 8, which the cloud count
        // confirms.
        for (int i = 3; i <= 8; i++) addRole(main, "Kid" + i);
        window.pause().resume();
        assertEquals(8, cloud.roles(DataEngine.getInstance(app()).getAccount().getId()).size());
        // A ninth add starts no activity, shows myselfNoAdd instead, and leaves Kid8 as the
        // current role.
        pickInRoleList(main, R.id.addText);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.myselfNoAdd), ShadowToast.getTextOfLatestToast());
        assertEquals("Kid8", text(home, R.id.nameText));
    }

    private static void assertToast(int text) {
        // The toast is posted, so the looper is drained before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLoginScreenRefusesBadInputAndReportsTheCloudsRefusal() throws Exception {
        Result made = new Result();
        ApiImpl api = new ApiImpl(app());
        api.setApiImplListener(made);
        // The account exists before the screen opens, so a later sign-up with the same email is
        // refused by the cloud.
        api.register("ann@example.com", "pw123456", null, null);
        waitFor(() -> made.done);

        LoginOrRegisterActivity login = firstStart();
        // A missing "@" fails the local check, and no request is sent.
        type(login, R.id.lr_email, "ann.example.com");
        type(login, R.id.lr_password, "pw123456");
        tap(login, R.id.lr_submit);
        assertToast(R.string.lrEmailWrong);
        type(login, R.id.lr_email, "ann@example.com");
        // "pw123" has five characters and is refused locally as too short.
        type(login, R.id.lr_password, "pw123");
        tap(login, R.id.lr_submit);
        assertToast(R.string.lrPasswordShort);
        type(login, R.id.lr_password, "pw123456");
        tap(login, R.id.lr_submit);
        // With valid input the screen submits a sign-up first, and the cloud's refusal text comes
        // back as the toast.
        waitFor(() -> "email is used".equals(ShadowToast.getTextOfLatestToast()));

        // lr_switch turns the form into a login. The wrong password is then refused, the screen
        // stays open and nobody is logged in.
        tap(login, R.id.lr_switch);
        type(login, R.id.lr_password, "pw654321");
        tap(login, R.id.lr_submit);
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(DataEngine.getInstance(app()).isAccountLogined());
    }

    @Test
    public void aRoleWithAFieldMissingOrWrongIsNotSent() throws Exception {
        RoleInfo ann = signUp("ann@example.com", "Ann");
        MainActivity main = start(MainActivity.class);
        pickInRoleList(main, R.id.addText);
        RoleAddActivity add = next(main);
        // Each case breaks one field: an empty name, height 300, or month 13. The matching toast
        // sits at the same index in toasts.
        String[][] cases = {{"", "180", "1990-05-01"}, {"Bob", "300", "1990-05-01"}, {"Bob", "180", "1990-13-01"}};
        int[] toasts = {R.string.roleNameEmpty, R.string.roleHeightWrong, R.string.roleBirthdayWrong};
        for (int i = 0; i < cases.length; i++) {
            type(add, R.id.role_name, cases[i][0]);
            type(add, R.id.role_height, cases[i][1]);
            type(add, R.id.role_birthday, cases[i][2]);
            tap(add, R.id.role_save);
            assertToast(toasts[i]);
        }
        assertFalse(add.isFinishing());
        // After three refusals the screen is still open, and the cloud still holds only the
        // account's first role.
        assertEquals(1, cloud.roles(ann.getAccount_id()).size());
    }

    @Test
    public void aWeightTypedInPoundsIsKeptInKilogramsAndOneOutOfRangeIsRefused() throws Exception {
        RoleInfo ann = signUp("ann@example.com", "Ann");
        PrefsUtil.getInstance(app()).setIntWeightUnit(1401);
        // The unit is set before the screen opens, so the typed value is read in that unit.
        HandAddActivity hand = start(HandAddActivity.class);
        type(hand, R.id.goal_value, "3");
        tap(hand, R.id.goal_save);
        // 3 in this unit is refused with weightWrong, and the screen stays open.
        assertToast(R.string.weightWrong);
        assertFalse(hand.isFinishing());
        type(hand, R.id.goal_value, "154.3");
        tap(hand, R.id.goal_save);
        waitFor(() -> cloud.readings(ann.getId()).size() == 1);
        // The cloud stores kilograms. 154.3 divided by about 2.2046 lb/kg is 69.99, within 0.05 of
        // 70.0.
        assertEquals(70.0, cloud.readings(ann.getId()).get(0).get("weight").getAsDouble(), 0.05);
    }

    @Test
    public void inVisitorModeAReadingStaysOnThePhoneAndAFailedOneIsDeleted() throws Exception {
        MainActivity main = mainWithScale();
        // In visitor mode the reading is only shown on the card, and the main role's cloud
        // readings stay at 0.
        pickInRoleList(main, R.id.visitorText);
        new ScaleStub(MAC, 7).weigh(60, 0);
        RecyclerView card = card(main);
        assertEquals("60.0", text(card.getChildAt(0), R.id.valueText));
        card.getChildAt(0).findViewById(R.id.axungeErrorLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitText).performClick();
        View home = page(main, DynamicFragment.class).getView();
        // Deleting the only reading leaves the card empty, so the guide text returns.
        assertEquals(View.VISIBLE, home.findViewById(R.id.guideText).getVisibility());
        assertEquals(0, cloud.readings(DataEngine.getInstance(app()).getMainRole().getId()).size());
    }
}
