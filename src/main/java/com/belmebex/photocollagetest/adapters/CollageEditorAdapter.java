/*
 * Supplies the thumbnails for one of several editor pickers, chosen by adapterType. Home buttons,
 * stickers, patterns, frames and overlays are drawable resources looked up by a name built from
 * the item position. The filter picker instead shows previews rendered from a bitmap the caller
 * supplies. For filters, changeFilterBitmap scales and center-crops that bitmap to 200 by 200
 * pixels, then an AsyncApplyFilter task renders one GPUImage preview per filter number into
 * mBitmaps on a background thread. The fields allowBind and asyncFinished coordinate the UI thread
 * with that task: filter items are not bound while the list fills, and a new bitmap is ignored
 * until the current run ends. Taps go to the AdapterClickInterface with the adapter type and
 * position, and DestroyBitmaps releases the crop and previews, deferring to the task's end if a
 * run is active.
 */
package com.belmebex.photocollagetest.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.belmebex.photocollagetest.R;
import com.belmebex.photocollagetest.interfaces.AdapterClickInterface;
import com.belmebex.photocollagetest.helper.StaticValues;

import java.util.ArrayList;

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
 * One adapter class serves every picker kind. adapterType is fixed at construction and selects the
 * item count, the drawable name prefix and the binding path. Every item uses the
 * item_collage_editor layout and a MyViewHolder.
 */
