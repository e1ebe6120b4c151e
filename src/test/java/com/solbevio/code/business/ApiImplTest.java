package com.solbevio.code.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.stubs.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ApiImplTest {
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudServer();
        PrefsUtil.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(cloud.start(0));
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Runs the main looper until done holds (results come from the HTTP worker thread). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    static class Result implements ApiImplListener {
        Object data;
        String error;
        int code;
        boolean done;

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

    @Test
    public void aWrongPasswordReachesOnFailure() throws Exception {
        ApiImpl api = new ApiImpl(RuntimeEnvironment.getApplication());
        Result registered = new Result();
        api.setApiImplListener(registered);
        api.register("ann@example.com", "secret1", null, null);
        waitFor(() -> registered.done);
        assertNull(registered.error);

        Result login = new Result();
        api.setApiImplListener(login);
        api.login("ann@example.com", "wrong");
        waitFor(() -> login.done);
        assertNull(login.data);
        assertEquals(1001, login.code);
        assertEquals("wrong password", login.error);
    }
}
