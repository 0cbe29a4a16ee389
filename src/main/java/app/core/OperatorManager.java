/*
 * Fetches operator data from /api/operator on the network pool and keeps the "data" object in
 * memory for 20 minutes. A single shared instance holds that cache, and callers receive the result
 * through OperatorCallback.
 */
package app.core;

import android.text.TextUtils;

import org.json.JSONObject;

import app.base.AppInfo;
import app.net.ApiClient;

public class OperatorManager {

    public interface OperatorCallback {
        void onLoaded(JSONObject data);
    }

    public static volatile OperatorManager instance;
    public JSONObject operatorData = null;
    public long lastFetchTime = 0;

    public OperatorManager() {
    }

    public static OperatorManager getInstance() {
        if (instance == null) {
            synchronized (OperatorManager.class) {
                if (instance == null) {
                    instance = new OperatorManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载运营商数据
     */
    public void loadOperator(OperatorCallback callback) {
        // The callback runs on a pool thread, not the caller's. It may fire twice: once with the
        // stale cached data, then again after a refetch.
        AppExecutors.getInstance().networkExecutor.execute(() -> {
            try {
                boolean isExpired = false;
                if (operatorData != null) {
                    if (callback != null) {
                        callback.onLoaded(operatorData);
                    }

                    long now = System.currentTimeMillis();
                    // 20分钟有效时长
                    isExpired = Math.abs(now - lastFetchTime) >= 20 * 60 * 1000;
                    if (!isExpired) {
                        return;
                    }
                }

                // 请求业务层数据
                String data = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/operator", null);
                // An empty response leaves the cache and its timestamp untouched and skips the
                // callback.
                if (!TextUtils.isEmpty(data)) {
                    // A body without a "data" object caches null, and the callback receives null.
                    // Malformed JSON throws, is logged below, and no callback fires.
                    operatorData = new JSONObject(data).optJSONObject("data");
                    lastFetchTime = System.currentTimeMillis();

                    if (callback != null) {
                        callback.onLoaded(operatorData);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        });
    }
}
