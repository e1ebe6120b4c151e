/*
 * Drives scale binding through the app's screens: each test signs up, scripts a CloudServer with
 * products, and opens the binding screen from the device tab. ScaleStub objects advertise a MAC, a
 * product id and a reading. The tests then check three things: what the binding screen shows, what
 * ScaleInfoDB holds locally and what the cloud records for the account. Bluetooth is switched
 * through the shadow adapter, and the binding screen's state row is checked after each switch.
 */
package com.solbevio.btcontrol.activity.setting;

import static com.solbevio.btcontrol.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevio.btcontrol.HttpsBusiness;
import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.MainActivity;
import com.solbevio.btcontrol.fragment.DeviceFragment;
import com.solbevio.code.db.ScaleInfoDB;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.stubs.CloudServer;
import com.solbevio.stubs.ScaleStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: bind a scale from the scales tab, list it, see its details and unbind it. */
@RunWith(RobolectricTestRunner.class)
public class ScalesJobTest {

    /**
     * Sets the shadow adapter's enabled flag and also broadcasts ACTION_STATE_CHANGED with the
     * matching EXTRA_STATE. Code that reads the adapter and code that listens for the broadcast
     * therefore see the same state.
     */
    static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** The scales tab's "bind a new scale" row opens the binding screen. */
    static BoundDeviceActivity openBinding() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_tab_device).performClick();
        RecyclerView list = (RecyclerView) page(main, DeviceFragment.class).getView().findViewById(R.id.recyclerView);
        // The last child of the device list is taken as the bind row; if the list ever puts
        // another row after it, this click opens the wrong screen.
        list.getChildAt(list.getChildCount() - 1).performClick();
        return next(main);
    }

    /**
     * Searches whichever dialog was shown last, so call it only after the click that opens the
     * wanted dialog.
     */
    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void bindListShowAndUnbindAScale() throws Exception {
        CloudServer cloud = cloud();
        // Product 7 is the id the ScaleStub below advertises, so the scale's model name on the
        // details screen can be looked up from it.
        cloud.putProduct(7, "Body Scale S7", "1401");
        RoleInfo me = signUp("ann@example.com", "Ann");

        BoundDeviceActivity bind = openBinding();
        TextView state = (TextView) bind.findViewById(R.color.sport_trend_color);
        // Bluetooth starts off, so the state row shows the bound_open_bluetooth prompt; once it is
        // switched on the row hides.
        assertEquals(bind.getString(R.string.bound_open_bluetooth), state.getText().toString());
        bluetooth(true);
        waitFor(() -> state.getVisibility() == View.GONE);

        // An unbound MAC with product 7 sends a 61.5 reading; the found panel appears and the
        // weight view shows "61.5".
        new ScaleStub("AA:BB:CC:DD:EE:01", 7).weigh(61.5, 480);
        waitFor(() -> bind.findViewById(R.color.sport_select_bite_color_trans).getVisibility() == View.VISIBLE);
        assertEquals("61.5", ((TextView) bind.findViewById(R.color.sport_trend_value3_color)).getText().toString());
        bind.findViewById(R.id.boundDeviceSure).performClick();
        ((EditText) dialogView(R.id.nickEdit)).setText("Bathroom");
        // Confirming the nickname dialog finishes the binding screen. Afterwards the local unit
        // preference and the cloud account both take the product's unit code 1401, and the cloud
        // lists one scale for this account.
        dialogView(R.id.exitText).performClick();
        assertTrue(bind.isFinishing());
        waitFor(() -> PrefsUtil.getInstance(app()).getIntWeightUnit() == 1401);
        waitFor(() -> cloud.scales(me.getAccount_id()).size() == 1
                && cloud.account("ann@example.com").get("weight_unit").getAsInt() == 1401);

        // Settings row 2: the bound scales; the scale's details come from the cloud.
        MainActivity main = start(MainActivity.class);
        // A new MainActivity is started for the settings tab; position 2 of the settings list is
        // the bound-scales row.
        main.findViewById(R.id.main_tab_setting).performClick();
        SettingActivity settings = next(main);
        ListView rows = (ListView) settings.findViewById(R.id.setting_listview);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        DeviceListActivity scales = next(settings);
        RecyclerView list = (RecyclerView) scales.findViewById(R.id.recyclerView);
        // Two children with one scale bound: the scale at index 0 plus one more row.
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();
        DeviceActivity device = next(scales);
        // The nickname comes from local data and is checked at once, while the model name needs
        // the product lookup, hence the wait.
        assertEquals("Bathroom", ((TextView) device.findViewById(R.color.thin_text_black)).getText().toString());
        waitFor(() -> "Body Scale S7".equals(((TextView) device.findViewById(R.color.thred_index_bg)).getText().toString()));

        // Confirming unbind must clear both the cloud binding and the local ScaleInfoDB row, then
        // close the details screen.
        device.findViewById(R.color.tooltip_background_dark).performClick();
        dialogView(R.id.exitText).performClick();
        waitFor(() -> cloud.scales(me.getAccount_id()).isEmpty());
        assertTrue(ScaleInfoDB.getInstance(app()).findALL().isEmpty());
        assertTrue(device.isFinishing());
    }

    @Test
    public void searchAdoptsTheFirstUnboundScaleAndResearchLetsGoOfIt() throws Exception {
        CloudServer cloud = cloud();
        cloud.putProduct(9, "S9", "1400,1401");
        signUp("bo@example.com", "Bo");
        // MAC ...02 is stored in ScaleInfoDB before the screen opens, so its 70 reading must be
        // ignored and the found panel stays hidden.
        ScaleStub known = new ScaleStub("AA:BB:CC:DD:EE:02", 9);
        ScaleInfo mine = new ScaleInfo();
        mine.setMac("AA:BB:CC:DD:EE:02");
        ScaleInfoDB.getInstance(app()).create(mine);
        bluetoothOn();
        BoundDeviceActivity bind = openBinding();
        View found = bind.findViewById(R.color.sport_select_bite_color_trans);
        TextView value = (TextView) bind.findViewById(R.color.sport_trend_value3_color);

        known.advertise(70, 0, false);
        assertEquals(View.GONE, found.getVisibility());

        // The first unbound scale (...03, weight 50) is adopted. A later one (...04, weight 80)
        // does not replace it, so the value stays "50.0".
        new ScaleStub("AA:BB:CC:DD:EE:03", 9).advertise(50, 0, false);
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        ScaleStub other = new ScaleStub("AA:BB:CC:DD:EE:04", 9);
        other.advertise(80, 0, false);
        assertEquals("50.0", value.getText().toString());

        // Research drops the adopted scale and shows sport_foot_pop_color; the next unbound
        // advertisement, ...04 with weight 0, is adopted in its place.
        bind.findViewById(R.id.boundDeviceResearch).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next click after a frame
        assertEquals(View.VISIBLE, bind.findViewById(R.color.sport_foot_pop_color).getVisibility());
        other.advertise(0, 0, false);
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        // With weight 0, sport_zi_color stays hidden and the tip view shows tutorialBoundTip1.
        assertEquals(View.GONE, bind.findViewById(R.color.sport_zi_color).getVisibility());
        assertEquals(bind.getString(R.string.tutorialBoundTip1),
                ((TextView) bind.findViewById(R.color.standard1)).getText().toString());

        // No weight: the nickname defaults to the body fat scale; kg is among the product's units and stays.
        bind.findViewById(R.id.boundDeviceSure).performClick();
        dialogView(R.id.exitText).performClick();
        // Binding is taken as done once the product map holds the key "9" as a string.
        waitFor(() -> DataEngine.getInstance(app()).getProductMap().containsKey("9"));
        assertEquals(1400, PrefsUtil.getInstance(app()).getIntWeightUnit());
        // Index 1 because the pre-stored ...02 row is index 0.
        ScaleInfo bound = ScaleInfoDB.getInstance(app()).findALL().get(1);
        assertEquals("AA:BB:CC:DD:EE:04", bound.getMac());
        assertEquals(bind.getString(R.string.bound_capacity_scale), bound.getName());
    }

    @Test
    public void aScaleOfAnotherAccountIsRefusedAndItsUnbindIsReported() throws Exception {
        CloudServer cloud = cloud();
        cloud.putProduct(7, "S7", "1400");
        RoleInfo first = signUp("cy@example.com", "Cy");
        // The first account binds MAC ...05 directly through HttpsBusiness; waiting on held.done
        // makes the second signUp run only after that call has answered.
        Result held = new Result();
        HttpsBusiness api = new HttpsBusiness(app());
        api.setApiImplListener(held);
        api.bindDevice("AA:BB:CC:DD:EE:05", 0, 7);
        waitFor(() -> held.done);
        RoleInfo me = signUp("di@example.com", "Di");

        bluetoothOn();
        BoundDeviceActivity bind = openBinding();
        new ScaleStub("AA:BB:CC:DD:EE:05", 7).weigh(55, 500);
        bind.findViewById(R.id.boundDeviceSure).performClick();
        dialogView(R.id.exitText).performClick();
        waitFor(() -> DataEngine.getInstance(app()).getProductMap().containsKey("7"));
        // The second account's attempt on the same MAC leaves its cloud list empty, though the
        // product lookup still completes.
        assertTrue(cloud.scales(me.getAccount_id()).isEmpty());

        // The details screen is started directly with the local ScaleInfo row, which exists even
        // though the cloud refused the binding.
        Intent details = new Intent(app(), DeviceActivity.class)
                .putExtra("scaleInfo", ScaleInfoDB.getInstance(app()).findALL().get(0));
        DeviceActivity device = start(DeviceActivity.class, details);
        device.findViewById(R.color.tooltip_background_dark).performClick();
        dialogView(R.id.exitText).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Unbinding a scale this account does not hold ends in the "scale not bound" toast, and
        // the first account keeps its binding.
        assertEquals("scale not bound", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cloud.scales(first.getAccount_id()).size());
    }

    @Test
    public void bluetoothTurnedOffWhileSearchingShowsItsStateAndHearsNoScale() throws Exception {
        cloud();
        signUp("ed@example.com", "Ed");
        bluetoothOn();
        BoundDeviceActivity bind = openBinding();
        TextView state = (TextView) bind.findViewById(R.color.sport_trend_color);
        // bluetoothOn() before opening leaves the state row hidden. Switching Bluetooth off shows
        // the prompt again, and a reading sent while it is off is not picked up.
        assertEquals(View.GONE, state.getVisibility());
        bluetooth(false);
        waitFor(() -> state.getVisibility() == View.VISIBLE);
        assertEquals(bind.getString(R.string.bound_open_bluetooth), state.getText().toString());
        new ScaleStub("AA:BB:CC:DD:EE:06", 7).weigh(60, 500);
        assertEquals(View.GONE, bind.findViewById(R.color.sport_select_bite_color_trans).getVisibility());
    }
}
