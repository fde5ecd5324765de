package com.galrorel.app.videodownloader;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Injects the activity once, the first time its context becomes available (before onCreate).
 */
final class Hilt_MainActivity$1 implements OnContextAvailableListener {
    private final MainActivity activity;

    Hilt_MainActivity$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        if (!activity.injected) {
            activity.injected = true;
            ((MainActivity_GeneratedInjector) activity.generatedComponent()).injectMainActivity(activity);
        }
    }
}
