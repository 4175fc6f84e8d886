// Stand-in for InterstitialAd of the Google Mobile Ads SDK, an ad service that is not served
// here. It never fills: every loadAd ends, on the main thread, in
// onAdFailedToLoad(ERROR_CODE_NO_FILL), so isLoaded() stays false and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    // No ad is ever requested from a server, so the unit id changes nothing here.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.failLater(() -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    // Only a loaded interstitial is shown, and none ever loads here.
    public void show() {
    }
}
