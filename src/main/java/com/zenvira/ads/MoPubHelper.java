/*
 * Starts the MoPub SDK once and drives its GDPR consent dialog, using three static flags shared by
 * all methods. init checks its arguments, hooks SDK logging, logs ad library versions and starts
 * the SDK. When the SDK reports completion, init marks the helper initialized, preloads the
 * consent dialog without showing it, and reports an app open on a new thread. canShowConsent
 * decides whether a dialog may appear, and prepareConsentDialog loads the dialog and can show it
 * once loaded. showConsentDialog shows a loaded dialog or hands off to prepareConsentDialog with
 * show set, and every consent method returns false until the initialization callback has run.
 */
package com.zenvira.ads;

import android.content.Context;

import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.zenvira.library.Log;

public class MoPubHelper {
    /**
     * Becomes true only inside the SDK completion callback, so the consent methods wait for the
     * SDK rather than for init itself.
     */
    private static boolean initialized = false;
    /**
     * Set before the SDK is started and never cleared, so only the first valid init call starts
     * the SDK.
     */
    private static boolean initializing = false;
    /**
     * Limits the dialog to one showing, or one failed load, per process unless GDPR is forced.
     */
    private static boolean consentShown = false;

    /**
     * Initialize MoPub and report an app open with a MoPubConversionTracker.
     * @param adUnitId Required id of the MoPub ad unit.
     */
    public static void init(final Context context, final String adUnitId) {
        if (context == null) {
            Log.e("MoPubUtils", "MoPub FAILED to initialize. Provide a valid context.");
            return;
        }

        if (adUnitId == null || adUnitId.length() == 0) {
            Log.e("MoPubUtils", "MoPub FAILED to initialize. Provide a valid ad unit id.");
            return;
        }

        // Hook into MoPub Logging
        MoPubAppLogger.initialize();
        // Logging and version output run on every valid call, before the started check, while the
        // logger hook itself attaches only once.
        logAdVersions();

        if (!initialized && !initializing) {
            initializing = true;
            SdkConfiguration config = new SdkConfiguration.Builder(adUnitId).build();
            MoPub.initializeSdk(context, config, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    Log.i("MoPubUtils", "MoPub initialized.");
                    initialized = true;
                    // show is false here, so this only loads the dialog ahead of time when consent
                    // is needed, and a later showConsentDialog call can show it at once.
                    prepareConsentDialog(false, false);

                    // Record conversions in another thread to get URL off main thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MoPubConversionTracker t = new MoPubConversionTracker(context);
                                t.reportAppOpen();
                            } catch (Exception e) {
                                Log.e("MoPubUtils", "Failed to record MoPub conversion: " + e.getMessage());
                            }
                        }
                    }).start();
                }
            });
        }
    }

    public static boolean isReady() {
        // Both the helper's own flag and the SDK's state must report initialization.
        return (initialized && MoPub.isSdkInitialized());
    }

    /**
     *
     * @param useGDPR pass true to force GDPR to apply
     * @return true if mopub has been initialized, the PIM is available and either GDPR was forced or
     * the consent dialog has not yet been shown in this session and should be shown.
     */
    public static boolean canShowConsent(boolean useGDPR) {
        if (!initialized) {
            Log.e("MoPubUtils", "Consent failed: MoPub is not yet initialized.");
            return false;
        }

        final PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        if (manager == null) {
            Log.e("MoPubUtils", "Consent failed: PIM not available.");
            return false;
        }

        // Forcing GDPR returns true at once, skipping both the once-per-session flag and the
        // manager's shouldShowConsentDialog check.
        if (useGDPR) {
            manager.forceGdprApplies();
            return true;
        }

        if (consentShown) {
            return false;
        }

        if (!manager.shouldShowConsentDialog()) {
            return false;
        }

        return true;
    }

    public static boolean prepareConsentDialog(boolean show, boolean useGDPR) {
        if (!initialized) {
            return false;
        }

        final PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        if (manager == null) {
            Log.e("MoPubUtils", "Prepare consent failed: PIM not available.");
            return false;
        }

        if (!canShowConsent(useGDPR)) {
            return false;
        }

        // Prepare consent dialog if it isn't ready
        if (!manager.isConsentDialogReady()) {
            Log.i("MoPubUtils", "Consent required: Preparing consent dialog. showWhenReady: " + show);
            manager.loadConsentDialog(new ConsentDialogListener() {
                @Override
                public void onConsentDialogLoaded() {
                    Log.i("MoPubUtils", "Consent dialog is ready.");

                    // Example: showConsentDialog(false) with no loaded dialog calls this method
                    // with show true; once the dialog loads, this callback calls
                    // showConsentDialog(false) again, which now finds it ready and shows it.
                    if (show && MoPubHelper.showConsentDialog(useGDPR)) {
                        consentShown = true;
                    }
                }

                @Override
                public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {
                    Log.e("MoPubUtils", "Failed to load consent dialog: " + moPubErrorCode.toString());
                    consentShown = true; // Prevent subsequent attempts in the session
                }
            });
            return true;
        } else {
            Log.i("MoPubUtils", "Consent dialog is already prepared.");
            if (show && MoPubHelper.showConsentDialog(useGDPR)) {
                consentShown = true;
            }
            return true;
        }
    }

    public static boolean showConsentDialog() {
        return MoPubHelper.showConsentDialog(false);
    }

    public static boolean showConsentDialog(boolean force) {
        if (!initialized) {
            return false;
        }

        final PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        if (manager == null) {
            Log.e("MoPubUtils", "Show consent failed: PIM not available.");
            return false;
        }

        if (!canShowConsent(force)) {
            return false;
        }

        // Prepare consent dialog if it isn't ready
        if (!manager.isConsentDialogReady()) {
            Log.i("MoPubUtils", "Show consent failed: Dialog is not yet prepared. Will prepare and then show the dialog.");
            // A true result here means showing was scheduled, not that the dialog is already on
            // screen.
            MoPubHelper.prepareConsentDialog(true, force);
            return true;
        } else {
            // consentShown is set only when the manager reports that the dialog was shown, so a
            // failed show leaves later attempts possible.
            boolean success = manager.showConsentDialog();
            if (success) {
                Log.i("MoPubUtils", "Consent dialog shown.");
                consentShown = true;
            }
            return success;
        }
    }

    private static void logAdVersions()
    {
        Log.i("MoPubUtils", "MoPub ad Versions mp: " + getMopubVersion() + " fb: " + getFacebookVersion() + " az: " + getAmazonVersion() + " go: " + getGoogleVersion());
    }

    private static String getMopubVersion()
    {
        return "5.1.0";
    }

    private static String getFacebookVersion()
    {
        return "4.28.1";
    }

    private static String getAmazonVersion()
    {
        return AdRegistration.getVersion();
    }

    private static String getGoogleVersion()
    {
        // Reports the Google Play services version constant from the client library, converted to
        // text.
        return String.valueOf(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
    }

}
