/*
 * Lets the user fill every slot of a chosen collage layout with a photo, picked from the device
 * gallery or taken with the camera, and then opens CollageEditorActivity. onCreate starts two
 * background tasks. One draws a small preview image for each collage slot and builds
 * PhotoPreviewAdapter from them. The other groups MediaStore images by folder for the folder list.
 * A single RecyclerView switches between that folder list and a 3-column grid of one folder's
 * photos, and picking a photo fills a slot. Next and Back may first show an interstitial, and the
 * next flag tells interstitialClosed which action to resume. A camera photo and filled slots that
 * survive process recreation wait in restoredImages and cameraPhoto until the preview adapter
 * exists.
 */
package com.belmebex.photocollagetest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.belmebex.photocollagetest.adapters.GalleryAdapter;
import com.belmebex.photocollagetest.adapters.GalleryItemsAdapter;
import com.belmebex.photocollagetest.adapters.PhotoPreviewAdapter;
import com.belmebex.photocollagetest.collage.CollageJSONParser;
import com.belmebex.photocollagetest.collage.CollageMaskBitmapHolder;
import com.belmebex.photocollagetest.collage.CollagePartObject;
import com.belmebex.photocollagetest.helper.GalleryItem;
import com.belmebex.photocollagetest.helper.ImageHelper;
import com.belmebex.photocollagetest.helper.SelectedImagesHelper;
import com.belmebex.photocollagetest.helper.StaticValues;
import com.belmebex.photocollagetest.helper.ThaliaAdManager;
import com.belmebex.photocollagetest.interfaces.AdapterClickInterface;
import com.belmebex.photocollagetest.interfaces.AsyncReadFilesFinished;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the callback target for the gallery task, both gallery adapters, its own buttons, and
 * the ad manager's interstitial and banner events.
 */
public class ChoosePhotosActivity extends Activity implements AsyncReadFilesFinished, AdapterClickInterface, View.OnClickListener, ThaliaAdManager.OnInterstitialClosed, ThaliaAdManager.BannerListenerInterface {
    TextView txtGalleryTitle;

    /**
     * Holds one entry per image folder. It stays null until the gallery task finishes, so folder
     * and photo clicks depend on that task having completed.
     */
    ArrayList<GalleryItem> mGalleryItems;
    GalleryItemsAdapter mGalleryItemsAdapter;
    RecyclerView recyclerView, recyclerPreview;
    /**
     * Index into mGalleryItems of the folder whose grid is shown; photo picks resolve their
     * position against this folder's path list.
     */
    private int currentFolder;

    PhotoPreviewAdapter photoPreviewAdapter;

    ProgressDialog mProgressDialog;
    Toast mToast;

    /**
     * Comes from the launching intent and defaults to 0. A value of 0 builds the slots from parsed
     * collage JSON parts; any other value builds them from CollageMaskBitmapHolder masks.
     */
    private int collageType;

    /**
     * Picks the layout within the collage type; it is passed to the preview task and forwarded to
     * the editor.
     */
    private int index;

    /**
     * Absolute path of the file the camera app is asked to write. It is kept in instance state so
     * onActivityResult can still find it after recreation.
     */
    String selectedPath;

    /**
     * The system may end this process while the camera app is open. The filled slots and a photo
     * taken meanwhile wait here until the recreated screen's preview task has built the slots.
     */
    String[] restoredImages;
    /**
     * Camera photo returned before the preview adapter was built; onPostExecute applies it after
     * the restored slots are copied.
     */
    String cameraPhoto;

    AdView Banner;
    RelativeLayout BannerHolder;

    /**
     * galleryAdapterActive is true while the folder list is shown and false in a folder's grid,
     * and Back uses it to choose between finishing and returning to the list. next records whether
     * Next (true) or Back (false) asked for the interstitial.
     */
    boolean galleryAdapterActive = true, next = false;

