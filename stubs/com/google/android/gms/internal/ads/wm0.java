/*
 * Stand-in for the ads SDK's internal URL pinger (obfuscated name wm0): q(url) sends a GET to the
 * URL with the user agent given at construction and drops the body.
 */
package com.google.android.gms.internal.ads;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class wm0 {
    private final String userAgent;

    public wm0(String userAgent) {
        this.userAgent = userAgent;
    }

    public void q(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    in.readAllBytes();
                }
            }
            if (code < 200 || code >= 300) {
                rm0.g("Received non-success response code " + code + " from pinging URL: " + url);
            }
        } catch (IOException | RuntimeException e) {
            rm0.g("Error while pinging URL: " + url + ". " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
