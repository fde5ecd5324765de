/*
 * Shows the videos of one folder, received as a serialized Folder in the arguments, and lets the
 * user play or delete them. LibraryViewModel loads the folder's videos and posts a state whose
 * list replaces the adapter's data. A tap plays through the shared TubePlayer and asks the
 * activity-scoped PlayerSharedViewModel to show the player. A child click confirms, then deletes
 * through the system or the content resolver. deletingUrl carries the URL from delete to the
 * result callback, and only an OK result removes the download record.
 */
package com.galrorel.app.videodownloader.ui.library

import android.app.Activity
import android.app.RecoverableSecurityException
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.adapter.LibraryAdapter
import com.galrorel.app.videodownloader.databinding.FragmentLibraryBinding
import com.galrorel.app.videodownloader.ext.toPlayerItem
import com.galrorel.app.videodownloader.model.Folder
import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.player.PlayerSharedViewModel
import com.galrorel.app.videodownloader.player.TubePlayer
import com.galrorel.app.videodownloader.ui.custom.TubeVerticalItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class FolderDetailFragment : Hilt_FolderDetailFragment() {

    val binding by viewBinding(FragmentLibraryBinding::bind)
    private val viewModel: LibraryViewModel by viewModels()
    private val playerSharedViewModel: PlayerSharedViewModel by activityViewModels()
    /**
     * Set by delete before any launch; the activity result carries no URL, so the callback reads
     * it here, and only the latest delete is remembered.
     */
    private var deletingUrl: String? = null
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is started.
     */
    private val deleteVideoLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            if (it.resultCode == Activity.RESULT_OK) deletingUrl?.let(viewModel::deleteDownload)
        }

    @Inject
    lateinit var libraryAdapter: LibraryAdapter

    @Inject
    lateinit var tubePlayer: TubePlayer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key "folder" matches LibraryFragmentDirections; a missing argument makes the cast
        // throw.
        val folder = requireArguments().getSerializable("folder") as Folder
        binding.toolBar.title = folder.name
        // The layout is shared with the library list, so any menu it shows is cleared here.
        binding.toolBar.menu.clear()
        binding.toolBar.setNavigationIcon(R.drawable.ic_all_folders)
        binding.toolBar.setNavigationOnClickListener { findNavController().navigateUp() }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.addItemDecoration(TubeVerticalItemDecoration())
        binding.recyclerView.adapter = libraryAdapter
        libraryAdapter.setOnItemClickListener { _, _, position ->
            val videos = libraryAdapter.data.filterIsInstance<Video>()
            tubePlayer.play(videos[position].toPlayerItem(), videos.map { it.toPlayerItem() })
            playerSharedViewModel.showPlayer()
        }
        libraryAdapter.setOnItemChildClickListener { _, _, position ->
            val item = libraryAdapter.getItem(position) as Video
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete)
                .setMessage(getString(R.string.message_delete, item.title))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ -> delete(item.url) }
                .show()
        }
        // Each posted state replaces the list; a state with null videos passes null to the
        // adapter.
        viewModel.uiState.observe(viewLifecycleOwner) { libraryAdapter.setNewInstance(it.videos?.toMutableList()) }
        // The path must equal a video's parent directory exactly for that video to be listed.
        viewModel.getVideos(folder.path)
    }

    private fun delete(url: String) {
        deletingUrl = url
        val resolver = requireContext().contentResolver
        val uri = Uri.parse(url)
        // On Android 11 and newer the system shows its own confirmation, and the launcher's OK
        // result removes the record.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            deleteVideoLauncher.launch(IntentSenderRequest.Builder(MediaStore.createDeleteRequest(resolver, listOf(uri))).build())
        } else try {
            // On older versions the file is deleted directly, and the record is removed only when
            // no exception is thrown.
            resolver.delete(uri, null, null)
            viewModel.deleteDownload(url)
        } catch (e: Exception) {
            // On Android 10 a RecoverableSecurityException's intent is launched through the same
            // launcher; any other exception is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) (e as? RecoverableSecurityException)?.userAction
                ?.actionIntent?.intentSender?.let { deleteVideoLauncher.launch(IntentSenderRequest.Builder(it).build()) }
        }
    }
}
