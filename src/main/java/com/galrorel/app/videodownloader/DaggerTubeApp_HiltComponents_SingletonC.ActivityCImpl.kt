package com.galrorel.app.videodownloader

import android.app.Activity
import android.support.v4.media.session.MediaSessionCompat

import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player.REPEAT_MODE_OFF
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.common.collect.ImmutableSet
import com.galrorel.app.videodownloader.ad.AdManager
import com.galrorel.app.videodownloader.ad.AdManagerImpl
import com.galrorel.app.videodownloader.ad.AdStateManager
import com.galrorel.app.videodownloader.ad.AdStateManagerImpl
import com.galrorel.app.videodownloader.ad.PopupAdFlag
import com.galrorel.app.videodownloader.ad.UserSessionCap
import com.galrorel.app.videodownloader.ad.unit.BannerAdProvider
import com.galrorel.app.videodownloader.ad.unit.InHouseAd
import com.galrorel.app.videodownloader.ad.unit.InterstitialAdProvider
import com.galrorel.app.videodownloader.ad.unit.NativeAdProvider
import com.galrorel.app.videodownloader.ad.unit.OpenAppAdProvider
import com.galrorel.app.videodownloader.extractor.TubeExtractor
import com.galrorel.app.videodownloader.player.TubePlayer
import com.galrorel.app.videodownloader.player.TubePlayerNotification

import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions

import javax.inject.Provider

/**
 * Activity-level component. Each binding below is wrapped in DoubleCheck, so one instance exists
 * per component, and all fragments and views built from it share that instance.
 */
