/*
 * Checks whether a newer build of the app is published by comparing the installed versionCode with
 * the version reported by a remote app-info endpoint. The constructor captures the application
 * context and the installed version code. check() first returns any update already cached in
 * temporary shared preferences. Otherwise it starts a background fetch through UrlBuilder and
 * DataLoader and returns null. When the fetched version is higher, the fetch stores its version
 * strings and sets a flag, so a later check() returns them without a network call.
 */
package vn.norvavan.support.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Random;

import vn.norvavan.support.R;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.loader.DataLoader;
import vn.norvavan.support.util.Formatter;
import vn.norvavan.support.util.SharePrefUtil;

public class VersionUpdater {
    private static final String SHARE_PREF_FLAG = "nu";
    private static final String SHARE_PREF_VER_CODE = "ver_code";
    private static final String SHARE_PREF_VER_NAME = "ver_name";

    private Context mContext;
    private int mCurrentVersion;
    private boolean mLenient;
    private String mXAuth;

    /**
     * A null context leaves mContext null, and every later check() then returns null.
     */
    public VersionUpdater(Context context) {
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext();
        mCurrentVersion = getVersionCode();
    }

    private AppInfo genAppInfo() {
        AppInfo ret = new AppInfo();
        Random random = new Random();
        int newest = 120 + random.nextInt(500);
        ret.setVersion("v" + newest);
        ret.setVersionName("v" + newest);
        return ret;
    }

    /**
     * Returns 0 if there is no context or the package lookup fails, so any positive remote version
     * then counts as newer.
     */
    private int getVersionCode() {
        int result = 0;
        if (mContext != null) {
            PackageManager pm = mContext.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                result = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Accepts both "v125" and "125" by stripping one leading "v"; null or empty input yields 0, as
     * does text Formatter.parseInt falls back on.
     */
    private int parseNewestVersion(String version) {
        if (version == null || version.length() < 1) {
            return 0;
        }
        if (version.startsWith("v")) {
            version = version.substring(1, version.length());
        }
        return Formatter.parseInt(version, 0);
    }

    public AppInfo check() {
        if (mContext == null) {
            return null;
        }
        // A flag of 1 means an earlier fetch found a newer version, so the cached strings are
        // returned without touching the network; nothing in this class resets the flag.
        if (SharePrefUtil.readIntTempPref(mContext, SHARE_PREF_FLAG, 0) == 1) {
            AppInfo result = new AppInfo();
            result.setVersion(SharePrefUtil.readStringTempPref(mContext, SHARE_PREF_VER_CODE, null));
            result.setVersionName(SharePrefUtil.readStringTempPref(mContext, SHARE_PREF_VER_NAME, null));
            return result;
        }
        new AsyncTask<Void, Void, AppInfo>() {
            @Override
            protected AppInfo doInBackground(Void... params) {
                // A null link means no request can be built, so the task ends without syncing or
                // caching anything.
                String link = new UrlBuilder().build(mContext, R.string.as_api_app_info_base, R.string.as_api_app_info, null);
                if (link == null) {
                    return null;
                }
                DataLoader.Builder<AppInfo> appInfoLoader = new DataLoader.Builder<AppInfo>(AppInfo.class);
                appInfoLoader.setLink(link);
                appInfoLoader.addRequestProperty("x-auth-token", mXAuth);
                AppInfo appInfo = appInfoLoader.ok();
                if (appInfo != null) {
                    ResourceManager resMgr = new ResourceManager();
                    // The fetched info is synced before the version comparison, whether or not an
                    // update is found.
                    resMgr.syncAppInfo(mContext, appInfo);
                    String strNewestVersion = appInfo.getVersion();
                    int newestVersion = parseNewestVersion(strNewestVersion);
                    String message;
                    // Example: installed code 120 and remote "v125" parse to 125 > 120, so the
                    // update is cached; remote "v120" gives 120, so nothing is stored.
                    if (mCurrentVersion < newestVersion) { // new version
                        message = "Updater check result: An update available. Newest version: " + strNewestVersion;
                        SharePrefUtil.saveStringTempPref(mContext, SHARE_PREF_VER_CODE, appInfo.getVersion());
                        SharePrefUtil.saveStringTempPref(mContext, SHARE_PREF_VER_NAME, appInfo.getVersionName());
                        SharePrefUtil.saveIntTempPref(mContext, SHARE_PREF_FLAG, 1);
                    } else {
                        message = "Updater check result: No update available";
                    }
                    Log.e("kkk", message);
                }
                return appInfo;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The fetch runs asynchronously, so the caller always gets null on this path; its outcome
        // reaches callers only through the cached preferences on a later check().
        return null;
    }

    /**
     * The task reads mXAuth when it runs, so the token should be set before check() is called.
     */
    public VersionUpdater setAppToken(String token) {
        mXAuth = token;
        return this;
    }

    public VersionUpdater setLenient(boolean lenient) {
        mLenient = lenient;
        return this;
    }
}
