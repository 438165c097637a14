/*
 * Arms and disarms a one-shot alarm that broadcasts the LOCKNOW action after the configured
 * auto-lock delay. Both methods build an equal PendingIntent, with request code 0 and the same
 * action. Because of that, cancelLockTimer removes the alarm startLockTimer set, and a new start
 * replaces any pending one.
 */
package com.calbetro.safebox.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules and cancels the auto-lock broadcast "com.calbetro.safebox.LOCKNOW".
 */
public final class SafeboxDelayLocker {

    public static void startLockTimer(Context context) {
        Logger.logIfEnabled("SafeboxDelayLocker.Start()");
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                new Intent().setAction("com.calbetro.safebox.LOCKNOW"), 0);
        AlarmManager alarmManager=
                (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // The delay is AppSettings.getAutolockTimeout() times 1000, treated as seconds turned into
        // milliseconds on the elapsed-realtime clock, and the alarm wakes the device. A timeout of
        // 300 fires five minutes after this call.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime()+AppSettings.getAutolockTimeout()*1000,
                intent);
    }

    public static void cancelLockTimer(Context context) {
        Logger.logIfEnabled("SafeboxDelayLocker.Cancel()");
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                new Intent().setAction("com.calbetro.safebox.LOCKNOW"), 0);
        AlarmManager alarmManager=
                (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(intent);
    }

}