class `DaggerTubeApp_HiltComponents_SingletonC$ActivityCImpl`(
  @JvmField val singletonCImpl: `DaggerTubeApp_HiltComponents_SingletonC$SingletonCImpl`,

  @JvmField val activityRetainedCImpl: `DaggerTubeApp_HiltComponents_SingletonC$ActivityRetainedCImpl`,

  @JvmField val activity: Activity
) : `TubeApp_HiltComponents$ActivityC`() {

  /**
   * SwitchingProvider reads sibling providers through this reference at get() time. Nothing calls
   * get() while the constructor runs, so the fields below may be declared in any order.
   */
  @JvmField val activityCImpl: `DaggerTubeApp_HiltComponents_SingletonC$ActivityCImpl` = this

  /**
   * The id selects a branch in SwitchingProvider.get(). Ids do not follow field order: this field
   * is 1, and the player field further down is 0.
   */
  @JvmField val providesExoPlayerProvider: Provider<ExoPlayer> =
      DoubleCheck.provider(
      SwitchingProvider(
      singletonCImpl, activityCImpl, 1))

  @JvmField val providesDefaultDataSourceProvider: Provider<DefaultDataSource.Factory> =
      DoubleCheck.provider(
      SwitchingProvider(
      singletonCImpl, activityCImpl, 2))

  @JvmField val provideMediaSessionProvider: Provider<MediaSessionCompat> =
      DoubleCheck.provider(
      SwitchingProvider(
      singletonCImpl, activityCImpl, 3))

  /**
   * Building the player first builds the ExoPlayer (1), the data source factory (2), the media
   * session (3) and the singleton extractor.
   */
  @JvmField val providesVideoPlayerProvider: Provider<TubePlayer> =
      DoubleCheck.provider(
      SwitchingProvider(
      singletonCImpl, activityCImpl, 0))

  @JvmField val providesSearchAdProvider: Provider<NativeAdProvider> =
      DoubleCheck.provider(
      SwitchingProvider(
      singletonCImpl, activityCImpl, 6))

  @JvmField val providesExitAdProvider: Provider<NativeAdProvider> =
      DoubleCheck.provider(
      SwitchingProvider(
      singletonCImpl, activityCImpl, 7))

  @JvmField val providesPopupAdFlagProvider: Provider<PopupAdFlag> =
      DoubleCheck.provider(
      SwitchingProvider(
      singletonCImpl, activityCImpl, 9))

  /**
   * This field and the next have the same type. They are two separate instances that differ only
   * in ad unit and label, and both share one PopupAdFlag and one player.
   */
  @JvmField val providesAfterSplashAdProvider: Provider<InterstitialAdProvider> =
      DoubleCheck.provider(
      SwitchingProvider(
      singletonCImpl, activityCImpl, 8))

  @JvmField val providesUserSessionAdProvider: Provider<InterstitialAdProvider> =
      DoubleCheck.provider(
      SwitchingProvider(
      singletonCImpl, activityCImpl, 10))

  @JvmField val providesReturnAppAdProvider: Provider<OpenAppAdProvider> =
      DoubleCheck.provider(
      SwitchingProvider(
      singletonCImpl, activityCImpl, 11))

  @JvmField val providesBannerAdProvider: Provider<BannerAdProvider> =
      DoubleCheck.provider(
      SwitchingProvider(
      singletonCImpl, activityCImpl, 12))

  /**
   * AdStateManager (5) and AdManager (4) receive the same scoped ad provider instances, not
   * copies.
   */
  @JvmField val bindsAdStateManagerProvider: Provider<AdStateManager> =
      DoubleCheck.provider(SwitchingProvider(singletonCImpl, activityCImpl, 5))

  @JvmField val providesInHouseAdProvider: Provider<InHouseAd> =
      DoubleCheck.provider(SwitchingProvider(singletonCImpl, activityCImpl, 13))

  @JvmField val bindsAdManagerProvider: Provider<AdManager> =
      DoubleCheck.provider(SwitchingProvider(singletonCImpl, activityCImpl, 4))

  @JvmField val providesUserSessionCapProvider: Provider<UserSessionCap> =
      DoubleCheck.provider(SwitchingProvider(singletonCImpl, activityCImpl, 14))

  @JvmField val providesPlayerNotificationProvider: Provider<TubePlayerNotification> =
      DoubleCheck.provider(SwitchingProvider(singletonCImpl, activityCImpl, 15))

  /**
   * Only these view model class names are served by the ViewModel component. The builder gets the
   * singleton and retained components but not this one, so view models cannot receive the
   * activity-scoped bindings above.
   */
  override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
      DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
      ImmutableSet.of<String>("com.galrorel.app.videodownloader.ui.download.DownloadViewModel",
      "com.galrorel.app.videodownloader.ui.library.LibraryViewModel",
      "com.galrorel.app.videodownloader.player.PlayerSharedViewModel",
      "com.galrorel.app.videodownloader.ui.playing.PlayingViewModel",
      "com.galrorel.app.videodownloader.ui.quality.QualityViewModel",
      "com.galrorel.app.videodownloader.ui.rate.RateViewModel",
      "com.galrorel.app.videodownloader.RestoreDatabaseViewModel",
      "com.galrorel.app.videodownloader.ui.search.SearchDetailViewModel",
      "com.galrorel.app.videodownloader.ui.splash.SplashViewModel",
      "com.galrorel.app.videodownloader.downloader.system.SystemDownloadManagerViewModel"),
          `DaggerTubeApp_HiltComponents_SingletonC$ViewModelCBuilder`(singletonCImpl, activityRetainedCImpl))

  /**
   * Passing this component lets fragments receive the same scoped player and ad instances as the
   * activity.
   */
  override fun fragmentComponentBuilder(): FragmentComponentBuilder =
      `DaggerTubeApp_HiltComponents_SingletonC$FragmentCBuilder`(singletonCImpl, activityRetainedCImpl, activityCImpl)

  override fun viewComponentBuilder(): ViewComponentBuilder = `DaggerTubeApp_HiltComponents_SingletonC$ViewCBuilder`(singletonCImpl,
      activityRetainedCImpl, activityCImpl)

  override fun injectMainActivity(mainActivity: MainActivity): Unit {
    mainActivity.adManager = bindsAdManagerProvider.get()
    mainActivity.userSessionCap = providesUserSessionCapProvider.get()
    mainActivity.tubePlayerNotification = providesPlayerNotificationProvider.get()
  }

  /**
   * One provider class serves every binding, and the id picks the branch. The result is cast to T
   * without a check, so a mismatch between an id and a field's declared type fails only where the
   * value is used.
   */
  class SwitchingProvider<T>(
    @JvmField val singletonCImpl: `DaggerTubeApp_HiltComponents_SingletonC$SingletonCImpl`,
    @JvmField val activityCImpl: `DaggerTubeApp_HiltComponents_SingletonC$ActivityCImpl`,
    @JvmField val id: Int
  ) : Provider<T> {

    @Suppress("UNCHECKED_CAST")
    override fun get(): T {
      // An id with no branch throws AssertionError.
      when (id) {
        
        0 -> {
        // com.galrorel.app.videodownloader.player.TubePlayer 
        return TubePlayer(activityCImpl.providesExoPlayerProvider.get(),
          activityCImpl.providesDefaultDataSourceProvider.get(),
          singletonCImpl.bindsTubeExtractorProvider.get() as TubeExtractor,
          activityCImpl.provideMediaSessionProvider.get()) as T
        }
        
        // Built on the application context, not the activity. Extension renderers are preferred,
        // and decoder fallback lets playback try another decoder if one fails to initialise.
        1 -> {
        // com.google.android.exoplayer2.ExoPlayer 
        val renderersFactory: RenderersFactory = DefaultRenderersFactory(Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule))).setExtensionRendererMode(EXTENSION_RENDERER_MODE_ON).setEnableDecoderFallback(true)
        // Seek back and seek forward each move 10000 ms, which is 10 s.
        return ExoPlayer.Builder(Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule)), renderersFactory).setSeekBackIncrementMs(10000).setSeekForwardIncrementMs(10000).build().apply {
          // Restored from the disk cache. If the read or the cast throws, for example on a missing
          // or non-Int value, repeat is off.
          repeatMode = try {
            CacheDiskStaticUtils.getSerializable("key_repeat", 0) as Int
          } catch (e: Exception) {
            REPEAT_MODE_OFF
          }
          // Same fallback rule as repeat mode: any exception leaves shuffle disabled.
          shuffleModeEnabled = try {
            CacheDiskStaticUtils.getSerializable("key_shuffle", false) as Boolean
          } catch (e: Exception) {
            false
          }
          // Passing true makes the player request and handle audio focus itself.
          setAudioAttributes(AudioAttributes.Builder()
              .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
              .setUsage(C.USAGE_MEDIA)
              .build(), true)
          // Playback pauses when audio output becomes noisy, such as when headphones are
          // unplugged.
          setHandleAudioBecomingNoisy(true)
          // Playback starts as soon as media is prepared, with no separate play call.
          playWhenReady = true
        } as T
        }
        
        2 -> {
        // com.google.android.exoplayer2.upstream.DefaultDataSource.Factory 
        return DefaultDataSource.Factory(Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule))) as T
        }
        
        3 -> {
        // android.support.v4.media.session.MediaSessionCompat 
        return MediaSessionCompat(Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule)), "TubePlayer").apply {
          setActive(true)
        } as T
        }
        
        4 -> {
        // com.galrorel.app.videodownloader.ad.AdManager 
        return AdManagerImpl(Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule)), activityCImpl.bindsAdStateManagerProvider.get(),
          activityCImpl.providesSearchAdProvider.get(), activityCImpl.providesExitAdProvider.get(),
          activityCImpl.providesAfterSplashAdProvider.get(), activityCImpl.providesUserSessionAdProvider.get(),
          activityCImpl.providesReturnAppAdProvider.get(), activityCImpl.providesBannerAdProvider.get(),
          activityCImpl.providesInHouseAdProvider.get()) as T
        }
        
        5 -> {
        // com.galrorel.app.videodownloader.ad.AdStateManager 
        return AdStateManagerImpl(Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule)), activityCImpl.providesSearchAdProvider.get(),
          activityCImpl.providesExitAdProvider.get(), activityCImpl.providesAfterSplashAdProvider.get(),
          activityCImpl.providesUserSessionAdProvider.get(), activityCImpl.providesReturnAppAdProvider.get(),
          activityCImpl.providesBannerAdProvider.get()) as T
        }
        
        // The search ad (6) and exit ad (7) are held by the activity, so they live as long as this
        // component does.
        6 -> {
        // com.galrorel.app.videodownloader.ad.unit.NativeAdProvider 
        return NativeAdProvider(activityCImpl.activity, "YOUR_SEARCH_AD_UNIT_ID", "search ad") as T
        }
        
        7 -> {
        // com.galrorel.app.videodownloader.ad.unit.NativeAdProvider 
        return NativeAdProvider(activityCImpl.activity, "YOUR_EXIT_AD_UNIT_ID", "exit ad") as T
        }
        
        // Building this ad also builds the player, so the player is created on first request even
        // if no fragment has asked for it yet.
        8 -> {
        // com.galrorel.app.videodownloader.ad.unit.InterstitialAdProvider 
        return InterstitialAdProvider(activityCImpl.activity, activityCImpl.providesVideoPlayerProvider.get(),
          activityCImpl.providesPopupAdFlagProvider.get(), "YOUR_AFTER_SPLASH_AD_UNIT_ID", "after splash ad") as T
        }
        
        9 -> {
        // com.galrorel.app.videodownloader.ad.PopupAdFlag 
        return PopupAdFlag() as T
        }
        
        10 -> {
        // com.galrorel.app.videodownloader.ad.unit.InterstitialAdProvider 
        return InterstitialAdProvider(activityCImpl.activity, activityCImpl.providesVideoPlayerProvider.get(),
          activityCImpl.providesPopupAdFlagProvider.get(), "YOUR_USER_SESSION_AD_UNIT_ID", "user session ad") as T
        }
        
        // The return-app ad shares the same PopupAdFlag instance as both interstitials.
        11 -> {
        // com.galrorel.app.videodownloader.ad.unit.OpenAppAdProvider 
        return OpenAppAdProvider(activityCImpl.activity, activityCImpl.providesPopupAdFlagProvider.get()) as T
        }
        
        12 -> {
        // com.galrorel.app.videodownloader.ad.unit.BannerAdProvider 
        return BannerAdProvider(activityCImpl.activity) as T
        }
        
        13 -> {
        // com.galrorel.app.videodownloader.ad.unit.InHouseAd 
        return InHouseAd() as T
        }
        
        // Receives the same user-session interstitial (10) that AdManager holds.
        14 -> {
        // com.galrorel.app.videodownloader.ad.UserSessionCap 
        return UserSessionCap(activityCImpl.providesUserSessionAdProvider.get(), activityCImpl.bindsAdManagerProvider.get()) as T
        }
        
        // Needs both contexts: the application context and the activity itself.
        15 -> {
        // com.galrorel.app.videodownloader.player.TubePlayerNotification 
        return TubePlayerNotification(Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule)), activityCImpl.activity,
          activityCImpl.providesVideoPlayerProvider.get(), activityCImpl.provideMediaSessionProvider.get()) as T
        }
        
        else -> throw AssertionError(id)
      }
    }
  }
}
