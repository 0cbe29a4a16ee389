package sync;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import app.base.AppInfo;
import app.core.AppConfig;
import app.core.AppExecutors;
import app.core.ErrorLogger;
import app.core.PreferenceStore;
import app.net.ApiClient;

import com.bridevan.score.mine.UserManager;

/**
 * Brings the account's data onto the device right after a login has been saved: the cached
 * profile, wallet balance and check-in record that screens show before their own request returns
 * (MineFragment, BetDialogFragment, CheckInView, AIChatView read these caches first), and the
 * favourites flag, since the followed items now belong to another account.
 */
public class DataSyncManager {
    private static volatile DataSyncManager instance;
    private final Context appContext;

    /**
     * Public, so instances other than the shared one can be made; each keeps whatever context it
     * is given.
     */
    public DataSyncManager(Context appContext) {
        this.appContext = appContext;
    }

    public static DataSyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataSyncManager.class) {
                if (instance == null) {
                    // Only the application context is kept.
                    instance = new DataSyncManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Called by UserManager.saveSession once the cookie and the login flag are set. Returns at
     * once; the requests run on the network executor. A failed request leaves its cache as it was.
     */
    public void sync() {
        // Without the login flag nothing happens, not even the favourites flag.
        if (!AppConfig.loggedIn) {
            return;
        }
        // Set before any request, so it holds even when every request fails.
        AppConfig.favoritesChanged = true;
        // The profile is fetched and cached by UserManager itself (a null callback still fetches).
        UserManager.getInstance(appContext).requestUserInfo(null);

        // Wallet and check-in run one after the other in this single task; each has its own try,
        // so a failed wallet request does not skip the check-in.
        AppExecutors.getInstance().networkExecutor.execute(() -> {
            PreferenceStore store = PreferenceStore.getInstance(appContext);
            try {
                String wallet = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/user/wallet", null);
                if (!TextUtils.isEmpty(wallet)) {
                    JSONObject data = new JSONObject(wallet).optJSONObject("data");
                    if (data != null) {
                        // A data object without a balance stores 0.
                        store.setUserWalletBalance(data.optInt("balance", 0));
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            try {
                String record = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/check_in/record", null);
                if (!TextUtils.isEmpty(record) && new JSONObject(record).optJSONObject("data") != null) {
                    // The whole response is stored, not only its data object.
                    store.setCheckInStateList(record);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        });
    }
}
