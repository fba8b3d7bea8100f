package vn.norvavan.support.appinfo;

/**
 * One app resource file: its name and extension (stored as name.ext).
 */
public class ResourceItem {
    private final String mName;
    private final String mExt;

    public ResourceItem(String name, String ext) {
        mName = name;
        mExt = ext;
    }

    public String getName() {
        return mName;
    }

    public String getExt() {
        return mExt;
    }
}
