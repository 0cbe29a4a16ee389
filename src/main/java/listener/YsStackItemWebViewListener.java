package listener;

/**
 * What a YSStackItemWebView reports to its host screen.
 */
public interface YsStackItemWebViewListener {
    /**
     * A page finished loading, so reloading makes sense.
     */
    void onShowRefreshButton();

    /**
     * The page's title arrived.
     */
    void onReceivedTitle(String title);

    /**
     * The page shows a full-screen custom view (a video).
     */
    void onEnterFullScreen();

    /**
     * The full-screen custom view was closed.
     */
    void onExitFullScreen();
}
