/*
 * Runnable that hands an intent and then a fallback intent to an EnhancedIntentService.
 */
package app.intentservice;

import android.content.Intent;

final class FinishIntentRunnable implements Runnable {
    private final Intent fallbackIntent;
    private final Intent intent;
    private final EnhancedIntentService service;

    FinishIntentRunnable(EnhancedIntentService enhancedIntentService, Intent intent, Intent fallbackIntent) {
        this.service = enhancedIntentService;
        this.intent = intent;
        this.fallbackIntent = fallbackIntent;
    }

    @Override
    public final void run() {
        // The fallback is handled only after processIntent returns, and not at all if it throws.
        this.service.processIntent(this.intent);
        this.service.processFallbackIntent(this.fallbackIntent);
    }
}
