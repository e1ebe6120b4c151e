/*
 * Plays scale broadcasts from ScaleStub while CsBtEngine auto-connects, and records what its
 * listener receives. One scale is bound in ScaleInfoDB and one is not. The test checks the
 * broadcast frames passed to broadcastSolbevioData, and that exactly one finished reading, the
 * bound scale's, reaches specialFatScaleInfo. After stopAutoConnect the stub must report no
 * listeners.
 */
package com.solbevio.code.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.solbevio.btlib.model.device.CsFatConfirm;
import com.solbevio.btlib.model.device.CsFatScale;
import com.solbevio.btlib.protocal.solbevioBroadcastFrame;
import com.solbevio.code.db.ScaleInfoDB;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.stubs.ScaleStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CsBtEngineTest {
    private static final String MAC = "C8:47:8C:10:20:30";

    @Test
    public void aPlayedReadingReachesSpecialFatScaleInfo() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow adapter is marked enabled before auto-connect starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ScaleInfo bound = new ScaleInfo();
        bound.setMac(MAC);
        // The bound scale uses product id 7, the same id the stubs below are built with.
        bound.setProduct_id(7);
        ScaleInfoDB.getInstance(app).create(bound);

        final List<solbevioBroadcastFrame> frames = new ArrayList<>();
        final List<CsFatScale> readings = new ArrayList<>();
        CsBtEngine engine = CsBtEngine.getInstance(app);
        // Only the frame and finished-reading callbacks record anything. The others do nothing.
        engine.setOnCsBtBusinessListerner(new CsBtEngine.OnCsBtBusinessListerner() {
            public void BluetoothTurnOff() {}
            public void BluetoothTurnOn() {}
            public void specialFatScaleInfo(CsFatScale fatScale) { readings.add(fatScale); }
            public void broadcastSolbevioData(solbevioBroadcastFrame data) { frames.add(data); }
            public void bluetoothStateChange(int state) {}
            public void matchUserMsg(CsFatConfirm fatConfirm) {}
            public void syncHistoryEnd() {}
        });
        engine.startAutoConnect();
        ScaleStub scale = new ScaleStub(MAC, 7);
        // The stub counts its listeners, and there is exactly one after startAutoConnect.
        assertEquals(1, scale.listeners());
        // Weight in kg and impedance. The unbound scale below weighs 80 kg with impedance 400.
        scale.weigh(62.4, 512);
        new ScaleStub("C8:47:8C:99:99:99", 7).weigh(80, 400);
        engine.stopAutoConnect();

        // Seven frames in all, and the last still carries the bound MAC.
        assertEquals(7, frames.size());
        assertFalse(frames.get(0).locked);
        // The first frame is unlocked and lighter than the final 62.4 kg.
        assertTrue(frames.get(0).weight < 62.4);
        assertEquals(MAC, frames.get(6).mac);
        // Only the bound scale's locked reading is passed on. The unbound scale's 80 kg never
        // reaches the listener.
        assertEquals(1, readings.size());
        assertEquals(62.4, readings.get(0).getWeight(), 0.001);
        assertEquals(512f, readings.get(0).getImpedance(), 0f);
        // stopAutoConnect removed the listener from the stub.
        assertEquals(0, scale.listeners());
    }
}
