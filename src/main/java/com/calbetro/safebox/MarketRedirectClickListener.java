/*
 * Handles a dialog button press by vibrating, closing the dialog, opening a store details page for
 * a fixed package id, then finishing the activity.
 */
package com.calbetro.safebox;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calbetro.utils.VibrationHelper;

final class MarketRedirectClickListener implements DialogInterface.OnClickListener {
    final SafeboxActivity activity;

    MarketRedirectClickListener(SafeboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        VibrationHelper.vibrateShort(activity);
        dialog.dismiss();
        // If no installed app can view a market: URI, startActivity throws
        // ActivityNotFoundException and finish below is skipped.
        activity.startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=com.example.safeboxpro")));
        activity.finish();
    }
}
