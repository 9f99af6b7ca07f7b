// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (the settings in force).
package com.google.firebase.remoteconfig;

/**
 * Carries only the settings, while the real class also reports the last fetch time and status.
 */
public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings mSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return mSettings;
    }
}
