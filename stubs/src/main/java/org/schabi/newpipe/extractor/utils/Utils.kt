// Stand-in for the NewPipe extractor's Utils (not served).
package org.schabi.newpipe.extractor.utils

object Utils {
    fun isNullOrEmpty(text: String?) = text.isNullOrEmpty()
}
