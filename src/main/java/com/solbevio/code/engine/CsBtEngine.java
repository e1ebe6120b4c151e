/*
 * Turns scale advertisements into listener callbacks through a single Bluetooth LE scan.
 * startSearch and startAutoConnect set flags, and updateScan starts or stops the scan whenever the
 * wanted state differs from the scanning flag. The state receiver restarts the scan when Bluetooth
 * comes back on. onAdvertisement parses each result and forwards the frame when searching or when
 * its MAC is bound in ScaleInfoDB. It also turns each locked reading into one CsFatScale, using
 * the delivered map to avoid repeats. Without a listener, results are dropped.
 */
package com.solbevio.code.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solbevio.btlib.model.device.CsFatConfirm;
import com.solbevio.btlib.model.device.CsFatScale;
import com.solbevio.btlib.protocal.solbevioBroadcastFrame;
import com.solbevio.code.db.ScaleInfoDB;
import com.solbevio.mode.ScaleInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scales' Bluetooth LE side. The scales only advertise: each advertisement carries a
 * solbevioBroadcastFrame in its manufacturer data. While searching, every scale's frames go to
 * broadcastSolbevioData (for binding); while auto-connected, the bound scales' frames do, and
 * each finished (locked) reading goes once to specialFatScaleInfo.
 */
public class CsBtEngine {

    public interface OnCsBtBusinessListerner {
        void BluetoothTurnOff();

        void BluetoothTurnOn();

        void specialFatScaleInfo(CsFatScale fatScale);

        void broadcastSolbevioData(solbevioBroadcastFrame data);

        void bluetoothStateChange(int state);

        void matchUserMsg(CsFatConfirm fatConfirm);

        void syncHistoryEnd();
    }

    private static CsBtEngine instance;
    private final Context context;
    private OnCsBtBusinessListerner listener;
    private boolean searching;
    private boolean autoConnect;
    /**
     * True only after startScan was called on a scanner; updateScan compares against it, so a
     * repeated start or stop does nothing.
     */
    private boolean scanning;
    /** Per scale, the locked reading already delivered; cleared by the scale's next live frame. */
    private final Map<String, String> delivered = new HashMap<>();

    private CsBtEngine(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized CsBtEngine getInstance(Context context) {
        if (instance == null) {
            instance = new CsBtEngine(context);
        }
        return instance;
    }

    public void setOnCsBtBusinessListerner(OnCsBtBusinessListerner listener) {
        this.listener = listener;
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public void registerReceiver(Context context) {
        // Without this registration, the STATE_ON restart in stateReceiver never runs.
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException e) {
            // It was not registered with this context.
        }
    }

    public void startSearch() {
        searching = true;
        updateScan();
    }

    public void stopSearch() {
        searching = false;
        updateScan();
    }

    public void startAutoConnect() {
        autoConnect = true;
        updateScan();
    }

    public void stopAutoConnect() {
        autoConnect = false;
        updateScan();
    }

    /** One LE scan runs while searching or auto-connected and Bluetooth is on. */
    private void updateScan() {
        boolean wanted = searching || autoConnect;
        if (wanted == scanning) {
            return;
        }
        BluetoothAdapter adapter = adapter();
        // With Bluetooth off or no adapter there is no scanner. scanning then stays false while
        // the flags keep the request, so a later updateScan, such as the one on STATE_ON, starts
        // the scan.
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            scanning = false;
            return;
        }
        if (wanted) {
            scanner.startScan(scanCallback);
        } else {
            scanner.stopScan(scanCallback);
        }
        scanning = wanted;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvertisement(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onAdvertisement(result);
            }
        }
    };

    private void onAdvertisement(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        // The listener is read once, so the null check and the calls below use the same reference.
        OnCsBtBusinessListerner l = listener;
        if (record == null || l == null) {
            return;
        }
        solbevioBroadcastFrame frame = solbevioBroadcastFrame.parse(record.getManufacturerSpecificData(solbevioBroadcastFrame.COMPANY_ID));
        if (frame == null) {
            return;
        }
        // isBound reads cs_scale only when auto-connect is on; a search alone never touches the
        // database.
        boolean bound = autoConnect && isBound(frame.mac);
        if (searching || bound) {
            l.broadcastSolbevioData(frame);
        }
        // Any live frame clears the scale's entry, so the next lock is reported even with the same
        // values. Example: a locked 70.5/500 seen three times gives one specialFatScaleInfo; a
        // live frame followed by locked 70.5/500 again gives a second.
        if (!frame.locked) {
            delivered.remove(frame.mac);
        } else if (bound) {
            // Weight and impedance joined by a slash form the key, so a locked frame with either
            // value changed counts as a new reading.
            String reading = frame.weight + "/" + frame.impedance;
            if (!reading.equals(delivered.get(frame.mac))) {
                delivered.put(frame.mac, reading);
                l.specialFatScaleInfo(toFatScale(frame));
            }
        }
    }

    private boolean isBound(String mac) {
        for (ScaleInfo scale : ScaleInfoDB.getInstance(context).findALL()) {
            // The frame's MAC must equal the stored string exactly, including letter case.
            if (mac.equals(scale.getMac())) {
                return true;
            }
        }
        return false;
    }

    private static CsFatScale toFatScale(solbevioBroadcastFrame frame) {
        CsFatScale scale = new CsFatScale();
        scale.setDeviceType(frame.deviceType);
        scale.setWeight(frame.weight);
        scale.setScaleWeight(frame.scaleWeight);
        scale.setScaleProperty(frame.scaleProperty);
        scale.setImpedance(frame.impedance);
        return scale;
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            OnCsBtBusinessListerner l = listener;
            // On STATE_OFF the scanning flag is reset, so the updateScan on STATE_ON sees a
            // difference and starts a new scan. This runs before the listener check, so it happens
            // even with no listener set.
            if (state == BluetoothAdapter.STATE_OFF) {
                // The scan ends with Bluetooth.
                scanning = false;
            } else if (state == BluetoothAdapter.STATE_ON) {
                updateScan();
            }
            if (l == null) {
                return;
            }
            // bluetoothStateChange receives every state, including the turning-on and turning-off
            // ones, before the plain on or off callback.
            l.bluetoothStateChange(state);
            if (state == BluetoothAdapter.STATE_ON) {
                l.BluetoothTurnOn();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                l.BluetoothTurnOff();
            }
        }
    };
}
