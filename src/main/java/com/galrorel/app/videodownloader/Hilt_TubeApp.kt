/*
 * Wires the application into dependency injection: the component manager builds SingletonCImpl
 * over an ApplicationContextModule wrapping this application, and every later component reaches
 * the singleton bindings through generatedComponent().
 */
package com.galrorel.app.videodownloader

import android.app.Application

import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Holds the singleton component, built on first use, and injects the application in onCreate.
 */
abstract class Hilt_TubeApp : Application(), GeneratedComponentManager<Any> {

    private val componentManager = ApplicationComponentManager {
        DaggerTubeApp_HiltComponents_SingletonC.SingletonCImpl(ApplicationContextModule(this))
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * The cast throws ClassCastException unless the component implements
     * TubeApp_GeneratedInjector, and injection runs before super.onCreate().
     */
    override fun onCreate() {
        (generatedComponent() as TubeApp_GeneratedInjector).injectTubeApp(this as TubeApp)
        super.onCreate()
    }
}

interface TubeApp_GeneratedInjector {
    fun injectTubeApp(tubeApp: TubeApp)
}
