/*
 * Robolectric tests that launch MainActivity through the package's launcher intent and check its
 * start overlay, its collage buttons and its other actions. The overlay's timing is checked by
 * advancing the main looper's clock with idleFor, so the assertions fix its minimum at between 2.5
 * and 3.5 seconds of running time. The collage buttons are checked through the storage permission
 * request and the chooser each one opens, with its collageType extra. Each test builds its own
 * activity through launch().
 */
package com.belmebex.photocollagetest;

import static com.belmebex.photocollagetest.TestSupport.click;
import static com.belmebex.photocollagetest.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.belmebex.photocollagetest.promotion.PromoWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Uses the launch intent the home screen would send, and setup() takes the activity through
     * create, start and resume before it returns.
     */
    private ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * Counts the overlay as shown only while both the group and the avi view are visible, because
     * avi can go before the group does.
     */
    private static boolean overlayShown(MainActivity activity) {
        return activity.findViewById(R.id.groupLoading).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.avi).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startOverlayStaysTheMinimumThenGoesAsTheStartAdFails() {
        MainActivity activity = launch().get();
        assertTrue(overlayShown(activity));
        // At 2.5 s the minimum has not run out, so the overlay must still be up.
        idleFor(2500);
        assertTrue(overlayShown(activity));
        idleFor(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());
    }

    @Test
    public void startAdLoadedEarlyIsTriedOnlyOnceTheMinimumHasPassed() {
        MainActivity activity = launch().get();
        // Reports the ad as ready before the minimum has passed, and the overlay must still wait
        // out the full time.
        activity.interstitialLoaded(true);
        idleFor(2500);
        assertTrue(overlayShown(activity));
        idleFor(1000);
        // The tick at 3 s hid the mark and tried the ad; none shows here, so the overlay went.
        assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.groupLoading).getVisibility());
    }

    /**
     * Pauses at 1 s, then lets 6 s go by while paused. The overlay is still up after resume and
     * 1.5 s more, which is 2.5 s of running time, and is gone after 1.1 s more, at 3.6 s. So the
     * time spent paused does not count.
     */
    @Test
    public void pausedTimerKeepsTheOverlayAndResumeGoesOnFromTheTimeLeft() {
        ActivityController<MainActivity> controller = launch();
        idleFor(1000);
        controller.pause();
        idleFor(6000);
        controller.resume();
        assertTrue(overlayShown(controller.get()));
        idleFor(1500);
        assertTrue(overlayShown(controller.get()));
        idleFor(1100);
        assertEquals(View.GONE, controller.get().findViewById(R.id.avi).getVisibility());
    }

    @Test
    public void collageButtonsAskForStorageAndOpenTheirChooserOnceGranted() {
        MainActivity activity = launch().get();
        ShadowActivity shadow = shadowOf(activity);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        click(activity.findViewById(R.id.btnCustom));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity, and reading it here
        // leaves the chooser as the next one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(request.requestCode, storage, granted);
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(ChooseCollageActivity.class.getName(), opened.getComponent().getClassName());
        // The custom button passes collageType 1, while the predefined one passes 0 below.
        assertEquals(1, opened.getIntExtra("collageType", -1));

        click(activity.findViewById(R.id.btnPredefined));
        // Drops the permission request intent, as above.
        shadow.getNextStartedActivity();
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, storage, granted);
        assertEquals(0, shadow.getNextStartedActivity().getIntExtra("collageType", -1));
    }

    @Test
    public void finalDenialOffersTheAppSettings() {
        MainActivity activity = launch().get();
        click(activity.findViewById(R.id.btnPredefined));
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        // Drains the permission request intent so that the settings intent is the next one read.
        shadowOf(activity).getNextStartedActivity();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The negative button of the dialog shown after the denial is the one that opens the app's
        // settings.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is aimed at this app through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void grantedStorageOpensTheChooserAtOnce() {
        // With storage granted before launch, no request is made and the chooser is the first
        // started activity.
        TestSupport.grantStorage();
        MainActivity activity = launch().get();
        click(activity.findViewById(R.id.btnPredefined));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseCollageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("collageType", -1));
    }

    @Test
    public void moreAppsPrivacyPolicyAndBack() {
        MainActivity activity = launch().get();
        // Lets the start overlay finish, past the time traced above, before the buttons are
        // clicked.
        idleFor(4000);
        click(activity.findViewById(R.id.btnMoreApps));
        assertEquals(PromoWall.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity.findViewById(R.id.privacy_policy_text));
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back on this screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
