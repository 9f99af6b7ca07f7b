package com.zenvira.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoPubHelperTest {

    /** The SDK becomes ready after its init callback; consent has nothing to show unless GDPR is forced. */
    @Test
    public void initReadyAndConsent() {
        Application app = RuntimeEnvironment.getApplication();
        MoPubHelper.init(app, "");
        assertFalse(MoPubHelper.isReady());
        assertFalse(MoPubHelper.showConsentDialog());

        MoPubHelper.init(app, "banner-unit");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MoPubHelper.isReady());
        assertFalse(MoPubHelper.canShowConsent(false));
        assertFalse(MoPubHelper.showConsentDialog());

        // Forced GDPR: the dialog has to load first, so the call reports that it is on its way.
        assertTrue(MoPubHelper.showConsentDialog(true));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
