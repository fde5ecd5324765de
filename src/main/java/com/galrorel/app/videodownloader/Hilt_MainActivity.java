/*
 * Base activity that gives MainActivity the activity_main layout, injects it from a lazily built
 * Hilt activity component once its context is available, and routes default ViewModel creation
 * through Hilt's factory.
 */
package com.galrorel.app.videodownloader;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.umix.app.musicplayer.R;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_MainActivity extends AppCompatActivity implements GeneratedComponentManager {
    /**
     * Volatile so that the unlocked null check in generatedComponent sees a fully built manager
     * even when another thread published it.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Set before injecting, so any later firing of the context listener skips a second injection.
     */
    public boolean injected = false;

    public Hilt_MainActivity() {
        // Passing the layout id lets the activity inflate activity_main itself during onCreate.
        super(R.layout.activity_main);
        addOnContextAvailableListener(new OnContextAvailableListener() {
            // Injects the activity once, the first time its context becomes available (before onCreate).
            @Override
            public void onContextAvailable(Context context) {
                if (!injected) {
                    injected = true;
                    ((MainActivity_GeneratedInjector) generatedComponent()).injectMainActivity((MainActivity) Hilt_MainActivity.this);
                }
            }
        });
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            // The second null check inside the lock stops two racing threads from each creating a
            // manager.
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultFactory = super.getDefaultViewModelProviderFactory();
        // Wraps the default factory: view models whose keys are in the key set come from the ViewModel
        // component, all others fall back to defaultFactory.
        return DefaultViewModelFactories.getActivityFactory(this, defaultFactory);
    }
}