public class CollageEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives every tap, with adapterType and the tapped position, from MyViewHolder.onClick.
     */
    private AdapterClickInterface mAdapterClickInterface;

    /**
     * Used for resource lookups, the string-resource item counts and Glide requests. It is also
     * used by every GPUImage instance created on the background thread.
     */
    private Context mContext;

    /**
     * The 200 by 200 crop made by changeFilterBitmap. It is the input to every filter preview and
     * the placeholder while a filter item loads. It is null after DestroyBitmaps has recycled it.
     */
    private Bitmap mBitmap;

    /**
     * Filter previews indexed by filter number, so position n in the filter picker shows filter n.
     * Each run replaces this field with a new list in AsyncApplyFilter's constructor, and the
     * background thread then appends to it.
     */
    private ArrayList<Bitmap> mBitmaps = new ArrayList<>();

    /**
     * One of the StaticValues ADAPTER_TYPE constants. A value matching none of them binds nothing
     * in onBindViewHolder, and getItemCount reports 8 items.
     */
    private int adapterType;

    /**
     * False from the moment changeFilterBitmap starts a run until onPostExecute. While false,
     * onBindViewHolder does not read mBitmaps, because the background thread is still adding to
     * it.
     */
    private boolean allowBind = true;

    /**
     * True when no filter run is in progress. changeFilterBitmap starts a run only while this is
     * true, and DestroyBitmaps defers its work while it is false.
     */
    private boolean asyncFinished = true;

    /**
     * Set by DestroyBitmaps during a filter run, which still reads the crop and fills the list; the
     * run then stops early and recycles them when it ends.
     */
    private volatile boolean destroyRequested = false;

    /**
     * The preview run starts for any adapterType when bitmap is non-null, because
     * changeFilterBitmap does not check the type. Passing null skips the run and leaves mBitmaps
     * empty.
     */
    public CollageEditorAdapter(Context mContext, AdapterClickInterface mAdapterClickInterface, int adapterType,Bitmap bitmap) {
        this.mContext = mContext;
        this.mAdapterClickInterface = mAdapterClickInterface;
        this.adapterType = adapterType;
        changeFilterBitmap(bitmap);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every adapter type inflates the same item layout; viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_editor, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates MyViewHolder instances.
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        switch (adapterType) {
            // Each request below carries a signature of the current time and turns off disk and
            // memory caching, so Glide treats every bind as a new key and never reuses an earlier
            // result. The drawable is found by name, so position 3 loads btn_home_3.
            // decodeResource runs synchronously on the binding thread before Glide receives the
            // bitmap.
            case StaticValues.ADAPTER_TYPE_HOME_BUTTONS:
                Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .placeholder(R.drawable.loading_gallery))
                        .load(BitmapFactory.decodeResource(mContext.getResources(),
                                mContext.getResources().getIdentifier("btn_home_" + (position), "drawable", mContext.getPackageName())))
                        .into(myViewHolder.imgHolder);
                break;
            // Same pattern with the pattern_ prefix, numbered from 0, so position 0 loads
            // pattern_0.
            case StaticValues.ADAPTER_TYPE_PATTERNS:
                Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .placeholder(R.drawable.loading_gallery))
                        .load(BitmapFactory.decodeResource(mContext.getResources(),
                                mContext.getResources().getIdentifier("pattern_" + (position), "drawable", mContext.getPackageName())))
                        .into(myViewHolder.imgHolder);

                break;
            case StaticValues.ADAPTER_TYPE_FRAMES:
                // Position 0 is the btn_remove drawable rather than a frame.
                if(position==0){
                    Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .placeholder(R.drawable.loading_gallery))
                            .load(BitmapFactory.decodeResource(mContext.getResources(),
                                    mContext.getResources().getIdentifier("btn_remove", "drawable", mContext.getPackageName())))
                            .into(myViewHolder.imgHolder);
                }else {
                    // Frame names start at frame_s1, so position 5 loads frame_s5 and no frame_s0
                    // is requested.
                    Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .placeholder(R.drawable.loading_gallery))
                            .load(BitmapFactory.decodeResource(mContext.getResources(),
                                    mContext.getResources().getIdentifier("frame_s" + (position), "drawable", mContext.getPackageName())))
                            .into(myViewHolder.imgHolder);
                }


                break;

            case StaticValues.ADAPTER_TYPE_OVERLAYS:

                // Overlays follow the frame layout: btn_remove at position 0, then overlay_s plus
                // the position, starting at overlay_s1.
                if (position == 0) {
                    Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .placeholder(R.drawable.loading_gallery))
                            .load(BitmapFactory.decodeResource(mContext.getResources(),
                                    mContext.getResources().getIdentifier("btn_remove", "drawable", mContext.getPackageName())))
                            .into(myViewHolder.imgHolder);
                } else {
                    Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .placeholder(R.drawable.loading_gallery))
                            .load(BitmapFactory.decodeResource(mContext.getResources(),
                                    mContext.getResources().getIdentifier("overlay_s" + (position), "drawable", mContext.getPackageName())))
                            .into(myViewHolder.imgHolder);
                }


                break;

            // Filter items show the rendered preview mBitmaps[position], using the current crop as
            // the placeholder.
            case StaticValues.ADAPTER_TYPE_FILTERS:
                // The catch absorbs an IndexOutOfBoundsException when position is past the last
                // preview, for example after a run stopped early. In that case no request is made
                // and the holder keeps whatever it showed before.
                try {

                    // While a run is filling mBitmaps, binding is skipped entirely. onPostExecute
                    // calls notifyDataSetChanged afterwards, so every item is bound again once the
                    // previews exist.
                    if(allowBind) {

                        Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                .placeholder(new BitmapDrawable(mContext.getResources(), mBitmap)))
                                .load(mBitmaps.get(position))
                                .into(myViewHolder.imgHolder);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;


            // Stickers have no remove entry and start at index 0: sticker_0, sticker_1 and so on.
            case StaticValues.ADAPTER_TYPE_STICKERS:
                Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .placeholder(R.drawable.loading_gallery))
                        .load(BitmapFactory.decodeResource(mContext.getResources(),
                                mContext.getResources().getIdentifier("sticker_" + position, "drawable", mContext.getPackageName())))
                        .into(myViewHolder.imgHolder);
                break;
        }
    }



    @Override
    public int getItemCount() {
        // Counts come from string resources parsed with Integer.parseInt, so each must hold a
        // plain decimal number or a NumberFormatException follows. onBindViewHolder builds a
        // drawable name from every position below the count.
        switch (adapterType) {
            case StaticValues.ADAPTER_TYPE_HOME_BUTTONS:
                // Home buttons are fixed at 8, positions 0 to 7, matching btn_home_0 through
                // btn_home_7.
                return 8;
            case StaticValues.ADAPTER_TYPE_STICKERS:
                return Integer.parseInt(mContext.getString(R.string.numberOfStickers));
            case StaticValues.ADAPTER_TYPE_FILTERS:
                // The same resource also bounds the render loop in doInBackground, so item count
                // and preview list length come from one value.
                return Integer.parseInt(mContext.getString(R.string.numberOfFilters));
            case StaticValues.ADAPTER_TYPE_OVERLAYS:
                return Integer.parseInt(mContext.getString(R.string.numberOfOverlays));
            case StaticValues.ADAPTER_TYPE_FRAMES:
                return Integer.parseInt(mContext.getString(R.string.numberOfFrames));
            case StaticValues.ADAPTER_TYPE_PATTERNS:
                return Integer.parseInt(mContext.getString(R.string.numberOfPatterns));
            default:
                return 8;
        }
    }


    /**
     * Holds the single ImageView of item_collage_editor and turns its taps into adapter callbacks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgHolder;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgHolder = itemView.findViewById(R.id.imgHolder);
            // Only the image listens, so a tap elsewhere in the item view produces no callback.
            imgHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at tap time and can be RecyclerView.NO_POSITION (-1)
            // while the item is being removed or before layout. That value is passed on unchanged.
            mAdapterClickInterface.onAdapterClick(adapterType, getAdapterPosition());
        }
    }


    /**
     * Renders every filter preview from one crop on AsyncTask's background thread, reading and
     * writing the adapter's fields directly. onPostExecute runs back on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    class AsyncApplyFilter extends AsyncTask<Void, Void, ArrayList<Bitmap>>{

        /**
         * The crop to filter. When started from changeFilterBitmap it is the same object as
         * mBitmap.
         */
        Bitmap bitmap;

        public AsyncApplyFilter(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Runs on the UI thread before execute, so the background loop appends to a new, empty
            // list. Binds made after this point read the new list.
            mBitmaps = new ArrayList<>();
            // Set before execute is called, so from here on changeFilterBitmap and DestroyBitmaps
            // both see a run in progress.
            asyncFinished = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Ignores the parameter because it is the same mBitmaps object. Re-enables binding and
         * refreshes every item so the previews replace the placeholders, or, when DestroyBitmaps
         * came during the run, recycles them instead.
         */
        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            Log.e("CEA","AsyncFinished");

            // Both flags are reset before the branch, so the DestroyBitmaps call below passes its
            // in-progress check and recycles at once instead of deferring again.
            allowBind = true;
            asyncFinished = true;
            if (destroyRequested) {
                DestroyBitmaps();
            } else {
                notifyDataSetChanged();
            }
        }
        @Override
        protected ArrayList<Bitmap> doInBackground(Void... voids) {
            Log.e("CEA","AsyncStarted");
            // The bound is re-parsed from the string resource each iteration. destroyRequested is
            // checked before every filter, so a destroy request ends the loop once the filter
            // currently rendering finishes. With a count of N, numbers 0 to N-1 are rendered, and
            // any above 60 take the default case.
            for (int i=0;i<Integer.parseInt(mContext.getString(R.string.numberOfFilters)) && !destroyRequested;i++){
                // Appending in order keeps list index equal to filter number, which
                // onBindViewHolder relies on when it reads mBitmaps.get(position).
                mBitmaps.add(ApplyGPUImageFilter(bitmap,i));
            }

            // Returns the field's list itself, which onPostExecute does not use.
            return mBitmaps;
        }


        /**
         * Maps a filter number to one GPUImage filter, renders it over bitmap and returns the
         * result. Each case only configures the filter; the rendering happens once, after the
         * switch.
         */
        private Bitmap ApplyGPUImageFilter(Bitmap bitmap, int filter) {
            final GPUImage mGpuImage;


            // A new GPUImage is created for each call, on the background thread. setImage gives it
            // the source, and the filter chosen by the case is applied in the final render.
            mGpuImage = new GPUImage(mContext);
            mGpuImage.setImage(bitmap);

            switch (filter) {
                // Index 0 is not a preview but the btn_remove image, matching the remove entry
                // that frames and overlays show at position 0.
                case 0:
                    return BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.btn_remove);
                case 1:
                    // GPUImageFalseColorFilter takes two colors as red, green and blue components
                    // from 0 to 1, blending from the first color at luminance 0 to the second at
                    // luminance 1. Read the six values in argument order, not by the two columns:
                    // the first row plus the first value of the second row form the first color.
                    // Cases 1 to 13 and 40 to 45 use it, and cases 12 and 40 pass identical
                    // values.
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0.7f                    ,                               0f,
                                    0.6f                   ,                                0f,
                                    1f                   ,                                 0.92f)

                    );

                    break;

                case 2:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0.37f                    ,                               0f,
                                    1f                   ,                                0f,
                                    1f                   ,                                 0.7f)

                    );

                    break;

                case 3:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    1.0f                    ,                               0.6f,
                                    0.6f                   ,                                1f,
                                    1f                   ,                                 0.25f)

                    );

                    break;

                case 4:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0f                   ,                                 0.26f,
                                    0.8f                    ,                               1f,
                                    1f                   ,                                 0.25f)

                    );

                    break;

                case 5:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0.65f                    ,                               0f,
                                    0.52f                   ,                                1f,
                                    1f                   ,                                 0.25f)

                    );

                    break;

                case 6:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0.3f                  ,                                0f,
                                    0.53f                   ,                               1f,
                                    0.75f                 ,                                  0.51f)

                    );

                    break;

                case 7:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0.79f                    ,                               0.65f,
                                    0.43f                   ,                                1f,
                                    0.98f                 ,                                  0.83f)

                    );

                    break;

                case 8:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0f                    ,                               0f,
                                    0f                   ,                                0.66f,
                                    1f                   ,                                 0.04f)

                    );

                    break;

                case 9:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0f                  ,                                 0f,
                                    0f                   ,                                1f,
                                    0.36f                 ,                                  0.97f)

                    );

                    break;

                case 10:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0.16f                 ,                                 0.18f,
                                    0.21f                   ,                               0.99f,
                                    0.95f                   ,                               0.71f)

                    );

                    break;

                case 11:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0.81f                 ,                                 0.5f,
                                    0.71f                 ,                                 1f,
                                    0.93f                 ,                                  0.77f)

                    );

                    break;

                case 12:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    1f                 ,                                 0.99f,
                                    0.2f                 ,                                 0.57f,
                                    0.01f                 ,                                  0.42f)

                    );

                    break;

                case 13:
                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0.12f                 ,                                 1f,
                                    0f                 ,                                 0.26f,
                                    0.01f                 ,                                  0.57f)

                    );

                    break;

                case 14:
                    // Toon filter with threshold 0.2 and 150 quantization levels.
                    mGpuImage.setFilter(
                            new GPUImageToonFilter(0.2f,150)
                    );

                    break;

                case 15:
                    // Posterize with a single color level per channel.
                    mGpuImage.setFilter(
                            new GPUImagePosterizeFilter(1)
                    );

                    break;

                case 16:

                    // Tone-curve cases 16 to 24 and 46 to 60 each read a curve file from a raw
                    // resource found by name. The variable is declared in this case and reused by
                    // the later ones, because the whole switch body is one scope. A name with no
                    // raw resource makes getIdentifier return 0 and openRawResource throw
                    // Resources.NotFoundException, which nothing in doInBackground catches.
                    GPUImageToneCurveFilter gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("curve10" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 17:

                    // Same as case 16 with a different curve file; each of the following
                    // tone-curve cases differs only in the resource name.
                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("curve26" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 18:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("curve33" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 19:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("curve43" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 20:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("curve45" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 21:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("curve49" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 22:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("curve50" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 23:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("curve51" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 24:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("curve55" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 25:

                    mGpuImage.setFilter(
                            new GPUImageSketchFilter()
                    );
                    break;
                case 26:

                    mGpuImage.setFilter(
                            new GPUImageEmbossFilter(0.5f)
                    );
                    break;
                case 27:

                    // The lookup filter maps each pixel's color through a lookup-table image
                    // decoded from drawables. Like the tone-curve variable, it is declared in case
                    // 27 and reused in case 28.
                    GPUImageLookupFilter gpuImageLookupFilter = new GPUImageLookupFilter();
                    gpuImageLookupFilter.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lookup_amatorka_c));

                    mGpuImage.setFilter(
                            gpuImageLookupFilter
                    );
                    break;
                case 28:

                    gpuImageLookupFilter = new GPUImageLookupFilter();
                    gpuImageLookupFilter.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lookup_amatorka_y));

                    mGpuImage.setFilter(
                            gpuImageLookupFilter
                    );
                    break;
                case 29:

                    mGpuImage.setFilter(
                            new GPUImageGaussianBlurFilter(4.5f)
                    );
                    break;

                case 30:

                    mGpuImage.setFilter(
                            new GPUImagePixelationFilter()
                    );
                    break;

                case 31:

                    mGpuImage.setFilter(
                            new GPUImageBrightnessFilter(-0.2f)
                    );
                    break;

                case 32:

                    mGpuImage.setFilter(
                            new GPUImageBrightnessFilter(0.3f)
                    );
                    break;

                case 33:

                    mGpuImage.setFilter(
                            new GPUImageBrightnessFilter(0.5f)
                    );
                    break;

                case 34:

                    mGpuImage.setFilter(
                            new GPUImageBrightnessFilter(0.7f)
                    );
                    break;

                case 35:

                    mGpuImage.setFilter(
                            new GPUImageSobelEdgeDetectionFilter()
                    );
                    break;

                case 36:

                    mGpuImage.setFilter(
                            new GPUImageRGBFilter(0.51373f,0.88235f,0.80784f)
                    );
                    break;

                case 37:

                    mGpuImage.setFilter(
                            new GPUImageRGBFilter(0.66667f,0.70980f,0.72941f)
                    );
                    break;

                case 38:

                    mGpuImage.setFilter(
                            new GPUImageRGBFilter(0.98824f,0.76471f,0.64314f)
                    );
                    break;

                case 39:

                    mGpuImage.setFilter(
                            new GPUImageColorInvertFilter()
                    );
                    break;

                case 40:

                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    1f                 ,                                 0.99f,
                                    0.2f                 ,                                 0.57f,
                                    0.01f                 ,                                  0.42f)

                    );
                    break;

                case 41:

                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0.46f                 ,                                 0.63f,
                                    1f                 ,                                 0.57f,
                                    0.01f                 ,                                  0.42f)

                    );
                    break;

                case 42:

                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0f                 ,                                 1f,
                                    0.95f                 ,                                 0.26f,
                                    0.01f                 ,                                  0.57f)

                    );
                    break;

                case 43:

                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0.44f                 ,                                 1f,
                                    0.4f                 ,                                 0.01f,
                                    0.57f                 ,                                  0.5f)

                    );
                    break;

                case 44:

                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    0.88f                 ,                                 1f,
                                    0.22f                 ,                                 0.72f,
                                    0.44f                 ,                                  0)

                    );
                    break;

                case 45:

                    mGpuImage.setFilter(
                            new GPUImageFalseColorFilter(
                                    1f                 ,                                 1f,
                                    1f                 ,                                 0,
                                    0                 ,                                  0)

                    );
                    break;

                case 46:

                    // The new_curve01 to new_curve15 resources follow the same tone-curve pattern
                    // as cases 16 to 24.
                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve01" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 47:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve02" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 48:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve03" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 49:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve04" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 50:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve05" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 51:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve06" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 52:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve07" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 53:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve08" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 54:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve09" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 55:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve10" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 56:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve11" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 57:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve12" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 58:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve13" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 59:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve14" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                case 60:

                    gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(
                            mContext.getResources().openRawResource(mContext.getResources().getIdentifier("new_curve15" , "raw", mContext.getPackageName())));

                    mGpuImage.setFilter(
                            gpuImageToneCurveFilter
                    );
                    break;

                default:
                    // A number without a case returns the input crop itself, the same object as
                    // mBitmap, not a new bitmap.
                    return bitmap;
            }

            // Renders synchronously on this background thread and returns the filtered bitmap that
            // the loop adds to mBitmaps.
            return mGpuImage.getBitmapWithFilterApplied();
        }


    }


    /**
     * Lets callers check whether a preview run is still active, since changeFilterBitmap quietly
     * ignores a new bitmap while this returns false.
     */
    public boolean isAsyncFinished(){
        return asyncFinished;
    }

    /**
     * Scales bitmap so its shorter side lands at about 210 pixels, takes the centered 200 by 200
     * square as mBitmap, and starts a background run that renders every preview from that crop.
     */
    public void changeFilterBitmap(Bitmap bitmap){

        // A null bitmap, or a run already in progress, makes the call do nothing and nothing
        // retries it later. The picker then keeps its previews of the previous image.
        if(bitmap!=null && asyncFinished) {

            // Set before the run starts, so filter items stop binding while the new list fills;
            // onPostExecute sets it back to true.
            allowBind = false;

            // For a 1000 by 500 image the scale is max(0.21, 0.42) = 0.42, giving 420 by 210.
            float nScale = CheckDimensions(bitmap.getWidth(),bitmap.getHeight(),210, 210);
            // The int cast truncates, so a scaled side can come out a pixel under 210; the crop
            // below needs only 200.
            int newWidth = (int) (bitmap.getWidth() * nScale);
            int newHeight = (int) (bitmap.getHeight() * nScale);

            try {
                // Passing false for filter asks for nearest-neighbour sampling rather than
                // bilinear.
                mBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

                int sx,sy;

                // The offsets center the 200 by 200 window. For 420 by 210, sx = (420 - 200) / 2 =
                // 110 and sy = (210 - 200) / 2 = 5. A side of 200 or less keeps an offset of 0.
                sx = 0;sy = 0;

                if (mBitmap.getWidth() > 200) {
                    sx = (mBitmap.getWidth() - 200) / 2;
                }
                if (mBitmap.getHeight() > 200) {
                    sy = (mBitmap.getHeight() - 200) / 2;
                }

                // createBitmap throws IllegalArgumentException when the scaled bitmap is narrower
                // or shorter than 200. The catch below logs it, no run starts, and mBitmap holds
                // the scaled but uncropped image.
                mBitmap = Bitmap.createBitmap(mBitmap, sx, sy, 200,200);

                // The task is created here on the UI thread, which AsyncTask requires, and its
                // constructor marks the run as started before execute.
                AsyncApplyFilter asyncApplyFilter = new AsyncApplyFilter(mBitmap);
                // execute uses AsyncTask's default serial executor, so runs started from several
                // adapters queue one behind another.
                asyncApplyFilter.execute();


            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the scale that makes the image cover a maxWidth by maxHeight box, so the shorter
     * side matches the box and the longer side overflows. In every branch the result equals the
     * larger of the two ratios.
     */
    private float CheckDimensions(int width, int height, int maxWidth, int maxHeight){
        float nScale = 1;

        // Both sides fill the box, so the image scales down: 1000 by 500 in a 210 box gives 0.42.
        if(width >= maxWidth && height >= maxHeight){
            nScale = Math.max((float)maxWidth / width, (float)maxHeight / height);
        }else if(width <= maxWidth && height <= maxHeight){
            // Both sides fit within the box, so the image scales up: 100 by 50 gives max(2.1, 4.2)
            // = 4.2, which is 420 by 210.
            nScale = Math.max((float)maxWidth / width, (float)maxHeight / height);
        }else if(width > maxWidth){
            // Only the width exceeds the box, so the height ratio, which is above 1, is the
            // larger: 300 by 100 gives 2.1, which is 630 by 210.
            nScale = (float)maxHeight / height;
        }else{
            // Only the height exceeds the box: 100 by 300 gives 210 / 100 = 2.1, which is 210 by
            // 630.
            nScale = (float)maxWidth / width;
        }

        return nScale;
    }

    /**
     * Recycles the crop and every preview, including the remove icon at index 0. None of them may
     * be drawn afterwards, so call this only once the list is no longer shown. During a filter run
     * it leaves them to the run's end. An exception partway through leaves the remaining bitmaps
     * unrecycled. System.gc is only a hint to the runtime.
     */
    public void DestroyBitmaps() {
        // During a run only the flag is set. The loop in doInBackground sees it, and onPostExecute
        // calls back here after asyncFinished is true again.
        if (!asyncFinished) {
            destroyRequested = true;
            return;
        }
        try {
            // mBitmap is set to null, so a second call skips it.
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }

            // List entries are recycled but not removed, so a repeated call recycles them again;
            // recycle does nothing for an already recycled bitmap, including an entry that is the
            // crop itself.
            for(Bitmap item : mBitmaps){
                if(item != null) {
                    item.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

}
