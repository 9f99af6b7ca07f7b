// Stand-in for MoPub's com.mopub.common.privacy.PersonalInfoManager (GDPR consent). There is no
// consent server here, so there is never a consent dialog to show: loading one fails on the main
// thread and showing one returns false. forceGdprApplies only records the flag.
package com.mopub.common.privacy;

import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;

public class PersonalInfoManager {
    private boolean mGdprApplies = false;

    public void forceGdprApplies() {
        mGdprApplies = true;
    }

    public boolean shouldShowConsentDialog() {
        return false;
    }

    public boolean isConsentDialogReady() {
        return false;
    }

    public void loadConsentDialog(final ConsentDialogListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsentDialogLoadFailed(MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean showConsentDialog() {
        return false;
    }
}
