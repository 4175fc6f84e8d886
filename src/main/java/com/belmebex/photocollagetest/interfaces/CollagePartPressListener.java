/*
 * Reports long presses and touches on a collage part's view, by index.
 */
package com.belmebex.photocollagetest.interfaces;

import android.view.View;

public interface CollagePartPressListener {
    void onLongPress(View view, int collagePart);

    void onTouch(View view, int collagePart);
}
