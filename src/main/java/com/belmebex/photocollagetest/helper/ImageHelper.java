package com.belmebex.photocollagetest.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saving and decoding of the app's bitmaps. The app's own folder is the Context's files folder;
 * camera photos go to the public Pictures folder.
 */
public class ImageHelper {

    /**
     * Writes the bitmap as PNG under name into the app's folder, replacing a file of that name,
     * and returns its absolute path, or null when it could not be written.
     */
    public static String saveBitmapAppFolder(Bitmap bitmap, Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    public static String saveBitmapAppFolderAndRecycler(Bitmap bitmap, Context context, String name) {
        String path = saveBitmapAppFolder(bitmap, context, name);
        bitmap.recycle();
        return path;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least the
     * requested size. Example: 4000x3000 asked for 1000x1000 decodes at 2, giving 2000x1500.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A new, uniquely named .jpg file in the public Pictures folder for the camera to write into.
     */
    public static File createImageFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".jpg");
        }
        return file;
    }
}
