package app.base;

/**
 * The app's global settings, one static field each. AppConfig extends it. The start-up code fills
 * the device values; baseUrl is the one server address that every "/api/..." request is sent to.
 */
public class AppInfo {
    public static final String americanOddsFormat = "american";
    public static final String decimalOddsFormat = "decimal";

    public static String defaultBaseUrl = "https://s.scoreline.example";
    /**
     * Starts at the default address; every "/api/..." request is built from baseUrl at the time it
     * is sent.
     */
    public static String baseUrl = defaultBaseUrl;
    public static String deviceId = "";
    public static String language = "";
    public static String timezone = "";
    public static int versionCode = 0;
    public static String versionName = "";
    /**
     * The session cookie (the login's Set-Cookie value); empty when signed out.
     */
    public static String cookie = "";
    /**
     * Screen width in pixels.
     */
    public static int screenWidth = 0;
    /**
     * The app's files directory, ending with "/".
     */
    public static String fileDir = "";
    /**
     * SettingsActivity shows "decimal" for any value other than americanOddsFormat, so only these
     * two constants should be stored here.
     */
    public static String oddsFormat = americanOddsFormat;
}
