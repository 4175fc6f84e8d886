package com.belmebex.photocollagetest.helper;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.core.graphics.ColorUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Fills the connected region of mostly transparent pixels around a seed, one horizontal span at a
 * time, and tracks its bounding box.
 */
public class QueueLinearFloodFiller {

    // Image, its size, the output pixels, and the fill color
    private int width = 0, height = 0;
    private Bitmap floodImage;
    private int fillColor = 0;
    private int[] arrayForFlood;
    // Pending horizontal ranges to expand from
    private Queue<FloodFillRange> ranges;

    /**
     * Start high so the first SetMinAndMax call replaces them.
     */
    int minX = 9999;
    int minY = 9999;
    int maxX = 0;
    int maxY = 0;

    public QueueLinearFloodFiller(Bitmap src, int fillColor, int[] arrayForFlood) {

        useImage(src.getWidth(), src.getHeight());
        floodImage = src;
        setFillColor(fillColor);
        this.arrayForFlood = arrayForFlood;
    }

    private void setFillColor(int color) {
        fillColor = color;
    }

    private void useImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Prepare for a new fill
    private void prepare() {
        // Need a queue to store our span ranges
        ranges = new LinkedList<>();
    }

    private void SetMinAndMax(int x, int y) {
        if (minX > x)
            minX = x;
        if (minY > y)
            minY = y;
        if (maxX < x)
            maxX = x;
        if (maxY < y)
            maxY = y;
    }

    /**
     * pixels, visited and arrayForFlood are indexed as width * y + x and must each hold width *
     * height entries.
     */
    public void floodFill(int x, int y, int[] pixels, boolean[] visited) {

        // Prepare for fill
        prepare();
        SetMinAndMax(x, y);
        // Fill first row to get the Queue going
        LinearFill(x, y, visited, pixels);

        // While the queue is NOT empty (Queue is "first-in, first-out" so we always get the oldest element)
        while (ranges.size() > 0) {
            // Get oldest range (first in queue)
            FloodFillRange range = ranges.remove();

            // Indices of the rows below and above the current range
            int downPxIdx = (width * (range.Y + 1)) + range.startX;

            // Negative on the top row, but it is only read when range.Y > 0.
            int upPxIdx = (width * (range.Y - 1)) + range.startX;
            // Go through each of the pixels in the x range of the start pixel
            int upY = range.Y - 1;
            int downY = range.Y + 1;

            for (int i = range.startX; i <= range.endX; i++) {
                // Check if upPxIdx is in bounds and it hasn't been filled before
                if (range.Y > 0) {
                    if (!visited[upPxIdx] && CheckPixel(upPxIdx, pixels)) {
                        // Do an upwards flood fill (will update the visited list and create more ranges as needed)
                        SetMinAndMax(i, upY);
                        LinearFill(i, upY, visited, pixels);
                    }
                }

                // Check if downPxIdx is in bounds and it hasn't been filled before
                if (range.Y < (height - 1)) {
                    if (!visited[downPxIdx] && CheckPixel(downPxIdx, pixels)) {
                        // Do a downwards flood fill
                        SetMinAndMax(i, downY);
                        LinearFill(i, downY, visited, pixels);
                    }
                }
                downPxIdx++;
                upPxIdx++;
            }
        }
        // arrayForFlood is released after writing, so each instance can fill only once.
        floodImage.setPixels(arrayForFlood, 0, width, 0, 0, width, height);
        arrayForFlood = null;
    }

    /**
     * The seed pixel is always written, so callers pass only unvisited fillable pixels.
     */
    private void LinearFill(int x, int y, boolean[] visited, int[] pixels) {
        int lFillLoc = x;    // To the left
        int pxIdx = (width * y) + x;

        // Fill left side as long as the pixel is fillable, in bounds and hasn't been filled before
        int lastFillX = lFillLoc;
        do {
            arrayForFlood[pxIdx] = ColorUtils.setAlphaComponent(fillColor, GetAlpha(pxIdx, pixels));
            visited[pxIdx] = true;
            lFillLoc--;
            pxIdx--;
            lastFillX = lFillLoc;
        } while (lFillLoc >= 0 && !visited[pxIdx] && CheckPixel(pxIdx, pixels));

        // Mark the left edge pixel as checked
        if (lFillLoc >= 0 && !visited[pxIdx]) {
            if (minX > lFillLoc)
                minX = lFillLoc;

            SetPixelChecked(pxIdx, visited);
        }
        // After the loop lastFillX is one left of the last filled pixel, so this is the span's
        // leftmost x.
        lFillLoc = lastFillX + 1; // Rewind
        // The span itself widens the box too, also where it reaches the image's left edge.
        SetMinAndMax(lFillLoc, y);


        int rFillLoc = x; // To the right

        int lastCheckedX = rFillLoc;


        int rFillPxIdx = (width * y) + x;
        // Fill right side
        do {
            arrayForFlood[rFillPxIdx] = ColorUtils.setAlphaComponent(fillColor, GetAlpha(rFillPxIdx, pixels));
            visited[rFillPxIdx] = true;
            rFillLoc++;
            rFillPxIdx++;
            lastCheckedX = rFillLoc;
        } while (rFillLoc < width && !visited[rFillPxIdx] && CheckPixel(rFillPxIdx, pixels));

        // Mark the right edge pixel as checked
        if (lastCheckedX < width && rFillPxIdx < visited.length) {
            if (!visited[rFillPxIdx]) {
                if (rFillLoc > maxX)
                    maxX = rFillLoc;

                SetPixelChecked(rFillPxIdx, visited);
            }
        }

        // The same on the right, where the span may reach the last column.
        SetMinAndMax(rFillLoc - 1, y);

        // Add range to queue
        ranges.offer(new FloodFillRange(lFillLoc, rFillLoc - 1, y));
    }

    private class FloodFillRange {
        private int startX;
        private int endX;
        private int Y;

        private FloodFillRange(int startX, int endX, int y) {
            this.startX = startX;
            this.endX = endX;
            this.Y = y;
        }
    }

    /**
     * Pads the box by 5 pixels on each side without clipping, so it can be negative or past the
     * bitmap edge.
     */
    public Rect GetMaskRectangle() {
        return new Rect(minX-5, minY-5, maxX+5, maxY+5);
    }

    private void SetPixelChecked(int pxIdx, boolean[] visited) {
        visited[pxIdx] = true;
    }

    /**
     * Pixels with source alpha below 200 count as fillable.
     */
    private boolean CheckPixel(int pxIdx, int[] pixels) {
        int alpha = (pixels[pxIdx] >>> 24) & 0xFF;
        return alpha < 200;
    }

    /**
     * The fill alpha is the inverse of the source alpha: source alpha 0 gives 255 and 150 gives
     * 105.
     */
    private int GetAlpha(int pxIdx, int[] pixels) {
        int alpha = (pixels[pxIdx] >>> 24) & 0xFF;
        return 255-alpha;
    }
}
