/*
 * Stand-in for the Bluetooth body-composition scale. A real scale only advertises: each
 * Bluetooth LE advertisement carries its current reading in the manufacturer data (company id
 * 0xFFFF, 18 bytes, see solbevioBroadcastFrame). This stand-in builds those advertisement bytes
 * itself and plays them, under Robolectric, to the LE scans the app has started (found through
 * Robolectric's BluetoothLeScanner shadow): a few live weights, then the locked final reading
 * with its impedance, repeated as a scale repeats it.
 */
package com.solbevio.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

public class ScaleStub {
    /** Shown unit and decimals: kilograms with one decimal. */
    public static final byte KG_ONE_DECIMAL = 0x05;

    private final String mac;
    private final int productId;

    /** mac as "AA:BB:CC:DD:EE:FF". */
    public ScaleStub(String mac, int productId) {
        this.mac = mac;
        this.productId = productId;
    }

    /** Someone steps on: live weights rising to kg, then the final reading, sent three times. */
    public void weigh(double kg, int impedance) {
        for (double part : new double[]{0.4, 0.75, 0.95, 1.0}) {
            advertise(kg * part, 0, false);
        }
        for (int i = 0; i < 3; i++) {
            advertise(kg, impedance, true);
        }
    }

    /** The number of LE scans now listening. */
    public int listeners() {
        return scanner().getScanCallbacks().size();
    }

    /** One advertisement with this reading, to every scan now running. */
    public void advertise(double kg, int impedance, boolean locked) {
        byte[] f = new byte[18];
        f[0] = 1;                      // protocol type
        f[1] = 2;                      // body-fat scale
        f[2] = 1;                      // firmware version
        f[3] = (byte) (productId >> 8);
        f[4] = (byte) productId;
        f[5] = (byte) (locked ? 1 : 0);
        f[6] = KG_ONE_DECIMAL;
        int w = (int) Math.round(kg * 100);
        f[7] = (byte) (w >> 8);
        f[8] = (byte) w;
        f[9] = (byte) (impedance >> 8);
        f[10] = (byte) impedance;
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            f[11 + i] = (byte) Integer.parseInt(parts[i], 16);
        }
        for (int i = 0; i < 17; i++) {
            f[17] ^= f[i];
        }
        // AD structures: flags, then manufacturer specific data (0xFF) with company id 0xFFFF.
        byte[] adv = new byte[3 + 4 + f.length];
        adv[0] = 2;
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = (byte) (3 + f.length);
        adv[4] = (byte) 0xFF;
        adv[5] = (byte) 0xFF;
        adv[6] = (byte) 0xFF;
        System.arraycopy(f, 0, adv, 7, f.length);
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, adv));
        ScanResult result = new ScanResult(adapter().getRemoteDevice(mac), record, -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(scanner().getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private ShadowBluetoothLeScanner scanner() {
        return Shadow.extract(adapter().getBluetoothLeScanner());
    }
}
