/*
 * Tests the update prompt that GetMarketVersion shows after it compares a store version string
 * with the app's version. Each check returns the newest dialog, or null when none appeared. A
 * newer major version forces the update with a dialog that cannot be dismissed. A newer minor
 * version offers the update, and every other input tested shows nothing.
 */
package com.welretor.saenong.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.welretor.saenong.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// the store page can't be reached here: the store's version is handed to onPostExecute
@RunWith(RobolectricTestRunner.class)
public class GetMarketVersionTest {
    /**
     * The store page that the update button must open, for this app's package id.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.welretor.saenong";

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears intents started at launch, so later assertions see only the store page.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static AlertDialog check(MainActivity activity, String storeVersion) {
        // Resetting first makes getLatestAlertDialog return null when this check shows no dialog.
        ShadowAlertDialog.reset();
        new GetMarketVersion(activity).onPostExecute(storeVersion);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The click posts work to the main looper, and idling runs it before the test inspects the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerMajorVersionForcesTheUpdate() {
        MainActivity activity = start();
        AlertDialog dialog = check(activity, "3.0.0");
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled and has no visible negative button, so the only way
        // forward is the store.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        // Opening the store also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerMinorVersionOffersTheUpdateAndOtherVersionsNone() {
        MainActivity activity = start();
        AlertDialog dialog = check(activity, "2.2.0");
        // Declining the minor update closes the dialog, starts nothing and keeps the app running.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // A new check shows the offer again. Accepting it opens the store and finishes the
        // activity.
        click(check(activity, "2.2.0"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // A patch-level bump, an older version, non-numeric store text, empty text and null all
        // show no dialog.
        for (String version : new String[] {"2.1.1", "1.9.9", "Varies with device", "", null}) {
            // The version is used as the assertion message, so a failure names the input that
            // caused it.
            assertNull(version, check(activity, version));
        }
    }
}
