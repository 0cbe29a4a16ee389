package app.net;

import android.text.TextUtils;

import app.core.ErrorLogger;
import app.net2.HttpClient;
import app.net2.RequestParams;
import app.net2.ResponseCallback;
import app.net2.TokenCallback;

/**
 * The calls the screens make, over HttpClient. No checked exception escapes: a failure gives null.
 */
public class ApiClient {
    public static volatile ApiClient instance;

    /**
     * Double-checked locking: the volatile field makes sure no thread sees a half-built client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * GET url with the encoded params (may be null) as its query.
     */
    public String get(String url, RequestParams params) {
        try {
            if (params != null) {
                String query = params.toEncodedString();
                if (!TextUtils.isEmpty(query)) {
                    // A url that already has a query gets "&". For example, "/api/x?a=1" with
                    // "page=2" becomes "/api/x?a=1&page=2".
                    url += (url.contains("?") ? "&" : "?") + query;
                }
            }
            // The result is null when the request fails, so callers must check for null before
            // parsing.
            return HttpClient.getInstance().get(url);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    /**
     * The same GET as get.
     */
    public String request(String url, RequestParams params) {
        return get(url, params);
    }

    /**
     * POST with a JSON body.
     */
    public String post(String url, String query, String json) {
        return post(url, query, json, null);
    }

    /**
     * POST with a JSON body; the response's Set-Cookie goes to the callback.
     */
    public String post(String url, String query, String json, TokenCallback callback) {
        return send("POST", url, query, json, callback);
    }

    /**
     * The same request as post with a callback. The response's Set-Cookie goes to the callback.
     */
    public String postForToken(String url, String query, String json, TokenCallback callback) {
        return post(url, query, json, callback);
    }

    /**
     * DELETE with a JSON body.
     */
    public String delete(String url, String query, String json) {
        return send("DELETE", url, query, json, null);
    }

    /**
     * Streamed POST: the callback hears the headers, each packet of the body and the end.
     */
    public void postAsync(String url, String query, String json, ResponseCallback callback) {
        try {
            HttpClient.getInstance().postWithListener(url, query, json, callback);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Multipart upload of the file as form field "file".
     */
    public String uploadFile(String url, String query, String filePath) {
        // This call has no try, so unlike the other calls its exceptions reach the caller.
        return HttpClient.getInstance().uploadFile(url, query, "file", filePath);
    }

    /**
     * type is the HTTP method name, passed on to HttpClient.request. A null callback means the
     * cookie is not reported.
     */
    public final String send(String type, String url, String query, String json, TokenCallback callback) {
        try {
            return HttpClient.getInstance().request(type, url, query, json, callback);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }
}
