/*
 * Pairs an Intent with the Fragment that launches it, and implements StartAction's start so that a
 * null intent makes the call do nothing instead of reaching the fragment.
 */
package app.service;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Starts an activity for a result through a Fragment.
 */
public final class FragmentIntentStarter extends StartAction {
    public final Intent intent;
    public final Fragment fragment;

    public FragmentIntentStarter(Intent intent, Fragment fragment, int requestCode) {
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
