/*
 * Wires the app's object graph in two tiers: a process-wide component owns the Application, the
 * link extractor and the two DAOs, and an activity component built from it owns the player, its
 * media session and every ad unit. Control goes downward: retainedComponentBuilder gives an
 * ActivityRetainedCImpl, its builder takes the Activity and yields an ActivityCImpl, and that
 * hands out fragment, view and view model builders. Activity-scoped objects are made on first
 * demand by SwitchingProvider, whose id picks the constructor, then cached by DoubleCheck, so all
 * fragments and views of one activity component share them. View models instead get a new instance
 * per lookup, built from singleton bindings only.
 */
package com.galrorel.app.videodownloader

import android.app.Activity
import android.support.v4.media.session.MediaSessionCompat
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.galrorel.app.videodownloader.ad.AdManager
import com.galrorel.app.videodownloader.ad.AdManagerImpl
import com.galrorel.app.videodownloader.ad.AdStateManager
import com.galrorel.app.videodownloader.ad.AdStateManagerImpl
import com.galrorel.app.videodownloader.ad.PopupAdFlag
import com.galrorel.app.videodownloader.ad.UserSessionCap
import com.galrorel.app.videodownloader.ad.ui.ExitAdFragment
import com.galrorel.app.videodownloader.ad.ui.SearchAdFragment
import com.galrorel.app.videodownloader.ad.unit.BannerAdProvider
import com.galrorel.app.videodownloader.ad.unit.InHouseAd
import com.galrorel.app.videodownloader.ad.unit.InterstitialAdProvider
import com.galrorel.app.videodownloader.ad.unit.NativeAdProvider
import com.galrorel.app.videodownloader.ad.unit.OpenAppAdProvider
import com.galrorel.app.videodownloader.adapter.DownloadAdapter
import com.galrorel.app.videodownloader.adapter.LibraryAdapter
import com.galrorel.app.videodownloader.adapter.QualityAdapter
import com.galrorel.app.videodownloader.adapter.QueueAdapter
import com.galrorel.app.videodownloader.adapter.SearchAdapter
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
import com.galrorel.app.videodownloader.player.TubePlayer
import com.galrorel.app.videodownloader.player.TubePlayerNotification
import com.galrorel.app.videodownloader.ui.custom.TubePlayerProgressView
import com.galrorel.app.videodownloader.ui.download.DownloadFragment
import com.galrorel.app.videodownloader.ui.download.DownloadViewModel
import com.galrorel.app.videodownloader.ui.home.HomeFragment
import com.galrorel.app.videodownloader.ui.library.FolderDetailFragment
import com.galrorel.app.videodownloader.ui.library.LibraryFragment
import com.galrorel.app.videodownloader.ui.library.LibraryViewModel
import com.galrorel.app.videodownloader.ui.playing.PlayingFragment
import com.galrorel.app.videodownloader.ui.quality.QualityFragment
import com.galrorel.app.videodownloader.ui.quality.QualityViewModel
import com.galrorel.app.videodownloader.ui.queue.QueueFragment
import com.galrorel.app.videodownloader.ui.rate.RateFragment
import com.galrorel.app.videodownloader.ui.rate.RateViewModel
import com.galrorel.app.videodownloader.ui.search.SearchDetailFragment
import com.galrorel.app.videodownloader.ui.search.SearchDetailViewModel
import com.galrorel.app.videodownloader.ui.search.SearchFragment
import com.galrorel.app.videodownloader.ui.splash.SplashFragment
import com.galrorel.app.videodownloader.ui.splash.SplashViewModel
import com.galrorel.app.videodownloader.util.PromotePackageDialog
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player.REPEAT_MODE_OFF
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.common.collect.ImmutableSet

import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions

import javax.inject.Provider

/**
 * The app's Dagger component, kept by hand: one nested class per Hilt component and its builder.
 */
class DaggerTubeApp_HiltComponents_SingletonC private constructor() {

