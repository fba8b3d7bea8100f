/*
 * Checks collections for content and hashes text to a lower-case hex MD5 string.
 */
package vn.norvavan.support.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

public class Util {
    /**
     * True for a non-null, non-empty collection.
     */
    public static boolean isListValid(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, 32 characters; null gives null.
     */
    public static String encodeMD5(String text) {
        if (text == null) return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            // Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as ff rather
            // than a negative number, and each byte gives exactly two digits.
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // A runtime without MD5 yields null, the same as null input.
            return null;
        }
    }
}
