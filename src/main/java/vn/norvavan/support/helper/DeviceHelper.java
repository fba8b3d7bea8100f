/*
 * Builds a JSON-shaped device description string, optionally prefixed with "device=", from a
 * device identifier, the model, the app version code and the OS release. buildDeviceInfo gathers
 * each piece from the other static helpers and the PackageManager. getAndroidId picks the first
 * usable identifier from a fixed fallback chain.
 */
package vn.norvavan.support.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import vn.norvavan.support.util.Util;

public class DeviceHelper {
    /**
     * Serial values treated as placeholders rather than real identifiers; they are filled once in
     * the static block below.
     */
    private static List<String> WRONG_SERIAL_NUMBER = new ArrayList<>();

    static {
        WRONG_SERIAL_NUMBER.add("000000000000");
        WRONG_SERIAL_NUMBER.add(Build.UNKNOWN);
    }

    public static String buildDeviceInfo(Context context, String token, boolean hasHeader) {
        String model = null;
        try {
            // If encoding fails, model stays null and is formatted as "null".
            model = URLEncoder.encode(DeviceHelper.getManufacturer(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String osVersion = DeviceHelper.getOSVersion();
        PackageManager packageManager = context.getPackageManager();
        String versionCode = null;
        try {
            versionCode = String.valueOf(packageManager.getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A failed package lookup is written into the JSON as the string "unknown".
        if (versionCode == null) {
            versionCode = "unknown";
        }
        // With hasHeader true the result reads device={"id":...}; the fifth key is the literal
        // "android" holding the OS release, for example "android":"13".
        String format = (hasHeader ? "device=" : "") +
                "{\"id\":\"%s\",\"name\":\"%s\",\"version\":\"%s\",\"%s\":\"%s\",\"token\":\"%s\"}";
        return String.format(format, getAndroidId(context, token), model, versionCode, "android", osVersion, token);
    }

    private static boolean isValidSerialNumber(String serial) {
        return (serial != null) && (!WRONG_SERIAL_NUMBER.contains(serial));
    }

    /**
     * Order: Build.SERIAL unless null, all zeros or unknown, then ANDROID_ID, then the MD5 of the
     * token.
     */
    public static String getAndroidId(Context context, String token) {
        String serialNumber = Build.SERIAL;
        if (isValidSerialNumber(serialNumber)) {
            return serialNumber;
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return (androidId == null) ? Util.encodeMD5(token) : androidId;
        }

    }

    /** Returns the device model (Build.MODEL), not its maker. */
    public static String getManufacturer() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
