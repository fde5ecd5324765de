/*
 * Provides helpers that other test classes import: main-looper idling, polling with a 300-round
 * limit, blocking IO calls for Room, a dump of the download table, launching MainActivity to reach
 * its nav host, and finding the fragment a host shows.
 */
package com.galrorel.app.videodownloader.quality

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.galrorel.app.videodownloader.MainActivity
import com.galrorel.app.videodownloader.data.database.TubeDatabase
import com.umix.app.musicplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun waitUntil(check: () -> Boolean) {
    repeat(300) { idle(); if (check()) return; Thread.sleep(50) }
    throw AssertionError("timed out")
}

fun <T> io(block: () -> T) = runBlocking(Dispatchers.IO) { block() }

fun db() = TubeDatabase.getInstance(ApplicationProvider.getApplicationContext())

fun downloads() = io {
    // Each row becomes "quality downloadId"; a row with no download id reads as "720p null", for
    // example.
    db().query("SELECT quality, downloadId FROM download", null).use { List(it.count) { _ -> it.moveToNext(); "${it.getString(0)} ${it.getString(1)}" } }
}

fun launch(): NavHostFragment = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    .supportFragmentManager.findFragmentById(R.id.nav_host_main) as NavHostFragment

/**
 * Takes the last child fragment of that type, the one added most recently, and throws if there is
 * none.
 */
inline fun <reified T : Fragment> NavHostFragment.shown(): T =
    childFragmentManager.fragments.filterIsInstance<T>().last()
