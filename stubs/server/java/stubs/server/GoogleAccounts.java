/*
 * Stand-in for the app's backend server (which can't be had here): the Google ID tokens of test
 * accounts. Google's sign-in service isn't here either: the device-side stand-in (the tests'
 * GoogleSignInStandIn, a credential provider) takes its account's token from idToken(...), and
 * /api/google_login checks a token with verify(...), as a real server checks Google's signature.
 * A token is base64url(header) "." base64url(payload) "." base64url(HMAC-SHA256 of the first two
 * parts with a stand-in key); the payload holds iss, aud, sub, email, name, iat and exp.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleAccounts {
    public static final String ISSUER = "https://accounts.google.com";
    private static final byte[] KEY = "stand-in google signing key".getBytes(StandardCharsets.UTF_8);

    private GoogleAccounts() {
    }

    /** A token for the account, valid for an hour, for the app's server client id. */
    public static String idToken(String email, String name, String audience) {
        try {
            long now = System.currentTimeMillis() / 1000;
            String header = encode(Http.obj("alg", "HS256", "typ", "JWT").toString());
            String payload = encode(Http.obj("iss", ISSUER, "aud", audience, "sub", "g-" + Math.abs(email.hashCode()),
                    "email", email, "name", name, "iat", now, "exp", now + 3600).toString());
            return header + "." + payload + "." + sign(header + "." + payload);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The payload of a token signed here, issued by Google, not expired and with an email; else null. */
    public static JSONObject verify(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        try {
            JSONObject p = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            // This accepts only the https issuer form. Google's own ID tokens may also carry iss
            // "accounts.google.com" without the scheme, and this check turns those down.
            boolean ok = ISSUER.equals(p.optString("iss")) && p.optLong("exp") > System.currentTimeMillis() / 1000
                    && !p.optString("email").isEmpty();
            return ok ? p : null;
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
