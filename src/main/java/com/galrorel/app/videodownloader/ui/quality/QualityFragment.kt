/*
 * Shows the quality choices for one video in a bottom sheet and, on confirmation, either restarts
 * playback at the chosen quality or starts a download. onViewCreated fills the header, tabs, grid
 * and banner, registers the observers built in onCreate, then asks the view model for links.
 * Loading, content and error states from the view model drive what is visible and which list the
 * adapter holds, and later size updates are merged into that list. The OK button, and a granted
 * storage permission, both lead to startPlayOrDownload. That method reads the adapter's
 * selectedIndex and the current ContentState, so both must be current when it runs.
 */
package com.galrorel.app.videodownloader.ui.quality

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.adapter.QualityAdapter
import com.galrorel.app.videodownloader.databinding.FragmentQualityBinding
import com.galrorel.app.videodownloader.ad.unit.BannerAdProvider
import com.galrorel.app.videodownloader.ext.downloadManager
import com.galrorel.app.videodownloader.ext.load
import com.galrorel.app.videodownloader.ext.mainActivity
import com.galrorel.app.videodownloader.ext.removeSpecialChars
import com.galrorel.app.videodownloader.model.LinkDetail
import com.galrorel.app.videodownloader.model.PlayerItem
import com.galrorel.app.videodownloader.player.TubePlayer
import com.galrorel.app.videodownloader.util.CacheUtils
import com.galrorel.app.videodownloader.util.SdkUtils
import com.galrorel.app.videodownloader.util.go
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hilt injects the adapter, player and banner provider, so they are usable from onCreate onward.
 */
@AndroidEntryPoint
@SuppressLint("SetTextI18n")
class QualityFragment : Hilt_QualityFragment() {

    /**
     * Holds the shown link details and the selectedIndex that startPlayOrDownload reads; -1 means
     * nothing is selected.
     */
    @Inject
    lateinit var qualityAdapter: QualityAdapter

    /**
     * Its queue and current media are read to rebuild the play queue when the action is "play".
     */
    @Inject
    lateinit var tubePlayer: TubePlayer

    /**
     * One banner view is moved between containers, and renderCounter counts how many times it has
     * been attached here.
     */
    @Inject
    lateinit var bannerAdProvider: BannerAdProvider

    /**
     * Bound to the fragment's view, so it may only be touched between onViewCreated and view
     * destruction.
     */
    val binding by viewBinding(FragmentQualityBinding::bind)
    val viewModel: QualityViewModel by viewModels()
    /**
     * Carries the video, the action ("play" or "download") and, for play, the currently playing
     * quality.
     */
    val args: QualityFragmentArgs by navArgs()

    /**
     * Built in onCreate so the same instances exist before onViewCreated registers them against
     * the view lifecycle.
     */
    lateinit var observeState: Observer<QualityState>
    lateinit var observeLinkDetail: Observer<List<LinkDetail>>

