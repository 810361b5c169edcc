/*
 * Singleton with two separate helpers: one reads the app's version code from the package manager,
 * and one computes the MD5 of a string as uppercase hex. md5 encodes the input as UTF-8, digests
 * it and passes the 16 result bytes to toHex. Any failure is rethrown unchecked through
 * sneakyThrow.
 */
package app.video.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Md5Util {

    public static final Md5Util INSTANCE = new Md5Util();
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public final int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup is logged and reported as 13 instead of thrown, so callers always
            // receive a number.
            return 13;
        }
    }

    public final String md5(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null input throws NullPointerException here, and the catch rethrows it unchanged.
            byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
            byte[] result = digest.digest(bytes);
            return toHex(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final String toHex(byte[] bytes) {
        // Two characters per byte, so an MD5 digest becomes 32 characters.
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Shifting and then masking gives the high nibble even for negative bytes; e.g. (byte)
            // 0xA7 gives 10 then 7, which appends "A7".
            int i = (b >> 4) & 0x0F;
            builder.append(HEX_DIGITS[i]);
            int j = b & 0x0F;
            builder.append(HEX_DIGITS[j]);
        }
        String r = builder.toString();
        return r;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
