/*
 * Shows one web page, named by the "url" intent extra, in a YSStackItemWebView with an action bar
 * and a refresh button. onCreate reads the extra and then builds the views. The action bar's left
 * button and the hardware back key both ask the web view to handle back first. The activity closes
 * only when handleBack returns false. The listener hides the action bar and system bars during
 * full screen and restores them afterwards. It also copies page titles into the action bar and
 * shows the refresh button.
 */
package com.bridevan.score.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.quademex.base.actionbar.ActionBarView;

import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;

import listener.YsStackItemWebViewListener;

/**
 * Webview界面
 */
public class YSWebviewActivity extends YSBaseActivity {

    public String url;

    public YSStackItemWebView webView;

    public ImageView refreshButton;

    private void initViews() {
        RelativeLayout root = findViewById(R.id.B);

        // The web view is built in code and added under the root container, not declared in the
        // layout.
        webView = new YSStackItemWebView(this);
        root.addView(webView);

        webView.setYsStackItemWebViewListener(webViewListener);
        webView.loadUrl(url);

        actionBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!webView.handleBack()) {
                    finish();
                }
            }
        });

        refreshButton = findViewById(R.id.m2);
        refreshButton.setOnClickListener(view -> webView.reload());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u);
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only when handleBack returns true. Other keys and
        // an unhandled back fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.handleBack()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public final YsStackItemWebViewListener webViewListener = new YsStackItemWebViewListener() {
        @Override
        public void onExitFullScreen() {
            actionBar.setVisibility(View.VISIBLE);

            // Clears what onEnterFullScreen set: keep-screen-on, the full-screen window flag and
            // the immersive system UI flags.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        @Override
        public void onShowRefreshButton() {
            refreshButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedTitle(String title) {
            actionBar.setTitle(title);
        }

        @Override
        public void onEnterFullScreen() {
            actionBar.setVisibility(View.GONE);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // With IMMERSIVE_STICKY, a swipe shows the system bars briefly, and they hide again
            // without any callback here.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };
}
