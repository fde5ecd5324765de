/*
 * Shows the device's downloaded videos either as folders or as one flat list of videos. The choice
 * is a "library_type" string in the disk cache, where "0" means folders and "1" means videos.
 * Before anything loads, onViewCreated wires up the list and asks for media read permission. The
 * view model's uiState then fills the adapter. Tapping the toolbar switches the stored type and
 * reloads. A folder row opens its detail screen, a video row starts the player, and a row's
 * options button deletes the video file through MediaStore before the view model drops its record.
 */
package com.galrorel.app.videodownloader.ui.library

import android.Manifest
import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.viewBinding

import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.PermissionUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.adapter.LibraryAdapter
import com.galrorel.app.videodownloader.databinding.FragmentLibraryBinding
import com.galrorel.app.videodownloader.ext.mainActivity
import com.galrorel.app.videodownloader.ext.toPlayerItem
import com.galrorel.app.videodownloader.model.DownloadAndVideo
import com.galrorel.app.videodownloader.model.Folder
import com.galrorel.app.videodownloader.model.PlayerItem
import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.player.PlayerSharedViewModel
import com.galrorel.app.videodownloader.player.TubePlayer
import com.galrorel.app.videodownloader.ui.custom.TubeVerticalItemDecoration
import com.galrorel.app.videodownloader.util.ErrorUtils
import com.galrorel.app.videodownloader.util.go

import javax.inject.Inject

class LibraryFragment : Hilt_LibraryFragment() {

    val binding by viewBinding(FragmentLibraryBinding::bind)
    private val viewModel: LibraryViewModel by viewModels()
    private val playerSharedViewModel: PlayerSharedViewModel by activityViewModels()

