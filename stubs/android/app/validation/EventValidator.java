// Plain stand-in for the validator of firebase-measurement-connector, shipped under an obfuscated
// internal name (not served): the measurement service behind it can't be had, so it only checks
// what its callers hand it (an origin and a name are given) and lets every given event pass.
package app.validation;

import android.os.Bundle;
import android.text.TextUtils;

public final class EventValidator {
    private EventValidator() {
    }

    public static boolean isValidOrigin(String origin) {
        return !TextUtils.isEmpty(origin);
    }

    public static boolean isValidEvent(String name, Bundle params) {
        return !TextUtils.isEmpty(name);
    }

    public static boolean isAllowedEvent(String origin, String name, Bundle params) {
        return true;
    }

    public static boolean isValidUserProperty(String origin, String name) {
        return !TextUtils.isEmpty(name);
    }
}
