package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import stubserver.StubServer;

/** Base of the app tests: the stub wallpaper server runs, and the main looper idles until background loads land. */
public abstract class AppTestBase {

    @BeforeClass
    public static void startStubServer() {
        StubServer.ensureRunning();
    }

    /** Runs the main looper until cond holds; fails after thirty seconds. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
