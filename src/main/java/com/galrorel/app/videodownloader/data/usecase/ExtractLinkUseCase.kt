/*
 * Callable use case that passes a video's id and URL to the extractor and returns its result,
 * which may be null.
 */
package com.galrorel.app.videodownloader.data.usecase

import com.galrorel.app.videodownloader.extractor.TubeExtractor
import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.model.VideoAndLink

class ExtractLinkUseCase(val tubeExtractor: TubeExtractor) {
    operator fun invoke(video: Video): VideoAndLink? = tubeExtractor.extractLink(video.id, video.url)
}
