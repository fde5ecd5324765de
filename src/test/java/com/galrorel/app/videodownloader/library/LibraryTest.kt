package com.galrorel.app.videodownloader.library

import android.Manifest
import android.app.Application
import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.galrorel.app.videodownloader.MainActivity
import com.galrorel.app.videodownloader.data.database.TubeDatabase
import com.galrorel.app.videodownloader.model.Download
import com.galrorel.app.videodownloader.model.Folder
import com.galrorel.app.videodownloader.ui.library.FolderDetailFragment
import com.galrorel.app.videodownloader.ui.library.LibraryFragment
import com.umix.app.musicplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// The device's MediaStore videos, for the library to read.
class Media : ContentProvider() {
    private val rows = listOf(
        arrayOf<Any?>(1L, "Cat", "Ann", 60_000L, "/sdcard/Movies/Pets/cat.mp4"),
        arrayOf<Any?>(2L, "Dog", null, 3_725_000L, "/sdcard/Movies/Pets/dog.mp4"),
        arrayOf<Any?>(3L, "Trip", "Cy", 1_000L, "/sdcard/Download/VideoDownloader/trip.mp4")
    )
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(projection).apply { rows.forEach(::addRow) }
    override fun call(method: String, arg: String?, extras: Bundle?) =
        bundleOf("result" to PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE))
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = TubeDatabase.getInstance(app)
    private lateinit var activity: MainActivity

    @Before
    fun media() {
        Robolectric.setupContentProvider(Media::class.java, "media")
        io { db.clearAllTables() }
    }

    private fun <T> io(block: () -> T) = runBlocking(Dispatchers.IO) { block() }

    private fun waitUntil(check: () -> Boolean) {
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    private fun openLibrary(): NavHostFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val main = activity.supportFragmentManager.findFragmentById(R.id.nav_host_main) as NavHostFragment
        main.navController.navigate(R.id.action_splash_to_home)
        shadowOf(Looper.getMainLooper()).idle()
        val host = main.childFragmentManager.primaryNavigationFragment!!.childFragmentManager
            .findFragmentById(R.id.navFragment) as NavHostFragment
        host.navController.navigate(R.id.libraryFragment)
        shadowOf(Looper.getMainLooper()).idle()
        return host
    }

    private val NavHostFragment.shown get() = childFragmentManager.primaryNavigationFragment!!

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun foldersToggleToVideosPlayAndOpenAFolder() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        val host = openLibrary()
        val library = host.shown as LibraryFragment
        waitUntil { library.libraryAdapter.data.isNotEmpty() }
        val media = "content://media/external/video/media"
        assertEquals(listOf(
            Folder("Pets", 2, "$media/1", "/sdcard/Movies/Pets"),
            Folder("VideoDownloader", 1, "$media/3", "/sdcard/Download/VideoDownloader")
        ), library.libraryAdapter.data)
        library.binding.toolBar.menu.performIdentifierAction(R.id.menu_switch_library, 0)
        waitUntil { library.libraryAdapter.data.firstOrNull() !is Folder }
        assertEquals("All videos", library.binding.toolBar.title)
        library.binding.recyclerView.row(1).performClick()
        assertEquals("$media/2", library.tubePlayer.media.videoAndLink.video.url)
        assertEquals(3, library.tubePlayer.queue.size)
        library.binding.toolBar.performClick()
        waitUntil { library.libraryAdapter.data.firstOrNull() is Folder }
        library.binding.recyclerView.row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val detail = host.shown as FolderDetailFragment
        waitUntil { detail.libraryAdapter.data.size == 2 }
        assertEquals("Pets", detail.binding.toolBar.title)
    }

    @Test
    fun deniedPermissionShowsTheEmptyView() {
        val library = openLibrary().shown as LibraryFragment
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(library.libraryAdapter.hasEmptyView())
    }

    @Test
    fun deleteRemovesTheDownloadRowAndAsksTheSystem() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        CacheDiskStaticUtils.put("library_type", "1")
        val url = "content://media/external/video/media/3"
        io { db.downloadDao().addDownload(Download("t1", "720p", 3, 0, 0, false, Uri.parse(url), null, 0, 0)) }
        val library = openLibrary().shown as LibraryFragment
        waitUntil { library.libraryAdapter.data.size == 3 }
        library.binding.recyclerView.row(2).findViewById<View>(R.id.btn_download_options).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { io { db.query("SELECT * FROM download", null).use { it.count } } == 0 }
        assertNotNull(shadowOf(activity).lastIntentSenderRequest)
    }
}
