/*
 * Looks for an installed app from a fixed list of known Twitter clients that accepts a plain-text
 * send, and builds a send intent targeted at it. The order of the list sets the preference. Other
 * methods reuse that lookup to check whether such a client exists or to start it directly.
 */
package com.zenvira.library.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zenvira.library.Log;

import java.util.List;

public class TwitterHelper {

    public static final String TAG = "TwitterHelper";
    public static final String SHARE_PREFS = "WNSocialPrefs";
    public static final int REQUEST_CODE = 101;

    private static TwitterHelper mSharedHelper;
    /**
     * Lazily created shared instance; all the other methods are static and do not need it.
     */
    public static synchronized TwitterHelper sharedHelper() {
        if (mSharedHelper == null)
            mSharedHelper = new TwitterHelper();
        return mSharedHelper;
    }

    public TwitterHelper() {

    }

    public static boolean hasTwitterClient(Context context) {
        // Probes with an empty message; the message text only goes into an extra and does not
        // change which apps match.
        Intent intent = createTwitterIntent(context, "");
        return intent != null;
    }

    public static Intent createTwitterIntent(Context context, String tweetMessage) {

        // Look for some popular clients.
        String[] packages = new String[] {
                "com.twitter.android",
                "com.handmark.tweetcaster",
                "com.twidroid",
                "com.seesmic",
                "com.levelup.touiteur",
                "com.hootsuite.droid"
        };

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, tweetMessage);

        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // The outer loop runs over the preference list, so the earliest listed client wins even if
        // another listed client comes first in the query results. Matching is by package prefix,
        // so any package name that starts with a listed entry also counts.
        for (int i = 0; i < packages.length; i++)
        {
            for (ResolveInfo info : list)
            {
                String pkg = info.activityInfo.packageName;
                if (pkg != null && pkg.startsWith(packages[i])) {
                    intent.setPackage(pkg);
                    return intent;
                }
            }
        }

        // No twitter client found.
        return null;
    }

    public static boolean launchTwitter(Context context, String tweetMessage) {

        // Look for some popular clients.
        Intent intent = createTwitterIntent(context, tweetMessage);
        // A null intent means none of the listed clients is installed, so nothing is started and
        // false is returned.
        if (intent != null) {
            context.startActivity(intent);
            return true;
        }

        Log.d(TAG, "Twitter App not found.");
        return false;
    }
}
