// Stand-in for Fabric's io.fabric.sdk.android.Fabric: with() keeps the kits it is given; no crash
// reports leave this machine.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric sInstance;

    private final Kit[] mKits;

    private Fabric(Kit[] kits) {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(kits);
            Log.i("Fabric", "Initialized with " + kits.length + " kits");
        }
        return sInstance;
    }
}
