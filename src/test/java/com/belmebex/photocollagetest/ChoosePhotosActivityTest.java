/*
 * Robolectric tests of the photo chooser, backed by a fake media store. Before each test
 * MediaStoreRows is registered under the media store authority and the public folders are placed
 * in external storage. galleryPhoto then writes a one-colour JPEG under DCIM and adds its row, so
 * the activity's gallery query finds it. launch waits until the folder list and the slot previews
 * have adapters, and the helpers reach into those two recycler views by row or adapter position.
 * The tests cover part previews, folder browsing, filling and emptying slots, camera capture
 * including a recreated screen, the Next gate, the collage JSON parser and how photos are grouped
 * by folder.
 */
package com.belmebex.photocollagetest;

import static com.belmebex.photocollagetest.TestSupport.addToGallery;
import static com.belmebex.photocollagetest.TestSupport.click;
import static com.belmebex.photocollagetest.TestSupport.idleFor;
import static com.belmebex.photocollagetest.TestSupport.waitUntil;
import static com.belmebex.photocollagetest.TestSupport.writePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmebex.photocollagetest.adapters.GalleryAdapter;
import com.belmebex.photocollagetest.adapters.PhotoPreviewAdapter;
import com.belmebex.photocollagetest.collage.CollageJSONParser;
import com.belmebex.photocollagetest.collage.CollagePartObject;
import com.belmebex.photocollagetest.helper.GalleryItem;
import com.belmebex.photocollagetest.helper.SelectedImagesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChoosePhotosActivityTest {

    /**
     * The device's media store: the rows the test adds, served for the columns asked for and in
     * the order asked for ("column [DESC]").
     */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Synchronized, and query copies it before sorting, so sorting never reorders the stored
         * rows.
         */
        private final List<ContentValues> rows = Collections.synchronizedList(new ArrayList<ContentValues>());

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<ContentValues> sorted = new ArrayList<>(rows);
            if (sortOrder != null) {
                // "column DESC" splits into the column and the direction, and every row must hold
                // a number in that column. Dates 3000, 1000 and 2000 sort to 1000, 2000, 3000, and
                // DESC reverses that to 3000, 2000, 1000.
                String[] order = sortOrder.split(" ");
                sorted.sort((a, b) -> Long.compare(a.getAsLong(order[0]), b.getAsLong(order[0])));
                if (order.length > 1 && order[1].equalsIgnoreCase("DESC")) {
                    Collections.reverse(sorted);
                }
            }
            // Only the requested columns are served, in the requested order; a column a row lacks
            // gives a null cell.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : sorted) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            // Ids are 1-based row counts; delete removes nothing, so each id stays unique.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The external storage root, shared by galleryPhoto and the public directories set below.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    /** The phone's media store, and its public Pictures folder inside its external storage. */
    @Before
    public void device() throws Exception {
        TestSupport.forgetFileProviderRoots();
        // MediaStore URIs resolve through this authority, so the activity's gallery and camera
        // queries reach MediaStoreRows.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        // Places the public folders, Pictures among them, under storage; the camera tests check
        // that saved photos land in Pictures.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
    }

    /** Started as the chooser starts it; returns once the previews and the folder list are shown. */
    private static ChoosePhotosActivity launch(Intent intent) {
        ChoosePhotosActivity activity = Robolectric.buildActivity(ChoosePhotosActivity.class, intent).setup().get();
        // Checking for GalleryAdapter also rules out a null adapter. The short idle lets the first
        // layout settle before the test reads child views.
        waitUntil(() -> gallery(activity).getAdapter() instanceof GalleryAdapter && previews(activity).getAdapter() != null);
        idleFor(300);
        return activity;
    }

    private static ChoosePhotosActivity launch(int index, int collageType) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), ChoosePhotosActivity.class)
                .putExtra("index", index).putExtra("collageType", collageType));
    }

    private static RecyclerView gallery(Activity activity) {
        return activity.findViewById(R.id.recyclerGallery);
    }

    private static RecyclerView previews(Activity activity) {
        return activity.findViewById(R.id.recyclerPreview);
    }

    private static PhotoPreviewAdapter slots(Activity activity) {
        return (PhotoPreviewAdapter) previews(activity).getAdapter();
    }

    private static View slotDelete(Activity activity, int slot) {
        // Gives null if that position is not laid out yet, so callers idle first.
        return previews(activity).findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.imgDelete);
    }

    private static String rowText(Activity activity, int row, int id) {
        // Child index, not adapter position; the two agree only while the list is scrolled to its
        // top.
        return ((TextView) gallery(activity).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void openFolder(Activity activity, int row) {
        // The row's holder takes the click; the 400 ms idle lets the list switch to the folder's
        // photos.
        click(gallery(activity).getChildAt(row).findViewById(R.id.constraintHolder));
        idleFor(400);
    }

    private static void tapImage(Activity activity, int position) {
        click(gallery(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgIcon));
        idleFor(50);
    }

    private static Bitmap preview(Activity activity, int part) {
        // The activity writes one PNG per part into its files folder, named by part index.
        File file = new File(activity.getFilesDir(), "collage_preview" + part + ".png");
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** A preview is white in its own part (centres given as x, y pairs on the 200 px tile) only. */
    private static void assertPreviewsFill(Activity activity, int[][] centres) {
        // For a two-part collage, preview 0 must be white at (50, 100) and not at (150, 100), and
        // preview 1 the reverse.
        for (int part = 0; part < centres.length; part++) {
            Bitmap preview = preview(activity, part);
            assertEquals(200, preview.getWidth());
            for (int other = 0; other < centres.length; other++) {
                int pixel = preview.getPixel(centres[other][0], centres[other][1]);
                assertEquals("preview " + part + " at part " + other, part == other, pixel == Color.WHITE);
            }
        }
    }

    /** Equal but for JPEG's rounding. */
    private static boolean near(int expected, int actual) {
        // Each channel may differ by up to 7; alpha is ignored.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }

    private String galleryPhoto(String folder, String name, int color, long dateTaken) throws Exception {
        // dateTaken is what the media store sorts on, and so what orders folders and photos.
        String path = writePhoto(new File(storage, "DCIM/" + folder), name, color);
        addToGallery(path, folder, dateTaken);
        return path;
    }

    @Test
    public void previewsShowEachPartOfAPredefinedAndOfACustomCollage() {
        // Predefined collage 1 has two parts side by side, so their centres are in the left and
        // right halves.
        ChoosePhotosActivity predefined = launch(1, 0);
        assertEquals(2, slots(predefined).getItemCount());
        assertEquals(2, previews(predefined).getChildCount());
        assertPreviewsFill(predefined, new int[][]{{50, 100}, {150, 100}});

        Intent chooser = new Intent(RuntimeEnvironment.getApplication(), ChooseCollageActivity.class).putExtra("collageType", 1);
        ChooseCollageActivity choose = Robolectric.buildActivity(ChooseCollageActivity.class, chooser).setup().get();
        // Custom tile 4 needs the flood fill first; the photo chooser is launched with the very
        // intent the chooser started, so it gets the same extras.
        click(((View) choose.findViewById(R.id.viewPager)).findViewById(R.id.imgPreview4));
        waitUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
        ChoosePhotosActivity custom = launch(shadowOf(choose).getNextStartedActivity());
        assertEquals(4, slots(custom).getItemCount());
        assertPreviewsFill(custom, new int[][]{{50, 50}, {150, 50}, {50, 150}, {150, 150}});
    }

    @Test
    public void galleryListsFoldersOpensOneFillsAndEmptiesSlotsAndGoesBack() throws Exception {
        // Red at 3000 is newer than blue at 2000, so red comes first in Camera; Screenshots has
        // one photo.
        String red = galleryPhoto("Camera", "red.jpg", Color.RED, 3000);
        String blue = galleryPhoto("Camera", "blue.jpg", Color.BLUE, 2000);
        galleryPhoto("Screenshots", "shot.jpg", Color.GREEN, 1000);
        ChoosePhotosActivity activity = launch(1, 0);
        TextView title = activity.findViewById(R.id.txtTittle);

        assertEquals(2, gallery(activity).getChildCount());
        assertEquals("Camera", rowText(activity, 0, R.id.txtPictureName));
        assertEquals("2 photos", rowText(activity, 0, R.id.txtPictureCount));
        assertEquals("Screenshots", rowText(activity, 1, R.id.txtPictureName));
        // The count is not made singular.
        assertEquals("1 photos", rowText(activity, 1, R.id.txtPictureCount));

        openFolder(activity, 0);
        assertEquals("Camera", title.getText().toString());
        assertEquals(2, gallery(activity).getChildCount());
        // Position 1 is blue, since the folder is newest first; it goes into slot 0, the lowest
        // empty slot.
        tapImage(activity, 1);
        assertArrayEquals(new String[]{blue, ""}, slots(activity).GetSelectedImages());
        // The delete button shows only on a filled slot.
        assertEquals(View.VISIBLE, slotDelete(activity, 0).getVisibility());
        assertEquals(View.GONE, slotDelete(activity, 1).getVisibility());
        tapImage(activity, 0);
        assertArrayEquals(new String[]{blue, red}, slots(activity).GetSelectedImages());
        // The slot's picture loads later than the selection, so the test waits until a red pixel
        // near the middle appears; near absorbs JPEG's rounding.
        waitUntil(() -> {
            Bitmap shown = TestSupport.screenshot(previews(activity).getChildAt(1));
            return near(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2 + 10));
        });

        // Deleting slot 0 empties only that slot; red stays in slot 1 and nothing moves up.
        click(slotDelete(activity, 0));
        assertArrayEquals(new String[]{"", red}, slots(activity).GetSelectedImages());
        assertEquals(View.GONE, slotDelete(activity, 0).getVisibility());

        // Back from a folder returns to the folder list instead of closing the screen, and the
        // title goes back to Photos.
        activity.onBackPressed();
        idleFor(400);
        assertEquals("Photos", title.getText().toString());
        assertEquals(2, gallery(activity).getChildCount());
        assertEquals("Screenshots", rowText(activity, 1, R.id.txtPictureName));
    }

    @Test
    public void cameraPhotoFillsTheNextSlotUntilAllAreFull() throws Exception {
        // With the camera feature present, the camera button starts a capture.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ChoosePhotosActivity activity = launch(1, 0);
        int[] colors = {Color.RED, Color.BLUE};
        for (int shot = 0; shot < 2; shot++) {
            click(activity.findViewById(R.id.imgCamera));
            ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
            // The file the capture must write to; the test writes a JPEG there as a camera app
            // would.
            Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            new Canvas(photo).drawColor(colors[shot]);
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Delivers the result for the request the activity made; the idle lets the photo be
            // saved and placed before the slot is read.
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
            TestSupport.idle();

            String slot = slots(activity).GetSelectedImages()[shot];
            assertTrue(slot.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
            assertTrue(near(colors[shot], BitmapFactory.decodeFile(slot).getPixel(32, 24)));
        }
        // Two captures fill both slots of collage 1.
        assertTrue(slots(activity).AllImagesSelected());

        // A capture with every slot full only shows the toast and starts no camera.
        click(activity.findViewById(R.id.imgCamera));
        assertEquals(activity.getString(R.string.max_images_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The system ends the screen while the camera app is open; the new one gets the photo. */
    @Test
    public void cameraPhotoReachesTheScreenRecreatedWhileTheCameraWasOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Index 3 with no collageType extra still gives three slots, as filled below shows.
        ActivityController<ChoosePhotosActivity> controller = Robolectric.buildActivity(ChoosePhotosActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChoosePhotosActivity.class).putExtra("index", 3));
        ChoosePhotosActivity activity = controller.setup().get();
        waitUntil(() -> previews(activity).getAdapter() != null);
        // Fills slot 0 first, so the camera photo must go to slot 1.
        slots(activity).SetSelectedImage("chosen.jpg");
        click(activity.findViewById(R.id.imgCamera));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();

        // Background work is held so the result arrives before the recreated screen has finished
        // loading; release lets it continue.
        Runnable release = TestSupport.holdBackgroundWork();
        ChoosePhotosActivity recreated = controller.recreate().get();
        // The request code from the first screen is delivered to the new one.
        shadowOf(recreated).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, new Intent());
        assertFalse(recreated.isFinishing());
        release.run();
        waitUntil(() -> previews(recreated).getAdapter() != null);
        String[] filled = slots(recreated).GetSelectedImages();
        assertEquals("chosen.jpg", filled[0]);
        assertTrue(filled[1].startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
        // The third slot stays empty; only one photo was taken.
        assertEquals("", filled[2]);
    }

    @Test
    public void nextOpensTheEditorOnlyWithEverySlotFilled() throws Exception {
        String red = galleryPhoto("Camera", "red.jpg", Color.RED, 3000);
        String blue = galleryPhoto("Camera", "blue.jpg", Color.BLUE, 2000);
        // With background work held, Next is tapped before any slot exists and must still refuse
        // with the toast.
        Runnable release = TestSupport.holdBackgroundWork();
        ChoosePhotosActivity early = Robolectric.buildActivity(ChoosePhotosActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChoosePhotosActivity.class).putExtra("index", 1)).setup().get();
        click(early.findViewById(R.id.imgNext));
        assertEquals(early.getString(R.string.select_all_images_first), ShadowToast.getTextOfLatestToast());
        release.run();

        ChoosePhotosActivity activity = launch(1, 0);
        openFolder(activity, 0);
        // Blue goes into slot 0; slot 1 stays empty, so Next is refused.
        tapImage(activity, 1);

        click(activity.findViewById(R.id.imgNext));
        assertEquals(activity.getString(R.string.select_all_images_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Red fills slot 1, so Next opens the editor with the index and type and hands the
        // selection over in slot order.
        tapImage(activity, 0);
        click(activity.findViewById(R.id.imgNext));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("index", -1));
        assertEquals(0, editor.getIntExtra("collageType", -1));
        assertArrayEquals(new String[]{blue, red}, SelectedImagesHelper.getInstance().getSelectedImages());

        // Back, then the close of the ad that Back may show: the grid goes back, the list closes.
        activity.onBackPressed();
        idleFor(400);
        activity.interstitialClosed(activity.getResources().getInteger(R.integer.Back));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void collageJsonGivesTheCollagesPartsInFileOrderAndNoneOutOfRange() {
        CollageJSONParser parser = CollageJSONParser.getInstance();
        // The whole file is parsed once; parseSelectedCollageJSON then reads one collage by index.
        parser.parseCollageJSON(RuntimeEnvironment.getApplication());

        ArrayList<CollagePartObject> single = parser.parseSelectedCollageJSON(0);
        assertEquals(1, single.size());
        // Collage 0 is one full-width part with four corner points.
        assertEquals(1f, single.get(0).getWidth(), 0f);
        assertEquals(4, single.get(0).getPoints().size());

        ArrayList<CollagePartObject> four = parser.parseSelectedCollageJSON(5);
        // Top-left, top-right, bottom-left, bottom-right, which must be the order the file lists
        // them.
        float[][] corners = {{0, 0}, {0.5f, 0}, {0, 0.5f}, {0.5f, 0.5f}};
        assertEquals(4, four.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(corners[i][0], four.get(i).getX(), 0f);
            assertEquals(corners[i][1], four.get(i).getY(), 0f);
            assertEquals(0.5f, four.get(i).getHeight(), 0f);
        }

        // Indices past either end give an empty list instead of an error.
        assertTrue(parser.parseSelectedCollageJSON(99).isEmpty());
        assertTrue(parser.parseSelectedCollageJSON(-1).isEmpty());
    }

    @Test
    public void slotsFillLowestEmptyFirstAndRefuseWhenFull() {
        ChoosePhotosActivity activity = launch(3, 0);
        PhotoPreviewAdapter slots = slots(activity);
        assertEquals(3, slots.getItemCount());
        assertFalse(slots.AllImagesSelected());
        slots.SetSelectedImage("a");
        slots.SetSelectedImage("b");
        slots.SetSelectedImage("c");
        assertTrue(slots.AllImagesSelected());
        // A fourth image on three full slots only shows the toast and changes nothing.
        slots.SetSelectedImage("d");
        assertEquals(activity.getString(R.string.max_images_selected), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"a", "b", "c"}, slots.GetSelectedImages());

        // Lets the slot list lay out so slotDelete finds its view holders.
        idleFor(50);
        click(slotDelete(activity, 2));
        // Empties slots 2 and 0, leaving "", "b", "".
        click(slotDelete(activity, 0));
        assertFalse(slots.AllImagesSelected());
        // e takes slot 0, the lowest empty one, before slot 2; f then takes slot 2.
        slots.SetSelectedImage("e");
        assertArrayEquals(new String[]{"e", "b", ""}, slots.GetSelectedImages());
        slots.SetSelectedImage("f");
        assertArrayEquals(new String[]{"e", "b", "f"}, slots.GetSelectedImages());
    }

    @Test
    public void galleryGroupsRowsByFolderNewestFolderFirst() throws Exception {
        // Newest dates per folder: Downloads 5000, Camera 3000, WhatsApp Images Sent 2000, root
        // 500. Gone's 4000 row has no file written.
        String old = galleryPhoto("Camera", "old.jpg", Color.RED, 1000);
        String newest = galleryPhoto("Downloads", "new.jpg", Color.BLUE, 5000);
        String mid = galleryPhoto("Camera", "mid.jpg", Color.GREEN, 3000);
        String longName = galleryPhoto("WhatsApp Images Sent", "w.jpg", Color.GRAY, 2000);
        addToGallery(new File(storage, "DCIM/Gone/missing.jpg").getPath(), "Gone", 4000);
        String inRoot = writePhoto(storage, "root.jpg", Color.BLACK);
        // A root photo with no folder name forms a folder whose name is empty.
        addToGallery(inRoot, null, 500);
        ChoosePhotosActivity activity = launch(0, 0);

        ArrayList<GalleryItem> folders = activity.GetGalleryItemsPhoto();
        // Four folders: the row whose file was never written adds none.
        assertEquals(4, folders.size());
        assertEquals("", folders.get(3).getGalleryFolder());
        assertEquals(Collections.singletonList(inRoot), folders.get(3).getGalleryFolderPaths());
        // Downloads leads because its 5000 is the newest; Gone's newer 4000 does not count.
        assertEquals("Downloads", folders.get(0).getGalleryFolder());
        assertEquals(Collections.singletonList(newest), folders.get(0).getGalleryFolderPaths());
        assertEquals("Camera", folders.get(1).getGalleryFolder());
        // Within a folder, photos are newest first: mid (3000) before old (1000).
        assertEquals(Arrays.asList(mid, old), folders.get(1).getGalleryFolderPaths());
        assertEquals(Collections.singletonList(longName), folders.get(2).getGalleryFolderPaths());
        // Here the 20-character name keeps its first 15 characters and gains an ellipsis, in the
        // list row as well.
        assertEquals("WhatsApp Images...", folders.get(2).getGalleryFolderDisplay());
        assertEquals("WhatsApp Images...", rowText(activity, 2, R.id.txtPictureName));
    }
}
