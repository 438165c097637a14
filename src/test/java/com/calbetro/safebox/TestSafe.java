/*
 * Builds Robolectric fixtures for safebox tests. host clears the static state kept by AppSettings
 * and SafeboxDatabase and registers the provider. create builds on host: it runs the first-run
 * steps and leaves an open safe keyed by PASSWORD. waitFor and toast let tests wait for
 * asynchronous results and read them back. Tests call host or create first, before touching the
 * app's static state.
 */
package com.calbetro.safebox;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxProvider;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: what a new process on a device has before the first activity, and a safe created
 * through the app's own first-run code.
 */
final class TestSafe {
    static final String PASSWORD = "secret1";

    private TestSafe() {
    }

    /**
     * A fresh process: no settings, open database or password left from an earlier test, external storage
     * mounted, and the manifest's providers created (SafeboxProvider.onCreate runs AppSettings.init).
     */
    static void host() {
        // Called before the reflective reset below, while the database state it acts on is still
        // in place.
        SafeboxDatabase.close();
        try {
            for (Field field : new Field[] {AppSettings.class.getDeclaredField("context"),
                    SafeboxDatabase.class.getDeclaredField("cipher"), SafeboxDatabase.class.getDeclaredField("password")}) {
                // All three fields are private, so access must be opened. Passing null as the
                // receiver works only because they are static; set would throw for an instance
                // field.
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(SafeboxProvider.class, "com.example.safebox.provider");
    }

    /**
     * A new safe in the default app directory, seeded from res/raw/database_first_init and opened
     * with PASSWORD, as the first run leaves it.
     */
    static void create() {
        host();
        AppSettings.initVars();
        AppSettings.checkAndCreateDirs();
        SafeboxDatabase.openAndMigrate();
        SafeboxInitActivity init = Robolectric.buildActivity(SafeboxInitActivity.class).setup().get();
        DbInitThread thread = new DbInitThread(init, new Handler(Looper.getMainLooper()));
        thread.password = PASSWORD;
        // run is called directly on the test thread, so seeding finishes synchronously. The idle
        // call below then drains whatever it posted to the main-looper handler.
        thread.run();
        ShadowLooper.idleMainLooper();
        // Sets the password explicitly instead of relying on what the init thread stored.
        SafeboxDatabase.setPassword(PASSWORD);
    }

    /**
     * Runs the main looper until the condition holds, so that background work (AsyncTask, Thread +
     * Handler) and what it posts back can finish; fails after ten seconds.
     */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, so with 10 ms sleeps a condition still false after at
        // most about 1000 polls fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Draining runs callbacks already posted, and the sleep gives real background threads
            // time to post more.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last drain after the condition holds runs anything posted along with the result.
        ShadowLooper.idleMainLooper();
    }

    /** The text of the latest IconToast, as the user reads it. */
    static String toast() {
        // Throws NullPointerException if no toast has been shown yet or its view has no
        // toast_title.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_title)).getText().toString();
    }
}
