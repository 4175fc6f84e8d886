/*
 * Holds a gallery folder's name, a shortened display label, and lists of paths and file names;
 * each field stays null until its setter runs, and the label is set only through setGalleryFolder.
 */
package com.belmebex.photocollagetest.helper;

import java.util.ArrayList;

public class GalleryItem {

    private String galleryFolder = null;
    private String galleryFolderDisplay = null;
    private ArrayList<String> galleryFolderPaths = null;
    private ArrayList<String> galleryFileNames = null;

    public String getGalleryFolder() {
        return galleryFolder;
    }

    /**
     * The display label is derived here, so a null name throws NullPointerException; a
     * 20-character name becomes its first 15 characters plus "...", 18 in all, while a name of 15
     * or fewer characters is kept whole.
     */
    public void setGalleryFolder(String galleryFolder) {
        this.galleryFolder = galleryFolder;
        if (this.galleryFolder.length() > 15) {
            this.galleryFolderDisplay = this.galleryFolder.substring(0,15)+"...";
        } else
            this.galleryFolderDisplay = this.galleryFolder;

    }

    public ArrayList<String> getGalleryFolderPaths() {
        return galleryFolderPaths;
    }

    public void setGalleryFolderPaths(ArrayList<String> galleryFolderPaths) {
        this.galleryFolderPaths = galleryFolderPaths;
    }

    public ArrayList<String> getGalleryFileNames() {
        return galleryFileNames;
    }

    public void setGalleryFileNames(ArrayList<String> galleryFileNames) {
        this.galleryFileNames = galleryFileNames;
    }

    public String getGalleryFolderDisplay() {
        return galleryFolderDisplay;
    }
}
