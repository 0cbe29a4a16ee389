package util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DensityUtil {
    /**
     * dp times the display density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values: 10 dp at density
        // 2.625 is 26.25 + 0.5 = 26.75, so 26.
        return (int) (dp * density + 0.5f);
    }

    /**
     * The digest login and sign-up apply (twice) to a password: MD5 of the UTF-8 bytes as 32
     * lower-case hex digits.
     */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null text, ends in the empty string.
            e.printStackTrace();
            return "";
        }
    }
}
