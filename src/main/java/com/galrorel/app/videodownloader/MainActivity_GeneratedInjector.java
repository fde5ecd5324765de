/*
 * Lets a Hilt activity component inject a MainActivity instance.
 */
package com.galrorel.app.videodownloader;

public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity mainActivity);
}
