/*
 * Bundles a bitmap with a rectangle so both travel as one value; the constructor sets them and the
 * getters only read them.
 */
package com.belmebex.photocollagetest.helper;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class FloodFillBitmapAndRect {
    private Bitmap mBitmap;
    private Rect mRect;

    public FloodFillBitmapAndRect(Bitmap bitmap, Rect rect) {
        mBitmap = bitmap;
        mRect = rect;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Rect getRect() {
        return mRect;
    }
}
