package com.solbevio.code.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.solbevio.btcontrol.AppDriver.waitFor;

import com.solbevio.btcontrol.AppDriver.Result;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.stubs.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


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
