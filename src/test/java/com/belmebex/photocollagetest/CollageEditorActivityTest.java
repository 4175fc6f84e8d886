/*
 * Robolectric tests that drive the collage editor screen the way a user would, then check what it
 * shows and saves. Each test writes solid-colour photos to the cache, registers their paths with
 * the selected-images helper, starts the editor with an index and a collage type, and draws the
 * window once. Input reaches the screen as touches dispatched to the decor view, as taps on tool
 * list items found by adapter position, and as seek bar touches placed from a progress value.
 * Results are read from part matrices, sticker view state, drawables, or screenshot pixels
 * compared with a per-channel tolerance. Several tests press Next and decode the picture whose
 * path the next started intent carries.
 */
package com.belmebex.photocollagetest;

import static com.belmebex.photocollagetest.TestSupport.click;
import static com.belmebex.photocollagetest.TestSupport.event;
import static com.belmebex.photocollagetest.TestSupport.idle;
import static com.belmebex.photocollagetest.TestSupport.idleFor;
import static com.belmebex.photocollagetest.TestSupport.screenshot;
import static com.belmebex.photocollagetest.TestSupport.waitUntil;
import static com.belmebex.photocollagetest.TestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.belmebex.photocollagetest.collage.CollageJSONParser;
import com.belmebex.photocollagetest.collage.CollagePart;
import com.belmebex.photocollagetest.collage.CollageView;
import com.belmebex.photocollagetest.dialogs.DialogExit;
import com.belmebex.photocollagetest.helper.SelectedImagesHelper;
import com.belmebex.photocollagetest.helper.StaticValues;
import com.belmebex.photocollagetest.sticker.StickerView;
import com.belmebex.photocollagetest.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
public class CollageEditorActivityTest {