    /**
     * Closes this screen when the local StaticValues.SEND_DESTROY_BROADCAST arrives; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // The banner, if one was created, follows the activity lifecycle: destroyed here, paused
        // in onPause, resumed in onResume.
        if (Banner != null) {
            Banner.destroy();
        }
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onPause() {
        if (Banner != null) {
            Banner.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Banner != null) {
            Banner.resume();
        }
    }

    @Override
    public void bannerLoaded(boolean bannerLoaded) {
        if (bannerLoaded) {
            if (BannerHolder != null && Banner != null) {
                // Clearing the holder first detaches the banner if an earlier call already added
                // it, since a view can have only one parent.
                BannerHolder.removeAllViews();
                BannerHolder.addView(Banner);
                BannerHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photos);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(StaticValues.SEND_DESTROY_BROADCAST));

        BannerHolder = findViewById(R.id.BannerHolder);
        Banner = ThaliaAdManager.getInstance().createBanner(this, this);

        collageType = getIntent().getIntExtra("collageType", 0);

        // For JSON-based layouts the collage definitions are parsed before the tasks start.
        if (collageType == 0) {
            CollageJSONParser.getInstance().parseCollageJSON(ChoosePhotosActivity.this);
        }

        index = getIntent().getIntExtra("index", 0);
        // On a first launch, restoredImages stays null and selectedPath stays unset.
        if (savedInstanceState != null) {
            selectedPath = savedInstanceState.getString("selectedPath");
            restoredImages = savedInstanceState.getStringArray("selectedImages");
        }
        // Both tasks deliver results through onPostExecute on the main thread, which runs only
        // after onCreate returns, so the RecyclerView fields assigned below are set by then.
        new AsyncPrepareCollagePreviewBitmaps(this, collageType, index).execute();
        new AsyncGetGalleryItemsHelper(this).execute();

        txtGalleryTitle = findViewById(R.id.txtTittle);
        txtGalleryTitle.setText(getString(R.string.photos));

        // This RecyclerView is shared by the folder list and the photo grid; each switch installs
        // a new layout manager and adapter.
        recyclerView = findViewById(R.id.recyclerGallery);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ChoosePhotosActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerPreview = findViewById(R.id.recyclerPreview);
        LinearLayoutManager previewLayoutManager = new LinearLayoutManager(ChoosePhotosActivity.this);
        previewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerPreview.setLayoutManager(previewLayoutManager);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        findViewById(R.id.imgCamera).setOnClickListener(this);
        findViewById(R.id.imgNext).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedPath", selectedPath);
        // Saves the adapter's slot paths when it exists. Otherwise it saves the restored paths
        // still waiting, so a second recreation before the preview task finishes keeps them.
        outState.putStringArray("selectedImages", photoPreviewAdapter != null ? photoPreviewAdapter.GetSelectedImages() : restoredImages);
    }

    @Override
    public void onReadFilesFinish(ArrayList<GalleryItem> galleryItems) {
        mGalleryItems = galleryItems;

        SetGalleryAdapter();
    }

    private void SetGalleryAdapter() {
        // Fades the list out over 150 ms, swaps in a vertical GalleryAdapter of folders, then
        // fades it back in. galleryAdapterActive flips only once the fade-out ends.
        recyclerView.animate().alpha(0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                galleryAdapterActive = true;

                txtGalleryTitle.setText(getString(R.string.photos));

                LinearLayoutManager layoutManager = new LinearLayoutManager(ChoosePhotosActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new GalleryAdapter(mGalleryItems, ChoosePhotosActivity.this, ChoosePhotosActivity.this));

                recyclerView.animate().alpha(1f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
    }

    @Override
    public void onAdapterClick(int type, int position) {
        // Type -1 is handled as a photo pick, where position indexes the current folder's paths.
        // Any other type treats position as a folder index and animates to that folder's grid.
        if (type == -1) {
            photoPreviewAdapter.SetSelectedImage(mGalleryItems.get(currentFolder).getGalleryFolderPaths().get(position));
        } else {
            // Set before the fade so the end callback reads the new folder for both the title and
            // the grid.
            currentFolder = position;

            recyclerView.animate().alpha(0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    galleryAdapterActive = false;

                    txtGalleryTitle.setText(mGalleryItems.get(currentFolder).getGalleryFolderDisplay());

                    mGalleryItemsAdapter = new GalleryItemsAdapter(mGalleryItems.get(currentFolder).getGalleryFolderPaths(), ChoosePhotosActivity.this, ChoosePhotosActivity.this);

                    // Photos of a folder are shown three per row.
                    GridLayoutManager manager = new GridLayoutManager(ChoosePhotosActivity.this, 3);

                    recyclerView.setLayoutManager(manager);
                    recyclerView.setAdapter(mGalleryItemsAdapter);

                    recyclerView.animate().alpha(1f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onAdapterLongClick(int type, int position) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgNext:
                // Set before asking for the interstitial so that, if an ad is shown,
                // interstitialClosed resumes the Next path.
                next = true;
                // Check if we want to show an interstitial
                if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), ChoosePhotosActivity.this)) {

                    // With no adapter yet, the loop runs over an empty array and the flag stays
                    // false.
                    boolean allImagesSelected = photoPreviewAdapter != null;

                    // An empty string marks a preview slot that has no image yet. Until the
                    // preview task has built the slots, none is filled.
                    for (String s : allImagesSelected ? photoPreviewAdapter.GetSelectedImages() : new String[0]) {
                        if (s.length() == 0) {
                            allImagesSelected = false;
                            break;
                        }
                    }

                    if (allImagesSelected) {
                        // The paths travel through the SelectedImagesHelper singleton; the intent
                        // carries only the layout index and type.
                        SelectedImagesHelper.getInstance().setSelectedImages(photoPreviewAdapter.GetSelectedImages());

                        Intent intent = new Intent(ChoosePhotosActivity.this, CollageEditorActivity.class);
                        intent.putExtra("index", index);
                        intent.putExtra("collageType", collageType);
                        startActivity(intent);
                    } else {
                        // Cancelling the previous toast keeps repeated taps from queuing messages.
                        if (mToast != null)
                            mToast.cancel();
                        mToast = Toast.makeText(ChoosePhotosActivity.this, getString(R.string.select_all_images_first), Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                }

                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgCamera:
                // The camera is refused until the slots exist and while every slot is already
                // filled.
                if (photoPreviewAdapter == null || photoPreviewAdapter.AllImagesSelected()) {
                    Toast.makeText(this, getString(R.string.max_images_selected), Toast.LENGTH_SHORT).show();
                } else {
                    OpenCamera();
                }
                break;
        }
    }

    /**
     * placement is not used; the branch depends only on which button set next.
     */
    @Override
    public void interstitialClosed(int placement) {
        // Repeats the Next or Back action that was waiting on the ad, chosen by the next flag.
        if (next) {
            Log.e("ThaliaAdManager", "Interstitial: Next");
            boolean allImagesSelected = photoPreviewAdapter != null;

            for (String s : allImagesSelected ? photoPreviewAdapter.GetSelectedImages() : new String[0]) {
                if (s.length() == 0) {
                    allImagesSelected = false;
                    break;
                }
            }

            if (allImagesSelected) {
                SelectedImagesHelper.getInstance().setSelectedImages(photoPreviewAdapter.GetSelectedImages());

                Intent intent = new Intent(ChoosePhotosActivity.this, CollageEditorActivity.class);
                intent.putExtra("index", index);
                intent.putExtra("collageType", collageType);
                startActivity(intent);
            } else {
                Toast.makeText(ChoosePhotosActivity.this, getString(R.string.select_all_images_first), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e("ThaliaAdManager", "Interstitial: Back");
            // In a folder's grid, Back returns to the folder list instead of closing the screen.
            if (galleryAdapterActive) {
                finish();
            } else {
                SetGalleryAdapter();
            }
        }
    }

    /**
     * Queries MediaStore for each image's file path and bucket name, newest first by DATE_TAKEN.
     * Folders appear in the order of their newest photo, and paths within a folder stay newest
     * first. For example, rows A/1, B/2, A/3 give [A: 1, 3], [B: 2]. Runs on the gallery task's
     * background thread.
     */
    public ArrayList<GalleryItem> GetGalleryItemsPhoto() {
        ArrayList<GalleryItem> galleryItems = new ArrayList<>();
        Uri allImagesuri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = ChoosePhotosActivity.this.getContentResolver()
                .query(allImagesuri, projection,
                        null,
                        null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // A null cursor yields an empty list.
        if (cursor != null) {
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String absolutePathOfImage = cursor.getString(column_index_data);
                // Images with no bucket, such as files in the storage root, share a folder with
                // an empty name.
                String folderName = cursor.getString(column_index_folder_name) == null ? "" : cursor.getString(column_index_folder_name);

                Log.e("Column", absolutePathOfImage);
                Log.e("Folder", folderName);

                boolean hasItem = false;
                int i = 0;

                // Linear search by folder name; on a match, i is left at that folder's index for
                // the branch below.
                for (; i < galleryItems.size(); i++) {
                    if (galleryItems.get(i).getGalleryFolder().equals(folderName)) {
                        hasItem = true;
                        break;
                    }
                }

                if (hasItem) {
                    // Copies the folder's list, appends the path and stores the copy back on the
                    // item.
                    ArrayList<String> folderPaths = new ArrayList<>(galleryItems.get(i).getGalleryFolderPaths());
                    folderPaths.add(absolutePathOfImage);
                    galleryItems.get(i).setGalleryFolderPaths(folderPaths);
                } else {
                    // Only the first image seen for a folder is checked on disk. If that file is
                    // missing, no folder is created, and the next image from the same bucket goes
                    // through the same check.
                    File file = new File(absolutePathOfImage);
                    if (file.exists()) {
                        ArrayList<String> folderPaths = new ArrayList<>();
                        folderPaths.add(absolutePathOfImage);

                        GalleryItem galleryItem = new GalleryItem();
                        galleryItem.setGalleryFolder(folderName);
                        galleryItem.setGalleryFolderPaths(folderPaths);
                        galleryItems.add(galleryItem);
                    }
                }
            }
            cursor.close();
        }
        return galleryItems;
    }

    @Override
    public void onBackPressed() {
        // Cleared so that an interstitial shown for Back resumes the Back path when closed.
        next = false;
        if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), ChoosePhotosActivity.this)) {
            if (galleryAdapterActive) {
                finish();
            } else {
                SetGalleryAdapter();
            }
        }
    }

    private void OpenCamera() {
        if (hasCamera(this)) {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imageFile = ImageHelper.createImageFile();
            selectedPath = imageFile.getAbsolutePath();
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, getString(R.string.app_id_string), imageFile);
            } else {
                imageUri = Uri.fromFile(imageFile);
            }
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            // The same request code is matched in onActivityResult.
            startActivityForResult(captureIntent, 12345);
        } else {
            Toast.makeText(this, "Device has no camera!", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean hasCamera(Context context) {
        // Reports whether the device declares the camera feature.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results go straight to super.
        if (requestCode == 12345) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // If the screen was recreated and the preview task has not finished, the photo
                    // is held until onPostExecute applies it.
                    if (photoPreviewAdapter == null) {
                        cameraPhoto = selectedPath;
                    } else {
                        photoPreviewAdapter.SetSelectedImage(selectedPath);
                    }
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();

                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("StaticFieldLeak")
    class AsyncPrepareCollagePreviewBitmaps extends AsyncTask<Void, Void, ArrayList<String>> {

        int collageType, index;
        Context mContext;

        /**
         * Reused by every composeRoundedRectPath call, so each returned path must be drawn before
         * the next call.
         */
        Path path = new Path();

        public AsyncPrepareCollagePreviewBitmaps(Context context, int collageType, int index) {
            this.collageType = collageType;
            this.index = index;
            this.mContext = context;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            ArrayList<String> previewBitmaps = new ArrayList<>();
            // For each slot x, the slot is filled white, a frame is drawn around the bitmap, and
            // every other slot is outlined in the collage color.
            if (collageType == 0) {
                CollageJSONParser.getInstance().parseCollageJSON(mContext);

                Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                Paint border = new Paint();
                Paint fill = new Paint();

                border.setColor(getResources().getColor(R.color.collage_color));
                border.setStyle(Paint.Style.STROKE);
                border.setStrokeWidth(5);
                border.setAntiAlias(true);
                border.setDither(true);

                fill.setColor(Color.WHITE);
                fill.setStyle(Paint.Style.FILL);
                fill.setAntiAlias(true);
                fill.setDither(true);

                ArrayList<CollagePartObject> collagePartObjects = CollageJSONParser.getInstance().parseSelectedCollageJSON(index);

                for (int x = 0; x < collagePartObjects.size(); x++) {
                    // The shared bitmap is cleared to transparent so no earlier slot's preview
                    // remains.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    for (int i = 0; i < collagePartObjects.size(); i++) {
                        // Part sizes scale by 200. For example, width 0.5 gives 100 px, and a
                        // point at (1, 0.5) on a part of height 0.5 becomes (100, 50). An x of 0.5
                        // then shifts it by 100 to (200, 50).
                        int targetWidth = (int) (collagePartObjects.get(i).getWidth() * 200f);
                        int targetHeight = (int) (collagePartObjects.get(i).getHeight() * 200f);

                        ArrayList<PointF> points = new ArrayList<PointF>();
                        for (CollagePartObject.Point point : collagePartObjects.get(i).getPoints()
                        ) {
                            points.add(new PointF(point.getX() * targetWidth, point.getY() * targetHeight));
                        }
                        if (i == x) {
                            canvas.drawPath(composeRoundedRectPath(points, (int) (collagePartObjects.get(i).getX() * 200f), (int) (collagePartObjects.get(i).getY() * 200f)), fill);
                        }

                    }

                    // Two 5 px strokes at insets 0 and 2 form a thicker frame, since a stroke
                    // straddles its rectangle's edge and half of the outer one falls outside the
                    // bitmap.
                    canvas.drawRect(0, 0, 200f, 200f, border);
                    canvas.drawRect(2, 2, 198f, 198f, border);

                    for (int i = 0; i < collagePartObjects.size(); i++) {
                        int targetWidth = (int) (collagePartObjects.get(i).getWidth() * 200f);
                        int targetHeight = (int) (collagePartObjects.get(i).getHeight() * 200f);

                        ArrayList<PointF> points = new ArrayList<PointF>();
                        for (CollagePartObject.Point point : collagePartObjects.get(i).getPoints()
                        ) {
                            points.add(new PointF(point.getX() * targetWidth, point.getY() * targetHeight));
                        }
                        if (i != x) {
                            canvas.drawPath(composeRoundedRectPath(points, (int) (collagePartObjects.get(i).getX() * 200f), (int) (collagePartObjects.get(i).getY() * 200f)), border);
                        }
                    }

                    // Saved inside the loop, before the next slot clears the shared bitmap.
                    previewBitmaps.add(ImageHelper.saveBitmapAppFolder(bitmap, mContext, "collage_preview" + x + ".png"));
                }

                bitmap.recycle();
            } else {
                // For mask-based layouts, each mask is scaled to 200x200 and drawn white, since
                // SRC_IN keeps the mask's alpha with the filter color. The layout drawable is then
                // drawn on top tinted in the collage color, giving one preview per mask.
                Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                Paint paint = new Paint();

                // The layout drawable is looked up by resource name, built from "collages_" and
                // the layout index.
                Bitmap previewOverlay = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                        mContext.getResources().getIdentifier("collages_" + index, "drawable", mContext.getPackageName())), 200, 200, true);
                try {
                    for (int i = 0; i < CollageMaskBitmapHolder.getInstance().getAllMaskBitmapsAndRect().size(); i++) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                        paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(Bitmap.createScaledBitmap(CollageMaskBitmapHolder.getInstance().getAllMaskBitmapsAndRect().get(i).getBitmap(), 200, 200, true), 0, 0, paint);

                        paint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.collage_color), PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(previewOverlay, 0, 0, paint);

                        previewBitmaps.add(ImageHelper.saveBitmapAppFolder(bitmap, mContext, "collage_preview" + i + ".png"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bitmap.recycle();
            }

            return previewBitmaps;
        }

        @Override
        protected void onPostExecute(ArrayList<String> stringArrayList) {
            super.onPostExecute(stringArrayList);

            // Builds the slot adapter from the preview paths, then writes any restored slot paths
            // into the array GetSelectedImages returns. The count is capped at the slot count, so
            // 4 restored paths for a 3-slot layout copy only 3.
            photoPreviewAdapter = new PhotoPreviewAdapter(stringArrayList, ChoosePhotosActivity.this);
            if (restoredImages != null) {
                System.arraycopy(restoredImages, 0, photoPreviewAdapter.GetSelectedImages(), 0, Math.min(restoredImages.length, stringArrayList.size()));
            }
            recyclerPreview.setAdapter(photoPreviewAdapter);
            // Applied after the restored paths so the copy above does not overwrite it.
            if (cameraPhoto != null) {
                photoPreviewAdapter.SetSelectedImage(cameraPhoto);
            }
        }

        /**
         * Joins the points with straight segments, shifts them by the slot's pixel offset and
         * closes the shape. It needs at least one point, since it reads the first point
         * unconditionally.
         */
        private Path composeRoundedRectPath(ArrayList<PointF> points, int offX, int offY) {
            path.reset();

            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }

            path.offset(offX, offY);
            path.close();

            return path;
        }
    }

    @SuppressLint("StaticFieldLeak")
    class AsyncGetGalleryItemsHelper extends AsyncTask<Void, Void, ArrayList<GalleryItem>> {

        private AsyncReadFilesFinished mAsyncReadFilesFinished;

        @Override
        protected ArrayList<GalleryItem> doInBackground(Void... voids) {
            return GetGalleryItemsPhoto();
        }

        @Override
        protected void onPostExecute(ArrayList<GalleryItem> galleryItems) {
            super.onPostExecute(galleryItems);
            mAsyncReadFilesFinished.onReadFilesFinish(galleryItems);
        }

        AsyncGetGalleryItemsHelper(AsyncReadFilesFinished readFilesFinished) {
            mAsyncReadFilesFinished = readFilesFinished;
        }
    }
}
