/*
 * Sends the app's HTTP requests through one shared OkHttpClient, and performs one streaming POST
 * over HttpURLConnection. Requests whose URL starts with AppInfo.baseUrl get the app
 * identification headers and the stored cookie. Other URLs are sent without them, except in
 * postWithListener, which always sends them. The methods append an optional query string to the
 * server URL, using ? or & depending on whether one is already present. uploadFile swallows
 * failures and returns null, while get and request let I/O errors propagate and return the
 * response body whatever the status code.
 */
package app.net2;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.base.AppInfo;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import app.http.RequestBody;
import okhttp3.Response;

public class HttpClient {
    /**
     * Set on the first call to getInstance and reused afterwards.
     */
    public static HttpClient instance;
    public static final MediaType JSON_TYPE
            = MediaType.get("application/json; charset=utf-8");
    public static final MediaType FORM_TYPE
            = MediaType.get("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Stays null if creating the OkHttpClient throws, because the constructor only prints the
     * exception. Later calls then fail with a NullPointerException when they use client.
     */
    public OkHttpClient client = null;

    public HttpClient() {
        try {
            client = new OkHttpClient();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }

        return instance;
    }

    /**
     * Adds the fixed app headers and the per-device values from AppInfo. The Cookie header is
     * added only when a cookie is stored, and a null builder is ignored.
     */
    public final void addHeaders(Request.Builder builder) {
        if (builder != null) {
            builder.addHeader("BrideVan-App", "scoreline");
            builder.addHeader("BrideVan-Deviceid", AppInfo.deviceId);
            builder.addHeader("BrideVan-Language", AppInfo.language);
            builder.addHeader("BrideVan-Oddsformat", AppInfo.oddsFormat);
            builder.addHeader("BrideVan-Platform", "android");
            builder.addHeader("BrideVan-Timezone", AppInfo.timezone);
            builder.addHeader("BrideVan-Versioncode", String.valueOf(AppInfo.versionCode));
            if (!TextUtils.isEmpty(AppInfo.cookie)) {
                builder.addHeader("Cookie", AppInfo.cookie);
            }
        }
    }

    public String uploadFile(String server, String query, String field, String path) {
        String responseData = null;
        try {
            File file = new File(path);
            // A missing file returns null before any request is built.
            if (!file.exists()) {
                return null;
            }
            String url = server;
            // The file is sent as a single form part under the given field name, labelled with the
            // file's own name.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(field, file.getName(), RequestBody.asRequestBody(file, MediaType.get("multipart/form-data")))
                    .build();
            // Example: a server ending in /list?x=1 with query y=2 becomes /list?x=1&y=2, while a
            // server ending in /list becomes /list?y=2.
            if (!TextUtils.isEmpty(query)) {
                if (url.contains("?")) {
                    url += "&" + query;
                } else {
                    url += "?" + query;
                }
            }
            Request request;
            // The prefix check keeps the app headers and cookie off requests to other hosts.
            if (url.startsWith(AppInfo.baseUrl)) {
                Request.Builder builder = new Request.Builder()
                        .url(url);
                addHeaders(builder);
                request = builder.post(requestBody)
                        .build();
            } else {
                request = new Request
                        .Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
            }

            Response response = client.newCall(request).execute();
            // A non-success status leaves responseData null, as does any exception caught below.
            if (response.isSuccessful()) {
                //得到服务器返回的具体内容
                responseData = response.body().string();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseData;
    }

    public String get(String url) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(url);
        Request request;
        // Both branches build the request the same way; the only difference is whether addHeaders
        // ran first.
        if (url.startsWith(AppInfo.baseUrl)) {
            addHeaders(builder);
            request = builder.build();
        } else {
            request = builder.build();
        }
        Response response = client.newCall(request).execute();
        // The body is returned for any status code; network failures reach the caller as
        // IOException.
        return response.body().string();
    }

    public String request(String type, String server, String query, String param, TokenCallback listener) throws IOException {
        // A null or empty type defaults to POST, and any value other than DELETE is also sent as
        // POST.
        if (TextUtils.isEmpty(type)) {
            type = "POST";
        }

        String url = server;
        if (!TextUtils.isEmpty(query)) {
            if (url.contains("?")) {
                url += "&" + query;
            } else {
                url += "?" + query;
            }
        }

        RequestBody requestBody;
        // A null or empty param is replaced by an empty string, so a JSON-typed body is always
        // built.
        if (TextUtils.isEmpty(param)) {
            requestBody = RequestBody.toRequestBody("", JSON_TYPE);
        } else {
            requestBody = RequestBody.toRequestBody(param, JSON_TYPE);
        }

        Request.Builder builder = new Request.Builder()
                .url(url);
        if (url.startsWith(AppInfo.baseUrl)) {
            addHeaders(builder);
        }

        if (type.equals("DELETE")) {
            builder.delete(requestBody);
        } else {
            builder.post(requestBody);
        }

        Request request = builder.build();
        Response response = client.newCall(request).execute();
        // The listener is called only when the response carries a non-empty Set-Cookie header;
        // storing the value is up to the listener.
        if (listener != null) {
            String token = response.header("Set-Cookie");
            if (!TextUtils.isEmpty(token)) {
                listener.onToken(token);
            }
        }
        // The body is read only after the cookie callback, and it is read whatever the status
        // code.
        return response.body().string();
    }

    public void postWithListener(String server, String query, String data, ResponseCallback listener) throws IOException {
        InputStream is = null;
        boolean hasData = false;
        OutputStream out = null;
        HttpURLConnection conn = null;
        try {
            String url = server;
            if (!TextUtils.isEmpty(query)) {
                if (url.contains("?")) {
                    url += "&" + query;
                } else {
                    url += "?" + query;
                }
            }

            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            // Only a 10 second connect timeout is set here; no read timeout is set.
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("POST");

            //设置通用的请求属性
            conn.setRequestProperty("Connection", "keep-alive");
            // These headers are set for every URL, unlike in the OkHttp methods, which check
            // AppInfo.baseUrl first.
            conn.setRequestProperty("BrideVan-App", "scoreline");
            conn.setRequestProperty("BrideVan-Deviceid", AppInfo.deviceId);
            conn.setRequestProperty("BrideVan-Language", AppInfo.language);
            conn.setRequestProperty("BrideVan-Oddsformat", AppInfo.oddsFormat);
            conn.setRequestProperty("BrideVan-Platform", "android");
            conn.setRequestProperty("BrideVan-Timezone", AppInfo.timezone);
            conn.setRequestProperty("BrideVan-Versioncode", String.valueOf(AppInfo.versionCode));
            if (!TextUtils.isEmpty(AppInfo.cookie)) {
                conn.setRequestProperty("Cookie", AppInfo.cookie);
            }
            // Without JSON data the query string is also sent as the form body
            if (TextUtils.isEmpty(data)) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } else {
                conn.setRequestProperty("Content-Type", "application/json");
                // The JSON data replaces query as the body to write, while the original query
                // stays in the URL.
                query = data;
            }

            //发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Request properties must be set before connect, because HttpURLConnection rejects
            // changes once connected.
            conn.connect();

            //获取URLConnection对象对应的输出流
            if (!TextUtils.isEmpty(query)) {
                // Nothing is written when both query and data are empty.
                out = conn.getOutputStream();
                out.write(query.getBytes());
                out.flush();
            }

            // Reading a header field sends the request and waits for the response headers, so the
            // body must be fully written by this point.
            String chatId = conn.getHeaderField("BrideVan-Chat-Id");
            String sendUserId = conn.getHeaderField("BrideVan-SendUserId");
            if (listener != null) {
                listener.onHeaders(chatId, sendUserId);
            }

            is = conn.getInputStream();
            // Each read of up to 2048 characters is delivered as its own packet; the reader keeps
            // the bytes of a character split between two reads until the character is whole.
            InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
            char[] buffer = new char[2048];
            int len = 0;
            while ((len = reader.read(buffer)) > 0) {
                // Packet boundaries depend on how much each read returns, not on the structure of
                // the data.
                String packet = new String(buffer, 0, len);
                if (listener != null && !TextUtils.isEmpty(packet)) {
                    listener.onData(packet);
                    // hasData becomes true only after the listener has received at least one
                    // non-empty packet.
                    hasData = true;
                }
            }
        } catch (Exception ex) {
            // Errors from the try block are printed and not rethrown; the finally block then
            // closes the resources and calls onFinished.
            ex.printStackTrace();
        } finally {
            if (is != null) {
                // The streams are closed before disconnect, and onFinished is called last.
                is.close();
            }
            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (listener != null) {
                listener.onFinished(hasData);
            }
        }
    }
}
