/*
 * Helpers for Robolectric tests. cloud starts a CloudServer and stores its address as the app's
 * base URL; signUp registers and loads an account through the app's own ApiImpl and DataProcessor;
 * start, next and page bring up activities and fragments. Results posted to the main looper only
 * run while it is idled, so each wait goes through waitFor, which keeps idling it until a
 * condition holds. Call cloud before signUp, since signUp's requests go to whatever base URL is
 * stored.
 */
package com.solbevio.btcontrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.solbevio.btcontrol.logic.DataProcessor;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.listener.LoadDataCallback;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.stubs.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.function.BooleanSupplier;

/** What the job tests share: the cloud stand-in, an account, the main window and waiting. */
public class AppDriver {

    /** Starts the cloud stand-in on a loopback port and points the app at it. */
    public static CloudServer cloud() throws Exception {
        CloudServer cloud = new CloudServer();
        // The URL returned by start(0) goes into PrefsUtil, so later ApiImpl calls reach this
        // server.
        PrefsUtil.getInstance(app()).setBaseUrl(cloud.start(0));
        return cloud;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Runs the main looper until done holds (cloud answers come from a worker thread). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms, running queued main-looper tasks each time, and fails the test once 15
        // seconds pass without the condition holding.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** An ApiImplListener that keeps the answer. */
    public static class Result implements ApiImplListener {
        public Object data;
        public String error;
        public int code;
        /**
         * Both callbacks set done, so waiting on it covers success and failure alike; error stays
         * null on success.
         */
        public boolean done;

        @Override
        public void onSuccess(Object data, Type dataType) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(String msg, int code) {
            error = msg;
            this.code = code;
            done = true;
        }
    }

    /** Registers an account with its main role in the cloud, logs in and loads it, as the login screen does. */
    public static RoleInfo signUp(String email, String nickname) throws Exception {
        RoleInfo me = new RoleInfo();
        me.setNickname(nickname);
        me.setSex("女");
        me.setHeight(168);
        me.setBirthday("1990-05-01");
        Result registered = new Result();
        ApiImpl api = new ApiImpl(app());
        api.setApiImplListener(registered);
        api.register(email, "pw123456", null, me);
        // On success, data holds the AccountInfo that is handed to DataEngine next.
        waitFor(() -> registered.done);
        DataEngine engine = DataEngine.getInstance(app());
        engine.setAccount((AccountInfo) registered.data);
        // A one-element array lets the anonymous callback set the flag, since locals it captures
        // must be effectively final.
        boolean[] loaded = new boolean[1];
        new DataProcessor.InitLoadData(app()).loadData(new LoadDataCallback() {
            @Override
            public void onSuccess(Object data) {
                loaded[0] = true;
            }

            @Override
            public void onFailure(String msg, int code) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> loaded[0]);
        // The main role is read from DataEngine after loading, not taken from the RoleInfo that
        // was sent.
        return engine.getMainRole();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible; the idle then runs
        // whatever it posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next activity that the given one started, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The component's class name picks the activity class, and the same intent is passed
            // on, so its extras reach the new activity.
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type held by the support FragmentManager, and fails
        // the test if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError(type + " not shown");
    }
}
