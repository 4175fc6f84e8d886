/*
 * A ViewPager with no added behaviour; its constructors serve creation in code and inflation from
 * XML.
 */
package com.belmebex.photocollagetest.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The collage chooser's pager (activity_choose_collage).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
