package app.service;

import android.content.Intent;

import app.api.FragmentHost;

/**
 * Starts an activity for a result through a FragmentHost.
 */
public final class FragmentIntentStarter extends StartAction {
    public final Intent intent;
    public final FragmentHost fragment;

    /**
     * The int argument is not stored; start always uses request code 2.
     */
    public FragmentIntentStarter(Intent intent, FragmentHost fragment, int i) {
        this.intent = intent;
        this.fragment = fragment;
    }

    @Override
    public final void start() {
        Intent intent = this.intent;
        if (intent != null) {
            this.fragment.startActivityForResult(intent, 2);
        }
    }
}
