// Stand-in for VideoController of the Google Mobile Ads SDK, an ad service that is not served
// here. No ad with video content exists here.
package com.google.android.gms.ads;

public final class VideoController {
    // With no video there is no lifecycle to report.
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
