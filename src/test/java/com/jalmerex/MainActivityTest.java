/*
 * Verifies that creating MainActivity binds it to the billing, actions and speech singletons, and
 * that billing gets a client and connects.
 */
package com.jalmerex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.shell.AppActions;
import app.shell.BillingPlatform;
import app.shell.SpeechHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startBindsTheModulesAndConnectsBilling() {
        BillingPlatform billing = BillingPlatform.Companion.getInstance();
        // Forcing the disconnected state first means the later isConnected check proves the
        // connection was made during onCreate and not in an earlier test.
        BillingPlatform.setConnected(billing, false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        // The application reached through MainApplication.getInstance must be the activity's own.
        assertSame(activity.getApplication(), MainApplication.getInstance());
        assertSame(activity, billing.getActivity());
        assertSame(activity, AppActions.Companion.getInstance().getActivity());
        assertSame(activity, SpeechHelper.Companion.getShared().getActivity());
        assertNotNull(BillingPlatform.getBillingClient(billing));
        assertTrue(billing.isConnected());
        // Only prints a summary and asserts nothing.
        System.out.println("Started " + MainApplication.getInstance().getClass().getSimpleName() + " and "
                + activity.getClass().getSimpleName() + "; bound to it: MainApplication, BillingPlatform, AppActions, SpeechHelper");
    }
}
