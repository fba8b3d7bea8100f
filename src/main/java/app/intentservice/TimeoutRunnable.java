/*
 * Runs when intent handling exceeds the timeout: logs a warning naming the intent's action and
 * finishes the IntentTimeout so the broadcast is released.
 */
package app.intentservice;

import android.content.Intent;
import android.util.Log;

final class TimeoutRunnable implements Runnable {
    private final Intent intent;
    private final IntentTimeout timeout;

    TimeoutRunnable(IntentTimeout intentTimeout, Intent intent) {
        this.timeout = intentTimeout;
        this.intent = intent;
    }

    @Override
    public final void run() {
        String action = this.intent.getAction();
        // Capacity is the action length plus 61, the 41 and 20 characters of the fixed texts; a
        // null action prints as "null".
        StringBuilder builder = new StringBuilder(String.valueOf(action).length() + 61);
        builder.append("Service took too long to process intent: ");
        builder.append(action);
        builder.append(" App may get closed.");
        Log.w("EnhancedIntentService", builder.toString());
        this.timeout.finish();
    }
}
