/*
 * A flag that toggleFlag turns off and a main-thread timer turns back on after a delay, in
 * seconds, read from Firebase Remote Config.
 */
package com.galrorel.app.videodownloader.ad;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.LogUtils;
import com.google.firebase.remoteconfig.ktx.RemoteConfigKt;
import com.galrorel.app.videodownloader.util.AppConfig;

public final class PopupAdFlag {

    public final Handler handler = new Handler(Looper.getMainLooper());

    public boolean flagEnable = true;

    public final void toggleFlag() {
        flagEnable = false;
        // Removing any pending re-enable first means each toggle restarts the full delay instead
        // of stacking timers.
        handler.removeCallbacks(actionToggleFlag);
        handler.postDelayed(actionToggleFlag, getToggleFlagDelayMillis());
        LogUtils.log(LogUtils.D, "PopupAdFlag", "toggle ad flag to false, will enable after " + getToggleFlagDelayMillis() + " ms");
    }

    public static long getToggleFlagDelayMillis() {
        // Loads AppConfig before the remote config value is read
        MutableLiveData mutableConfigState = AppConfig.mutableConfigState;
        long value = RemoteConfigKt.getRemoteConfig(com.google.firebase.ktx.Firebase.INSTANCE).getLong("delay_toggle_flag");
        // A missing or non-positive value falls back to 120 seconds; for example, 0 gives 120 *
        // 1000 = 120000 ms, and 30 gives 30000 ms.
        if (value <= 0) value = 120;
        return value * 1000L;
    }

    /**
     * Runs on the main thread, because the handler is bound to the main looper.
     */
    public final Runnable actionToggleFlag = () -> flagEnable = true;

}