    /**
     * One solid colour per photo, used by index, so open() accepts at most four parts.
     * assertPhotosInQuarters relies on this order: red top-left, blue top-right, green
     * bottom-left, yellow bottom-right.
     */
    private static final int[] PHOTOS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};

    private final Context app = RuntimeEnvironment.getApplication();

    /** What ChoosePhotosActivity leaves behind on Next: one photo per part and the editor's intent. */
    private CollageEditorActivity open(int index, int type, int parts) throws Exception {
        // Photo i gets colour PHOTOS[i], so every part's contents can be recognised in a
        // screenshot.
        String[] paths = new String[parts];
        for (int i = 0; i < parts; i++) {
            paths[i] = writePhoto(new File(app.getCacheDir(), "photos"), "photo" + i + ".jpg", PHOTOS[i]);
        }
        // Only collage type 0 parses the layout JSON before the editor starts; the custom type
        // used here (1) skips it.
        if (type == 0) {
            CollageJSONParser.getInstance().parseCollageJSON(app);
        }
        // The helper must hold the paths before setup() creates the activity, because the editor
        // is built from this state.
        SelectedImagesHelper.getInstance().setSelectedImages(paths);
        Intent intent = new Intent(app, CollageEditorActivity.class).putExtra("index", index).putExtra("collageType", type);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached and laid out.
        CollageEditorActivity activity = Robolectric.buildActivity(CollageEditorActivity.class, intent).setup().get();
        idleFor(100);
        // Tests read part geometry and pixels only after this first draw.
        frame(activity);
        return activity;
    }

    /** What the display does: draws the window (the parts work out their shapes while drawing). */
    private static void frame(Activity activity) {
        // The returned bitmap is discarded; only the side effect of drawing the whole window
        // matters here.
        screenshot(activity.getWindow().getDecorView());
        idle();
    }

    private static CollageView collage(Activity activity) {
        // The collage view is taken to be the first child of relativeBG; the cast fails if
        // anything else is placed there.
        return (CollageView) ((ViewGroup) activity.findViewById(R.id.relativeBG)).getChildAt(0);
    }

    private static CollagePart part(Activity activity, int i) {
        // Child order follows the chosen photos: part 0 shows red and part 1 shows blue in the
        // tests below.
        return (CollagePart) collage(activity).getChildAt(i);
    }

    /** A touch at (x, y) of the view, delivered to the window as a finger would. */
    private static void touch(Activity activity, View view, int action, float x, float y) {
        // The coordinates are relative to the view, so its window location is added before
        // dispatch.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Dispatching through the decor view lets normal hit testing pick the view that receives
        // the event, including any view drawn on top, instead of calling the target directly.
        activity.getWindow().getDecorView().dispatchTouchEvent(event(action, at[0] + x, at[1] + y));
        // Idling after every event runs whatever the handler posted before the next event arrives.
        idle();
    }

    private static void tap(Activity activity, View view, float x, float y) {
        touch(activity, view, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * There is a single MOVE step, so the whole offset arrives in one event; the tests compare the
     * resulting translation with a 0.01 tolerance.
     */
    private static void drag(Activity activity, View view, float x, float y, float dx, float dy) {
        touch(activity, view, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(activity, view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static View item(RecyclerView list, int position) {
        // The row must be scrolled into view and bound first; findViewHolderForAdapterPosition
        // returns null for an unbound position, which would throw here.
        list.scrollToPosition(position);
        idleFor(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps home button (or, with a tool open, tool item) number position, then lets the panels slide. */
    private static void tapTool(Activity activity, int position) {
        // The same recycler holds the home buttons and, once a tool is open, that tool's items;
        // the filter test sees 61 items there and the text test sees 8 home items again
        // afterwards.
        click(item(activity.findViewById(R.id.recyclerHomeButtons), position).findViewById(R.id.imgHolder));
        // The 600 ms give the panels time to finish sliding; the frame editor test relies on this
        // when it expects translationY 0.
        idleFor(600);
    }

    private static void done(Activity activity) {
        click(activity.findViewById(R.id.imgDone));
        idleFor(600);
    }

    private static float[] translation(CollagePart part) {
        // getValues fills the nine matrix entries; only the two translation entries are returned,
        // as {x, y}.
        float[] values = new float[9];
        part.matrix.getValues(values);
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    private static boolean near(int expected, int actual) {
        // Every channel, alpha included, must differ by less than 12, which absorbs JPEG and
        // scaling error. For example, #FFFF0000 against #FFF50A03 differs by 10, 10 and 3 and
        // counts as near.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12
                && Math.abs(Color.alpha(expected) - Color.alpha(actual)) < 12;
    }

    private static void assertColor(int expected, int actual) {
        // The message prints both colours as eight hex digits in ARGB order.
        assertTrue(String.format("expected #%08X, got #%08X", expected, actual), near(expected, actual));
    }

    private static boolean any(Bitmap bitmap, IntPredicate pixel) {
        // Scans column by column and returns at the first matching pixel; an empty bitmap gives
        // false.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (pixel.test(bitmap.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The photos in the four quarters of the collage, in the order they were chosen. */
    private static void assertPhotosInQuarters(Activity activity) {
        // The screenshot is the collage in its own coordinates, and the width also serves as the
        // height, so the collage is assumed square.
        Bitmap shown = screenshot(collage(activity));
        // Samples are taken at the centre of each quadrant; for example, a width of 304 gives
        // quarter 76 and samples at 76 and 228 on each axis.
        int quarter = shown.getWidth() / 4;
        assertColor(Color.RED, shown.getPixel(quarter, quarter));
        assertColor(Color.BLUE, shown.getPixel(3 * quarter, quarter));
        assertColor(Color.GREEN, shown.getPixel(quarter, 3 * quarter));
        assertColor(Color.YELLOW, shown.getPixel(3 * quarter, 3 * quarter));
    }

    @Test
    public void predefinedCollageShowsOnePhotoPerPart() throws Exception {
        // Index 5 of the predefined (type 0) collages, opened with four photos.
        CollageEditorActivity activity = open(5, 0, 4);
        assertEquals(4, collage(activity).getChildCount());
        assertPhotosInQuarters(activity);
        // The slider for the space between parts is shown for predefined collages; the custom test
        // below expects it hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekBarShrinkParts).getVisibility());
    }

    @Test
    public void customCollageShowsOnePhotoPerMaskRegion() throws Exception {
        // Starts from the collage chooser, so the editor is opened with exactly the extras that
        // screen passes on.
        Intent chooser = new Intent(app, ChooseCollageActivity.class).putExtra("collageType", 1);
        ChooseCollageActivity choose = Robolectric.buildActivity(ChooseCollageActivity.class, chooser).setup().get();
        click(choose.findViewById(R.id.imgPreview4));
        // The next activity may be started after a delay, so the test polls before reading it.
        waitUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
        Intent photos = shadowOf(choose).getNextStartedActivity();
        assertEquals(4, photos.getIntExtra("index", -1));

        // Feeding the chooser's extras to open() checks that the editor accepts that screen's
        // index and type unchanged.
        CollageEditorActivity activity = open(photos.getIntExtra("index", -1), photos.getIntExtra("collageType", -1), 4);
        assertEquals(4, collage(activity).getChildCount());
        assertPhotosInQuarters(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.seekBarShrinkParts).getVisibility());

        // The point (225, 75) of the collage lies in the top-right quarter, which holds part 1
        // (blue); part 3 serves as a control that must not move.
        float[] before = translation(part(activity, 1)), other = translation(part(activity, 3));
        // The drag is sent to the collage view itself, not to a part, so the collage must route
        // the touch to the region under the finger.
        drag(activity, collage(activity), 225, 75, 20, 10);
        assertEquals(before[0] + 20, translation(part(activity, 1))[0], 0.01f);
        assertEquals(before[1] + 10, translation(part(activity, 1))[1], 0.01f);
        assertEquals(other[0], translation(part(activity, 3))[0], 0.01f);
    }

    @Test
    public void draggingMovesThePhotoInItsPartAndALongPressShowsThePartDialog() throws Exception {
        // Two photos in layout 1: red on the left (part 0) and blue on the right (part 1).
        CollageEditorActivity activity = open(1, 0, 2);
        CollagePart left = part(activity, 0);
        float[] before = translation(left);

        drag(activity, left, 60, 150, 20, 10);
        float[] after = translation(left);
        assertEquals(before[0] + 20, after[0], 0.01f);
        assertEquals(before[1] + 10, after[1], 0.01f);
        // Waiting a second after a drag shows that a finger that moved and lifted does not open
        // the part dialog.
        idleFor(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.dialog).getVisibility());

        // A DOWN held for a second with no movement counts as a long press and shows the dialog.
        touch(activity, left, MotionEvent.ACTION_DOWN, 60, 150);
        idleFor(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog).getVisibility());
        touch(activity, left, MotionEvent.ACTION_UP, 60, 150);
        // A fresh DOWN elsewhere in the part (y 20) hides the dialog at once, with no UP needed.
        touch(activity, left, MotionEvent.ACTION_DOWN, 60, 20);
        assertEquals(View.GONE, activity.findViewById(R.id.dialog).getVisibility());
    }

    @Test
    public void frameEditorShrinksSpacesRoundsRotatesAndFlips() throws Exception {
        CollageEditorActivity activity = open(5, 0, 4);
        // Home tool 0 opens the frame editor; translationY 0 means its panel has finished sliding
        // in.
        tapTool(activity, 0);
        assertEquals(0, activity.findViewById(R.id.frameEditorHolder).getTranslationY(), 0.01f);

        slide(activity, R.id.seekBarShrinkAll, 30);
        // screenshot() draws the view without its own scale, so the pixel positions below stay in
        // unscaled collage coordinates.
        assertEquals(0.85f, collage(activity).getScaleX(), 0.001f);
        assertEquals(0.85f, collage(activity).getScaleY(), 0.001f);

        // last mirrors the pixel (3, 3) at the opposite corner.
        int last = collage(activity).getWidth() - 4;
        // Before rounding, the corner pixel still shows the red photo, so the later transparency
        // is caused by the radius.
        assertColor(Color.RED, screenshot(collage(activity)).getPixel(3, 3));
        slide(activity, R.id.seekBarCornerRadius, 50);
        // Redrawing lets the parts rebuild their shapes with the new radius before the screenshot.
        frame(activity);
        Bitmap rounded = screenshot(collage(activity));
        assertEquals(0, Color.alpha(rounded.getPixel(3, 3)));
        assertEquals(0, Color.alpha(rounded.getPixel(last, last)));
        assertColor(Color.RED, rounded.getPixel(76, 76));

        slide(activity, R.id.seekBarShrinkParts, 30);
        frame(activity);
        CollagePart first = part(activity, 0);
        // Spacing pulls part 0 in from the left edge and makes it narrower than 150 px.
        assertTrue(first.getLeft() > 5 && first.getWidth() < 150);
        // The pixel at x 5 now lies in the gap between the edge and the part, so nothing is drawn
        // there.
        assertEquals(0, Color.alpha(screenshot(collage(activity)).getPixel(5, 76)));

        // A copy is kept so the first part's matrix can be compared after the second part is
        // rotated and flipped.
        Matrix firstBefore = new Matrix(first.matrix);
        CollagePart second = part(activity, 1);
        // The tap selects part 1, and the rotate and flip buttons then act on that part alone.
        tap(activity, second, 60, 60);
        click(activity.findViewById(R.id.constrainRotateClick));
        // mapVectors ignores translation. A 90 degree turn maps the down vector (0, 1) to (-1, 0),
        // and the exact -1 also requires the matrix to add no scaling on that axis.
        float[] down = {0, 1};
        second.matrix.mapVectors(down);
        assertEquals(-1, down[0], 0.001f);
        // Flipping mirrors x, so the rotated vector (-1, 0) becomes (1, 0).
        click(activity.findViewById(R.id.constrainFlipClick));
        down = new float[]{0, 1};
        second.matrix.mapVectors(down);
        assertEquals(1, down[0], 0.001f);
        // Matrix.equals compares values, so this shows that part 0 was left untouched by actions
        // on part 1.
        assertEquals(firstBefore, first.matrix);
    }

    /** Opens the background colour tool and taps the green stop, three sevenths along the spectrum. */
    private static void pickGreen(Activity activity) {
        // Home tool 1 opens the background colour slider.
        tapTool(activity, 1);
        View slider = activity.findViewById(R.id.colorSlider);
        // The width minus one is used so that a fraction of 1 would land on the last pixel; for
        // example, a 701 px slider is tapped at x 300.
        tap(activity, slider, (slider.getWidth() - 1) * 3 / 7f, slider.getHeight() / 2f);
    }

    @Test
    public void colourSliderColoursThePictureBackground() throws Exception {
        CollageEditorActivity activity = open(1, 0, 2);
        pickGreen(activity);
        // Exact equality with no tolerance: the background must be a ColorDrawable holding pure
        // green.
        assertEquals(Color.GREEN, ((ColorDrawable) activity.findViewById(R.id.relativePictureHolder).getBackground()).getColor());
    }

    @Test
    public void patternTilesThePictureBackground() throws Exception {
        CollageEditorActivity activity = open(1, 0, 2);
        // Home tool 2 opens the patterns, and item 1 applies pattern_1.
        tapTool(activity, 2);
        tapTool(activity, 1);
        Bitmap background = ((BitmapDrawable) activity.findViewById(R.id.relativePictureHolder).getBackground()).getBitmap();
        // The returned size is used to sample the background's far edge.
        int size = assertPictureSized(background);
        Bitmap tile = BitmapFactory.decodeResource(app.getResources(), R.drawable.pattern_1);
        // The sample points include odd offsets and the last row and column, and each is checked
        // against the tile at x and y modulo its size, so the tiling must start at the origin.
        for (int x : new int[]{0, 37, 41, 150, size - 1}) {
            for (int y : new int[]{0, 22, 79, size - 1}) {
                assertEquals(tile.getPixel(x % tile.getWidth(), y % tile.getHeight()), background.getPixel(x, y));
            }
        }
    }

    @Test
    public void frameAndOverlayLieOverThePictureUntilRemoved() throws Exception {
        CollageEditorActivity activity = open(1, 0, 2);
        ImageView frame = activity.findViewById(R.id.imageFrame);
        ImageView overlay = activity.findViewById(R.id.imageOverlay);
        // Home tool 5 opens frames and item 1 applies one; the frame bitmap must cover the whole
        // picture.
        tapTool(activity, 5);
        tapTool(activity, 1);
        assertPictureSized(image(frame));
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        // The expected colour is sampled from the left border of the frame resource.
        int brown = BitmapFactory.decodeResource(app.getResources(), R.drawable.frame1).getPixel(5, 200);
        // The pixel is read from the whole window, so the frame must be drawn above the picture
        // for this to match.
        assertColor(brown, screenshot(activity.getWindow().getDecorView()).getPixel(at[0] + 5, at[1] + 150));
        done(activity);

        tapTool(activity, 6);
        tapTool(activity, 1);
        assertPictureSized(image(overlay));
        // Item 0 of the overlay list removes the overlay, while the frame stays in place.
        tapTool(activity, 0);
        assertNull(image(overlay));
        assertNotNull(image(frame));
        done(activity);

        tapTool(activity, 5);
        // Item 0 of the frame list likewise removes the frame.
        tapTool(activity, 0);
        assertNull(image(frame));
    }

    private static Bitmap image(ImageView view) {
        // Gives null when the view has no drawable; otherwise the drawable must be a
        // BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void filterListOffersEveryFilterAndAFilteredPhotoReplacesTheSelectedOne() throws Exception {
        CollageEditorActivity activity = open(1, 0, 2);
        CollagePart right = part(activity, 1);
        // Tapping the right part selects it, so the filter is run for that part.
        tap(activity, right, 76, 150);
        tapTool(activity, 7);
        // The filter list has 61 entries.
        assertEquals(61, ((RecyclerView) activity.findViewById(R.id.recyclerHomeButtons)).getAdapter().getItemCount());
        // A filter for the right photo, and the left one selected before the filtered bitmap is
        // back (no filter renders here, so it is handed over as the run would).
        tapTool(activity, 5);
        tap(activity, part(activity, 0), 76, 150);

        // Any bitmap will do; magenta appears in neither photo, so it can only come from this
        // result.
        Bitmap filtered = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
        filtered.eraseColor(Color.MAGENTA);
        // The result goes to the part that was selected when the filter was chosen (the right
        // one), even though the left part is selected now.
        activity.onApplyFilterFinished(filtered);
        assertColor(Color.MAGENTA, screenshot(right).getPixel(76, 150));
        assertColor(Color.RED, screenshot(part(activity, 0)).getPixel(76, 150));
        // A null result brings back the unfiltered blue photo in the right part.
        activity.onApplyFilterFinished(null);
        assertColor(Color.BLUE, screenshot(right).getPixel(76, 150));
    }

    @Test
    public void stickersAreAddedCentredMovedAndDeletedByTheirControl() throws Exception {
        CollageEditorActivity activity = open(1, 0, 2);
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        // Home tool 3 opens the stickers, and item 0 adds sticker_0.
        tapTool(activity, 3);
        tapTool(activity, 0);
        // The new sticker's mapped centre must sit at the middle of the sticker view, within half
        // a pixel.
        float[] centre = stickers.getHandlingSticker().getMappedCenter();
        float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;
        assertEquals(x, centre[0], 0.5f);
        assertEquals(y, centre[1], 0.5f);
        Bitmap sticker = BitmapFactory.decodeResource(app.getResources(), R.drawable.sticker_0);
        // The middle pixel of the sticker resource is expected where the sticker's centre is
        // drawn.
        int middle = sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
        assertColor(middle, screenshot(stickers).getPixel((int) x, (int) y));

        // Dragging from the sticker's centre moves the selected sticker by the same offset.
        drag(activity, stickers, x, y, 40, 30);
        centre = stickers.getHandlingSticker().getMappedCenter();
        assertEquals(x + 40, centre[0], 0.5f);
        assertEquals(y + 30, centre[1], 0.5f);
        assertColor(middle, screenshot(stickers).getPixel((int) x + 40, (int) y + 30));

        // A second sticker, removed by its delete control: only the first is drawn and saved.
        tapTool(activity, 1);
        int red = BitmapFactory.decodeResource(app.getResources(), R.drawable.sticker_1).getPixel(64, 64);
        assertTrue(any(screenshot(stickers), c -> near(red, c)));
        // The first mapped corner carries the delete control; tapping it removes the selected
        // sticker and leaves nothing selected.
        float[] corners = stickers.getHandlingSticker().getMappedCorners();
        tap(activity, stickers, corners[0], corners[1]);
        assertNull(stickers.getHandlingSticker());
        assertFalse(any(screenshot(stickers), c -> near(red, c)));

        // Tapping the moved first sticker selects it again, so its border and controls are on
        // screen when Next is pressed.
        tap(activity, stickers, x + 40, y + 30);
        assertNotNull(stickers.getHandlingSticker());
        activity.findViewById(R.id.imgNext).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The saved picture is decoded from the path carried by the started intent.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra(StaticValues.SHARE_IMAGE_PATH));
        assertColor(middle, saved.getPixel((int) x + 40, (int) y + 30));
        assertFalse(any(saved, c -> near(red, c)));
        // The colour at (18, 5) of the delete control must not appear in the saved picture, even
        // though a sticker was selected.
        int control = BitmapFactory.decodeResource(app.getResources(), R.drawable.sticker_control_delete).getPixel(18, 5);
        assertFalse(any(saved, c -> near(control, c)));
    }

    /** Left, right, top and bottom of the pixels near color. */
    private static int[] extent(Bitmap bitmap, int color) {
        // Starts inverted (left = width, right = -1, top = height, bottom = -1), so a bitmap with
        // no matching pixel returns right < left and bottom < top.
        int[] extent = {bitmap.getWidth(), -1, bitmap.getHeight(), -1};
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (near(color, bitmap.getPixel(x, y))) {
                    extent[0] = Math.min(extent[0], x);
                    extent[1] = Math.max(extent[1], x);
                    extent[2] = Math.min(extent[2], y);
                    extent[3] = Math.max(extent[3], y);
                }
            }
        }
        return extent;
    }

    /** Flip mirrors the selected sticker; the stretch controls widen it from its left edge, heighten it from its top. */
    @Test
    public void stickerControlsFlipAndStretchWhatIsDrawn() throws Exception {
        CollageEditorActivity activity = open(1, 0, 2);
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        tapTool(activity, 3);
        // Item 2 adds sticker_2.
        tapTool(activity, 2);
        // The right-angled triangle: (28, 60) of its own lies inside it, (100, 60) outside.
        int green = BitmapFactory.decodeResource(app.getResources(), R.drawable.sticker_2).getPixel(28, 60);
        // The two points are in the sticker's own pixels; mapPoints moves them into sticker view
        // coordinates.
        float[] points = {28, 60, 100, 60};
        stickers.getHandlingSticker().getMatrix().mapPoints(points);
        Bitmap before = screenshot(stickers);
        assertTrue(near(green, before.getPixel((int) points[0], (int) points[1])));
        assertFalse(near(green, before.getPixel((int) points[2], (int) points[3])));
        // The second mapped corner carries the flip control; after the flip, the point inside the
        // triangle and the point outside it swap colours.
        float[] c = stickers.getHandlingSticker().getMappedCorners();
        tap(activity, stickers, c[2], c[3]);
        Bitmap flipped = screenshot(stickers);
        assertFalse(near(green, flipped.getPixel((int) points[0], (int) points[1])));
        assertTrue(near(green, flipped.getPixel((int) points[2], (int) points[3])));

        // Item 1 adds the circle sticker, which becomes the selected sticker for the stretch
        // checks.
        tapTool(activity, 1);
        int red = BitmapFactory.decodeResource(app.getResources(), R.drawable.sticker_1).getPixel(64, 64);
        int[] circle = extent(screenshot(stickers), red);
        c = stickers.getHandlingSticker().getMappedCorners();
        // The midpoint of the second and third corners is the middle of the right edge; dragging
        // it 40 px right widens the drawn circle on that side.
        drag(activity, stickers, (c[2] + c[4]) / 2f, (c[3] + c[5]) / 2f, 40, 0);
        int[] wider = extent(screenshot(stickers), red);
        // The circle's transparent margin is stretched too, so its left side moves by a few pixels.
        assertEquals(circle[0], wider[0], 4);
        assertEquals(circle[1] + 40, wider[1], 4);
        assertEquals(circle[2], wider[2], 1);
        assertEquals(circle[3], wider[3], 1);
        c = stickers.getHandlingSticker().getMappedCorners();
        // The midpoint of the third and fourth corners is the middle of the bottom edge; dragging
        // it 30 px down makes the circle taller, and the left and right extents stay put.
        drag(activity, stickers, (c[4] + c[6]) / 2f, (c[5] + c[7]) / 2f, 0, 30);
        int[] taller = extent(screenshot(stickers), red);
        assertEquals(wider[0], taller[0], 1);
        assertEquals(wider[1], taller[1], 1);
        assertEquals(wider[2], taller[2], 4);
        assertEquals(wider[3] + 30, taller[3], 4);
    }

    private static TextSticker addText(CollageEditorActivity activity, String text) {
        // imgTextEdit opens a text dialog; ShadowDialog gives the latest one, whose OK button adds
        // the text as a sticker.
        click(activity.findViewById(R.id.imgTextEdit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        click(dialog.findViewById(R.id.btnOK));
        idleFor(300);
        // The new text sticker is expected to be the selected sticker after the 300 ms idle.
        return (TextSticker) ((StickerView) activity.findViewById(R.id.sticker_view)).getHandlingSticker();
    }

    /** Opens a text tab and taps row position of its list. */
    private static void pick(Activity activity, int tab, int position, int rowView) {
        // Clicking the tab first fills recyclerTextEditor with that tab's rows; rowView is the
        // clickable view inside the row.
        click(activity.findViewById(tab));
        idleFor(300);
        click(item(activity.findViewById(R.id.recyclerTextEditor), position).findViewById(rowView));
    }

    /** A finger put down on the slider's track at progress, and lifted. */
    private static void slide(Activity activity, int id, int progress) {
        SeekBar seekBar = activity.findViewById(id);
        // Maps progress to an x inside the padded track. For example, a width of 300, paddings of
        // 20 and max 100 put progress 30 at 20 + 260 × 0.3 = 98.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * progress / (float) seekBar.getMax();
        // A DOWN and an UP at the same point set the progress; these are sent to the seek bar
        // directly, not through the window.
        seekBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f));
        seekBar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f));
        idle();
    }

    /** The outline and shadow draw nothing at size 0 (slider 0 to 4), the text alone shows. */
    @Test
    public void textToolsAddATextStickerAndStyleIt() throws Exception {
        CollageEditorActivity activity = open(1, 0, 2);
        // Home tool 4 opens the text editor.
        tapTool(activity, 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textEditor).getVisibility());
        // With no text sticker, the colour tab only shows a toast and leaves the list hidden.
        click(activity.findViewById(R.id.imgTextColor));
        assertEquals(app.getString(R.string.add_or_select_text_to_edit), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerTextEditor).getVisibility());

        TextSticker text = addText(activity, "Hello");
        assertEquals("Hello", text.getText());
        View stickers = activity.findViewById(R.id.sticker_view);
        // A new text is drawn in white.
        assertTrue(any(drawn(stickers, text), c -> near(Color.WHITE, c)));

        pick(activity, R.id.imgTextFont, 1, R.id.txtFontName);
        assertEquals(1, text.getTypefacePosition());
        pick(activity, R.id.imgTextColor, 2, R.id.imgColor);
        int chosen = app.getResources().getColor(R.color.color_2);
        // After colour 2 is picked, the text shows that colour and no white remains.
        assertTrue(any(drawn(stickers, text), c -> near(chosen, c)));
        assertFalse(any(drawn(stickers, text), c -> near(Color.WHITE, c)));
        slide(activity, R.id.seekBarOpacity, 50);
        // The opacity slider at 50 gives the text an alpha of 127.
        assertEquals(127, text.getAlpha());
        click(activity.findViewById(R.id.imgTextColor));
        // Opening the colour tab again keeps the alpha at 127.
        assertEquals(127, text.getAlpha());
        // Outline colour 1 is expected to be dark enough to pass dark().
        pick(activity, R.id.imgTextOutline, 1, R.id.imgColor);
        slide(activity, R.id.seekBarOutlineSize, 4);
        // At slider 4 the outline still draws nothing, so no dark pixel appears.
        assertFalse(dark(drawn(stickers, text)));
        slide(activity, R.id.seekBarOutlineSize, 15);
        assertTrue(dark(drawn(stickers, text)));
        assertEquals(1, text.getOutlineColorPosition());
        // Slider 15 is stored as an outline width of 3.
        assertEquals(3, text.getOutlineWidth());
        // The outline is set back to zero so the darkness checks below measure the shadow alone.
        slide(activity, R.id.seekBarOutlineSize, 0);
        pick(activity, R.id.imgTextShadow, 1, R.id.imgColor);
        slide(activity, R.id.seekBarOutlineSize, 4);
        assertFalse(dark(drawn(stickers, text)));
        slide(activity, R.id.seekBarOutlineSize, 10);
        assertTrue(dark(drawn(stickers, text)));
        // On the shadow tab the opacity slider sets the shadow alpha (51 at 20), not the text
        // alpha.
        slide(activity, R.id.seekBarOpacity, 20);
        assertEquals(1, text.getShadowColorPosition());
        assertEquals(2, text.getShadowOffset());
        assertEquals(51, text.getShadowAlpha());
        pick(activity, R.id.imgTextAlign, 0, R.id.txtText);
        assertEquals(0, text.getAlignPosition());

        // A double tap on the text from the pattern list opens the editor; Done brings back home.
        done(activity);
        tapTool(activity, 2);
        // The text was added at the centre, so two taps there count as a double tap on it.
        tap(activity, stickers, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
        tap(activity, stickers, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
        idleFor(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textEditor).getVisibility());
        done(activity);
        // Done returns to the eight home buttons.
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.recyclerHomeButtons)).getAdapter().getItemCount());
    }

    private static boolean dark(Bitmap bitmap) {
        // Treats opaque, nearly red-free pixels as the dark outline or shadow.
        return any(bitmap, c -> Color.alpha(c) > 200 && Color.red(c) < 40);
    }

    /** The text sticker as the sticker view draws it, without the selection's border and controls. */
    private static Bitmap drawn(View stickers, TextSticker text) {
        // The canvas matches the sticker view's size, so the sticker's own matrix places the text
        // where the view draws it.
        Bitmap bitmap = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void snapBackKeepsThePhotoCoveringItsPart() throws Exception {
        CollageEditorActivity activity = open(1, 0, 2);
        CollagePart left = part(activity, 0);
        // Tool 0 is opened so the flip and rotate buttons used below are available.
        tapTool(activity, 0);
        // A 200 px drag pulls the photo far past the part's edge; it must settle back so that it
        // still covers every corner.
        drag(activity, left, 76, 100, 200, 200);
        assertCovered(left);
        click(activity.findViewById(R.id.constrainFlipClick));
        drag(activity, left, 76, 100, -200, -200);
        assertCovered(left);
        click(activity.findViewById(R.id.constrainRotateClick));
        drag(activity, left, 76, 100, 200, -200);
        assertCovered(left);
        pinch(activity, left);
        assertCovered(left);
    }

    private static void assertCovered(CollagePart part) {
        // Redraws the window so that the settled position is what the screenshot shows.
        frame((Activity) part.getContext());
        Bitmap shown = screenshot(part);
        // The corner samples are inset 2 to 3 px to stay clear of edge antialiasing.
        int right = shown.getWidth() - 3, bottom = shown.getHeight() - 3;
        for (int[] p : new int[][]{{2, 2}, {right, 2}, {2, bottom}, {right, bottom}}) {
            assertColor(Color.RED, shown.getPixel(p[0], p[1]));
        }
    }

    /** Two fingers on the part's centre, 80 px apart, pinched together to 20 px. */
    private static void pinch(Activity activity, View view) {
        // Both fingers share the view's centre x and start 40 px above and below its centre y, in
        // window coordinates.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Puts pointer index 1 into the action bits; for example, ACTION_POINTER_DOWN (5) becomes
        // 0x105.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y - 40));
        window.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, x, y, 40));
        // A single MOVE brings the fingers to 10 px from the centre, 20 px apart.
        window.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, x, y, 10));
        window.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, x, y, 10));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y - 10));
        // Only one idle runs, after the whole gesture, so the part sees the pinch as one
        // uninterrupted sequence.
        idle();
    }

    private static MotionEvent fingers(int action, float x, float y, float spread) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer ids 0 and 1 match the indexes that the POINTER_DOWN and POINTER_UP actions name.
        ids[0].id = 0;
        ids[1].id = 1;
        at[0].x = at[1].x = x;
        at[0].y = y - spread;
        at[1].y = y + spread;
        long now = SystemClock.uptimeMillis();
        // Two pointers at the current time, followed by meta state, button state, x and y
        // precision, device id, edge flags, source and flags, in MotionEvent.obtain's order.
        return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void nextSavesTheComposedPictureOnceAndOpensTheShareScreen() throws Exception {
        CollageEditorActivity activity = open(1, 0, 2);
        // Composes every layer before saving: a green background, spacing, frame 1, overlay 1 and
        // sticker 0.
        pickGreen(activity);
        done(activity);
        tapTool(activity, 0);
        slide(activity, R.id.seekBarShrinkParts, 30);
        done(activity);
        tapTool(activity, 5);
        tapTool(activity, 1);
        done(activity);
        tapTool(activity, 6);
        tapTool(activity, 1);
        done(activity);
        tapTool(activity, 3);
        tapTool(activity, 0);
        done(activity);
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        // The sticker sits at the centre of the sticker view, which the test expects at (152,
        // 152); the tap selects it.
        tap(activity, stickers, 152, 152);
        assertNotNull(stickers.getHandlingSticker());
        frame(activity);

        View next = activity.findViewById(R.id.imgNext);
        // Two quick clicks on Next must start only one activity.
        next.performClick();
        next.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // After the first start has been taken, 500 ms more must bring no second one.
        idleFor(500);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra(StaticValues.SHARE_IMAGE_PATH);
        assertEquals(new File(app.getFilesDir(), "shareImage.png").getAbsolutePath(), path);

        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved picture is treated as square.
        int size = saved.getWidth(), mid = size / 2;
        // The overlay is taken to be uniform, so its top-left pixel stands for the tint over the
        // whole picture.
        int tint = BitmapFactory.decodeResource(app.getResources(), R.drawable.overlay_1).getPixel(0, 0);
        Bitmap sticker = BitmapFactory.decodeResource(app.getResources(), R.drawable.sticker_0);
        // The frame's border shows at the left edge of the saved picture, above the overlay.
        assertColor(BitmapFactory.decodeResource(app.getResources(), R.drawable.frame1).getPixel(5, 200), saved.getPixel(4, mid));
        // At the horizontal middle, the spacing gap between the two parts shows the green
        // background under the tint.
        assertColor(over(tint, Color.GREEN), saved.getPixel(mid, 60));
        assertColor(over(tint, Color.RED), saved.getPixel(60, mid));
        assertColor(over(tint, Color.BLUE), saved.getPixel(size - 60, mid));
        // The sticker is saved under the overlay, so its pixel appears blended with the tint.
        assertColor(over(tint, sticker.getPixel(64, 64)), saved.getPixel(152, 152));
        assertColor(over(tint, Color.RED), saved.getPixel(88, 100));

        // The share screen is started from the same intent; its preview must have the saved width
        // and the same pixels.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        idleFor(300);
        Bitmap preview = ((BitmapDrawable) ((ImageView) shareActivity.findViewById(R.id.imgPreview)).getDrawable()).getBitmap();
        assertEquals(size, preview.getWidth());
        assertEquals(saved.getPixel(60, mid), preview.getPixel(60, mid));
    }

    @Test
    public void savedPictureKeepsTheSpacingOfShapedParts() throws Exception {
        // Layout 17 has shaped parts; the saved picture must match the screen pixel for pixel
        // within tolerance.
        CollageEditorActivity activity = open(17, 0, 2);
        tapTool(activity, 0);
        slide(activity, R.id.seekBarShrinkParts, 30);
        done(activity);
        frame(activity);
        int[] at = new int[2];
        // The picture holder's window location maps saved pixels onto the screenshot.
        activity.findViewById(R.id.relativePictureHolder).getLocationInWindow(at);
        Bitmap screen = screenshot(activity.getWindow().getDecorView());

        activity.findViewById(R.id.imgNext).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra(StaticValues.SHARE_IMAGE_PATH));
        int differ = 0, samples = 0;
        // Samples every third pixel on both axes; samples is counted in the inner loop update, so
        // it counts every comparison.
        for (int x = 0; x < saved.getWidth(); x += 3) {
            for (int y = 0; y < saved.getHeight(); y += 3, samples++) {
                if (!near(screen.getPixel(at[0] + x, at[1] + y), saved.getPixel(x, y))) {
                    differ++;
                }
            }
        }
        // Fewer than one percent may differ; for example, a 300 × 300 picture gives 10,000 samples
        // and allows up to 99.
        assertTrue(differ + " of " + samples + " differ", differ < samples / 100);
    }

    /** top drawn over an opaque bottom. */
    private static int over(int top, int bottom) {
        // Standard source-over blending onto an opaque colour, so the result is always opaque. For
        // example, #80000000 over red gives a ≈ 0.502 and a red channel of round(255 × 0.498) =
        // 127.
        float a = Color.alpha(top) / 255f;
        return Color.rgb(Math.round(Color.red(top) * a + Color.red(bottom) * (1 - a)),
                Math.round(Color.green(top) * a + Color.green(bottom) * (1 - a)),
                Math.round(Color.blue(top) * a + Color.blue(bottom) * (1 - a)));
    }

    @Test
    public void backAsksBeforeLeavingTheEditor() throws Exception {
        CollageEditorActivity activity = open(1, 0, 2);
        // Both the system back and the on-screen back button must show the exit dialog before the
        // editor leaves.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogExit && dialog.isShowing());
        click(dialog.findViewById(R.id.btnExitCancel));
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and keeps the editor running.
        assertFalse(activity.isFinishing());

        click(activity.findViewById(R.id.imgBack));
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogExit && dialog.isShowing());
        click(dialog.findViewById(R.id.btnExitOK));
        // OK finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** Pattern, frame and overlay bitmaps span the collage: 0.95 of the screen width, square. */
    private int assertPictureSized(Bitmap bitmap) {
        // The float product is truncated; for example, a 320 px wide display gives 304.
        int size = (int) (app.getResources().getDisplayMetrics().widthPixels * 0.95f);
        assertEquals(size, bitmap.getWidth());
        assertEquals(size, bitmap.getHeight());
        return size;
    }
}
