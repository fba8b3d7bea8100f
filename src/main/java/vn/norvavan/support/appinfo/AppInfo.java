package vn.norvavan.support.appinfo;

import json.JsonName;

public class AppInfo {
    @JsonName("appId")
    private String mId;
    @JsonName("appName")
    private String mName;
    @JsonName("osName")
    private String mOsName;
    /**
     * ResourceManager.syncAppInfo stores this as the current resource version and compares it with
     * the stored one to set the new-version flag.
     */
    @JsonName("resVer")
    private int mResVer;
    @JsonName("version")
    private String mVersion;
    @JsonName("versionName")
    private String mVersionName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getResVer() {
        return mResVer;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setResVer(int canonicalResVer) {
        this.mResVer = canonicalResVer;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }
}
