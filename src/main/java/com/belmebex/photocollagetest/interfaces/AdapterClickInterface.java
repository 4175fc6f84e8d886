/*
 * Reports clicks and long clicks on adapter items by type and position.
 */
package com.belmebex.photocollagetest.interfaces;

public interface AdapterClickInterface {
    void onAdapterClick(int type, int position);

    void onAdapterLongClick(int type, int position);
}
