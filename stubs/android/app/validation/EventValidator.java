// Stands in for the validator of firebase-measurement-connector, shipped under an obfuscated internal
// name (not served): origins and names reserved for the measurement SDK itself are refused, and a
// few events and user properties are kept to the SDKs that own them.
package app.validation;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public final class EventValidator {
    private static final List<String> RESERVED_ORIGINS = Arrays.asList("auto", "app", "am");
    private static final List<String> RESERVED_EVENTS = Arrays.asList("_e", "_f", "_iap", "_s", "_au", "_ui", "_cd");
    private static final List<String> RESERVED_PARAMS = Arrays.asList("_r", "_dbg");

    private EventValidator() {
    }

    public static boolean isValidOrigin(String origin) {
        return !RESERVED_ORIGINS.contains(origin);
    }

    public static boolean isValidEvent(String name, Bundle params) {
        if (RESERVED_EVENTS.contains(name)) {
            return false;
        }
        for (String key : RESERVED_PARAMS) {
            if (params != null && params.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /** Campaign events ("_cmp") come only from messaging, dynamic links and in-app messaging, tagged with their source. */
    public static boolean isAllowedEvent(String origin, String name, Bundle params) {
        if (!"_cmp".equals(name)) {
            return true;
        }
        if (!"fcm".equals(origin) && !"fdl".equals(origin) && !"fiam".equals(origin)) {
            return false;
        }
        params.putString("_cis", origin + "_integration");
        return true;
    }

    public static boolean isValidUserProperty(String origin, String name) {
        if ("_ce1".equals(name) || "_ce2".equals(name)) {
            return "fcm".equals(origin) || "frc".equals(origin);
        }
        if ("_ln".equals(name)) {
            return "fcm".equals(origin) || "fiam".equals(origin);
        }
        return true;
    }
}
