/*
 * Exercises EnhancedIntentService and its IntentTimeout helper. onStartCommand passes each start
 * intent through getStartCommandIntent. When that returns null, the service stops at once and
 * answers START_NOT_STICKY. Otherwise it answers START_REDELIVER_INTENT, handles the rewritten
 * intent off the main thread and then stops itself with that start id. processBroadcast does the
 * same work for a broadcast and finishes its PendingResult. IntentTimeout schedules a finish about
 * nine seconds out on the given executor, and whichever of finish or the timeout comes first
 * completes the broadcast.
 */
package app.intentservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SdkIntentServiceTest {

    /**
     * The list is synchronized because handleIntent runs on a worker thread while the test reads
     * it. Start intents come back with "!" appended, so "a" arrives as "a!", while broadcasts keep
     * their action; this lets the two paths be told apart.
     */
    public static class Recording extends EnhancedIntentService {
        final List<String> handled = Collections.synchronizedList(new ArrayList<>());

        @Override
        protected void handleIntent(Intent intent) {
            handled.add(intent.getAction() + "@" + Thread.currentThread().getName());
        }

        @Override
        protected Intent getStartCommandIntent(Intent original) {
            return "skip".equals(original.getAction()) ? null : new Intent(original.getAction() + "!");
        }
    }

    /**
     * Builds a PendingResult through Robolectric's shadow factory by reflection, so its shadow's
     * future completes once finish is called.
     */
    static BroadcastReceiver.PendingResult pendingResult() {
        return ReflectionHelpers.callStaticMethod(ShadowBroadcastPendingResult.class, "create",
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, null),
                ClassParameter.from(android.os.Bundle.class, null), ClassParameter.from(boolean.class, false));
    }

    /**
     * Polls every 20 ms for up to 250 tries, about five seconds, then asserts once more so that a
     * timeout fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startIntentsAreProcessedInTheBackgroundThenTheServiceStops() throws Exception {
        Recording service = Robolectric.buildService(Recording.class).create().get();
        // The null rewrite for "skip" stops the service with its own start id 1 without handling
        // anything, as handled later holds one entry.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent("skip"), 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, shadowOf(service).getStopSelfResultId());

        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(new Intent("a"), 0, 2));
        // A stop with id 2 is the signal that the background handling has ended.
        waitFor(() -> shadowOf(service).getStopSelfResultId() == 2);
        assertEquals(1, service.handled.size());
        assertTrue(service.handled.get(0).startsWith("a!@"));
        // The worker thread's name lacks "main", so the intent was not handled inline.
        assertFalse(service.handled.get(0).contains("main"));

        BroadcastReceiver.PendingResult result = pendingResult();
        service.processBroadcast(new Intent("b"), result);
        // The future completes when the service finishes the broadcast's PendingResult.
        assertNotNull(shadowOf(result).getFuture().get(5, TimeUnit.SECONDS));
        // Broadcasts skip getStartCommandIntent, so "b" carries no "!".
        assertTrue(service.handled.get(1).startsWith("b@"));
        service.onDestroy();
    }

    @Test
    public void intentTimeoutFinishesOnceAndByItselfAfterNineSeconds() throws Exception {
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        BroadcastReceiver.PendingResult first = pendingResult();
        Intent intent = new Intent("first");
        IntentTimeout timeout = new IntentTimeout(intent, first, scheduler);
        // The executor's queue holds the single timeout task, and its remaining delay must fall
        // within the nine-second window.
        RunnableScheduledFuture<?> scheduled = (RunnableScheduledFuture<?>) scheduler.getQueue().peek();
        long delay = scheduled.getDelay(TimeUnit.MILLISECONDS);
        assertTrue(delay > 8000 && delay <= 9000);
        // Finishing early completes the broadcast and cancels the scheduled timeout.
        timeout.finish();
        assertTrue(shadowOf(first).getFuture().isDone());
        assertTrue(scheduled.isCancelled());
        // A timeout that fires anyway, and a second finish, leave the finished broadcast alone.
        new TimeoutRunnable(timeout, intent).run();
        timeout.finish();

        BroadcastReceiver.PendingResult second = pendingResult();
        new IntentTimeout(new Intent("second"), second, scheduler);
        // A cancelled task stays in a ScheduledThreadPoolExecutor's queue by default, so it is
        // removed to let peek find the second timeout.
        scheduler.getQueue().remove(scheduled);
        RunnableScheduledFuture<?> fired = (RunnableScheduledFuture<?>) scheduler.getQueue().peek();
        scheduler.getQueue().remove(fired);
        // Runs the timeout at once instead of waiting nine seconds; it finishes the second
        // broadcast and logs the warning naming the intent's action.
        fired.run();
        assertTrue(shadowOf(second).getFuture().isDone());
        assertTrue(ShadowLog.getLogsForTag("EnhancedIntentService").stream()
                .anyMatch(log -> log.msg.equals("Service took too long to process intent: second App may get closed.")));
        // shutdownNow ends the executor's worker thread.
        scheduler.shutdownNow();
    }
}
