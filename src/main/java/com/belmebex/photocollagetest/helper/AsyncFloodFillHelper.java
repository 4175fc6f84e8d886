/*
 * Splits a frame mask into separate transparent regions. The constructor decodes the frame
 * resource, scales it to a size-by-size square, reads the alpha tolerance from a string resource
 * and calls the listener's onFloodStart right away, before the task runs. doInBackground scans
 * every pixel, and each transparent pixel not yet marked in the shared done array seeds a
 * QueueLinearFloodFiller. Each fill yields one FloodFillBitmapAndRect. The progress dialog is
 * shown in onPreExecute and dismissed in onPostExecute, which then hands the whole list to the
 * listener.
 */
package com.belmebex.photocollagetest.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.belmebex.photocollagetest.R;
import com.belmebex.photocollagetest.dialogs.ProgressDialog;
import com.belmebex.photocollagetest.interfaces.FloodFillFinish;

import java.util.ArrayList;

public class AsyncFloodFillHelper extends AsyncTask<Void, Void, ArrayList<FloodFillBitmapAndRect>>
{
    private Bitmap      bmpMask;
    private int         tolerance;
    private ProgressDialog mProgressDialog;
    private FloodFillFinish mFloodFillFinish;

    /**
     * Integer.parseInt on the tollerance resource throws NumberFormatException if that string is
     * not a plain integer.
     */
    public AsyncFloodFillHelper(Context context, int FrameId, int size, FloodFillFinish floodFillFinish)
    {
        super();
        bmpMask = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), FrameId), size, size, true);
        mFloodFillFinish = floodFillFinish;
        mFloodFillFinish.onFloodStart();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Please wait...");
        tolerance = Integer.parseInt(context.getString(R.string.tollerance));
    }

    private boolean CheckPixel(int c)
    {
        // The unsigned shift keeps only the top byte; for c = 0x80FFFFFF this gives alpha 128.
        // With tolerance 0 only fully transparent pixels count; with tolerance 50, alpha 128 fails
        // and alpha 49 passes.
        int alpha = (c >>> 24) & 0xFF;//CONVERT FROM SIGNED ARGB to UNSIGNED
        if (tolerance == 0)
        {
            return alpha == 0;
        }
        else
        {
            return alpha < tolerance;
        }
    }
    ///ASYNC TASK
    //--------------------------------------------------------------------------------------------------------------------------
    @Override
    protected ArrayList<FloodFillBitmapAndRect> doInBackground(Void... arguments)
    {
        ArrayList<FloodFillBitmapAndRect> floodFillBitmapAndRectArrayList = new ArrayList<>();
        int [] mask = new int[bmpMask.getWidth() * bmpMask.getHeight()];
        bmpMask.getPixels(mask,0,bmpMask.getWidth(),0,0,bmpMask.getWidth(), bmpMask.getHeight());
        // done is shared by the scan and every filler, and it decides whether a transparent pixel
        // still starts a new region.
        boolean [] done = new boolean[mask.length];
        for (int i = 0; i < done.length;i++)
        {
            done[i] = false;
        }
        for (int y = 0; y < bmpMask.getHeight(); y++)
        {
            for (int x = 0; x < bmpMask.getWidth(); x++)
            {
                // Pixels are visited row by row, so index = x + y * width.
                if (CheckPixel(mask[x + y * bmpMask.getWidth()]))
                {
                    if (!done[x + y * bmpMask.getWidth()])
                    {
                        // Every region gets a full-size bitmap and pixel buffer, so memory grows
                        // with the region count. For size 1000 that is about 4 MB of ARGB_8888
                        // plus 4 MB of ints per region.
                        Bitmap regionBitmap  =   Bitmap.createBitmap(bmpMask.getWidth(), bmpMask.getHeight(), Bitmap.Config.ARGB_8888);
                        int [] regionPixels = new int[bmpMask.getWidth() * bmpMask.getHeight()];
                        QueueLinearFloodFiller filler = new QueueLinearFloodFiller(regionBitmap,Color.RED,regionPixels);
                        filler.floodFill(x, y,mask,done);
                        floodFillBitmapAndRectArrayList.add(new FloodFillBitmapAndRect(regionBitmap,filler.GetMaskRectangle()));
                    }
                }
                else
                {
                    // Opaque pixels are marked here so they are settled for any later check
                    // against done.
                    done[x + y * bmpMask.getWidth()] = true;
                }
            }
        }
        // The scaled mask is freed once the scan ends, so this instance cannot scan again.
        bmpMask.recycle();
        bmpMask = null;
        return floodFillBitmapAndRectArrayList;
    }

    ///ON PRE EXECUTE
    //--------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if (mProgressDialog != null)
        {
            Log.e("FloodFill", "START");
            mProgressDialog.show();
        }
    }

    ///ON POST EXECUTE
    //--------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onPostExecute(ArrayList<FloodFillBitmapAndRect> objects)
    {
        super.onPostExecute(objects);
        if (mProgressDialog != null)
        {
            Log.e("FloodFill", "FINISH");
            mProgressDialog.dismiss();
        }
        //Notify the listener with the result
        mFloodFillFinish.onFloodFillFinish(objects);
    }
}
