package com.galrorel.app.videodownloader

import android.app.Activity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.galrorel.app.videodownloader.data.database.DownloadDao
import com.galrorel.app.videodownloader.data.database.TubeDatabase
import com.galrorel.app.videodownloader.data.database.VideoDao
import com.galrorel.app.videodownloader.data.usecase.CreateDownloadUseCase
import com.galrorel.app.videodownloader.data.usecase.CreateVideoUseCase
import com.galrorel.app.videodownloader.data.usecase.ExtractLinkUseCase
import com.galrorel.app.videodownloader.downloader.system.SystemDownloadManagerViewModel
import com.galrorel.app.videodownloader.extractor.TubeExtractor
import com.galrorel.app.videodownloader.extractor.TubeExtractorImpl
import com.galrorel.app.videodownloader.player.PlayerSharedViewModel
import com.galrorel.app.videodownloader.ui.custom.TubePlayerProgressView
import com.galrorel.app.videodownloader.ui.download.DownloadViewModel
import com.galrorel.app.videodownloader.ui.library.LibraryViewModel
import com.galrorel.app.videodownloader.ui.quality.QualityViewModel
import com.galrorel.app.videodownloader.ui.rate.RateViewModel
import com.galrorel.app.videodownloader.ui.search.SearchDetailViewModel
import com.galrorel.app.videodownloader.ui.splash.SplashViewModel

import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import dagger.internal.DoubleCheck

import javax.inject.Provider

private typealias SingletonCImpl = `DaggerTubeApp_HiltComponents_SingletonC$SingletonCImpl`
private typealias ActivityRetainedCImpl = `DaggerTubeApp_HiltComponents_SingletonC$ActivityRetainedCImpl`
private typealias ActivityCImpl = `DaggerTubeApp_HiltComponents_SingletonC$ActivityCImpl`

/**
 * Application-wide component: one extractor and one database for the whole process.
 */
class `DaggerTubeApp_HiltComponents_SingletonC$SingletonCImpl`(
  @JvmField val applicationContextModule: ApplicationContextModule
) : `TubeApp_HiltComponents$SingletonC`() {

  @JvmField val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule)

  @JvmField val bindsTubeExtractorProvider: Provider<TubeExtractor> =
      DoubleCheck.provider(Provider<TubeExtractor> { TubeExtractorImpl(application) })

  @JvmField val providesDownloadDaoProvider: Provider<DownloadDao> =
      DoubleCheck.provider(Provider { TubeDatabase.getInstance(application).downloadDao() })

  @JvmField val providesVideoDaoProvider: Provider<VideoDao> =
      DoubleCheck.provider(Provider { TubeDatabase.getInstance(application).videoDao() })

  override fun injectTubeApp(tubeApp: TubeApp) {
  }

  override fun retainedComponentBuilder() = ActivityRetainedComponentBuilder { ActivityRetainedCImpl(this) }
}

class `DaggerTubeApp_HiltComponents_SingletonC$ActivityRetainedCImpl`(
  private val singletonCImpl: SingletonCImpl
) : `TubeApp_HiltComponents$ActivityRetainedC`() {

  private val activityRetainedLifecycle = RetainedLifecycleImpl()

  override fun getActivityRetainedLifecycle() = activityRetainedLifecycle

  override fun activityComponentBuilder() = object : ActivityComponentBuilder {
    lateinit var activity: Activity
    override fun activity(activity: Activity) = apply { this.activity = activity }
    override fun build() = ActivityCImpl(singletonCImpl, this@`DaggerTubeApp_HiltComponents_SingletonC$ActivityRetainedCImpl`, activity)
  }
}

class `DaggerTubeApp_HiltComponents_SingletonC$ViewModelCBuilder`(
  private val singletonCImpl: SingletonCImpl,
  activityRetainedCImpl: ActivityRetainedCImpl
) : ViewModelComponentBuilder {

  override fun savedStateHandle(handle: SavedStateHandle) = this

  override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle) = this

  override fun build() = `DaggerTubeApp_HiltComponents_SingletonC$ViewModelCImpl`(singletonCImpl)
}

/**
 * Builds each view model of the activity's key set from the singleton bindings.
 */
class `DaggerTubeApp_HiltComponents_SingletonC$ViewModelCImpl`(
  private val singletonCImpl: SingletonCImpl
) : `TubeApp_HiltComponents$ViewModelC`() {

  override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> = singletonCImpl.run {
    mapOf<Class<*>, () -> ViewModel>(
        DownloadViewModel::class.java to { DownloadViewModel(application, providesDownloadDaoProvider.get()) },
        LibraryViewModel::class.java to { LibraryViewModel(application, providesDownloadDaoProvider.get()) },
        PlayerSharedViewModel::class.java to ::PlayerSharedViewModel,
        QualityViewModel::class.java to {
          QualityViewModel(providesDownloadDaoProvider.get(), ExtractLinkUseCase(bindsTubeExtractorProvider.get()),
              CreateVideoUseCase(providesVideoDaoProvider.get()), CreateDownloadUseCase(providesDownloadDaoProvider.get()))
        },
        RateViewModel::class.java to ::RateViewModel,
        SearchDetailViewModel::class.java to { SearchDetailViewModel(bindsTubeExtractorProvider.get()) },
        SplashViewModel::class.java to ::SplashViewModel,
        SystemDownloadManagerViewModel::class.java to {
          SystemDownloadManagerViewModel(application, providesDownloadDaoProvider.get())
        }
    ).entries.associate { (type, create) -> type.name to Provider(create) }
  }
}

class `DaggerTubeApp_HiltComponents_SingletonC$FragmentCBuilder`(
  private val singletonCImpl: SingletonCImpl,
  private val activityRetainedCImpl: ActivityRetainedCImpl,
  private val activityCImpl: ActivityCImpl
) : FragmentComponentBuilder {

  override fun fragment(fragment: Fragment) = this

  override fun build(): FragmentComponent = `DaggerTubeApp_HiltComponents_SingletonC$FragmentCImpl`(singletonCImpl, activityRetainedCImpl, activityCImpl)
}

class `DaggerTubeApp_HiltComponents_SingletonC$ViewCBuilder`(
  singletonCImpl: SingletonCImpl,
  activityRetainedCImpl: ActivityRetainedCImpl,
  private val activityCImpl: ActivityCImpl
) : ViewComponentBuilder {

  override fun view(view: View) = this

  override fun build() = `DaggerTubeApp_HiltComponents_SingletonC$ViewCImpl`(activityCImpl)
}

/**
 * Views share the activity's scoped player.
 */
class `DaggerTubeApp_HiltComponents_SingletonC$ViewCImpl`(
  private val activityCImpl: ActivityCImpl
) : `TubeApp_HiltComponents$ViewC`() {

  override fun injectTubePlayerProgressView(view: TubePlayerProgressView) {
    view.tubePlayer = activityCImpl.providesVideoPlayerProvider.get()
  }
}
