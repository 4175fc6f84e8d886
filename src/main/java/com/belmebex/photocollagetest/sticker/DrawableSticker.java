/*
 * Draws the drawable into its own box and leaves placing to Sticker's matrix; bounds are reset on
 * every draw, so the drawable fills its box.
 */
package com.belmebex.photocollagetest.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A sticker showing a drawable at its intrinsic size. */
public class DrawableSticker extends Sticker {

    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        // The floor of 1 keeps a drawable with no intrinsic size, reported as -1, from giving a
        // zero or negative size.
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    public int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
