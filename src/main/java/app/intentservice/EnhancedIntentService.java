package app.intentservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Service that handles each start intent on its own background thread and stops itself once the
 * last started intent is done. A receiver may hand its broadcast over with processBroadcast; the
 * broadcast is finished when the intent is handled, or after 9 s.
 */
public abstract class EnhancedIntentService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService timeouts = Executors.newSingleThreadScheduledExecutor();
    private int lastStartId;
    private int runningTasks;

    protected abstract void handleIntent(Intent intent);

    /** The intent to handle for a start intent; null when there is nothing to do. */
    protected Intent getStartCommandIntent(Intent original) {
        return original;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The handled intent goes to processIntent and the original start intent, as the fallback, to
     * processFallbackIntent, which ends its task.
     */
    @Override
    public final int onStartCommand(Intent original, int flags, int startId) {
        synchronized (this) {
            lastStartId = startId;
            runningTasks++;
        }
        Intent intent = getStartCommandIntent(original);
        if (intent == null) {
            processFallbackIntent(original);
            return START_NOT_STICKY;
        }
        executor.execute(new FinishIntentRunnable(this, intent, original));
        return START_REDELIVER_INTENT;
    }

    public final void processBroadcast(Intent intent, BroadcastReceiver.PendingResult pendingResult) {
        IntentTimeout timeout = new IntentTimeout(intent, pendingResult, timeouts);
        executor.execute(() -> {
            processIntent(intent);
            timeout.finish();
        });
    }

    final void processIntent(Intent intent) {
        handleIntent(intent);
    }

    /** Ends the task of this start intent; the service stops when none is left. */
    final void processFallbackIntent(Intent original) {
        synchronized (this) {
            if (--runningTasks == 0) {
                stopSelfResult(lastStartId);
            }
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        timeouts.shutdown();
        super.onDestroy();
    }
}
