/*
 * Single callback passing a clicked item's type, position and file name.
 */
package com.belmebex.photocollagetest.interfaces;

public interface AdapterFontColorsAlignClickListener {
    void AdapterFontColorAlignClick(int type, int position, String fileName);
}
