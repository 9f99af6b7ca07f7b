// Stand-in for MoPub's com.mopub.mobileads.MoPubConversionTracker: the app-open report is only
// logged, since no ad server is reached here.
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

public class MoPubConversionTracker {
    private final String mPackageName;

    public MoPubConversionTracker(Context context) {
        mPackageName = context.getPackageName();
    }

    public void reportAppOpen() {
        Log.i("MoPub", "Conversion tracked for app open of " + mPackageName);
    }
}
