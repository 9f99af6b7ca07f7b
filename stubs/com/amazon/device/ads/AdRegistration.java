// Stand-in for the Amazon Mobile Ads SDK's com.amazon.device.ads.AdRegistration (version only).
package com.amazon.device.ads;

public class AdRegistration {
    public static String getVersion() {
        return "stand-in";
    }
}
