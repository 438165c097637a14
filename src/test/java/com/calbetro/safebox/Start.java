/*
 * Boots the app the way a launcher would and prints its first screen. It asks the package manager
 * for the launch intent and builds SafeboxActivity from it. It then drains the main looper and
 * reports the title, the message and the three button labels of the latest alert dialog.
 */
package com.calbetro.safebox;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, as the README says (mvn -q test -Dtest=Start): launches
 * SafeboxActivity through its launcher intent and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Host setup comes first, so the package manager and the activity below see what TestSafe
        // prepares.
        TestSafe.host();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A null intent here means no activity of this package is declared for the launcher.
        assertNotNull("no launcher activity", launch);
        Robolectric.buildActivity(SafeboxActivity.class, launch).setup();
        // Runs what setup posted, so the dialog exists before it is read.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("First screen: dialog \"" + shadowOf(dialog).getTitle() + "\"");
        System.out.println("  " + shadowOf(dialog).getMessage());
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            System.out.println("  [" + dialog.getButton(button).getText() + "]");
        }
    }
}
