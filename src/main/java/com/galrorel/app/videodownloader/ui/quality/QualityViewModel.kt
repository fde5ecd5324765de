/*
 * Drives the quality screen: it fetches a video's links, sizes each quality and saves a chosen
 * download. getLink posts a loading state and runs GetLinkTask on the IO dispatcher, guarded by
 * isGettingLink. GetSizeTask fills _linkDetailsWithSize through the static checkLink, which caches
 * formatted sizes on disk so that repeat checks of the same URL skip the network.
 * saveVideoAndDownload stores the video and then a download record, unless that video is already
 * downloading.
 */
package com.galrorel.app.videodownloader.ui.quality

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.ToastUtils
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.TubeApp
import com.galrorel.app.videodownloader.data.database.DownloadDao
import com.galrorel.app.videodownloader.data.usecase.CreateDownloadUseCase
import com.galrorel.app.videodownloader.data.usecase.CreateVideoUseCase
import com.galrorel.app.videodownloader.data.usecase.ExtractLinkUseCase
import com.galrorel.app.videodownloader.extractor.utils.DownloaderImpl
import com.galrorel.app.videodownloader.model.Download
import com.galrorel.app.videodownloader.model.Link
import com.galrorel.app.videodownloader.model.LinkDetail
import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.model.VideoAndLink

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import zlc.season.rxdownload4.utils.decimal

class QualityViewModel(
    val downloadDao: DownloadDao,
    val extractLinkUseCase: ExtractLinkUseCase,
    val createVideoUseCase: CreateVideoUseCase,
    val createDownloadUseCase: CreateDownloadUseCase
) : ViewModel() {
    /**
     * Tasks post into this mutable source, while screens observe the read-only uiState.
     */
    val _uiState = MutableLiveData<QualityState>()
    val uiState: LiveData<QualityState> get() = _uiState

    val _linkDetailsWithSize = MutableLiveData<ArrayList<LinkDetail>>()
    val linkDetailsWithSize: LiveData<ArrayList<LinkDetail>> get() = _linkDetailsWithSize
    /**
     * It is set before a fetch starts, and nothing in this class clears it, so a later fetch
     * starts only after other code resets it.
     */
    var isGettingLink = false

    fun getLink(video: Video) {
        // Repeat calls are dropped while a fetch is marked in progress, so only one GetLinkTask
        // starts per fetch.
        if (isGettingLink)
            return

        _uiState.postValue(LoadingState)
        isGettingLink = true
        // viewModelScope cancels this work when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            GetLinkTask(this@QualityViewModel, video).invoke()
        }
    }

    fun saveVideoAndDownload(video: Video, quality: String, downloadId: Long?) {
        // applicationScope ties the save to the app rather than to this ViewModel's lifetime.
        TubeApp.applicationScope.launch(Dispatchers.IO) {
            // Only one active download is allowed per video id, so a second request shows a toast
            // and stops.
            val downloadingFile = downloadDao.findDownloadingVideo(video.id)
            if (downloadingFile != null) {
                ToastUtils.showShort(R.string.error_download_processing)
                return@launch
            }

            // The video is written before the download that refers to it by video.id, and both
            // timestamps take the current time.
            createVideoUseCase.videoRepo.addVideo(video)
            val requestDownload = Download(video.id, quality, 1, 0L, 0L, false, null, downloadId, System.currentTimeMillis(), System.currentTimeMillis())
            createDownloadUseCase.downloadRepo.addDownload(requestDownload)
        }
    }

    companion object {
        // TODO : MOVE THIS TO SERVICE
        @JvmStatic
        @Throws
        fun checkLink(linkDetails: ArrayList<LinkDetail>, videoId: String, linkCheck: String?, quality: String?, audioSize: Long = 0L) {
            if (linkCheck.isNullOrEmpty()) {
                return
            }

            // The same URL always gives the same key, so later checks reuse the entry.
            val hashLink = linkCheck.hashCode().toString()
            var size: Long?

            try {
                val sizeInfo = CacheDiskUtils.getInstance().getString(hashLink, null)

                //use the size cached earlier for this link if there is one
                if (!sizeInfo.isNullOrEmpty()) {
                    // The cached text is already formatted, so audioSize is not added again on a cache
                    // hit.
                    linkDetails.add(LinkDetail(linkCheck, quality, sizeInfo))
                    return
                }

                // The size stays null when there is no downloader instance or the request throws.
                size = DownloaderImpl.instance?.getContentLength(linkCheck)
            } catch (e: Exception) {
                size = null
            }

            if (size != null) {

                val totalSize = size + audioSize

                // A negative total, such as a length of -1 with no audio, throws
                // IllegalArgumentException out of checkLink.
                require(totalSize >= 0) { "Size must larger than 0." }

                val bytes = totalSize.toDouble()
                val kiloBytes = totalSize / 1024.0
                val megaBytes = kiloBytes / 1024.0
                val gigaBytes = megaBytes / 1024.0
                val teraBytes = gigaBytes / 1024.0

                // The largest unit that reaches 1 wins. For 1,536 bytes, kiloBytes is 1.5 and
                // megaBytes is about 0.0015, so the KB branch formats 1.5.
                val sizeText = when {
                    teraBytes >= 1 -> "${decimal(teraBytes)} TB"
                    gigaBytes >= 1 -> "${decimal(gigaBytes)} GB"
                    megaBytes >= 1 -> "${decimal(megaBytes)} MB"
                    kiloBytes >= 1 -> "${decimal(kiloBytes)} KB"
                    else -> "${decimal(bytes)} B"
                }

                linkDetails.add(LinkDetail(linkCheck, quality, sizeText))

                //save size data in the disk cache
                CacheDiskUtils.getInstance().put(hashLink, sizeText, 600)
            } else {
                // A quality with an unknown size is still listed, with null size text.
                linkDetails.add(LinkDetail(linkCheck, quality, null))
            }

            // This entry has no expiry (-1) and is keyed by the video id. It is written only on a
            // fresh lookup, because cache hits return earlier.
            if (size == null || size == 0L) {
                val videoAndLink = VideoAndLink(Video.EMPTY, Link.EMPTY)
                //replace the cached video and link with empty ones
                CacheDiskUtils.getInstance().put(videoId, videoAndLink, -1)
            }
        }
    }
}
