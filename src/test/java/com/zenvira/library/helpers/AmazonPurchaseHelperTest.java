/*
 * Runs AmazonPurchaseHelper, through the PurchaseHelper interface, from setup to purchase and
 * restore, with billing running inside Robolectric. It counts PURCHASES_UPDATED local broadcasts
 * and checks availability, busy state, product info and purchase state after each main-looper
 * idle. The info request is made before the store is set up and is expected to be carried out
 * afterwards.
 */
package com.zenvira.library.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmazonPurchaseHelperTest {

    /** Against the billing stand-in: the store comes up, has no product info, and a purchase leaves the sku unpaid. */
    @Test
    public void purchaseFlowStaysUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        // Counts every PURCHASES_UPDATED broadcast the helper sends.
        final int[] updates = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter(AmazonPurchaseHelper.PURCHASES_UPDATED));

        PurchaseHelper helper = new AmazonPurchaseHelper(app);
        helper.addAppStoreProduct("pro");
        // Asked for before initIAP, so the request has to wait for setup.
        helper.requestAppStoreInfo();
        helper.initIAP("");
        shadowOf(Looper.getMainLooper()).idle();
        // Without a key the store is not set up.
        assertFalse(helper.isAppStoreAvailable());

        helper.initIAP("key");
        // Busy from initIAP until the setup work posted to the main looper has run.
        assertTrue(helper.isAppStoreBusy());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.isAppStoreAvailable());
        assertFalse(helper.isAppStoreBusy());
        // The deferred info request was replayed; the stand-in store knows no products.
        assertFalse(helper.haveAppStoreInfo("pro"));
        // A product the store has no info on gives an empty price string.
        assertEquals("", helper.getAppStoreInfoPrice("pro"));

        Activity activity = Robolectric.setupActivity(Activity.class);
        int before = updates[0];
        // Returns true when the purchase flow was started. The flow ends with exactly one update
        // broadcast, yet the sku is still not purchased.
        assertTrue(helper.purchaseAppStoreProduct(activity, "pro"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, updates[0]);
        assertFalse(helper.haveAppStorePurchased("pro"));

        helper.restoreAppStorePurchases();
        shadowOf(Looper.getMainLooper()).idle();
        // Restoring does not mark the sku as purchased either.
        assertFalse(helper.haveAppStorePurchased("pro"));
    }
}