  /**
   * Application-wide component: one extractor and one database for the whole process.
   */
  class SingletonCImpl(
    @JvmField val applicationContextModule: ApplicationContextModule
  ) : TubeApp_HiltComponents.SingletonC() {

    /**
     * Read once when the component is built; the provider lambdas below only read it on their
     * first get(), which comes after construction.
     */
    @JvmField val application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule)

    /**
     * DoubleCheck keeps the first result, so the player (id 0), SearchDetailViewModel and
     * QualityViewModel's ExtractLinkUseCase all receive one and the same TubeExtractorImpl.
     */
    @JvmField val bindsTubeExtractorProvider: Provider<TubeExtractor> =
        DoubleCheck.provider(Provider<TubeExtractor> { TubeExtractorImpl(application) })

    /**
     * Cached like the extractor, so every view model and QualityFragment asking for the download
     * DAO gets one instance, and TubeDatabase.getInstance runs at most once through this provider.
     */
    @JvmField val providesDownloadDaoProvider: Provider<DownloadDao> =
        DoubleCheck.provider(Provider { TubeDatabase.getInstance(application).downloadDao() })

    /**
     * QualityViewModel's CreateVideoUseCase is the one reader of this DAO in this component.
     */
    @JvmField val providesVideoDaoProvider: Provider<VideoDao> =
        DoubleCheck.provider(Provider { TubeDatabase.getInstance(application).videoDao() })

    override fun injectTubeApp(tubeApp: TubeApp) {
    }

