// Stand-in for AdSize of the Google Mobile Ads SDK, an ad service that is not served here.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
