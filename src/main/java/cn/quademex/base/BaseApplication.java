package cn.quademex.base;

import android.app.Application;

/**
 * 基础Application
 */
public class BaseApplication extends Application {

    /**
     * Adds nothing beyond the platform Application yet; app-wide setup belongs here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
