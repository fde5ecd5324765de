/*
 * Holds a fixed list of search suggestion words.
 */
package com.galrorel.app.videodownloader.util

object AppConstants {
    val suggestions = listOf("music", "piano", "nature", "cooking", "travel", "ocean", "jazz")
}
