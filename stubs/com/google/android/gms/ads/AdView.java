// Stand-in for the ad SDK's banner view (the SDK can't be had here): shows nothing and keeps the
// last request it was given, so the request's choices can be seen.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdRequest lastRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the request; the SDK's AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
    }
}
