/*
 * Shows the update screen and, when its button is tapped, opens a store listing through a
 * store-scheme URI. If no activity can handle that URI, it opens the same listing as a web page.
 * If both attempts fail, the tap does nothing.
 */
package com.galrorel.app.videodownloader

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import by.kirich1409.viewbindingdelegate.viewBinding
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.databinding.ActivityUpdateBinding

class UpdateActivity : AppCompatActivity(R.layout.activity_update) {

    /**
     * The binding is read only inside the click listener, after super.onCreate has inflated the
     * layout given to the constructor, so it is never accessed before the views exist.
     */
    private val binding by viewBinding(ActivityUpdateBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.btnUpdate.setOnClickListener {
            // This outer try also wraps the fallback, so an ActivityNotFoundException from the web
            // intent is caught here and the tap has no effect.
            try {
                val appStoreId = "APP_STORE_ID"
                try {
                    startActivity(
                        Intent(Intent.ACTION_VIEW, "itms-apps://itunes.apple.com/$appStoreId".toUri())
                    )
                } catch (anfe: ActivityNotFoundException) {
                    // No store app to handle the link, fall back to the web page
                    startActivity(
                        Intent(Intent.ACTION_VIEW, "https://apps.apple.com/app/$appStoreId".toUri())
                    )
                }
            } catch (e: Exception) { }
        }
    }

}