    /**
     * Each call returns a builder that makes a new ActivityRetainedCImpl, so two calls never share
     * a retained lifecycle.
     */
    override fun retainedComponentBuilder() = ActivityRetainedComponentBuilder { ActivityRetainedCImpl(this) }
  }

  class ActivityRetainedCImpl(
    private val singletonCImpl: SingletonCImpl
  ) : TubeApp_HiltComponents.ActivityRetainedC() {

    /**
     * One lifecycle per retained component; getActivityRetainedLifecycle returns this same object
     * on every call.
     */
    private val activityRetainedLifecycle = RetainedLifecycleImpl()

    override fun getActivityRetainedLifecycle() = activityRetainedLifecycle

    /**
     * A fresh builder on each call; activity() must run before build(), because build() reads the
     * lateinit field and an unset one throws UninitializedPropertyAccessException.
     */
    override fun activityComponentBuilder() = object : ActivityComponentBuilder {
      lateinit var activity: Activity
      override fun activity(activity: Activity) = apply { this.activity = activity }
      // Each ActivityCImpl holds its own DoubleCheck providers, so two activity components built
      // here get two separate players, media sessions and sets of ad units.
      override fun build() = ActivityCImpl(singletonCImpl, this@ActivityRetainedCImpl, activity)
    }
  }

  class ViewModelCBuilder(
    private val singletonCImpl: SingletonCImpl,
    activityRetainedCImpl: ActivityRetainedCImpl
  ) : ViewModelComponentBuilder {

    override fun savedStateHandle(handle: SavedStateHandle) = this

    override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle) = this

    /**
     * The view model component receives only the singleton component, so the view models in its
     * map can't reach activity-scoped objects such as TubePlayer.
     */
    override fun build() = ViewModelCImpl(singletonCImpl)
  }

  /**
   * Builds each view model of the activity's key set from the singleton bindings.
   */
  class ViewModelCImpl(
    private val singletonCImpl: SingletonCImpl
  ) : TubeApp_HiltComponents.ViewModelC() {

    /**
     * Keys are fully qualified names from Class.name and have to equal the strings in
     * ActivityCImpl's key set to be looked up; for example DownloadViewModel::class.java becomes
     * "com.galrorel.app.videodownloader.ui.download.DownloadViewModel".
     */
    override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> = singletonCImpl.run {
      // Each entry pairs a class with a lambda or constructor reference; associate wraps it in a
      // Provider whose every get() builds a new view model, while the DAOs and extractor inside
      // come from the cached singleton providers.
      mapOf<Class<*>, () -> ViewModel>(
          DownloadViewModel::class.java to { DownloadViewModel(application, providesDownloadDaoProvider.get()) },
          LibraryViewModel::class.java to { LibraryViewModel(application, providesDownloadDaoProvider.get()) },
          PlayerSharedViewModel::class.java to ::PlayerSharedViewModel,
          QualityViewModel::class.java to {
            // The three use cases are new per view model but wrap the shared DAOs, so the download
            // DAO passed first and the one inside CreateDownloadUseCase are the same object.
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

  class FragmentCBuilder(
    private val singletonCImpl: SingletonCImpl,
    private val activityRetainedCImpl: ActivityRetainedCImpl,
    private val activityCImpl: ActivityCImpl
  ) : FragmentComponentBuilder {

    /**
     * The fragment is not stored; the component built next fills fields by the type named in each
     * inject call.
     */
    override fun fragment(fragment: Fragment) = this

    override fun build(): FragmentComponent = FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl)
  }

  class ViewCBuilder(
    singletonCImpl: SingletonCImpl,
    activityRetainedCImpl: ActivityRetainedCImpl,
    private val activityCImpl: ActivityCImpl
  ) : ViewComponentBuilder {

    override fun view(view: View) = this

    /**
     * Of the three parents only the activity component is passed on, since views here read nothing
     * but the activity-scoped player.
     */
    override fun build() = ViewCImpl(activityCImpl)
  }

  /**
   * Views share the activity's scoped player.
   */
  class ViewCImpl(
    private val activityCImpl: ActivityCImpl
  ) : TubeApp_HiltComponents.ViewC() {

    override fun injectTubePlayerProgressView(view: TubePlayerProgressView) {
      // The view gets the same TubePlayer as this activity's fragments because the provider is
      // cached per ActivityCImpl; if nothing asked for it before, this get() creates the player
      // and its ExoPlayer.
      view.tubePlayer = activityCImpl.providesVideoPlayerProvider.get()
    }
  }

  class ActivityCImpl(
    @JvmField val singletonCImpl: SingletonCImpl,

    @JvmField val activityRetainedCImpl: ActivityRetainedCImpl,

    @JvmField val activity: Activity
  ) : TubeApp_HiltComponents.ActivityC() {

    /**
     * Declared before every provider field so it is already set when handed to the
     * SwitchingProvider constructors below; declared lower, those providers would hold null and
     * fail on their first get().
     */
    @JvmField val activityCImpl: ActivityCImpl = this

    /**
     * Lookups run only on the first get(), after construction, so field order need not follow
     * dependency order; each id is bound to one type inside SwitchingProvider.get.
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
     * Being cached, this one player is shared by every fragment, view, interstitial ad and the
     * notification of this activity component, and with it one ExoPlayer and one media session.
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

    /**
     * The after-splash and user-session interstitials and the return-app ad (ids 8, 10 and 11) all
     * receive this single PopupAdFlag object.
     */
    @JvmField val providesPopupAdFlagProvider: Provider<PopupAdFlag> =
        DoubleCheck.provider(
        SwitchingProvider(
        singletonCImpl, activityCImpl, 9))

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
     * Ids 5 and 4 read the same cached ad unit providers, so AdStateManagerImpl and AdManagerImpl
     * hold identical ad unit instances.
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
     * Fragments reuse this same factory through FragmentCImpl; the set lists the view model class
     * names it accepts, and ViewModelCImpl's map supplies the Provider behind each name.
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
            ViewModelCBuilder(singletonCImpl, activityRetainedCImpl))

    /**
     * A new builder per call, yet every FragmentCImpl it makes reads this activity component's
     * cached providers.
     */
    override fun fragmentComponentBuilder(): FragmentComponentBuilder =
        FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl)

    override fun viewComponentBuilder(): ViewComponentBuilder = ViewCBuilder(singletonCImpl,
        activityRetainedCImpl, activityCImpl)

    /**
     * Resolving the ad manager builds nearly the whole ad graph: id 4 asks for id 5, which asks
     * for ids 6, 7, 8, 10, 11 and 12; id 8 needs the player, so id 0 pulls ids 1, 2 and 3. After
     * this method the player and media session exist before any fragment is injected.
     */
    override fun injectMainActivity(mainActivity: MainActivity): Unit {
      mainActivity.adManager = bindsAdManagerProvider.get()
      // Reuses the user-session interstitial (id 10) and ad manager (id 4) already cached by the
      // line above, so no second copy is made.
      mainActivity.userSessionCap = providesUserSessionCapProvider.get()
      mainActivity.tubePlayerNotification = providesPlayerNotificationProvider.get()
    }

    /**
     * One class serves all sixteen bindings; the id picks the branch, and ActivityCImpl wraps each
     * instance in DoubleCheck, so a branch runs at most once per activity component unless it
     * throws.
     */
    class SwitchingProvider<T>(
      @JvmField val singletonCImpl: SingletonCImpl,
      @JvmField val activityCImpl: ActivityCImpl,
      @JvmField val id: Int
    ) : Provider<T> {

      /**
       * The cast is unchecked because of erasure: an id that doesn't match its field's type would
       * fail not here but where the caller uses the value, as a ClassCastException.
       */
      @Suppress("UNCHECKED_CAST")
      override fun get(): T {
        // Branches reach their dependencies through the owning component's cached providers, never
        // by calling another branch, so shared objects stay single; an unknown id ends in
        // AssertionError.
        when (id) {

          0 -> {
          // com.galrorel.app.videodownloader.player.TubePlayer 
          return TubePlayer(activityCImpl.providesExoPlayerProvider.get(),
            activityCImpl.providesDefaultDataSourceProvider.get(),
            singletonCImpl.bindsTubeExtractorProvider.get(),
            activityCImpl.provideMediaSessionProvider.get()) as T
          }

          // Extension renderers are turned on next to the built-in ones, and decoder fallback lets
          // ExoPlayer try another decoder when the first one fails to initialise.
          1 -> {
          // com.google.android.exoplayer2.ExoPlayer 
          val renderersFactory: RenderersFactory = DefaultRenderersFactory(Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule))).setExtensionRendererMode(EXTENSION_RENDERER_MODE_ON).setEnableDecoderFallback(true)
          // Seek back and seek forward each move by 10000 ms, that is 10 s.
          return ExoPlayer.Builder(Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule)), renderersFactory).setSeekBackIncrementMs(10000).setSeekForwardIncrementMs(10000).build().apply {
            // The saved repeat mode is read from the disk cache under "key_repeat" with default 0;
            // a stored value that isn't an Int makes the cast throw, and the player then starts
            // with repeat off.
            repeatMode = try {
              CacheDiskStaticUtils.getSerializable("key_repeat", 0) as Int
            } catch (e: Exception) {
              REPEAT_MODE_OFF
            }
            // Same pattern for shuffle under "key_shuffle": default false, and any failed read or
            // cast also gives false.
            shuffleModeEnabled = try {
              CacheDiskStaticUtils.getSerializable("key_shuffle", false) as Boolean
            } catch (e: Exception) {
              false
            }
            // Passing true makes ExoPlayer request and give up audio focus itself for this
            // music-type media playback.
            setAudioAttributes(AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build(), true)
            // Playback pauses when audio output becomes noisy, such as headphones being unplugged.
            setHandleAudioBecomingNoisy(true)
            // Any media later prepared on this player starts once it is ready, with no separate
            // play call.
            playWhenReady = true
          } as T
          }

          // Handed only to the player (id 0), which gets it as its data source factory.
          2 -> {
          // com.google.android.exoplayer2.upstream.DefaultDataSource.Factory 
          return DefaultDataSource.Factory(Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule))) as T
          }

          // The session, tagged "TubePlayer", is shared by the player (id 0) and the notification
          // (id 15) through the cached provider.
          3 -> {
          // android.support.v4.media.session.MediaSessionCompat 
          return MediaSessionCompat(Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule)), "TubePlayer").apply {
            // Activated at creation so it can take media button events right away.
            setActive(true)
          } as T
          }

          // AdManagerImpl receives the same ad unit instances as AdStateManagerImpl, plus the
          // in-house ad (id 13).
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

          // Ids 6 and 7 build the same class with different unit and label strings, so search and
          // exit ads are two separate objects of one type, kept apart by their field names.
          6 -> {
          // com.galrorel.app.videodownloader.ad.unit.NativeAdProvider 
          return NativeAdProvider(activityCImpl.activity, "YOUR_SEARCH_AD_UNIT_ID", "search ad") as T
          }

          7 -> {
          // com.galrorel.app.videodownloader.ad.unit.NativeAdProvider 
          return NativeAdProvider(activityCImpl.activity, "YOUR_EXIT_AD_UNIT_ID", "exit ad") as T
          }

          // Interstitials take the player, so asking for either one (id 8 or 10) builds the player
          // if it does not exist yet.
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

          // Unlike the interstitials, the return-app ad takes no player, only the shared popup
          // flag.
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

          // Both arguments come from cache: the user-session interstitial is the one id 5 already
          // holds, and the ad manager is the one MainActivity receives.
          14 -> {
          // com.galrorel.app.videodownloader.ad.UserSessionCap 
          return UserSessionCap(activityCImpl.providesUserSessionAdProvider.get(), activityCImpl.bindsAdManagerProvider.get()) as T
          }

          // Receives both the application context and the activity, plus the shared player and
          // media session.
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

  /**
   * Each public inject method forwards to a private helper that fills the fragment's fields from
   * the cached providers of the parent components, except adapters, which are created new for each
   * injection.
   */
  internal class FragmentCImpl(
    @JvmField val singletonCImpl: SingletonCImpl,

    activityRetainedCImpl: ActivityRetainedCImpl,

    @JvmField val activityCImpl: ActivityCImpl
  ) : TubeApp_HiltComponents.FragmentC() {

    /**
     * Delegating keeps fragment view models on the activity's key set and factory, so a view model
     * asked for from a fragment is built the same way as one asked for from the activity.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        activityCImpl.getHiltInternalFactoryFactory()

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

    /**
     * The adapter is new for this fragment; the player and in-house ad come from the activity
     * cache, so DownloadFragment shares them with the other screens.
     */
    private fun injectDownloadFragment2(instance: DownloadFragment): DownloadFragment {
      instance.downloadAdapter = DownloadAdapter()
      instance.tubePlayer = activityCImpl.providesVideoPlayerProvider.get()
      instance.inHouseAd = activityCImpl.providesInHouseAdProvider.get()
      return instance
    }

    /**
     * Both native ad fields are the same cached instances that AdManagerImpl and
     * AdStateManagerImpl hold.
     */
    private fun injectExitAdFragment2(instance: ExitAdFragment): ExitAdFragment {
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
      // The banner unit is the cached id 12 instance the ad managers also hold.
      instance.bannerAdProvider =
          activityCImpl.providesBannerAdProvider.get()
      return instance
    }

    private fun injectQueueFragment2(instance: QueueFragment): QueueFragment {
      // QueueAdapter and the fragment get the same TubePlayer, since the second get() returns the
      // cached instance.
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

    private fun injectSearchFragment2(instance: SearchFragment): SearchFragment {
      // The player is created here, but the fragment keeps no reference to it.
      activityCImpl.providesVideoPlayerProvider.get()
      return instance
    }

    private fun injectSplashFragment2(instance: SplashFragment): SplashFragment {
      // The after-splash interstitial is the cached id 8 instance; if MainActivity was injected
      // first it already exists, otherwise this get() builds it together with the player.
      instance.afterSplashAd =
          activityCImpl.providesAfterSplashAdProvider.get()
      return instance
    }
  }
}
