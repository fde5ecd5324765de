/*
 * One shared AudioStream with empty fields; readResolve makes deserialization return this same
 * object.
 */
package com.galrorel.app.videodownloader.model

import org.schabi.newpipe.extractor.stream.AudioStream

object EmptyAudioStream : AudioStream("", "", null, 0, null, null) {
    private fun readResolve(): Any = EmptyAudioStream
}
