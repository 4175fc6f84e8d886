package com.belmebex.photocollagetest.helper;

/**
 * Process-wide holder of the chosen image paths, one per collage part in part order.
 * ChoosePhotosActivity sets them on Next and CollageView reads them.
 */
public class SelectedImagesHelper {

    private static SelectedImagesHelper mSelectedImagesHelper;

    private String[] selectedImages;

    private SelectedImagesHelper() {
    }

    public static SelectedImagesHelper getInstance() {
        if (mSelectedImagesHelper == null) {
            mSelectedImagesHelper = new SelectedImagesHelper();
        }
        return mSelectedImagesHelper;
    }

    public void setSelectedImages(String[] selectedImages) {
        this.selectedImages = selectedImages;
    }

    public String[] getSelectedImages() {
        return selectedImages;
    }
}
