// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigValue: one value as text and
// where it came from (FirebaseRemoteConfig.VALUE_SOURCE_*). Unparseable numbers read as 0.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String mValue;
    private final int mSource;

    FirebaseRemoteConfigValue(String value, int source) {
        mValue = value;
        mSource = source;
    }

    public int getSource() {
        return mSource;
    }

    public String asString() {
        return mValue;
    }

    public boolean asBoolean() {
        // Only "true" (any case) and "1" are true; the real class also accepts forms like "yes"
        // and throws on unreadable text.
        return mValue.equalsIgnoreCase("true") || mValue.equals("1");
    }

    public double asDouble() {
        try {
            return Double.parseDouble(mValue);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long asLong() {
        try {
            return Long.parseLong(mValue);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
