// Stand-in for the ad SDK's entry point (the SDK can't be had here): there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty body here; the SDK's initialize starts the ads library.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
