package app.net2;

/**
 * Passed through ApiClient.post to HttpClient.request.
 */
public interface TokenCallback {
    /**
     * Receives the first Set-Cookie value of a response.
     */
    void onToken(String token);
}
