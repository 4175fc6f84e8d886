/*
 * Reports a click on a pager item's view and its position.
 */
package com.belmebex.photocollagetest.interfaces;

import android.view.View;

public interface ViewPagerInterface {
    void onItemClickListener(View view, int position);
}
