/*
 * Receives the list of gallery items once reading files has finished.
 */
package com.belmebex.photocollagetest.interfaces;

import com.belmebex.photocollagetest.helper.GalleryItem;

import java.util.ArrayList;

public interface AsyncReadFilesFinished {
    void onReadFilesFinish(ArrayList<GalleryItem> galleryItems);
}
