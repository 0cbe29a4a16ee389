package app.net2;

/**
 * Receives postWithListener's response headers, streamed text packets, and completion status.
 */
public interface ResponseCallback {
    void onHeaders(String chatId, String sendUserId);

    void onData(String data);

    void onFinished(boolean hasData);
}
