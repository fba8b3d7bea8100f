/*
 * Checks that BroadcastDispatcher hands out one shared instance per context and delivers each
 * broadcast to the receivers whose IntentFilter lists its action. sendBroadcast returns whether
 * any registered receiver matched. Delivery waits until the main looper is idled. Unregistering
 * stops deliveries, even when it happens twice or after a send that has not yet been delivered.
 */
package app.broadcast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkBroadcastTest {

    /**
     * Records each delivery as action and cmd joined by a slash, so the first send gives
     * "act.one/1"; a missing cmd extra reads as 0.
     */
    static final class Recorder extends BroadcastReceiver {
        final List<String> got = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            got.add(intent.getAction() + "/" + intent.getIntExtra("cmd", 0));
        }
    }

    @Test
    public void receiversGetTheirActionsUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        BroadcastDispatcher dispatcher = BroadcastDispatcher.getInstance(context);
        assertSame(dispatcher, BroadcastDispatcher.getInstance(context));
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        dispatcher.registerReceiver(a, new IntentFilter("act.one"));
        IntentFilter both = new IntentFilter("act.one");
        both.addAction("act.two");
        dispatcher.registerReceiver(b, both);

        assertTrue(dispatcher.sendBroadcast(new Intent("act.one").putExtra("cmd", 1)));
        assertTrue(dispatcher.sendBroadcast(new Intent("act.two").putExtra("cmd", 2)));
        // No receiver lists act.three, so the send reports false.
        assertFalse(dispatcher.sendBroadcast(new Intent("act.three")));
        assertTrue("delivered on the main looper, not inline", a.got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("act.one/1"), a.got);
        assertEquals(List.of("act.one/1", "act.two/2"), b.got);

        dispatcher.unregisterReceiver(b);
        // A second unregister of the same receiver is accepted without an exception.
        dispatcher.unregisterReceiver(b);
        // Only b listed act.two, so once b is gone nothing matches.
        assertFalse(dispatcher.sendBroadcast(new Intent("act.two")));
        assertTrue(dispatcher.sendBroadcast(new Intent("act.one").putExtra("cmd", 3)));
        // Unregistered after sending but before delivery: skipped.
        dispatcher.unregisterReceiver(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("act.one/1"), a.got);
        // b keeps just its two earlier deliveries.
        assertEquals(2, b.got.size());
    }
}
