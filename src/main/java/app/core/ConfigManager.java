package app.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import app.base.AppInfo;
import app.net.ApiClient;

public class ConfigManager {

    public static volatile ConfigManager instance;
    public Context context;

    public ConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field. Only the first caller's context is kept;
     * contexts passed on later calls are ignored.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Refreshes the application configuration.
     * The work is run on a background thread.
     */
    public void refreshConfig() {
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Get preference store instance
                PreferenceStore prefs = PreferenceStore.getInstance(context);
                // Get current time and cached config data
                long currentTime = System.currentTimeMillis();
                // This is an empty string when nothing is stored yet. Parsing then fails and the
                // code falls through to a network fetch.
                String cachedJson = prefs.getAppConfig();

                // Try to apply the cached configuration
                if (parseConfigJson(cachedJson)) {
                    // Cache was successfully applied, now check if it's expired
                    long cacheTime = prefs.getAppConfigTime();
                    // 3 * 60 * 60 * 1000 = 10,800,000 ms. A cache that parses and is younger than
                    // this skips the network call entirely.
                    if (currentTime - cacheTime < 3 * 60 * 60 * 1000) { // 3 hours
                        return;
                    }
                }

                // Either cache application failed or cache has expired, fetch new config
                String responseJson = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/config", null);

                // Only update cache if we successfully parsed the new config
                if (parseConfigJson(responseJson)) {
                    // The response is stored only after it parses, so an unusable response never
                    // replaces a good cache. The stored time is when the refresh began.
                    prefs.setAppConfig(responseJson);
                    prefs.setAppConfigTime(currentTime);
                }
            }
        });
    }

    /**
     * Returns true only when a "data" object exists, and then replaces cookieDomains (null if the
     * key is absent). Any exception returns false. The finally block runs on every path, so an
     * empty baseUrl always falls back to defaultBaseUrl.
     */
    public final boolean parseConfigJson(String configJson) {
        try {
            JSONObject result = new JSONObject(configJson).optJSONObject("data");
            if (result == null) {
                return false;
            }
            AppConfig.cookieDomains = result.optJSONArray("cookie_domains");
            return true;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return false;
        } finally {
            if (TextUtils.isEmpty(AppInfo.baseUrl)) {
                AppInfo.baseUrl = AppInfo.defaultBaseUrl;
            }
        }
    }
}
