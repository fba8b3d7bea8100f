/*
 * Tests ALoader's asynchronous builder and static synchronous helpers, plus DataLoader, against
 * the stub server and an in-process HttpServer. That server starts once per class on a free port.
 * It answers with the JSON of the method, body and token it received. /bad returns malformed JSON,
 * /fail returns a 500 with a body, and /gone returns a 500 with none. Every callback goes through
 * into(), which appends the result or the error code and counts down an optional latch, so the
 * asynchronous tests can wait for a set number of outcomes.
 */
package vn.norvavan.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppTestBase;
import vn.norvavan.support.appinfo.AppInfo;
import vn.norvavan.support.loader.ALoader;
import vn.norvavan.support.loader.DataLoader;

/** ALoader and DataLoader against the stub server and a tiny echo server. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest extends AppTestBase {
    static final String STUB = "http://localhost:8765/";
    static HttpServer echo;
    /**
     * Set only after the echo server starts, because it needs the bound port.
     */
    static String base;

    /** What the echo server saw. */
    static class Echo {
        /**
         * Gson fills these fields by name from the echo server's reply.
         */
        String method, body, token;
    }

    /**
     * Field names match the stub's search response, so Gson fills them by name.
     */
    static class Page {
        int totalHits;
        List<Map<String, Object>> hits;
    }

    @BeforeClass
    public static void startEcho() throws Exception {
        // Port 0 binds a free port; backlog 0 uses the system default.
        echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        echo.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/gone")) {
                // A length of -1 sends the status with no body.
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            Echo e = new Echo();
            e.method = ex.getRequestMethod();
            e.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            e.token = ex.getRequestHeaders().getFirst("x-auth-token");
            byte[] out = (path.equals("/bad") ? "{oops" : new Gson().toJson(e)).getBytes(StandardCharsets.UTF_8);
            // /fail sends a 500 with a full JSON body, so only the status can mark it as a
            // failure.
            ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        echo.start();
        base = "http://localhost:" + echo.getAddress().getPort();
    }

    @AfterClass
    public static void stopEcho() {
        echo.stop(0);
    }

    /**
     * done is null for calls that report before they return, so no latch is needed for them.
     */
    static <T> ALoader.OnLoadCallback<T> into(List<Object> out, CountDownLatch done) {
        return new ALoader.OnLoadCallback<T>() {
            public void onLoaded(T t) { out.add(t); if (done != null) done.countDown(); }
            public void onFailed(int code) { out.add(code); if (done != null) done.countDown(); }
        };
    }

    @Test
    public void aLoaderGetsPostsParsesAndRunsZeroTasks() throws Exception {
        List<Object> got = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        ALoader.getInstance().startFor(STUB + "api/?key=stub-api-key&q=dog", Page.class)
                .setCallback(into(got, done)).ok();
        // Waits up to ten seconds for the background load to report.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Page page = (Page) got.get(0);
        assertTrue(page.totalHits > 0 && !page.hits.isEmpty());
        assertTrue(String.valueOf(page.hits.get(0).get("tags")).contains("dog"));

        Map<String, String> auth = new HashMap<>();
        auth.put("x-auth-token", "t1");
        // The echo shows the method, the String body and the header from the map.
        Echo e = ALoader.postData(base + "/p", auth, "hello", Echo.class);
        assertEquals("POST hello t1", e.method + " " + e.body + " " + e.token);
        Map<String, String> form = new HashMap<>();
        form.put("q", "a b&c");
        // A form map is URL-encoded: the space becomes + and & becomes %26.
        assertEquals("q=a+b%26c", ALoader.<Echo>postData(base + "/p", null, form, Echo.class).body);
        assertEquals("raw", ALoader.<Echo>postData(base + "/p", null, "raw".getBytes(), Echo.class).body);

        File f = File.createTempFile("local", ".json");
        // The file uses single quotes and an unquoted name, and the parser still accepts it.
        Files.write(f.toPath(), "{'method':'FILE',\n body:'x'}".getBytes());
        assertEquals("FILE", ALoader.<Echo>loadLocalData(f.getPath(), Echo.class).method);
        // An unquoted string value also parses.
        assertEquals("x", ALoader.<Echo>loadFromStream(new ByteArrayInputStream("{body:x}".getBytes()), Echo.class).body);

        Thread[] threads = new Thread[2];
        // load runs on a background thread with the parameters 2 and 3, and onLoaded gets the sum
        // 5 on the main thread; threads records which thread ran each step.
        ALoader.getInstance().startZeroTask(new ALoader.OnZeroCallback<Integer, Integer>() {
            public Integer load(Integer... p) { threads[0] = Thread.currentThread(); return p[0] + p[1]; }
            public void onLoaded(Integer r) { threads[1] = Thread.currentThread(); got.add(r); }
        }, 2, 3);
        idleUntil(() -> threads[1] != null);
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
        assertEquals(5, got.get(1));
    }

    @Test
    public void aLoaderReportsEachFailureOnceWithItsCode() throws Exception {
        HttpServer closed = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Binding and then stopping the server leaves a port nothing listens on, so a request to
        // it fails with an I/O error.
        String dead = "http://localhost:" + closed.getAddress().getPort() + "/";
        closed.stop(0);
        // Empty and scheme-less links are invalid URLs, /fail is a server error, /bad is invalid
        // JSON, and the closed port is an I/O error.
        Object[][] cases = {{"", ALoader.ERROR_INVALID_URL}, {"no-scheme", ALoader.ERROR_INVALID_URL},
                {base + "/fail", ALoader.ERROR_SERVER}, {base + "/bad", ALoader.ERROR_INVALID_JSON},
                {dead, ALoader.ERROR_IO}};
        for (Object[] c : cases) {
            List<Object> got = new ArrayList<>();
            // No waiting follows this call, so loadData reports on the calling thread before it
            // returns, and each case expects exactly one entry.
            ALoader.getInstance().loadData((String) c[0], Echo.class, false, false, 5000, null, null, into(got, null), null);
            assertEquals("for " + c[0], List.of(c[1]), got);
        }
    }

    @Test
    public void aLoaderBuilderPostTellsTheCallback() throws Exception {
        List<Object> got = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        ALoader.getInstance().startFor(base + "/p", Echo.class).setPayloadString("s1").setCallback(into(got, done)).ok();
        ALoader.getInstance().startFor(base + "/bad", Echo.class).setPayloadString("s2").setCallback(into(got, done)).ok();
        // A failure status without a body fails too.
        ALoader.getInstance().startFor(base + "/gone", Echo.class).setPayloadString("s3").setCallback(into(got, done)).ok();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Both failing posts report ERROR_UNKNOWN on this path; removing that code leaves only the
        // echo of the good post.
        got.removeAll(List.of(ALoader.ERROR_UNKNOWN));
        assertEquals(1, got.size());
        assertEquals("s1", ((Echo) got.get(0)).body);
    }

    @Test
    public void dataLoaderReturnsObjectOrNull() {
        String[] raw = new String[1];
        AppInfo info = new DataLoader.Builder<AppInfo>(AppInfo.class).setLink(STUB + "appinfo")
                .addRequestProperty("x-auth-token", "token").setDataPreProcessor(s -> raw[0] = s).ok();
        assertEquals("101", info.getId());
        assertEquals("Stub App", info.getName());
        assertTrue(raw[0].startsWith("{\"appId\":\"101\""));
        // Without the auth header, loadData returns null for the app info link.
        assertNull(DataLoader.loadData(STUB + "appinfo", AppInfo.class));
        // loadData sends a GET.
        assertEquals("GET", DataLoader.loadData(base + "/g", Echo.class).method);
    }
}
