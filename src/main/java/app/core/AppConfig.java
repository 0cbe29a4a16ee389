package app.core;

import org.json.JSONArray;

import app.base.AppInfo;

public abstract class AppConfig extends AppInfo {
    /**
     * Stays null until a config with a "data" object is parsed.
     */
    public static JSONArray cookieDomains = null;
    public static boolean termsAccepted = false;
    public static boolean privacyAccepted = false;
    public static int launchCount = 0;
    public static String termsOfUseUrl = "https://portal.example/terms-of-use/";
    public static String privacyPolicyUrl = "https://portal.example/privacy-policy/";
    public static boolean loggedIn = false;
    /**
     * Set when a favourite is added or removed.
     */
    public static boolean favoritesChanged = false;
    /**
     * Today as yyyyMMdd, the format of the date parameter of /api/event.
     */
    public static String todayKey = "";
    /**
     * Web views set the session cookie on the cookieDomains while this is on.
     */
    public static boolean cookiesEnabled = true;
}
