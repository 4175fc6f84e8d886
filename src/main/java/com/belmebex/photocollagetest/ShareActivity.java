/*
 * Shows a finished collage image whose path arrives in the launching intent, and lets the user
 * save a copy to the shared pictures folder or send it to another app. Every click goes through
 * one listener: save calls copyFile, while each share button checks connectivity and that its
 * target package is installed before ShareImage builds a send intent. Back and home both go
 * through onBackPressed, where the saved, exit and homePressed flags decide whether an exit dialog
 * is needed first. An interstitial ad may delay finish until interstitialClosed runs, and a banner
 * requested at creation is attached only when bannerLoaded reports success.
 */
package com.belmebex.photocollagetest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdView;
import com.belmebex.photocollagetest.dialogs.DialogExit;
import com.belmebex.photocollagetest.helper.StaticValues;
import com.belmebex.photocollagetest.helper.ThaliaAdManager;
import com.belmebex.photocollagetest.interfaces.DialogExitClickInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ShareActivity extends Activity implements View.OnClickListener, DialogExitClickInterface, ThaliaAdManager.OnInterstitialClosed, ThaliaAdManager.BannerListenerInterface {

    /**
     * Path of the image to preview, copy and share, read once in onCreate; it is null when the
     * intent lacks the extra.
     */
    private String filePath;
    /**
     * saved becomes true only after a successful copy and lets back skip the exit dialog; exit is
     * set by the back button or the dialog's OK; homePressed makes the leaving path send the
     * destroy broadcast before finishing.
     */
    private boolean exit = false, homePressed = false, saved = false;
    private static final int SHARE_REQUEST_CODE = 963852;
    RelativeLayout BannerHolder;
    AdView Banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        filePath = getIntent().getStringExtra(StaticValues.SHARE_IMAGE_PATH);

        // The preview is decoded 250 ms after creation; if the file cannot be decoded, decodeFile
        // returns null and the view shows no image.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The no-argument Handler uses the looper of the thread running onCreate, the main
                // thread, so runOnUiThread runs this block at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) findViewById(R.id.imgPreview)).setImageBitmap(BitmapFactory.decodeFile(filePath));
                    }
                });
            }
        }, 250);


        findViewById(R.id.imgShareFacebook).setOnClickListener(this);
        findViewById(R.id.imgShareInstagram).setOnClickListener(this);
        findViewById(R.id.imgShareTwitter).setOnClickListener(this);
        findViewById(R.id.imgShareViber).setOnClickListener(this);
        findViewById(R.id.imgShareWhatsApp).setOnClickListener(this);
        findViewById(R.id.imgShareFacebookMessenger).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);
        findViewById(R.id.imgSave).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgHome).setOnClickListener(this);

        BannerHolder = findViewById(R.id.BannerHolder);
        // Passing this activity as listener lets bannerLoaded place the view later; the field is
        // kept for the pause, resume and destroy forwards.
        Banner = ThaliaAdManager.getInstance().createBanner(ShareActivity.this, ShareActivity.this);
    }

    @Override
    public void onBackPressed() {
        // A saved image leaves without the exit dialog.
        if (saved) {
            // showInterstitial returns false when no ad is shown, and then the screen finishes
            // here; otherwise interstitialClosed finishes it once the ad closes.
            if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {

                if (homePressed)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(StaticValues.SEND_DESTROY_BROADCAST));
                finish();
            }
        } else {
            // An unsaved image first asks for confirmation; the dialog's OK sets exit and calls
            // back into this method.
            if (!exit) {
                new DialogExit(ShareActivity.this, ShareActivity.this).show();
            } else {
                // In this path the destroy broadcast is sent before the ad is tried.
                if (homePressed)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(StaticValues.SEND_DESTROY_BROADCAST));

                if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSave:
                // Only the first successful save counts; later taps just show a toast.
                if (!saved) {
                    saved = copyFile(filePath);
                } else
                    Toast.makeText(ShareActivity.this, getString(R.string.picture_is_already_saved), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgShareFacebook:
                if (isOnline()) {
                    // Each share target needs a network connection and its package installed;
                    // otherwise a toast names the problem and nothing is sent.
                    if (appInstalledOrNot("com.facebook.katana"))
                        ShareImage("com.facebook.katana", filePath);
                    else
                        Toast.makeText(ShareActivity.this, getString(R.string.facebook_is_not_installed), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ShareActivity.this, getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgShareInstagram:
                if (isOnline()) {
                    if (appInstalledOrNot("com.instagram.android"))
                        ShareImage("com.instagram.android", filePath);
                    else
                        Toast.makeText(ShareActivity.this, getString(R.string.instagram_is_not_installed), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ShareActivity.this, getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgShareTwitter:
                if (isOnline()) {
                    if (appInstalledOrNot("com.twitter.android"))
                        ShareImage("com.twitter.android", filePath);
                    else
                        Toast.makeText(ShareActivity.this, getString(R.string.twitter_is_not_installed), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ShareActivity.this, getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgShareFacebookMessenger:
                if (isOnline()) {
                    // Two packages are tried in order, so the second is used only when the first
                    // is not installed.
                    if (appInstalledOrNot("com.facebook.orca"))
                        ShareImage("com.facebook.orca", filePath);
                    else if (appInstalledOrNot("com.facebook.mlite"))
                        ShareImage("com.facebook.mlite", filePath);
                    else
                        Toast.makeText(ShareActivity.this, getString(R.string.fb_messenger_is_not_installed), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ShareActivity.this, getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgShareViber:
                if (isOnline()) {
                    if (appInstalledOrNot("com.viber.voip"))
                        ShareImage("com.viber.voip", filePath);
                    else
                        Toast.makeText(ShareActivity.this, getString(R.string.viber_is_not_installed), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ShareActivity.this, getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgShareWhatsApp:
                if (isOnline()) {
                    if (appInstalledOrNot("com.whatsapp"))
                        ShareImage("com.whatsapp", filePath);
                    else
                        Toast.makeText(ShareActivity.this, getString(R.string.whatsapp_is_not_installed), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ShareActivity.this, getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgShare:
                // An empty package name opens the chooser with no target restriction, so any app
                // that accepts the image type is offered.
                if (isOnline())
                    ShareImage("", filePath);
                else
                    Toast.makeText(ShareActivity.this, getString(R.string.text_toast_no_internet), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgBack:
                // Back sets exit so onBackPressed skips the confirmation dialog even for an
                // unsaved image.
                homePressed = false;
                exit = true;
                onBackPressed();
                break;
            case R.id.imgHome:
                // Home leaves exit as it is, so an unsaved image still gets the dialog, while
                // homePressed makes the leaving path send the destroy broadcast.
                homePressed = true;
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether the copy was written, so a failed save can be tried again.
     */
    private boolean copyFile(String sourcePath) {
        File source = new File(sourcePath);
        if (!source.exists())
            return false;

        try {
            // The name has one-second resolution, in the form IMG_yyyy-MM-dd HH-mm-ss.png, with no
            // colon, which some storage file systems refuse. The saved flag stops a second copy
            // from this screen.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(Calendar.getInstance().getTime());

            // The folder is Pictures/<app name> on external storage; mkdir makes only this last
            // level, and its result is not checked.
            File to = new File(Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_name));
            to.mkdir();
            to = new File(to, "IMG_" + timeStamp + ".png");

            // try-with-resources closes both streams even if the transfer throws.
            try (FileInputStream in = new FileInputStream(source);
                 FileOutputStream out = new FileOutputStream(to)) {
                FileChannel src = in.getChannel();
                FileChannel dst = out.getChannel();
                if (src != null) {
                    // Copies src.size() bytes into the new file starting at offset 0;
                    // FileOutputStream has just created or truncated it, so it holds exactly the
                    // source bytes.
                    dst.transferFrom(src, 0, src.size());
                }
                if (src != null) {
                    src.close();
                }
                dst.close();
            }

            // The media scanner is told about the new file so gallery apps list it; before KitKat
            // the whole storage is announced as mounted instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(to);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            Toast.makeText(ShareActivity.this, getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(ShareActivity.this, getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void ShareImage(String packageName, String pathToImage) {
        try {
            File attachedFile = new File(pathToImage);

            Intent shareIntent = new Intent();
            // setPackage limits the send, and so the chooser, to that one app's matching
            // activities.
            if (!packageName.equals(""))
                shareIntent.setPackage(packageName);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(getMimeType(attachedFile.getPath()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, getString(R.string.app_id_string), attachedFile));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachedFile));
            }
            startActivityForResult(Intent.createChooser(shareIntent, "Share"), SHARE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ShareActivity.this, "Error while sharing!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * the only case in which this returns false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Maps the path's extension to a MIME type, e.g. collage.JPG gives jpg and then image/jpeg; an
     * extension the map does not know yields null.
     */
    public String getMimeType(String filePath) {
        String extension = getFileExtensionFromUrl(filePath);

        String mimeType = null;

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Takes the text after the last dot in the whole path and lowercases it, e.g. /x/Pic.PNG gives
     * png; a path with no dot gives an empty string.
     */
    public String getFileExtensionFromUrl(String url) {
        int dotPos = url.lastIndexOf('.');
        if (0 <= dotPos) {
            return url.substring(dotPos + 1).toLowerCase();
        }
        return "";
    }

    /**
     * A connection still being set up counts as online; a missing service or no active network
     * counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr != null ? conMgr.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onDialogExitClick(int viewID) {
        switch (viewID) {
            // OK marks exit and re-enters onBackPressed, which now takes the leaving path instead
            // of showing the dialog.
            case R.id.btnExitOK:
                exit = true;
                onBackPressed();
                break;
            case R.id.btnExitCancel:
                // Cancel clears exit so the next back shows the dialog again.
                exit = false;
                break;
        }
    }

    @Override
    public void interstitialClosed(int type) {
        // Only the ad shown from the back path finishes the screen; other ad types are ignored
        // here.
        if (type == getResources().getInteger(R.integer.Back)) {
            Log.e("ThaliaAdManager", "Interstitial: Back");
            if (homePressed)
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(StaticValues.SEND_DESTROY_BROADCAST));
            finish();
        }
    }

    @Override
    protected void onPause() {
        // pause and resume follow the activity so the ad view stops its work while the screen is
        // hidden, and destroy in onDestroy releases it when the activity ends.
        if (Banner != null)
            Banner.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (Banner != null)
            Banner.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Banner != null)
            Banner.resume();
    }

    @Override
    public void bannerLoaded(boolean loaded) {
        // The holder is filled only on a successful load; removeAllViews first stops a repeated
        // callback from adding the same view twice, which would throw because it already has a
        // parent.
        if (loaded)
            if (BannerHolder != null && Banner != null) {
                BannerHolder.removeAllViews();
                BannerHolder.addView(Banner);
                BannerHolder.setVisibility(View.VISIBLE);
            }
    }
}
