// A plain stand-in for the ad network: it shows no ad.
package com.velverio.Utils;

import android.app.Activity;

public class AdUtil {
    public static void showFullScreenAd(Activity activity) {
    }

    public static void showFullScreenAd3(Activity activity) {
    }
}
