// Stand-in for formats.MediaView of the Google Mobile Ads SDK, an ad service that is not served
// here. It is the empty holder a native ad's video or main image would play in.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
