// Stand-in for the MoPub SDK entry point (com.mopub.common.MoPub): no ad network is reached here.
// initializeSdk reports finished on the main thread and the SDK then reports itself initialised.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static volatile boolean sInitialized = false;
    private static PersonalInfoManager sPersonalInfoManager;

    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sInitialized = true;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return sInitialized;
    }

    public static synchronized PersonalInfoManager getPersonalInformationManager() {
        if (!sInitialized) {
            return null;
        }
        if (sPersonalInfoManager == null) {
            sPersonalInfoManager = new PersonalInfoManager();
        }
        return sPersonalInfoManager;
    }
}
