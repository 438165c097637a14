/*
 * Both methods vibrate only when the app setting allows it; vibrateShort gives one 40 ms pulse.
 */
package com.calbetro.utils;

import android.content.Context;
import android.os.Vibrator;

import com.calbetro.safebox.utils.AppSettings;

public final class VibrationHelper {

    public static void vibrateShort(Context context) {
        if (AppSettings.isVibrating()) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(40);
        }
    }

    public static void vibratePattern(Context context) {
        if (AppSettings.isVibrating()) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // No initial delay, then on and off in 200 ms steps: three 200 ms pulses over 1.2 s,
            // played once because repeat is -1.
            long[] pattern = { 0, 200, 200, 200, 200, 200, 200 };
            v.vibrate(pattern, -1);
        }
    }
}
