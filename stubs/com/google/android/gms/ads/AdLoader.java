// Stand-in for AdLoader of the Google Mobile Ads SDK, an ad service that is not served here. It
// never fills: every loadAd ends, on the main thread, in onAdFailedToLoad(ERROR_CODE_NO_FILL), so
// no native ad reaches the OnUnifiedNativeAdLoadedListener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.failLater(() -> adListener);
    }

    public static final class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        // No native ad is ever delivered here, so the listener is never called.
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
