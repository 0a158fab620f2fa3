/*
 * Helpers that format counts and time strings for display, add tracking query parameters to share
 * URLs, and sign request form parameters with a lowercase hex SHA-1 digest.
 */
package com.talderex.dongxi.utility;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class StringUtils {

    /**
     * Values of 10000 or more show as 10K+, positive values as their digits, and zero or negative
     * values as 0. For example, 9999 gives 9999 and -5 gives 0.
     */
    public static String humanizeNumber(int n) {
        if (n >= 10000) {
            return "10K+";
        } else if (n > 0) {
            return String.valueOf(n);
        } else {
            return "0";
        }
    }

    /**
     * Returns null for null or empty input, otherwise the first 10 characters. For example, a
     * 16-character time string yields its first 10.
     */
    public static String getDateByTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        } else {
            // Falls back to the original value when it is shorter than a date
            String date = time;
            try {
                date = time.substring(0, 10);
            } catch (Exception e) {
            }
            return date;
        }
    }

    /**
     * Keeps the URL's existing query and appends dcs=android-share and dcm set to ref. For
     * example, ref mobileqq adds dcm=mobileqq after any parameters already present.
     */
    public static String buildShareUrl(String url, String ref) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("dcs", "android-share");
        builder.appendQueryParameter("dcm", ref);
        uri = builder.build();

        return uri.toString();
    }

    /**
     * Encodes the parameters in list order as a UTF-8 form string, appends a fixed suffix and
     * hashes the result, so reordering formParams changes the signature. An empty string is
     * returned if SHA1 is unavailable.
     */
    public static String buildSignature(ArrayList<NameValuePair> formParams) {
        StringBuilder valuesStringBuilder = new StringBuilder();
        valuesStringBuilder.append(URLEncodedUtils.format(formParams, "UTF-8"));
        valuesStringBuilder.append("YOUR_SIGNATURE_SECRET");
        String s = "";
        try {
            s = SHA1(valuesStringBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
        }
        return s;
    }

    static String SHA1(String text) throws NoSuchAlgorithmException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA1");
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // it.
        byte[] sha1hash = md.digest(text.getBytes());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sha1hash.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the first, which keeps a
            // leading zero. For example, byte 0x0a gives 266, then 10a, then 0a, so the 20-byte
            // digest becomes 40 characters.
            sb.append(Integer.toString((sha1hash[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

}
