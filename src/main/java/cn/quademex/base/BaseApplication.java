package cn.quademex.base;

import android.app.Application;

/**
 * 基础Application
 */
public class BaseApplication extends Application {

    /** The running application, for app-wide code that is handed no context. */
    public static BaseApplication instance;

    /**
     * Keeps the running instance; app-wide setup belongs here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
