// Stand-in for the Google Cast SDK (play-services-cast / cast-framework, not served on Maven Central):
// media metadata (title etc.) as key/value pairs.
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public class MediaMetadata {
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    private final Map<String, String> mValues = new HashMap<>();

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        return mValues.get(key);
    }
}
