// Stand-in for formats.NativeAd of the Google Mobile Ads SDK, an ad service that is not served
// here. Only its nested Image type is used.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
