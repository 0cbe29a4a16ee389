/*
 * Keeps the signed-in user's profile and session in one shared instance. The profile is read
 * lazily from JSON saved in PreferenceStore, or fetched from the server on the network executor
 * and handed to queued callbacks on the main thread through mainHandler. requestUserInfo queues a
 * callback and starts at most one fetch at a time, guarded by loading, so callers arriving
 * mid-fetch just join the queue. saveSession and logout write the login cookie and the flags in
 * AppConfig and AppInfo. parseUserInfo calls logout when the server answers code 401, so any
 * profile load can end the session.
 */
package com.bridevan.score.mine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import app.net.ApiClient;
import app.base.AppInfo;
import sync.DataSyncManager;
import app.core.AppConfig;
import app.core.AppExecutors;
import app.core.PreferenceStore;
import sports.feed.UserProfile;

public class UserManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile UserManager instance;
    private final Context appContext;

    public interface UserInfoCallback {
        void onUserInfoLoaded(UserProfile userInfo);
    }

    private static final int dispatchMessageWhat = 1;
    /**
     * Bound to the main looper, so every queued callback runs on the main thread even though the
     * fetch finishes on a network thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hands the freshly loaded profile to every waiting callback
            if (msg.what == dispatchMessageWhat) {
                // Removing from index 0 calls callbacks in the order they were queued, and each is
                // called once and then dropped.
                while (!pendingCallbacks.isEmpty()) {
                    UserInfoCallback callback = pendingCallbacks.remove(0);
                    callback.onUserInfoLoaded(userInfo);
                }
            }
        }
    };
    /**
     * Empty strings replace the stored cookie and profile, so a later loadUserInfo parses "" to
     * null.
     */
    public void logout() {
        AppConfig.loggedIn = false;
        AppInfo.cookie = "";
        userInfo = null;

        PreferenceStore ps = PreferenceStore.getInstance(appContext);
        ps.setLoginCookie("");
        ps.setUserInfo("");
    }
    public UserManager(Context appContext) {
        this.appContext = appContext;
    }

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    // The application context is stored, so the singleton never holds on to the
                    // Activity that first asked for it.
                    instance = new UserManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private boolean loading;
    private final ArrayList<UserInfoCallback> pendingCallbacks = new ArrayList<>();

    private UserProfile userInfo = null;

    /**
     * Returns the cached profile, or parses the saved JSON on first use; if nothing valid is saved
     * the result is null, and the next call tries the store again.
     */
    public UserProfile loadUserInfo() {
        if (userInfo == null) {
            userInfo = parseUserInfo(PreferenceStore.getInstance(appContext).getUserInfo());
        }
        return userInfo;
    }

    public void requestUserInfo(UserInfoCallback callback) {
        // A duplicate or null callback is not queued, but the fetch below still starts.
        if (callback != null && !pendingCallbacks.contains(callback)) {
            pendingCallbacks.add(callback);
        }

        // Only one request runs at a time; later callers wait in pendingCallbacks for its result.
        if (loading) return;
        loading = true;

        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/user/info", null);
                    UserProfile info = parseUserInfo(json);
                    // On a failed parse or an exception nothing is dispatched, and queued
                    // callbacks stay in the list until a later request succeeds.
                    if (info != null) {
                        PreferenceStore.getInstance(appContext).setUserInfo(json);
                        userInfo = info;
                        mainHandler.sendEmptyMessage(dispatchMessageWhat);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cleared in finally so the next requestUserInfo can start a new fetch even
                    // after an error.
                    loading = false;
                }
            }
        });
    }

    /**
     * The token is stored and set on AppInfo.cookie before the data sync starts.
     */
    public void saveSession(String token) {
        PreferenceStore.getInstance(appContext).setLoginCookie(token);
        AppConfig.loggedIn = true;
        AppInfo.cookie = token;
        DataSyncManager.getInstance(appContext).sync();
    }

    /**
     * Example: {"code":0,"data":{...}} yields a filled profile; {"code":401} logs out and returns
     * null; a missing code reads as -1 and returns null; malformed JSON is caught and returns
     * null.
     */
    private UserProfile parseUserInfo(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        UserProfile userInfo = new UserProfile();
                        userInfo.fromJson(data);
                        return userInfo;
                    }
                } else if (code == 401) {
                    logout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
