package com.galrorel.app.videodownloader

import com.galrorel.app.videodownloader.ad.ui.ExitAdFragment
import com.galrorel.app.videodownloader.ad.ui.SearchAdFragment
import com.galrorel.app.videodownloader.adapter.DownloadAdapter
import com.galrorel.app.videodownloader.adapter.LibraryAdapter
import com.galrorel.app.videodownloader.adapter.QualityAdapter
import com.galrorel.app.videodownloader.adapter.QueueAdapter
import com.galrorel.app.videodownloader.adapter.SearchAdapter
import com.galrorel.app.videodownloader.ui.download.DownloadFragment
import com.galrorel.app.videodownloader.ui.home.HomeFragment
import com.galrorel.app.videodownloader.ui.library.FolderDetailFragment
import com.galrorel.app.videodownloader.ui.library.LibraryFragment
import com.galrorel.app.videodownloader.ui.playing.PlayingFragment
import com.galrorel.app.videodownloader.ui.quality.QualityFragment
import com.galrorel.app.videodownloader.ui.queue.QueueFragment
import com.galrorel.app.videodownloader.ui.rate.RateFragment
import com.galrorel.app.videodownloader.ui.search.SearchDetailFragment
import com.galrorel.app.videodownloader.ui.search.SearchFragment
import com.galrorel.app.videodownloader.ui.splash.SplashFragment
import com.galrorel.app.videodownloader.util.PromotePackageDialog

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories

/**
 * Holds no scoped bindings of its own. Each player and ad provider comes from the activity
 * component, so every fragment in one activity shares a single instance.
 */
