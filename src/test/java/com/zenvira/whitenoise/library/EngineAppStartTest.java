/*
 * Drives the app's start and shutdown under Robolectric. One test binds and unbinds the
 * ServiceController before the connection callback can arrive. The other starts MainActivity
 * against a live WhiteNoiseService and clicks the Quit menu item. EngineTestFiles.reset runs
 * before and after each test, and tearDown also removes the security manager the second test
 * installs to catch System.exit.
 */
package com.zenvira.whitenoise.library;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zenvira.whitenoise.generator.MainActivity;
import com.zenvira.whitenoise.generator.noisf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start binds the playback service; menu Quit ends the service and the app. */
@RunWith(RobolectricTestRunner.class)
public class EngineAppStartTest {
    @Before
    public void setUp() throws Exception {
        EngineTestFiles.reset();
    }

    @After
    public void tearDown() throws Exception {
        // This must run whether or not the test passed, because a leftover manager would keep
        // throwing on every later exit in the same JVM.
        System.setSecurityManager(null);
        EngineTestFiles.reset();
    }

    @Test
    public void leavingBeforeTheServiceConnectsReleasesTheBinding() {
        Application app = RuntimeEnvironment.getApplication();
        // The count is taken before binding because connections from earlier in the process may
        // already be listed; the binding must bring it back to this number.
        int before = shadowOf(app).getBoundServiceConnections().size();
        ServiceController controller = ServiceController.getInstance(app);
        controller.bindAppClient();
        // The main looper is not idled between bind and unbind, so the connection has not been
        // delivered, and unbinding must still release the pending binding.
        controller.unbindAppClient(true, false);     // before onServiceConnected arrives
        assertEquals(before, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void startBindsTheServiceAndQuitEndsServiceAndApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WhiteNoiseService service = Robolectric.buildService(WhiteNoiseService.class).create().get();
        // This tells the shadow application which binder to return when WhiteNoiseService is
        // bound, so the bind made while the activity is set up connects to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WhiteNoiseService.class), service.onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling delivers the queued connection callback, so isBound reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ServiceController.getInstance(app).isBound());

        // The value starts at -1 so the assertion below tells an exit with status 0 apart from no
        // exit at all.
        final int[] exitStatus = {-1};
        // checkExit records the status and throws, so System.exit cannot end the test JVM.
        // checkPermission is left empty so every other permission check passes, including the
        // reset in tearDown.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        shadowOf(activity).clickMenuItem(R.id.Menu_Quit);
        assertEquals(0, exitStatus[0]);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(EngineTestFiles.field(WhiteNoiseEngine.class, "instance"));  // the engine was shut down
    }
}
