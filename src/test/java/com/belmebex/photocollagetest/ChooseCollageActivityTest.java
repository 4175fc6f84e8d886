/*
 * Robolectric tests of the collage chooser. launch starts it with the collageType extra, 0 for
 * predefined and 1 for custom. tile finds preview k on the view pager's first page by its id name,
 * and the tests compare it with the decoded drawable. A custom tap runs a flood fill in the
 * background before ChoosePhotosActivity opens, so that test waits and then reads the regions kept
 * in CollageMaskBitmapHolder. Two more tests run AsyncFloodFillHelper and QueueLinearFloodFiller
 * directly and check each region's pixels, ownership, scan order and padded bounding rectangle.
 */
package com.belmebex.photocollagetest;

import static com.belmebex.photocollagetest.TestSupport.click;
import static com.belmebex.photocollagetest.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belmebex.photocollagetest.collage.CollageMaskBitmapHolder;
import com.belmebex.photocollagetest.helper.AsyncFloodFillHelper;
import com.belmebex.photocollagetest.helper.FloodFillBitmapAndRect;
import com.belmebex.photocollagetest.helper.QueueLinearFloodFiller;
import com.belmebex.photocollagetest.interfaces.FloodFillFinish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChooseCollageActivityTest {

    /** Started with the extra MainActivity sends for its two buttons. */
    private static ChooseCollageActivity launch(int collageType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCollageActivity.class)
                .putExtra("collageType", collageType);
        return Robolectric.buildActivity(ChooseCollageActivity.class, intent).setup().get();
    }

    private static ImageView tile(ChooseCollageActivity activity, int k) {
        // The first child is the only page, as the first test asserts, so all twenty tiles are
        // found on it.
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.viewPager)).getChildAt(0);
        // The id is looked up by name, so k = 13 finds imgPreview13.
        return page.findViewById(activity.getResources().getIdentifier("imgPreview" + k, "id", activity.getPackageName()));
    }

    private static Bitmap drawableBitmap(ChooseCollageActivity activity, String name) {
        // sameAs needs equal dimensions and pixels, so the tile must show this drawable exactly as
        // decoded here.
        return BitmapFactory.decodeResource(activity.getResources(),
                activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()));
    }

    @Test
    public void predefinedChooserShowsTwentyTilesAndOpensThePhotosOfTheTappedOne() {
        ChooseCollageActivity activity = launch(0);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.viewPager)).getChildCount());
        for (int k = 0; k < 20; k++) {
            BitmapDrawable shown = (BitmapDrawable) tile(activity, k).getDrawable();
            assertTrue("tile " + k, shown.getBitmap().sameAs(drawableBitmap(activity, "collage_predefined_" + k)));
        }

        click(tile(activity, 13));
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // seen once.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChoosePhotosActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(13, opened.getIntExtra("index", -1));
        assertEquals(0, opened.getIntExtra("collageType", -1));
    }

    @Test
    public void customChooserFloodFillsTheTappedMaskBeforeOpeningThePhotos() {
        ChooseCollageActivity activity = launch(1);
        assertTrue(((BitmapDrawable) tile(activity, 5).getDrawable()).getBitmap()
                .sameAs(drawableBitmap(activity, "collage_custom_5")));

        click(tile(activity, 17));
        // The intent only appears after the background flood fill finishes, so the test waits
        // instead of reading it at once.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChoosePhotosActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(17, opened.getIntExtra("index", -1));
        assertEquals(1, opened.getIntExtra("collageType", -1));

        // The holder is a singleton filled by the fill for the tapped mask; mask 17 is expected to
        // give four regions.
        ArrayList<FloodFillBitmapAndRect> parts = CollageMaskBitmapHolder.getInstance().getAllMaskBitmapsAndRect();
        assertEquals(4, parts.size());
        // The fill works at 95 percent of the screen width, truncated: a 1080 px screen gives
        // 1026.
        int size = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.95f);
        for (FloodFillBitmapAndRect part : parts) {
            assertEquals(size, part.getBitmap().getWidth());
            Rect rect = part.getRect();
            // The 5 px pad may push a rectangle past the image edges, so 5 px of overhang on
            // either side is accepted.
            assertTrue(rect.width() > 0 && rect.height() > 0 && rect.left >= -5 && rect.right <= size + 5);
        }
    }

    /**
     * At the chooser's size, each clear area of a mask becomes one region, found in scan order
     * (top-left first): its bitmap is red wherever the mask is clear, empty where it is opaque, and
     * its rectangle bounds it with a 5 px pad (the span fill may count the frame pixel beside a
     * span, one more).
     */
    @Test
    public void floodFillSplitsAMaskIntoItsRegionsInScanOrder() {
        ChooseCollageActivity activity = launch(1);
        // The chooser's own working size, so the regions are compared at the size the activity
        // uses.
        int size = activity.width;
        // Pairs of mask number and expected region count: collages_4 gives 4 regions and
        // collages_12 gives 2.
        int[][] masksAndParts = {{4, 4}, {12, 2}};
        for (int[] maskAndParts : masksAndParts) {
            String name = "collages_" + maskAndParts[0];
            // Scaled with filtering to size by size so the mask is read at the same coordinates as
            // the region bitmaps; filtering leaves partly transparent pixels along the edges.
            Bitmap mask = Bitmap.createScaledBitmap(drawableBitmap(activity, name), size, size, true);
            ArrayList<ArrayList<FloodFillBitmapAndRect>> result = new ArrayList<>();
            // The callback collects the regions into result, which waitUntil polls until the fill
            // reports.
            new AsyncFloodFillHelper(activity, activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()),
                    size, new FloodFillFinish() {
                @Override
                public void onFloodStart() {
                }

                @Override
                public void onFloodFillFinish(ArrayList<FloodFillBitmapAndRect> regions) {
                    result.add(regions);
                }
            }).execute();
            waitUntil(() -> !result.isEmpty());
            ArrayList<FloodFillBitmapAndRect> regions = result.get(0);
            assertEquals(name, maskAndParts[1], regions.size());

            // Holds the 1-based index of the region that claimed each pixel, with 0 for unclaimed,
            // so no pixel may belong to two regions.
            int[] owner = new int[size * size];
            int previousSeed = -1;
            for (int r = 0; r < regions.size(); r++) {
                Bitmap region = regions.get(r).getBitmap();
                int seed = -1, left = size, top = size, right = -1, bottom = -1;
                for (int i = 0; i < owner.length; i++) {
                    // i runs row-major: with size 300, i = 601 is x = 1, y = 2.
                    int x = i % size, y = i / size, pixel = region.getPixel(x, y);
                    if (Color.alpha(pixel) == 0) {
                        continue;
                    }
                    int maskAlpha = Color.alpha(mask.getPixel(x, y));
                    // A painted pixel may lie on a soft scaled edge but never where the mask is
                    // nearly opaque; where the mask is fully clear the paint must be exactly red.
                    assertTrue(maskAlpha < 200);
                    if (maskAlpha == 0) {
                        assertEquals(Color.RED, pixel);
                    }
                    assertEquals(0, owner[i]);
                    owner[i] = r + 1;
                    // The first painted pixel in row-major order is the region's seed; seeds must
                    // rise from region to region, which gives the scan order.
                    seed = seed < 0 ? i : seed;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
                assertTrue(seed > previousSeed);
                previousSeed = seed;
                Rect rect = regions.get(r).getRect();
                // Each side of the rectangle must lie 5 or 6 px outside the painted bounds, since
                // the fill may count one extra frame pixel.
                assertTrue(rect.toString(), rect.left <= left - 5 && rect.left >= left - 6
                        && rect.top <= top - 5 && rect.top >= top - 6
                        && rect.right >= right + 5 && rect.right <= right + 6
                        && rect.bottom >= bottom + 5 && rect.bottom <= bottom + 6);
            }
            // Every nearly clear mask pixel, alpha below 10, must belong to some region, so no
            // clear area is missed.
            for (int i = 0; i < owner.length; i++) {
                if (Color.alpha(mask.getPixel(i % size, i / size)) < 10) {
                    assertTrue(owner[i] > 0);
                }
            }
        }
    }

    /** A clear area whose last row widens up to both image edges is bounded up to them. */
    @Test
    public void floodFillBoundsARegionThatReachesTheImageEdges() {
        int width = 40, height = 20;
        int[] mask = new int[width * height];
        // Rows 0 to 18 are black in columns 0-9 and 30-39 and clear between. The last row is never
        // written and stays 0, which is Color.TRANSPARENT, so it is clear edge to edge.
        for (int i = 0; i < width * (height - 1); i++) {
            mask[i] = i % width < 10 || i % width >= 30 ? Color.BLACK : Color.TRANSPARENT;
        }
        QueueLinearFloodFiller filler = new QueueLinearFloodFiller(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888),
                Color.RED, new int[width * height]);
        // Seeds at (10, 0), the first clear pixel of the top row, and the fill then reaches the
        // wide last row.
        filler.floodFill(10, 0, mask, new boolean[width * height]);
        // The clear area spans x 0 to 39 and y 0 to 19, so the 5 px pad gives left -5, top -5,
        // right 44 and bottom 24.
        assertEquals(new Rect(-5, -5, width - 1 + 5, height - 1 + 5), filler.GetMaskRectangle());
    }
}
