/*
 * Builds one PNG by stacking snapshots of four views over a supplied bitmap, then saves it.
 * onPreExecute captures the views on the UI thread and shows the dialog. doInBackground draws the
 * layers into a new bitmap the size of the supplied one and passes it to ImageHelper with name
 * plus ".png". onPostExecute dismisses the dialog, recycles the supplied bitmap and forwards the
 * returned string to the listener.
 */
package com.belmebex.photocollagetest.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.belmebex.photocollagetest.dialogs.ProgressDialog;
import com.belmebex.photocollagetest.interfaces.AsyncSaveBitmapFinished;

import github.nisrulz.screenshott.ScreenShott;

@SuppressLint("StaticFieldLeak")
public class AsyncSaveBitmap extends AsyncTask<Void, Void, String>
{
    private Context      mContext;
    private Bitmap       mBitmap;
    private View backgroundView;
    private View firstOverlayView;
    private View secondOverlayView;
    private View thirdOverlayView;
    private AsyncSaveBitmapFinished mAsyncSaveBitmapFinished;
    private String       name;
	ProgressDialog mProgressDialog;
    /**
     * These are written in onPreExecute and read in doInBackground; AsyncTask runs the two in that
     * order, so the captures exist before composing starts.
     */
    private Bitmap backgroundShot, firstOverlayShot, secondOverlayShot, thirdOverlayShot;

    /**
     * The caller must not use bitmap after the task finishes, because onPostExecute recycles it.
     */
    public AsyncSaveBitmap(Context context, Bitmap bitmap, View backgroundView, View firstOverlayView, View secondOverlayView, View thirdOverlayView, String name, AsyncSaveBitmapFinished asyncSaveBitmapFinished)
    {
        super();
        mContext = context;
        this.name = name;
        this.mAsyncSaveBitmapFinished = asyncSaveBitmapFinished;
        this.mBitmap = bitmap;
        this.backgroundView = backgroundView;
        this.firstOverlayView = firstOverlayView;
        this.secondOverlayView = secondOverlayView;
        this.thirdOverlayView = thirdOverlayView;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Please wait...");
    }

    //--------------------------------------------------------------------------------------------------------------------------
    @Override
    protected String doInBackground(Void... arguments)
    {
        Log.e("AsyncSaveBitmap", "Start");
        // Output size comes only from mBitmap. Every layer is drawn at the top-left corner, so any
        // part of a capture beyond that width or height is clipped.
        Bitmap saveBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(saveBitmap);
        // Draw order sets stacking: the background goes first and the third overlay last, so later
        // layers cover earlier ones wherever they are opaque.
        canvas.drawBitmap(backgroundShot, 0, 0, null);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawBitmap(firstOverlayShot, 0, 0, null);
        canvas.drawBitmap(secondOverlayShot, 0, 0, null);
        canvas.drawBitmap(thirdOverlayShot, 0, 0, null);
        // For name "collage1" the file name is "collage1.png". Whatever string ImageHelper returns
        // becomes the listener's result.
        return ImageHelper.saveBitmapAppFolderAndRecycler(saveBitmap, mContext, this.name + ".png");
    }

    ///ON PRE EXECUTE
    //--------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // The views are drawn here, on the UI thread that changes them; doInBackground only
        // stacks the captures.
        backgroundShot = ScreenShott.getInstance().takeScreenShotOfView(backgroundView);
        firstOverlayShot = ScreenShott.getInstance().takeScreenShotOfView(firstOverlayView);
        secondOverlayShot = ScreenShott.getInstance().takeScreenShotOfView(secondOverlayView);
        thirdOverlayShot = ScreenShott.getInstance().takeScreenShotOfView(thirdOverlayView);
		// An exception from showing the dialog is only printed, so the save still runs without a
		// visible dialog.
		try {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
    }

    ///ON POST EXECUTE
    //--------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
        // The check avoids recycling a bitmap the caller has already recycled.
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
        }
        Log.e("AsyncSaveBitmap", "Finish");
        //Notify the listener with the result
        mAsyncSaveBitmapFinished.onSaveBitmapFinish(result);
    }
}
