/*
 * Drives the app's start screen: two buttons open the collage chooser in predefined or custom mode
 * after a storage-permission check, another opens a promotion wall, and a text opens the privacy
 * policy. At launch a loading overlay stays up while a start interstitial loads. A 10-second timer
 * and the interstitialLoaded callback share minTimePassed, startIsLoaded and showAppStart to
 * decide, no sooner than 3 seconds in, whether to show that ad or fade the overlay out. A native
 * ad is placed in NativeHolder when the ad manager delivers one, and back press may show an exit
 * interstitial first. Two background tasks can render collage thumbnail PNGs.
 */
package com.belmebex.photocollagetest;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belmebex.photocollagetest.collage.CollageJSONParser;
import com.belmebex.photocollagetest.collage.CollagePartObject;
import com.belmebex.photocollagetest.helper.CountDownTimer;
import com.belmebex.photocollagetest.helper.ImageHelper;
import com.belmebex.photocollagetest.helper.ThaliaAdManager;
import com.belmebex.photocollagetest.promotion.PromoWall;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the listener for interstitial close, interstitial load and native load events,
 * registered through setContext in onCreate.
 */
public class MainActivity extends Activity implements ThaliaAdManager.OnInterstitialClosed, ThaliaAdManager.OnInterstitialLoaded, ThaliaAdManager.NativeListenerInterface {

    //------------------------------------
    // INITIALIZATION
    //------------------------------------


