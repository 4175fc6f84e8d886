package com.belmebex.photocollagetest.interfaces;

/**
 * Implemented by ChooseCollageActivity; its collage clicks arrive through ViewPagerInterface, so it
 * declares nothing of its own.
 */
public interface RecyclerClickListener {
}
