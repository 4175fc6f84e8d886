/*
 * Shows collage templates in a paged view and opens ChoosePhotosActivity for the chosen one,
 * passing the index page*20+position and the collage type. For mask collages (type 1), the
 * template drawable is first flood-filled in the background. The resulting regions are stored in
 * the shared CollageMaskBitmapHolder before launching, and deleted when this activity is
 * destroyed. A local broadcast can close the screen. Back may show an interstitial whose close
 * callback finishes the activity. A banner is created in onCreate but only attached once it
 * reports being loaded.
 */
package com.belmebex.photocollagetest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.rd.PageIndicatorView;
import com.belmebex.photocollagetest.adapters.ViewPagerCollagesAdapter;
import com.belmebex.photocollagetest.collage.CollageMaskBitmapHolder;
import com.belmebex.photocollagetest.dialogs.ProgressDialog;
import com.belmebex.photocollagetest.helper.AsyncFloodFillHelper;
import com.belmebex.photocollagetest.helper.CustomViewPager;
import com.belmebex.photocollagetest.helper.FloodFillBitmapAndRect;
import com.belmebex.photocollagetest.helper.StaticValues;
import com.belmebex.photocollagetest.helper.ThaliaAdManager;
import com.belmebex.photocollagetest.interfaces.FloodFillFinish;
import com.belmebex.photocollagetest.interfaces.RecyclerClickListener;
import com.belmebex.photocollagetest.interfaces.ViewPagerInterface;

import java.util.ArrayList;

public class ChooseCollageActivity extends Activity implements RecyclerClickListener ,  FloodFillFinish , ViewPagerInterface
,ThaliaAdManager.OnInterstitialClosed,ThaliaAdManager.BannerListenerInterface {

    /**
     * Closes this screen when a SEND_DESTROY_BROADCAST local broadcast arrives; registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * currentPage follows page selections and is combined with item positions to form the template
     * index; width is 95% of the screen width, e.g. 1080 px gives 1026 px.
     */
    int currentPage,width;

    ProgressDialog mProgressDialog;

    PageIndicatorView pageIndicatorView;

    AdView Banner;
    RelativeLayout BannerHolder;

    @Override
    protected void onDestroy() {
        if(Banner != null)
            Banner.destroy();
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Frees the mask regions shared with the photo screen, so they live only as long as this
        // activity.
        CollageMaskBitmapHolder.getInstance().DeleteBitmaps();
    }

    /**
     * tappedPosition keeps the tapped item for mask collages, because the index is only needed
     * once the asynchronous flood fill finishes.
     */
    int collageType,tappedPosition = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_collage);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(StaticValues.SEND_DESTROY_BROADCAST));

        // Defaults to 0 when no type is sent; only type 1 takes the flood-fill path.
        collageType = getIntent().getIntExtra("collageType",0);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = (int) (displaymetrics.widthPixels*0.95f);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Please wait...");

        BannerHolder = findViewById(R.id.BannerHolder);

        Banner = ThaliaAdManager.getInstance().createBanner(this,this);


        ViewPagerCollagesAdapter adp = new ViewPagerCollagesAdapter(this,this,collageType);

        CustomViewPager viewPager = findViewById(R.id.viewPager);

        viewPager.setAdapter(adp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                // Keeps currentPage in step with the indicator so item taps map to templates on
                // the visible page.
                currentPage = page;
                pageIndicatorView.setSelection(page);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        // The page count is a fixed constant here, not read from the adapter.
        pageIndicatorView.setCount(5);
        pageIndicatorView.setSelection(0);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCollageActivity.this.onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {

        // If showInterstitial returns false the activity finishes at once; otherwise finishing is
        // left to interstitialClosed for the Back ad type.
        if(!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back),this))
        {
            finish();
        }
    }

    @Override
    public void onItemClickListener(View view, int position) {
        // Mask collages need their regions flood-filled before photos can be chosen
        if(collageType == 1){
            // Resolves the template by name, assuming 20 items per page: page 1, position 3 gives
            // 1*20+3 = 23, so collages_23.
            int res = getResources().getIdentifier("collages_"+(currentPage*20+position),"drawable",getPackageName());
                // The helper reports through onFloodStart and onFloodFillFinish on this activity.
                new AsyncFloodFillHelper(this,res,width,this).execute();
            tappedPosition = position;
        }else {
            Intent myIntent = new Intent(this, ChoosePhotosActivity.class);
            myIntent.putExtra("index", currentPage * 20 + position);
            myIntent.putExtra("collageType", collageType);
            startActivity(myIntent);
        }
    }

    @Override
    public void onFloodStart() {
        if(mProgressDialog != null)
            mProgressDialog.show();
    }

    @Override
    public void onFloodFillFinish(ArrayList<FloodFillBitmapAndRect> mFloodFillBitmapAndRect) {
        if(mProgressDialog != null)
            mProgressDialog.dismiss();
            // Regions are stored before the launch so ChoosePhotosActivity can read them; the
            // index uses tappedPosition because the click position is not passed to this callback.
            CollageMaskBitmapHolder.getInstance().setMaskBitmapsAndRect(mFloodFillBitmapAndRect);
            Intent myIntent = new Intent(this,ChoosePhotosActivity.class);
            myIntent.putExtra("index",currentPage*20+tappedPosition);
            myIntent.putExtra("collageType",collageType);
            startActivity(myIntent);
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, matching
        // its lifecycle.
        if(Banner != null)
            Banner.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Banner != null)
            Banner.resume();
    }

    @Override
    public void interstitialClosed(int adType) {
        // Only the Back interstitial finishes the activity; other ad types leave it open.
        if(adType == getResources().getInteger(R.integer.Back)) {
            Log.e("ThaliaAdManager", "Interstitial: Back");
            finish();
        }
    }



    @Override
    public void bannerLoaded(boolean ready) {
        if(ready)
            if(BannerHolder!=null && Banner != null)
            {
                // Clearing the holder first means a repeated load callback does not add the banner
                // a second time.
                BannerHolder.removeAllViews();
                BannerHolder.addView(Banner);
                BannerHolder.setVisibility(View.VISIBLE);
            }
    }
}
