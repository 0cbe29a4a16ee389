/*
 * Launches its Intent from an Activity with the stored request code when start runs; a null intent
 * makes start a no-op, so the activity is never touched.
 */
package app.service;

import android.app.Activity;
import android.content.Intent;

public final class IntentStarter extends StartAction {
    public final Intent intent;
    public final Activity activity;
    public final int requestCode;

    public IntentStarter(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void start() {
        Intent intent = this.intent;
        if (intent != null) {
            this.activity.startActivityForResult(intent, this.requestCode);
        }
    }
}
