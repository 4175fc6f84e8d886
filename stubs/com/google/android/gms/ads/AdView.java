// Stand-in for AdView of the Google Mobile Ads SDK, an ad service that is not served here. It
// never fills: every loadAd ends, on the main thread, in onAdFailedToLoad(ERROR_CODE_NO_FILL),
// and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    // No ad is ever requested from a server, so size and unit id change nothing here.
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.failLater(() -> adListener);
    }

    // With no ad shown there is no refresh to pause or resume.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
