/*
 * Keeps three sparse arrays keyed by placement: the ad object, a loaded flag and the receiver for
 * its next close. addInterstitial creates an ad and starts loading it, and the ad's listener keeps
 * the flag current. show checks that flag and the ad's own state, clears the flag, stores a
 * receiver and shows the ad. On close the ad is reloaded before the receiver is told. setContext
 * must come before LoadAllInterstitials and loadNativeAd, because both read the stored activity.
 */
package com.belmebex.photocollagetest.helper;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.belmebex.photocollagetest.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The app's ad manager over the Google Mobile Ads SDK. It keeps one interstitial per placement:
 * the start ad (START) and the Back and Exit ads (the R.integer.Back and R.integer.Exit values).
 * An interstitial is shown only when it has loaded; once closed, the activity that asked for it
 * is told and it loads again. Interstitials and native ads load with the activity given to
 * setContext; banners with the activity that asks for one.
 */
public class ThaliaAdManager {

    public interface OnInterstitialClosed {
        void interstitialClosed(int placement);
    }

    public interface OnInterstitialLoaded {
        void interstitialLoaded(boolean loaded);
    }

    public interface NativeListenerInterface {
        void nativeLoaded(UnifiedNativeAd nativeAd);
    }

    public interface BannerListenerInterface {
        void bannerLoaded(boolean loaded);
    }

    /** Placement of the start interstitial; Back and Exit come from the integer resources. */
    public static final int START = 0;

    private static final String TAG = "ThaliaAdManager";
    /**
     * Created on the first getInstance; after destroyInstance the next getInstance builds a fresh
     * manager.
     */
    private static ThaliaAdManager instance;

    private Activity activity;
    private OnInterstitialClosed closedListener;
    private OnInterstitialLoaded loadedListener;
    private String testDevice;
    private boolean logOn;
    /**
     * Set by destroyInstance; only the native-ad callback reads it.
     */
    private boolean released;

    private final SparseArray<InterstitialAd> interstitials = new SparseArray<>();
    private final SparseBooleanArray loaded = new SparseBooleanArray();
    private final SparseArray<OnInterstitialClosed> closeReceivers = new SparseArray<>();

    public static ThaliaAdManager getInstance() {
        if (instance == null) {
            instance = new ThaliaAdManager();
        }
        return instance;
    }

    /** Releases the ads and forgets the instance; callbacks still on their way are dropped. */
    public void destroyInstance() {
        // Detaching the listeners stops pending load or close callbacks from writing into the
        // arrays that are cleared next.
        released = true;
        for (int i = 0; i < interstitials.size(); i++) {
            interstitials.valueAt(i).setAdListener(null);
        }
        interstitials.clear();
        loaded.clear();
        closeReceivers.clear();
        activity = null;
        closedListener = null;
        loadedListener = null;
        // Only clears the static reference when it still points here, so destroying an old manager
        // leaves a newer one in place.
        if (instance == this) {
            instance = null;
        }
    }

    public void setTestDevice(String deviceId) {
        testDevice = deviceId;
    }

    public void setLogOnOf(boolean on) {
        logOn = on;
    }

    /**
     * closedListener is the fallback close receiver for askers that do not implement
     * OnInterstitialClosed.
     */
    public void setContext(Activity activity, OnInterstitialClosed closedListener, OnInterstitialLoaded loadedListener) {
        this.activity = activity;
        this.closedListener = closedListener;
        this.loadedListener = loadedListener;
    }

    /**
     * If a resource value equalled START or the other value, the later addInterstitial would
     * replace the earlier entry in every array.
     */
    public void LoadAllInterstitials() {
        addInterstitial(START, R.string.ad_unit_interstitial_start);
        addInterstitial(activity.getResources().getInteger(R.integer.Back), R.string.ad_unit_interstitial_back);
        addInterstitial(activity.getResources().getInteger(R.integer.Exit), R.string.ad_unit_interstitial_exit);
    }

