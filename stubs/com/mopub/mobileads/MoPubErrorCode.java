// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode (the codes this stand-in reports).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found."),
    INTERNAL_ERROR("Unable to serve ad due to invalid internal state.");

    private final String mMessage;

    MoPubErrorCode(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
