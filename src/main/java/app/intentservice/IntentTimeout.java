/*
 * Holds a broadcast's PendingResult open while an intent is handled and finishes it at most once,
 * either through finish or through a TimeoutRunnable scheduled 9000 ms after construction.
 */
package app.intentservice;

import android.content.BroadcastReceiver;
import android.content.Intent;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class IntentTimeout {
    final Intent intent;
    private boolean finished = false;
    private final BroadcastReceiver.PendingResult pendingResult;
    private final ScheduledFuture<?> timeoutFuture;

    IntentTimeout(Intent intent, BroadcastReceiver.PendingResult pendingResult, ScheduledExecutorService scheduledExecutorService) {
        this.intent = intent;
        this.pendingResult = pendingResult;
        // The timer starts here; when it fires it calls finish, which the finished flag turns into
        // a no-op if finish already ran.
        this.timeoutFuture = scheduledExecutorService.schedule(new TimeoutRunnable(this, intent), 9000, TimeUnit.MILLISECONDS);
    }

    // Finishes the pending broadcast only once and cancels the pending timeout.
    final synchronized void finish() {
        // Because the method is synchronized, a caller's finish and the timeout's finish cannot
        // both reach pendingResult.
        if (!this.finished) {
            this.pendingResult.finish();
            this.timeoutFuture.cancel(false);
            this.finished = true;
        }
    }
}