    public boolean showStartInterstitial(Activity asker) {
        return show(START, asker);
    }

    public boolean showInterstitial(int placement, Activity asker) {
        return show(placement, asker);
    }

    /**
     * Same path as showInterstitial; it has no exit-specific handling.
     */
    public boolean showExitInterstitial(int placement, Activity asker) {
        return show(placement, asker);
    }

    /**
     * Uses the asking activity rather than the stored one. The listener must be non-null, because
     * both callbacks call it without a check.
     */
    public AdView createBanner(Activity asker, final BannerListenerInterface listener) {
        AdView banner = new AdView(asker);
        banner.setAdSize(AdSize.SMART_BANNER);
        banner.setAdUnitId(asker.getString(R.string.ad_unit_banner));
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                log("Banner loaded");
                listener.bannerLoaded(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                log("Banner failed to load: " + errorCode);
                listener.bannerLoaded(false);
            }
        });
        banner.loadAd(buildRequest());
        return banner;
    }

    public void loadNativeAd(final NativeListenerInterface listener) {
        AdLoader adLoader = new AdLoader.Builder(activity, activity.getString(R.string.ad_unit_native))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // A native ad that arrives after destroyInstance is destroyed instead of
                        // being handed over.
                        if (released) {
                            nativeAd.destroy();
                            return;
                        }
                        log("Native loaded");
                        listener.nativeLoaded(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        log("Native failed to load: " + errorCode);
                    }
                })
                .build();
        adLoader.loadAd(buildRequest());
    }

    /**
     * The listener is set before the first load so no load result is missed.
     */
    private void addInterstitial(final int placement, int adUnitRes) {
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(activity.getString(adUnitRes));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                log("Interstitial " + placement + " loaded");
                loaded.put(placement, true);
                reportStart(placement, true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                log("Interstitial " + placement + " failed to load: " + errorCode);
                loaded.put(placement, false);
                reportStart(placement, false);
            }

            @Override
            public void onAdClosed() {
                log("Interstitial " + placement + " closed");
                // The receiver is taken out before reloading, so a second close event cannot
                // notify it twice.
                OnInterstitialClosed receiver = closeReceivers.get(placement);
                closeReceivers.remove(placement);
                // Reloading before notifying means the next ad is already on its way whatever the
                // receiver does next.
                load(placement);
                if (receiver != null) {
                    receiver.interstitialClosed(placement);
                }
            }
        });
        interstitials.put(placement, ad);
        // Stays false until onAdLoaded, so show refuses the ad until then.
        loaded.put(placement, false);
        load(placement);
    }

    private void load(int placement) {
        log("Interstitial " + placement + " loading");
        interstitials.get(placement).loadAd(buildRequest());
    }

    private void reportStart(int placement, boolean success) {
        if (placement == START && loadedListener != null) {
            loadedListener.interstitialLoaded(success);
        }
    }

    private boolean show(int placement, Activity asker) {
        InterstitialAd ad = interstitials.get(placement);
        // An unknown placement has no ad and returns false. The own flag is cleared at show, which
        // stops the same ad from showing twice before its reload completes.
        if (ad == null || !loaded.get(placement) || !ad.isLoaded()) {
            log("Interstitial " + placement + " not loaded, not shown");
            return false;
        }
        loaded.put(placement, false);
        // When closedListener is null too, a close only triggers the reload.
        closeReceivers.put(placement, asker instanceof OnInterstitialClosed ? (OnInterstitialClosed) asker : closedListener);
        log("Interstitial " + placement + " shown");
        ad.show();
        return true;
    }

    private AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Requests are marked for the test device only after setTestDevice has been given an id.
        if (testDevice != null) {
            builder.addTestDevice(testDevice);
        }
        return builder.build();
    }

    private void log(String message) {
        if (logOn) {
            Log.d(TAG, message);
        }
    }
}
