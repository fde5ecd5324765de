package com.galrorel.app.videodownloader

import com.galrorel.app.videodownloader.ui.custom.TubePlayerProgressView_GeneratedInjector

import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.ViewComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.components.SingletonComponent
import dagger.hilt.internal.GeneratedComponent

/**
 * The component shapes hilt-android's managers reach through EntryPoints: each one lists the
 * injectors and entry points installed in it.
 */
abstract class `TubeApp_HiltComponents$SingletonC` : TubeApp_GeneratedInjector, SingletonComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent

abstract class `TubeApp_HiltComponents$ActivityRetainedC` : ActivityRetainedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent

abstract class `TubeApp_HiltComponents$ActivityC` : MainActivity_GeneratedInjector, ActivityComponent,
    DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent

abstract class `TubeApp_HiltComponents$ViewModelC` : ViewModelComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent

abstract class `TubeApp_HiltComponents$ViewC` : TubePlayerProgressView_GeneratedInjector, ViewComponent,
    GeneratedComponent

interface TubeApp_GeneratedInjector {
    fun injectTubeApp(tubeApp: TubeApp)
}

interface MainActivity_GeneratedInjector {
    fun injectMainActivity(mainActivity: MainActivity)
}
