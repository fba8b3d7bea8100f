/*
 * Runs on Robolectric against a stub HTTP server on localhost:8765 that serves app info and
 * resource files. The first test fetches app info through DataLoader and hands it to
 * ResourceManager. It then moves startLoadingResource through its not-ready, new-version, ready
 * and invalid results while polling the app's files directory. The second test checks that
 * VersionUpdater stores a newer server version in the background, and the third parses
 * DeviceHelper's device string as JSON. StubServer's versions are static and shared by every test,
 * so each test that changes one puts it back in a finally block.
 */
package vn.norvavan.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.AppTestBase;
import vn.norvavan.support.appinfo.AppInfo;
import vn.norvavan.support.appinfo.ResourceItem;
import vn.norvavan.support.appinfo.ResourceManager;
import vn.norvavan.support.appinfo.VersionUpdater;
import vn.norvavan.support.helper.DeviceHelper;
import vn.norvavan.support.loader.DataLoader;
import vn.norvavan.support.util.Util;

/** ResourceManager and VersionUpdater on the stub app-info server; DeviceHelper's JSON. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void resourceManagerSyncsInfoThenDownloadsAndLoads() {
        ResourceManager rm = new ResourceManager();
        AppInfo info;
        // Raising the resource version to 3 before the fetch makes the app info newer than the
        // default version 1, which is what sets hasNewVersion. The finally block restores 1 even
        // if the fetch throws.
        StubServer.setResVer(3);
        try {
            info = new DataLoader.Builder<AppInfo>(AppInfo.class).setLink("http://localhost:8765/appinfo")
                    .addRequestProperty("x-auth-token", "t").ok();
            rm.syncAppInfo(app, info);
        } finally {
            StubServer.setResVer(1);
        }
        assertEquals("101", rm.getAppId(app));
        assertEquals(3, rm.getCurrentResourceVersion(app));
        assertTrue(rm.hasNewVersion(app));
        // The expected link carries app id 101 and resource version 3, both taken from the synced
        // app info.
        assertEquals("http://localhost:8765/res/101/android/3/images/logo_s1.png", rm.findResourceLink(app, "logo"));

        List<Object[]> loaded = new CopyOnWriteArrayList<>();
        // Each call records the item's name, or null when the item is null, together with the
        // bitmap. A CopyOnWriteArrayList lets the listener add entries while the test thread polls
        // the list.
        ResourceManager.OnResourceLoadListener listener = (item, bm) -> loaded.add(new Object[] {item == null ? null : item.getName(), bm});
        // No files exist yet, so the call returns CODE_NOT_READY and starts the downloads without
        // delivering anything to the listener.
        assertEquals(ResourceManager.CODE_NOT_READY, rm.startLoadingResource(app, listener, "logo", "banner"));
        File dir = new File(app.getFilesDir(), "app_res");
        // Downloaded one after another: once banner has bytes, logo is whole.
        idleUntil(() -> new File(dir, "banner.png").length() > 0);
        // The not-ready load downloads only; the listener is not called.
        assertTrue(loaded.isEmpty());

        // While a new version is flagged, the cached files are read whole before they are downloaded anew.
        assertEquals(ResourceManager.CODE_HAS_NEW_VERSION, rm.startLoadingResource(app, listener, "logo", "banner"));
        idleUntil(() -> loaded.size() == 2);
        for (Object[] each : loaded)
            assertEquals(48, ((Bitmap) each[1]).getWidth());
        // Clearing the list makes the next phase's results start at index 0.
        loaded.clear();

        // The same version again clears the flag, so this load reads the files without downloading them anew.
        rm.syncAppInfo(app, info);
        assertEquals(ResourceManager.CODE_READY, rm.startLoadingResource(app, listener, "logo", "banner"));
        idleUntil(() -> loaded.size() == 2);
        // Results arrive in the order the names were requested, logo first.
        assertEquals("logo", loaded.get(0)[0]);
        assertEquals(48, ((Bitmap) loaded.get(0)[1]).getWidth());
        // An empty item array returns CODE_INVALID_RESOURCE and still calls the listener once with
        // a null item, which lands at index 2 after the two earlier results.
        assertEquals(ResourceManager.CODE_INVALID_RESOURCE, rm.startLoadingResource(app, listener, new ResourceItem[0]));
        assertNull(loaded.get(2)[0]);
    }

    @Test
    public void versionUpdaterStoresNewerServerVersion() {
        // A fresh updater with no token set reports no update.
        assertNull(new VersionUpdater(app).check());
        StubServer.setAppVersion("v130");
        try {
            VersionUpdater updater = new VersionUpdater(app).setAppToken("token");
            // The first check returns null at once and the fetch runs in the background; idleUntil
            // polls until check has a stored result.
            assertNull(updater.check());
            idleUntil(() -> updater.check() != null);
            AppInfo update = updater.check();
            assertEquals("v130", update.getVersion());
            assertEquals("v130.0", update.getVersionName());
            // A ResourceManager created afresh reads id 101, so the updater's fetch also stored
            // the app id where ResourceManager looks it up.
            assertEquals("101", new ResourceManager().getAppId(app));
        } finally {
            StubServer.setAppVersion("2");
        }
    }

    @Test
    public void deviceInfoJson() {
        String info = DeviceHelper.buildDeviceInfo(app, "tok", true);
        assertTrue(info.startsWith("device={"));
        // substring(7) removes exactly the seven characters of "device=", leaving the JSON object.
        JsonObject json = new Gson().fromJson(info.substring(7), JsonObject.class);
        // The serial reads "unknown" here and there is no ANDROID_ID, so the id is the token's MD5.
        assertEquals(Util.encodeMD5("tok"), json.get("id").getAsString());
        assertEquals("124", json.get("version").getAsString());
        assertEquals(Build.VERSION.RELEASE, json.get("android").getAsString());
        assertEquals("tok", json.get("token").getAsString());
        assertNotNull(json.get("name"));
        // With the flag false the string carries no "device=" prefix.
        assertFalse(DeviceHelper.buildDeviceInfo(app, "tok", false).startsWith("device="));
    }
}
