/*
 * Tests the library screens against a content provider registered under the media authority, which
 * returns three fixed videos. Each test instance registers that provider, empties the database and
 * launches MainActivity past the splash. It then opens the library inside the home screen's inner
 * nav host, granting the video permission unless told not to. The tests drive the real fragments
 * and adapters, polling with the shared waitUntil and idle helpers.
 */
package com.galrorel.app.videodownloader.library

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.*
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.*
import android.provider.*
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.*
import com.galrorel.app.videodownloader.model.*
import com.galrorel.app.videodownloader.quality.*
import com.galrorel.app.videodownloader.ui.library.*
import com.umix.app.musicplayer.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Any query gets the same three rows: an id, a title, an artist (null for Dog), a duration in ms
 * and a file path. The values are laid out in the projection the caller passes, so their order
 * must match what the app asks for.
 */
class Media : ContentProvider() {
    private val rows = listOf(
        arrayOf<Any?>(1, "Cat", "Ann", 60_000, "/m/Pets/cat.mp4"),
        arrayOf<Any?>(2, "Dog", null, 3_725_000, "/m/Pets/dog.mp4"),
        arrayOf<Any?>(3, "Trip", "Cy", 1_000, "/d/Saved/trip.mp4")
    )
    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(p).apply { rows.forEach(::addRow) }
    /**
     * Every call gets back an immutable PendingIntent under "result", so a system request built
     * through this provider has something to launch.
     */
    override fun call(m: String, a: String?, e: Bundle?) =
        bundleOf("result" to PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE))
    override fun getType(u: Uri) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * The library's video uris are this base uri plus the row id, for example $media/2 for Dog.
     */
    private val media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    private val main: NavHostFragment
    private val activity get() = main.requireActivity()

    /**
     * This runs for each test, because JUnit makes a new instance per test method.
     */
    init {
        Robolectric.setupContentProvider(Media::class.java, "media")
        io { db().clearAllTables() }
        main = launch()
        main.navController.navigate(R.id.action_splash_to_home)
        idle()
    }

    private fun openLibrary(granted: Boolean = true): NavHostFragment {
        if (granted) shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        // The library lives in the home screen's own nav host, found inside the main host's
        // primary fragment, not in the main host.
        val host = main.childFragmentManager.primaryNavigationFragment!!.childFragmentManager
            .findFragmentById(R.id.navFragment) as NavHostFragment
        host.navController.navigate(R.id.nav_library)
        idle()
        return host
    }

    /**
     * Throws when the row at that position has not been laid out yet.
     */
    private fun RecyclerView.row(p: Int) = findViewHolderForAdapterPosition(p)!!.itemView

    /**
     * The two Pets videos group under /m/Pets, with the uri of the first row, and Trip forms
     * Saved. In the flat video list, row 1 is Dog and plays with all three videos queued. Tapping
     * the toolbar returns to folders, and opening Pets lists its two videos.
     */
    @Test
    fun foldersVideosPlayAndFolder() = with(openLibrary()) {
        val library = shown<LibraryFragment>()
        fun rows() = library.libraryAdapter.data
        waitUntil { rows().isNotEmpty() }
        assertEquals(listOf(Folder("Pets", 2, "$media/1", "/m/Pets"), Folder("Saved", 1, "$media/3", "/d/Saved")), rows())
        library.binding.toolBar.menu.performIdentifierAction(R.id.menu_switch_library, 0)
        waitUntil { rows().firstOrNull() is Video }
        library.binding.recyclerView.row(1).performClick()
        assertEquals("$media/2", library.tubePlayer.media.videoAndLink.video.url)
        assertEquals(3, library.tubePlayer.queue.size)
        library.binding.toolBar.performClick()
        waitUntil { rows().firstOrNull() is Folder }
        library.binding.recyclerView.row(0).performClick()
        idle()
        val detail = shown<FolderDetailFragment>()
        waitUntil { detail.libraryAdapter.data.size == 2 }
    }

    @Test
    fun deniedPermissionShowsEmptyView() {
        // The permission is withheld, so the request is answered as denied, and the adapter must
        // show its empty view.
        val library = openLibrary(false).shown<LibraryFragment>()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue(library.libraryAdapter.hasEmptyView())
    }

    @Test
    fun deleteDropsRowAndAsksSystem() {
        // With library_type "1" the library opens on the flat list of three videos. Trip, at
        // position 2, carries the finished download whose file uri is $media/3.
        CacheDiskStaticUtils.put("library_type", "1")
        io { db().downloadDao().addDownload(Download("t1", "720p", 3, 0, 0, false, Uri.parse("$media/3"), null, 0, 0)) }
        val library = openLibrary().shown<LibraryFragment>()
        waitUntil { library.libraryAdapter.data.size == 3 }
        library.binding.recyclerView.row(2).findViewById<View>(R.id.btn_download_options).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming the delete launches a system request through an IntentSender. An OK result
        // for it is what lets the app delete the download row.
        val request = shadowOf(activity).lastIntentSenderRequest
        activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, null)
        waitUntil { downloads().isEmpty() }
    }
}