    static {
        // Runs in the static initializer, so vector drawables from resources are enabled for
        // AppCompat before any instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Passed with every storage permission request made in this activity.
     */
    private final static int REQUEST_PERMISSIONS = 1234;//just a request code
    /**
     * Cached grant state, set in onCreate and updated in onRequestPermissionsResult; both collage
     * buttons read it.
     */
    boolean permissionAllowed;

    private AVLoadingIndicatorView avi;
    private Group groupLoading;
    /**
     * Non-null only while the launch timer runs; each path that ends the loading phase cancels it
     * and sets it to null, so later pause and resume calls skip it.
     */
    private CountDownTimer mCountDownTimer = null;
    /**
     * True while the overlay may still lead to a start interstitial; cleared once an ad is shown,
     * the timer finishes or the start ad closes.
     */
    private boolean showAppStart = true;
    /**
     * Set on a pause while the timer exists, so onResume only resumes a timer that was paused;
     * nothing sets it back to false.
     */
    private boolean resumeCounter = false;
    boolean inFocus = true;

    RelativeLayout NativeHolder;
    UnifiedNativeAd mUnifiedNativeAd = null;
    /**
     * Set by the timer once 3 seconds have elapsed; from then on interstitialLoaded acts on a
     * result at once instead of storing it.
     */
    boolean minTimePassed = false;
    /**
     * Load result stored before the minimum time: 0 means no result yet, 1 loaded, 2 failed; timer
     * ticks from 3 seconds on read it.
     */
    int startIsLoaded = 0;

    // Storage permission
    private boolean CheckPermissions() {
        // True only when WRITE_EXTERNAL_STORAGE is granted at the moment of the call.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void RequestPermissions() {
        // When a rationale should be shown (the user denied before), a dialog explains first and
        // its OK button makes the request; otherwise the request goes out directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
            alertBuilder.setTitle(getString(R.string.you_need_to_enable_permission));
            alertBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
                }
            });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // An empty result array, which happens when the request is interrupted, counts as a
            // denial.
            permissionAllowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionAllowed) {
                // Opens the chooser for whichever button led to the request: collageType 0 for
                // predefined, 1 for custom.
                if (predefinedCollage) {
                    Intent intent = new Intent(this, ChooseCollageActivity.class);
                    intent.putExtra("collageType", 0);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ChooseCollageActivity.class);
                    intent.putExtra("collageType", 1);
                    startActivity(intent);
                }

            } else {
                // A denial with no rationale means the user chose not to be asked again, so the
                // app's settings page, behind the Settings button, is the only way left to grant
                // it.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertBuilder.setTitle(getString(R.string.you_need_to_enable_permission));
                    alertBuilder.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            // These flags open the settings screen as its own task that stays out
                            // of the back stack and the recents list.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });
                    alertBuilder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------------------------------
    // ON CREATE
    //------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Check for permission
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionAllowed = CheckPermissions();
        } else {
            permissionAllowed = true;
        }

        // Collage type buttons
        findViewById(R.id.btnCustom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembered so that a grant arriving later in onRequestPermissionsResult opens
                // the same collage type.
                predefinedCollage = false;
                if (permissionAllowed) {
                    Intent intent = new Intent(MainActivity.this, ChooseCollageActivity.class);
                    intent.putExtra("collageType", 1);
                    startActivity(intent);
                } else {
                    RequestPermissions();
                }
            }
        });

        findViewById(R.id.btnPredefined).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                predefinedCollage = true;
                if (permissionAllowed) {
                    Intent intent = new Intent(MainActivity.this, ChooseCollageActivity.class);
                    intent.putExtra("collageType", 0);
                    startActivity(intent);
                } else {
                    RequestPermissions();
                }
            }
        });

        // More apps
        findViewById(R.id.btnMoreApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PromoWall.class);
                startActivity(intent);
            }
        });

        // Ad initialization
        ThaliaAdManager.getInstance().setTestDevice("1AD0EF304A2C0532A8352A83D7A25FC0");
        // Registers this activity as context and listener before the native and interstitial loads
        // below are started.
        ThaliaAdManager.getInstance().setContext(this, this, this);//init ads

        ThaliaAdManager.getInstance().setLogOnOf(true);
        // The loaded ad arrives in nativeLoaded.
        ThaliaAdManager.getInstance().loadNativeAd(this);
        // Load results arrive in interstitialLoaded, which together with the timer in initLoading
        // decides whether the start ad shows.
        ThaliaAdManager.getInstance().LoadAllInterstitials();

        // Privacy policy
        TextView privacyPolicy = findViewById(R.id.privacy_policy_text);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        //native ads
        NativeHolder = findViewById(R.id.NativeHolder);

        // Loading
        initLoading();
    }

    /**
     * Starts a 10-second timer ticking each second that holds the overlay at least 3 seconds. On a
     * tick at 3 seconds or later, a stored result of 1 tries to show the start ad and fades the
     * overlay if that fails, a result of 2 fades it at once, and 0 waits for interstitialLoaded or
     * the next tick. At 10 seconds onFinish makes a last show attempt whatever the state.
     */
    private void initLoading() {
        showAppStart = true;

        groupLoading = findViewById(R.id.groupLoading);
        avi = findViewById(R.id.avi);

        long timerLength = 10000;
        mCountDownTimer = new CountDownTimer(timerLength, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("TIMER_TEST", "onTick: " + millisUntilFinished);
                // Elapsed time is timerLength minus the remaining time: a tick reporting 7000
                // remaining means 3000 elapsed, the first point at which the overlay may close.
                if ((timerLength - millisUntilFinished) >= 3000) {
                    minTimePassed = true;

                    if (startIsLoaded == 1) {
                        avi.hide();
                        showAppStart = false;
                        // A true return means the ad is showing; the overlay and timer are then
                        // left for interstitialClosed to clear.
                        if (!ThaliaAdManager.getInstance().showStartInterstitial(MainActivity.this)) {
                            // The 500 ms fade ends with GONE, so the invisible overlay stops
                            // taking part in layout and touches.
                            groupLoading.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    groupLoading.setVisibility(View.GONE);
                                }
                            });
                            // Cancelling and nulling the timer stops further ticks and keeps
                            // onPause and onResume from touching it.
                            if (mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                                mCountDownTimer = null;
                            }
                        }
                    } else if (startIsLoaded == 2) {
                        Log.v("TIMER_TEST", "onTick: not loaded > 3 sec");
                        groupLoading.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                groupLoading.setVisibility(View.GONE);
                            }
                        });
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                            mCountDownTimer = null;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {

                Log.v("TIMER_TEST", "counter finished");
                avi.hide();
                showAppStart = false;
                // If no ad has been shown by the 10-second mark this is the last show attempt; a
                // false return fades the overlay.
                if (!ThaliaAdManager.getInstance().showStartInterstitial(MainActivity.this)) {
                    groupLoading.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            groupLoading.setVisibility(View.GONE);
                        }
                    });
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("TAG", "On Resume");
        Log.e("TAG", "resumeCounter: " + resumeCounter);
        Log.e("TAG", "showAppStart: " + showAppStart);

        inFocus = true;

        // A timer is resumed only after a pause, since resumeCounter starts false and only onPause
        // sets it.
        if (mCountDownTimer != null && resumeCounter == true) {
            mCountDownTimer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        inFocus = false;

        Log.e("TAG", "On Pause");
        if (mCountDownTimer != null) {
            // The launch timer is held while the activity is out of the foreground and picked up
            // again in onResume.
            mCountDownTimer.pause();
            resumeCounter = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the native ad this activity holds.
        if (mUnifiedNativeAd != null) {
            mUnifiedNativeAd.destroy();
        }

        try {
            // Exceptions while tearing down the ad manager singleton are only logged.
            ThaliaAdManager.getInstance().destroyInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The exit ad id comes from an integer resource; when no ad shows (false) the activity
        // finishes now, otherwise interstitialClosed finishes it once the ad is dismissed.
        if (!ThaliaAdManager.getInstance().showExitInterstitial(getResources().getInteger(R.integer.Exit), this)) {
            finish();
        }
    }

    // Interstitial

    @Override
    public void interstitialClosed(int id) {
        // Closing the exit ad ends the activity; any other id is taken as the start ad, whose
        // close removes the overlay at once without a fade and stops the timer.
        if (id == getResources().getInteger(R.integer.Exit)) {
            finish();
        } else {
            avi.hide();
            showAppStart = false;
            groupLoading.setVisibility(View.GONE);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        }
    }

    //NATIVE
    @Override
    public void nativeLoaded(UnifiedNativeAd nativeAd) {
        // The previous ad is destroyed before being replaced, so only one is held.
        if (mUnifiedNativeAd != null) {
            mUnifiedNativeAd.destroy();
        }
        // Inflated without a parent; it is attached to NativeHolder only after it has been filled
        // in.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_app_install, null);

        mUnifiedNativeAd = nativeAd;
        Log.e("Native", "ID: " + mUnifiedNativeAd.toString());

        try {
            // A failure while filling in is logged and leaves the holder as it was.
            populateUnifiedNativeAdView(mUnifiedNativeAd, adView);
            //Native
            if (NativeHolder != null) {
                NativeHolder.removeAllViews();
                NativeHolder.addView(adView);
                NativeHolder.setVisibility(View.VISIBLE);
                Log.e("NATIVE", "ADDED!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd       the object containing the ad's assets
     * @param adView         the view to be populated
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                // The callback only calls super; video end needs no extra handling here.
                super.onVideoEnd();
            }
        });
        MediaView mediaView = adView.findViewById(R.id.mediaView);
        ImageView mainImageView = adView.findViewById(R.id.imgMainImage);

        // Apps can check the VideoController's hasVideoContent property to determine if the
        // ad has a video asset.
        if (vc.hasVideoContent()) {
            // With video, the media view shows it and the static image view is hidden.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            // Without video, the ad's first image goes in the plain image view; the try keeps an
            // empty or missing image list from stopping the remaining assets.
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            try {
                List<NativeAd.Image> images = nativeAd.getImages();
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.txtTittle));
        // These ids are looked up in native_ad_app_install and cast below to TextView and Button,
        // so the layout must use those view types for them.
        adView.setBodyView(adView.findViewById(R.id.txtBody));
        adView.setCallToActionView(adView.findViewById(R.id.btnCTA));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }


    //------------------------------------

    @Override
    public void interstitialLoaded(boolean loaded) {
        Log.v("TIMER_TEST", "interstitialLoaded " + loaded);

        // After the minimum time has passed, a result acts at once. The ad shows only if the
        // overlay is still up, because showAppStart is false once an ad was shown or the timer
        // finished. An ad that fails to show clears the overlay as a failed load does.
        if (minTimePassed) {
            if (loaded && showAppStart && ThaliaAdManager.getInstance().showStartInterstitial(MainActivity.this)) {
                Log.v("TIMER_TEST", "interstitialLoaded 3sec show ad");
                showAppStart = false;
            } else {
                Log.v("TIMER_TEST", "interstitialLoaded 3sec don't show ad");
                showAppStart = false;
                groupLoading.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        groupLoading.setVisibility(View.GONE);
                    }
                });
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
            }
        } else {
            Log.v("TIMER_TEST", "interstitialLoaded < 3sec");
            // Before 3 seconds the result is only stored as 1 or 2 for a later timer tick to act
            // on.
            if(loaded){
                startIsLoaded = 1;
            }else{
                startIsLoaded = 2;
            }
        }
    }

    //------------------------------------
    // CLASSES
    //------------------------------------

    boolean predefinedCollage = true;

    // class for creating collage bitmaps
    private class AsyncCreateBitmapsForPredefinedCollages extends AsyncTask<Void, Void, Void> {
        /**
         * A single Path reused by every call to composeRoundedRectPath, so each returned path is
         * valid only until the next call.
         */
        Path path = new Path();
        Context mContext;

        public AsyncCreateBitmapsForPredefinedCollages(Context context) {
            this.mContext = context;
        }

        /**
         * Joins the points in list order with straight lines from the first one, shifts the result
         * by dx, dy and closes it; the list needs at least one point.
         */
        private Path composeRoundedRectPath(ArrayList<PointF> points, int dx, int dy) {
            path.reset();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
            path.offset(dx, dy);
            path.close();

            return path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Renders a 200×200 outline thumbnail per predefined collage into one reused bitmap
            // and saves each as collage_predefined_<j>.png; parsing the JSON first lets
            // parseSelectedCollageJSON return each layout's parts.
            Log.e("CreateBitmapsPredefined", "START");
            // parse JSON to collageList
            CollageJSONParser.getInstance().parseCollageJSON(mContext);

            int size = 200;

            Bitmap bitmap;
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            int borderColor = mContext.getResources().getColor(R.color.collage_color);
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            // The same 5-pixel stroke draws the frame and every part outline.
            paint.setStrokeWidth(5);
            paint.setAntiAlias(true);
            paint.setDither(true);

            // go through all collages
            for (int j = 0; j < Integer.parseInt(mContext.getString(R.string.numOfPredefinedCollages)); j++) {
                // The bitmap is reused, so it is cleared and filled white before each collage to
                // drop the previous drawing.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawColor(Color.WHITE);
                canvas.drawRect(0, 0, size, size, paint);
                // A second frame inset by 2 pixels thickens the border at the edges.
                canvas.drawRect(2, 2, size - 2, size - 2, paint);

                ArrayList<CollagePartObject> collageObjectList = CollageJSONParser.getInstance().parseSelectedCollageJSON(j);
                // create collage bitmap
                for (CollagePartObject collageObject : collageObjectList) {
                    // Sizes and positions are fractions of the thumbnail: width 0.5 gives 100 px,
                    // x 0.5 gives offset 100, and a point (1, 1) becomes (100, 100), then (200,
                    // 200) after the offset.
                    int collagePartWidth = (int) (size * collageObject.getWidth());
                    int collagePartHeight = (int) (size * collageObject.getHeight());

                    ArrayList<PointF> points = new ArrayList<>();
                    for (CollagePartObject.Point point : collageObject.getPoints()) {
                        PointF pointF = new PointF(point.getX() * collagePartWidth, point.getY() * collagePartHeight);
                        points.add(pointF);
                    }

                    int offsetX = (int) (size * collageObject.getX());
                    int offsetY = (int) (size * collageObject.getY());

                    canvas.drawPath(composeRoundedRectPath(points, offsetX, offsetY), paint);
                }

                // save collage bitmap
                ImageHelper.saveBitmapAppFolder(bitmap, mContext, "collage_predefined_" + j + ".png");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("CreateBitmapsPredefined", "END");
        }
    }

    private class AsyncCreateBitmapsForCustomCollages extends AsyncTask<Void, Void, Void> {
        Context mContext;

        public AsyncCreateBitmapsForCustomCollages(Context context) {
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Renders each drawable collages_<i> as a 200×200 thumbnail tinted with collage_color
            // on white and saves it as collage_custom_<i>.png.
            Log.e("CreateBitmapsCustom", "START");
            int size = 200;

            Bitmap bitmap;
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            // SRC_IN keeps the mask's alpha but replaces its colour, so opaque mask pixels draw in
            // collage_color and transparent ones leave the white showing.
            ColorFilter customCollageFilter = new PorterDuffColorFilter(mContext.getResources().getColor(R.color.collage_color), PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(customCollageFilter);

            // go through all collages
            for (int i = 0; i < Integer.parseInt(mContext.getString(R.string.numOfCustomCollages)); i++) {
                String drawableName = "collages_" + i;
                // Drawables are found by name, so each index from 0 to count−1 needs a matching
                // collages_<i>; a missing name gives identifier 0.
                int imageResource = mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
                Bitmap mask = BitmapFactory.decodeResource(mContext.getResources(), imageResource);
                // Scaling to 200×200 ignores the source aspect ratio.
                mask = Bitmap.createScaledBitmap(mask, size, size, true);

                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(mask, 0, 0, paint);

                ImageHelper.saveBitmapAppFolder(bitmap, mContext, "collage_custom_" + i + ".png");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("CreateBitmapsCustom", "END");
        }
    }
}
