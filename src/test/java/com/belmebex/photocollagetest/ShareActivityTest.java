/*
 * Robolectric tests of ShareActivity, opened the way the editor opens it, with the path of a
 * picture that was saved. Saving copies the picture into the app's folder under external Pictures
 * and broadcasts a media scan, and a second save is refused. Sharing starts a chooser whose
 * ACTION_SEND carries a content URI, and the bytes read from it must match the picture. Sharing to
 * a named app needs a network and that app installed. The home and back exits are checked against
 * an earlier screen left open underneath. open() must run before sent() or any byte comparison,
 * since it sets the picture field they read.
 */
package com.belmebex.photocollagetest;

import static com.belmebex.photocollagetest.TestSupport.click;
import static com.belmebex.photocollagetest.TestSupport.idleFor;
import static com.belmebex.photocollagetest.TestSupport.writePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;


import com.belmebex.photocollagetest.dialogs.DialogExit;
import com.belmebex.photocollagetest.helper.StaticValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each open() call to the file just written, and later compared byte for byte with what
     * was saved or shared.
     */
    private File picture;

    @Before
    public void device() throws Exception {
        // Clears the roots FileProvider keeps from earlier tests, so the content URIs built in
        // this test resolve under this test's data folder.
        TestSupport.forgetFileProviderRoots();
    }

    /** The share screen as the editor opens it, with the path of the picture it saved. */
    private ShareActivity open() throws Exception {
        picture = new File(writePhoto(app.getFilesDir(), "shareImage.png", Color.CYAN));
        Intent intent = new Intent(app, ShareActivity.class).putExtra(StaticValues.SHARE_IMAGE_PATH, picture.getAbsolutePath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Runs the main-looper tasks due in the first 300 ms, so the screen is settled before the
        // caller clicks.
        idleFor(300);
        return activity;
    }

    /** An earlier screen of the flow, still open under the share screen. */
    private ChoosePhotosActivity openPhotos() {
        // Left unfinished on purpose, so that the tests can tell whether an exit closes the whole
        // flow or only the share screen.
        Intent photos = new Intent(app, ChoosePhotosActivity.class).putExtra("index", 1).putExtra("collageType", 0);
        return Robolectric.buildActivity(ChoosePhotosActivity.class, photos).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The ACTION_SEND inside the chooser the screen started, checked to carry the picture. */
    private Intent sent(ShareActivity activity) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent sits wrapped inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reads the picture back through the content resolver, which shows the URI resolves to the
        // picture's own bytes.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        return send;
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager, which is enough for the
     * package to count as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void saveCopiesThePictureIntoPicturesOnce() throws Exception {
        // Pictures is not created yet, so the first save has nowhere to go and shows the error
        // toast.
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        ShareActivity activity = open();
        click(activity.findViewById(R.id.imgSave));
        assertEquals(app.getString(R.string.error_while_saving), toast());

        pictures.mkdirs();
        click(activity.findViewById(R.id.imgSave));
        File[] saved = new File(pictures, app.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        // The saved name has the form IMG_ followed by some text and then .png, with no colon in
        // it, as the next line requires.
        assertTrue(saved[0].getName().startsWith("IMG_") && saved[0].getName().endsWith(".png"));
        assertFalse(saved[0].getName().contains(":"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertEquals(app.getString(R.string.image_saved), toast());
        // The media scan is the last broadcast sent, and it points at the saved file's file: URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());

        // A third save after the successful one only shows a toast and leaves exactly one file in
        // the folder.
        click(activity.findViewById(R.id.imgSave));
        assertEquals(app.getString(R.string.picture_is_already_saved), toast());
        assertEquals(1, new File(pictures, app.getString(R.string.app_name)).listFiles().length);
    }

    @Test
    public void shareOpensTheChooserWithThePicture() throws Exception {
        ShareActivity activity = open();
        click(activity.findViewById(R.id.imgShare));
        // A null package means the chooser is open to any app, not aimed at one.
        assertNull(sent(activity).getPackage());
    }

    @Test
    public void sharingToAnAppNeedsTheNetworkAndTheApp() throws Exception {
        ShareActivity activity = open();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Keeps the current network so it can be restored below.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, both the WhatsApp button and the general share button stop at
        // the no-internet toast, even though WhatsApp is installed, and start nothing.
        shadowOf(network).setActiveNetworkInfo(null);
        install("com.whatsapp");
        click(activity.findViewById(R.id.imgShareWhatsApp));
        assertEquals(app.getString(R.string.text_toast_no_internet), toast());
        click(activity.findViewById(R.id.imgShare));
        assertEquals(app.getString(R.string.text_toast_no_internet), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(network).setActiveNetworkInfo(online);
        // Once online again, an app that is not installed gets its own toast and no chooser.
        click(activity.findViewById(R.id.imgShareViber));
        assertEquals(app.getString(R.string.viber_is_not_installed), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity.findViewById(R.id.imgShareWhatsApp));
        assertEquals("com.whatsapp", sent(activity).getPackage());

        // The messenger button shows its toast until com.facebook.mlite is installed, and after
        // that the send intent is aimed at that package.
        click(activity.findViewById(R.id.imgShareFacebookMessenger));
        assertEquals(app.getString(R.string.fb_messenger_is_not_installed), toast());
        install("com.facebook.mlite");
        click(activity.findViewById(R.id.imgShareFacebookMessenger));
        assertEquals("com.facebook.mlite", sent(activity).getPackage());
    }

    @Test
    public void homeAsksFirstThenClosesTheWholeFlow() throws Exception {
        ChoosePhotosActivity choosePhotos = openPhotos();
        ShareActivity activity = open();

        click(activity.findViewById(R.id.imgHome));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Home does not leave at once; it first shows a DialogExit, and Cancel keeps the screen
        // open.
        assertTrue(dialog instanceof DialogExit && dialog.isShowing());
        click(dialog.findViewById(R.id.btnExitCancel));
        assertFalse(activity.isFinishing());

        click(activity.findViewById(R.id.imgHome));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnExitOK));
        assertTrue(activity.isFinishing());
        // OK closes the earlier screen too, not only the share screen.
        assertTrue(choosePhotos.isFinishing());
    }

    @Test
    public void backLeavesAloneAndASavedPictureLeavesWithoutAsking() throws Exception {
        ChoosePhotosActivity choosePhotos = openPhotos();
        ShareActivity activity = open();
        // Back on a picture that has not been saved closes only this screen, shows no dialog, and
        // leaves ChoosePhotosActivity open.
        click(activity.findViewById(R.id.imgBack));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        assertFalse(choosePhotos.isFinishing());

        // Creates Pictures so that the save below succeeds.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
        // Writes the picture again, to the same path, and opens a new share screen.
        activity = open();
        click(activity.findViewById(R.id.imgSave));
        // After a successful save, back leaves without showing a dialog.
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
