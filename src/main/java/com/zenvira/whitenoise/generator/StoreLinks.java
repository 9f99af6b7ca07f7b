/*
 * Returns the store-specific landing URL chosen by the build's AppDefs.TARGET. Targets 0, 1 and 2
 * each get their own query string, and any other value falls back to the target 0 link.
 */
package com.zenvira.whitenoise.generator;

import com.zenvira.library.AppDefs;

public class StoreLinks {
    public static String getStoreUrl(){
        String url;
        switch (AppDefs.TARGET){
            case 0:
                url = "http://www.vendor.example/android/whitenoise.php?android&name=White%20Noise";
                break;
            case 1:
                url = "http://www.vendor.example/android/whitenoise.php?amazon&name=White%20Noise";
                break;
            case 2:
                url = "http://www.vendor.example/android/whitenoise.php?nook&name=White%20Noise";
                break;
            default:
                url = "http://www.vendor.example/android/whitenoise.php?android&name=White%20Noise";
                break;
        }
        return url;
    }
}
