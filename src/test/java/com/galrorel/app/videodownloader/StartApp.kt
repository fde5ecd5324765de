/*
 * Starts the app under Robolectric with StandInSite running, prints the visible texts, and saves a
 * PNG of the screen. The test first sets up content providers, then builds MainActivity through
 * its full lifecycle. It then advances the paused main looper's clock so delayed start-up work can
 * run. Only after that does it read the view tree, so the printed texts and the screenshot show
 * the settled screen.
 */
package com.galrorel.app.videodownloader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInSite
import java.io.File
import java.time.Duration

/**
 * The README's start: plays Android's part, launching TubeApp and MainActivity from the manifest with the
 * stand-in video site on loopback, then prints the screen's texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        println("stand-in video site: " + StandInSite.start())
        // Runs the androidx.startup initializers, which Robolectric does not start on its own;
        // activity setup without them would miss that initialization.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Ten one-second steps move the main looper's clock ten seconds ahead, running each task
        // posted with a delay inside that window in time order.
        for (second in 1..10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = activity.window.decorView
        println("On screen:")
        printTexts(root)
        // The bitmap takes the decor view's laid-out size, which follows the screen that the
        // @Config qualifiers describe.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream throws.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png")
    }

    private fun printTexts(view: View) {
        // A view that is hidden or clipped fully off screen is skipped along with its whole
        // subtree. Buttons are TextViews, so their labels are printed too, in depth-first child
        // order.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
