/*
 * Measures the download size of each quality of a Link and hands the results to QualityViewModel.
 * The audio length is fetched once. Each video URL then goes through QualityViewModel.checkLink,
 * which appends to one shared list, and the finished list is posted in a single LiveData update.
 */
package com.galrorel.app.videodownloader.ui.quality

import com.galrorel.app.videodownloader.extractor.utils.DownloaderImpl
import com.galrorel.app.videodownloader.model.Link
import com.galrorel.app.videodownloader.model.LinkDetail

internal class GetSizeTask(val link: Link, val viewModel: QualityViewModel) {

    fun invoke() {
        val newLinkDetails = arrayListOf<LinkDetail>()

        // If there is no downloader instance or the call fails, the audio counts as zero, so later
        // sizes simply leave it out.
        val sizeAudio: Long = try {
            DownloaderImpl.instance?.getContentLength(link.selectedAudio.content) ?: 0L
        } catch (e: Exception) {
            0L
        }

        // warning : max sekali callback di sini
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_144p_wa, "144p")
        // These calls pass no audio size, so each entry shows the URL's own length; a null or
        // empty link adds no entry.
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_240p_wa, "240p")
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_360p_wa, "360p")
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_480p_wa, "480p")
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_720p_wa, "720p")
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_1080p_wa, "1080p")

        // From here sizeAudio is added to each video length, so 20 MB of video plus 3 MB of audio
        // shows as about 23 MB.
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_144p_na_default, "144p", sizeAudio)
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_240p_na, "240p", sizeAudio)
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_360p_na, "360p", sizeAudio)
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_480p_na, "480p", sizeAudio)
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_720p_na, "720p", sizeAudio)
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_1080p_na, "1080p", sizeAudio)
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_1440p_na, "1440p", sizeAudio)
        QualityViewModel.checkLink(newLinkDetails, link.id, link.link_2160p_na, "2160p", sizeAudio)

        // postValue works from this background thread, and observers get the whole list in one
        // update.
        viewModel._linkDetailsWithSize.postValue(newLinkDetails)

    }
}
