/*
 * A Gson-mapped record of app metadata. ResourceManager.syncAppInfo reads its id and resource
 * version into shared preferences.
 */
package vn.norvavan.support.appinfo;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    /**
     * Gson maps the JSON keys named in the annotations, not the field names. Renaming a field is
     * harmless; changing a key breaks parsing.
     */
    @SerializedName("appId")
    private String mId;
    @SerializedName("appName")
    private String mName;
    @SerializedName("osName")
    private String mOsName;
    /**
     * A primitive int, so a missing JSON key leaves it 0 rather than null.
     */
    @SerializedName("resVer")
    private int mResVer;
    @SerializedName("version")
    private String mVersion;
    @SerializedName("versionName")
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

    public void setResVer(int resVer) {
        this.mResVer = resVer;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }
}