    /**
     * Registered as a field initializer so registration happens before the fragment is created. On
     * grant it reruns startPlayOrDownload, which checks the selection and state again.
     */
    val requestWriteStoragePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) startPlayOrDownload()
            else Toast.makeText(requireContext(), "Permission Denied", Toast.LENGTH_SHORT).show()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reacts to each view model state; only ContentState fills the list and the audio picker.
        observeState = Observer {
            when(it) {
                is LoadingState -> {
                    // Clearing the selection while loading means a tap on OK cannot use an item
                    // from the previous list, because startPlayOrDownload treats -1 as no choice.
                    qualityAdapter.selectedIndex = -1
                    qualityAdapter.notifyDataSetChanged()
                    binding.loadingProgress.visibility = View.VISIBLE
                    binding.btnOk.isVisible = false
                    binding.recyclerView.visibility = View.GONE
                    binding.chooseAudioLayout.visibility = View.GONE
                }
                is ContentState -> {
                    // Ignores content that belongs to a different video than the one this sheet
                    // was opened for.
                    if (it.videoAndLink.video.id != args.video.id) return@Observer

                    // Defaults to the first item; the NA branch below may override this.
                    qualityAdapter.selectedIndex = 0
                    qualityAdapter.notifyDataSetChanged()
                    binding.btnOk.isVisible = true

                    val link = it.videoAndLink.link

                    // The NA list is used for server index 0 and always for play; any other server
                    // uses the WA list with the audio picker hidden.
                    val isNaLink = CacheUtils.getSelectedServerIndex() == 0 || args.action == "play"
                    val linkList =
                        if (isNaLink) {
                            link.naLinkDetail.also {
                                // --- Preselect quality ---
                                if (args.action == "play") {
                                    // Preselects the quality already playing. If it is not in the
                                    // list, indexOfFirst gives -1, and OK then shows the error
                                    // toast and dismisses.
                                    val selectIndex = it.indexOfFirst { ld ->
                                        ld.quality == args.playQuality
                                    }
                                    qualityAdapter.selectedIndex = selectIndex
                                    qualityAdapter.notifyDataSetChanged()
                                } else {
                                    // Prefers 1080p when present, e.g. [360p, 720p, 1080p] selects
                                    // index 2; otherwise the selection stays at 0.
                                    val selectIndex = it.indexOfFirst { ld ->
                                        ld.quality == "1080p"
                                    }
                                    if (selectIndex > -1) {
                                        qualityAdapter.selectedIndex = selectIndex
                                        qualityAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        } else {
                            binding.chooseAudioLayout.visibility = View.GONE
                            link.waLinkDetail
                        }
                    // The selection is set before the list is replaced, so selectedIndex must
                    // already be a valid index into this new list.
                    qualityAdapter.setNewInstance(linkList.toMutableList())

                    // --- Handle audio for quality action NA only ---
                    if (isNaLink) {
                        // Only tracks with a locale can be named in the picker.
                        val audios = link.audios.filter { a -> a.audioLocale != null }
                        if (audios.isNotEmpty()) {
                            binding.chooseAudioLayout.visibility = View.VISIBLE

                            // Sorting by bitrate first means distinctBy keeps the highest-bitrate
                            // track for each language. For example, English at 128k and 64k
                            // becomes a single "English" entry.
                            val audioList = audios
                                .sortedByDescending {
                                    it.averageBitrate
                                }
                                .distinctBy {
                                    it.audioLocale?.displayLanguage
                                }
                                .map { a -> a.audioLocale?.displayLanguage }

                            val adapter = ArrayAdapter(
                                requireContext(), R.layout.item_choose_audio, audioList
                            )
                            binding.chooseAudioSpinner.adapter = adapter

                            // Preselects the language of the link's selectedAudio; when it is not
                            // listed, the spinner keeps its first entry.
                            val defaultIndex = audioList.indexOfFirst { a ->
                                a == link.selectedAudio.audioLocale?.displayLanguage
                            }
                            if (defaultIndex > -1) binding.chooseAudioSpinner.setSelection(defaultIndex)

                            // Stores the chosen language name as a string under KEY_SELECTED_AUDIO
                            // in the disk cache.
                            binding.chooseAudioSpinner.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        parent: AdapterView<*>?, view: View?, position: Int, id: Long
                                    ) {
                                        val item = binding.chooseAudioSpinner.getItemAtPosition(position)
                                        CacheDiskStaticUtils.put("KEY_SELECTED_AUDIO", item as String)
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                                }
                        } else binding.chooseAudioLayout.visibility = View.GONE
                    }
                    // --- end Handle audio ---

                    binding.loadingProgress.visibility = View.GONE
                    binding.tvError.visibility = View.GONE
                    binding.recyclerView.visibility = View.VISIBLE
                }
                is ErrorState -> {
                    // Error hides the list and spinner and shows the message; the OK button keeps
                    // its current visibility.
                    binding.recyclerView.visibility = View.GONE
                    binding.loadingProgress.visibility = View.GONE
                    binding.contentContainer.visibility = View.VISIBLE
                    binding.tvError.visibility = View.VISIBLE
                    binding.tvError.text = it.message
                }
            }
        }
        // Replaces each current item with the updated detail that has the same link and keeps any
        // item without a match. Order is unchanged, so selectedIndex still points at the same
        // quality.
        observeLinkDetail = Observer {
            val newData = qualityAdapter
                .data
                .map { old -> it.find { new -> new.link == old.link } ?: old }
            qualityAdapter.setNewInstance(newData.toMutableList())
        }
    }

    override fun onDestroy() {
        // Detaches the shared banner so the next container can adopt it.
        binding.adContainer.removeAllViews()
        // Reload the banner once it has been rendered a few times
        if (bannerAdProvider.renderCounter >= 3) bannerAdProvider.load()
        super.onDestroy()
    }

    override fun onPause() {
        // Stops banner refresh while the fragment is not in the foreground; onResume restarts it.
        bannerAdProvider.adView?.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        bannerAdProvider.adView?.stopAutoRefresh()
        super.onPause()
    }

    override fun onResume() {
        bannerAdProvider.adView?.startAutoRefresh()
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // The parent is the bottom sheet container; without an attached view there is nothing to
        // size.
        val parent = view?.parent as? View ?: return

        // Forces full screen width and the expanded state so the sheet opens fully, including in
        // landscape.
        parent.updateLayoutParams<ViewGroup.LayoutParams> { width = ScreenUtils.getScreenWidth() }
        BottomSheetBehavior.from(parent).state = BottomSheetBehavior.STATE_EXPANDED
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val video = args.video
        binding.tvTitle.text = video.title
        binding.tvInfo.text = video.artist
        binding.imgThumb.load(video.thumb, R.drawable.ic_default_video_thumb)
        // --- header end ---

        // --- Determine item click from args
        when (args.action) {
            "play" -> {
                // Play hides the server tabs and uses the first tab. No listener is attached yet,
                // so selecting here does not trigger a fetch.
                binding.btnOk.setText(R.string.play)
                (binding.btnOk as MaterialButton).setIconResource(R.drawable.ic_btn_quality_play)
                binding.tabsLayout.visibility = View.GONE
                // --- Default is first tab ---
                binding.tabServers.getTabAt(0)?.select()
            }
            "download" -> {
                binding.btnOk.setText(R.string.download)
                (binding.btnOk as? MaterialButton)?.setIconResource(R.drawable.ic_btn_quality_download)
                binding.tabsLayout.visibility = View.VISIBLE
            }
        }

        // --- set tab title ---
        for (index in 0 until binding.tabServers.tabCount) {
            val tab = binding.tabServers.getTabAt(index)
            // Labels use index + 1, so the tab at position 0 is numbered 1.
            tab?.text = getString(R.string.server).format(index + 1)
        }
        // --- Select default tab ---
        binding.tabServers.getTabAt(CacheUtils.getSelectedServerIndex())?.select()

        val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Stores the tab position as a string under "download_server" and then fetches
                    // the links again for the same video.
                    CacheDiskStaticUtils.put("download_server", tab.position.toString())
                    viewModel.getLink(args.video)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        }
        binding.tabServers.addOnTabSelectedListener(onTabSelectedListener)

        // --- Recycler View ---
        if (ScreenUtils.isFullScreen(requireActivity())) {
            // Full-screen mode gets 4 columns; otherwise 2.
            binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 4)
        } else {
            binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        }
        binding.recyclerView.adapter = qualityAdapter
        binding.recyclerView.addItemDecoration(QualityItemDecoration())

        // Passes the action to the adapter, which uses it for item behaviour.
        qualityAdapter.qualityActionType = args.action

        // Using viewLifecycleOwner removes the observers when the view is destroyed, while the
        // observer instances survive for the next view.
        viewModel.uiState.observe(viewLifecycleOwner, observeState)
        viewModel.linkDetailsWithSize.observe(viewLifecycleOwner, observeLinkDetail)

        // --- On Ok click ---
        binding.btnOk.setOnClickListener {
            startPlayOrDownload()
        }

        binding.contentContainer.visibility = View.VISIBLE
        binding.btnOk.visibility = View.VISIBLE

        // Initial fetch; the result arrives through observeState.
        viewModel.getLink(args.video)

        // Banner ad
        if (ScreenUtils.isFullScreen(requireActivity())) binding.adContainer.visibility = View.GONE
        else {
            // A view that already has a parent cannot be added to another one, so the banner is
            // first removed from its previous container.
            if (bannerAdProvider.adView?.parent != null) {
                (bannerAdProvider.adView?.parent as? ViewGroup)?.removeAllViews()
            }

            // Counts renders so onDestroy can reload the banner once it has been shown three or
            // more times.
            bannerAdProvider.rendered = true
            bannerAdProvider.renderCounter++

            bannerAdProvider.adView?.let { banner ->
                val height = resources.getDimensionPixelSize(R.dimen.banner_height)
                // Full width, a fixed height from resources, and pinned to the bottom of the
                // container.
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                    .apply { gravity = Gravity.BOTTOM }

                binding.adContainer.addView(banner, params)
            }
        }
    }

    /**
     * Counters are stored as strings, and unparsable values fall back to the defaults. The rate
     * screen opens only when totalSuccess is strictly above minTotalSuccess and isShowRateToUser
     * is not 1. For example, 2 > 1 with flag 0 opens the rate screen, while 1 > 1 is false, so it
     * tries an interstitial and dismisses.
     */
    fun showRateOrShowAd() {
        val totalSuccess = CacheDiskStaticUtils.getString("totalSuccess", "0").toIntOrNull() ?: 0
        val minTotalSuccess = CacheDiskStaticUtils.getString("minTotalSuccess", "1").toIntOrNull() ?: 1
        val shouldRate = totalSuccess > minTotalSuccess &&
            (CacheDiskStaticUtils.getString("isShowRateToUser", "0").toIntOrNull() ?: 0) != 1
        if (shouldRate) go(QualityFragmentDirections.openRate())
        else {
            mainActivity()?.tryShowInterstitialAd()
            dismiss()
        }
    }

    /**
     * After a denial, the user is sent to this app's system details screen to grant storage access
     * there.
     */
    fun showRationalDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.permission)
            .setMessage(R.string.message_permission)
            .setNegativeButton(android.R.string.cancel) { di, _ -> di.dismiss() }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val appSettings = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${requireActivity().packageName}")
                )
                startActivity(appSettings)
            }.show()
    }

    @SuppressLint("MissingPermission")
    fun startPlayOrDownload() {
        // Bounds-checks the selection so an index left over from an older or shorter list yields
        // null rather than a crash.
        val linkDetail = if (
            qualityAdapter.selectedIndex != -1 &&
            qualityAdapter.selectedIndex < qualityAdapter.itemCount
        ) qualityAdapter.getItem(qualityAdapter.selectedIndex) else null

        // Only a ContentState has links; during loading or error the action aborts with a toast.
        val videoAndLink = (viewModel.uiState.value as? ContentState)?.videoAndLink
        val link = videoAndLink?.link

        if (linkDetail == null || link == null) {
            ToastUtils.showShort(R.string.something_wrong)
            dismiss()
            return
        }

        val action = args.action
        val isPlay = action == "play"
        val quality = linkDetail.quality.orEmpty()

        if (isPlay) {
            // Copies the queue in order and swaps the item whose id matches the current media for
            // one at the new quality. If none matches, playerItem stays EMPTY when passed to
            // startPlay.
            val playerItems = mutableListOf<PlayerItem>()
            var playerItem = PlayerItem.EMPTY
            tubePlayer.queue.run {
                forEach {
                    when (it.id) {
                        tubePlayer.media.id -> {
                            playerItem = PlayerItem(it.videoAndLink, quality, it.type)
                            playerItems.add(playerItem)
                        }
                        else -> playerItems.add(it)
                    }
                }
            }
            tubePlayer.startPlay(playerItem, playerItems, true)
            dismiss()
        } else if (action == "download") {
            val video = (viewModel.uiState.value as? ContentState)?.videoAndLink?.video
            if (video == null) {
                ToastUtils.showShort(R.string.something_wrong)
                return
            }

            // Below Android Q, server 0 needs write permission first; it returns and relies on the
            // launcher callback to retry.
            if (CacheUtils.getSelectedServerIndex() == 0) {
                if (!SdkUtils.isApiGreaterOrEqualAndroidQ() &&
                    PermissionUtils.isGranted(WRITE_EXTERNAL_STORAGE).not()
                ) {
                    if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) showRationalDialog()
                    else requestWriteStoragePermissionLauncher.launch(WRITE_EXTERNAL_STORAGE)
                    return
                }

                // Server 0 hands the download to the view model without a DownloadManager id.
                viewModel.saveVideoAndDownload(video, quality, null)

                showRateOrShowAd()
            } else if (CacheUtils.getSelectedServerIndex() == 1) {
                try {
                    // A null download manager shows a toast and returns without dismissing the
                    // sheet.
                    val downloadId = context?.downloadManager()?.let {
                        val withAudioLinkFromQuality = link.getWithAudioLinkFromQuality(quality)
                        val uri = Uri.parse(withAudioLinkFromQuality)
                        val request = DownloadManager
                            .Request(uri)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                            .setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS,
                                "VideoDownloader/${video.title.removeSpecialChars()}.mp4"
                            )
                            .setTitle("${video.title} | $quality")
                            .setDescription(getString(R.string.exo_download_downloading))

                        // -1 marks a missing storage permission
                        if (SdkUtils.isApiGreaterOrEqualAndroidQ() ||
                            PermissionUtils.isGranted(WRITE_EXTERNAL_STORAGE)
                        ) it.enqueue(request) else -1L
                    }
                        ?: run {
                            ToastUtils.showShort(R.string.something_wrong)
                            return
                        }

                    // The -1 marker leads to the same rationale-or-request path as server 0;
                    // nothing is saved.
                    if (downloadId == -1L) {
                        if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) showRationalDialog()
                        else requestWriteStoragePermissionLauncher.launch(WRITE_EXTERNAL_STORAGE)
                    } else {
                        // The DownloadManager id is saved with the video so the view model can
                        // refer to this download.
                        viewModel.saveVideoAndDownload(video, quality, downloadId)
                        showRateOrShowAd()
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort(R.string.something_wrong)
                    dismiss()
                }
            }
        }
    }
}
