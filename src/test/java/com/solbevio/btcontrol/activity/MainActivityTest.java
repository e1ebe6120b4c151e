/*
 * Checks the first launch: the package's launcher intent must point at MainActivity, which on a
 * fresh start opens the login or register screen and finishes itself. That next screen then opens
 * with the register title.
 */
package com.solbevio.btcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.account.LoginOrRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsTheLoginScreen() {
        // The launcher entry is read from the package manager, so a manifest change that moves the
        // launcher activity fails on the first assertion.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, so the redirect must already have been requested
        // when it returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginOrRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class, next).setup().get();
        // The title view lr_title must show the lrRegister string.
        assertEquals(login.getString(R.string.lrRegister), ((TextView) login.findViewById(R.id.lr_title)).getText().toString());
    }
}
