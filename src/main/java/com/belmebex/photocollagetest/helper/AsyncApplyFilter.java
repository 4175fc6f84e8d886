/*
 * Applies one of a fixed set of GPUImage filters, chosen by an integer position, to a bitmap on a
 * background thread and hands the result to a listener. The constructor stores the input,
 * position, a Context and the listener. execute() then runs doInBackground on a worker thread,
 * which calls ApplyGPUImageFilter, and onPostExecute delivers the returned bitmap on the main
 * thread. Positions 1 to 60 each build a filter, some from plain parameters and some from raw or
 * drawable resources, while 0 and any other value yield null. Each task object can be executed
 * only once, as AsyncTask allows.
 */
package com.belmebex.photocollagetest.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belmebex.photocollagetest.R;
import com.belmebex.photocollagetest.interfaces.AsyncApplyFilterFinished;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

/**
 * Silences lint's static-field-leak warning; the task keeps mContext for its whole run, so that
 * Context stays reachable until the task finishes.
 */
@SuppressLint("StaticFieldLeak")
public class AsyncApplyFilter extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Source image, set in the constructor and read only by doInBackground.
     */
    private Bitmap bitmap;
    /**
     * Filter selector matched against 0 to 60 in ApplyGPUImageFilter; other values give null.
     */
    private int position;
    /**
     * Used to create the GPUImage and to look up the raw curve files and lookup drawables.
     */
    private Context mContext;
    /**
     * Called once in onPostExecute with the filtered bitmap or null.
     */
    private AsyncApplyFilterFinished mAsyncApplyFilterFinished;

    public AsyncApplyFilter(Bitmap bitmap, int position, Context mContext, AsyncApplyFilterFinished mAsyncApplyFilterFinished) {
        this.bitmap = bitmap;
        this.position = position;
        this.mContext = mContext;
        this.mAsyncApplyFilterFinished = mAsyncApplyFilterFinished;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the main thread after doInBackground returns. The bitmap is passed on as is, so the
     * listener receives null for position 0 and for positions outside 0 to 60, and must handle
     * that case.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        mAsyncApplyFilterFinished.onApplyFilterFinished(bitmap);
    }

    /**
     * Runs on a worker thread, so the GPU render and the resource decoding in ApplyGPUImageFilter
     * stay off the main thread.
     */
    @Override
    protected Bitmap doInBackground(Void... voids) {
        return ApplyGPUImageFilter(bitmap, position);
    }

    /**
     * Creates a fresh GPUImage on each call and sets src as its image before the switch, so this
     * setup also happens for position 0 and default, which return null without rendering. Each
     * filter case installs exactly one filter and returns getBitmapWithFilterApplied(), the
     * library's rendered result.
     */
    private Bitmap ApplyGPUImageFilter(Bitmap src, int position){
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setImage(src);
        switch (position){
            // Position 0 renders nothing and returns null rather than src; onPostExecute passes
            // that null to the listener.
            case 0: return null;
            // Positions 1 to 13 and 40 to 45 use GPUImageFalseColorFilter, whose six arguments are
            // two RGB colours in 0..1: the first three for the darkest tones and the last three
            // for the brightest. Each pixel's luminance blends between them. For position 1, a
            // black pixel becomes (0.70, 0.0, 0.60) and a white pixel becomes (0.0, 1.0, 0.92).
            case 1: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.70f, 0.0f, 0.60f,  0.0f, 1.0f, 0.92f)); return mGPUImage.getBitmapWithFilterApplied();
            case 2: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.37f, 0.0f, 1.0f,  0.0f, 1.0f, 0.70f)); return mGPUImage.getBitmapWithFilterApplied();
            case 3: mGPUImage.setFilter(new GPUImageFalseColorFilter(1.0f, 0.60f, 0.60f,  1.0f, 1.0f, 0.25f)); return mGPUImage.getBitmapWithFilterApplied();
            case 4: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.0f, 0.26f, 0.80f,  1.0f, 1.0f, 0.25f)); return mGPUImage.getBitmapWithFilterApplied();
            case 5: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.65f, 0.0f, 0.52f,  1.0f, 1.0f, 0.25f)); return mGPUImage.getBitmapWithFilterApplied();
            case 6: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.30f, 0.0f, 0.53f,  1.0f, 0.75f, 0.51f)); return mGPUImage.getBitmapWithFilterApplied();
            case 7: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.79f, 0.65f, 0.43f,  1.0f, 0.98f, 0.83f)); return mGPUImage.getBitmapWithFilterApplied();
            // With first colour (0, 0, 0), dark areas stay black and brighter areas move toward
            // (0.66, 1.0, 0.04).
            case 8: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.0f, 0.0f, 0.0f,  0.66f, 1.0f, 0.04f)); return mGPUImage.getBitmapWithFilterApplied();
            case 9: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.0f, 0.0f, 0.0f,  1.0f, 0.36f, 0.97f)); return mGPUImage.getBitmapWithFilterApplied();
            case 10: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.16f, 0.18f, 0.21f,  0.99f, 0.95f, 0.71f)); return mGPUImage.getBitmapWithFilterApplied();
            case 11: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.81f, 0.50f, 0.71f,  1.0f, 0.93f, 0.77f)); return mGPUImage.getBitmapWithFilterApplied();
            // Uses the same six values as position 40, so positions 12 and 40 produce the same
            // image.
            case 12: mGPUImage.setFilter(new GPUImageFalseColorFilter(1.0f, 0.99f, 0.20f,  0.57f, 0.01f, 0.42f)); return mGPUImage.getBitmapWithFilterApplied();
            case 13: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.12f, 1.0f, 0.0f,  0.26f, 0.01f, 0.57f)); return mGPUImage.getBitmapWithFilterApplied();
            // Arguments are the library's edge threshold (0.2) and number of quantization levels
            // (150).
            case 14: mGPUImage.setFilter(new GPUImageToonFilter(0.2f, 150f)); return mGPUImage.getBitmapWithFilterApplied();
            // With one level, the posterize shader computes floor(c + 0.5) for each channel,
            // snapping it to 0 or 1. For example, 0.3 becomes 0 and 0.7 becomes 1.
            case 15: mGPUImage.setFilter(new GPUImagePosterizeFilter(1)); return mGPUImage.getBitmapWithFilterApplied();
            // Positions 16 to 24 and 46 to 60 load a tone-curve file from res/raw. getIdentifier
            // resolves the resource by name at run time in this app's package and returns 0 when
            // no such resource exists, in which case openRawResource throws
            // Resources.NotFoundException on the worker thread. Position 16 reads "curve10", so
            // the local variable names follow the file names, not the positions.
            case 16: GPUImageToneCurveFilter filter10 = new GPUImageToneCurveFilter();
                filter10.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "curve10", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter10);
                return mGPUImage.getBitmapWithFilterApplied();
            case 17: GPUImageToneCurveFilter filter26 = new GPUImageToneCurveFilter();
                filter26.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "curve26", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter26);
                return mGPUImage.getBitmapWithFilterApplied();
            case 18: GPUImageToneCurveFilter filter33 = new GPUImageToneCurveFilter();
                filter33.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "curve33", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter33);
                return mGPUImage.getBitmapWithFilterApplied();
            case 19: GPUImageToneCurveFilter filter43 = new GPUImageToneCurveFilter();
                filter43.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "curve43", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter43);
                return mGPUImage.getBitmapWithFilterApplied();
            case 20: GPUImageToneCurveFilter filter45 = new GPUImageToneCurveFilter();
                filter45.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "curve45", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter45);
                return mGPUImage.getBitmapWithFilterApplied();
            case 21: GPUImageToneCurveFilter filter49 = new GPUImageToneCurveFilter();
                filter49.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "curve49", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter49);
                return mGPUImage.getBitmapWithFilterApplied();
            case 22: GPUImageToneCurveFilter filter50 = new GPUImageToneCurveFilter();
                filter50.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "curve50", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter50);
                return mGPUImage.getBitmapWithFilterApplied();
            case 23: GPUImageToneCurveFilter filter51 = new GPUImageToneCurveFilter();
                filter51.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "curve51", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter51);
                return mGPUImage.getBitmapWithFilterApplied();
            case 24: GPUImageToneCurveFilter filter55 = new GPUImageToneCurveFilter();
                filter55.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "curve55", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter55);
                return mGPUImage.getBitmapWithFilterApplied();
            // Sketch and emboss need no resources; emboss takes an intensity of 0.5, and sketch
            // uses library defaults.
            case 25: mGPUImage.setFilter(new GPUImageSketchFilter()); return mGPUImage.getBitmapWithFilterApplied();
            case 26: mGPUImage.setFilter(new GPUImageEmbossFilter(0.5f)); return mGPUImage.getBitmapWithFilterApplied();
            // Positions 27 and 28 decode a lookup-table image from drawables on every call and
            // give it to GPUImageLookupFilter, which remaps each pixel colour through that table.
            // The decode runs here on the worker thread.
            case 27: GPUImageLookupFilter lookupAmatorkaC = new GPUImageLookupFilter();
                lookupAmatorkaC.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lookup_amatorka_c));
                mGPUImage.setFilter(lookupAmatorkaC);
                return mGPUImage.getBitmapWithFilterApplied();
            case 28: GPUImageLookupFilter lookupAmatorkaY = new GPUImageLookupFilter();
                lookupAmatorkaY.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lookup_amatorka_y));
                mGPUImage.setFilter(lookupAmatorkaY);
                return mGPUImage.getBitmapWithFilterApplied();
            // Gaussian blur with a blur size of 4.5; position 30 below uses the pixelation
            // filter's default pixel size.
            case 29: mGPUImage.setFilter(new GPUImageGaussianBlurFilter(4.5f)); return mGPUImage.getBitmapWithFilterApplied();
            case 30: mGPUImage.setFilter(new GPUImagePixelationFilter()); return mGPUImage.getBitmapWithFilterApplied();
            // Positions 31 to 34 add the given amount to each channel, where 0 would leave the
            // image unchanged: 31 darkens by 0.2, and 32 to 34 brighten by 0.3, 0.5 and 0.7 in
            // turn. Under position 32, a channel value of 0.5 becomes 0.8, while 0.9 clamps at
            // 1.0.
            case 31: mGPUImage.setFilter(new GPUImageBrightnessFilter(-0.2f)); return mGPUImage.getBitmapWithFilterApplied();
            case 32: mGPUImage.setFilter(new GPUImageBrightnessFilter(0.3f)); return mGPUImage.getBitmapWithFilterApplied();
            case 33: mGPUImage.setFilter(new GPUImageBrightnessFilter(0.5f)); return mGPUImage.getBitmapWithFilterApplied();
            case 34: mGPUImage.setFilter(new GPUImageBrightnessFilter(0.7f)); return mGPUImage.getBitmapWithFilterApplied();
            case 35: mGPUImage.setFilter(new GPUImageSobelEdgeDetectionFilter()); return mGPUImage.getBitmapWithFilterApplied();
            // Positions 36 to 38 multiply red, green and blue by the three factors. All factors
            // are below 1, so each channel can only fall; under position 36, a white pixel becomes
            // (0.51373, 0.88235, 0.80784).
            case 36: mGPUImage.setFilter(new GPUImageRGBFilter(0.51373f,0.88235f,0.80784f)); return mGPUImage.getBitmapWithFilterApplied();
            case 37: mGPUImage.setFilter(new GPUImageRGBFilter(0.66667f,0.70980f,0.72941f)); return mGPUImage.getBitmapWithFilterApplied();
            case 38: mGPUImage.setFilter(new GPUImageRGBFilter(0.98824f,0.76471f,0.64314f)); return mGPUImage.getBitmapWithFilterApplied();
            // Inversion replaces each channel c with 1 - c, so 0.2 becomes 0.8.
            case 39: mGPUImage.setFilter(new GPUImageColorInvertFilter()); return mGPUImage.getBitmapWithFilterApplied();
            case 40: mGPUImage.setFilter(new GPUImageFalseColorFilter(1.0f, 0.99f, 0.20f,  0.57f, 0.01f, 0.42f)); return mGPUImage.getBitmapWithFilterApplied();
            // Shares its bright-tone colour (0.57, 0.01, 0.42) with position 40 and differs only
            // in the dark-tone colour.
            case 41: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.46f, 0.63f, 1.0f,  0.57f, 0.01f, 0.42f)); return mGPUImage.getBitmapWithFilterApplied();
            // Keeps the bright-tone colour of position 13 but changes the dark-tone colour, so
            // positions 13 and 42 differ only in shadows.
            case 42: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.0f, 1.0f, 0.95f,  0.26f, 0.01f, 0.57f)); return mGPUImage.getBitmapWithFilterApplied();
            case 43: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.44f, 1.0f, 0.40f,  0.01f, 0.57f, 0.5f)); return mGPUImage.getBitmapWithFilterApplied();
            case 44: mGPUImage.setFilter(new GPUImageFalseColorFilter(0.88f, 1.0f, 0.22f,  0.72f, 0.44f, 0.0f)); return mGPUImage.getBitmapWithFilterApplied();
            // A white first colour and a black second colour reverse the usual mapping: dark
            // pixels turn white and bright pixels turn black, giving an inverted greyscale.
            case 45: mGPUImage.setFilter(new GPUImageFalseColorFilter(1.0f, 1.0f, 1.0f,  0.0f, 0.0f, 0.0f)); return mGPUImage.getBitmapWithFilterApplied();
            // Positions 46 to 60 load "new_curve01" to "new_curve15" in order, so position p reads
            // the new_curve file numbered p - 45.
            case 46: GPUImageToneCurveFilter filter01 = new GPUImageToneCurveFilter();
                filter01.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve01", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter01);
                return mGPUImage.getBitmapWithFilterApplied();
            case 47: GPUImageToneCurveFilter filter02 = new GPUImageToneCurveFilter();
                filter02.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve02", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter02);
                return mGPUImage.getBitmapWithFilterApplied();
            case 48: GPUImageToneCurveFilter filter03 = new GPUImageToneCurveFilter();
                filter03.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve03", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter03);
                return mGPUImage.getBitmapWithFilterApplied();
            case 49: GPUImageToneCurveFilter filter04 = new GPUImageToneCurveFilter();
                filter04.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve04", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter04);
                return mGPUImage.getBitmapWithFilterApplied();
            case 50: GPUImageToneCurveFilter filter05 = new GPUImageToneCurveFilter();
                filter05.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve05", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter05);
                return mGPUImage.getBitmapWithFilterApplied();
            case 51: GPUImageToneCurveFilter filter06 = new GPUImageToneCurveFilter();
                filter06.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve06", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter06);
                return mGPUImage.getBitmapWithFilterApplied();
            case 52: GPUImageToneCurveFilter filter07 = new GPUImageToneCurveFilter();
                filter07.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve07", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter07);
                return mGPUImage.getBitmapWithFilterApplied();
            case 53: GPUImageToneCurveFilter filter08 = new GPUImageToneCurveFilter();
                filter08.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve08", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter08);
                return mGPUImage.getBitmapWithFilterApplied();
            case 54: GPUImageToneCurveFilter filter09 = new GPUImageToneCurveFilter();
                filter09.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve09", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter09);
                return mGPUImage.getBitmapWithFilterApplied();
            // The variable is named filter10r because filter10 is already declared in case 16, and
            // all case labels share one switch scope in Java. Its file, "new_curve10", is a
            // different resource from the "curve10" used by position 16.
            case 55: GPUImageToneCurveFilter filter10r = new GPUImageToneCurveFilter();
                filter10r.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve10", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter10r);
                return mGPUImage.getBitmapWithFilterApplied();
            case 56: GPUImageToneCurveFilter filter11 = new GPUImageToneCurveFilter();
                filter11.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve11", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter11);
                return mGPUImage.getBitmapWithFilterApplied();
            case 57: GPUImageToneCurveFilter filter12 = new GPUImageToneCurveFilter();
                filter12.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve12", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter12);
                return mGPUImage.getBitmapWithFilterApplied();
            case 58: GPUImageToneCurveFilter filter13 = new GPUImageToneCurveFilter();
                filter13.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve13", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter13);
                return mGPUImage.getBitmapWithFilterApplied();
            case 59: GPUImageToneCurveFilter filter14 = new GPUImageToneCurveFilter();
                filter14.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve14", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter14);
                return mGPUImage.getBitmapWithFilterApplied();
            case 60: GPUImageToneCurveFilter filter15 = new GPUImageToneCurveFilter();
                filter15.setFromCurveFileInputStream(
                        mContext.getResources().openRawResource(mContext.getResources().getIdentifier(
                                "new_curve15", "raw", mContext.getPackageName())));
                mGPUImage.setFilter(filter15);
                return mGPUImage.getBitmapWithFilterApplied();

            // Any position outside 0 to 60, including negative values, returns null without
            // filtering, just like position 0.
            default: return null;
        }
    }
}
