// Stand-in for the mobile ads SDK's AdSize (not served here): a banner as wide as asked.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
