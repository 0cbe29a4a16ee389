/*
 * Keeps each screen's title bar in step with its content. Every setContentView overload and each
 * configuration change looks the bar up by id and wires its left button to finish the activity.
 * Once the bar is bound, setTitle forwards titles to it. Subclasses get this just by calling
 * setContentView as usual.
 */
package cn.quademex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import cn.quademex.base.actionbar.ActionBarView;

import com.bridevan.score.R;

/**
 * 界面基类，负责统一管理Actionbar
 *
 */
public class BaseActivity extends AppCompatActivity {
    public Activity activity; // 当前Activity的指针

    // 左侧按钮的点击监听器
    public final View.OnClickListener backListener = v -> BaseActivity.this.finish();

    // 顶部的actionbar
    public ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one instead of the
        // launch intent.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        bindActionBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        bindActionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        bindActionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        bindActionBar();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        if (actionBar != null)
            actionBar.setTitle(String.valueOf(title));
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);

        if (actionBar != null)
            actionBar.setTitle(getString(titleId));
    }

    /**
     * 封装ActionBar的绑定操作
     */
    public void bindActionBar() {
        // If no view has this id, actionBar keeps whatever it held before; if the view found is
        // not an ActionBarView, the cast throws.
        View actionBarView = findViewById(R.id.d);
        if(actionBarView != null) {
            actionBar = (ActionBarView) actionBarView;
            actionBar.setLeftButtonClickListener(backListener);
        }
    }
}
