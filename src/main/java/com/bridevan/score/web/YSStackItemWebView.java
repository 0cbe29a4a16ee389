/*
 * A RelativeLayout that holds an inflated page view with a progress bar, loads pages into it,
 * keeps the current url, title and icon, and reports events to a listener. Loads begin from
 * loadUrl or a tapped link; page start posts a message to a main-thread handler, which runs one
 * shared animator from 5 to 98. When the chrome client sees progress 100, the handler retargets
 * that animator to 100, and reaching 100 posts a fade of the bar to transparent. A full-screen
 * custom view replaces the page until it is hidden, and handleBack dismisses it before walking
 * page history.
 */
package com.bridevan.score.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bridevan.score.R;

import listener.YsStackItemWebViewListener;

import app.net.DeepLinkLauncher;
import app.base.AppInfo;
import app.core.AppConfig;
import app.core.ErrorLogger;

public class YSStackItemWebView extends RelativeLayout {
    private YSWebView webView;
    private ProgressBar progressBar;
    private Context context;
    private ValueAnimator progressAnimator;
    private ValueAnimator fadeAnimator;
    /**
     * Message codes for the handler; a message's what field selects the switch case.
     */
    private final int startMessage = 1;
    private final int fadeMessage = 2;
    private final int finishMessage = 3;
    /**
     * Highest progress accepted for the current load, since the chrome client ignores lower
     * reports. It is reset to 0 by loadUrl, reload and a back step, and set to 5 when a link is
     * tapped.
     */
    private int progress;
    private YsStackItemWebViewListener listener;
    /**
     * The title holds the url until the page reports its own title.
     */
    public String title = "";
    public Bitmap favicon = null;
    public String url = "";
    /**
     * Height kept by onLayout and cleared on configuration change.
     */
    public float lastHeight;

    public void initView(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.u1, null);
        addView(contentView);
        webView = contentView.findViewById(R.id.f5);
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = contentView.findViewById(R.id.b2);

