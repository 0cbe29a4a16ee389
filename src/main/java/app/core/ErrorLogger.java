/*
 * Gates all diagnostic output on debugEnabled, so nothing is printed or logged unless that flag is
 * set.
 */
package app.core;

import android.util.Log;

/**
 * 错误日志记录工具类
 */
public abstract class ErrorLogger {
    /**
     * 是否启用调试日志
     */
    public static boolean debugEnabled = false;

    /**
     * 默认日志标签
     */
    public static String TAG = "ofootball";

    /**
     * 记录异常信息
     * @param e 要记录的异常
     */
    public static void logException(Exception e) {
        if (debugEnabled && e != null) {
            e.printStackTrace();
        }
    }

    public static void log(String message) {
        if (debugEnabled) {
            println(TAG, message);
        }
    }

    public static void println(String tag, String message) {
        if (debugEnabled) {
            // Writes at VERBOSE priority under the given tag; log() always passes TAG.
            Log.println(Log.VERBOSE, tag, message);
        }
    }
}
