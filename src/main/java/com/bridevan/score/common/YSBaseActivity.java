/*
 * Base activity that sets up system-bar handling and a reusable custom toast. On Android 10 (API
 * 29) and later, onCreate lets content draw behind the system bars; on earlier versions it only
 * colors the status bar. bindActionBar looks up the root and content container views, colors them,
 * and on API 29+ installs an insets listener. That listener pads the root by the status bar height
 * and, unless a subclass opts out, pads the container's bottom by the system bar inset, then calls
 * the onInsetsApplied hook.
 */
package com.bridevan.score.common;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.quademex.base.activity.BaseActivity;

import com.bridevan.score.R;

public class YSBaseActivity extends BaseActivity {
    public ViewGroup rootView;
    public ViewGroup contentContainer;
    /**
     * Latest inset sizes in pixels, rewritten on every insets dispatch on API 29+ and left at 0
     * otherwise; imeInset is stored but not read within this class.
     */
    public int statusBarHeight;
    public int bottomInset;
    public int imeInset;
    /**
     * Created on the first showToast call and reused afterwards, together with toastText.
     */
    public Toast toast = null;
    public TextView toastText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            if (isEdgeToEdgeSupported()) {
                // Handle edge-to-edge content
                WindowCompat.setDecorFitsSystemWindows(window, false);
            } else {
                // For devices below API 29, set status bar color directly
                window.setStatusBarColor(getColor(R.color.status_bar_background));
            }
        }
    }

    @Override
    public void bindActionBar() {
        super.bindActionBar();

        // root
        rootView = findViewById(R.id.G2);
        // A missing root only logs an error, and the insets listener below is then not installed.
        if (rootView == null) {
            Log.e("Error", "Can't Find rootView");
        } else {
            rootView.setBackgroundColor(getColor(R.color.status_bar_background));
        }

        // container
        contentContainer = findViewById(R.id.B);
        if (contentContainer != null) {
            contentContainer.setBackgroundColor(getColor(R.color.b));
        }

        // ActionBar
        if (actionBar != null) {
            actionBar.setLeftButtonBackgroundResource(R.drawable.W);
        }

        // Installed only when onCreate turned off decor fitting, which is the same API 29+
        // condition.
        if (isEdgeToEdgeSupported() && rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
                statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                // Top padding equal to the status bar height keeps content below the status bar,
                // while the root's status-bar color fills that gap.
                rootView.setPadding(0, statusBarHeight, 0, 0);
                imeInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                if (shouldApplyBottomInset() && contentContainer != null) {
                    // Keeps the container's left, top and right padding and replaces only the
                    // bottom; e.g. a 48px navigation bar gives 48px bottom padding.
                    contentContainer.setPadding(contentContainer.getPaddingLeft(),
                            contentContainer.getPaddingTop(), contentContainer.getPaddingRight(), bottomInset);
                }
                onInsetsApplied();
                // Consuming the insets stops them reaching child views, so the children do not pad
                // for the same bars again.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    public final boolean isEdgeToEdgeSupported() {
        // Returns true if the API level is Android 10 (Q) or higher
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    //供子类在insets已应用后继续处理
    public void onInsetsApplied() {
        // default ：do nothing
    }

    //默认应用底部inset到 contentContainer；子类可覆盖返回false
    public boolean shouldApplyBottomInset() {
        return true;
    }

    /**
     * The first call inflates the layout and builds the toast at the bottom with a 500px vertical
     * offset; later calls reuse it and only change the text.
     */
    public void showToast(String text){
        if (this.toast == null) {
            View layout = getLayoutInflater().inflate(R.layout.m0, null);
            this.toastText = layout.findViewById(R.id.w4);
            this.toast = new Toast(this);
            this.toast.setView(layout);
            this.toast.setGravity(Gravity.BOTTOM, 0, 500);
            this.toast.setDuration(Toast.LENGTH_SHORT);
        }
        this.toastText.setText(text);
        this.toast.show();
    }
}
