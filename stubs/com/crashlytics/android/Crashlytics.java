// Stand-in for com.crashlytics.android.Crashlytics, the Fabric crash-reporting kit. Reports are not
// sent anywhere; crash() throws, as the real kit does to test crash reporting.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static Crashlytics sInstance;

    public Crashlytics() {
        synchronized (Crashlytics.class) {
            if (sInstance == null) {
                sInstance = this;
            }
        }
    }

    public static synchronized Crashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new Crashlytics();
        }
        return sInstance;
    }

    public void crash() {
        throw new RuntimeException("This is a crash");
    }
}
