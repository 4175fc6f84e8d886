/*
 * Receives the saved bitmap's file path once saving has finished.
 */
package com.belmebex.photocollagetest.interfaces;

public interface AsyncSaveBitmapFinished {
    void onSaveBitmapFinish(String path);
}