        // Cookie setup code for webview
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is a single app-wide store, so each new instance clears cookies for every
        // page view, not just this one.
        cookieManager.removeAllCookies(null);
        if(AppConfig.cookiesEnabled && AppConfig.cookieDomains != null) {
            try {
                cookieManager.setAcceptCookie(true);
                int urlCount = AppConfig.cookieDomains != null ? AppConfig.cookieDomains.length() : 0;
                if (urlCount > 0) {
                    for (int i = 0; i < urlCount; i++) {
                        String url = AppConfig.cookieDomains.getString(i);
                        // The same AppInfo.cookie string is set on every listed domain.
                        cookieManager.setCookie(url, AppInfo.cookie);
                    }
                }
                CookieManager.getInstance().flush();
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        webView.setWebViewClient(new WebViewClient(){
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
               String url = request.getUrl().toString();
               if (url.startsWith("http") || url.startsWith("ftp")) {
                   YSStackItemWebView.this.url = url;
                   YSStackItemWebView.this.title = url;
                   YSStackItemWebView.this.favicon = null;
                   webView.loadUrl(YSStackItemWebView.this.url);
                   // Matches the 5 that the start animation begins from.
                   progress = 5;
                   progressBar.setProgress(progress);
                   progressBar.setAlpha(1);
               } else if (url.startsWith("osports://")) {
                   DeepLinkLauncher.openLink(context, url);
               }
               return true;
           }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                handler.sendEmptyMessage(startMessage);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    // Called after every page finish, including each redirect step that finishes.
                    listener.onShowRefreshButton();
                }
            }
        });
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new DownloadListener() {
            @Override public void onDownloadStart(String url, String userAgent,
                                                  String contentDisposition, String mimetype,
                                                  long contentLength) {
             startDownload(url, userAgent, mimetype, contentLength);
            }
        });

        // One animator is shared by the start and finish runs; the handler resets its range,
        // duration and interpolator before each run.
        progressAnimator = ValueAnimator.ofFloat(5, 98);
        progressAnimator.setDuration(1000);
        progressAnimator.addUpdateListener(progressUpdateListener);
    }

    /**
     * Field initializers run before the constructor body, so chromeClient and handler already
     * exist when initView uses them.
     */
    private final WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only rises are kept: reports 30, 20, 60 leave progress at 30 then 60. A second
            // report of 100 is not greater, so one finish message is sent per load.
            if (newProgress > progress) {
                progress = newProgress;
                if (progress == 100) { handler.sendEmptyMessage(finishMessage); }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            YSStackItemWebView.this.title = title;
            if (listener != null) {
                listener.onReceivedTitle(title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            favicon = icon;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second custom view while one is shown is refused at once through its callback.
            if (customView != null) { callback.onCustomViewHidden(); return; }
            if (listener != null) { listener.onEnterFullScreen(); }
            // The page is hidden rather than removed, so it keeps its state while the custom view
            // covers it.
            contentView.setVisibility(View.INVISIBLE);
            customView = view;
            customViewCallback = callback;
            RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(customView, lp);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            hideCustomView();
        }
    };

    /**
     * The listener is told first, then the custom view is removed and the page shown again. The
     * callback is called last and cleared so it fires only once.
     */
    private void hideCustomView() {
        if (customView != null) {
            if (listener != null) { listener.onExitFullScreen(); }
            customView.setVisibility(View.GONE);
            removeView(customView);
            customView = null;
            contentView.setVisibility(View.VISIBLE);
            if (customViewCallback != null)
            { customViewCallback.onCustomViewHidden(); customViewCallback = null; }
        }
    }

    private final View.OnClickListener clickListener = new OnClickListener() {
        @Override public void onClick(View v) {}
    };

    private final ValueAnimator.AnimatorUpdateListener progressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The float is truncated, so the 5 to 98 run ends at 98, while the finishing run to
            // 100.0 reaches exactly 100 only on its last frame, which is when the fade is
            // requested.
            float v = (float)animation.getAnimatedValue() * 1.0f;
            int progress = (int)v;
            progressBar.setProgress(progress);
            if (progress == 100) {
                handler.sendEmptyMessage(fadeMessage);
            }
        }
    };

    /**
     * Bound to the main looper so every bar and animator change happens on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Restarting from the current progress value keeps the bar consistent with a load
                // begun in shouldOverrideUrlLoading, which sets it to 5. The finishing run retargets
                // the shared animator, so each start sets its 5 to 98 run over one second again.
                case startMessage:
                    progressAnimator.cancel();
                    progressAnimator.setFloatValues(5, 98);
                    progressAnimator.setDuration(1000);
                    progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    progressBar.setProgress(progress);
                    progressBar.setAlpha(1);
                    progressAnimator.start();
                    break;
                case fadeMessage:
                    // Built on the first fade from the bar's alpha at that moment, then reused
                    // with the same range for each later fade.
                    if (fadeAnimator == null) {
                        fadeAnimator = ValueAnimator.ofFloat(progressBar.getAlpha(), 0);
                        fadeAnimator.setDuration(200);
                        fadeAnimator.addUpdateListener(alphaUpdateListener);
                        fadeAnimator.setInterpolator(new AccelerateInterpolator());
                    }
                    fadeAnimator.start();
                    break;
                case finishMessage:
                    // Skips a second finish when the bar already shows 100; otherwise it runs from
                    // the bar's current value, for example 60 up to 100 in 200 ms.
                    if (progressBar.getProgress() == 100) { return; }
                    progressAnimator.cancel();
                    progressAnimator.setFloatValues(progressBar.getProgress(), 100.0f);
                    progressAnimator.setDuration(200);
                    progressAnimator.setInterpolator(new AccelerateInterpolator());
                    progressAnimator.start();
                    break;
            }
        }
    };

    private final ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (float)animation.getAnimatedValue() * 1.0f;
            // Alpha goes from its starting value down to 0, leaving the bar invisible until the
            // next start sets it back to 1.
            progressBar.setAlpha(v);
        }
    };

    // Downloads are ignored.
    private void startDownload(String url, String userAgent, String mimetype, long contentLength) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing the height lets the next layout record the new size as a first height.
        lastHeight = 0;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float newHeight = this.getHeight();
        // Keep the first height, then only a growth of more than 100 px replaces it
        boolean heightChanged = (this.lastHeight == 0 || (newHeight - this.lastHeight) > 100);
        // With lastHeight 1000, a new height of 1050 or a shrink to 600 is ignored, while 1150
        // replaces it.
        if (!heightChanged) {
            return;
        }
        this.lastHeight = newHeight;
    }

    public boolean handleBack() {
        // A shown custom view is closed first, then history is walked back; false means neither
        // applied and the caller must handle back itself.
        if (customView != null) {
            hideCustomView();
            return true;
        } else if (webView.canGoBack()) {
            // The icon is cleared until the earlier page reports one again.
            favicon = null;
            webView.goBack();
            url = webView.getBackUrl();
            // As in loadUrl: the page's first progress report is accepted again.
            progress = 0;
            return true;
        } else {
            return false;
        }
    }

    public void loadUrl(String url) {
        YSStackItemWebView.this.url = url;
        YSStackItemWebView.this.title = url;
        favicon = null;
        webView.loadUrl(url);
        // Reset after the load call so the first progress report of the new page is accepted.
        progress = 0;
    }

    public void setYsStackItemWebViewListener(YsStackItemWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Url, title and icon are left as they were, since the same page loads again.
     */
    public void reload() {
        webView.reload();
        progress = 0;
    }

    /**
     * Each constructor calls initView, so every instance inflates its own layout and clears
     * cookies.
     */
    public YSStackItemWebView(Context context) {
        super(context);
        initView(context);
    }

    public YSStackItemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public YSStackItemWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private View contentView;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

}
