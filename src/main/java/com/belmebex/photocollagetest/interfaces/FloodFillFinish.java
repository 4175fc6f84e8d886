/*
 * Signals a flood fill's start, then delivers its bitmaps and rectangles on finishing.
 */
package com.belmebex.photocollagetest.interfaces;

import com.belmebex.photocollagetest.helper.FloodFillBitmapAndRect;

import java.util.ArrayList;

public interface FloodFillFinish {
    void onFloodStart();

    void onFloodFillFinish(ArrayList<FloodFillBitmapAndRect> floodFillBitmapAndRects);
}
