/*
 * Strips a fixed set of punctuation and tests for http-style prefixes.
 */
package com.galrorel.app.videodownloader.ext

import kotlin.text.Regex

fun String.removeSpecialChars(): String {
    return Regex("[!@#\$%^&*()|?<\":>+/']").replace(this, "")
}

fun String.isHttp(): Boolean {
    return startsWith("http", false)
}
