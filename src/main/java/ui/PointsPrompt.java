package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;

/**
 * The "you earned points" prompt shown after a check-in and after a bet that was rewarded with
 * points.
 */
public class PointsPrompt {

    /**
     * Shows the points as "+N points" under the given title, with one button to close it. Must be
     * called on the main thread. A null or closing activity shows nothing, so callers that have no
     * activity at hand simply skip the prompt.
     */
    public static void show(Activity activity, int points, String title) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("+" + points + " points")
                .setPositiveButton("OK", null)
                .create();
        dialog.show();
        // The button exists only after show(), so it is restyled afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }

    /**
     * Shows the prompt on the next screen that resumes, for an activity that closes right after:
     * the screen under it resumes once it is gone.
     */
    public static void showOnNextScreen(Activity closing, int points, String title) {
        // The callback keeps only the application, points and title, not the closing activity.
        Application app = closing.getApplication();
        // This fires for whichever activity of the app resumes first after this point, which may
        // be the closing one if it resumes again. Until then it stays registered.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Unregistered before showing, so the prompt is tried once; if that activity is
                // closing, show skips it and the points are never shown.
                app.unregisterActivityLifecycleCallbacks(this);
                show(activity, points, title);
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
