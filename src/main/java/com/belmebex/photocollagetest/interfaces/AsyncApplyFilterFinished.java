/*
 * Receives the resulting bitmap once a filter has been applied.
 */
package com.belmebex.photocollagetest.interfaces;

import android.graphics.Bitmap;

public interface AsyncApplyFilterFinished {
    void onApplyFilterFinished(Bitmap bitmap);
}
