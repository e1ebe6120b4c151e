/*
 * Runs one reading through the cloud round trip against a local CloudServer stub. The test signs
 * up, adds a reading the way the app does, and checks that the cloud kept it and its cloud id was
 * written to the local row. It then removes the row locally and checks that a sync brings it back
 * with the same id, weight and time.
 */
package com.solbevio.code.business;

import static com.solbevio.btcontrol.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.solbevio.btcontrol.AppDriver;
import com.solbevio.btcontrol.utils.DataChangeUtils;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.stubs.CloudServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncBusinessTest {
    /**
     * A new stub for each test, stopped after each test by stopCloud.
     */
    private final CloudServer cloud = new CloudServer();

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void anAddedReadingIsKeptByTheCloudAndComesBackThroughSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The URL from start becomes the app's base URL before DataEngine or the sign-up sends
        // anything.
        PrefsUtil.getInstance(app).setBaseUrl(cloud.start(0));
        DataEngine engine = DataEngine.getInstance(app);

        // Register with a main role, log in and load the account.
        RoleInfo role = AppDriver.signUp("sync@example.com", "Ann");
        assertEquals("Ann", role.getNickname());
        assertTrue(engine.isCurrentAccountDataLoaded());

        // A reading stored and uploaded the way the app adds one.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeightEntity reading = engine.onAddWeight(61.3f, "61.3", (byte) 1, role);
        DataChangeUtils.addWeight(activity, reading, role);
        // The upload finishes off the test thread. waitFor polls until the local row's id is no
        // longer 0, which is when the cloud id has been written back.
        waitFor(() -> RoleDataDBUtil.getInstance(app).findLastRoleDataByRoleId(role).getId() != 0);
        List<JsonObject> kept = cloud.readings(role.getId());
        assertEquals(1, kept.size());
        assertEquals(61.3f, kept.get(0).get("weight").getAsFloat(), 0.001f);
        long cloudId = kept.get(0).get("id").getAsLong();
        // The local row now carries the id the cloud assigned.
        assertEquals(cloudId, RoleDataDBUtil.getInstance(app).findLastRoleDataByRoleId(role).getId());

        // Gone locally, it comes back from the cloud with the next sync.
        RoleDataDBUtil.getInstance(app).removeRoleData(role.getId(), reading.getWeight_time());
        assertNull(RoleDataDBUtil.getInstance(app).findLastRoleDataByRoleId(role));
        // A one-element array, so the anonymous receiver can set the flag the lambda below reads.
        boolean[] finished = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished[0] = true;
            }
        }, new IntentFilter(DataEngine.UPDATE_DATA_FNISH));
        SyncBusiness.getInstance(app).syncRefreshRoleDatas();
        waitFor(() -> finished[0]);
        WeightEntity back = RoleDataDBUtil.getInstance(app).findLastRoleDataByRoleId(role);
        assertEquals(cloudId, back.getId());
        assertEquals(61.3f, back.getWeight(), 0.001f);
        // The weight time comes back unchanged, so it still matches the original reading's time.
        assertEquals(reading.getWeight_time(), back.getWeight_time());
    }
}
