package vn.norvavan.support.builder;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import vn.norvavan.support.util.Formatter;

/**
 * Builds base + path (both string resources) + "?" + the URL-encoded parameters.
 */
public class UrlBuilder {
    /**
     * Null without a context or when encoding fails; no "?" is added for a null or empty map.
     */
    public String build(Context context, int baseRes, int pathRes, Map<String, String> params) {
        if (context == null) return null;
        try {
            String query = Formatter.mapToString(params);
            String url = context.getString(baseRes) + context.getString(pathRes);
            return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
