/*
 * Declares the app's Hilt component hierarchy as abstract classes, each gathering the generated
 * injector interfaces and hilt-android entry points its scope needs. The singleton component
 * exposes the builder entry point for the activity-retained component. That component exposes the
 * activity component builder and the retained lifecycle. The activity component then exposes
 * fragment and view component builders and the default view model factories. Every class also
 * implements GeneratedComponent, so hilt-android's component managers can cast a built component
 * to the entry point they need.
 */
package com.galrorel.app.videodownloader;

import com.galrorel.app.videodownloader.ad.ui.ExitAdFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ad.ui.SearchAdFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.custom.TubePlayerProgressView_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.download.DownloadFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.home.HomeFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.library.FolderDetailFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.library.LibraryFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.playing.PlayingFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.quality.QualityFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.queue.QueueFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.rate.RateFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.search.SearchDetailFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.search.SearchFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.ui.splash.SplashFragment_GeneratedInjector;
import com.galrorel.app.videodownloader.util.PromotePackageDialog_GeneratedInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The component shapes hilt-android's managers reach through EntryPoints: each one lists the
 * injectors and entry points installed in it.
 */
public final class TubeApp_HiltComponents {
    /**
     * Holds only the nested component types; the private constructor keeps the outer class from
     * being created.
     */
    private TubeApp_HiltComponents() {
    }

    /**
     * Application-wide scope: it carries TubeApp's injector and the entry point through which the
     * activity-retained component is built.
     */
    public abstract static class SingletonC implements TubeApp_GeneratedInjector, SingletonComponent,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
    }

    /**
     * Scope that outlives a single activity instance; it builds activity components and exposes
     * the retained lifecycle.
     */
    public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    }

    /**
     * Per-activity scope: it injects MainActivity, supplies the activity's default view model
     * factory, and builds the fragment and view components beneath it.
     */
    public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent,
            DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
            ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    }

    /**
     * Scope of Hilt view models; its entry point is what HiltViewModelFactory reads to create
     * them.
     */
    public abstract static class ViewModelC implements ViewModelComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    }

    /**
     * Scope for injected views. TubePlayerProgressView is the only view whose injector is listed,
     * so any other view that needs injection must add its injector here.
     */
    public abstract static class ViewC implements TubePlayerProgressView_GeneratedInjector, ViewComponent,
            GeneratedComponent {
    }

    /**
     * One fragment component gathers every fragment's generated injector. A fragment that needs
     * injection must have its injector listed here. FragmentEntryPoint lets fragments reach the Hilt
     * view model factory the same way the activity does.
     */
    public abstract static class FragmentC implements ExitAdFragment_GeneratedInjector, SearchAdFragment_GeneratedInjector, DownloadFragment_GeneratedInjector, HomeFragment_GeneratedInjector, FolderDetailFragment_GeneratedInjector, LibraryFragment_GeneratedInjector, PlayingFragment_GeneratedInjector, QualityFragment_GeneratedInjector, QueueFragment_GeneratedInjector, RateFragment_GeneratedInjector, SearchDetailFragment_GeneratedInjector, SearchFragment_GeneratedInjector, SplashFragment_GeneratedInjector, PromotePackageDialog_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {}
}
