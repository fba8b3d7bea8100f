package app.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Work run once on a pool thread through TaskRunner, which records the running thread.
 */
public abstract class BackgroundTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });

    volatile Thread thread;

    public abstract void execute();

    static void setThread(BackgroundTask task, Thread thread) {
        task.thread = thread;
    }

    public final Future<?> start() {
        return EXECUTOR.submit(new TaskRunner(this));
    }
}