    /**
     * Permission callback: when granted the library loads, otherwise the empty view appears, and
     * clicking it asks again.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                getLibraryData()
            } else {
                showEmptyData()
            }
        }
    // The record of a video goes only once the system has deleted it.
    private var deletingUrl: String? = null
    /**
     * The same launcher serves both the Android 11+ delete request and the recoverable security
     * prompt, so deletingUrl must be set before either one is launched.
     */
    private val deleteVideoLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            if (it.resultCode == Activity.RESULT_OK) deletingUrl?.let(viewModel::deleteDownload)
        }

    private val adapterListener = AdapterListener()

    @Inject
    lateinit var libraryAdapter: LibraryAdapter

    @Inject
    lateinit var tubePlayer: TubePlayer

    fun getLibraryData() {
        // A missing or non-numeric value counts as 0, so "abc" becomes null and then folders. Any
        // other number, such as 2, matches no branch, so neither the toolbar nor the data changes.
        when (CacheDiskStaticUtils.getString("library_type", "0").toIntOrNull() ?: 0) {
            0 -> {
                binding.toolBar.setTitle(R.string.all_folders)
                binding.toolBar.setNavigationIcon(R.drawable.ic_all_folders)
                viewModel.getFolders()
            }
            1 -> {
                binding.toolBar.setTitle(R.string.all_videos)
                binding.toolBar.setNavigationIcon(R.drawable.ic_all_videos)
                viewModel.getVideos()
            }
        }
    }

    /**
     * Toggles the stored type: "0" becomes "1", and any other value, for example "2", becomes "0".
     * It then reloads without checking permission again and may show an interstitial ad.
     */
    fun onMenuItemClicked() {
        when (CacheDiskStaticUtils.getString("library_type", "0").toIntOrNull() ?: 0) {
            0 -> {
                CacheDiskStaticUtils.put("library_type", "1")
            }
            else -> {
                CacheDiskStaticUtils.put("library_type", "0")
            }
        }
        getLibraryData()
        mainActivity()?.tryShowInterstitialAd()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is set up before permission is requested, so that showEmptyData and the uiState
        // observer always have an attached adapter.
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            setHasFixedSize(true)
            addItemDecoration(TubeVerticalItemDecoration())
            adapter = libraryAdapter
            libraryAdapter.setOnItemClickListener(adapterListener)
            libraryAdapter.setOnItemChildClickListener(adapterListener)
        }
        requestPermissionOrGetFolders()
        binding.toolBar.setOnMenuItemClickListener {
            onMenuItemClicked()
            true
        }
        // Clicking the toolbar body switches the view the same way as its menu item.
        binding.toolBar.setOnClickListener {
            onMenuItemClicked()
        }
        // A null state or null list is ignored. If a state carries both folders and videos, the
        // videos are applied second and replace the folders.
        viewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            uiState?.folders?.let {
                libraryAdapter.setNewInstance(it.toMutableList())
            }

            uiState?.videos?.let {
                libraryAdapter.setNewInstance(it.toMutableList())
            }
        }
    }

    /**
     * Chooses READ_MEDIA_VIDEO on Android 13 and later, and READ_EXTERNAL_STORAGE below that. If
     * the user already declined once, a dialog explains the need before asking. Cancelling that
     * dialog leaves the list as it was.
     */
    fun requestPermissionOrGetFolders() {
        val permission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_VIDEO
            else Manifest.permission.READ_EXTERNAL_STORAGE

        if (PermissionUtils.isGranted(permission)) {
            getLibraryData()
        } else if (shouldShowRequestPermissionRationale(permission)) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.permission)
                .setMessage(R.string.message_permission)
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog?.dismiss() }
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    requestPermissionLauncher.launch(permission)
                    dialog.dismiss()
                }
                .show()
        } else {
            requestPermissionLauncher.launch(permission)
        }
    }

    /**
     * The icon follows the stored type the same way as getLibraryData: a folder error for 0 and a
     * general empty image otherwise.
     */
    fun showEmptyData() {
        val imageId = when (CacheDiskStaticUtils.getString("library_type", "0")
            .toIntOrNull() ?: 0) {
            0 -> R.drawable.ic_error_folder
            else -> R.drawable.ic_error_empty
        }
        val emptyView = ErrorUtils.getView(layoutInflater, imageId)
        emptyView.setOnClickListener { requestPermissionOrGetFolders() }
        libraryAdapter.setEmptyView(emptyView)
        // Passing null clears the rows, so the adapter shows the empty view set just above.
        libraryAdapter.setNewInstance(null)
    }

    inner class AdapterListener : OnItemClickListener, OnItemChildClickListener {
        override fun onItemChildClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int,
        ) {
            when (view.id) {
                R.id.btn_download_options -> {
                    // Only Video rows can be deleted; a tap on any other row type returns without
                    // a dialog.
                    val item = (libraryAdapter.getItem(position) as? Video) ?: return
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.delete)
                        .setMessage(getString(R.string.message_delete, item.title))
                        .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog?.dismiss() }
                        .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _ ->
                            deletingUrl = item.url
                            // The deletion and the dialog dismissal run only while the fragment
                            // still has a context.
                            context?.let {
                                val uri = Uri.parse(item.url)
                                // On Android 11 and later the app may not delete the file
                                // directly. Instead a system confirmation opens, and the record is
                                // removed in deleteVideoLauncher's callback.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    val deletePendingIntent = MediaStore.createDeleteRequest(
                                        requireContext().contentResolver,
                                        listOf(Uri.parse(item.url))
                                    )
                                    deleteVideoLauncher.launch(
                                        IntentSenderRequest.Builder(deletePendingIntent).build()
                                    )
                                } else try {
                                    // Below Android 11 a direct delete is tried, and the record is
                                    // removed at once if no exception is thrown. On Android 10 a
                                    // RecoverableSecurityException carries a user prompt, which is
                                    // launched through deleteVideoLauncher so the record goes once
                                    // the user approves.
                                    it.contentResolver.delete(uri, null, null)
                                    viewModel.deleteDownload(item.url)
                                } catch (securityException: Exception) {
                                    // Any other exception, or any failure on Android 9 and below,
                                    // is dropped without a prompt, and the record stays.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        (securityException as? RecoverableSecurityException)?.userAction?.actionIntent?.intentSender?.let { intentSender ->
                                            deleteVideoLauncher.launch(
                                                IntentSenderRequest.Builder(
                                                    intentSender
                                                ).build()
                                            )
                                        }
                                    }
                                }
                                dialog.dismiss()
                            }
                        }.show()
                }
            }
        }

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // Folder rows navigate with the folder as the argument; Video rows start playback. Any
            // other item type does nothing.
            val item = libraryAdapter.getItem(position)
            when (item) {
                is Folder -> {
                    go(LibraryFragmentDirections.actionLibraryToFolderDetail(item))
                }
                is Video -> {
                    val playerItem = item.toPlayerItem()
                    // Only finished downloads (status 3) are queued for playback
                    val videos = libraryAdapter.data.filterIsInstance<Video>().filterNot {
                        (it is DownloadAndVideo && it.download.status != 3)
                    }
                    // The tapped video is passed as the current item and the filtered list as the
                    // queue, each turned into a PlayerItem. An item matching neither type would
                    // become PlayerItem.EMPTY.
                    tubePlayer.play(playerItem, videos.map { item ->
                        when (item) {
                            is Video -> item.toPlayerItem()
                            is DownloadAndVideo -> item.toPlayerItem()
                            else -> PlayerItem.EMPTY
                        }
                    })
                    // The shared view model is owned by the activity, so the player UI it controls
                    // lives outside this fragment.
                    playerSharedViewModel.showPlayer()
                }
            }
        }
    }
}
