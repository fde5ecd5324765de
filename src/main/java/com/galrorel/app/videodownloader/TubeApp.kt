package com.galrorel.app.videodownloader

import com.blankj.utilcode.util.Utils
import com.galrorel.app.videodownloader.extractor.utils.DownloaderImpl
import com.galrorel.app.videodownloader.util.AppConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

import dagger.hilt.android.HiltAndroidApp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

import org.schabi.newpipe.extractor.NewPipe

@HiltAndroidApp
class TubeApp : Hilt_TubeApp() {

    companion object {
        /**
         * Outlives every screen, for work that must finish even when its view model is cleared.
         */
        val applicationScope = CoroutineScope(SupervisorJob())
    }

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        NewPipe.init(DownloaderImpl.init(null))
        // Placeholder project values; an app re-created in the same process (tests) keeps the first.
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
            .setApplicationId("1:000000000000:android:0000000000000000")
            .setApiKey("A".padEnd(39, '0'))
            .setProjectId("tube-app")
            .build())
        AppConfig.load()
    }
}
