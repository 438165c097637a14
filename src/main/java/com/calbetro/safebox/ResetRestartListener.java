/*
 * Called once the reset task completes. It starts SafeboxActivity with FLAG_ACTIVITY_CLEAR_TOP, so
 * if that activity is already in the back stack, the activities above it are cleared.
 */
package com.calbetro.safebox;

import android.content.Intent;

final class ResetRestartListener implements ResetCompleteListener {
    final ResetDatabaseConfirmListener resetConfirm;

    ResetRestartListener(ResetDatabaseConfirmListener resetConfirm) {
        this.resetConfirm = resetConfirm;
    }

    @Override
    public final void onComplete() {
        resetConfirm.resetListener.controller.activity.startActivity(new Intent(resetConfirm.resetListener.controller.activity, SafeboxActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
