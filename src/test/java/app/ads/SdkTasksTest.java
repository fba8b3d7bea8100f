/*
 * Robolectric tests for the SDK's version-specific helpers and background tasks. The first test
 * maps API levels to the VersionCompat subclass that forApiLevel returns. It then checks what
 * several of those subclasses give for network type, cookies, web responses, media players,
 * multi-window and display-cutout setup. The second runs a debug-flag task and a URL ping off the
 * main thread, answering the ping with a local HTTP server. It then runs a rewarded ad load that
 * must fail with code 3.
 */
package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import org.robolectric.RuntimeEnvironment;
import ads.AdLoadRequest;
import app.ads.reward.BaseAdLoadTask;
import app.ads.reward.LoadedAd;
import app.ads.reward.RewardedAdLoadTask;
import app.availability.ServiceUnavailableException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.internal.util.i0_2;
import com.google.android.gms.ads.internal.util.j0_2;
import com.google.android.gms.internal.ads.au0;
import com.google.android.gms.internal.ads.uu;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkTasksTest {
    /**
     * Robolectric's application, used as the context for every call here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void forApiLevelPicksTheNewestFittingClassAndItsMethodsAnswer() {
        // Levels between the boundaries (23, 25, 27, 29, 35) check that each picks the newest
        // class whose minimum is at or below it; 23 still gets the API 21 class.
        int[] levels = {19, 21, 23, 24, 25, 26, 27, 28, 29, 30, 35};
        Class<?>[] expected = {VersionCompat.class, VersionCompatApi21.class, VersionCompatApi21.class,
                VersionCompatApi24.class, VersionCompatApi24.class, VersionCompatApi26.class, VersionCompatApi26.class,
                i0_2.class, i0_2.class, j0_2.class, j0_2.class};
        for (int i = 0; i < levels.length; i++) {
            assertEquals("level " + levels[i], expected[i], VersionCompat.forApiLevel(levels[i]).getClass());
        }
        VersionCompat base = VersionCompat.forApiLevel(19);
        VersionCompat v21 = VersionCompat.forApiLevel(21);
        VersionCompat v24 = VersionCompat.forApiLevel(24);
        VersionCompat v28 = VersionCompat.forApiLevel(28);
        VersionCompat v30 = VersionCompat.forApiLevel(30);

        // Without READ_PHONE_STATE granted, the API 30 class answers NETWORK_TYPE_UNKNOWN rather
        // than throwing.
        assertEquals(TelephonyManager.NETWORK_TYPE_UNKNOWN, v30.getNetworkType(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // Giving different general and data network types shows which one each class reads: the
        // base class gets LTE and the API 30 class gets the data type NR.
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, base.getNetworkType(app));
        assertEquals(TelephonyManager.NETWORK_TYPE_NR, v30.getNetworkType(app));

        // Both versions must return the process-wide CookieManager singleton.
        assertSame(CookieManager.getInstance(), base.getCookieManager(app));
        assertSame(CookieManager.getInstance(), v21.getCookieManager(app));

        Map<String, String> headers = Map.of("X-Test", "1");
        WebResourceResponse plain = base.createResourceResponse("text/plain", "utf-8", 404, "Not Found", headers,
                new ByteArrayInputStream(new byte[1]));
        assertEquals("text/plain", plain.getMimeType());
        // The base class's response carries only MIME type, encoding and data, so headers come
        // back null; the API 21 class keeps status, reason and headers.
        assertNull(plain.getResponseHeaders());
        WebResourceResponse full = v21.createResourceResponse("text/plain", "utf-8", 404, "Not Found", headers,
                new ByteArrayInputStream(new byte[1]));
        assertEquals(404, full.getStatusCode());
        assertEquals("Not Found", full.getReasonPhrase());
        assertEquals(headers, full.getResponseHeaders());

        uu options = new uu();
        // Passing null for the first argument shows the base class can build a player without it.
        assertTrue(base.createMediaPlayer(null, options, true) instanceof au0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With multi-window forced on, the API 21 class still answers false, while the API 24
        // class reports true.
        shadowOf(activity).setInMultiWindowMode(true);
        assertFalse(v21.isInMultiWindowMode(activity, null));
        assertTrue(v24.isInMultiWindowMode(activity, null));
        // Both run on one window in order: the API 28 class sets short-edges cutout mode, and the
        // API 30 class then overwrites it with always.
        v28.configureWindow(activity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        v30.configureWindow(activity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void taskRunnerRunsTheTasksOnAPoolThreadThroughTheStandIns() throws Exception {
        AdIdDebugTask debug = new AdIdDebugTask(app);
        // get waits up to 5 seconds and rethrows any failure of the task; its thread field is then
        // compared with the main looper's thread.
        debug.start().get(5, TimeUnit.SECONDS);
        assertNotNull(debug.thread);
        assertNotSame(Looper.getMainLooper().getThread(), debug.thread);
        // No services app: the check fails, and the value is still reported.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ads");
        // The failed check must be logged under tag Ads with a ServiceUnavailableException, and
        // the last log line must report the flag as false.
        assertTrue(logs.stream().anyMatch(l -> l.msg.startsWith("Fail to get") && l.throwable instanceof ServiceUnavailableException));
        assertEquals("Update ad debug logging enablement as false", logs.get(logs.size() - 1).msg);

        List<String> agents = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free loopback port, which is read back for the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ping", exchange -> {
            agents.add(exchange.getRequestURI().getQuery() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            // Status 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            UrlLoadTask ping = new UrlLoadTask(app, "afma-1", "http://localhost:" + server.getAddress().getPort() + "/ping?n=1");
            ping.start().get(10, TimeUnit.SECONDS);
            assertNotNull(ping.thread);
        } finally {
            // Stopping in finally frees the port even when the task times out or fails.
            server.stop(0);
        }
        // Exactly one request must arrive, with its query intact and a User-Agent ending in the
        // suffix that carries the id given to the task.
        assertEquals(1, agents.size());
        assertTrue(agents.get(0), agents.get(0).startsWith("n=1 ") && agents.get(0).endsWith(" (Mobile; afma-1)"));

        List<Integer> codes = new ArrayList<>();
        BaseAdLoadTask callback = new BaseAdLoadTask() {
            @Override
            public void onAdLoaded(LoadedAd ad) {
                fail("no ads are served");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                codes.add(error.getCode());
            }
        };
        // run() is called directly, and idle() then runs anything posted to the main looper so the
        // callback has fired before the assertion.
        new RewardedAdLoadTask(app, "stub-rewarded-unit", new AdLoadRequest(new AdRequest.Builder().build()), callback).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one failure, with code 3, is required; a loaded ad fails the test in onAdLoaded.
        assertEquals(List.of(3), codes);
    }
}
