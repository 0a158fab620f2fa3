package com.talderex.push;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device id: the SHA-1 hex (40 chars) of the Android id, or of a random UUID when there is none.
 */
public final class UDID {

    public static final int LENGTH = 40;

    public static String generate(Context context) {
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without an Android id the seed is random, so each call then gives a different id.
        if (seed == null || seed.length() == 0) {
            seed = UUID.randomUUID().toString();
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(seed.getBytes(ServiceConst.CHARSET_UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // For a byte argument, %02x pads and treats the value as unsigned: 0x0a gives "0a"
                // and -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception ex) {
            // Any failure of the digest surfaces as an unchecked exception, so callers never get a
            // partial id.
            throw new IllegalStateException(ex);
        }
    }
}
