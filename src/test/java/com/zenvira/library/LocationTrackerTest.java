/*
 * Robolectric test that drives LocationTracker through one refresh and one address lookup, with
 * the platform geocoder reported absent so the lookup falls back to BackupGeocoder. A stub
 * GeocoderServer on a local port answers the HTTP request, reached by pointing the geocoder.url
 * property at it. Fixes are fed through the shadow LocationManager, and the main looper is idled
 * so the tracker's callbacks run. The listener records each callback name, so the test checks
 * their order as well as their values.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zenvira.stubs.GeocoderServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowGeocoder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationTrackerTest {
    /**
     * Started in the test and stopped in tearDown.
     */
    private GeocoderServer server;

    @After
    public void tearDown() {
        System.clearProperty("geocoder.url");
        ShadowGeocoder.setIsPresent(true);
        if (server != null) server.stop();
    }

    /** A GPS fix completes the refresh; without a platform geocoder the address comes from BackupGeocoder. */
    @Test
    public void fixThenAddressThroughBackupGeocoder() throws Exception {
        // Port 0 leaves the choice of port to the server; the bound port is read back with getPort
        // below.
        server = new GeocoderServer(0);
        server.start();
        System.setProperty("geocoder.url", "http://127.0.0.1:" + server.getPort() + "/geocode/json");
        ShadowGeocoder.setIsPresent(false);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only GPS is enabled, matching the provider of both simulated fixes.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // Final holders let the anonymous listener hand its values back to the test method.
        final List<String> events = new ArrayList<String>();
        final Location[] fix = new Location[1];
        final Address[] address = new Address[1];
        LocationTracker tracker = new LocationTracker(app);
        tracker.setLocationUpdateListener(new LocationTracker.LocationUpdateListener() {
            public void onRefreshStarted() { events.add("started"); }
            public void onRefreshFailed() { events.add("failed"); }
            public void onRefreshCompleted(Location location) { events.add("completed"); fix[0] = location; }
            public void onLocationResolved(Address resolved) { events.add("resolved"); address[0] = resolved; }
            public void onRefreshCancelled() { events.add("cancelled"); }
        });

        tracker.refreshLocation();
        Location coarse = new Location(LocationManager.GPS_PROVIDER);
        coarse.setLatitude(1);
        coarse.setLongitude(1);
        coarse.setAccuracy(5000);
        // Timestamped with the current elapsed realtime, so the fix is as fresh as the clock
        // allows.
        coarse.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(coarse);
        // Two seconds of looper time pass between the coarse fix and the good one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Location good = new Location(LocationManager.GPS_PROVIDER);
        good.setLatitude(52.5207);
        good.setLongitude(13.4095);
        // An accuracy of 20 m is accepted, and the refresh completes with this location.
        good.setAccuracy(20);
        good.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(good);
        shadowOf(Looper.getMainLooper()).idle();
        // The too coarse fix is ignored; the good one completes the refresh.
        assertEquals(52.5207, fix[0].getLatitude(), 1e-9);

        tracker.resolveLocation(fix[0].getLatitude(), fix[0].getLongitude());
        // The lookup completes asynchronously, so the loop polls up to 250 times with 20 ms waits,
        // about 5 seconds, and idles the main looper each time so the result callback can run.
        for (int i = 0; i < 250 && address[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(address[0]);
        assertEquals("53 Parallel Street, Grid 52N 13E, Standin", address[0].getAddressLine(0));
        assertEquals("Grid 52N 13E", address[0].getLocality());
        // The country code comes from the country component's short_name.
        assertEquals("SI", address[0].getCountryCode());
        // The lookup raises a second "started" event before "resolved", and the coarse fix raised
        // no "failed" event.
        assertEquals("[started, completed, started, resolved]", events.toString());
    }
}