internal class `DaggerTubeApp_HiltComponents_SingletonC$FragmentCImpl`(
  @JvmField val singletonCImpl: `DaggerTubeApp_HiltComponents_SingletonC$SingletonCImpl`,

  activityRetainedCImpl: `DaggerTubeApp_HiltComponents_SingletonC$ActivityRetainedCImpl`,

  @JvmField val activityCImpl: `DaggerTubeApp_HiltComponents_SingletonC$ActivityCImpl`
) : `TubeApp_HiltComponents$FragmentC`() {

  /**
   * Delegates to the activity so fragments use the same view model key set and factories.
   */
  override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
      activityCImpl.getHiltInternalFactoryFactory()

  /**
   * Each public inject method forwards to a private helper that fills the fields and returns the
   * same instance.
   */
  override fun injectDownloadFragment(fragment: DownloadFragment): Unit {
    injectDownloadFragment2(fragment)
  }

  override fun injectExitAdFragment(fragment: ExitAdFragment): Unit {
    injectExitAdFragment2(fragment)
  }

  override fun injectFolderDetailFragment(fragment: FolderDetailFragment): Unit {
    injectFolderDetailFragment2(fragment)
  }

  override fun injectHomeFragment(fragment: HomeFragment): Unit {
    injectHomeFragment2(fragment)
  }

  override fun injectLibraryFragment(fragment: LibraryFragment): Unit {
    injectLibraryFragment2(fragment)
  }

  override fun injectPlayingFragment(fragment: PlayingFragment): Unit {
    injectPlayingFragment2(fragment)
  }

  override fun injectQualityFragment(fragment: QualityFragment): Unit {
    injectQualityFragment2(fragment)
  }

  override fun injectQueueFragment(fragment: QueueFragment): Unit {
    injectQueueFragment2(fragment)
  }

  override fun injectSearchAdFragment(fragment: SearchAdFragment): Unit {
    injectSearchAdFragment2(fragment)
  }

  override fun injectSearchDetailFragment(fragment: SearchDetailFragment): Unit {
    injectSearchDetailFragment2(fragment)
  }

  override fun injectSearchFragment(fragment: SearchFragment): Unit {
    injectSearchFragment2(fragment)
  }

  override fun injectSplashFragment(fragment: SplashFragment): Unit {
    injectSplashFragment2(fragment)
  }

  override fun injectRateFragment(fragment: RateFragment): Unit {
  }

  override fun injectPromotePackageDialog(fragment: PromotePackageDialog): Unit {
  }

  private fun injectDownloadFragment2(instance: DownloadFragment): DownloadFragment {
    // A new adapter is created on every injection, so adapters are never shared between fragments.
    // The player and in-house ad, by contrast, are shared.
    instance.downloadAdapter = DownloadAdapter()
    instance.tubePlayer = activityCImpl.providesVideoPlayerProvider.get()
    instance.inHouseAd = activityCImpl.providesInHouseAdProvider.get()
    return instance
  }

  private fun injectExitAdFragment2(instance: ExitAdFragment): ExitAdFragment {
    // This fragment receives both native ads: the search ad and the exit ad.
    instance.searchAd = activityCImpl.providesSearchAdProvider.get()
    instance.exitAd = activityCImpl.providesExitAdProvider.get()
    // The ad state manager is created here, but the fragment keeps no reference to it.
    activityCImpl.bindsAdStateManagerProvider.get()
    return instance
  }

  private fun injectFolderDetailFragment2(instance: FolderDetailFragment): FolderDetailFragment {
    instance.libraryAdapter = LibraryAdapter()
    instance.tubePlayer = activityCImpl.providesVideoPlayerProvider.get()
    return instance
  }

  private fun injectHomeFragment2(instance: HomeFragment): HomeFragment {
    instance.tubePlayer = activityCImpl.providesVideoPlayerProvider.get()
    instance.adManager = activityCImpl.bindsAdManagerProvider.get()
    return instance
  }

  private fun injectLibraryFragment2(instance: LibraryFragment): LibraryFragment {
    instance.libraryAdapter = LibraryAdapter()
    instance.tubePlayer = activityCImpl.providesVideoPlayerProvider.get()
    return instance
  }

  private fun injectPlayingFragment2(instance: PlayingFragment): PlayingFragment {
    instance.tubePlayer = activityCImpl.providesVideoPlayerProvider.get()
    return instance
  }

  private fun injectQualityFragment2(instance: QualityFragment): QualityFragment {
    instance.qualityAdapter = QualityAdapter()
    instance.tubePlayer = activityCImpl.providesVideoPlayerProvider.get()
    // The download DAO is created here, but the fragment keeps no reference to it.
    singletonCImpl.providesDownloadDaoProvider.get()
    instance.bannerAdProvider =
        activityCImpl.providesBannerAdProvider.get()
    return instance
  }

  private fun injectQueueFragment2(instance: QueueFragment): QueueFragment {
    // The adapter and the fragment field hold the same player instance, because the provider is
    // scoped to the activity.
    instance.queueAdapter = QueueAdapter(activityCImpl.providesVideoPlayerProvider.get())
    instance.tubePlayer =
        activityCImpl.providesVideoPlayerProvider.get()
    return instance
  }

  private fun injectSearchAdFragment2(instance: SearchAdFragment): SearchAdFragment {
    instance.searchAd =
        activityCImpl.providesSearchAdProvider.get()
    return instance
  }

  private fun injectSearchDetailFragment2(instance: SearchDetailFragment): SearchDetailFragment {
    instance.searchAdapter = SearchAdapter()
    instance.tubePlayer =
        activityCImpl.providesVideoPlayerProvider.get()
    return instance
  }

  /**
   * On first use in the activity, this call also builds the player's ExoPlayer, data source
   * factory and media session.
   */
  private fun injectSearchFragment2(instance: SearchFragment): SearchFragment {
    // The player is created here, but the fragment keeps no reference to it.
    activityCImpl.providesVideoPlayerProvider.get()
    return instance
  }

  /**
   * Getting this ad also builds the player and the PopupAdFlag, since the interstitial depends on
   * both.
   */
  private fun injectSplashFragment2(instance: SplashFragment): SplashFragment {
    instance.afterSplashAd =
        activityCImpl.providesAfterSplashAdProvider.get()
    return instance
  }
}
