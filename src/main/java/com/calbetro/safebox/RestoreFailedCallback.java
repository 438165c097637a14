/*
 * Finishes the activity once the user acknowledges a failed-restore alert from
 * RestoreResultListener, reached through three owner links.
 */
package com.calbetro.safebox;

import com.calbetro.utils.ConfirmCallback;

final class RestoreFailedCallback implements ConfirmCallback {
    final RestoreResultListener owner;

    RestoreFailedCallback(RestoreResultListener resultListener) {
        owner = resultListener;
    }


    @Override
    public final void onConfirmed() {
        owner.owner.owner.activity.finish();
    }
}
