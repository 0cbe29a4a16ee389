/*
 * Wraps one private SharedPreferences file, through a single shared instance, with typed getters
 * and setters per key. Every setter goes through one shared editor and commits synchronously
 * before returning. Getters fall back to a default ("", 0 or false) when a key was never written.
 * ConfigManager relies on the app_config pair to cache the server config together with the time it
 * was saved.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

public class PreferenceStore {
    public final String prefsFileName = "YsValues";
    public final String loginCookieKey = "login_cookie";
    public final String userInfoKey = "user_info";
    public final String fcmTokenKey = "fcm_token";
    public final String mainPageRateKey = "main_page_rate_in_store";
    public final String hasRateInStoreKey = "has_rate_in_store";
    public final String rateMessageCountKey = "rate_message_count";
    public final String appConfigKey = "app_config";
    public final String appConfigTimeKey = "app_config_time";
    public final String userWalletBalanceKey = "user_wallet_balance";
    public final String checkInDialogDateKey = "check_in_dialog_date";
    public final String selectOddsFormatKey = "select_odds_format";
    public final String checkInStateListKey = "check_in_state_list";

    public Context context;
    /**
     * Reused by every setter, so each commit also writes any other pending puts on this editor.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public static volatile PreferenceStore instance;

    /**
     * Keeps the Context passed on first creation; getAndroidId uses it to read the system setting.
     */
    public PreferenceStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Double-checked locking on the volatile field creates at most one store, and later calls
     * ignore their context argument.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;
    }

    public String getAppConfig() {
        return prefs.getString(appConfigKey, "");
    }

    public void setAppConfig(String value) {
        editor.putString(appConfigKey, value);
        editor.commit();
    }

    public long getAppConfigTime() {
        // Returns 0 when no config was saved. ConfigManager then sees the cache as older than 3
        // hours and refetches.
        return prefs.getLong(appConfigTimeKey, 0);
    }

    /**
     * The value is unboxed for putLong, so passing null throws a NullPointerException.
     */
    public void setAppConfigTime(Long value) {
        editor.putLong(appConfigTimeKey, value);
        editor.commit();
    }

    public String getAndroidId() {
        // Reads the cached copy first, so the system setting is queried only until a non-empty
        // value has been saved.
        String androidId = prefs.getString("android_id", "");
        try {
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // A null or empty system value is not stored, so the next call queries the setting
                // again.
                if (androidId == null || androidId.equals("")) {
                    return "";
                }
                editor.putString("android_id", androidId);
                editor.commit();
            }
        } catch (Exception e) {
            // If an exception is thrown, the value read from prefs so far (possibly "") is
            // returned.
            e.printStackTrace();
        }
        return androidId;
    }

    public String getFcmToken() {
        return prefs.getString(fcmTokenKey, "");
    }

    public void setFcmToken(String value) {
        editor.putString(fcmTokenKey, value);
        editor.commit();
    }

    public String getLoginCookie() {
        return prefs.getString(loginCookieKey, "");
    }

    public void setLoginCookie(String value) {
        editor.putString(loginCookieKey, value);
        editor.commit();
    }

    public long getMainPageRateInStore() {
        // Stored as a day count since the epoch, and 0 marks that nothing was saved yet.
        long mainPageRateDay = prefs.getLong(mainPageRateKey, 0);
        // 没有调用过，用当前天数作为基数
        if (mainPageRateDay == 0) {
            // For example, 1,700,000,000,000 ms divided by 86,400,000 ms per day gives day 19675,
            // which is saved and returned.
            mainPageRateDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
            setMainPageRateInStore(mainPageRateDay);
            return mainPageRateDay;
        }
        return mainPageRateDay;
    }

    public void setMainPageRateInStore(long value) {
        editor.putLong(mainPageRateKey, value);
        editor.commit();
    }

    public boolean hasRateInStore() {
        return prefs.getBoolean(hasRateInStoreKey, false);
    }

    public void setHasRateInStore(boolean value) {
        editor.putBoolean(hasRateInStoreKey, value);
        editor.commit();
    }

    public long getRateMessageCount() {
        return prefs.getLong(rateMessageCountKey, 0);
    }

    public void setRateMessageCount(long count) {
        editor.putLong(rateMessageCountKey, count);
        editor.commit();
    }

    public String getUserInfo() {
        return prefs.getString(userInfoKey, "");
    }

    public void setUserInfo(String userInfoJson) {
        editor.putString(userInfoKey, userInfoJson);
        editor.commit();
    }

    /**
     * Defaults to 0 when no balance has been saved.
     */
    public int getUserWalletBalance() {
        return prefs.getInt(userWalletBalanceKey, 0);
    }

    public void setUserWalletBalance(int balance) {
        editor.putInt(userWalletBalanceKey, balance);
        editor.commit();
    }

    public String getCheckInDialogDate() {
        return prefs.getString(checkInDialogDateKey, "");
    }

    public void setCheckInDialogDate(String date) {
        editor.putString(checkInDialogDateKey, date);
        editor.commit();
    }

    // 保存赔率格式
    public void setSelectOddsFormat(String value) {
        editor.putString(selectOddsFormatKey, value);
        editor.commit();
    }

    // The saved odds format; American until one is chosen
    public String getSelectOddsFormat() {
        return prefs.getString(selectOddsFormatKey, app.base.AppInfo.americanOddsFormat);
    }

    // 保存签到列表
    public void setCheckInStateList(String value) {
        editor.putString(checkInStateListKey, value);
        editor.commit();
    }

    // 读取签到列表
    public String getCheckInStateList() {
        return prefs.getString(checkInStateListKey, "");
    }
}
